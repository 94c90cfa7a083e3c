/*
 * Holds one scoreboard row and is Serializable so it can be passed in Intents; SteamScoreTeam
 * groups these rows in a list.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * 计分板上的选手
 */
public class SteamScorePlayer implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A boxed Long, so a missing id arrives as null; unboxing it into a long without a check
	 * throws, and comparing two Longs with == compares references.
	 */
	private Long account_id;
	private int hero_id;
	private String hero_name;
	private String nick_name;
	private int kills;
	private int death;
	private int assists;
	private int last_hits;
	private int denies;
	private int level;
	private int gold_per_min;
	private int xp_per_min;
	private int net_worth;
	private int ultimate_state;
	private int ultimate_cooldown;
	private int respawn_timer;
	/**
	 * The six item slots are separate fields, so code that walks a hero's items must call getItem0
	 * through getItem5 in turn.
	 */
	private int item0;
	private int item1;
	private int item2;
	private int item3;
	private int item4;
	private int item5;

	public Long getAccount_id() {
		return account_id;
	}

	public int getHero_id() {
		return hero_id;
	}

	public String getHero_name() {
		return hero_name;
	}

	/**
	 * Setters exist only for hero_name and nick_name, so these two are the only values that can be
	 * replaced after the row is filled.
	 */
	public void setHero_name(String hero_name) {
		this.hero_name = hero_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public int getKills() {
		return kills;
	}

	public int getDeath() {
		return death;
	}

	public int getAssists() {
		return assists;
	}

	public int getLast_hits() {
		return last_hits;
	}

	public int getDenies() {
		return denies;
	}

	public int getLevel() {
		return level;
	}

	public int getGold_per_min() {
		return gold_per_min;
	}

	public int getXp_per_min() {
		return xp_per_min;
	}

	public int getNet_worth() {
		return net_worth;
	}

	public int getUltimate_state() {
		return ultimate_state;
	}

	public int getUltimate_cooldown() {
		return ultimate_cooldown;
	}

	public int getRespawn_timer() {
		return respawn_timer;
	}

	public int getItem0() {
		return item0;
	}

	public int getItem1() {
		return item1;
	}

	public int getItem2() {
		return item2;
	}

	public int getItem3() {
		return item3;
	}

	public int getItem4() {
		return item4;
	}

	public int getItem5() {
		return item5;
	}
}
