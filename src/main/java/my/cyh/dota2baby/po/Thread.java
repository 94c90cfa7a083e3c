/*
 * Holds one forum thread together with its author's public profile fields, read-only, and is
 * Serializable for Intent extras.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * 论坛主题帖
 */
public class Thread implements Serializable {
	/**
	 * Because this class is named Thread, inside this package and in any file importing it the
	 * simple name means this type, and java.lang.Thread must be written in full.
	 */
	private static final long serialVersionUID = 1L;
	private int thread_id;
	private String title;
	private String message;
	private String account;
	private String nick_name;
	private String icon;
	private String sex;
	private String push_userid;
	private String steam_id;
	private int admin;
	private String honorary_member;
	private int guide;
	private int host;
	private int team;
	private int type;// 1 显示类别标记
	/**
	 * A boolean field, so its getter is isSticky rather than getSticky, and it is false whenever
	 * the source leaves it unset.
	 */
	private boolean sticky;// 置顶
	private int replies;
	private String post_time;// yyyy-MM-dd HH:mm:ss
	private String last_post_time;

	public int getThread_id() {
		return thread_id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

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

	public int getType() {
		return type;
	}

	public boolean isSticky() {
		return sticky;
	}

	public int getReplies() {
		return replies;
	}

	public String getPost_time() {
		return post_time;
	}

	public String getLast_post_time() {
		return last_post_time;
	}
}
