/*
 * Holds the user profile from a successful login as plain fields. The setters store values as
 * given, so any parsing or defaults happen in the caller.
 */
package com.peltevia.xproject.bean;

/**
 * 登录成功后返回的用户信息；未登录时sessionId为""
 */
public class LoginSuccessBean {
	private String sessionId;
	/**
	 * A string here, while SharePreHelper.getUserId yields a number that SplashActivity compares
	 * with 0.
	 */
	private String userId;// 帐号id
	private String loginName;// 登陆帐号
	private String userName;// 昵称
	/**
	 * coin and sex are the only numeric fields; an unset one reads 0, which for sex means none.
	 */
	private int coin;
	private String tel;
	private String recommendCode;
	/**
	 * Brand, series and model are names only, without the ids that ChoosedCarBean keeps.
	 */
	private String carBrand;
	private String carSeries;
	private String carModel;
	private String channelSort;
	private String recommendPeople;// 推荐的人
	private int sex;// 0无 1男 2女
	/**
	 * Stored as text; nothing here parses or compares the date.
	 */
	private String expired;// 付费到期时间
	private String rank;
	/**
	 * Kept as text like expired, with no format enforced.
	 */
	private String carPurchaseTime;
	private String faceUrl;// 头像地址

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRecommendCode() {
		return recommendCode;
	}

	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarSeries() {
		return carSeries;
	}

	public void setCarSeries(String carSeries) {
		this.carSeries = carSeries;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getChannelSort() {
		return channelSort;
	}

	public void setChannelSort(String channelSort) {
		this.channelSort = channelSort;
	}

	public String getRecommendPeople() {
		return recommendPeople;
	}

	public void setRecommendPeople(String recommendPeople) {
		this.recommendPeople = recommendPeople;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getCarPurchaseTime() {
		return carPurchaseTime;
	}

	public void setCarPurchaseTime(String carPurchaseTime) {
		this.carPurchaseTime = carPurchaseTime;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

}
