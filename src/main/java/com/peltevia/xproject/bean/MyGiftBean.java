/*
 * Holds one gift record shared by the bought and received lists, as plain fields with no checks;
 * times stay text.
 */
package com.peltevia.xproject.bean;

/**
 * 我的礼品（已购买 / 已接收）
 */
public class MyGiftBean {
	/**
	 * id is an int here, while LoginSuccessBean keeps its userId as a string.
	 */
	private int id;// 礼品id
	private int giftCategory;// 礼品类别，1可赠送/使用
	private String categoryName;// 礼品名称
	/**
	 * state runs from 1 to 4 by the codes above; nothing here rejects other values.
	 */
	private int state;// 1未使用 2已赠送 3已使用 4对方已使用
	private String purchaseTime;// 购买时间
	private String giveTime;// 赠送/接收时间
	private String usedTime;// 使用时间
	/**
	 * There is no constructor, so any field never set stays null or 0.
	 */
	private String recerver;// 接收人
	private String giver;// 赠送人

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGiftCategory() {
		return giftCategory;
	}

	public void setGiftCategory(int giftCategory) {
		this.giftCategory = giftCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(String giveTime) {
		this.giveTime = giveTime;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public String getRecerver() {
		return recerver;
	}

	public void setRecerver(String recerver) {
		this.recerver = recerver;
	}

	public String getGiver() {
		return giver;
	}

	public void setGiver(String giver) {
		this.giver = giver;
	}

}
