/*
 * Maps one row of the ORMLite "sound" table keyed by sound_id; only name, nick_name and url have
 * getters, and the other columns are reached only through ORMLite.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 语音，id 与 type 是所属对象（如英雄id 与 "hero"）
 */
@DatabaseTable(tableName = "sound")
public class Sound {
	@DatabaseField(id = true)
	private int sound_id;
	@DatabaseField
	private String id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String create_time;
	@DatabaseField
	private String name;
	@DatabaseField
	private String nick_name;
	@DatabaseField
	private String url;// 音频地址

	public String getName() {
		return name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUrl() {
		return url;
	}
}
