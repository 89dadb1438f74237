/*
 * Listens for media-button broadcasts from wired or Bluetooth headsets and maps each key press to
 * a callback on one shared OnHeadSetListener. A single process-wide instance owns the receiver,
 * the context it was registered on, and a main-looper Handler that times the wait for a second
 * hook press. open first tears down any earlier registration through close, then registers again.
 * close also cancels a pending single click, so no onClick fires after listening stops.
 */
package com.peltevia.xproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * 耳机线控 / 蓝牙按键监听（ACTION_MEDIA_BUTTON）。
 * 耳机键（KEYCODE_HEADSETHOOK）按一次为onClick，500毫秒内按两次为onDoubleClick；
 * 下一首、上一首、播放/暂停键分别回调playNext、playPrevious、musicPlayOrpause。
 * 按键在按下（ACTION_DOWN，非长按重复）时处理。
 */
public class HeadSetHelper {

	/** 两次按键间隔小于此值算双击（毫秒） */
	private static final long DOUBLE_CLICK_TIME = 500;

	private static HeadSetHelper headSetHelper;

	private OnHeadSetListener headSetListener;
	private MediaButtonReceiver mediaButtonReceiver;
	private Context registeredContext;

	/**
	 * The main looper runs singleClickRun, so a delayed onClick reaches the listener on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 等待第二次按键中 */
	private boolean isWaitingSecondClick = false;

	/**
	 * Runs only if no second hook press cancels it within DOUBLE_CLICK_TIME. It clears the waiting
	 * flag before calling onClick, so the next press starts a fresh click.
	 */
	private final Runnable singleClickRun = new Runnable() {
		@Override
		public void run() {
			isWaitingSecondClick = false;
			if (headSetListener != null) {
				headSetListener.onClick();
			}
		}
	};

	private HeadSetHelper() {
	}

	public static synchronized HeadSetHelper getInstance() {
		if (headSetHelper == null) {
			headSetHelper = new HeadSetHelper();
		}
		return headSetHelper;
	}

	/**
	 * 设置按键回调
	 */
	public void setOnHeadSetListener(OnHeadSetListener listener) {
		this.headSetListener = listener;
	}

	/**
	 * 开始监听（注册按键广播，已注册时先注销）
	 */
	public void open(Context context) {
		close(registeredContext);
		mediaButtonReceiver = new MediaButtonReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// One below the highest priority the system allows, so this receiver is placed ahead of
		// ordinary media-button receivers and can abort the broadcast before they see it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		context.registerReceiver(mediaButtonReceiver, filter);
		registeredContext = context;
	}

	/**
	 * 停止监听
	 */
	public void close(Context context) {
		handler.removeCallbacks(singleClickRun);
		isWaitingSecondClick = false;
		if (mediaButtonReceiver != null && registeredContext != null) {
			try {
				registeredContext.unregisterReceiver(mediaButtonReceiver);
			} catch (IllegalArgumentException e) {
				// 已经注销
			}
		}
		mediaButtonReceiver = null;
		registeredContext = null;
	}

	/**
	 * 处理一次按键
	 */
	private void onKey(KeyEvent event) {
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
			return;
		}
		if (headSetListener == null) {
			return;
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			// Example: a press at 0 ms posts the single click for 500 ms. A second press at 300 ms
			// finds the flag set, cancels the post and reports a double click. A second press at
			// 600 ms comes after onClick has run and starts a new wait.
			if (isWaitingSecondClick) {
				handler.removeCallbacks(singleClickRun);
				isWaitingSecondClick = false;
				headSetListener.onDoubleClick();
			} else {
				isWaitingSecondClick = true;
				handler.postDelayed(singleClickRun, DOUBLE_CLICK_TIME);
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			headSetListener.playNext();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			headSetListener.playPrevious();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			headSetListener.musicPlayOrpause();
			break;
		default:
			break;
		}
	}

	private class MediaButtonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				return;
			}
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			onKey(event);
			// Aborting keeps lower-priority receivers from also acting on the key. Only ordered
			// delivery can be aborted, hence the check.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}

	/**
	 * 按键回调
	 */
	public interface OnHeadSetListener {
		/** 上一首 */
		public void playPrevious();

		/** 下一首 */
		public void playNext();

		/** 播放/暂停 */
		public void musicPlayOrpause();

		/** 耳机键单击 */
		public void onClick();

		/** 耳机键双击 */
		public void onDoubleClick();
	}
}
