/*
 * Holds a team's series against one opponent: who the opponent is, the overall result, win and
 * loss counts, and the individual games. It has only getters.
 */
package my.cyh.dota2baby.po;

import java.util.List;

/**
 * dotabuff 上战队与一个对手的一组比赛
 */
public class BuffTeamMatch {
	private String opponent_id;// 对手战队id，未知为 "0"
	private String opponent_name;
	private String result;// "win" 或 "lost"
	private int win;
	private int lost;
	private List<BuffTeamMatchItem> items;

	public String getOpponent_id() {
		return opponent_id;
	}

	public String getOpponent_name() {
		return opponent_name;
	}

	public String getResult() {
		return result;
	}

	public int getWin() {
		return win;
	}

	public int getLost() {
		return lost;
	}

	public List<BuffTeamMatchItem> getItems() {
		return items;
	}
}
