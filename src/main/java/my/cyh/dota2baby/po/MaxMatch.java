/*
 * Holds one match from a match list as strings: match id, hero image path and name, result, time,
 * KDA line, platform score and jiebie. It also holds a list of item image addresses, and every
 * value is set and read unchanged.
 */
package my.cyh.dota2baby.po;

import java.util.ArrayList;

public class MaxMatch {
	private String rmatchId;		//matchID
	private String herobuff;	//英雄图片路径
	private String quanming;  //英雄全名
	private String jieguo;		//结果  胜利/失败
	private String shijian;     //比赛时间
	private String chixu;		//KDA & 连续杀人  13/0/7       五杀
	private String chengji;		//对战平台积分
	private String jiebie;
	/**
	 * The list is stored by reference and returned as is, so changes made through getZhuangbei
	 * alter this match; it stays null until set.
	 */
	private ArrayList<String> zhuangbei;  //道具地址
	
	public String getJiebie() {
		return jiebie;
	}


	public void setJiebie(String jiebie) {
		this.jiebie = jiebie;
	}


	public String getQuanming() {
		return quanming;
	}


	public void setQuanming(String quanming) {
		this.quanming = quanming;
	}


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


	public String getChixu() {
		return chixu;
	}


	public void setChixu(String chixu) {
		this.chixu = chixu;
	}


	public String getChengji() {
		return chengji;
	}


	public void setChengji(String chengji) {
		this.chengji = chengji;
	}


	public ArrayList<String> getZhuangbei() {
		return zhuangbei;
	}


	public void setZhuangbei(ArrayList<String> zhuangbei) {
		this.zhuangbei = zhuangbei;
	}

	/**
	 * Prints under the label RecordMatchBean, with zhuangbei in ArrayList form such as [a, b], or
	 * null when unset.
	 */
	@Override
	public String toString() {
		return "RecordMatchBean [rmatchId=" + rmatchId + ", herobuff="
				+ herobuff + ", quanming=" + quanming + ", jieguo=" + jieguo
				+ ", shijian=" + shijian + ", chixu=" + chixu + ", chengji="
				+ chengji + ", jiebie=" + jiebie + ", zhuangbei=" + zhuangbei
				+ "]";
	}
}
