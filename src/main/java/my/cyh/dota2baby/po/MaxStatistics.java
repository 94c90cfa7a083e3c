/*
 * Holds one row of per-hero statistics: the hero, its match count, its win rate and its KDA. All
 * are kept as text with no parsing or validation.
 */
package my.cyh.dota2baby.po;

public class MaxStatistics {
	private String biaoti;// 要统计的英雄
	private String changci;// 该英雄场次
	private String shenglv;// 该英雄胜率
	private String kda;// 该英雄的kda

	/**
	 * Prints the four fields in declaration order; unset ones appear as null.
	 */
	@Override
	public String toString() {
		return "RecordStatisticsDetailBean [biaoti=" + biaoti + ", changci="
				+ changci + ", shenglv=" + shenglv + ", kda=" + kda + "]";
	}

	public String getBiaoti() {
		return biaoti;
	}

	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}

	public String getChangci() {
		return changci;
	}

	public void setChangci(String changci) {
		this.changci = changci;
	}

	public String getShenglv() {
		return shenglv;
	}

	public void setShenglv(String shenglv) {
		this.shenglv = shenglv;
	}

	public String getKda() {
		return kda;
	}

	public void setKda(String kda) {
		this.kda = kda;
	}

}
