/*
 * Read-only holder for one player summary; steamid is kept as text, so reading it needs no 64-bit
 * parsing.
 */
package my.cyh.dota2baby.po;

/**
 * steam 用户（GetPlayerSummaries 的 players）
 */
public class Steam {
	private String steamid;// 64 位 steam id
	private String personaname;
	private String avatarmedium;

	public String getSteamid() {
		return steamid;
	}

	public String getPersonaname() {
		return personaname;
	}

	public String getAvatarmedium() {
		return avatarmedium;
	}
}
