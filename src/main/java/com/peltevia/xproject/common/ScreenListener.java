/*
 * Turns the system screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenStateListener. begin stores the listener and then registers the inner receiver on the
 * constructor's context. end unregisters that same receiver instance, so begin must come first and
 * both calls must go through this object. The receiver reads the listener field each time a
 * broadcast arrives.
 */
package com.peltevia.xproject.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态监听（亮屏、锁屏、解锁）
 */
public class ScreenListener {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenListener(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * 屏幕状态广播接收者
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while no listener is set, or that carry no action, are
			// dropped instead of dispatched.
			if (mScreenStateListener == null || action == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	}

	/**
	 * 开始监听：注册亮屏、灭屏、解锁广播，回调listener
	 */
	public void begin(ScreenStateListener listener) {
		mScreenStateListener = listener;
		registerListener();
	}

	/**
	 * 停止监听：注销屏幕状态广播
	 */
	public void end() {
		mContext.unregisterReceiver(mScreenReceiver);
	}

	/**
	 * 注册屏幕状态广播
	 */
	private void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}
}
