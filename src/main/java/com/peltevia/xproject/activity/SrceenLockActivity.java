/*
 * Shows the playing work over the lock screen and relays transport taps as control broadcasts.
 * onCreate sets window flags that place it above the keyguard, shows the bean passed in the
 * starting intent, and registers MyReceiver for seek and play-state broadcasts. Each seek
 * broadcast refreshes the progress bar and both time labels, and also the title and picture when
 * the title has changed. Play-state broadcasts only swap the play/pause icon. The receiver stays
 * registered until onDestroy.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;

/**
 * 锁屏界面：显示正在播放的作品和进度，可以上一首、暂停/播放、下一首
 */
@SuppressLint("InlinedApi")
public class SrceenLockActivity extends Activity {
	private TextView titleTv;
	private ImageView picIv;
	private ProgressBar progressBar;
	private TextView playingTimeTv;
	private TextView allTimeTv;
	private ImageView playOrPauseIv;
	private MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_screenlock);
		initUI();
		// A missing extra yields null, which showMusic ignores, so the title and picture stay
		// empty until the first seek broadcast.
		showMusic((DownLoadMusicBean) getIntent().getParcelableExtra(ActivityInfoHelper.LOCK_PLAYING_MUSIC_INFO));
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ReceiverActions.MUSIC_SEEK_BAR_ACTION);
		filter.addAction(ReceiverActions.MUSIC_PLAY_STATE_ACTION);
		registerReceiver(myReceiver, filter);
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.lock_title);
		picIv = (ImageView) findViewById(R.id.lock_img);
		progressBar = (ProgressBar) findViewById(R.id.lock_playsys_progressbar);
		playingTimeTv = (TextView) findViewById(R.id.lock_playsys_playingtime);
		allTimeTv = (TextView) findViewById(R.id.lock_playsys_audioalltime);
		playOrPauseIv = (ImageView) findViewById(R.id.lock_playsys_playorpause);
	}

	private void showMusic(DownLoadMusicBean bean) {
		if (bean == null)
			return;
		// Every seek broadcast carries the bean, so comparing titles keeps the picture from
		// loading again on each progress update; a second broadcast with the same title changes
		// nothing here.
		if (!bean.getAuthorwareTitle().equals(titleTv.getText().toString())) {
			titleTv.setText(bean.getAuthorwareTitle());
			ImageLoader.getInstance().displayImage(bean.getImgUrl(), picIv);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_playsys_lastaudio:
			CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PREVIOUS_ACTION, this);
			break;
		case R.id.lock_playsys_playorpause:
			// The same action is sent whether playing or paused; the icon changes only when a
			// play-state broadcast comes back.
			CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION, this);
			break;
		case R.id.lock_playsys_nextaudio:
			CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_NEXT_ACTION, this);
			break;
		case R.id.lock_bar_layout:
			// 解锁
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if (myReceiver != null)
			unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ReceiverActions.MUSIC_SEEK_BAR_ACTION.equals(intent.getAction())) {
				// Both ints default to 0, so a broadcast without them leaves the bar empty.
				progressBar.setMax(intent.getIntExtra(ActivityInfoHelper.MUSIC_MAX_DURATION, 0));
				progressBar.setProgress(intent.getIntExtra(ActivityInfoHelper.MUSIC_NOW_DURATION, 0));
				playingTimeTv.setText(intent.getStringExtra(ActivityInfoHelper.MUSIC_NOW_TIME));
				allTimeTv.setText(intent.getStringExtra(ActivityInfoHelper.MUSIC_MAX_TIME));
				showMusic((DownLoadMusicBean) intent.getParcelableExtra(ActivityInfoHelper.BORD_NOW_PLAY_MUSIC));
			} else if (ReceiverActions.MUSIC_PLAY_STATE_ACTION.equals(intent.getAction())) {
				// While playing the icon is pause, otherwise play; a missing extra counts as not
				// playing.
				if (intent.getBooleanExtra(ActivityInfoHelper.IS_PLAYING, false)) {
					playOrPauseIv.setImageResource(R.drawable.pause);
				} else {
					playOrPauseIv.setImageResource(R.drawable.play);
				}
			}
		}
	}
}
