/*
 * Shows the user's collected items in a list that supports pull-to-refresh and load-more, and
 * handles the list's actions on one main-thread Handler. A background thread posts the stored user
 * id to the collection endpoint and reports GET_COLLECTION_SUCCESS with the parsed list or
 * GET_COLLECTION_FAIL with a message. The handler then replaces mcbList and builds a new adapter
 * over it. The adapter, dialogs, CommonMethod helpers and a broadcast receiver for download
 * progress and now-playing info send messages into that same handler, mostly carrying a list
 * position in msg.arg1, so mcbList is the state those branches share. Results from the detail
 * screen come back through onActivityResult as one more message.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.ChildListAdapter;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.service.CollMusicPlayService;
import com.peltevia.xproject.sharesdk.tools.ShareCommInfo;
import com.peltevia.xproject.sharesdk.tools.ShareUtils;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.LoadMoreListView;
import com.peltevia.xproject.view.MyProgressDialog;
import com.peltevia.xproject.view.ShareView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的收藏界面
 *
 */
public class MyCollectionActivity extends BaseActivity implements Handler.Callback{
	/**
	 * These codes share a switch with the ActivityInfoHelper codes, and case labels must be
	 * distinct constants, so a clashing value would not compile.
	 */
	private static final int GET_COLLECTION_SUCCESS = 0x100;
	private static final int GET_COLLECTION_FAIL = 0x101;
	private LoadMoreListView mListView;
	private ChildListAdapter adapter = null;
	private MyReceiver myReceiver;
	private DBDownloadDao musicSql;
	/**
	 * Null until the first successful fetch, then replaced whole on each later one; handler
	 * branches index it with msg.arg1.
	 */
	private ArrayList<DownLoadMusicBean> mcbList;
	private ShareView shareView;
	/**
	 * Written by the receiver and read, then cleared, by the COLL_SHOW_PLAY_INFO branch.
	 */
	private DownLoadMusicBean showInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setViewInLine(R.layout.activity_mycollection);
		setTitle("我的收藏");

		// initUI creates progressDialog, so it has to run before initData, which shows that
		// dialog.
		initUI();
		initPtr();

		initData();
	}

	private void initPtr() {
		ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.my_coll_pcflayout);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// A pull-down reloads the whole list. Posting with a delay of 0 starts the fetch on a
		// later pass of the message queue instead of inside the library callback. The refresh
		// indicator is closed at the top of handleMessage once a reply arrives.
		ptrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCollectList();
					}
				}, 0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refreshing is allowed only when the library helper reports that the content can
				// be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	private void initUI() {
		myRegisterReceiver();

		musicSql = new DBDownloadDao(this);

		progressDialog = MyProgressDialog.createLoadingDialog(this);
		mListView = (LoadMoreListView)findViewById(R.id.coll_child_listview);
		// Load-more starts the same full fetch with the same single parameter, so it downloads and
		// replaces the whole list rather than appending a page.
		mListView.setOnLoadMore(new LoadMoreListView.LoadMore() {
			@Override
			public void onLoadMore() {
				getCollectList();
			}
		});
	}

	private void initData() {
		progressDialog.show();
		getCollectList();
	}

	//展示列表
	private void showList() {
		// Each call builds a new adapter over the current mcbList and gives it the handler, which
		// is how row buttons post their messages.
		adapter = new ChildListAdapter(this, mcbList, handler);
		mListView.setAdapter(adapter);
	}

	private void startPlayMusic(DownLoadMusicBean dlmb) {
		Intent intent = new Intent(this, CollMusicPlayService.class);
		intent.putExtra("COLL_START_PLAY_MUSIC", dlmb);
		startService(intent);
	}

	private void getCollectList()
	{
		// The HTTP call blocks, so it runs on a new thread. Its only way back to the UI is a
		// message to the handler.
		new Thread()
	    {
	        public void run() {
	        	ArrayList<DownLoadMusicBean> getList = null;
	        	String err = "";
	        	// Starting at 1 means every path that does not reach a code of 0 is reported as a
	        	// failure.
	        	int isOK = 1;//0:成功 1:失败
	        	try {
	        		List<NameValuePair> params = new ArrayList<NameValuePair>();
	        		params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(MyCollectionActivity.this))));
	        		HttpEntity entity = HttpHelper.getInfoByPost("/collect-authorware", params, MyCollectionActivity.this);
	        		String result = HttpHelper.entity2String(entity);

	                // The code and msg come from the text returned by parseResultJson, while data
	                // is read from the raw response.
	                JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
	                int resultCode = jObject.getInt("code");
	                if (resultCode == 0) {
	                	isOK = 0;
	                	String dataJson = new JSONObject(result).getString("data");
	                	getList = DownLoadMusicBean.parseInfo(dataJson, true);
	                } else {
	                	isOK = 1;
	                	err = jObject.getString("msg");
	                }
	            } catch (ClientProtocolException e) {
	                isOK = 1;
	                err = getString(R.string.connect_err_unkonw);
	            } catch (IOException e) {
	                isOK = 1;
	                err = getString(R.string.connect_err_io);
	            } catch (Exception e) {
	            	isOK = 1;
	                err = getString(R.string.connect_err_unkonw);
	            } finally {
	            	// isOK can only be 0 or 1, so exactly one message is sent per fetch. For
	            	// example, a reply with code 3 and msg "x" sends GET_COLLECTION_FAIL with obj
	            	// "x".
	            	switch (isOK) {
	    			case 0:
	    				Message msga = handler.obtainMessage(GET_COLLECTION_SUCCESS);
	    				msga.obj = getList;
	    				handler.sendMessage(msga);
	    				break;
	    			case 1:
	    				Message msgb = handler.obtainMessage(GET_COLLECTION_FAIL);
	    				msgb.obj = err;
	    				handler.sendMessage(msgb);
	    				break;
	    			}
	            }
	        }
	    }.start();
	}

	//动态注册广播互动接收器
	private void myRegisterReceiver()
	{
		myReceiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		// Registered from initUI and unregistered in onDestroy; both actions are forwarded to the
		// handler.
		filter.addAction(ReceiverActions.DOWNLOAD_PROGRESS_ACTION);
		filter.addAction(ReceiverActions.SEND_MUSIC_INFO_FEVER);
		registerReceiver(myReceiver, filter);
	}

	//广播互动接收器
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ReceiverActions.DOWNLOAD_PROGRESS_ACTION)) {
				// Missing extras default to 0, and the values are passed on with arg1 max, arg2
				// progress and obj the file name.
				int maxLength = intent.getIntExtra("BORD_DOWNLOAD_MAXLENGTH", 0);
				int progressLength = intent.getIntExtra("BORD_DOWNLOAD_PROGRESS", 0);
				String fileName = intent.getStringExtra("BORD_DOWNLOAD_FILENAME");

				Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS);
				msg.arg1 = maxLength;
				msg.arg2 = progressLength;
				msg.obj = fileName;
				handler.sendMessage(msg);
			} else if(intent.getAction().equals(ReceiverActions.SEND_MUSIC_INFO_FEVER)){
				// The playing item is stored in showInfo and applied on the main thread.
				showInfo = intent.getParcelableExtra("MUSIC_NOW_NAME");
				handler.sendEmptyMessage(ActivityInfoHelper.COLL_SHOW_PLAY_INFO);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (myReceiver!=null)
			unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message, including progress broadcasts, ends both the pull-refresh and the
			// load-more animations.
			ptrFrame.refreshComplete();
			mListView.loadComplete();
			switch (msg.what) {
				case ActivityInfoHelper.LIS_HANDLER_SHARE_BTN://分享
					// The share panel opens only when isNeedDialogToUser returns false. The title
					// and id are captured now, and the panel is anchored at the bottom centre of
					// the layout.
					if (!CommonMethod.isNeedDialogToUser(MyCollectionActivity.this, mcbList.get(msg.arg1))) {
						int position = msg.arg1;
						shareView = new ShareView(MyCollectionActivity.this, new ShareItemCLick(mcbList.get(position).getAuthorwareTitle(), mcbList.get(position).getAuthorwareId()));
						shareView.showAtLocation((View) MyCollectionActivity.this.findViewById(R.id.activity_mycollection_swipelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
					break;
				// cancleCollect replies with the same position in arg1.
				case ActivityInfoHelper.COLL_COMMIT_DELETE://取消收藏
					progressDialog.show();
					CommonMethod.cancleCollect(MyCollectionActivity.this, mcbList.get(msg.arg1).getAuthorwareId(), msg.arg1, ActivityInfoHelper.LIS_HANDLER_CANCLE_COLLECT_SUCCESS, ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL, handler);
					break;
				case ActivityInfoHelper.LIS_HANDLER_CANCLE_COLLECT_SUCCESS://取消收藏成功
					if (progressDialog!=null) {
						progressDialog.cancel();
					}
					// The row is removed by position. Setting the main-refresh flag is the only
					// place here that marks another screen as needing a reload.
					mcbList.remove(msg.arg1);
					adapter.notifyDataSetChanged();
					SharePreHelper.setNeedMainRefresh(MyCollectionActivity.this, true);
					break;
				case ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL://取消收藏失败
					if (progressDialog!=null) {
						progressDialog.cancel();
					}
					CommonMethod.makeNotice(MyCollectionActivity.this, (String)msg.obj);
					break;
				// The database record is deleted before uploadDownInfo. In its reply, arg2 is 0 for
				// download and 1 for play.
				case ActivityInfoHelper.LIS_COMMIT_DOWNLOAD://开始下载
					progressDialog.show();
					musicSql.delete(mcbList.get(msg.arg1));
					CommonMethod.uploadDownInfo(MyCollectionActivity.this, msg.arg1,mcbList.get(msg.arg1).getAuthorwareId(), handler, 0);
					break;
				case ActivityInfoHelper.LIS_START_DOWNLOAD:
					if (progressDialog!=null) {
						progressDialog.cancel();
					}
					// The bean is passed to sendDownloadMusic for both download and play; arg2
					// only decides between the notice and starting playback.
					CommonMethod.sendDownloadMusic(MyCollectionActivity.this, mcbList.get(msg.arg1));//msg.arg2download:0 play:1
					if (msg.arg2 == 0) {
						CommonMethod.makeNotice(MyCollectionActivity.this, "已进入下载队列");
					} else {
						startPlayMusic(mcbList.get(msg.arg1));
					}
					break;
				case ActivityInfoHelper.LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS://刷新下载进度
					// Progress that arrives before the list or adapter exists is dropped.
					if (mcbList!=null && mcbList.size()!=0 && adapter!=null) {
						int maxLength = msg.arg1;
						int progressLength = msg.arg2;
						String downLoadName = (String)msg.obj;
						// Every entry with integrateType 0 or 1 whose file name matches is
						// updated, not just the first one.
						for (int i = 0; i < mcbList.size(); i++) {
							if ((mcbList.get(i).getIntegrateType()==0||mcbList.get(i).getIntegrateType()==1) && CommonMethod.getFileName(mcbList.get(i).getFileName()).equals(downLoadName)) {
								mcbList.get(i).setMaxLength(maxLength);
								// Percent is computed in float.
								mcbList.get(i).setNowProgress((int)(((float)progressLength/(float)maxLength)*100));
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case ActivityInfoHelper.LIS_COMMIT_DELETE://删除文件
					String deleteFileName = CommonMethod.getFileName(mcbList.get(msg.arg1).getFileName());
					// Deletes this item's file under the play directory, then redraws the rows.
					CommonMethod.deleteFile(CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST+"/"+deleteFileName, mcbList.get(msg.arg1), MyCollectionActivity.this);
					adapter.notifyDataSetChanged();
					break;
				// compareMainPlayFile returning -1 means the file is already stored under the play
				// directory, so the user is asked whether to delete it. Confirming posts
				// LIS_COMMIT_DELETE for the same position.
				case ActivityInfoHelper.LIS_HANDLER_CHILDLV_DELETE_BTN://已下载则询问删除，否则下载
					String fileName = CommonMethod.getFileName(mcbList.get(msg.arg1).getFileName());
					if (CommonMethod.compareMainPlayFile(fileName,CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, mcbList.get(msg.arg1).getSize()) == -1) {
						DialogFartory.showDialogDouble(MyCollectionActivity.this, "友情提示", "确定删除？", handler, ActivityInfoHelper.LIS_COMMIT_DELETE, msg.arg1);
						break;
					}
					// The download starts only when isNeedDialogToUser returns false.
					if (!CommonMethod.isNeedDialogToUser(MyCollectionActivity.this, mcbList.get(msg.arg1)))
						CommonMethod.customerDownLoad(MyCollectionActivity.this, msg.arg1, handler, mcbList.get(msg.arg1).getSize(), mcbList.get(msg.arg1).getAuthorwareId(), 0);
					break;
				case ActivityInfoHelper.LIS_HANDLER_SEND_ITEM_CK://播放
					String fileNameClick = CommonMethod.getFileName(mcbList.get(msg.arg1).getFileName());
					// A file that is already stored plays at once. Otherwise the paid and
					// permission checks below decide whether customerPlay is reached.
					if (CommonMethod.compareMainPlayFile(fileNameClick,CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, mcbList.get(msg.arg1).getSize()) == -1) {
						startPlayMusic(mcbList.get(msg.arg1));
					} else {

						// An item with free == 0 is refused when the user is logged out, or when
						// logged in with a control value of 2 or 3. So the charity dialog below is
						// reached only for items with free != 0. For example, free 0, logged in,
						// control 1 passes both checks and goes on to customerPlay.
						if(mcbList.get(msg.arg1).getFree() == 0 && !CommonMethod.isLoginState(MyCollectionActivity.this)){
							DialogFartory.showDialogSingle(MyCollectionActivity.this, "您不是付费用户，请充值");
							break;
						}else if(mcbList.get(msg.arg1).getFree() == 0 && CommonMethod.isLoginState(MyCollectionActivity.this) && (SharePreHelper.getIfCanControl(MyCollectionActivity.this) == 3
								|| SharePreHelper.getIfCanControl(MyCollectionActivity.this) == 2)){
							DialogFartory.showDialogSingle(MyCollectionActivity.this, "您不是付费用户，请充值");
							break;
						}

						if(SharePreHelper.getIfCanControl(MyCollectionActivity.this) == 3){
							CommonMethod.startCharityDialog(MyCollectionActivity.this,0);
							break;
						}

						if (CommonMethod.compareMainPlayFile(fileNameClick,CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, mcbList.get(msg.arg1).getSize()) != -1)
							CommonMethod.customerPlay(MyCollectionActivity.this, msg.arg1, handler, mcbList.get(msg.arg1).getSize(), mcbList.get(msg.arg1).getAuthorwareId());
					}
					break;
				case ActivityInfoHelper.LIS_HANDLER_CHILDLV_OPEN_BTN://展开或收起
					// Works as an accordion: opening one row closes all the others, and tapping an
					// open row closes only that row.
					if (mcbList.get(msg.arg1).getIsOpen() == 0) {
						for (int i = 0; i < mcbList.size(); i++) {
							if (i == msg.arg1)
								mcbList.get(i).setIsOpen(1);
							else
								mcbList.get(i).setIsOpen(0);
						}
					} else {
						mcbList.get(msg.arg1).setIsOpen(0);
					}
					adapter.notifyDataSetChanged();
					break;
				case GET_COLLECTION_SUCCESS:
					ArrayList<DownLoadMusicBean> requestList = (ArrayList<DownLoadMusicBean>)msg.obj;
					// A null list leaves the current list and adapter unchanged and only closes
					// the dialog.
					if (requestList == null) {
						//取消加载动画
						if (progressDialog!=null) {
							progressDialog.cancel();
						}
						break;
					}
					mcbList = requestList;
					showList();

					try {
						// Runs after the new adapter is set. A ParseException is printed and
						// ignored, so the dialog is still cancelled.
						CommonMethod.comparedDelOverdueWork(MyCollectionActivity.this, mcbList);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					//取消加载动画
					if (progressDialog!=null) {
						progressDialog.cancel();
					}
					break;
				case GET_COLLECTION_FAIL:
					//取消加载动画
					if (progressDialog!=null) {
						progressDialog.cancel();
					}
					ptrFrame.refreshComplete();
					CommonMethod.makeNotice(MyCollectionActivity.this, (String)msg.obj);
					break;
				case ActivityInfoHelper.LIS_WEB_COLL://详情页返回后更新列表
					// Returns only when both the list and the adapter are null.
					if (mcbList == null && adapter == null)
						return;
					// arg1 carries isCollection and arg2 carries favor from the detail screen. For
					// example, favor changing from 0 to 1 with favorNum 5 sets favorNum to 6.
					int isCollWeb = msg.arg1;
					String musicIdWeb = (String)msg.obj;
					for (int i = 0; i < mcbList.size(); i++) {
						if (mcbList.get(i).getIntegrateType()==1 && mcbList.get(i).getAuthorwareId().equals(musicIdWeb)) {
							if (mcbList.get(i).getFavor() != msg.arg2) {
								mcbList.get(i).setFavor(msg.arg2);
								// favorNum grows by one when the item became favoured and shrinks
								// by one when it no longer is.
								mcbList.get(i).setFavorNum(mcbList.get(i).getFavorNum()+(msg.arg2==1?1:-1));
							}
							if (isCollWeb == 0) {
								mcbList.remove(i);
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case ActivityInfoHelper.COLL_SHOW_PLAY_INFO://标记正在播放的作品
					// This early return leaves showInfo set until a later message clears it.
					if (showInfo == null || adapter == null || mcbList == null)
						return;
					boolean isNeedChange = false;
					// Rows are matched by title. If the matching row is already marked as playing,
					// the loop stops without redrawing, and rows after it keep their flags. For
					// example, with [A, B] and B playing, showInfo A sets A to 1, sets B to 0 and
					// redraws.
					for (int i = 0; i < mcbList.size(); i++) {
						if (showInfo.getAuthorwareTitle().equals(mcbList.get(i).getAuthorwareTitle())) {
							if (mcbList.get(i).getIsPlay() == 1) {
								isNeedChange = false;
								break;
							}
							mcbList.get(i).setIsPlay(1);
							isNeedChange = true;
						} else {
							mcbList.get(i).setIsPlay(0);
						}
					}

					if (isNeedChange)
						adapter.notifyDataSetChanged();
					showInfo = null;
					break;
				case ActivityInfoHelper.LIS_HANDLER_FEVER_BTN://询问是否取消收藏
					// Confirming the dialog posts COLL_COMMIT_DELETE with the same position.
					if (!CommonMethod.isNeedDialogToUser(MyCollectionActivity.this, mcbList.get(msg.arg1)))
						DialogFartory.showDialogDouble(MyCollectionActivity.this, "友情提示", "作品将会从列表中移除", handler, ActivityInfoHelper.COLL_COMMIT_DELETE, msg.arg1);
					break;
				case ActivityInfoHelper.LIS_HANDLER_DETAIL_BTN://进入详情
					// This branch takes the bean from msg.obj instead of a position. The detail
					// screen's result comes back through onActivityResult.
					final DownLoadMusicBean detailBean = (DownLoadMusicBean)msg.obj;
					Intent intentDetailWeb = new Intent(MyCollectionActivity.this, CollectionDetailsActivity.class);
					intentDetailWeb.putExtra("detailBean", detailBean);
					startActivityForResult(intentDetailWeb, 0);
					break;
			}
		}

	};

	@Override
	public boolean handleMessage(Message msg) {
		ShareUtils.handleShareCallBack(this, msg);
		return true;
	}

	/**
	 * Holds the title and id of the row being shared. Each platform button shares them and then
	 * dismisses shareView, which is the panel created most recently.
	 */
	private class ShareItemCLick implements View.OnClickListener{

		private String title;
		private String id;

		public ShareItemCLick(String title, String id){
			this.title = title;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.llWeixin://分享到微信聊天
					ShareUtils.shareWeiXinFriend(MyCollectionActivity.this, MyCollectionActivity.this, title,id,"modelAuthorwareShare", ShareCommInfo.WEIXIN_CHAT, true, "", "", "");
					shareView.dismiss();
					break;
				case R.id.weixin_friend://分享到朋友圈
					ShareUtils.shareWeiXinFriend(MyCollectionActivity.this, MyCollectionActivity.this, title,id,"modelAuthorwareShare", ShareCommInfo.WEIXIN_FRIEND, true, "", "", "");
					shareView.dismiss();
					break;
				case R.id.qq_zone://分享到空间分享
					ShareUtils.doShareQQ(MyCollectionActivity.this, MyCollectionActivity.this, title,id,"modelAuthorwareShare", true, "", "", "");
					shareView.dismiss();
					break;
				case R.id.llSinaWeibo:
					ShareUtils.doSinaWeiboShare(MyCollectionActivity.this, MyCollectionActivity.this, title,id,"modelAuthorwareShare", true, "", "", "");
					shareView.dismiss();
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Missing isCollection and favor extras default to 0, and the
		// values reach the list through the LIS_WEB_COLL branch.
		if (resultCode == RESULT_OK) {
			String returnId = data.getStringExtra("authorwareId");
            int isColl = data.getIntExtra("isCollection", 0);
            int favor = data.getIntExtra("favor", 0);
            Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_WEB_COLL);
            msg.arg1 = isColl;
            msg.arg2 = favor;
            msg.obj = returnId;
            handler.sendMessage(msg);
        }
	}
}
