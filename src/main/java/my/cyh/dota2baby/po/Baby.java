/*
 * ORMLite entity for the signed-in user, keyed by account. Fields a user can edit, such as
 * password, nick name, icon, sex, signature, steam id, push id and team, have setters. Account,
 * guide, admin and honorary_member have only getters, so code here can read them but not change
 * them.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 当前登录的用户（App.baby），服务器 login/register 返回的 "baby"，本地只存一行。
 */
@DatabaseTable(tableName = "baby")
public class Baby {
	/**
	 * As the primary key, this is what identifies the stored row.
	 */
	@DatabaseField(id = true)
	private String account;// 账号，主键
	@DatabaseField
	private String password;
	@DatabaseField
	private String nick_name;
	@DatabaseField
	private String icon;// 头像地址
	@DatabaseField
	private String sex;// "male" 或 "famale"
	@DatabaseField
	private String signature;
	@DatabaseField
	private String steam_id;// 绑定的 32 位 steam id，未绑定为空
	@DatabaseField
	private String push_userid;// 推送id
	@DatabaseField
	private int team;// 支持的战队 team_id，0 为无
	@DatabaseField
	private int guide;// 引导值
	@DatabaseField
	private int admin;// 管理值，0 普通用户
	@DatabaseField
	private String honorary_member;// 荣誉会员

	/**
	 * WriteGuideSaveRequest sends this value as the account parameter of every guide upload.
	 */
	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSteam_id() {
		return steam_id;
	}

	public void setSteam_id(String steam_id) {
		this.steam_id = steam_id;
	}

	public String getPush_userid() {
		return push_userid;
	}

	public void setPush_userid(String push_userid) {
		this.push_userid = push_userid;
	}

	public int getTeam() {
		return team;
	}

	/**
	 * Takes a team_id, where 0 means no team, so any other value must match an existing team.
	 */
	public void setTeam(int team) {
		this.team = team;
	}

	public int getGuide() {
		return guide;
	}

	public int getAdmin() {
		return admin;
	}

	public String getHonorary_member() {
		return honorary_member;
	}
}
