/*
 * Read-only player entry; account_id is a boxed Long and may be null, so unboxing it needs a
 * check.
 */
package my.cyh.dota2baby.po;

/**
 * 直播比赛的选手
 */
public class SteamGamePlayer {
	private Long account_id;
	private String name;

	public Long getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}
}
