/*
 * Maps one locally stored vote to the ORMLite "vote" table; it exposes setters only, so the app
 * fills one in and hands it to ORMLite to store.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地记录的投票（如攻略的赞）
 */
@DatabaseTable(tableName = "vote")
public class Vote {
	/**
	 * generatedId makes the database assign vote_id on insert, so code leaves it unset.
	 */
	@DatabaseField(generatedId = true)
	private int vote_id;
	@DatabaseField
	private boolean positive;
	@DatabaseField
	private String id;// 被投对象的id
	@DatabaseField
	private String type;// 被投对象的类别，如 "guide"
	@DatabaseField
	private long create_time;

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
