/*
 * Plain bean for one user's profile and map location, with a getter and setter per field and a
 * toString for logs. The setters store values as given without checks, so coded ints such as
 * admin, host, guide and team accept any number.
 */
package my.cyh.dota2baby.po;

import java.util.Arrays;

public class BabyLBS {
	private int admin; //管理值，0 普通用户，1系统管理员,2超级管理员
	private int host;  //是否是主播，1是，0不是
	private String honorary_member; //荣誉会员，彩色字段
	private int guide;  //引导值，0不引导，1 引导
	private int team;   //2 dota2_team, 3 lol_team, 4 auto_team, 5 bileudo_team, 6 xiaoyouxi_team, 7 guimen, 8 mobile_team, 9 cross_fire_team, 10 cf_one
	private String title;  //战队title
	private String nick_name;  //昵称
	private String signature;  //宣言
	/**
	 * Held by reference: setLocation keeps the caller's array and getLocation returns that same
	 * array, so later changes to it show up here.
	 */
	private double[] location;  //此人位置
	private String sex;      //此人性别
	/**
	 * Kept as an Icon object here, while LeagueGame holds its creator icon as a String.
	 */
	private Icon icon;        //图标
	private String push_userid;   //推送id
	private String steam_id;    //steamId
	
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public double[] getLocation() {
		return location;
	}
	public void setLocation(double[] location) {
		this.location = location;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public Icon getIcon() {
		return icon;
	}
	public void setIcon(Icon icon) {
		this.icon = icon;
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
	public void setSteam_id(String steam_id) {
		this.steam_id = steam_id;
	}
	@Override
	public String toString() {
		// Leaves out admin and host; location prints through Arrays.toString, for example [30.5,
		// 120.2], or as null when unset.
		return "BabyLBS [title=" + title + ", nick_name=" + nick_name
				+ ", signature=" + signature + ", honorary_member="
				+ honorary_member + ", guide=" + guide + ", team=" + team
				+ ", steam_id=" + steam_id + ", location="
				+ Arrays.toString(location) + ", sex=" + sex + ", icon=" + icon
				+ ", push_userid=" + push_userid + "]";
	}
	
}
