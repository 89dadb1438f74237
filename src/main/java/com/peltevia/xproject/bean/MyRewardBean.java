/*
 * Holds one reward record for display: the work's name, when the reward was given, and the coin
 * amount, all kept as ready-made text.
 */
package com.peltevia.xproject.bean;

/**
 * 我的打赏
 */
public class MyRewardBean {
	private String name;// 作品名
	private String time;// 打赏时间
	private String coin;// 金币数（显示用文本）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

}
