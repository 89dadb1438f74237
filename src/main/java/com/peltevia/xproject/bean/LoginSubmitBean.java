/*
 * Carries a login name and password as plain strings; neither setter checks or trims its value.
 */
package com.peltevia.xproject.bean;

/**
 * 登录提交的帐号信息
 */
public class LoginSubmitBean {
	private String loginName;// 登录帐号
	private String loginPwd;// 密码

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

}
