/*
 * Edits playback and download preferences. initData loads each toggle and the two day counts from
 * storage, and each toggle click writes its new state straight back, so there is no separate save
 * step. The continue-listening flag lives in its own SharedPreferences file, reached through
 * getContinuePlaySp, while the other settings go through SharePreHelper. The two day counts are
 * edited in KeepTimeDialogActivity, whose result writes both values and redraws their labels.
 */
package com.peltevia.xproject.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltevia.xproject.R;
import com.peltevia.xproject.sharetools.ShareCommonInfo;
import com.peltevia.xproject.sharetools.SharePreHelper;

/**
 * 兴趣设置
 */
public class FavorSetActivity extends BaseActivity {
	private ToggleButton autoPlayBtn;
	private ToggleButton continueListenBtn;
	private ToggleButton refreshChatBtn;
	private ToggleButton fromNewBtn;
	private ToggleButton wifiDownloadBtn;
	private TextView retentionTimeTv;
	private TextView autoDownloadTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorset);
		setTitle("兴趣设置");
		initUI();
		initData();
	}

	private void initUI() {
		autoPlayBtn = (ToggleButton) findViewById(R.id.activity_favorset_button_autoplay);
		continueListenBtn = (ToggleButton) findViewById(R.id.activity_favorset_button_continuelisent);
		refreshChatBtn = (ToggleButton) findViewById(R.id.activity_favorset_button_refreshchat);
		fromNewBtn = (ToggleButton) findViewById(R.id.activity_favorset_button_fromnew);
		wifiDownloadBtn = (ToggleButton) findViewById(R.id.activity_favorset_button_wifidownload);
		retentionTimeTv = (TextView) findViewById(R.id.activity_favorset_retentiontime);
		autoDownloadTv = (TextView) findViewById(R.id.activity_favorset_autodownload);
	}

	private void initData() {
		autoPlayBtn.setChecked(SharePreHelper.getIsAutoPlay(this));
		// This defaults to on when the key has never been written.
		continueListenBtn.setChecked(getContinuePlaySp().getBoolean(ShareCommonInfo.FAVOR_SET_CONTINUEPLAY_KEY, true));
		refreshChatBtn.setChecked(SharePreHelper.getIsRefreshChat(this));
		// Play-from-new is stored as 1 or 0 rather than a boolean.
		fromNewBtn.setChecked(SharePreHelper.getIsPlayFromNew(this) == 1);
		wifiDownloadBtn.setChecked(SharePreHelper.getIsWifi(this));
		showTime();
	}

	private SharedPreferences getContinuePlaySp() {
		return getSharedPreferences(ShareCommonInfo.FAVOR_SET_CONTINUEPLAY, MODE_PRIVATE);
	}

	private void showTime() {
		retentionTimeTv.setText("保存时长：" + SharePreHelper.getKeepTime(this) + "天");
		autoDownloadTv.setText("自动下载：" + SharePreHelper.getAutoDownTime(this) + "天");
	}

	/**
	 * 打开保存时长对话框
	 * @param tag 0-保存时长，1-自动下载时长
	 */
	private void startKeepTimeDialog(int tag) {
		Intent intent = new Intent(this, KeepTimeDialogActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("keepday", SharePreHelper.getKeepTime(this));
		intent.putExtra("autoday", SharePreHelper.getAutoDownTime(this));
		// tag doubles as the request code, though onActivityResult does not read it.
		startActivityForResult(intent, tag);
	}

	/**
	 * A ToggleButton has already flipped by the time its click arrives, so isChecked gives the new
	 * value to store.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_favorset_button_autoplay:
			SharePreHelper.setIsAutoPlay(this, autoPlayBtn.isChecked());
			break;
		case R.id.activity_favorset_button_continuelisent:
			// commit writes to the continue-play file synchronously on this thread.
			getContinuePlaySp().edit().putBoolean(ShareCommonInfo.FAVOR_SET_CONTINUEPLAY_KEY, continueListenBtn.isChecked()).commit();
			break;
		case R.id.activity_favorset_button_refreshchat:
			SharePreHelper.setIsRefreshChat(this, refreshChatBtn.isChecked());
			break;
		case R.id.activity_favorset_button_fromnew:
			SharePreHelper.setIsPlayFromNew(this, fromNewBtn.isChecked() ? 1 : 0);
			break;
		case R.id.activity_favorset_button_wifidownload:
			SharePreHelper.setIsWifi(this, wifiDownloadBtn.isChecked());
			break;
		case R.id.activity_favorset_retentiontime:
			startKeepTimeDialog(0);
			break;
		case R.id.activity_favorset_autodownload:
			startKeepTimeDialog(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Both values are saved from any OK result, and a missing extra falls back to 7.
			// Example: a result carrying only keepTime 30 sets saving to 30 days and auto-download
			// to 7.
			SharePreHelper.setKeepTime(this, data.getIntExtra("keepTime", 7));
			SharePreHelper.setAutoDownTime(this, data.getIntExtra("autoDownloadTime", 7));
			showTime();
		}
	}
}
