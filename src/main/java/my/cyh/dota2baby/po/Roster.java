/*
 * Maps one player row of the ORMLite "roster" table, keyed by roster_id, and is Serializable so a
 * whole player can travel in an Intent or Bundle.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 战队选手
 */
@DatabaseTable(tableName = "roster")
public class Roster implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite does not generate this key, so each row's id must come with the data, and two
	 * players with the same id map to one row.
	 */
	@DatabaseField(id = true)
	private int roster_id;
	@DatabaseField
	private int team_id;// 所在战队
	@DatabaseField
	private int position;// 几号位
	@DatabaseField
	private String roster_name;
	@DatabaseField
	private String name;
	@DatabaseField
	private String country_code;
	@DatabaseField
	private String team_name;
	@DatabaseField
	private String picture;
	@DatabaseField
	private String roster_steam_id;// 32 位 steam id
	@DatabaseField
	private String former_teams;// 曾效力的战队

	public int getTeam_id() {
		return team_id;
	}

	public int getPosition() {
		return position;
	}

	public String getRoster_name() {
		return roster_name;
	}

	public String getName() {
		return name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getTeam_name() {
		return team_name;
	}

	public String getPicture() {
		return picture;
	}

	public String getRoster_steam_id() {
		return roster_steam_id;
	}
}
