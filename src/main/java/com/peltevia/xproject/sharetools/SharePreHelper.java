/*
 * Reads and writes the app's persistent settings and session data through Android
 * SharedPreferences, each group in its own private file named by ShareCommonInfo. Every accessor
 * opens its file through getSp. Every write ends in Editor.commit, so the value is on disk before
 * the setter returns, and the call blocks the calling thread while it writes. When a key is
 * absent, each getter returns a fixed default (empty string, 0, 1, 7, true or false) instead of
 * failing.
 */
package com.peltevia.xproject.sharetools;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.bean.LoginSuccessBean;

import java.util.UUID;

/**
 * SharedPreferences存取帮助类，文件名和键名见ShareCommonInfo
 */
public class SharePreHelper {

	/**
	 * The platform keeps one SharedPreferences instance per file name, so opening it on every call
	 * does not reread the file each time. MODE_PRIVATE limits the file to this app.
	 */
	private static SharedPreferences getSp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ------------------------------用户ID------------------------------

	/**
	 * 获取设备的用户ID，没有时为0
	 */
	public static int getUserId(Context context) {
		// 0 is returned when nothing is stored, so a stored id of 0 reads the same as an empty
		// file.
		return getSp(context, ShareCommonInfo.SAVE_USER_ID_SP).getInt(ShareCommonInfo.SAVE_USER_ID_KEY, 0);
	}

	public static void setUserId(Context context, int userId) {
		getSp(context, ShareCommonInfo.SAVE_USER_ID_SP).edit().putInt(ShareCommonInfo.SAVE_USER_ID_KEY, userId).commit();
	}

	/**
	 * 设备的UUID，第一次获取时生成并保存
	 */
	public static synchronized String getUUID(Context context) {
		// The method is synchronized on the class, so two threads asking at once cannot both find
		// no value and store two different ids. The first caller generates and commits the id, and
		// later callers read it back.
		SharedPreferences sp = getSp(context, ShareCommonInfo.SP_UUID);
		String uuid = sp.getString(ShareCommonInfo.SP_UUID_KEY, "");
		// An empty string marks a missing id. The random UUID is therefore made once, or again
		// after this file is cleared, and returned unchanged afterwards.
		if ("".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(ShareCommonInfo.SP_UUID_KEY, uuid).commit();
		}
		return uuid;
	}

	// ------------------------------登录信息------------------------------

	/**
	 * 保存登录成功后的用户信息
	 */
	public static void saveDetailLoginInfo(Context context, LoginSuccessBean lsb) {
		// All seventeen fields go into one editor and one commit, so readers see either the
		// previous login data or the new set, not a mix of the two.
		SharedPreferences.Editor editor = getSp(context, ShareCommonInfo.LOGININFO).edit();
		editor.putString(ShareCommonInfo.LOGININFO_SESSIONID, lsb.getSessionId());
		editor.putString(ShareCommonInfo.LOGININFO_USERID, lsb.getUserId());
		editor.putString(ShareCommonInfo.LOGININFO_LOGINNAME, lsb.getLoginName());
		editor.putString(ShareCommonInfo.LOGININFO_USERNAME, lsb.getUserName());
		editor.putInt(ShareCommonInfo.LOGININFO_COIN, lsb.getCoin());
		editor.putString(ShareCommonInfo.LOGININFO_TEL, lsb.getTel());
		editor.putString(ShareCommonInfo.LOGININFO_RECOMMENDCODE, lsb.getRecommendCode());
		editor.putString(ShareCommonInfo.LOGININFO_CARBRAND, lsb.getCarBrand());
		editor.putString(ShareCommonInfo.LOGININFO_CARSERIES, lsb.getCarSeries());
		editor.putString(ShareCommonInfo.LOGININFO_CARMODEL, lsb.getCarModel());
		editor.putString(ShareCommonInfo.LOGININFO_CHANNELSORT, lsb.getChannelSort());
		editor.putString(ShareCommonInfo.LOGININFO_RECOMMENDPEOPLE, lsb.getRecommendPeople());
		editor.putInt(ShareCommonInfo.LOGININFO_SEX, lsb.getSex());
		editor.putString(ShareCommonInfo.LOGININFO_EXPIRED, lsb.getExpired());
		editor.putString(ShareCommonInfo.LOGININFO_RANK, lsb.getRank());
		editor.putString(ShareCommonInfo.LOGININFO_CARPURCHASETIME, lsb.getCarPurchaseTime());
		editor.putString(ShareCommonInfo.LOGININFO_FACEURL, lsb.getFaceUrl());
		editor.commit();
	}

	/**
	 * 获取登录后的用户信息，未登录时sessionId为""（不会返回null）
	 */
	public static LoginSuccessBean getDetailLoginInfo(Context context) {
		// A new bean is built on every call, so editing it changes nothing on disk until it is
		// passed to saveDetailLoginInfo. Strings default to empty; coin and sex default to 0.
		SharedPreferences sp = getSp(context, ShareCommonInfo.LOGININFO);
		LoginSuccessBean lsb = new LoginSuccessBean();
		lsb.setSessionId(sp.getString(ShareCommonInfo.LOGININFO_SESSIONID, ""));
		lsb.setUserId(sp.getString(ShareCommonInfo.LOGININFO_USERID, ""));
		lsb.setLoginName(sp.getString(ShareCommonInfo.LOGININFO_LOGINNAME, ""));
		lsb.setUserName(sp.getString(ShareCommonInfo.LOGININFO_USERNAME, ""));
		lsb.setCoin(sp.getInt(ShareCommonInfo.LOGININFO_COIN, 0));
		lsb.setTel(sp.getString(ShareCommonInfo.LOGININFO_TEL, ""));
		lsb.setRecommendCode(sp.getString(ShareCommonInfo.LOGININFO_RECOMMENDCODE, ""));
		lsb.setCarBrand(sp.getString(ShareCommonInfo.LOGININFO_CARBRAND, ""));
		lsb.setCarSeries(sp.getString(ShareCommonInfo.LOGININFO_CARSERIES, ""));
		lsb.setCarModel(sp.getString(ShareCommonInfo.LOGININFO_CARMODEL, ""));
		lsb.setChannelSort(sp.getString(ShareCommonInfo.LOGININFO_CHANNELSORT, ""));
		lsb.setRecommendPeople(sp.getString(ShareCommonInfo.LOGININFO_RECOMMENDPEOPLE, ""));
		lsb.setSex(sp.getInt(ShareCommonInfo.LOGININFO_SEX, 0));
		lsb.setExpired(sp.getString(ShareCommonInfo.LOGININFO_EXPIRED, ""));
		lsb.setRank(sp.getString(ShareCommonInfo.LOGININFO_RANK, ""));
		lsb.setCarPurchaseTime(sp.getString(ShareCommonInfo.LOGININFO_CARPURCHASETIME, ""));
		lsb.setFaceUrl(sp.getString(ShareCommonInfo.LOGININFO_FACEURL, ""));
		return lsb;
	}

	/**
	 * 清除登录后的用户信息（退出登录）
	 */
	public static void clearDetailLoginInfo(Context context) {
		// clear removes every key in the login file, so the next getDetailLoginInfo returns all
		// defaults. The saved account and password live in another file and are left in place.
		getSp(context, ShareCommonInfo.LOGININFO).edit().clear().commit();
	}

	/**
	 * 保存登录用的帐号和密码
	 */
	public static void saveLoginInfo(Context context, LoginSubmitBean lsb) {
		// These go into a different file from the detailed login data, so clearDetailLoginInfo
		// does not remove them.
		SharedPreferences.Editor editor = getSp(context, ShareCommonInfo.ACCOUNT_LOGININFO).edit();
		editor.putString(ShareCommonInfo.ACCOUNT_LOGININFO_NAME, lsb.getLoginName());
		editor.putString(ShareCommonInfo.ACCOUNT_LOGININFO_PSW, lsb.getLoginPwd());
		editor.commit();
	}

	/**
	 * 获取保存的帐号和密码，没有保存时为""
	 */
	public static LoginSubmitBean getLoginInfo(Context context) {
		SharedPreferences sp = getSp(context, ShareCommonInfo.ACCOUNT_LOGININFO);
		LoginSubmitBean lsb = new LoginSubmitBean();
		lsb.setLoginName(sp.getString(ShareCommonInfo.ACCOUNT_LOGININFO_NAME, ""));
		lsb.setLoginPwd(sp.getString(ShareCommonInfo.ACCOUNT_LOGININFO_PSW, ""));
		return lsb;
	}

	/**
	 * 上一次登录的帐号，没有时为""
	 */
	public static String getLastUser(Context context) {
		return getSp(context, ShareCommonInfo.LAST_USER).getString(ShareCommonInfo.LAST_USERNAME, "");
	}

	public static void setLastUser(Context context, String loginName) {
		// This value has its own file, so clearDetailLoginInfo leaves the last account name in
		// place.
		getSp(context, ShareCommonInfo.LAST_USER).edit().putString(ShareCommonInfo.LAST_USERNAME, loginName).commit();
	}

	// ------------------------------控制状态------------------------------

	/**
	 * 控制状态：1正常 2启动时弹出公益对话框 3受限，默认1
	 */
	public static int getIfCanControl(Context context) {
		// The same constant names both the file and the key inside it. Any int is stored as given;
		// nothing here limits it to 1 to 3.
		return getSp(context, ShareCommonInfo.SP_IF_CAN_CONTROL).getInt(ShareCommonInfo.SP_IF_CAN_CONTROL, 1);
	}

	public static void setIfCanControl(Context context, int status) {
		getSp(context, ShareCommonInfo.SP_IF_CAN_CONTROL).edit().putInt(ShareCommonInfo.SP_IF_CAN_CONTROL, status).commit();
	}

	// ------------------------------城市 / 刷新------------------------------

	/**
	 * 当前城市，没有时为""
	 */
	public static String getCity(Context context) {
		return getSp(context, ShareCommonInfo.SP_GET_CITY).getString(ShareCommonInfo.SP_CITY_KEY, "");
	}

	public static void setCity(Context context, String city) {
		getSp(context, ShareCommonInfo.SP_GET_CITY).edit().putString(ShareCommonInfo.SP_CITY_KEY, city).commit();
	}

	/**
	 * 主页面是否需要刷新数据，默认false
	 */
	public static boolean getNeedMainRefresh(Context context) {
		// Reading the flag does not reset it; it keeps the last written value until
		// setNeedMainRefresh is called again.
		return getSp(context, ShareCommonInfo.SP_MAIN_NEED_REFERSH).getBoolean(ShareCommonInfo.SP_MAIN_REFRESH_KEY, false);
	}

	public static void setNeedMainRefresh(Context context, boolean needRefresh) {
		getSp(context, ShareCommonInfo.SP_MAIN_NEED_REFERSH).edit().putBoolean(ShareCommonInfo.SP_MAIN_REFRESH_KEY, needRefresh).commit();
	}

	// ------------------------------兴趣设置------------------------------

	/**
	 * 启动后自动播放已下载的列表，默认true
	 */
	public static boolean getIsAutoPlay(Context context) {
		// This flag, the chat-refresh flag and the wifi flag all default to true, so a fresh
		// install has them on.
		return getSp(context, ShareCommonInfo.FAVOR_SET_AUTOPLAY_SP).getBoolean(ShareCommonInfo.FAVOR_SET_AUTOPLAY_KEY, true);
	}

	public static void setIsAutoPlay(Context context, boolean isAutoPlay) {
		getSp(context, ShareCommonInfo.FAVOR_SET_AUTOPLAY_SP).edit().putBoolean(ShareCommonInfo.FAVOR_SET_AUTOPLAY_KEY, isAutoPlay).commit();
	}

	/**
	 * 频道列表从最新的开始播放：1是 0否，默认0
	 */
	public static int getIsPlayFromNew(Context context) {
		// This setting is stored as an int flag, unlike the boolean settings around it.
		return getSp(context, ShareCommonInfo.FAVOR_SET_FROMNEWPLAY).getInt(ShareCommonInfo.FAVOR_SET_FROMNEWPLAY_KEY, 0);
	}

	public static void setIsPlayFromNew(Context context, int isPlayFromNew) {
		getSp(context, ShareCommonInfo.FAVOR_SET_FROMNEWPLAY).edit().putInt(ShareCommonInfo.FAVOR_SET_FROMNEWPLAY_KEY, isPlayFromNew).commit();
	}

	/**
	 * 意见反馈页每60秒自动刷新，默认true
	 */
	public static boolean getIsRefreshChat(Context context) {
		return getSp(context, ShareCommonInfo.FAVOR_SET_REFRESHCHAT).getBoolean(ShareCommonInfo.FAVOR_SET_REFRESHCHAT_KEY, true);
	}

	public static void setIsRefreshChat(Context context, boolean isRefreshChat) {
		getSp(context, ShareCommonInfo.FAVOR_SET_REFRESHCHAT).edit().putBoolean(ShareCommonInfo.FAVOR_SET_REFRESHCHAT_KEY, isRefreshChat).commit();
	}

	/**
	 * 仅在wifi下下载，默认true
	 */
	public static boolean getIsWifi(Context context) {
		return getSp(context, ShareCommonInfo.FAVOR_SET_WIFI_DOWNLOAD_SP).getBoolean(ShareCommonInfo.FAVOR_SET_WIFI_DOWNLOAD_KEY, true);
	}

	public static void setIsWifi(Context context, boolean isWifi) {
		getSp(context, ShareCommonInfo.FAVOR_SET_WIFI_DOWNLOAD_SP).edit().putBoolean(ShareCommonInfo.FAVOR_SET_WIFI_DOWNLOAD_KEY, isWifi).commit();
	}

	/**
	 * 下载保存的天数，默认7
	 */
	public static int getKeepTime(Context context) {
		// Both day counts share the ABOUT_TIME file under different keys, so each one falls back
		// to 7 on its own.
		return getSp(context, ShareCommonInfo.ABOUT_TIME).getInt(ShareCommonInfo.ABOUT_TIME_KEEP, 7);
	}

	public static void setKeepTime(Context context, int keepTime) {
		getSp(context, ShareCommonInfo.ABOUT_TIME).edit().putInt(ShareCommonInfo.ABOUT_TIME_KEEP, keepTime).commit();
	}

	/**
	 * 自动下载的天数，默认7
	 */
	public static int getAutoDownTime(Context context) {
		return getSp(context, ShareCommonInfo.ABOUT_TIME).getInt(ShareCommonInfo.ABOUT_TIME_AUTODOWN, 7);
	}

	public static void setAutoDownTime(Context context, int autoDownTime) {
		getSp(context, ShareCommonInfo.ABOUT_TIME).edit().putInt(ShareCommonInfo.ABOUT_TIME_AUTODOWN, autoDownTime).commit();
	}

	// ------------------------------继续播放------------------------------

	/**
	 * 保存正在播放的作品，用于继续播放
	 */
	public static void saveContinueSong(Context context, DownLoadMusicBean dlmb) {
		// A null bean leaves the previously saved song in place instead of clearing it.
		if (dlmb == null) {
			return;
		}
		// All fields, including the current progress, go in one commit, so each save replaces the
		// whole record.
		SharedPreferences.Editor editor = getSp(context, ShareCommonInfo.SP_CONTINUE_SONG_KEY).edit();
		editor.putString(ShareCommonInfo.SP_CPLAY_AUTHORWAREID, dlmb.getAuthorwareId());
		editor.putString(ShareCommonInfo.SP_CPLAY_IMGURL, dlmb.getImgUrl());
		editor.putString(ShareCommonInfo.SP_CPLAY_AUTHORWARETITLE, dlmb.getAuthorwareTitle());
		editor.putString(ShareCommonInfo.SP_CPLAY_AUTHORWARESMALLTITLE, dlmb.getAuthorwareSmallTitle());
		editor.putString(ShareCommonInfo.SP_CPLAY_CHANNELID, dlmb.getChannelId());
		editor.putInt(ShareCommonInfo.SP_CPLAY_COLLECT, dlmb.getCollect());
		editor.putInt(ShareCommonInfo.SP_CPLAY_COIN, dlmb.getCoin());
		editor.putInt(ShareCommonInfo.SP_CPLAY_FAVOR, dlmb.getFavor());
		editor.putInt(ShareCommonInfo.SP_CPLAY_FAVORNUM, dlmb.getFavorNum());
		editor.putString(ShareCommonInfo.SP_CPLAY_FILENAME, dlmb.getFileName());
		editor.putInt(ShareCommonInfo.SP_CPLAY_LISTEN, dlmb.getListen());
		editor.putInt(ShareCommonInfo.SP_CPLAY_MAXLENGTH, dlmb.getMaxLength());
		editor.putInt(ShareCommonInfo.SP_CPLAY_SIZE, dlmb.getSize());
		editor.putString(ShareCommonInfo.SP_CPLAY_SEC, dlmb.getSec());
		editor.putInt(ShareCommonInfo.SP_CPLAY_PURCHASE, dlmb.getPurchase());
		editor.putInt(ShareCommonInfo.SP_CPLAY_ISOPEN, dlmb.getIsOpen());
		editor.putInt(ShareCommonInfo.SP_CPLAY_ISPLAY, dlmb.getIsPlay());
		editor.putInt(ShareCommonInfo.SP_CPLAY_NOWPROGRESS, dlmb.getNowProgress());
		editor.commit();
	}

	/**
	 * 清除继续播放的作品
	 */
	public static void clearSpContinueSong(Context context) {
		// This removes every key in the continue-play file, not only the ones saveContinueSong
		// writes.
		getSp(context, ShareCommonInfo.SP_CONTINUE_SONG_KEY).edit().clear().commit();
	}
}
