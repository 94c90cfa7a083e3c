/*
 * Maps a chat message to the ORMLite table message, with one column per annotated field named
 * after that field. Each row keeps the sender's and receiver's accounts, push ids, nicknames and
 * icons, plus the send time, content and a numeric type. So the row alone holds what is needed to
 * show both parties. ORMLite builds rows reflectively through the implicit no-arg constructor.
 * Adding a constructor with arguments therefore needs an explicit no-arg one as well.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 
 * 消息类.
 */
@DatabaseTable(tableName = "message")
public class Message implements Serializable {
	/**
	 * Kept at 1 so serialized messages still load after fields are added, as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 数据库ID
	 */
	@DatabaseField(generatedId = true)
	private int message_id;
	/**
	 * 发送者的id
	 */
	@DatabaseField
	private String post_account;
	/**
	 * 接收者的id
	 */
	@DatabaseField
	private String receive_account;
	/**
	 * 发送者的推送id
	 */
	@DatabaseField
	private String post_push_user_id;// 发送者推送ID
	/**
	 * 接收者的推送id
	 */
	@DatabaseField
	private String receive_push_user_id;// 接受者推送ID
	/**
	 * 发送的时间戳
	 */
	@DatabaseField
	private long post_time;
	/**
	 * 发送的内容
	 */
	@DatabaseField
	private String content;
	/**
	 * 消息的类别
	 */
	@DatabaseField
	private int type;
	/**
	 * Like every annotated field, this column takes its name from the field. Renaming any field
	 * renames its column and stops it from matching tables that already exist.
	 */
	@DatabaseField
	private String cbridge_id;
	/**
	 * 发送者的昵称
	 */
	@DatabaseField
	private String post_nick_name;
	/**
	 * 发送者的头像
	 */
	@DatabaseField
	private String post_icon;
	/**
	 * 接受者的昵称
	 */
	@DatabaseField
	private String receive_nick_name;
	/**
	 * 接受者的头像
	 */
	@DatabaseField
	private String receive_icon;

	/**
	 * Holds 0 until ORMLite creates the row and writes the database-generated id back into this
	 * field.
	 */
	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getPost_account() {
		return post_account;
	}

	public void setPost_account(String post_account) {
		this.post_account = post_account;
	}

	public String getPost_push_user_id() {
		return post_push_user_id;
	}

	public void setPost_push_user_id(String post_push_user_id) {
		this.post_push_user_id = post_push_user_id;
	}

	/**
	 * The time is a long here, unlike the String post_time in Posts, so messages can be ordered
	 * numerically.
	 */
	public long getPost_time() {
		return post_time;
	}

	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The type is a plain int with no named constants, so its meanings come from the code that
	 * sets it.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCbridge_id() {
		return cbridge_id;
	}

	public void setCbridge_id(String cbridge_id) {
		this.cbridge_id = cbridge_id;
	}

	public String getPost_nick_name() {
		return post_nick_name;
	}

	public void setPost_nick_name(String post_nick_name) {
		this.post_nick_name = post_nick_name;
	}

	public String getPost_icon() {
		return post_icon;
	}

	public void setPost_icon(String post_icon) {
		this.post_icon = post_icon;
	}

	public String getReceive_account() {
		return receive_account;
	}

	public void setReceive_account(String receive_account) {
		this.receive_account = receive_account;
	}

	public String getReceive_nick_name() {
		return receive_nick_name;
	}

	public void setReceive_nick_name(String receive_nick_name) {
		this.receive_nick_name = receive_nick_name;
	}

	public String getReceive_icon() {
		return receive_icon;
	}

	public void setReceive_icon(String receive_icon) {
		this.receive_icon = receive_icon;
	}

	public String getReceive_push_user_id() {
		return receive_push_user_id;
	}

	public void setReceive_push_user_id(String receive_push_user_id) {
		this.receive_push_user_id = receive_push_user_id;
	}

}
