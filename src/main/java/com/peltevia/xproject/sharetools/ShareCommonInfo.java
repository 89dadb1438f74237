/*
 * String names under which the app stores and looks up data. Group names such as LOGININFO or
 * CHOOSED_CAR are followed by keys carrying the same prefix, and several entries come as _SP/_KEY
 * name pairs. Apart from CHOOSED_CAR_MODEL_NAME and the SP_CPLAY_* keys, every value spells its
 * own constant name, and no two constants share a value. Changing a value leaves data stored under
 * the old string unreachable, so values must stay fixed, while constant names can be renamed
 * freely.
 */
package com.peltevia.xproject.sharetools;

/**
 * These values are names for stored data.
 */
public class ShareCommonInfo {

	/** 存放登陆的帐号信息 */
	public final static String ACCOUNT_LOGININFO = "ACCOUNT_LOGININFO";
	/**
	 * Login name and password of the saved account, keyed under the ACCOUNT_LOGININFO prefix.
	 */
	public final static String ACCOUNT_LOGININFO_NAME = "ACCOUNT_LOGININFO_NAME";
	public final static String ACCOUNT_LOGININFO_PSW = "ACCOUNT_LOGININFO_PSW";
	
	
	/** 用户信息 */
	public final static String LOGININFO = "LOGININFO";
	/**
	 * Session, identity, coin balance, contact and car details of the signed-in user, all prefixed
	 * LOGININFO_ like the group name above.
	 */
	public final static String LOGININFO_SESSIONID = "LOGININFO_SESSIONID";
	public final static String LOGININFO_USERID = "LOGININFO_USERID";//username
	public final static String LOGININFO_USERNAME = "LOGININFO_USERNAME";//nickname
	public final static String LOGININFO_COIN = "LOGININFO_COIN";
	public final static String LOGININFO_TEL = "LOGININFO_TEL";
	public final static String LOGININFO_RECOMMENDCODE = "LOGININFO_RECOMMENDCODE";
	public final static String LOGININFO_CARBRAND = "LOGININFO_CARBRAND";
	public final static String LOGININFO_CARSERIES = "LOGININFO_CARSERIES";
	public final static String LOGININFO_CARMODEL = "LOGININFO_CARMODEL";
	public final static String LOGININFO_CHANNELSORT = "LOGININFO_CHANNELSORT";
	/** 推荐的人 */
	public final static String LOGININFO_RECOMMENDPEOPLE = "LOGININFO_RECOMMENDPEOPLE";
	public final static String LOGININFO_SEX = "LOGININFO_SEX";
	public final static String LOGININFO_EXPIRED = "LOGININFO_EXPIRED";
	public final static String LOGININFO_RANK = "LOGININFO_RANK";
	public final static String LOGININFO_CARPURCHASETIME = "LOGININFO_CARPURCHASETIME";
	public final static String LOGININFO_FACEURL = "LOGININFO_FACEURL";
	/** 登陆帐号 */
	public final static String LOGININFO_LOGINNAME = "LOGININFO_LOGINNAME";
	
	
	/** 车的选择信息 */
	public final static String CHOOSED_CAR = "CHOOSED_CAR";
	/**
	 * Brand, series and model of the chosen car are each stored as an id key and a name key.
	 */
	public final static String CHOOSED_CAR_BRAND_ID = "CHOOSED_CAR_BRAND_ID";
	public final static String CHOOSED_CAR_BRAND_NAME = "CHOOSED_CAR_BRAND_NAME";
	public final static String CHOOSED_CAR_SERIES_ID = "CHOOSED_CAR_SERIES_ID";
	public final static String CHOOSED_CAR_SERIES_NAME = "CHOOSED_CAR_SERIES_NAME";
	public final static String CHOOSED_CAR_MODEL_ID = "CHOOSED_CAR_MODEL_ID";
	/**
	 * This value ends in a space, unlike its siblings, so code must read and write it through this
	 * constant rather than a typed literal.
	 */
	public final static String CHOOSED_CAR_MODEL_NAME = "CHOOSED_CAR_MODEL_NAME ";
	
	
	/** 上一次注册的用户名 */
	public final static String LAST_USERNAME = "LAST_USERNAME";
	public final static String LAST_USER = "LAST_USER";
	
	/** 关于时间操作的信息*/
	public final static String ABOUT_TIME = "ABOUT_TIME";
	/**
	 * Two keys grouped under the ABOUT_TIME name.
	 */
	public final static String ABOUT_TIME_KEEP = "ABOUT_TIME_KEEP";
	public final static String ABOUT_TIME_AUTODOWN = "ABOUT_TIME_AUTODOWN";
	
	/** 推荐人的信息*/
	public final static String RECOMMENDPERSONINFO = "RECOMMENDPERSONINFO";
	
	/** 推荐人的名字*/
	public final static String RECOMMENDPERSON_NAME = "RECOMMENDPERSON_NAME";
	
	/** 是否首次启动应用 */
	public final static String IS_FIRST_START_KEY = "IS_FIRST_START_KEY";

	/**
	 * Named as a pair with IS_FIRST_START_KEY above, the first of the _SP/_KEY suffix pairs
	 * repeated further down.
	 */
	public final static String IS_FIRST_START_SP = "IS_FIRST_START_SP";
	
	
	/** 继续播放声集 */
	public final static String SP_CONTINUE_SONG_KEY = "SP_CONTINUE_SONG_KEY";
	
	/**
	 * Another _SP/_KEY pair.
	 */
	public final static String SP_UUID = "SP_UUID";
	public final static String SP_UUID_KEY = "SP_UUID_KEY";
	
	/** 当前城市 */
	public final static String SP_CITY_KEY = "SP_CITY_KEY";
	/** 数据库处理，上次检查列表更新时间 */
	public final static String SP_LAST_DOWNLIST_TIME_KEY = "SP_LAST_DOWNLIST_TIME_KEY";
	
	/** 判断主页面是否需要刷新数据 */
	public final static String SP_MAIN_NEED_REFERSH = "SP_MAIN_NEED_REFERSH";
	/** 判断主页面是否需要刷新数据 */
	public final static String SP_MAIN_REFRESH_KEY = "SP_MAIN_REFRESH_KEY";
	/** 服务器当前时间 */
	public final static String SP_LAST_SYSTIME = "SP_LAST_SYSTIME";
	
	/** 获取当前城市的 */
	public final static String SP_GET_CITY = "SP_GET_CITY";
	
	/** 关闭页面的sp */
	public final static String SP_END_KEY = "SP_END_KEY";
	
	/** 是否能控制播放*/
	public final static String SP_IF_CAN_CONTROL = "SP_IF_CAN_CONTROL";
	
	/** 连续播放存放字段信息 */
	public final static String SP_CPLAY_AUTHORWAREID = "authorwareId";
	/**
	 * Together with SP_CPLAY_AUTHORWAREID, these keys use short camelCase values instead of the
	 * uppercase style, so they cannot clash with the other constants here; SP_CPLAY_COIN is coin,
	 * distinct from LOGININFO_COIN.
	 */
	public final static String SP_CPLAY_IMGURL = "imgUrl";
	public final static String SP_CPLAY_AUTHORWARETITLE = "authorwareTitle";
	public final static String SP_CPLAY_AUTHORWARESMALLTITLE = "authorwareSmallTitle";
	public final static String SP_CPLAY_CHANNELID = "channelId";
	public final static String SP_CPLAY_COLLECT = "collect";
	public final static String SP_CPLAY_COIN = "coin";
	public final static String SP_CPLAY_FAVOR = "favor";
	public final static String SP_CPLAY_FAVORNUM = "favorNum";
	public final static String SP_CPLAY_FILENAME = "fileName";
	public final static String SP_CPLAY_LISTEN = "listen";
	public final static String SP_CPLAY_MAXLENGTH = "maxLength";
	public final static String SP_CPLAY_SIZE = "size";
	public final static String SP_CPLAY_SEC = "sec";
	public final static String SP_CPLAY_PURCHASE = "purchase";
	public final static String SP_CPLAY_ISOPEN = "isOpen";
	
	/**
	 * Playback flag and position, stored next to the track fields above.
	 */
	public final static String SP_CPLAY_ISPLAY = "isPlay";
	public final static String SP_CPLAY_NOWPROGRESS = "nowProgress";

	
	/** 存放本地音频信息*/
	public final static String LOCAL_AUDIO_INFO = "LOCAL_AUDIO_INFO";
	/**
	 * Uri, name and author of a local audio item, prefixed like the LOCAL_AUDIO_INFO group name.
	 */
	public final static String LOCAL_AUDIO_URI = "LOCAL_AUDIO_URI";
	public final static String LOCAL_AUDIO_NAME = "LOCAL_AUDIO_NAME";
	public final static String LOCAL_AUDIO_AUTHOR = "LOCAL_AUDIO_AUTHOR";
	
	/** 设置的信息 */
	
	/** 存放用户ID信息*/
	public final static String SAVE_USER_ID_SP = "SAVE_USER_ID_SP";
	/**
	 * From here on, each setting is named by an _SP name and an entry key ending in _KEY.
	 */
	public final static String SAVE_USER_ID_KEY = "SAVE_USER_ID_KEY";
	
	/** 设置自动播放*/
	public final static String FAVOR_SET_AUTOPLAY_SP = "FAVOR_SET_AUTOPLAY_SP";
	public final static String FAVOR_SET_AUTOPLAY_KEY = "FAVOR_SET_AUTOPLAY_KEY";
	
	/** 设置连续播放*/
	public final static String FAVOR_SET_CONTINUEPLAY = "FAVOR_SET_CONTINUEPLAY";
	/**
	 * FAVOR_SET_CONTINUEPLAY lacks the _SP suffix of the other names but pairs with its _KEY the
	 * same way.
	 */
	public final static String FAVOR_SET_CONTINUEPLAY_KEY = "FAVOR_SET_CONTINUEPLAY_KEY";
	
	/** 设置刷新聊天*/
	public final static String FAVOR_SET_REFRESHCHAT = "FAVOR_SET_REFRESHCHAT";
	/**
	 * FAVOR_SET_REFRESHCHAT also drops _SP and pairs with its _KEY.
	 */
	public final static String FAVOR_SET_REFRESHCHAT_KEY = "FAVOR_SET_REFRESHCHAT_KEY";
	
	/** 设置从最新播放*/
	public final static String FAVOR_SET_FROMNEWPLAY = "FAVOR_SET_FROMNEWPLAY";
	/**
	 * FAVOR_SET_FROMNEWPLAY follows the same pattern without _SP.
	 */
	public final static String FAVOR_SET_FROMNEWPLAY_KEY = "FAVOR_SET_FROMNEWPLAY_KEY";
	
	/** 设置wifi下载*/
	public final static String FAVOR_SET_WIFI_DOWNLOAD_SP = "FAVOR_SET_WIFI_DOWNLOAD_SP";
	/**
	 * The last pair returns to the _SP suffix.
	 */
	public final static String FAVOR_SET_WIFI_DOWNLOAD_KEY = "FAVOR_SET_WIFI_DOWNLOAD_KEY";

}
