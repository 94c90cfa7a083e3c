/*
 * ORMLite entity for one shop item, keyed by id. Most values are text and read-only. status is the
 * only field with a setter, and type and position have no getters.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 物品
 */
@DatabaseTable(tableName = "item")
public class Item implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;// 如 item_blink
	@DatabaseField
	private String localized_name;
	@DatabaseField
	private int type;// 商店分类 0..10
	@DatabaseField
	private int position;// 分类内的顺序
	/**
	 * setStatus writes this field, but nothing in this class reads it back.
	 */
	@DatabaseField
	private int status;
	/**
	 * The price is kept as text and returned as stored.
	 */
	@DatabaseField
	private String price;
	@DatabaseField
	private String cooldown;
	@DatabaseField
	private String mana_cost;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String bonus;// html
	@DatabaseField
	private String additional;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocalized_name() {
		return localized_name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public String getCooldown() {
		return cooldown;
	}

	public String getMana_cost() {
		return mana_cost;
	}

	public String getIntro() {
		return intro;
	}

	public String getBonus() {
		return bonus;
	}

	public String getAdditional() {
		return additional;
	}
}
