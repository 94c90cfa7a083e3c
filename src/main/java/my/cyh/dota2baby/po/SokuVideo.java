/*
 * Holds one video result and is Serializable for Intent extras; every field is a string, duration
 * and create_time included, so any number or date parsing falls to the caller. title, cover,
 * duration and url have getters and setters, while video_id and create_time can only be set.
 */
package my.cyh.dota2baby.po;

import java.io.Serializable;

/**
 * 搜库/优酷视频
 */
public class SokuVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String cover;
	private String duration;
	private String url;// 视频页面地址
	private String video_id;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
