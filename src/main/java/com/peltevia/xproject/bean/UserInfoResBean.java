/*
 * Turns the JSON returned by /user-info into a flat bean of profile and car fields. parseInfo
 * reads only the "data" object and passes every text field through getText, so after parsing no
 * String field is null; a missing or null value becomes "". sex is read as a number and defaults
 * to 0. The setters let other code fill or change the bean after parsing.
 */
package com.peltevia.xproject.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息（/user-info返回）
 */
public class UserInfoResBean {
	private String loginName;
	private String tel;
	private String userName;
	private String birthday;
	private String carSeriesName;
	private String carSeriesId;
	private String carBrandName;
	private String carBrandId;
	private String carModelName;
	private String carModelId;
	private String carPurchaseTime;
	private int sex;// 0无 1男 2女

	/**
	 * 解析/user-info的完整返回结果，读取其中的data
	 */
	public static UserInfoResBean parseInfo(String wholeResult) throws JSONException {
		// Throws JSONException if the text is not JSON, or if "data" is missing or not an object;
		// no partial bean is returned in that case.
		JSONObject data = new JSONObject(wholeResult).getJSONObject("data");
		UserInfoResBean uirb = new UserInfoResBean();
		// Each text field goes through getText so a screen can show it directly without null
		// checks.
		uirb.setLoginName(getText(data, "loginName"));
		uirb.setTel(getText(data, "tel"));
		uirb.setUserName(getText(data, "userName"));
		uirb.setBirthday(getText(data, "birthday"));
		uirb.setCarSeriesName(getText(data, "carSeriesName"));
		uirb.setCarSeriesId(getText(data, "carSeriesId"));
		uirb.setCarBrandName(getText(data, "carBrandName"));
		uirb.setCarBrandId(getText(data, "carBrandId"));
		uirb.setCarModelName(getText(data, "carModelName"));
		uirb.setCarModelId(getText(data, "carModelId"));
		uirb.setCarPurchaseTime(getText(data, "carPurchaseTime"));
		// optInt falls back to 0 when "sex" is missing or cannot be read as a number, which
		// matches the "none" value.
		uirb.setSex(data.optInt("sex", 0));
		return uirb;
	}

	/** 缺少或为null的字段读作"" */
	private static String getText(JSONObject data, String key) {
		// This check is needed because org.json's optString turns a JSON null into the text
		// "null"; without it a null birthday would show as "null".
		if (!data.has(key) || data.isNull(key)) {
			return "";
		}
		// Non-text values come back as their text form, so a numeric id such as 123 becomes "123".
		return data.optString(key, "");
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCarSeriesName() {
		return carSeriesName;
	}

	public void setCarSeriesName(String carSeriesName) {
		this.carSeriesName = carSeriesName;
	}

	public String getCarSeriesId() {
		return carSeriesId;
	}

	public void setCarSeriesId(String carSeriesId) {
		this.carSeriesId = carSeriesId;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public String getCarBrandId() {
		return carBrandId;
	}

	public void setCarBrandId(String carBrandId) {
		this.carBrandId = carBrandId;
	}

	public String getCarModelName() {
		return carModelName;
	}

	public void setCarModelName(String carModelName) {
		this.carModelName = carModelName;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}

	public String getCarPurchaseTime() {
		return carPurchaseTime;
	}

	public void setCarPurchaseTime(String carPurchaseTime) {
		this.carPurchaseTime = carPurchaseTime;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
