/*
 * Holds one feedback entry: its text and its post time as a long, both set and read through
 * accessors.
 */
package my.cyh.dota2baby.po;

/**
 * 意见反馈，以 json 存在 SharedUtil "chace_feedback"
 */
public class Feedback {
	private String content;
	private long post_time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getPost_time() {
		return post_time;
	}

	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}
}
