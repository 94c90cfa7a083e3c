/*
 * ORMLite entity and Serializable value for a hero guide, keyed by guide_id. It combines the
 * author's profile, the hero, a skill build, and four item stages, where each stage is a pair of
 * item and item-name strings, plus review fields. WriteGuideSaveRequest reads almost every getter
 * to build its upload. guide_id has no setter, so code here can only read it.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 英雄攻略
 */
@DatabaseTable(tableName = "guide")
public class Guide implements Serializable {
	/**
	 * Fixed so that serialized guides stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Uploaded as decimal text through string concatenation.
	 */
	@DatabaseField(id = true)
	private int guide_id;
	/**
	 * Set through setHero_id and sent as the hero_id parameter.
	 */
	@DatabaseField
	private int hero_id;
	@DatabaseField
	private String hero_name;
	/**
	 * The author fields from account to team are not part of the upload, which takes its account
	 * from App.baby instead.
	 */
	@DatabaseField
	private String account;// 作者
	@DatabaseField
	private String icon;
	@DatabaseField
	private String nick_name;
	@DatabaseField
	private String sex;
	@DatabaseField
	private String signature;
	@DatabaseField
	private String push_userid;
	@DatabaseField
	private String steam_id;
	@DatabaseField
	private String honorary_member;
	@DatabaseField
	private int guide;// 作者的引导值
	@DatabaseField
	private int team;
	@DatabaseField
	private String title;
	@DatabaseField
	private String cover;
	@DatabaseField
	private String description;
	/**
	 * Uploaded as the builds parameter. The builds tap listener sends the fragment's own builds
	 * field, not this one.
	 */
	@DatabaseField
	private String builds;
	/**
	 * A full 18-level build has 18 values joined by 17 dashes.
	 */
	@DatabaseField
	private String build_numbers;// 18 级加点，以 "-" 分隔
	/**
	 * Each stage is sent as two parameters, one for items and one for item names, so the two
	 * strings are meant to stay in step.
	 */
	@DatabaseField
	private String base_items;
	@DatabaseField
	private String base_item_names;
	@DatabaseField
	private String early_items;
	@DatabaseField
	private String early_item_names;
	@DatabaseField
	private String mid_items;
	@DatabaseField
	private String mid_item_names;
	@DatabaseField
	private String end_items;
	@DatabaseField
	private String end_item_names;
	/**
	 * Sent back unchanged in the upload.
	 */
	@DatabaseField
	private String version;// 空为旧版攻略
	/**
	 * The reviewer's remark is returned unchanged in the upload.
	 */
	@DatabaseField
	private String evaluate;// 审核意见
	/**
	 * The upload sends 2 as "0" and sends 0 and 1 as they are.
	 */
	@DatabaseField
	private int status;// 0 待审核，1 通过，2 未通过
	/**
	 * Readable through getPositive_votes, but the upload always sends "0" in its place. There is
	 * no negative vote field here.
	 */
	@DatabaseField
	private int positive_votes;
	/**
	 * create_time has only a setter and update_time only a getter, and neither is uploaded.
	 */
	@DatabaseField
	private String create_time;
	@DatabaseField
	private String update_time;

	public int getGuide_id() {
		return guide_id;
	}

	public int getHero_id() {
		return hero_id;
	}

	public void setHero_id(int hero_id) {
		this.hero_id = hero_id;
	}

	public String getHero_name() {
		return hero_name;
	}

	public void setHero_name(String hero_name) {
		this.hero_name = hero_name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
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

	public String getPush_userid() {
		return push_userid;
	}

	public String getSteam_id() {
		return steam_id;
	}

	public void setSteam_id(String steam_id) {
		this.steam_id = steam_id;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBuilds() {
		return builds;
	}

	public void setBuilds(String builds) {
		this.builds = builds;
	}

	public String getBuild_numbers() {
		return build_numbers;
	}

	public void setBuild_numbers(String build_numbers) {
		this.build_numbers = build_numbers;
	}

	public String getBase_items() {
		return base_items;
	}

	public void setBase_items(String base_items) {
		this.base_items = base_items;
	}

	public String getBase_item_names() {
		return base_item_names;
	}

	public void setBase_item_names(String base_item_names) {
		this.base_item_names = base_item_names;
	}

	public String getEarly_items() {
		return early_items;
	}

	public void setEarly_items(String early_items) {
		this.early_items = early_items;
	}

	public String getEarly_item_names() {
		return early_item_names;
	}

	public void setEarly_item_names(String early_item_names) {
		this.early_item_names = early_item_names;
	}

	public String getMid_items() {
		return mid_items;
	}

	public void setMid_items(String mid_items) {
		this.mid_items = mid_items;
	}

	public String getMid_item_names() {
		return mid_item_names;
	}

	public void setMid_item_names(String mid_item_names) {
		this.mid_item_names = mid_item_names;
	}

	public String getEnd_items() {
		return end_items;
	}

	public void setEnd_items(String end_items) {
		this.end_items = end_items;
	}

	public String getEnd_item_names() {
		return end_item_names;
	}

	public void setEnd_item_names(String end_item_names) {
		this.end_item_names = end_item_names;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPositive_votes() {
		return positive_votes;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
