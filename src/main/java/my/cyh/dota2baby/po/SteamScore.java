/*
 * A scoreboard snapshot held by SteamGame: the duration as a double, the Roshan respawn timer as
 * an int, and one SteamScoreTeam per side.
 */
package my.cyh.dota2baby.po;

public class SteamScore {
	private double duration;
	private int roshan_respawn_timer;
	private SteamScoreTeam radiant;
	private SteamScoreTeam dire;

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public int getRoshan_respawn_timer() {
		return roshan_respawn_timer;
	}

	public void setRoshan_respawn_timer(int roshan_respawn_timer) {
		this.roshan_respawn_timer = roshan_respawn_timer;
	}

	/**
	 * The numeric fields default to 0 and the two team fields to null until set, so readers should
	 * check radiant and dire before using them.
	 */
	public SteamScoreTeam getRadiant() {
		return radiant;
	}

	public void setRadiant(SteamScoreTeam radiant) {
		this.radiant = radiant;
	}

	public SteamScoreTeam getDire() {
		return dire;
	}

	public void setDire(SteamScoreTeam dire) {
		this.dire = dire;
	}
}
