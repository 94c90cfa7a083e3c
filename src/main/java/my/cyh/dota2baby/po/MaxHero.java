/*
 * Holds one hero's record figures, from image path and full name to games played, win rate, KDA
 * and average gold and experience. All of them are strings that are set and read back unchanged,
 * so a win rate keeps exactly the text it was given.
 */
package my.cyh.dota2baby.po;

public class MaxHero {
	private String herobuff;	//英雄图片路径
	private String hquanming;  //英雄全名
	private String cishu;		//英雄场次
	private String shenglv;     //英雄胜率
	private String kda;			// kda
	private String jinqianfen;  //平均获得金钱
	private String jingyanfen;  //平均获得经验
	
	public String getKda() {
		return kda;
	}


	public void setKda(String kda) {
		this.kda = kda;
	}


	public String getHerobuff() {
		return herobuff;
	}


	public void setHerobuff(String herobuff) {
		this.herobuff = herobuff;
	}


	public String getHquanming() {
		return hquanming;
	}


	public void setHquanming(String hquanming) {
		this.hquanming = hquanming;
	}


	public String getCishu() {
		return cishu;
	}


	public void setCishu(String cishu) {
		this.cishu = cishu;
	}


	public String getShenglv() {
		return shenglv;
	}


	public void setShenglv(String shenglv) {
		this.shenglv = shenglv;
	}


	public String getJinqianfen() {
		return jinqianfen;
	}


	public void setJinqianfen(String jinqianfen) {
		this.jinqianfen = jinqianfen;
	}


	public String getJingyanfen() {
		return jingyanfen;
	}


	public void setJingyanfen(String jingyanfen) {
		this.jingyanfen = jingyanfen;
	}


	/**
	 * Labels its output RecordHeroBean rather than the class name, so searches in logs must use
	 * that label; unset fields print as null.
	 */
	@Override
	public String toString() {
		return "RecordHeroBean [herobuff=" + herobuff + ", hquanming="
				+ hquanming + ", cishu=" + cishu + ", shenglv=" + shenglv
				+ ", kda=" + kda + ", jinqianfen=" + jinqianfen
				+ ", jingyanfen=" + jingyanfen + "]";
	}

}
