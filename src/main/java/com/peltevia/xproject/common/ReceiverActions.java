/*
 * Holds the action strings that link broadcast senders to receivers: an intent matches only when
 * its action equals one of these values exactly, case included, so both ends must read the same
 * field. The earlier actions use lower-case values and the later ones upper-case. Several values
 * do not spell out their field name.
 */
package com.peltevia.xproject.common;

public class ReceiverActions {

	public static String MUSIC_PLAY_ACTION = "music_play_action";
	public static String MUSIC_PAUSE_ACTION = "music_pause_action";
	public static String MUSIC_NEXT_ACTION = "music_next_action";
	/**
	 * The value reads preview rather than previous, so an action typed out from the field name
	 * would not match.
	 */
	public static String MUSIC_PREVIOUS_ACTION = "music_preview_action";
	public static String MUSIC_FAST_ACTION = "music_fast_action";
	public static String MUSIC_REWIND_ACTION = "music_rewind_action";
	public static String MUSIC_FAST_CANCLE_ACTION = "music_fast_cancle_action";
	public static String MUSIC_REWIND_CANCLE_ACTION = "music_rewind_cancle_action";

	public static String SEND_CHANNEL_LIST_ACTION = "send_channel_list_action";
	/**
	 * This action and DOWNLAOD_ADD_DOWNLIST below hold different values, so a receiver registered
	 * for one is not reached by the other.
	 */
	public static String MY_ADDDOWNLOADMUSIC_ACTION = "my_adddownloadmusic_action";
	/* 播放或暂停*/
	public static String MUSIC_PLAY_STATE_ACTION = "music_play_state_action";
	/* 通知栏显示音乐信息*/
	public static String MUSIC_SHOW_INFO_ACTION = "music_show_info_action";
	/* 更新音乐播放进度条Action*/
	public static String MUSIC_SEEK_BAR_ACTION = "music_seek_bar_action";
	/* 显示频道信息*/
	public static String MUSIC_CHANNEL_INFO_ACTION = "music_channel_info_action";
	/* 增加到音乐下载队列*/
	public static String DOWNLAOD_ADD_DOWNLIST = "download_add_downlist";
	/* 是否开放*/
	public static String IS_CHANNEL_OPEN_ACTION = "is_channel_open_action";
	/* 下载进度*/
	public static String DOWNLOAD_PROGRESS_ACTION = "download_progress_action";

	/*按下返回键 MainList退出*/
	public static String MAIN_LIST_STOP_ACTION = "MAIN_LIST_STOP_ACTION";
	
	/*按下返回键 FeverList退出*/
	public static String FEVER_LIST_STOP_ACTION = "FEVER_LIST_STOP_ACTION";
	
	/*FeverList暂停*/
	public static String FEVER_LIST_PAUSE_ACTION = "FEVER_LIST_PAUSE_ACTION";
	
	/* 客制化播放条*/
	public static String CUSTOMER_SEEKBAR_ACTION = "CUSTOMER_SEE_BAR_ACTION";
	
	/* 客制化进度条传来的进度*/
	public static String CUSTOMER_SEEKBAR = "CUSTOMER_SEEKBAR";
	
	/**
	 * Like CUSTOMER_SEEKBAR, the value matches the field name exactly, unlike
	 * CUSTOMER_SEEKBAR_ACTION, whose value reads CUSTOMER_SEE_BAR_ACTION.
	 */
	public static String SEND_MUSIC_INFO_FEVER = "SEND_MUSIC_INFO_FEVER";
	
}
