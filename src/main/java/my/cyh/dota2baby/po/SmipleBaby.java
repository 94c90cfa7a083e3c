/*
 * Holds a user's public profile as plain fields and is Serializable so it can pass between screens
 * in an Intent; PushReceiver, for example, builds one from a push message and hands it to the chat
 * screen as the "bean" extra.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * 用户的公开资料（查看资料、聊天时传递）
 */
public class SmipleBaby implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private String nick_name;
	private String icon;
	private String sex;
	private String signature;
	private String push_userid;
	private String steam_id;
	/**
	 * The int role fields from here on have no setters, so they stay 0 unless filled by
	 * reflection; a copy built from a push message leaves them 0 and leaves steam_id,
	 * honorary_member and create_time null.
	 */
	private int admin;
	private String honorary_member;
	private int guide;
	private int host;
	private int team;
	private String create_time;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getPush_userid() {
		return push_userid;
	}

	public void setPush_userid(String push_userid) {
		this.push_userid = push_userid;
	}

	public String getSteam_id() {
		return steam_id;
	}

	public int getAdmin() {
		return admin;
	}

	public String getHonorary_member() {
		return honorary_member;
	}

	public int getGuide() {
		return guide;
	}

	public int getHost() {
		return host;
	}

	public int getTeam() {
		return team;
	}

	public String getCreate_time() {
		return create_time;
	}
}
