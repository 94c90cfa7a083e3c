/*
 * Read-only holder for one live-text entry; with no setters, its three fields can only be filled
 * by reflection, such as JSON mapping.
 */
package my.cyh.dota2baby.po;

/**
 * 比赛大厅的一条文字直播
 */
public class Lobby {
	private int lobby_id;
	private String create_time;// yyyy-MM-dd HH:mm:ss
	private String content;// html

	public int getLobby_id() {
		return lobby_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}
}
