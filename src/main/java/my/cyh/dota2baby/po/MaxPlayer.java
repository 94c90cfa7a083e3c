/*
 * Carries one player's line of a match as text: identity (steam id, avatar, nickname), hero icon
 * and level, combat figures and the item list. MaxMatchDetail holds these in its radiant and dire
 * lists. Every figure is a String, so sorting or arithmetic needs parsing first, and any field not
 * yet set is null.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;
import java.util.List;

public class MaxPlayer implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized players keep loading after fields are added. Java
	 * serialization then leaves the missing fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String steam_id;// 用户的steam id,唯一
	private String avatar;// 用户的头像地址
	private String nick_name;// 用户的steam在dota资料卡的昵称
	private String hero_icon;// 用户拾取的英雄图标
	private String hero_level;// 用户当前等级
	private String kda;// 用户在该场比赛中的杀人，死亡和助攻方式
	private String k_d_a;// 用户在该场比赛中的杀人，死亡和助攻
	private String battle_rate;// 用户在该场比赛中的杀戮参与率
	private String damage_rate;// 用户在该场比赛中的输出参与率
	private String damage;// 用户在该场比赛中对英雄造成的伤害
	private String lh_dn;// 用户在该场比赛中的补刀和反补
	private String xpm;// 用户在该场比赛中的分均经验
	private String gpn;// 用户在该场比赛中的分均金钱
	private String td;// 用户在该场比赛中的承受伤害
	private String hh;// 用户在该场比赛中的治疗
	/**
	 * Serialization writes whatever List object is stored here. It must be a serializable
	 * implementation, such as ArrayList, for the whole player to serialize.
	 */
	private List<String> items;// 用户在该场比赛中的装备
	
	/**
	 * Lists all sixteen instance fields in declaration order, with null shown as null.
	 */
	@Override
	public String toString() {
		return "MaxPlayer [steam_id=" + steam_id + ", avatar=" + avatar
				+ ", nick_name=" + nick_name + ", hero_icon=" + hero_icon
				+ ", hero_level=" + hero_level + ", kda=" + kda + ", k_d_a="
				+ k_d_a + ", battle_rate=" + battle_rate + ", damage_rate="
				+ damage_rate + ", damage=" + damage + ", lh_dn=" + lh_dn
				+ ", xpm=" + xpm + ", gpn=" + gpn + ", td=" + td + ", hh=" + hh
				+ ", items=" + items + "]";
	}

	/**
	 * The k_d_a and kda fields are written separately, and nothing here keeps them consistent with
	 * each other.
	 */
	public String getK_d_a() {
		return k_d_a;
	}

	public void setK_d_a(String k_d_a) {
		this.k_d_a = k_d_a;
	}

	public String getSteam_id() {
		return steam_id;
	}

	public void setSteam_id(String steam_id) {
		this.steam_id = steam_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHero_icon() {
		return hero_icon;
	}

	public void setHero_icon(String hero_icon) {
		this.hero_icon = hero_icon;
	}

	public String getHero_level() {
		return hero_level;
	}

	public void setHero_level(String hero_level) {
		this.hero_level = hero_level;
	}

	public String getKda() {
		return kda;
	}

	public void setKda(String kda) {
		this.kda = kda;
	}

	public String getBattle_rate() {
		return battle_rate;
	}

	public void setBattle_rate(String battle_rate) {
		this.battle_rate = battle_rate;
	}

	public String getDamage_rate() {
		return damage_rate;
	}

	public void setDamage_rate(String damage_rate) {
		this.damage_rate = damage_rate;
	}

	public String getDamage() {
		return damage;
	}

	public void setDamage(String damage) {
		this.damage = damage;
	}

	public String getLh_dn() {
		return lh_dn;
	}

	public void setLh_dn(String lh_dn) {
		this.lh_dn = lh_dn;
	}

	public String getXpm() {
		return xpm;
	}

	public void setXpm(String xpm) {
		this.xpm = xpm;
	}

	public String getGpn() {
		return gpn;
	}

	public void setGpn(String gpn) {
		this.gpn = gpn;
	}

	public String getTd() {
		return td;
	}

	public void setTd(String td) {
		this.td = td;
	}

	public String getHh() {
		return hh;
	}

	public void setHh(String hh) {
		this.hh = hh;
	}

	/**
	 * Returns the stored list itself, so a caller adding items changes this player.
	 */
	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

}
