/*
 * One game inside a BuffTeamMatch, with its match id, time text and result, read through getters
 * only.
 */
package my.cyh.dota2baby.po;

/**
 * 一组比赛中的一局
 */
public class BuffTeamMatchItem {
	private String match_id;
	private String create_time;// UTC，如 2014-06-01T12:34:56Z
	private String result;// "win" 或 "lost"

	public String getMatch_id() {
		return match_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getResult() {
		return result;
	}
}
