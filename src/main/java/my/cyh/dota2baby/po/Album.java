/*
 * Plain holder for a video album's cover image and title, set and read through its accessors. It
 * has no table annotations.
 */
package my.cyh.dota2baby.po;

/**
 * 视频专辑（VideoActivity 内置的几个专辑）
 */
public class Album {
	private String cover;// 封面图
	private String title;// 专辑名，点击后作为搜索关键字

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
