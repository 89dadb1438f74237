/*
 * Plays a favourited track from a service that reads a DownLoadMusicBean from each start intent
 * and drives one shared static MediaPlayer. Starting again with the current track toggles pause
 * and play. Starting with another track resets the player and plays the cached local copy when
 * there is one, or else the bean's file name. While a track plays, seekBarRun broadcasts the bean.
 * A receiver registered on the first start handles stop and pause broadcasts, using isKill and
 * isCustomerPause to choose between resuming, pausing and sending a play request.
 */
package com.peltevia.xproject.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.net.DownLoadHelper;
import com.peltevia.xproject.net.DownLoadInfo;

import java.io.IOException;

/**
 * @Description: 收藏播放
 */
public class CollMusicPlayService extends Service {
	
	/**
	 * Static, so the player outlives this service instance; onDestroy stops, releases and clears it, so
	 * the next start creates a new one.
	 */
	private static MediaPlayer mPlayer;
	private DownLoadMusicBean playMusic;
	private boolean isKill;//计算是否播放结束
	private boolean isCustomerPause;
	private MyReceiver myRecevier;
	private Handler handler;
	
	public CollMusicPlayService() {
		// The no-argument Handler binds to the looper of the thread that builds the service, so
		// seekBarRun and the removeCallbacks calls all act on that one queue.
		handler=new Handler();
	}
	
//每1.5秒更新一次
	Runnable seekBarRun=new  Runnable() {
		public void run() {
			Intent intent=new Intent();
			intent.setAction(ReceiverActions.SEND_MUSIC_INFO_FEVER);
			intent.putExtra("MUSIC_NOW_NAME", playMusic);
			sendBroadcast(intent);
			// Reposts itself every 1500 ms until it is removed on completion, on a start without a
			// track, before a new track starts or at destroy; each tick broadcasts the current bean.
			handler.postDelayed(seekBarRun, 1500);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start clears the stopped flag, so the receiver's stop branch can act once more.
		isKill=false;
		if(myRecevier==null){
			myRecevier=new MyReceiver();
			myRegisterReceiver();
		}
		CommonMethod.sendActionBroad(this, ReceiverActions.MAIN_LIST_STOP_ACTION);
		DownLoadMusicBean myMusic=null;
		if(intent!=null){
			myMusic=intent.getParcelableExtra("COLL_START_PLAY_MUSIC");
		}
		// A repeat of the current track, matched by authorware id, only toggles the player. A
		// pause here sets isCustomerPause, which stops the pause broadcast from restarting the
		// track.
		if(playMusic!=null && myMusic!=null){
			if (playMusic.getAuthorwareId().equals(myMusic.getAuthorwareId())) {
				if(mPlayer!=null){
					if(mPlayer.isPlaying()){
						mPlayer.pause();
						isCustomerPause=true;
						return START_STICKY;
					}else{
						mPlayer.start();
						return START_STICKY;
					}
				}
			}
		}else if(mPlayer!=null && mPlayer.isPlaying()){
			mPlayer.stop();
		}else if(mPlayer==null){
			mPlayer=new MediaPlayer();
		}
		// A start without a track clears playMusic, so musicPlay does nothing and playback stays
		// stopped.
		playMusic=myMusic;
		if(playMusic==null){
			isCustomerPause=false;
			handler.removeCallbacks(seekBarRun);
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isKill=true;
				handler.removeCallbacks(seekBarRun);
			}
		});
		musicPlay();
		return START_STICKY;
	}
	
	private void musicPlay(){
		if(playMusic!=null){
		try{
			mPlayer.reset();
			long size=DownLoadHelper.isNeedDownFile(this, CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, playMusic.getFileName(), playMusic.getSize());
			// -1 is also the value the download service treats as nothing left to fetch, so the
			// full file is read from the temp play list folder.
			if(size==-1){
				mPlayer.setDataSource(CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST+"/"+
							CommonMethod.getFileName(playMusic.getFileName()));
			}else{
				mPlayer.setDataSource(playMusic.getFileName());
			}
			// prepareAsync() returns at once, so a remote source does not hold up the main thread;
			// the player starts when the source is ready.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					handler.removeCallbacks(seekBarRun);
					if(playMusic!=null)
						handler.post(seekBarRun);
				}
			});
			mPlayer.prepareAsync();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (SecurityException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
			// Nothing plays, so no track is kept as the current one.
			playMusic=null;
			handler.removeCallbacks(seekBarRun);
		}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;
		}
		handler.removeCallbacks(seekBarRun);
		if (myRecevier!=null) {
			unregisterReceiver(myRecevier);
		}
		super.onDestroy();
	}
	
	/**
	 * 注册广播接收器
	 */
	private void myRegisterReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(ReceiverActions.FEVER_LIST_STOP_ACTION);
		filter.addAction(ReceiverActions.FEVER_LIST_PAUSE_ACTION);
		registerReceiver(myRecevier, filter);
	}


	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stop acts only while isKill is false. It pauses rather than releases the player, so
			// a later start can reuse it.
			if(intent.getAction().equals(ReceiverActions.FEVER_LIST_STOP_ACTION)){
				if(!isKill){
					isKill=true;
					isCustomerPause=false;
					if(mPlayer!=null&&mPlayer.isPlaying()){
						mPlayer.pause();
					}
				}
			}else if(intent.getAction().equals(ReceiverActions.FEVER_LIST_PAUSE_ACTION)){
				// After a stop or completion, a pause broadcast whose fever_pause_type is false
				// becomes a play request. Otherwise it toggles, but a track paused by a repeat
				// start stays paused.
				if(isKill){
					boolean isPause=intent.getBooleanExtra("fever_pause_type", false);
					if(!isPause){
						CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PLAY_ACTION,CollMusicPlayService.this);
					}
				}else{
					if(mPlayer!=null && playMusic!=null){
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
							isCustomerPause=false;
						}else if(!isCustomerPause){
							mPlayer.start();
						}
					}
				}
			}
		}
	}
	
}
