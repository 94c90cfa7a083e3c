/*
 * Pairs the player list of a Steam game with its scoreboard. The accessors expose the scoreboard
 * under the name lobbyScore, so bean-based mappers see that property while field-based ones see
 * scoreboard.
 */
package my.cyh.dota2baby.po;

import java.util.List;

/**
 * Steam的游戏
 */
public class SteamGame {
	/**
	 * 玩家数据
	 */
	private List<SteamGamePlayer> players;
	/**
	 * 计分板数据
	 */
	private SteamScore scoreboard;

	public List<SteamGamePlayer> getPlayers() {
		return players;
	}

	public void setPlayers(List<SteamGamePlayer> players) {
		this.players = players;
	}

	public SteamScore getLobbyScore() {
		return scoreboard;
	}

	public void setLobbyScore(SteamScore lobbyScore) {
		this.scoreboard = lobbyScore;
	}

}
