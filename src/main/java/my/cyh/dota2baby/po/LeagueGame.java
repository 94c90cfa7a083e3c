/*
 * Serializable bean for one league match in a match lobby: the league, the radiant and dire teams
 * with their names, tags, logos, countries and scores, the series length, start and room-creation
 * times, a message, and a copy of the creating user's profile in the create_ fields. It only
 * stores and returns values; getters and setters do no checking or conversion. Every field is an
 * int or a String, so default Java serialization covers the whole object.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * 此类包含d2比赛大厅内的比赛评论，以及比赛信息
 * 
 *
 */
public class LeagueGame implements Serializable{
	/*
	 * 序列化id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A plain int with no key annotation; an object built but never filled holds 0 here, as do the
	 * other int fields.
	 */
	private int league_game_id;		//比赛主键
	private int league_id;			//所属联赛
	private String league_name;		//	联赛名
	private String league_logo;		//	联赛logo图标
	/**
	 * Radiant and dire fields form matching pairs across id, name, logo, tag, country and score,
	 * and each pair is read the same way.
	 */
	private int radiant_team_id;		//	天辉队id
	private String radiant_team_name;	//	天辉队名称
	private String radiant_team_logo;	//	天辉队logo
	private int dire_team_id;			//	夜魇队id
	private String dire_team_name;		//	夜魇队名称
	private String dire_team_logo;		//	夜魇队logo
	/**
	 * The create_ fields repeat the user profile that BabyLBS holds, flattened into the match so
	 * one object carries both.
	 */
	private String create_push_userid;	//创建比赛推送id
	private String create_sex;		//	create_sex 创建人性别
	private String create_signature;	//create_signature 创建人宣言
	private int create_team;          	//create_team 创建人所在战队：2 dota2_team, 3 lol_team, 4 auto_team, 5 bileudo_team, 6 xiaoyouxi_team, 7 guimen, 8 mobile_team, 9 cross_fire_team
	private String create_steam_id;	//创建比赛用户的steamId
	/**
	 * Kept as a String, whereas BabyLBS holds its icon as an Icon object.
	 */
	private String create_icon;		//创建人图标 
	/**
	 * Times are stored as text and not parsed here, so their format is whatever the setter was
	 * given.
	 */
	private String start_time;		//开始时间
	/**
	 * The match list and the lobby read 10 upcoming, 11 live, 12 finished. getStatus returns the
	 * stored int as is, so other values pass through.
	 */
	private int status;				//状态，0未开赛，1已开赛
	private String create_account;	//创建比赛用户的ID
	private String create_nick_name;	//创建比赛用户的昵称
	private String radiant_team_tag;	//天辉队名称标签
	private String dire_team_tag;		//夜魇队名称标签
	private String radiant_team_country;	//天辉队国家
	private String dire_team_country;		//夜魇队国家
	/**
	 * Unset scores read 0, the same as a real score of zero.
	 */
	private int radiant_score;			//天辉队分数
	private int dire_score;				//夜魇队分数
	/**
	 * For example 3 for a best-of-three series; nothing here limits the value.
	 */
	private int bestof;			//BO 几
	private int create_host;          	//create_host 创建人是否是主播 ，1是，0否
	private int create_admin;            // create_admin 创建人的管理等级：0 普通用户，1系统管理员,2超级管理员
	private int create_guide;		//create_guide 创建人的引导等级
	private String create_time;		//房间创建时间
	private String create_honorary_member; //荣誉会员，彩色字段
	/**
	 * Adding a field whose type is not Serializable would make writing this object throw
	 * NotSerializableException.
	 */
	private String message;     //留言
	
	public int getLeague_game_id() {
		return league_game_id;
	}

	public String getCreate_honorary_member() {
		return create_honorary_member;
	}

	public void setCreate_honorary_member(String create_honorary_member) {
		this.create_honorary_member = create_honorary_member;
	}

	public int getCreate_guide() {
		return create_guide;
	}

	public void setCreate_guide(int create_guide) {
		this.create_guide = create_guide;
	}

	public int getCreate_admin() {
		return create_admin;
	}

	public void setCreate_admin(int create_admin) {
		this.create_admin = create_admin;
	}

	public int getCreate_host() {
		return create_host;
	}

	public void setCreate_host(int create_host) {
		this.create_host = create_host;
	}

	public int getCreate_team() {
		return create_team;
	}

	public void setCreate_team(int create_team) {
		this.create_team = create_team;
	}

	public String getCreate_steam_id() {
		return create_steam_id;
	}

	public void setCreate_steam_id(String create_steam_id) {
		this.create_steam_id = create_steam_id;
	}

	public int getBestof() {
		return bestof;
	}

	public void setBestof(int bestof) {
		this.bestof = bestof;
	}

	public int getRadiant_score() {
		return radiant_score;
	}

	public void setRadiant_score(int radiant_score) {
		this.radiant_score = radiant_score;
	}

	public int getDire_score() {
		return dire_score;
	}

	public void setDire_score(int dire_score) {
		this.dire_score = dire_score;
	}

	
	
	/**
	 * Returns null when no message was ever set.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreate_sex() {
		return create_sex;
	}

	public void setCreate_sex(String create_sex) {
		this.create_sex = create_sex;
	}

	public String getCreate_signature() {
		return create_signature;
	}

	public void setCreate_signature(String create_signature) {
		this.create_signature = create_signature;
	}

	public String getCreate_push_userid() {
		return create_push_userid;
	}

	public void setCreate_push_userid(String create_push_userid) {
		this.create_push_userid = create_push_userid;
	}

	public String getRadiant_team_tag() {
		return radiant_team_tag;
	}

	public void setRadiant_team_tag(String radiant_team_tag) {
		this.radiant_team_tag = radiant_team_tag;
	}

	public String getDire_team_tag() {
		return dire_team_tag;
	}

	public void setDire_team_tag(String dire_team_tag) {
		this.dire_team_tag = dire_team_tag;
	}

	public String getRadiant_team_country() {
		return radiant_team_country;
	}

	public void setRadiant_team_country(String radiant_team_country) {
		this.radiant_team_country = radiant_team_country;
	}

	public String getDire_team_country() {
		return dire_team_country;
	}

	public void setDire_team_country(String dire_team_country) {
		this.dire_team_country = dire_team_country;
	}

	public void setLeague_game_id(int league_game_id) {
		this.league_game_id = league_game_id;
	}

	public int getLeague_id() {
		return league_id;
	}

	public void setLeague_id(int league_id) {
		this.league_id = league_id;
	}

	public String getLeague_name() {
		return league_name;
	}

	public void setLeague_name(String league_name) {
		this.league_name = league_name;
	}

	public String getLeague_logo() {
		return league_logo;
	}

	public void setLeague_logo(String league_logo) {
		this.league_logo = league_logo;
	}

	public int getRadiant_team_id() {
		return radiant_team_id;
	}

	public void setRadiant_team_id(int radiant_team_id) {
		this.radiant_team_id = radiant_team_id;
	}

	public String getRadiant_team_name() {
		return radiant_team_name;
	}

	public void setRadiant_team_name(String radiant_team_name) {
		this.radiant_team_name = radiant_team_name;
	}

	public String getRadiant_team_logo() {
		return radiant_team_logo;
	}

	public void setRadiant_team_logo(String radiant_team_logo) {
		this.radiant_team_logo = radiant_team_logo;
	}

	public int getDire_team_id() {
		return dire_team_id;
	}

	public void setDire_team_id(int dire_team_id) {
		this.dire_team_id = dire_team_id;
	}

	public String getDire_team_name() {
		return dire_team_name;
	}

	public void setDire_team_name(String dire_team_name) {
		this.dire_team_name = dire_team_name;
	}

	public String getDire_team_logo() {
		return dire_team_logo;
	}

	public void setDire_team_logo(String dire_team_logo) {
		this.dire_team_logo = dire_team_logo;
	}

	/**
	 * create_account is text kept apart from create_steam_id and create_push_userid; each is set
	 * on its own.
	 */
	public String getCreate_account() {
		return create_account;
	}

	public void setCreate_account(String create_account) {
		this.create_account = create_account;
	}

	public String getCreate_nick_name() {
		return create_nick_name;
	}

	public void setCreate_nick_name(String create_nick_name) {
		this.create_nick_name = create_nick_name;
	}

	public String getCreate_icon() {
		return create_icon;
	}

	public void setCreate_icon(String create_icon) {
		this.create_icon = create_icon;
	}

	/**
	 * create_time and start_time are independent strings; nothing here orders or compares them.
	 */
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/*
	 * 比赛开始时间
	 */
	public String getStart_time() {
		// Returns the text as set, with no parsing or time zone handling.
		return start_time;
	}
	
	/*
	 * 
	 * 设置比赛开始时间
	 * @param	start_time 比赛开始时间
	 */
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	/*
	 * 
	 * 获得比赛状态
	 * @return	比赛状态
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * Accepts any int; nothing here limits status to the values the match list reads.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
}
