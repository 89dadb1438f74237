/*
 * Constants for the share code: three integer result codes that the share listeners post and
 * handleShareCallBack switches on, string keys for share models, and two WeChat platform names.
 */
package com.peltevia.xproject.sharesdk.tools;

/**
 * SHARE_* codes travel as Message.what from the share listeners to handleShareCallBack.
 */
public class ShareCommInfo {

	/**
	 * 成功分享
	 */
	public static final int SHARE_SUCCESS = 0;

	/**
	 * 失败分享
	 */
	public static final int SHARE_FAIL = 1;

	/**
	 * 取消分享
	 */
	public static final int SHARE_CANCLE = 2;

	public static final String MODEL_GIVEMONTH_SERVER = "modelGiveMonthServer";

	public static final String MODEL_RECOMMEND_REGISTER = "modelRecommendRegister";

	public static final String MODEL_AUTHOR_WARE_SHARE = "modelAuthorwareShare";

	public static final String MODEL_BIND_TEL = "modelBindTel";

	public static final String MODEL_GIVE_MEETING = "modelGiveMeeting";

	public static final String INFO_MODEL = "infoModel";
	
	/**
	 * Both values are ShareSDK platform names that can be passed as weixinType to
	 * shareWeiXinFriend: WechatMoments for moments, Wechat for a chat.
	 */
	public static String WEIXIN_FRIEND = "WechatMoments";

	public static String WEIXIN_CHAT = "Wechat";
}
