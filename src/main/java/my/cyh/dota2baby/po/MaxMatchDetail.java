/*
 * Holds the detail of one match as a plain bean: match-level values as text, each side's players
 * as a list of MaxPlayer, and each side's builds as a list of string lists. Nothing is parsed or
 * checked. So start_time, duration and winner stay as given, and every field stays null until its
 * setter runs.
 */
package my.cyh.dota2baby.po;

import java.util.ArrayList;
import java.util.List;

/**
 * 对局数据的Max设置
 * 
 * 
 */
public class MaxMatchDetail {
	/**
	 * 对局id
	 */
	private String match_id;
	/**
	 * 获胜方
	 */
	private String winner;
	/**
	 * 该场比赛开始时间
	 */
	private String start_time;
	/**
	 * 比赛时长
	 */
	private String duration;
	/**
	 * 该场比赛所在地区
	 */
	private String region;
	private String skill;
	/**
	 * 模式
	 */
	private String mode;
	/**
	 * 天辉选手数据
	 */
	private List<MaxPlayer> radiant_players;
	/**
	 * 夜魇选手数据
	 */
	private List<MaxPlayer> dire_players;
	/**
	 * 天辉build，每个都是数组
	 */
	private List<ArrayList<String>> radiant_builds;
	/**
	 * 夜魇build
	 */
	private List<ArrayList<String>> dire_builds;
	/**
	 * Joins every field in declaration order, and a null field prints as null. With standard List
	 * implementations, each list prints its elements' own toString. So players appear through
	 * MaxPlayer.toString, and builds appear as nested bracketed lists.
	 */
	@Override
	public String toString() {
		return "MaxMatchDetail [match_id=" + match_id + ", winner=" + winner
				+ ", start_time=" + start_time + ", duration=" + duration
				+ ", region=" + region + ", skill=" + skill + ", mode=" + mode
				+ ", radiant_players=" + radiant_players + ", dire_players="
				+ dire_players + ", radiant_builds=" + radiant_builds
				+ ", dire_builds=" + dire_builds + "]";
	}
	public String getMatch_id() {
		return match_id;
	}
	public void setMatch_id(String match_id) {
		this.match_id = match_id;
	}
	public String getWinner() {
		return winner;
	}
	public void setWinner(String winner) {
		this.winner = winner;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getSkill() {
		return skill;
	}
	public void setSkill(String skill) {
		this.skill = skill;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	/**
	 * Returns the stored list itself rather than a copy, so a caller that adds or removes players
	 * changes this match.
	 */
	public List<MaxPlayer> getRadiant_players() {
		return radiant_players;
	}
	public void setRadiant_players(List<MaxPlayer> radiant_players) {
		this.radiant_players = radiant_players;
	}
	public List<MaxPlayer> getDire_players() {
		return dire_players;
	}
	public void setDire_players(List<MaxPlayer> dire_players) {
		this.dire_players = dire_players;
	}
	public List<ArrayList<String>> getRadiant_builds() {
		return radiant_builds;
	}
	/**
	 * Each inner ArrayList is one build. Because the declared element type is ArrayList, callers
	 * must pass ArrayList instances, not any other List kind.
	 */
	public void setRadiant_builds(List<ArrayList<String>> radiant_builds) {
		this.radiant_builds = radiant_builds;
	}
	public List<ArrayList<String>> getDire_builds() {
		return dire_builds;
	}
	/**
	 * Stores the reference as given. Later changes made through the caller's list are visible
	 * here.
	 */
	public void setDire_builds(List<ArrayList<String>> dire_builds) {
		this.dire_builds = dire_builds;
	}
	
	
}
