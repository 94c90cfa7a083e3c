/*
 * Holds one comment together with the author's account and profile fields, so each comment carries
 * what is needed to show its author next to the message and time. It has only getters.
 */
package my.cyh.dota2baby.po;

/**
 * 评论（英雄、战队、主播）
 */
public class Comment {
	private String account;
	private String nick_name;
	private String icon;
	private String sex;
	private String signature;
	private String push_userid;
	private String steam_id;
	private int admin;
	private String honorary_member;
	private int guide;
	private int host;
	private int team;
	/**
	 * The comment text, as opposed to the author's signature above.
	 */
	private String message;
	private String create_time;// yyyy-MM-dd HH:mm:ss

	public String getAccount() {
		return account;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getIcon() {
		return icon;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getPush_userid() {
		return push_userid;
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

	public String getMessage() {
		return message;
	}

	public String getCreate_time() {
		return create_time;
	}
}
