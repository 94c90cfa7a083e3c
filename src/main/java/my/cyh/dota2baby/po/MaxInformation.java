/*
 * Holds a player's avatar, name, and win and loss streaks as strings, together with a list of
 * MaxStatistics entries.
 */
package my.cyh.dota2baby.po;

import java.util.List;

//个人信息
public class MaxInformation {
	private String touxiang;	//头像
	private String mingcheng;	//名称
	private String liansheng;		//连胜
	private String lianbai;		//连败
	/**
	 * Stored by reference and null until set; the getter hands back the same list, so edits to it
	 * change this object.
	 */
	private List<MaxStatistics> statistics;
	
	public List<MaxStatistics> getStatistics() {
		return statistics;
	}
	public void setStatistics(List<MaxStatistics> statistics) {
		this.statistics = statistics;
	}
	public String getTouxiang() {
		return touxiang;
	}
	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}
	public String getMingcheng() {
		return mingcheng;
	}
	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}
	public String getLiansheng() {
		return liansheng;
	}
	public void setLiansheng(String liansheng) {
		this.liansheng = liansheng;
	}
	public String getLianbai() {
		return lianbai;
	}
	public void setLianbai(String lianbai) {
		this.lianbai = lianbai;
	}

}
