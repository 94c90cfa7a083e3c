/*
 * ORMLite entity for one streamer, keyed by id, with getters only. It is Serializable, so a whole
 * Host can be passed as an Intent extra.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 主播
 */
@DatabaseTable(tableName = "host")
public class Host implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The primary key comes from the data and is readable through getId.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String reason;
	@DatabaseField
	private String bulletin;// 公告（html）
	@DatabaseField
	private String description;// 简介（html）
	@DatabaseField
	private String youku_id;// 优酷用户id

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getReason() {
		return reason;
	}

	public String getBulletin() {
		return bulletin;
	}

	public String getDescription() {
		return description;
	}

	public String getYouku_id() {
		return youku_id;
	}
}
