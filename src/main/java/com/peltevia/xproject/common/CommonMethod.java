/*
 * Gathers app-wide helpers: device and file utilities, the user base-info JSON kept on external
 * storage, broadcasts to the play and download services, and the server calls. Every server call
 * goes through postForResult, reads result.code (0 means success), and sends the caller's Handler
 * exactly one Message whose what, arg1, arg2 and obj match what that screen expects.
 * getChannelInfo, login, logOut and uploadFile block on the caller's thread, while the play,
 * download and collect calls start their own thread. login() saves login state to SharePreHelper
 * and logOut() clears it, and the login and paid-content checks read it from there.
 */
package com.peltevia.xproject.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.peltevia.xproject.R;
import com.peltevia.xproject.activity.LoginActivity;
import com.peltevia.xproject.activity.MyCollectionActivity;
import com.peltevia.xproject.activity.MyInfoActivity;
import com.peltevia.xproject.activity.RegisterActivity;
import com.peltevia.xproject.bean.ChannelGroupBean;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.bean.LoginSuccessBean;
import com.peltevia.xproject.database.DBChannelDao;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class CommonMethod {

	/**
	 * getNowDate writes this pattern and comparedDelOverdueWork parses it. sortDmbList also
	 * depends on it, because the fixed-width fields make text order equal time order.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 网络状态：无网络 */
	public static final int NETWORK_NONE = 0;
	/** 网络状态：wifi */
	public static final int NETWORK_WIFI = 1;
	/** 网络状态：移动网络或其他 */
	public static final int NETWORK_OTHER = 2;

	/** 会话过期：调用者的handler显示“登录已过期” */
	public static final int SESSION_EXPIRED = ActivityInfoHelper.PUBLIC_LOGOUT_SUCCESS;
	/** 出错：obj为错误文字，调用者的handler显示 */
	public static final int ERROR_TEXT = ActivityInfoHelper.PUBLIC_LOGOUT_FAIL;

	// ------------------------------本地------------------------------

	/**
	 * 显示Toast
	 */
	public static void makeNotice(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 外部存储根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 路径或URL的最后一段，null为""
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// lastIndexOf gives -1 when there is no slash, so the whole string is returned. For
		// example, "a/b/c.mp3" gives "c.mp3", while a path ending in "/" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding as dip2px. For example, 5 px at density 1.5 gives 3.33 + 0.5,
		// which truncates to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDate() {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe, and
		// this class is used from several threads.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 应用版本名，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when the manifest does not set it, so it is turned into "".
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 网络状态：0无网络 1wifi 2移动网络或其他
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as having no network instead of throwing.
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected network that is not Wi-Fi, such as mobile data, counts as NETWORK_OTHER.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_OTHER;
	}

	/**
	 * 返回结果中result对象的文字 {"code":0,"msg":""}
	 */
	public static String parseResultJson(String result) throws JSONException {
		// Throws JSONException if the response has no "result" object. Otherwise it returns that
		// object serialized again as text.
		return new JSONObject(result).getJSONObject("result").toString();
	}

	/**
	 * 按保存时间排序，最新保存的在前（没有保存时间的在最后）
	 */
	public static void sortDmbList(List<DownLoadMusicBean> dmbList) {
		if (dmbList == null) {
			return;
		}
		// Collections.sort is stable, so beans with equal or missing save times keep their
		// relative order. Null times always go last.
		Collections.sort(dmbList, new Comparator<DownLoadMusicBean>() {
			@Override
			public int compare(DownLoadMusicBean lhs, DownLoadMusicBean rhs) {
				String l = lhs.getSaveTime();
				String r = rhs.getSaveTime();
				if (l == null && r == null) {
					return 0;
				}
				if (l == null) {
					return 1;
				}
				if (r == null) {
					return -1;
				}
				// yyyy-MM-dd HH:mm:ss 按文字比较即按时间比较
				return r.compareTo(l);
			}
		});
	}

	/**
	 * 发送广播
	 */
	public static void sendActionBroad(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送广播，附带暂停类型 fever_pause_type（true暂停 false恢复）
	 */
	public static void sendActionBroad(Context context, String action, boolean isPause) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Receivers read the "fever_pause_type" extra as a boolean.
		intent.putExtra("fever_pause_type", isPause);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送播放控制广播
	 */
	public static void sendContorlBroadcast(String action, Context context) {
		// Only delegates to the first overload; note the argument order here is reversed.
		sendActionBroad(context, action);
	}

	/**
	 * 比较文件夹中的文件
	 * @param fileName 文件名
	 * @param dirPath 文件夹
	 * @param size 文件完整大小
	 * @return -1 文件已完整；0 文件不存在（需从头下载）；其他 已有的字节数（断点续传的位置）
	 */
	public static long compareMainPlayFile(String fileName, String dirPath, long size) {
		// An empty or null name means there is nothing to resume, so it is treated the same as a
		// missing file.
		if (fileName == null || fileName.equals("")) {
			return 0;
		}
		File file = new File(dirPath, fileName);
		if (!file.exists() || !file.isFile()) {
			return 0;
		}
		long length = file.length();
		// For size 1000, a file of 1000 bytes or more gives -1, and a 400-byte file gives 400 as
		// the resume offset. A 0-byte file is never counted as complete, even when size is 0.
		if (length >= size && length > 0) {
			return -1;
		}
		return length;
	}

	/**
	 * 删除已下载的文件和它的下载记录，作品的下载进度归零
	 */
	public static void deleteFile(String path, DownLoadMusicBean dmb, Context context) {
		File file = new File(path);
		if (file.exists()) {
			// The result of delete is ignored. The record and progress below are reset even if the
			// file could not be removed.
			file.delete();
		}
		if (dmb != null) {
			// The passed bean is also changed in place, so any list holding it shows it as not
			// downloaded without being reloaded.
			new DBDownloadDao(context).delete(dmb);
			dmb.setNowProgress(0);
			dmb.setMaxLength(0);
		}
	}

	/**
	 * 是否已登录（sessionId不为空）
	 */
	public static boolean isLoginState(Context context) {
		LoginSuccessBean lsb = SharePreHelper.getDetailLoginInfo(context);
		// An empty or null sessionId means logged out. logOut clears the saved info, which makes
		// this false.
		return lsb.getSessionId() != null && !"".equals(lsb.getSessionId());
	}

	// ------------------------------用户基本信息------------------------------

	private static File getUserBaseInfoFile() {
		// saveUserBaseInfo writes this one file, and every base-info reader reads it.
		return new File(getSDPath() + DownLoadInfo.MAIN_DIR + "/" + DownLoadInfo.USER_BASE_INFO);
	}

	/**
	 * 保存用户基本信息（/base-info的data）
	 */
	public static void saveUserBaseInfo(Context context, String json) {
		File file = getUserBaseInfoFile();
		File dir = file.getParentFile();
		// The folder is created on the first save. mkdirs failing is not checked here; it shows up
		// as an IOException on open.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			// Each save replaces the whole file. Errors are only printed and the caller gets no
			// signal.
			out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static JSONObject readUserBaseInfoJson() {
		File file = getUserBaseInfoFile();
		if (!file.exists()) {
			return null;
		}
		try {
			// Any read or parse failure gives null, so a damaged file is treated the same as a
			// missing one.
			return new JSONObject(new String(readBytes(file), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取用户基本信息中的一项，没有时为""
	 */
	public static String readUserBaseInfo(Context context, String key) {
		JSONObject info = readUserBaseInfoJson();
		if (info == null || !info.has(key) || info.isNull(key)) {
			return "";
		}
		return info.optString(key, "");
	}

	/**
	 * 读取用户基本信息infoModel中的一项（分享模板），没有时为""
	 */
	public static String getUserBaseInfoInside(Context context, String tag) {
		JSONObject info = readUserBaseInfoJson();
		if (info == null) {
			return "";
		}
		// optJSONObject gives null when infoModel is missing or is not an object, which leads to
		// "".
		JSONObject infoModel = info.optJSONObject("infoModel");
		if (infoModel == null || !infoModel.has(tag) || infoModel.isNull(tag)) {
			return "";
		}
		return infoModel.optString(tag, "");
	}

	// ------------------------------播放 / 下载广播------------------------------

	/**
	 * 把频道作品列表和点击的位置交给播放服务播放
	 */
	public static void sendChannelList(Context context, ArrayList<DownLoadMusicBean> list, int position) {
		Intent intent = new Intent();
		intent.setAction(ReceiverActions.SEND_CHANNEL_LIST_ACTION);
		// 传副本：播放服务会倒序它收到的列表
		intent.putParcelableArrayListExtra(ActivityInfoHelper.MUSIC_CHANNEL_LIST,
				list == null ? new ArrayList<DownLoadMusicBean>() : new ArrayList<DownLoadMusicBean>(list));
		// The position indexes into the copied list, so it must refer to the same order as the
		// list passed in.
		intent.putExtra(ActivityInfoHelper.MUSIC_CHANNEL_LIST_POSITION, position);
		context.sendBroadcast(intent);
	}

	/**
	 * 把作品加入下载服务的下载队列
	 */
	public static void sendDownloadMusic(Context context, DownLoadMusicBean dmb) {
		Intent intent = new Intent();
		intent.setAction(ReceiverActions.DOWNLAOD_ADD_DOWNLIST);
		intent.putExtra(ActivityInfoHelper.DOWNLOAD_ADD_MUSIC, dmb);
		context.sendBroadcast(intent);
	}

	// ------------------------------网络------------------------------

	/**
	 * POST并返回整个结果的JSON
	 */
	private static JSONObject postForResult(String path, List<NameValuePair> params, Context context)
			throws IOException, JSONException {
		// A null entity becomes an IOException so that errText shows the network error text and
		// not the unknown one.
		HttpEntity entity = HttpHelper.getInfoByPost(path, params, context);
		if (entity == null) {
			throw new IOException("no response from " + path);
		}
		return new JSONObject(HttpHelper.entity2String(entity));
	}

	private static List<NameValuePair> userIdParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Most server calls start from this list and then add their own fields to it.
		params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(context))));
		return params;
	}

	private static String errText(Context context, Exception e) {
		// Connection failures map to the I/O message. JSON and any other exceptions map to the
		// unknown-error message.
		if (e instanceof IOException) {
			return context.getString(R.string.connect_err_io);
		}
		return context.getString(R.string.connect_err_unkonw);
	}

	private static String dataText(JSONObject data, String key) {
		// Returns "" rather than the text "null" for a JSON null, in the same way as
		// UserInfoResBean.getText.
		if (data == null || !data.has(key) || data.isNull(key)) {
			return "";
		}
		return data.optString(key, "");
	}

	/**
	 * 获取频道列表并存入数据库（在调用者的线程中执行）
	 * 成功：okWhat，obj为ArrayList&lt;ChannelGroupBean&gt;；失败：failWhat，obj为错误文字
	 */
	public static void getChannelInfo(Context context, Handler handler, int okWhat, int failWhat) {
		ArrayList<ChannelGroupBean> list = null;
		String err = "";
		boolean isOK = false;
		// Blocks on the network, so it must run on a background thread. The Handler delivers the
		// reply on its own looper.
		try {
			JSONObject result = postForResult("/channel", userIdParams(context), context);
			JSONObject resultDetail = result.getJSONObject("result");
			// A missing "code" or "data" throws. That failure is caught and reported as the
			// unknown error through failWhat.
			if (resultDetail.getInt("code") == 0) {
				list = ChannelGroupBean.paseChannelInfo(context, result.getJSONArray("data").toString());
				// The list is stored before success is reported. A database failure here falls
				// into the catch, so failWhat is sent even though the fetch worked.
				new DBChannelDao(context).insert(list);
				isOK = true;
			} else {
				err = resultDetail.optString("msg", "");
			}
		} catch (Exception e) {
			err = errText(context, e);
		}
		if (isOK) {
			Message msg = handler.obtainMessage(okWhat);
			msg.obj = list;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage(failWhat);
			msg.obj = err;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 登录（在调用者的线程中执行）。成功时保存帐号、上次登录的帐号和用户信息，并让主页面刷新频道，
	 * 回复PUBLIC_LOGIN_SUCCESS(2)；失败回复PUBLIC_LOGIN_FAIL(3)，obj为错误文字
	 */
	public static void login(Context context, LoginSubmitBean lsb, Handler handler) {
		String err = "";
		boolean isOK = false;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Null credentials are sent as empty strings rather than leaving the field out.
			params.add(new BasicNameValuePair("loginName", lsb.getLoginName() == null ? "" : lsb.getLoginName()));
			params.add(new BasicNameValuePair("loginPwd", lsb.getLoginPwd() == null ? "" : lsb.getLoginPwd()));
			params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(context))));
			JSONObject result = postForResult("/login", params, context);
			JSONObject resultDetail = result.getJSONObject("result");
			if (resultDetail.getInt("code") == 0) {
				JSONObject data = result.getJSONObject("data");
				LoginSuccessBean success = new LoginSuccessBean();
				success.setSessionId(dataText(data, "sessionId"));
				success.setUserId(dataText(data, "userId"));
				success.setLoginName(dataText(data, "loginName"));
				success.setUserName(dataText(data, "userName"));
				// coin and sex are numbers and default to 0; every other field is text defaulting
				// to "".
				success.setCoin(data.optInt("coin", 0));
				success.setTel(dataText(data, "tel"));
				success.setRecommendCode(dataText(data, "recommendCode"));
				success.setCarBrand(dataText(data, "carBrand"));
				success.setCarSeries(dataText(data, "carSeries"));
				success.setCarModel(dataText(data, "carModel"));
				success.setChannelSort(dataText(data, "channelSort"));
				success.setRecommendPeople(dataText(data, "recommendPeople"));
				success.setSex(data.optInt("sex", 0));
				success.setExpired(dataText(data, "expired"));
				success.setRank(dataText(data, "rank"));
				success.setCarPurchaseTime(dataText(data, "carPurchaseTime"));
				success.setFaceUrl(dataText(data, "faceUrl"));
				// The detail info is saved first because it holds the sessionId that isLoginState
				// checks. After that come the submitted credentials, the last-used account and the
				// main-page refresh flag.
				SharePreHelper.saveDetailLoginInfo(context, success);
				SharePreHelper.saveLoginInfo(context, lsb);
				SharePreHelper.setLastUser(context, lsb.getLoginName());
				SharePreHelper.setNeedMainRefresh(context, true);
				isOK = true;
			} else {
				err = resultDetail.optString("msg", "");
			}
		} catch (Exception e) {
			err = errText(context, e);
		}
		if (isOK) {
			handler.sendEmptyMessage(ActivityInfoHelper.PUBLIC_LOGIN_SUCCESS);
		} else {
			Message msg = handler.obtainMessage(ActivityInfoHelper.PUBLIC_LOGIN_FAIL);
			msg.obj = err;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 退出登录（在调用者的线程中执行）。服务器确认退出或会话已失效时清除本地登录信息并让主页面刷新频道，
	 * 回复369（PUBLIC_LOGOUT_SUCCESS）；否则回复385（PUBLIC_LOGOUT_FAIL），obj为错误文字
	 */
	public static void logOut(Context context, Handler handler) {
		String err = "";
		boolean isOK = false;
		try {
			List<NameValuePair> params = userIdParams(context);
			// The saved sessionId is sent so the server can end that session.
			params.add(new BasicNameValuePair("sessionId", SharePreHelper.getDetailLoginInfo(context).getSessionId()));
			JSONObject result = postForResult("/logout", params, context);
			JSONObject resultDetail = result.getJSONObject("result");
			int code = resultDetail.getInt("code");
			// Per the method comment, code 1 means the session is already invalid. Local login
			// data is cleared in that case as well, so the app never stays logged in to a dead
			// session.
			if (code == 0 || code == 1) {
				SharePreHelper.clearDetailLoginInfo(context);
				SharePreHelper.setNeedMainRefresh(context, true);
				isOK = true;
			} else {
				err = resultDetail.optString("msg", "");
			}
		} catch (Exception e) {
			err = errText(context, e);
		}
		if (isOK) {
			Message msg = handler.obtainMessage(ActivityInfoHelper.PUBLIC_LOGOUT_SUCCESS);
			msg.obj = "退出成功";
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage(ActivityInfoHelper.PUBLIC_LOGOUT_FAIL);
			msg.obj = err;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 我的收藏界面的handler没有24、385、369：在线播放回复20（arg2=1，下载并播放），出错回复16
	 */
	private static boolean isCollectionScreen(Context context) {
		// Depends on the concrete Activity class, so passing an application context always follows
		// the non-collection paths.
		return context instanceof MyCollectionActivity;
	}

	/**
	 * 出错时回复调用者：我的收藏为16，其他为385；obj为错误文字。会话过期（code 1）在其他界面回复369
	 */
	private static void sendPlayOrDownFail(Context context, Handler handler, int code, String err) {
		Message msg;
		if (isCollectionScreen(context)) {
			msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL);
			// The collection screen gets one "what" for both expiry and other errors, and only the
			// text tells them apart.
			msg.obj = code == 1 ? "登录已过期，请重新登录" : err;
		} else if (code == 1) {
			msg = handler.obtainMessage(SESSION_EXPIRED);
			msg.obj = "登录已过期，请重新登录";
		} else {
			msg = handler.obtainMessage(ERROR_TEXT);
			msg.obj = err;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 在线播放（自己开线程）：/customer-play允许时回复24（arg1=position）；
	 * 在我的收藏界面回复20（arg1=position，arg2=1）。不允许或出错时回复错误文字（见sendPlayOrDownFail）
	 * @param size 作品文件大小
	 */
	public static void customerPlay(Context context, int position, Handler handler, int size, String authorwareId) {
		boolean isCollection = isCollectionScreen(context);
		// When called from the collection screen, a permitted play becomes a download-and-play
		// request, so arg2 is 1.
		postPlayOrDown(context, "/customer-play", authorwareId, handler, isCollection ? ActivityInfoHelper.LIS_START_DOWNLOAD
				: ActivityInfoHelper.LIS_HANDLER_ONLINE_PLAY, position, isCollection ? 1 : 0);
	}

	/**
	 * 下载确认对话框：确定后回复19（LIS_COMMIT_DOWNLOAD，arg1=position），取消回复DIALOG_CANCEL
	 * @param size 作品文件大小（字节），显示在对话框中
	 * @param type 调用界面：1频道列表 0我的收藏
	 */
	public static void customerDownLoad(Context context, int position, Handler handler, int size,
			String authorwareId, int type) {
		StringBuilder showStr = new StringBuilder();
		// The Wi-Fi warning is added only when the user's Wi-Fi-only setting is on and the device
		// is not on Wi-Fi.
		if (SharePreHelper.getIsWifi(context) && getNetworkState(context) != NETWORK_WIFI) {
			showStr.append("当前不是WiFi网络，");
		}
		showStr.append("作品大小为");
		// Converts bytes to megabytes with two decimals. For example, 5242880 bytes gives "5.00".
		// Because size is an int, files above about 2 GB cannot be passed in.
		showStr.append(String.format(Locale.CHINA, "%.2f", size / 1024f / 1024f));
		showStr.append("M，确定下载？");
		DialogFartory.myDialog(context, handler, showStr.toString(), ActivityInfoHelper.LIS_COMMIT_DOWNLOAD,
				ActivityInfoHelper.DIALOG_CANCEL, "下载", position);
	}

	/**
	 * 上报下载（自己开线程）：/download-authorware允许时回复20（arg1=position，arg2=传入的arg2：0下载 1播放）；
	 * 不允许或出错时回复错误文字（见sendPlayOrDownFail）
	 */
	public static void uploadDownInfo(Context context, int position, String authorwareId, Handler handler, int arg2) {
		postPlayOrDown(context, "/download-authorware", authorwareId, handler, ActivityInfoHelper.LIS_START_DOWNLOAD, position, arg2);
	}

	/**
	 * 询问服务器能否播放或下载（自己开线程）：允许时回复okWhat（arg1=position，arg2），否则见sendPlayOrDownFail
	 */
	private static void postPlayOrDown(final Context context, final String path, final String authorwareId,
			final Handler handler, final int okWhat, final int position, final int arg2) {
		new Thread() {
			@Override
			public void run() {
				// -1 marks an exception. sendPlayOrDownFail treats it as an ordinary error and not
				// as session expiry.
				int code = -1;
				String err = "";
				try {
					List<NameValuePair> params = userIdParams(context);
					params.add(new BasicNameValuePair("authorwareId", String.valueOf(authorwareId)));
					JSONObject resultDetail = postForResult(path, params, context).getJSONObject("result");
					code = resultDetail.getInt("code");
					err = resultDetail.optString("msg", "");
				} catch (Exception e) {
					code = -1;
					err = errText(context, e);
				}
				// Only code 0 counts as permission, and any other code goes to the failure reply.
				// Messages are sent from this worker thread, and the Handler delivers them on its
				// own thread.
				if (code == 0) {
					Message msg = handler.obtainMessage(okWhat);
					msg.arg1 = position;
					msg.arg2 = arg2;
					handler.sendMessage(msg);
				} else {
					sendPlayOrDownFail(context, handler, code, err);
				}
			}
		}.start();
	}

	/**
	 * 收藏（自己开线程）：成功回复okWhat（arg1=position），失败回复failWhat（obj为错误文字）
	 */
	public static void collectAutherware(Context context, String authorwareId, int position, int okWhat,
			int failWhat, Handler handler) {
		postCollect(context, "/collect", authorwareId, position, okWhat, failWhat, handler);
	}

	/**
	 * 取消收藏（自己开线程）：成功回复okWhat（arg1=position），失败回复failWhat（obj为错误文字）
	 */
	public static void cancleCollect(Context context, String authorwareId, int position, int okWhat,
			int failWhat, Handler handler) {
		postCollect(context, "/cancel-collect", authorwareId, position, okWhat, failWhat, handler);
	}

	private static void postCollect(final Context context, final String path, final String authorwareId,
			final int position, final int okWhat, final int failWhat, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				boolean isOK = false;
				String err = "";
				try {
					List<NameValuePair> params = userIdParams(context);
					params.add(new BasicNameValuePair("authorwareId", String.valueOf(authorwareId)));
					JSONObject resultDetail = postForResult(path, params, context).getJSONObject("result");
					// Any non-zero code fails, and the server's msg becomes the error text.
					if (resultDetail.getInt("code") == 0) {
						isOK = true;
					} else {
						err = resultDetail.optString("msg", "");
					}
				} catch (Exception e) {
					err = errText(context, e);
				}
				if (isOK) {
					Message msg = handler.obtainMessage(okWhat);
					msg.arg1 = position;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(failWhat);
					// position is sent on failure as well, so the screen can find the row it
					// changed.
					msg.arg1 = position;
					msg.obj = err;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 上传录音文件 getSDPath()+MAIN_DIR+"/temp.mp3"（在调用者的线程中执行）。
	 * 成功回复6（PUBLIC_SENDAUDIO_SUCCESS），obj为服务器返回的地址，data中long "doneTime"；
	 * 失败回复7（PUBLIC_SENDAUDIO_FAIL），obj为错误文字
	 * @param type 文件类型（2音频）
	 * @param doneTime 录音时长（毫秒），原样带回
	 */
	public static void uploadFile(Context context, int type, Handler handler, long doneTime) {
		String err = "";
		String path = null;
		try {
			// This is the same path RecordAudio.writeMP3 writes when it is built with getSDPath(),
			// so recording must finish before uploading.
			File file = new File(getSDPath() + DownLoadInfo.MAIN_DIR + "/temp.mp3");
			if (!file.exists()) {
				err = "录音文件不存在";
			} else {
				List<NameValuePair> params = userIdParams(context);
				params.add(new BasicNameValuePair("type", String.valueOf(type)));
				// The server-side name is the user id plus the current milliseconds. For example,
				// user 42 at 1000 ms gives "42_1000.mp3".
				params.add(new BasicNameValuePair("fileName",
						SharePreHelper.getUserId(context) + "_" + System.currentTimeMillis() + ".mp3"));
				// The whole file is read into memory and sent as Base64 text, about 4/3 of its
				// size.
				params.add(new BasicNameValuePair("content", Base64.encode(readBytes(file))));
				JSONObject result = postForResult("/upload-file", params, context);
				JSONObject resultDetail = result.getJSONObject("result");
				if (resultDetail.getInt("code") == 0) {
					// getString throws when "data" or "path" is missing. That is caught and
					// reported as a failure.
					path = result.getJSONObject("data").getString("path");
				} else {
					err = resultDetail.optString("msg", "");
				}
			}
		} catch (Exception e) {
			// path is reset so an exception after it was set can never be reported as success.
			path = null;
			err = errText(context, e);
		}
		// Success is decided only by path being non-null. err is empty only in cases where path is
		// set.
		if (path != null) {
			Message msg = handler.obtainMessage(ActivityInfoHelper.PUBLIC_SENDAUDIO_SUCCESS);
			msg.obj = path;
			Bundle data = new Bundle();
			data.putLong("doneTime", doneTime);
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage(ActivityInfoHelper.PUBLIC_SENDAUDIO_FAIL);
			msg.obj = err;
			handler.sendMessage(msg);
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, which ends the loop. The stream is closed in finally
			// even if reading fails.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ------------------------------付费控制------------------------------

	/**
	 * 是否需要先登录才能使用这个作品：未登录且作品不免费时为true，并弹出登录提示
	 */
	public static boolean isNeedDialogToUser(final Context context, DownLoadMusicBean dmb) {
		// A null bean, a free work (free == 1) or a logged-in user never needs the prompt, and no
		// dialog is shown.
		if (dmb == null || dmb.getFree() == 1 || isLoginState(context)) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("友情提示");
		builder.setMessage("该作品需要登录后才能使用，是否现在登录？");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		return true;
	}

	/**
	 * 公益提示对话框，内容为用户基本信息中的collectPrompt。
	 * 确定后 type 0 进入注册；type 1 进入我的信息（未登录时进入登录）
	 */
	public static void startCharityDialog(final Context context, final int type) {
		String prompt = readUserBaseInfo(context, "collectPrompt");
		// readUserBaseInfo gives "" when collectPrompt is missing or the file cannot be read, so a
		// fixed text is shown instead.
		if (prompt.equals("")) {
			prompt = "本服务为公益服务，完善信息后可以获得更好的服务";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("友情提示");
		builder.setMessage(prompt);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent;
				if (type == 0) {
					intent = new Intent(context, RegisterActivity.class);
				} else if (isLoginState(context)) {
					intent = new Intent(context, MyInfoActivity.class);
				} else {
					intent = new Intent(context, LoginActivity.class);
				}
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 播放服务在播放频道作品前询问：true 可以播放；false 跳过这个作品。
	 * 免费或已下载完整的作品可以播放；付费作品在未登录、未购买（purchase不为1），或控制状态为2、3时跳过
	 */
	public static boolean isNeedJumpPaySong(Context context, DownLoadMusicBean dmb) {
		if (dmb == null) {
			return false;
		}
		// A free work, or one whose file in TEMP_PLAY_LIST is already complete (-1 from
		// compareMainPlayFile), plays without any login or purchase check.
		if (dmb.getFree() == 1 || compareMainPlayFile(getFileName(dmb.getFileName()),
				getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, dmb.getSize()) == -1) {
			return true;
		}
		// From here on the work is paid and not fully stored. It is skipped unless the user is
		// logged in and purchase is exactly 1.
		if (!isLoginState(context) || dmb.getPurchase() != 1) {
			return false;
		}
		// Even a purchased work is skipped when the stored control state is 2 or 3; any other
		// value allows it.
		int status = SharePreHelper.getIfCanControl(context);
		return status != 2 && status != 3;
	}

	/**
	 * 删除已过期作品的下载文件和下载记录：effectTime早于现在。
	 * 没有effectTime的作品不处理；列表本身不变
	 * @throws ParseException effectTime不是 yyyy-MM-dd HH:mm:ss
	 */
	public static void comparedDelOverdueWork(Context context, List<DownLoadMusicBean> list) throws ParseException {
		if (list == null) {
			return;
		}
		// One formatter is shared across the loop; it stays local to this call and is never shared
		// between threads.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		long now = System.currentTimeMillis();
		DBDownloadDao dao = new DBDownloadDao(context);
		for (DownLoadMusicBean dmb : list) {
			String effectTime = dmb.getEffectTime();
			if (effectTime == null || effectTime.equals("")) {
				continue;
			}
			// A badly formatted effectTime throws and stops the loop. Works handled before it stay
			// deleted, and later ones are not checked.
			Date effect = format.parse(effectTime);
			// Only a time strictly before now counts as expired, so a work expiring at this very
			// millisecond is kept.
			if (effect.getTime() < now) {
				// Looks in the same folder and uses the same file name as isNeedJumpPaySong.
				File file = new File(getSDPath() + DownLoadInfo.TEMP_PLAY_LIST + "/" + getFileName(dmb.getFileName()));
				if (file.exists()) {
					file.delete();
				}
				dao.delete(dmb);
				dmb.setNowProgress(0);
				dmb.setMaxLength(0);
			}
		}
	}
}
