/*
 * ORMLite entity for one hero ability row, keyed by id. Every stat, including cooldown and mana
 * cost, is stored as text that nothing here parses. The class has only getters, so ORMLite fills
 * the values through the fields.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 英雄技能
 */
@DatabaseTable(tableName = "ability")
public class Ability {
	/**
	 * The primary key comes from the data instead of being generated, and it has no getter.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;// 如 axe_berserkers_call
	@DatabaseField
	private String localized_name;
	@DatabaseField
	private String hot_key;
	/**
	 * Cooldown and mana cost stay strings, and any value is returned exactly as stored.
	 */
	@DatabaseField
	private String cooldown;
	@DatabaseField
	private String mana_cost;
	@DatabaseField
	private String behavior;
	@DatabaseField
	private String affects;
	@DatabaseField
	private String damage_type;
	@DatabaseField
	private String description;
	@DatabaseField
	private String note;
	@DatabaseField
	private String stats;

	public String getName() {
		return name;
	}

	public String getLocalized_name() {
		return localized_name;
	}

	public String getHot_key() {
		return hot_key;
	}

	public String getCooldown() {
		return cooldown;
	}

	public String getMana_cost() {
		return mana_cost;
	}

	public String getBehavior() {
		return behavior;
	}

	public String getAffects() {
		return affects;
	}

	public String getDamage_type() {
		return damage_type;
	}

	public String getDescription() {
		return description;
	}

	public String getNote() {
		return note;
	}

	public String getStats() {
		return stats;
	}
}
