package com.peltevia.xproject.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadHelper;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * @Description: 下载服务
 */
@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {
	
	private ArrayList<DownLoadMusicBean> taskQueue;
	private DownLoadThread downThread;
	private MyReceiver myRecevier;
	private DBDownloadDao dbd;
	private long fileLength;
	private boolean isUnbind=false;//该服务已经没有活动组件了
	
	/**
	 * SERVICE_HANDLER_UPDATE_PROGRESS carries progress: arg1 is the downloaded length, arg2 the
	 * total, obj the file name.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ActivityInfoHelper.SERVICE_HANDLER_UPDATE_PROGRESS:
					int maxLength=msg.arg2;
					int downLoadLength=msg.arg1;
					String fileName=(String)msg.obj;
					sendDownLoadProgress(maxLength, downLoadLength, fileName);
				break;
			}
		};
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start creates the DAO, receiver and thread; a later start queues its list
		// on the running thread.
		if(downThread!=null){
			ArrayList<DownLoadMusicBean> moreTasks=intent.getParcelableArrayListExtra("SERVICE_INIT_MUSIC_INTENT");
			if(moreTasks!=null&&checkWifiDown()){
				for(DownLoadMusicBean dlmb:moreTasks){
					addDownLoadList(dlmb);
				}
			}
			return START_NOT_STICKY;
		}
		dbd=new DBDownloadDao(this);
		myRecevier=new MyReceiver();
		downThread=new DownLoadThread();
		taskQueue=intent.getParcelableArrayListExtra("SERVICE_INIT_MUSIC_INTENT");
		if(taskQueue==null){
			taskQueue=new ArrayList<DownLoadMusicBean>();
		}else if(!checkWifiDown()){
			taskQueue.clear();
		}
		downThread.start();
		myRegisterReceiver();
		return START_NOT_STICKY;
	}

	/**
	 * 动态添加下载列表
	 */
	private void addDownLoadList(DownLoadMusicBean dlmb){
		// Duplicates are found with contains, so the bean's equals decides. The queue is read and
		// changed only under the thread's own monitor, the one it waits on while the queue is empty.
		synchronized (downThread) {
			if(dlmb!=null && !taskQueue.contains(dlmb)){
				taskQueue.add(dlmb);
				downThread.notify();
			}
		}
	}
	
	/**
	 * 检测网络环境
	 */
	private boolean checkWifiDown(){
		boolean flag = true;
		if(SharePreHelper.getIsWifi(this)){
			int nowConnectState=CommonMethod.getNetworkState(this);
			if(nowConnectState==CommonMethod.NETWORK_WIFI){
				flag=true;
			}else{
				flag=false;
			}
		}
		return flag;
	}
	
	private void myRegisterReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(ReceiverActions.DOWNLAOD_ADD_DOWNLIST);
		registerReceiver(myRecevier, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 发送下载进度
	 */
	private void sendDownLoadProgress(int maxLength,int downProgress,String fileName){
		Intent intent=new Intent();
		intent.setAction(ReceiverActions.DOWNLOAD_PROGRESS_ACTION);
		intent.putExtra("BORD_DOWNLOAD_MAXLENGTH", maxLength);
		intent.putExtra("BORD_DOWNLOAD_PROGRESS", downProgress);
		intent.putExtra("BORD_DOWNLOAD_FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		if(myRecevier!=null){
			unregisterReceiver(myRecevier);
		}
		// The thread ends once its queue is empty.
		if(downThread!=null){
			synchronized (downThread) {
				isUnbind=true;
				downThread.notify();
			}
		}
		super.onDestroy();
	}


	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ReceiverActions.DOWNLAOD_ADD_DOWNLIST)){
				DownLoadMusicBean dlmb=intent.getParcelableExtra("DOWNLOAD_ADD_MUSIC");
				addDownLoadList(dlmb);
			}
		}
	}
	
	private class DownLoadThread extends Thread{
		@Override
		public void run() {
			while (true) {
				if(taskQueue==null || taskQueue.size()<=0){
					if(isUnbind){
						stopSelf();
						break;
					}
					// The queue and the unbind flag are checked again under the monitor, so a task or
					// destroy that came after the check above is not missed. After waking, the loop
					// checks the queue again, so an early wake only repeats the check.
					synchronized (this) {
						try {
							if(!isUnbind && (taskQueue==null || taskQueue.size()<=0)){
								wait();
							}
						} catch (InterruptedException e) {}
					}
				}else{
					DownLoadMusicBean dlmb;
					synchronized (this) {
						dlmb=taskQueue.remove(0);
					}
					if(dlmb!=null){
						fileLength=dlmb.getSize();
						// Entries with size 0 are dropped without a download.
						if (fileLength!=0) {
							InputStream in;
							// Any failure drops this entry and moves on to the next; nothing is
							// retried.
							try {
								long down=DownLoadHelper.isNeedDownFile(DownLoadService.this, CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, dlmb.getFileName(), fileLength);
								// -1 means nothing to fetch; 0 means fetch the whole file from the
								// start; any other value is the resume offset.
								if(down==-1){
									continue;
								}
								long needDownloadLength=down;
								boolean isStartFile=false;
								if(down==0){
									in=DownLoadHelper.getFileInputStream(DownLoadService.this, dlmb.getFileName());
									needDownloadLength=dlmb.getSize();
									isStartFile=true;
								}else{
									in=DownLoadHelper.getFileInputStream(DownLoadService.this, dlmb.getFileName(),down);
								}
								String fileName=CommonMethod.getFileName(dlmb.getFileName());
								DownLoadHelper.saveCard(in,CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, isStartFile, fileName, handler, needDownloadLength);
								// The entry is recorded only after saveCard returns without
								// throwing.
								dbd.insert(dlmb);
							 } catch (ClientProtocolException e) {
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							} catch (Exception e) {
								continue;
							}
						}
					}
				}
			}
		}
	}
	

}
