/*
 * Holds one highlighted match record as strings: match id, hero image path and name, result, time,
 * a detail line and a mode title, each set and read unchanged.
 */
package my.cyh.dota2baby.po;

public class MaxHighest {
	private String rmatchId;		//matchID
	private String herobuff;	//英雄图片路径
	private String quanming;  //全名
	private String jieguo;		//结果  胜利/失败
	private String shijian;     //比赛时间
	/**
	 * shuju and biaoti take the place of MaxMatch's chixu, chengji, jiebie and zhuangbei; the
	 * other five fields match MaxMatch.
	 */
	private String shuju;		//显示部位详细数据
	private String biaoti;  //英雄模式标题
	
	public String getRmatchId() {
		return rmatchId;
	}


	public void setRmatchId(String rmatchId) {
		this.rmatchId = rmatchId;
	}


	public String getHerobuff() {
		return herobuff;
	}


	public void setHerobuff(String herobuff) {
		this.herobuff = herobuff;
	}


	public String getQuanming() {
		return quanming;
	}


	public void setQuanming(String quanming) {
		this.quanming = quanming;
	}


	public String getJieguo() {
		return jieguo;
	}


	public void setJieguo(String jieguo) {
		this.jieguo = jieguo;
	}


	public String getShijian() {
		return shijian;
	}


	public void setShijian(String shijian) {
		this.shijian = shijian;
	}


	public String getShuju() {
		return shuju;
	}


	public void setShuju(String shuju) {
		this.shuju = shuju;
	}


	public String getBiaoti() {
		return biaoti;
	}


	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}


	/**
	 * Prints under the label RecordStatisticsBean, not MaxHighest; unset fields show as null.
	 */
	@Override
	public String toString() {
		return "RecordStatisticsBean [rmatchId=" + rmatchId + ", herobuff="
				+ herobuff + ", quanming=" + quanming + ", jieguo=" + jieguo
				+ ", shijian=" + shijian + ", shuju=" + shuju + ", biaoti="
				+ biaoti + "]";
	}

}
