/*
 * ORMLite entity and Serializable value for one inventory item. A parser fills it through setters
 * one field at a time, while only name, icon_url, name_color, type, description, tag and quality
 * can be read back. The local id is generated, so new objects carry no meaningful key until they
 * are stored.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 饰品（steam 库存中的一件物品），由 InventoryTask 解析。
 */
@DatabaseTable(tableName = "econitem")
public class EconItem implements Serializable {
	/**
	 * Fixed so serialized copies stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite assigns this on insert, so a new object holds 0 until it is created in the table.
	 * There is no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;// 本地主键，库存每次整体重写
	/**
	 * Set-only, like most numeric fields here, so it reaches the table but is never read back
	 * through this class.
	 */
	@DatabaseField
	private int classid;
	@DatabaseField
	private String icon_url;
	@DatabaseField
	private String icon_url_large;
	@DatabaseField
	private String icon_drag_url;
	@DatabaseField
	private String name;
	@DatabaseField
	private String market_hash_name;
	@DatabaseField
	private String market_name;
	@DatabaseField
	private String name_color;
	@DatabaseField
	private String background_color;
	@DatabaseField
	private String type;
	/**
	 * tradable, marketable and commodity are kept as ints and have setters only.
	 */
	@DatabaseField
	private int tradable;
	@DatabaseField
	private int marketable;
	@DatabaseField
	private int commodity;
	@DatabaseField
	private String description;// 描述（html）
	@DatabaseField
	private String tag;// 标签（html）
	@DatabaseField
	private String quality;
	@DatabaseField
	private String rarity;
	@DatabaseField
	private String category_type;
	@DatabaseField
	private String slot;
	@DatabaseField
	private String hero;

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setIcon_url_large(String icon_url_large) {
		this.icon_url_large = icon_url_large;
	}

	public void setIcon_drag_url(String icon_drag_url) {
		this.icon_drag_url = icon_drag_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMarket_hash_name(String market_hash_name) {
		this.market_hash_name = market_hash_name;
	}

	public void setMarket_name(String market_name) {
		this.market_name = market_name;
	}

	public String getName_color() {
		return name_color;
	}

	public void setName_color(String name_color) {
		this.name_color = name_color;
	}

	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTradable(int tradable) {
		this.tradable = tradable;
	}

	public void setMarketable(int marketable) {
		this.marketable = marketable;
	}

	public void setCommodity(int commodity) {
		this.commodity = commodity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setRarity(String rarity) {
		this.rarity = rarity;
	}

	public void setCategory_type(String category_type) {
		this.category_type = category_type;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public void setHero(String hero) {
		this.hero = hero;
	}
}
