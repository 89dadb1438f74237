package com.peltevia.xproject.net;

/**
 * 下载相关信息
 */
public class DownLoadInfo {
	/**
	 * 主目录
	 */
	public static String MAIN_DIR="/x_chache";
	/**
	 * 用户基本信息
	 */
	public static final String USER_BASE_INFO="user_base_info.txt";
	
	/**
	 * 实景图片文件夹
	 */
	public static final String PIC_DIR=MAIN_DIR+"/x_pic";
	/**
	 * 开始播放列表
	 */
	public static final String TEMP_PLAY_LIST=MAIN_DIR+"/temp_play_list";
	/**
	 * 头像文件夹
	 */
	public static final String HEAD_DIR=MAIN_DIR+"/head_pic";
}
