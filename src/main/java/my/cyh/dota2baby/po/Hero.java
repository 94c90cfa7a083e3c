/*
 * ORMLite entity mapped to the hero table, holding one hero's names, attributes, combat figures
 * and background story, and also Serializable so a hero can be passed whole. Each annotated field
 * is a column, and id is the primary key that ORMLite uses to find, update and delete a row.
 * ORMLite builds heroes through the implicit no-argument constructor and then fills the fields, so
 * adding a constructor with arguments needs an explicit no-argument one as well. Most figures are
 * stored as text, so any arithmetic on them needs parsing first.
 */
package my.cyh.dota2baby.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 英雄
 * 
 * **/
@DatabaseTable(tableName = "hero")
public class Hero implements Serializable {

	/**
	 * Fixed so that serialized heroes stay readable after compatible field changes; change it only
	 * when old streams must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With no columnName given, ORMLite names each column after its field, so renaming a field
	 * here renames its column and stops it matching tables already created.
	 */
	@DatabaseField
	private String movespeed;

	@DatabaseField
	private String missile_speed;

	/**
	 * id = true without generatedId means ORMLite does not assign this value; it must be set
	 * before create, and two heroes with the same id map to one row.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String shengming;

	@DatabaseField
	private String strength;

	@DatabaseField
	private String base_attack_time;

	@DatabaseField
	private String name;

	@DatabaseField
	private String casting_animation_before;

	@DatabaseField
	private String turn_speed;

	@DatabaseField
	private String attack_animation_before;

	@DatabaseField
	private String nick_name;

	@DatabaseField
	private String camp;

	@DatabaseField
	private String role;

	@DatabaseField
	private String armor;

	@DatabaseField
	private String localized_name;

	@DatabaseField
	private String sight_range;

	/**
	 * A separate text column, not the key; nothing in this class keeps it in step with id.
	 */
	@DatabaseField
	private String heroId;

	/**
	 * Stored as an int column, unlike the text attributes around it; a hero not yet filled holds
	 * 0.
	 */
	@DatabaseField
	private int main_property;

	@DatabaseField
	private String attack_range;

	@DatabaseField
	private String attack_animation_after;

	@DatabaseField
	private String casting_animation_after;

	@DatabaseField
	private String background_story;

	@DatabaseField
	private String mana;

	@DatabaseField
	private String agility;

	@DatabaseField
	private String herobuff;

	@DatabaseField
	private String damage;

	@DatabaseField
	private String position;

	@DatabaseField
	private String intelligence;

	@DatabaseField
	private int status;

	@DatabaseField
	private String attack_type;

	public int getId() {
		return id;
	}

	/**
	 * Changing id on a loaded hero makes a later update or delete address the row with the new id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalized_name() {
		return localized_name;
	}

	public void setLocalized_name(String localized_name) {
		this.localized_name = localized_name;
	}

	public int getMain_property() {
		return main_property;
	}

	public void setMain_property(int main_property) {
		this.main_property = main_property;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHeroId() {
		return heroId;
	}

	public void setHeroId(String heroId) {
		this.heroId = heroId;
	}

	public String getHerobuff() {
		return herobuff;
	}

	public void setHerobuff(String herobuff) {
		this.herobuff = herobuff;
	}

	public String getBackground_story() {
		return background_story;
	}

	public void setBackground_story(String background_story) {
		this.background_story = background_story;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCamp() {
		return camp;
	}

	public void setCamp(String camp) {
		this.camp = camp;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getAgility() {
		return agility;
	}

	public void setAgility(String agility) {
		this.agility = agility;
	}

	public String getIntelligence() {
		return intelligence;
	}

	public void setIntelligence(String intelligence) {
		this.intelligence = intelligence;
	}

	public String getDamage() {
		return damage;
	}

	public void setDamage(String damage) {
		this.damage = damage;
	}

	public String getArmor() {
		return armor;
	}

	public void setArmor(String armor) {
		this.armor = armor;
	}

	/**
	 * Returns the stored text unparsed; the same holds for the other text figures below.
	 */
	public String getMovespeed() {
		return movespeed;
	}

	public void setMovespeed(String movespeed) {
		this.movespeed = movespeed;
	}

	public String getShengming() {
		return shengming;
	}

	public void setShengming(String shengming) {
		this.shengming = shengming;
	}

	public String getMana() {
		return mana;
	}

	public void setMana(String mana) {
		this.mana = mana;
	}

	public String getAttack_type() {
		return attack_type;
	}

	public void setAttack_type(String attack_type) {
		this.attack_type = attack_type;
	}

	public String getSight_range() {
		return sight_range;
	}

	public void setSight_range(String sight_range) {
		this.sight_range = sight_range;
	}

	public String getAttack_range() {
		return attack_range;
	}

	public void setAttack_range(String attack_range) {
		this.attack_range = attack_range;
	}

	public String getMissile_speed() {
		return missile_speed;
	}

	public void setMissile_speed(String missile_speed) {
		this.missile_speed = missile_speed;
	}

	public String getBase_attack_time() {
		return base_attack_time;
	}

	public void setBase_attack_time(String base_attack_time) {
		this.base_attack_time = base_attack_time;
	}

	public String getAttack_animation_before() {
		return attack_animation_before;
	}

	public void setAttack_animation_before(String attack_animation_before) {
		this.attack_animation_before = attack_animation_before;
	}

	public String getAttack_animation_after() {
		return attack_animation_after;
	}

	public void setAttack_animation_after(String attack_animation_after) {
		this.attack_animation_after = attack_animation_after;
	}

	public String getCasting_animation_before() {
		return casting_animation_before;
	}

	public void setCasting_animation_before(String casting_animation_before) {
		this.casting_animation_before = casting_animation_before;
	}

	public String getCasting_animation_after() {
		return casting_animation_after;
	}

	public void setCasting_animation_after(String casting_animation_after) {
		this.casting_animation_after = casting_animation_after;
	}

	public String getTurn_speed() {
		return turn_speed;
	}

	public void setTurn_speed(String turn_speed) {
		this.turn_speed = turn_speed;
	}

	/**
	 * status is an int column with no values defined in this class, so any int is stored and
	 * returned.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
