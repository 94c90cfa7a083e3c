/*
 * Wraps one side's scoreboard; players stays null if never filled, so check it before iterating.
 */
package my.cyh.dota2baby.po;

import java.util.List;

/**
 * 计分板上的一方
 */
public class SteamScoreTeam {
	private List<SteamScorePlayer> players;

	public List<SteamScorePlayer> getPlayers() {
		return players;
	}
}
