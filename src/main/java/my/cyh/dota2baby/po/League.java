/*
 * Maps one row of the ORMLite "league" table, keyed by league_id; it has only getters, so its
 * fields are filled by ORMLite or another reflective reader rather than through setters.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联赛
 */
@DatabaseTable(tableName = "league")
public class League {
	@DatabaseField(id = true)
	private int league_id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String logo;
	@DatabaseField
	private String tournament_url;// 联赛网页

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLogo() {
		return logo;
	}

	public String getTournament_url() {
		return tournament_url;
	}
}
