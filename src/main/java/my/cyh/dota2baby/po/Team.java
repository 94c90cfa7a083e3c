/*
 * Maps one row of the ORMLite "team" table keyed by team_id and is Serializable, so a team can be
 * handed to another screen in an Intent. All fields are read-only through getters.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 战队
 */
@DatabaseTable(tableName = "team")
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	private int team_id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String country_code;// 国家代码，也是国旗图片名
	@DatabaseField
	private int positive_votes;// 支持人数
	@DatabaseField
	private String logo;
	/**
	 * won and lost are separate counts; a win rate computed from them must guard against both
	 * being 0 to avoid dividing by zero.
	 */
	@DatabaseField
	private int won;
	@DatabaseField
	private int lost;
	@DatabaseField
	private String information;// 简介（html）
	@DatabaseField
	private String achievements;// 成就（html）

	public int getTeam_id() {
		return team_id;
	}

	public String getName() {
		return name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public int getPositive_votes() {
		return positive_votes;
	}

	public String getLogo() {
		return logo;
	}

	public int getWon() {
		return won;
	}

	public int getLost() {
		return lost;
	}

	public String getInformation() {
		return information;
	}

	public String getAchievements() {
		return achievements;
	}
}
