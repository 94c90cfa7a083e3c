/*
 * ORMLite entity for one artwork picture, keyed by artwork_id. It keeps the uploader's profile
 * next to the image. The class has only getters, so values reach it through its fields, and owner
 * id, type and create_time have no accessors.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 原画，id 与 type 是所属对象（如英雄id 与 "hero"）
 */
@DatabaseTable(tableName = "artwork")
public class Artwork {
	/**
	 * The artwork's own key. It is separate from the string id field that names the owner.
	 */
	@DatabaseField(id = true)
	private int artwork_id;
	@DatabaseField
	private String id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String create_time;
	@DatabaseField
	private String name;
	@DatabaseField
	private String url;// 图片地址
	@DatabaseField
	private String icon;// 上传者头像
	@DatabaseField
	private String nick_name;
	@DatabaseField
	private String sex;
	@DatabaseField
	private String steam_id;
	/**
	 * admin, guide, host and team are int attributes of the uploader, kept beside the text profile
	 * fields.
	 */
	@DatabaseField
	private int admin;
	@DatabaseField
	private String honorary_member;
	@DatabaseField
	private int guide;
	@DatabaseField
	private int host;
	@DatabaseField
	private int team;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getSex() {
		return sex;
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
}
