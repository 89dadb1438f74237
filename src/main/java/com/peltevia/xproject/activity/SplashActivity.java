/*
 * Runs the startup sequence on a worker thread, then hands off to MainActivity on the main thread.
 * The thread reads the downloaded list from DBDownloadDao into downList, makes sure a user id is
 * stored, fetches base info for that id, and finally asks CommonMethod.getChannelInfo to report
 * through handler. Each stage catches its own failure so that later stages still run, and every
 * path ends in a success or fail message. The handler then starts MainActivity with the channel
 * list and downList and closes this screen.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.ChannelGroupBean;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 启动页：获取用户id、基本信息、频道信息和已下载列表，然后进入主界面
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
	/** 已下载的音乐 */
	private ArrayList<DownLoadMusicBean> downList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initDataThd();
	}

	/**
	 * The order matters: getDeviceUserId stores the id that getBaseInfo then posts, and the
	 * channel request comes last because its message ends this activity.
	 */
	private void initDataThd() {
		new Thread() {
			public void run() {
				try {
					downList = new DBDownloadDao(SplashActivity.this).query();
				} catch (Exception e) {
					// A database failure is not fatal; MainActivity then receives a null download
					// list.
					downList = null;
				}
				try {
					if (SharePreHelper.getUserId(SplashActivity.this) == 0) {
						getDeviceUserId();
					}
					getBaseInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// 成功或失败都通过handler进入主界面
					CommonMethod.getChannelInfo(SplashActivity.this, handler,
							ActivityInfoHelper.SPLASH_GET_CHANNEL_SUCCESS, ActivityInfoHelper.SPLASH_GET_CHANNEL_FAIL);
				} catch (Exception e) {
					// Sends the fail message itself when the call throws, so startup still moves
					// on to MainActivity.
					handler.sendEmptyMessage(ActivityInfoHelper.SPLASH_GET_CHANNEL_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 通过设备UUID获取用户id
	 */
	private void getDeviceUserId() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", SharePreHelper.getUUID(this)));
		HttpEntity entity = HttpHelper.getInfoByPost("/user-id", params, this);
		String result = HttpHelper.entity2String(entity);
		JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
		// Only a zero code stores the id. Otherwise the stored id stays 0, and getBaseInfo still
		// posts userId 0. The code is read from the string parseResultJson returns, while the id
		// is read from the raw response.
		if (jObject.getInt("code") == 0) {
			int userId = new JSONObject(result).getJSONObject("data").getInt("userId");
			SharePreHelper.setUserId(this, userId);
		}
	}

	/**
	 * 获取用户基本信息并保存
	 */
	private void getBaseInfo() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		HttpEntity entity = HttpHelper.getInfoByPost("/base-info", params, this);
		String result = HttpHelper.entity2String(entity);
		JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
		if (jObject.getInt("code") == 0) {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			CommonMethod.saveUserBaseInfo(this, data.toString());
			// A missing status is passed on as 1.
			SharePreHelper.setIfCanControl(this, data.optInt("status", 1));
		}
	}

	private void startMain(ArrayList<ChannelGroupBean> channelList) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putParcelableArrayListExtra(ActivityInfoHelper.SPLASH_CHANEL_INFO, channelList);
		// downList is null when the database query failed, and channelList is null on the fail
		// path.
		intent.putParcelableArrayListExtra(ActivityInfoHelper.SPLASH_DOWN_MUSIC_INFO, downList);
		startActivity(intent);
		finish();
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so the
	 * worker's messages are handled there. isFinishing drops a message that arrives after the
	 * screen has started leaving.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			case ActivityInfoHelper.SPLASH_GET_CHANNEL_SUCCESS:
				startMain((ArrayList<ChannelGroupBean>) msg.obj);
				break;
			case ActivityInfoHelper.SPLASH_GET_CHANNEL_FAIL:
				startMain(null);
				break;
			default:
				break;
			}
		}
	};
}
