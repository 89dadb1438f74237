/*
 * Holds shared constants: string keys, whose values mostly repeat the field name, and int codes
 * grouped by the section comments above them. The string key SPLASH_DOWN_MUSIC_INFO is the
 * exception: its value differs from its field name, so only the constant itself matches it. The
 * int groups reuse small numbers, so SPLASH_GET_MUSIC_LIST_SUCCESS, SERVICE_DOWN_LIST_SUCCESS,
 * FAVOR_GET_ALL_SUCCESS, PUBLIC_REGISTER_SUCCESS and ME are all 0, and a code keeps its meaning
 * only next to the other codes of its own group. DialogFartory sends DIALOG_CANCEL on a caller's
 * Handler, next to that caller's own codes.
 */
package com.peltevia.xproject.common;

/** 广播帮助类 用来申明广播 */
public class ActivityInfoHelper {
	/** 通过广播传递当前播放音乐的信息 */
	public static final String MUSIC_SHOW_INFO_KEY = "MUSIC_SHOW_INFO_KEY";

	/** 传递缓冲的时间 */
	public static final String SERVICE_INIT_MUSIC_INTENT = "SERVICE_INIT_MUSIC_INTENT";
	
	/**启动页上传递数据象 频道信息*/
	public static final String SPLASH_CHANEL_INFO = "SPLASH_CHANEL_INFO";

	/**启动页 上传递下载缓存信息*/
	public static final String SPLASH_DOWN_MUSIC_INFO = "SPLASH_DOWN_MUSIC_ALL_INFO";

	/** 获得音乐列表的当前播放位置 */
	public static final String MUSIC_CHANNEL_LIST_POSITION = "MUSIC_CHANNEL_LIST_POSITION";

	public static final String MUSIC_CHANNEL_LIST = "MUSIC_CHANNEL_LIST";

	/** 得到当前音乐播放时间 */
	public static final String MUSIC_NOW_TIME = "MUSIC_NOW_TIME";

	/** 得到当前音乐播放长度 */
	public static final String MUSIC_MAX_TIME = "MUSIC_MAX_TIME";

	/** 得到当前音乐的名称 */
	public static final String MUSIC_NOW_NAME = "MUSIC_NOW_NAME";

	/** 得到当前音乐的ID */
	public static final String MUSIC_NOW_CHANNEL_ID = "MUSIC_NOW_CHANNEL_ID";

	public static final String LOCK_PLAYING_MUSIC_INFO = "LOCK_PLAYING_MUSIC_INFO";

	/** music当前播放进度条 */
	public static final String MUSIC_NOW_DURATION = "MUSIC_NOW_DURATION";

	public static final String MUSIC_MAX_DURATION = "MUSIC_MAX_DURATION";

	/** 小图标Service给大图标返回当前播放页 */
	public static final String MUSIC_SERVICEPPLAY_POSITION = "MUSIC_SERVICEPPLAY_POSITION";

	/** 下载时 传递 当前下载进度 */
	public static final String BORD_DOWNLOAD_PROGRESS = "BORD_DOWNLOAD_PROGRESS";

	/** 下载时 用来传递当前下载文件的名字 */
	public static final String BORD_DOWNLOAD_FILENAME = "BORD_DOWNLOAD_FILENAME";

	/** 下载时 传递 数据库中保存的 下载进度大小 */
	public static final String BORD_DOWNLOAD_MAXLENGTH = "BORD_DOWNLOAD_MAXLENGTH";

	public static final String IS_PLAYING = "IS_PLAYING";

	/** 传递到音乐播放界面的当前播放 ID */
	public static final String BORD_NOW_PLAY_MUSIC = "BORD_NOW_PLAY_MUSIC";

	public static final String CHANNEL_OPEN_STATE = "CHANNEL_OPEN_STATE";

	/** 通过广播传递当前选择的是否是我收藏的音乐 */
	public static final String COLL_START_PLAY_MUSIC = "COLL_START_PLAY_MUSIC";

	/** 普通Handler的一些常量 */
	// get channel succche!!
	public static final int SPLASH_GET_CHANNEL_SUCCESS = 4;
	// refresh data
	public static final int SPLASH_REFRSH_DATA = 3;
	// get musicList succche!!
	public static final int SPLASH_GET_MUSIC_LIST_SUCCESS = 0;
	// get musicList failed!!
	public static final int SPLASH_GET_MUSIC_LIST_FAIL = 1;
	// get user_id from map failed!!
	public static final int SPLASH_GET_USERID_FAIL = 2;
	/**
	 * The splash codes run from -1 to 5, counting SPLASH_GIVE_UP further down; -1 keeps the
	 * channel failure apart from 0, which is the music-list success.
	 */
	public static final int SPLASH_GET_CHANNEL_FAIL = -1;

	/** 互斥常量 */
	// intentonPop点击PopupWindow自动调用
	public static final int LIS_HANDLER_SHOW_INFO = 1;
	// musicControlActivity滑动播放条handler自动调用
	public static final int LIS_HANDLER_SEEKER_BAR = 2;
	// 显示频道信息显示
	public static final int LIS_HANDLER_CHANNEL_SHOW_INFO = 3;
	// 隐藏频道信息
	public static final int LIS_HANDLER_HIDE_CHANNEL = 4;
	// 获取频道列表成功
	public static final int LIS_HANDLER_GET_CHANNEL_SUCCESS = 5;
	// 获取频道列表失败
	public static final int LIS_HANDLER_GET_CHANNEL_FAIL = 6;
	// 获取频道音乐成功
	public static final int LIS_HANDLER_GET_CHANNEL_MUSIC_SUCCESS = 7;
	// 获取频道音乐失败
	public static final int LIS_HANDLER_GET_CHANNEL_MUSIC_FAIL = 8;
	// 小图标点击收听
	public static final int LIS_HANDLER_CHILDLV_OPEN_BTN = 9;
	// 小图标点击删除
	public static final int LIS_HANDLER_CHILDLV_DELETE_BTN = 10;

	/* Download */
	public static final int SERVICE_DOWN_LIST_FAIL = 1;
	/**
	 * These download codes 0, 1 and 2 repeat the splash values for music-list success, music-list
	 * failure and user id failure, so a Handler that receives both groups cannot tell them apart
	 * by what alone.
	 */
	public static final int SERVICE_DOWN_LIST_SUCCESS = 0;
	public static final int SERVICE_HANDLER_UPDATE_PROGRESS = 2;

	/* 下载音乐或 其他 */
	public static final String DOWNLOAD_ADD_MUSIC = "DOWNLOAD_ADD_MUSIC";

	// OnPop 点击后显示的情况
	public static final int LIS_HANDLER_SHARE_BTN = 12;
	public static final int LIS_HANDLER_DETAIL_BTN = 13;

	/**
	 * The LIS codes continue from 12 to 24, with LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS filling 11
	 * below, so every LIS value from 1 to 24 is used once.
	 */
	public static final int LIS_HANDLER_FEVER_BTN = 14;
	public static final int LIS_HANDLER_COLLECT_SUCCESS = 15;
	public static final int LIS_HANDLER_COLLECT_FAIL = 16;
	public static final int LIS_HANDLER_CANCLE_COLLECT_SUCCESS = 17;

	public static final int LIS_GET_CHARITY_MODE_SUCCESS = 18;
	public static final int LIS_COMMIT_DOWNLOAD = 19;
	public static final int LIS_START_DOWNLOAD = 20;

	// 显示音乐下载的百分比
	public static final int LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS = 11;
	public static final int LIS_COMMIT_DELETE = 21;

	/** 发现随机播放 */
	public static final int LIS_WEB_COLL = 22;
	public static final int LIS_HANDLER_SEND_ITEM_CK = 23;
	public static final int LIS_HANDLER_ONLINE_PLAY = 24;

	// delete favorite
	public static final int COLL_COMMIT_DELETE = 99;
	// SHOW PLAY INFO
	public static final int COLL_SHOW_PLAY_INFO = 98;

	/**
	 * Belongs with the splash codes after SPLASH_GET_CHANNEL_SUCCESS at 4, and shares its value 5
	 * with LIS_HANDLER_GET_CHANNEL_SUCCESS.
	 */
	public static final int SPLASH_GIVE_UP = 5;

	/**
	 * The favourite codes 0, 1 and 2 again repeat values from the splash and download groups.
	 */
	public static final int FAVOR_GET_ALL_SUCCESS = 0;
	public static final int FAVOR_FAIL = 1;
	public static final int FAVOR_SET_ALL_SUCCESS = 2;
	
	/** 注册 */
	public static final int PUBLIC_REGISTER_SUCCESS = 0x000;
	public static final int PUBLIC_REGISTER_FAIL = 0x001;
	/** 登录 */
	public static final int PUBLIC_LOGIN_SUCCESS = 0x002;
	public static final int PUBLIC_LOGIN_FAIL = 0x003;
	/** 获取验证码 */
	public static final int PUBLIC_GETVERCODE_SUCCESS = 0x004;
	public static final int PUBLIC_GETVERCODE_FAIL = 0x005;
	/** 发送音频 */
	public static final int PUBLIC_SENDAUDIO_SUCCESS = 0x006;
	public static final int PUBLIC_SENDAUDIO_FAIL = 0x007;
	/** 收藏 */
	public static final int PUBLIC_FAVOR_SUCCESS = 0x008;
	public static final int PUBLIC_FAVOR_FAIL = 0x009;
	/** 修改用户头像 */
	public static final int PUBLIC_UPDATAHEAD_SUCCESS = 0x0015;
	/**
	 * These literals are hexadecimal: 0x0015 and 0x0016 are 21 and 22, above the pay, query-pay
	 * and network codes that follow at 16 to 20. No code in this group uses 10 to 15.
	 */
	public static final int PUBLIC_UPDATAHEAD_FAIL = 0x0016;
	/** 支付 */
	public static final int PUBLIC_PAY_SUCCESS = 0x0010;
	public static final int PUBLIC_PAY_FAIL = 0x0011;
	/** 查询支付 */
	public static final int PUBLIC_QUERYPAY_SUCCESS = 0x0012;
	public static final int PUBLIC_QUERYPAY_FAIL = 0x0013;
	/** 网络异常 */
	public static final int PUBLIC_NETWORK_ERR = 0x0014;
	/** 退出 */
	public static final int PUBLIC_LOGOUT_SUCCESS = 0x0171;
	/**
	 * 0x0171 and 0x0181 are 369 and 385, the largest codes outside the dialog pair.
	 */
	public static final int PUBLIC_LOGOUT_FAIL = 0x0181;
	/** 获取我的币 */
	public static final int PUBLIC_GET_MYCOIN_SUCCESS = 0x0020;
	public static final int PUBLIC_GET_MYCOIN_FAIL = 0x0021;
	/**发送短信验证*/
	public static final int PUBLIC_SEND_SMS_SUCCESS = 0x0022;
	public static final int PUBLIC_SEND_SMS_FAIL = 0x0023;
	
	/**
	 * 0x0024 is 36 and follows the SMS pair at 34 and 35.
	 */
	public static final int PUBLIC_SEND_SMS_AGIN = 0x0024;
	
	/**单击选择弹出对话框返回的信息*/
	public static final int DIALOG_SURE = 0x1000;
	/**
	 * 0x1000 and 0x1001 are 4096 and 4097, above every other code here, where the next largest is
	 * 385. A Handler that gets DIALOG_CANCEL from DialogFartory.showDialogDouble along with LIS or
	 * PUBLIC codes can therefore still tell it apart.
	 */
	public static final int DIALOG_CANCEL = 0x1001;
	
	/**记录按钮的点击事件 自动和手动添加*/
	public static final int ME = 0;
	public static final int OTHER = 1;
	
	/**
	 * A delay value rather than a message code, so its 4000 takes no part in the numbering above.
	 */
	public static final int SPLASH_DELAY_TIME = 4000;

}
