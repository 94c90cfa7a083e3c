/*
 * Holds one forum post together with a copy of its author's profile: account, nickname, icon, sex,
 * signature, push id and steam id. It also holds the text, pictures and post time, and what the
 * post answers: the receiving account, the quoted reply text and a thread id. Integer fields mark
 * the team tier, guide, host and admin roles and a forwarded post id. The class only stores
 * values, so every int starts at 0 and every String at null.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

public class Posts implements Serializable {
	/**
	 * Kept at 1 so older serialized posts still load after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	private int posts_id;// 该帖子的id
	private String account;// 用户账号
	private String nick_name;// 用户昵称
	private String icon;// 用户头像
	private String sex;// 用户性别
	private String signature;// 用户的个性签名
	private String push_userid;
	/**
	 * The post time is a String here, while Message uses a long. Sorting posts by this field
	 * compares text unless it is parsed first.
	 */
	private String post_time;// 该帖子发布的时间戳
	private String message;// 文字内容
	private String receive_account;// 接受着
	private int thread_id;
	private String receive_message;// 被回复文字内容
	private int team;//梯队
	private String steam_id;//steam_id
	/**
	 * guide, host and admin are ints rather than booleans, so 0 is the value when unset. How other
	 * values are read depends on the code that writes them.
	 */
	private int guide;//是否是攻略帖子
	private String honorary_member;
	private int host;//是否是主持人
	private int receive_id;//转发帖子的id
	private int admin;//是否是管理人员
	/**
	 * All picture ids are packed into one String, so the separator between ids is set by whoever
	 * builds it.
	 */
	private String pictures;//图片ids
	public String getPictures() {
		return pictures;
	}
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
	public int getAdmin() {
		return admin;
	}
	public void setAdmin(int admin) {
		this.admin = admin;
	}
	public int getHost() {
		return host;
	}
	public void setHost(int host) {
		this.host = host;
	}
	public int getReceive_id() {
		return receive_id;
	}
	public void setReceive_id(int receive_id) {
		this.receive_id = receive_id;
	}
	public String getHonorary_member() {
		return honorary_member;
	}
	public void setHonorary_member(String honorary_member) {
		this.honorary_member = honorary_member;
	}
	public int getGuide() {
		return guide;
	}
	public void setGuide(int guide) {
		this.guide = guide;
	}
	public int getTeam() {
		return team;
	}
	public void setTeam(int team) {
		this.team = team;
	}
	public String getSteam_id() {
		return steam_id;
	}
	public void setSteam_id(String steam_id) {
		this.steam_id = steam_id;
	}
	public int getPosts_id() {
		return posts_id;
	}
	public void setPosts_id(int posts_id) {
		this.posts_id = posts_id;
	}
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
	public String getPost_time() {
		return post_time;
	}
	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getReceive_account() {
		return receive_account;
	}
	public void setReceive_account(String receive_account) {
		this.receive_account = receive_account;
	}
	public int getThread_id() {
		return thread_id;
	}
	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}
	public String getReceive_message() {
		return receive_message;
	}
	public void setReceive_message(String receive_message) {
		this.receive_message = receive_message;
	}
	
	
}
