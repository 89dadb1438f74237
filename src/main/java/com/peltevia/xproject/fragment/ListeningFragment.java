/*
 * Shows a list of channels and expands at most one of them into an inline child list of its items,
 * which pages in ten at a time. The channel list comes from a caller-supplied list, then the local
 * channel table, then the server. Worker threads and a broadcast receiver do not touch views; they
 * post messages to one Handler, which updates the rows, the child list, the footer and the player
 * bar. The transport buttons and the seek bar send broadcasts to the play service, and its
 * play-state, seek and download-progress broadcasts come back through the same Handler.
 * onCreateView registers the receiver, builds the UI and rows, and then starts the services;
 * onDestroyView unregisters the receiver.
 */
package com.peltevia.xproject.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.activity.CollectionDetailsActivity;
import com.peltevia.xproject.activity.ConductActivity;
import com.peltevia.xproject.activity.MeetingDetailsActivity;
import com.peltevia.xproject.adapter.ChildListAdapter;
import com.peltevia.xproject.bean.ChannelGroupBean;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBChannelDao;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.service.CollMusicPlayService;
import com.peltevia.xproject.service.DownLoadService;
import com.peltevia.xproject.service.MusicPlayService;
import com.peltevia.xproject.sharesdk.tools.ShareCommInfo;
import com.peltevia.xproject.sharesdk.tools.ShareUtils;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.MyProgressDialog;
import com.peltevia.xproject.view.PullToRefreshListView;
import com.peltevia.xproject.view.ShareView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ListeningFragment extends Fragment implements  Handler.Callback{
	
	// Channel rows in display order. Index i matches the row tag "channel"+i and entry i of
	// channelViewList. When set through setChannelInfoList before the view is created, it is used
	// instead of the local table.
	private ArrayList<ChannelGroupBean> channelInfoList;
	private LinearLayout mainChannelLayout;
	private Button refreshBtn;
	private ProgressBar refreshProgressBar;
	private RelativeLayout refreshLayout;
	private PullToRefreshScrollView myScrollView;
	private MyReceiver myReceiver;
	private MyProgressDialog progressDialog;
	// One shared click listener for every channel row. It finds the row's index from the view tag
	// rather than holding a position.
	private MyChannelClick mcc;
	// Row views kept parallel to channelInfoList; the child list view is never added to it.
	// changePlayUI relies on equal indexes, so the two lists are only rebuilt together in
	// initChannelUI and initChildListview.
	private ArrayList<View> channelViewList;
	private boolean isChildListShow;
	// Handed to the download and play services when they start. It only has an effect if
	// setMusicList runs before onCreateView.
	private ArrayList<DownLoadMusicBean> musicList;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;
	// Pixel cap for one channel row plus its child list, computed once in initUI.
	private int mainViewHeight;
	
	// Items of the currently open channel. A first page replaces it and later pages append to it,
	// and every item message from the adapter carries an index into this list.
	private ArrayList<DownLoadMusicBean> channelMusicList;
	
	// Index of the open channel, or -1 when none is open. The paging scroll listener reads it to
	// know which channel to fetch.
	private int nowChannel;
	private View childView;
	private ChildListAdapter cla;
	private int childItemHeight;
	private int childListHeight;
	private int channelRowHeight;
	// True when the child list height has reached the cap. An expanded item then does not enlarge
	// the container.
	private boolean isMaxSize ;
	private PullToRefreshListView childListView;
	
	// A single footer inflated once and reused by each rebuilt child list. Its text also serves as
	// the end-of-data marker for paging.
	private View lvProductFooter;
	private TextView lvProductFooterMore;
	private ProgressBar lvProductFooterProgress;
	
	// Written by the worker thread in getChannelDetailInfo and read in the handler. It stays true
	// until an online page succeeds.
	private boolean isOffLine ;
	
	private DBChannelDao dbDao;
	private DBDownloadDao musicDb;
	
	private MyListener mls;
	
	private ImageView lastAudio;
	private ImageView playOrpause;
	private ImageView nextAudio;
	private TextView playingTime;
	private TextView audioAllTime;
	private SeekBar progressBar;
	
	private ImageView reWind;
	private ImageView fastV;
	
	private boolean isPlay;
	
	// Last values from the seek broadcast. nowDuration is the reference the seek listener compares
	// user drags against.
	private int maxDuration;
	private int nowDuration;
	
	// Kept in a field so ShareItemCLick can dismiss the popup after a share target is picked.
	private ShareView shareView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver is registered before the services are started at the end, so broadcasts
		// they send after starting are received. initUI runs before initImageLoader and
		// initChannel because those use the views, the DAOs and mcc that it creates.
		isPlay=true;
		myRegisterReceiver();
		View view=inflater.inflate(R.layout.fg_listening, null);
		initUI(view);
		initImageLoader();
		initChannel();
		startMusicDownLoad();
		checkMusicData();
		return view;
	}
	
	// Picks the first non-empty source: the list already held, then the local channel table. If
	// both are empty, only the refresh layout is shown. The handler calls this again after a
	// channel turns out empty, which rebuilds the closed rows.
	private void initChannel(){
		if(channelInfoList!=null&&channelInfoList.size()!=0){
			initChannelUI();
		}else{
			channelInfoList=dbDao.query();
			if(channelInfoList!=null&&channelInfoList.size()!=0){
				initChannelUI();
			}else{
				refreshLayout.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	// Swaps the button for a spinner. The handler swaps them back on failure or on an empty
	// result, and hides the whole layout once rows exist.
	private void refreshChannelInfo(){
		refreshBtn.setVisibility(View.GONE);
		refreshProgressBar.setVisibility(View.VISIBLE);
		getChannelInfo();
	}
	
	// The result comes back on handler as LIS_HANDLER_GET_CHANNEL_SUCCESS with the list in obj, or
	// as LIS_HANDLER_GET_CHANNEL_FAIL with the message text in obj.
	private void getChannelInfo(){
		new Thread(){
			@Override
			public void run() {
				CommonMethod.getChannelInfo(getActivity(), handler, ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_SUCCESS, ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_FAIL);
			}
		}.start();
	}
	
	
	// Each handled action is turned into a handler message in MyReceiver, so view updates happen
	// in handleMessage.
	private void myRegisterReceiver(){
		myReceiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ReceiverActions.MUSIC_PLAY_STATE_ACTION);
		filter.addAction(ReceiverActions.MUSIC_SHOW_INFO_ACTION);
		filter.addAction(ReceiverActions.MUSIC_SEEK_BAR_ACTION);
		filter.addAction(ReceiverActions.MUSIC_CHANNEL_INFO_ACTION);
		filter.addAction(ReceiverActions.DOWNLOAD_PROGRESS_ACTION);
		getActivity().registerReceiver(myReceiver, filter);
	}
	
	public void setChannelInfoList(ArrayList<ChannelGroupBean> channelInfoList){
		this.channelInfoList=channelInfoList;
	}
	
	public void setMusicList(ArrayList<DownLoadMusicBean> musicList){
		this.musicList=musicList;
	}
	
	// Rebuilds every row from channelInfoList and drops any open child list. For companyId -1 or
	// above 0, a non-empty title shows the small title and the title; otherwise the description is
	// shown and the title is blank. Any other companyId always shows the small title and the
	// title.
	private void initChannelUI(){
		channelViewList=new ArrayList<View>();
		mainChannelLayout.removeAllViews();
		for(int i=0;i<channelInfoList.size();i++){
			View view= LayoutInflater.from(getActivity()).inflate(R.layout.exlistitem_group, null);
			view.setTag("channel"+i);
			ImageView iv=(ImageView)view.findViewById(R.id.exlistitem_group_channelimageview);
			imageLoader.displayImage(channelInfoList.get(i).getPicRes(), iv, options);
			TextView tvGroupName=(TextView)view.findViewById(R.id.exlistitem_group_name);
			TextView descripName=(TextView)view.findViewById(R.id.lis_description);
			TextView musicTitle=(TextView)view.findViewById(R.id.exlistitem_music_name);
			// Resets the title colour. changePlayUI later recolours the row of the channel that is
			// playing.
			musicTitle.setTextColor(getResources().getColor(R.color.textcolor));
			ImageView arrowPic=(ImageView)view.findViewById(R.id.exlistitem_group_arrow);
			if(channelInfoList.get(i).getIsOpen()==0){
				arrowPic.setImageResource(R.drawable.arrow_right);
			}else{
				arrowPic.setImageResource(R.drawable.arrow_down);
			}
			tvGroupName.setText(channelInfoList.get(i).getChannelName());
			if(channelInfoList.get(i).getCompanyId()==-1||channelInfoList.get(i).getCompanyId()>0){
				if(channelInfoList.get(i).getAuthorwareTitle()!=null&&!channelInfoList.get(i).getAuthorwareTitle().equals("")){
					descripName.setText(channelInfoList.get(i).getAuthorwareSmallTitle());
					musicTitle.setText(channelInfoList.get(i).getAuthorwareTitle());
				}else{
					musicTitle.setText("");
					descripName.setText(channelInfoList.get(i).getDescription());
				}
			}else{
				descripName.setText(channelInfoList.get(i).getAuthorwareSmallTitle());
				musicTitle.setText(channelInfoList.get(i).getAuthorwareTitle());
			}
			view.setOnClickListener(mcc);
			channelViewList.add(view);
			mainChannelLayout.addView(view);
		}
	}
	
	// Fetches one page of a channel's items on a worker thread and reports back to the handler. On
	// success it sends LIS_HANDLER_GET_CHANNEL_MUSIC_SUCCESS with arg1 = channel position,
	// arg2 = startIndex and obj = the list. On failure it sends LIS_HANDLER_GET_CHANNEL_MUSIC_FAIL
	// with arg2 = startIndex and obj = the message text. isCommpany is true exactly when the
	// channel's companyId is 0.
	private void getChannelDetailInfo(final int position,final int startIndex,final boolean isCommpany){
		// Shown on the calling thread. Both result messages reach the handler, and each one
		// cancels the dialog.
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				boolean isOK=false;
				String err="";
				ArrayList<DownLoadMusicBean> tempMusicList=null;
				String visitUrl;
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// Channels with companyId 0 are fetched by channel id from one endpoint. All
				// others are fetched by company id from the other, and -1 is sent as 0.
				if(isCommpany){
					visitUrl="/authorware";
					params.add(new BasicNameValuePair("channelId", channelInfoList.get(position).getChannelId()));
				}else{
					visitUrl="/integrate";
					int commpanyId=channelInfoList.get(position).getCompanyId();
					if(commpanyId==-1){
						commpanyId=0;
					}
					params.add(new BasicNameValuePair("companyId", String.valueOf(commpanyId)));
				}
				params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(getActivity()))));
				// The page size is fixed at 10. startIndex is the number of items already loaded,
				// so page two of a channel asks for startIndex 10.
				params.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
				params.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
				try{
					String result=HttpHelper.entity2String(HttpHelper.getInfoByPost(visitUrl, params, getActivity()));
					JSONObject resultJsonObject=new JSONObject(result);
					JSONObject resultDetail=resultJsonObject.getJSONObject("result");
					int resultCode=resultDetail.getInt("code");
					String resultMsg=resultDetail.getString("msg");
					// A result code of 0 means success. Any other code reports the server's
					// message text as the failure.
					if(resultCode==0){
						tempMusicList=DownLoadMusicBean.parseInfo(resultJsonObject.getString("data"),isCommpany);
						// Any successful online page clears offline mode, including one that
						// follows an earlier offline fallback.
						isOffLine=false;
						isOK=true;
					}else{
						isOK=false;
						err=resultMsg;
					}
				}catch(IOException e){
					// Offline fallback. A network failure on the first page of a channel with
					// companyId 0 loads the locally stored list instead and switches to offline
					// mode. A later page while offline still reports success with a null list, and
					// the handler then only shows the end-of-data footer. Any other network failure
					// is reported as an error.
					if(startIndex==0&&isCommpany){
						tempMusicList=musicDb.query(channelInfoList.get(position).getChannelId());
						isOffLine=true;
						isOK=true;
					}else if(startIndex!=0&&isCommpany&&isOffLine){
						isOK=true;
					}else{
						isOK=false;
						err=getString(R.string.connect_err_io);
					}
				}catch(Exception e){
					isOK=false;
					err=getString(R.string.connect_err_unkonw);
				}finally{
					if(isOK){
						Message msg=handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_MUSIC_SUCCESS);
						msg.arg1=position;
						msg.arg2=startIndex;
						msg.obj=tempMusicList;
						handler.sendMessage(msg);
					}else{
						Message msg=handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_MUSIC_FAIL);
						msg.arg2=startIndex;
						msg.obj=err;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 启动下载服务
	 */
	private void startMusicDownLoad(){
		// musicList goes to DownLoadService under SERVICE_INIT_MUSIC_INTENT, unless it is empty or
		// the stored control status is 3. In those cases the key is still present but holds null.
		int status=SharePreHelper.getIfCanControl(getActivity());
		Intent intent=new Intent(getActivity(), DownLoadService.class);
		Bundle bundle=new Bundle();
		if(musicList!=null&&musicList.size()!=0&&status!=3){
			bundle.putParcelableArrayList("SERVICE_INIT_MUSIC_INTENT", musicList);
		}else{
			bundle.putParcelableArrayList("SERVICE_INIT_MUSIC_INTENT", null);
		}
		intent.putExtras(bundle);
		getActivity().startService(intent);
	}
	
	/**
	 * 启动播放服务
	 */
	private void checkMusicData(){
		// Applies the same list-or-null rule to MusicPlayService. CollMusicPlayService is started
		// first, with no extras.
		int status=SharePreHelper.getIfCanControl(getActivity());
		Intent intent=new Intent(getActivity(), MusicPlayService.class);
		Bundle bundle=new Bundle();
		if(musicList!=null&&musicList.size()!=0&&status!=3){
			bundle.putParcelableArrayList("SERVICE_INIT_MUSIC_INTENT", musicList);
		}else{
			bundle.putParcelableArrayList("SERVICE_INIT_MUSIC_INTENT", null);
		}
		intent.putExtras(bundle);
		getActivity().startService(new Intent(getActivity(), CollMusicPlayService.class));
		getActivity().startService(intent);
	}
	
	// Rebuilds the rows and inserts the child list directly under the row at position. Heights use
	// 102 dp per row and 60 dp per item. With a 500 px cap and a density of 1, ten items need 600
	// + 102 > 500 px, so the list is clipped to 398 px and isMaxSize becomes true. Three items
	// need 180 + 102 = 282 px, so the list keeps 180 px.
	private void initChildListview(final int position){
		mainChannelLayout.removeAllViews();
		channelViewList=new ArrayList<View>();
		channelRowHeight=CommonMethod.dip2px(getActivity(), 102);
		childItemHeight=CommonMethod.dip2px(getActivity(), 60);
		// Every row above the opened one has the same height, so position times the row height is
		// the offset where that row starts. Row 3 gives 306 px at a density of 1.
		final int scrollSize=position*channelRowHeight;
		childListHeight=channelMusicList.size()*childItemHeight;
		if((childListHeight+channelRowHeight)>mainViewHeight){
			childListHeight=mainViewHeight-channelRowHeight;
			isMaxSize=true;
		}else if((channelRowHeight+childListHeight)==mainViewHeight){
			isMaxSize=true;
		}else if((channelRowHeight+childListHeight)<mainViewHeight){
			isMaxSize=false;
		}
		for(int i=0;i<channelInfoList.size();i++){
			View view= LayoutInflater.from(getActivity()).inflate(R.layout.exlistitem_group, null);
			view.setTag("channel"+i);
			ImageView iv=(ImageView)view.findViewById(R.id.exlistitem_group_channelimageview);
			imageLoader.displayImage(channelInfoList.get(i).getPicRes(), iv, options);
			TextView tvGroupName=(TextView)view.findViewById(R.id.exlistitem_group_name);
			tvGroupName.setText(channelInfoList.get(i).getChannelName());
			ImageView arrowPic=(ImageView)view.findViewById(R.id.exlistitem_group_arrow);
			TextView descripName=(TextView)view.findViewById(R.id.lis_description);
			TextView musicTitle=(TextView)view.findViewById(R.id.exlistitem_music_name);
			musicTitle.setTextColor(getResources().getColor(R.color.textcolor));
			if(channelInfoList.get(i).getCompanyId()==-1||channelInfoList.get(i).getCompanyId()>0){
				if(channelInfoList.get(i).getAuthorwareSmallTitle()!=null&&!channelInfoList.get(i).getAuthorwareSmallTitle().equals("")){
					descripName.setText(channelInfoList.get(i).getAuthorwareSmallTitle());
					musicTitle.setText(channelInfoList.get(i).getAuthorwareTitle());
				}else{
					musicTitle.setText("");
					descripName.setText(channelInfoList.get(i).getDescription());
				}
			}else{
				descripName.setText(channelInfoList.get(i).getAuthorwareSmallTitle());
				musicTitle.setText(channelInfoList.get(i).getAuthorwareTitle());
			}
			if(channelInfoList.get(i).getIsOpen()==0){
				arrowPic.setImageResource(R.drawable.arrow_right);
			}else{
				arrowPic.setImageResource(R.drawable.arrow_down);
			}
			view.setOnClickListener(mcc);
			channelViewList.add(view);
			mainChannelLayout.addView(view);
			if(i==position){
				// Clears the end-of-data text left by the previous channel, so the new list can
				// page again.
				lvProductFooterMore.setText("");
				childView = LayoutInflater.from(getActivity()).inflate(
						R.layout.lis_child_listview, null);
				
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, childListHeight);
				// The adapter gets the handler. The handler's item cases read arg1 as an index
				// into channelMusicList, the same list this adapter shows.
				cla = new ChildListAdapter(getActivity(),channelMusicList,handler);
				childListView = (PullToRefreshListView)childView
						.findViewById(R.id.lis_child_listview);
				childListView.setAdapter(cla);
				childListView.setParentScrollView(myScrollView);
				childView.setLayoutParams(ll);
				childListView.setTag(0);
				// Reloads page 0 of the channel flagged open. MyChannelClick clears every other
				// flag, so this is at most one channel, and the endpoint is chosen by companyId as
				// elsewhere.
				childListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
					@Override
					public void onRefresh() {
						for(int i=0;i<channelInfoList.size();i++){
							if(channelInfoList.get(i).getIsOpen()==1){
								if(channelInfoList.get(i).getCompanyId()==0){
									getChannelDetailInfo(i, 0, true);
								}else{
									getChannelDetailInfo(i, 0, false);
								}
							}
						}
					}
				});
				mainChannelLayout.addView(childView);
				childListView.addFooterView(lvProductFooter);
				childListView.setOnScrollListener(new AbsListView.OnScrollListener(){

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Forwards the event to the list's own scroll handling, because setting
						// this listener takes its place.
						childListView.onScrollStateChanged(view, scrollState);
						boolean scrollEnd = false;
						try {
							// The end-of-data footer text is compared verbatim against the string
							// the handler writes. Both literals must stay identical or paging never
							// stops. getPositionForView can throw once the footer is detached, so
							// any failure counts as not at the end.
							if (view.getPositionForView(lvProductFooter) == view.getLastVisiblePosition()&&!lvProductFooterMore.getText().toString().equals("没有更多数据了")){
								scrollEnd = true;
							}
						} catch (Exception e) {
						}
						// The list's tag is a load-state flag. 0 means idle and 1 means a
						// next-page request is in flight. The handler's page result and failure put it
						// back to 0, so a scroll to the footer while it is 1 starts nothing.
						int lvDataState = Integer.parseInt(childListView.getTag().toString());
						if (scrollEnd && lvDataState == 0) {
							childListView.setTag(1);
							lvProductFooterMore.setText("加载中");
							lvProductFooterProgress.setVisibility(View.VISIBLE);
							// Subtracting two from the row count gives the next startIndex. The
							// count includes the footer added above plus one other non-data row.
							int startIndex=childListView.getCount()-2;
							// Chooses the endpoint by companyId, the same rule used for page 0.
							if(channelInfoList.get(nowChannel).getCompanyId()==0){
								getChannelDetailInfo(nowChannel, startIndex, true);
							}else{
								getChannelDetailInfo(nowChannel, startIndex, false);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						childListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				});
			
			}
		}
		
		// Posted so the scroll runs after the new rows are laid out. Before layout, the scroll
		// view has no height to scroll through.
		myScrollView.post(new Runnable() {
			@Override
			public void run() {
				myScrollView.getRefreshableView().smoothScrollTo(0, scrollSize);
			}
		});
		
		// Marks the child list as shown. Download-progress messages only update items while this
		// is set.
		sendChannelIsOpen(1);
	}
	
	private void initUI(View view) {
		// Sets the starting state: online, no child list shown, and no open channel.
		isOffLine=false;
		isChildListShow=false;
		nowChannel=-1;
		
		dbDao=new DBChannelDao(getActivity());
		musicDb=new DBDownloadDao(getActivity());
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int totalHeight=dm.heightPixels;
		
		progressDialog= MyProgressDialog.createLoadingDialog(getActivity());
		// Takes the screen height in dp, subtracts 80, and keeps three quarters of the rest, then
		// converts that to px. A 640 dp screen gives 560 - 560/4 = 420 dp.
		mainViewHeight=CommonMethod.px2dip(getActivity(), totalHeight)-80-((CommonMethod.px2dip(getActivity(), totalHeight)-80)/4);
		mainViewHeight=CommonMethod.dip2px(getActivity(), mainViewHeight);
		
		// Inflated once here, so every rebuilt child list reuses the same footer view and its
		// text.
		lvProductFooter=getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvProductFooterMore=(TextView)lvProductFooter.findViewById(R.id.listview_foot_more);
		lvProductFooterProgress=(ProgressBar)lvProductFooter.findViewById(R.id.listview_foot_progress);
		
		mls=new MyListener();
		
		myScrollView=(PullToRefreshScrollView)view.findViewById(R.id.lis_scollview);
		mainChannelLayout=(LinearLayout)view.findViewById(R.id.main_channel_layout);
		refreshLayout=(RelativeLayout)view.findViewById(R.id.listen_refresh_layout);
		refreshBtn=(Button)view.findViewById(R.id.listen_refresh_btn);
		refreshProgressBar=(ProgressBar)view.findViewById(R.id.listen_refresh_progress);
		
		playingTime=(TextView)view.findViewById(R.id.public_playsys_playingtime);
		audioAllTime=(TextView)view.findViewById(R.id.public_playsys_audioalltime);
		progressBar=(SeekBar)view.findViewById(R.id.my_seekbar);
		playOrpause=(ImageView)view.findViewById(R.id.public_playsys_playorpause);
		lastAudio=(ImageView)view.findViewById(R.id.public_playsys_lastaudio);
		reWind=(ImageView)view.findViewById(R.id.public_playsys_rewind);
		fastV=(ImageView)view.findViewById(R.id.public_playsys_fast);
		nextAudio=(ImageView)view.findViewById(R.id.public_playsys_nextaudio);
		
		lastAudio.setOnClickListener(mls);
		playOrpause.setOnClickListener(mls);
		nextAudio.setOnClickListener(mls);
		refreshBtn.setOnClickListener(mls);
		
		// While held down, fast forward runs and the ViewPager is told not to take the touch, so
		// the hold does not become a page swipe. Lifting the finger sends the cancel action.
		// Returning true keeps the gesture so the up event arrives.
		fastV.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_FAST_ACTION,getActivity());
					((ViewPager)getActivity().findViewById(R.id.activity_main_viewpager)).requestDisallowInterceptTouchEvent(true);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_FAST_CANCLE_ACTION,getActivity());
				}
				return true;
			}
		});
		reWind.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_REWIND_ACTION,getActivity());
					((ViewPager)getActivity().findViewById(R.id.activity_main_viewpager)).requestDisallowInterceptTouchEvent(true);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_REWIND_CANCLE_ACTION,getActivity());
				}
				return true;
			}
		});
		// Pull-to-refresh reloads the channel list. Both channel result cases call
		// onRefreshComplete.
		myScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getChannelInfo();
			}
		});
		
		// Stays disabled until the first seek broadcast reaches changePlayUI, which enables it.
		progressBar.setEnabled(false);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Drags closer than 5 units to the reported position are ignored. With nowDuration
				// at 120, a drag to 123 does nothing and a drag to 130 broadcasts 130.
				if(fromUser&&Math.abs(nowDuration-progress)>=5){
					sendnowProgress(progress);
					seekBar.setProgress(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}});
		
		mcc = new MyChannelClick();
	}
	
	// The play service receives the requested position under CUSTOMER_SEEKBAR.
	private void sendnowProgress(int progress){
		Intent intent=new Intent();
		intent.setAction(ReceiverActions.CUSTOMER_SEEKBAR_ACTION);
		intent.putExtra(ReceiverActions.CUSTOMER_SEEKBAR, progress);
		getActivity().sendBroadcast(intent);
	}
	
	// Takes the shared ImageLoader instance, which has to be initialised before displayImage is
	// called. The same drawable stands in while loading, for an empty URI and on failure. Images
	// get rounded corners of radius 100 and are decoded as RGB_565, which uses half the memory of
	// ARGB_8888.
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.default_title).showImageForEmptyUri(
				R.drawable.default_title).showImageOnFail(R.drawable.default_title)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	// Dispatches on integrateType. Types 0 and 1 toggle playback, type 2 opens meeting details,
	// type 3 opens ConductActivity, and any other type does nothing.
	private void childItemClickHandler(int position){
		int type=channelMusicList.get(position).getIntegrateType();
		switch(type){
		case 0:
		case 1:
			// An item already marked as playing is paused instead, so a second tap works as a
			// toggle.
			if(channelMusicList.get(position).getIsPlay()!=0){
				CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION,getActivity());
			}else{
				String fileName=CommonMethod.getFileName(channelMusicList.get(position).getFileName());
				// When the compare returns -1, the whole channel list is sent for playback
				// starting at this item. Otherwise, items with free 0 are refused for users who
				// are not logged in, or who are logged in with control status 2 or 3. The other
				// items play, except that status 3 opens the charity dialog instead.
				if(CommonMethod.compareMainPlayFile(fileName, CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST, channelMusicList.get(position).getSize())==-1){
					CommonMethod.sendChannelList(getActivity(), channelMusicList, position);
				}else{
					if(channelMusicList.get(position).getFree()==0&&!CommonMethod.isLoginState(getActivity())){
						DialogFartory.showDialogSingle(getActivity(), "您不是付费用户，请充值");
					}else if(channelMusicList.get(position).getFree()==0&&CommonMethod.isLoginState(getActivity())&&(SharePreHelper.getIfCanControl(getActivity())==3||SharePreHelper.getIfCanControl(getActivity())==2)){
						DialogFartory.showDialogSingle(getActivity(), "您不是付费用户，请充值");
					}else{
						if(SharePreHelper.getIfCanControl(getActivity())==3){
							CommonMethod.startCharityDialog(getActivity(),1);
						}else{
							if(CommonMethod.compareMainPlayFile(fileName, CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST,channelMusicList.get(position).getSize())!=-1){
								CommonMethod.customerPlay(getActivity(), position, handler, channelMusicList.get(position).getSize(),channelMusicList.get(position).getAuthorwareId());
							}
						}
					}
				}
			}
			
			break;
		case 2:
			Intent meetingIntent=new Intent(getActivity(), MeetingDetailsActivity.class);
			meetingIntent.putExtra("meetingId", String.valueOf(channelMusicList.get(position).getMeetingId()));
			meetingIntent.putExtra("title", channelMusicList.get(position).getTitle());
			startActivity(meetingIntent);
			break;
		case 3:
			Intent conductIntent=new Intent(getActivity(), ConductActivity.class);
			conductIntent.putExtra("id", String.valueOf(channelMusicList.get(position).getPressBookId()));
			conductIntent.putExtra("title", channelMusicList.get(position).getTitle());
			startActivity(conductIntent);
			break;
		}
	}
	
	// Also broadcasts the flag under CHANNEL_OPEN_STATE, with 1 for open and 0 for closed.
	private void sendChannelIsOpen(int flag){
		if(flag==0){
			// Besides broadcasting the state, this keeps isChildListShow in step, which gates the
			// download-progress updates.
			isChildListShow=false;
		}else{
			isChildListShow=true;
		}
		Intent intent=new Intent();
		intent.setAction(ReceiverActions.IS_CHANNEL_OPEN_ACTION);
		intent.putExtra("CHANNEL_OPEN_STATE", flag);
		getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView. Each view creation registers a new receiver
		// and each view destruction removes it.
		if(myReceiver!=null){
			getActivity().unregisterReceiver(myReceiver);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		// Stops the loading dialog from staying on screen while the fragment is not visible. Later
		// handler paths cancel it again, which is harmless.
		if(progressDialog!=null){
			progressDialog.cancel();
		}
		super.onPause();
	}
	
	// Receives results from worker threads, the adapter, dialogs and MyReceiver. Java rejects
	// duplicate case labels, so the constant codes used here cannot clash with the raw 0, 1 and 2.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ActivityInfoHelper.LIS_HANDLER_SEND_ITEM_CK:
				childItemClickHandler(msg.arg1);
				break;
			// arg1 is the item to queue. Only arg2 equal to 0 shows the queued notice.
			case ActivityInfoHelper.LIS_START_DOWNLOAD:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				CommonMethod.sendDownloadMusic(getActivity(), channelMusicList.get(msg.arg1));
				if(msg.arg2==0){
					CommonMethod.makeNotice(getActivity(), "已进入下载队列");
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_ONLINE_PLAY:
				CommonMethod.sendChannelList(getActivity(), channelMusicList, msg.arg1);
				break;
			// Skipped entirely when isNeedDialogToUser returns true. Otherwise collect 0 sends a
			// collect request and any other value sends a cancel. The answer comes back as one of
			// the two success codes with the position in arg1, or as LIS_HANDLER_COLLECT_FAIL with
			// text in obj.
			case ActivityInfoHelper.LIS_HANDLER_FEVER_BTN://收藏
				int positionFever=msg.arg1;
				if(!CommonMethod.isNeedDialogToUser(getActivity(), channelMusicList.get(positionFever))){
					if(channelMusicList.get(positionFever).getCollect()==0){
						progressDialog.show();
						CommonMethod.collectAutherware(getActivity(), channelMusicList.get(positionFever).getAuthorwareId(),positionFever,ActivityInfoHelper.LIS_HANDLER_COLLECT_SUCCESS,ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL,handler);
					}else{
						progressDialog.show();
						CommonMethod.cancleCollect(getActivity(), channelMusicList.get(positionFever).getAuthorwareId(),positionFever,ActivityInfoHelper.LIS_HANDLER_CANCLE_COLLECT_SUCCESS,ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL,handler);
					}
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_COLLECT_SUCCESS://收藏成功
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				int collectSuccessPosition=msg.arg1;
				// The reply can arrive after another channel has replaced channelMusicList. The
				// index is checked against the current list first, so position 5 is ignored if
				// only 3 items remain.
				if(channelMusicList != null && channelMusicList.size()-1 >= collectSuccessPosition && cla != null){
					channelMusicList.get(collectSuccessPosition).setCollect(1);
					cla.notifyDataSetChanged();
					CommonMethod.makeNotice(getActivity(), "收藏成功");
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_COLLECT_FAIL://收藏或取消收藏失败
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				CommonMethod.makeNotice(getActivity(), (String) msg.obj);
				break;
			case ActivityInfoHelper.LIS_HANDLER_CANCLE_COLLECT_SUCCESS://取消收藏成功
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				int cancleCollectSuccessPosition=msg.arg1;
				if(channelMusicList != null && channelMusicList.size()-1 >= cancleCollectSuccessPosition && cla != null){
					channelMusicList.get(cancleCollectSuccessPosition).setCollect(0);
					cla.notifyDataSetChanged();
					CommonMethod.makeNotice(getActivity(), "取消收藏成功");
				}
				break;
			case ActivityInfoHelper.LIS_COMMIT_DOWNLOAD:
				progressDialog.show();
				CommonMethod.uploadDownInfo(getActivity(), msg.arg1, channelMusicList.get(msg.arg1).getAuthorwareId(), handler, 0);
				break;
			case ActivityInfoHelper.LIS_COMMIT_DELETE://删除
				// Reached through the confirm dialog opened by the delete button, with the item
				// position in arg1.
				String deleteFileName=CommonMethod.getFileName(channelMusicList.get(msg.arg1).getFileName());
				musicDb.delete(channelMusicList.get(msg.arg1));
				CommonMethod.deleteFile(CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST+"/"+deleteFileName, channelMusicList.get(msg.arg1), getActivity());
				cla.notifyDataSetChanged();
				break;
			// Replaces the channel list with the server's list. An empty result brings the refresh
			// button back instead of building rows.
			case ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_SUCCESS:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				channelInfoList=(ArrayList<ChannelGroupBean>) msg.obj;
				if(channelInfoList!=null&&channelInfoList.size()!=0){
					refreshLayout.setVisibility(View.GONE);
					initChannelUI();
				}else{
					refreshBtn.setVisibility(View.VISIBLE);
					refreshProgressBar.setVisibility(View.GONE);
				}
				myScrollView.onRefreshComplete();
				break;
			case ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_FAIL:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				refreshBtn.setVisibility(View.VISIBLE);
				refreshProgressBar.setVisibility(View.GONE);
				myScrollView.onRefreshComplete();
				CommonMethod.makeNotice(getActivity(), (String) msg.obj);
				break;
			// Handles four cases. An offline first page replaces the list and ends paging. An
			// offline later page only ends paging. An online later page appends, and ends paging
			// if it is empty. An online first page replaces the list.
			case ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_MUSIC_SUCCESS://频道作品列表
				String footerText="";
				if(isOffLine&&msg.arg2==0){
					footerText="没有更多数据了";
					channelMusicList=(ArrayList<DownLoadMusicBean>) msg.obj;
				}else if(isOffLine&&msg.arg2!=0){
					footerText="没有更多数据了";
				}else if(msg.arg2!=0){
					if(msg.obj==null||((ArrayList<DownLoadMusicBean>) msg.obj).size()==0){
						footerText="没有更多数据了";
					}//没更多数据了
					channelMusicList.addAll((ArrayList<DownLoadMusicBean>) msg.obj);
				}else{
					channelMusicList=(ArrayList<DownLoadMusicBean>) msg.obj;
				}
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				if(childListView!=null){
					childListView.onRefreshComplete();
				}
				// Only a non-empty list marks the channel open and records it as nowChannel. An
				// online later page of zero items still lands here, because the earlier items
				// remain.
				if(channelMusicList!=null&&channelMusicList.size()!=0){
					channelInfoList.get(msg.arg1).setIsOpen(1);
					nowChannel=msg.arg1;
					// An offline first page refreshes any existing child list with the end text,
					// then rebuilds the rows around this channel.
					if(isOffLine&&msg.arg2==0){
						if(cla!=null){
							childListView.setTag(0);
							lvProductFooterProgress.setVisibility(View.GONE);
							lvProductFooterMore.setText(footerText);
							cla.notifyDataSetChanged();
						}
						initChildListview(msg.arg1);
					}else if(isOffLine&&msg.arg2!=0){
						if(cla!=null){
							childListView.setTag(0);
							lvProductFooterProgress.setVisibility(View.GONE);
							lvProductFooterMore.setText(footerText);
							cla.notifyDataSetChanged();
						}
					}else if(msg.arg2!=0){
						if(cla!=null){
							childListView.setTag(0);
							lvProductFooterProgress.setVisibility(View.GONE);
							lvProductFooterMore.setText(footerText);
							cla.notifyDataSetChanged();
						}
					}else{
						initChildListview(msg.arg1);
					}
				}else{
					// An empty first page shows a notice and rebuilds the plain rows. This channel
					// is never flagged open, so its arrow stays closed.
					CommonMethod.makeNotice(getActivity(), "暂时没有作品");
					initChannel();
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_GET_CHANNEL_MUSIC_FAIL:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				if(childListView!=null){
					childListView.onRefreshComplete();
					// A failed page ends the load in flight, so a later scroll to the footer asks again.
					childListView.setTag(0);
					lvProductFooterProgress.setVisibility(View.GONE);
					lvProductFooterMore.setText("");
				}
				CommonMethod.makeNotice(getActivity(), (String) msg.obj);
				break;
			case CommonMethod.ERROR_TEXT:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				CommonMethod.makeNotice(getActivity(), (String) msg.obj);
				break;
			case CommonMethod.SESSION_EXPIRED:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				DialogFartory.showDialogSingle(getActivity(), "登录已过期，请重新登录", handler, -1);//监听登录
				break;
			// Keeps at most one item expanded. Opening one closes the rest and, below the cap,
			// grows the container by one item height. At a density of 1, three items go from 180
			// px to 240 px, and closing the item sets it back to the list height.
			case ActivityInfoHelper.LIS_HANDLER_CHILDLV_OPEN_BTN:
				if(channelMusicList.get(msg.arg1).getIsOpen()==0){
					for (int i = 0; i < channelMusicList.size(); i++) {
						if (i == msg.arg1) {
							channelMusicList.get(i).setIsOpen(1);
							if(!isMaxSize){
								LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, childItemHeight+childListHeight);
								childView.setLayoutParams(ll);
							}
						} else {
							channelMusicList.get(i).setIsOpen(0);
						}
					}
				}else{
					channelMusicList.get(msg.arg1).setIsOpen(0);
					LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, childListHeight);
					childView.setLayoutParams(ll);
				}
				cla.notifyDataSetChanged();
				break;
			// When the compare returns -1, the button asks for confirmation before deleting.
			// Otherwise the same button starts a download with the final argument 1, unless
			// isNeedDialogToUser returns true.
			case ActivityInfoHelper.LIS_HANDLER_CHILDLV_DELETE_BTN:
				String fileName=CommonMethod.getFileName(channelMusicList.get(msg.arg1).getFileName());
				if(CommonMethod.compareMainPlayFile(fileName, CommonMethod.getSDPath()+DownLoadInfo.TEMP_PLAY_LIST,channelMusicList.get(msg.arg1).getSize())==-1){
					DialogFartory.showDialogDouble(getActivity(), "友情提示", "确定删除？", handler, ActivityInfoHelper.LIS_COMMIT_DELETE, msg.arg1);
				}else{
					if(!CommonMethod.isNeedDialogToUser(getActivity(), channelMusicList.get(msg.arg1))){
						CommonMethod.customerDownLoad(getActivity(), msg.arg1, handler, channelMusicList.get(msg.arg1).getSize(),channelMusicList.get(msg.arg1).getAuthorwareId(),1);
					}
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS:
				if(channelMusicList != null && channelMusicList.size() != 0 ){
					if(cla != null && isChildListShow){
						int maxLength=msg.arg1;
						int progressLength=msg.arg2;
						String downLoadName=(String) msg.obj;
						// Items are matched by file name, and only types 0 and 1 have files. For
						// example, 300 bytes of 1200 gives 25.
						for(int i=0;i<channelMusicList.size();i++){
							if(channelMusicList.get(i).getIntegrateType()==0||channelMusicList.get(i).getIntegrateType()==1){
								if(CommonMethod.getFileName(channelMusicList.get(i).getFileName()).equals(downLoadName)){
									channelMusicList.get(i).setMaxLength(maxLength);
									// The progress is a percentage computed in float.
									channelMusicList.get(i).setNowProgress((int) ((float)progressLength/(float)maxLength*100));
									cla.notifyDataSetChanged();
								}
							}
						}
					}
				}
				break;
			// The popup's click handler captures this item's title and id. The popup is anchored
			// to the bottom centre of the main layout.
			case ActivityInfoHelper.LIS_HANDLER_SHARE_BTN:
				final int posi=msg.arg1;
				if(!CommonMethod.isNeedDialogToUser(getActivity(), channelMusicList.get(posi))){
					shareView=new ShareView(getActivity(), new ShareItemCLick(channelMusicList.get(posi).getAuthorwareTitle(),channelMusicList.get(posi).getAuthorwareId()));
					shareView.showAtLocation((View) getView().findViewById(R.id.lis_main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
				}
				break;
			case ActivityInfoHelper.LIS_WEB_COLL:
				// For every type 1 item with the returned id, the favor count is always written.
				// The collect flag is rewritten, and the list redrawn, only when it differs.
				if(channelMusicList!=null&&cla!=null){
					int isCollWeb=msg.arg1;
					String musicIdWeb=(String)msg.obj;
					for(int i=0;i<channelMusicList.size();i++){
						if(channelMusicList.get(i).getIntegrateType()==1&&channelMusicList.get(i).getAuthorwareId().equals(musicIdWeb)){
							channelMusicList.get(i).setFavor(msg.arg2);
							if(channelMusicList.get(i).getCollect()!=isCollWeb){
								channelMusicList.get(i).setCollect(isCollWeb);
								cla.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case ActivityInfoHelper.LIS_HANDLER_DETAIL_BTN:
				// The bean travels as an extra to the details screen.
				DownLoadMusicBean detailBean=(DownLoadMusicBean) msg.obj;
				Intent intentDetailWeb=new Intent(getActivity(),CollectionDetailsActivity.class);
				intentDetailWeb.putExtra("detailBean", detailBean);
				// Request code 1001. The result comes back through onActivityResult as LIS_WEB_COLL.
				startActivityForResult(intentDetailWeb, 1001);
				break;
			// MyReceiver posts codes 0, 1 and 2. Code 2 carries the seek values and time map, code
			// 1 a text notice, and code 0 the play state.
			case 2:
				changePlayUI(msg);
				break;
			case 1:
				CommonMethod.makeNotice(getActivity(),(String)msg.obj);
				break;
			case 0:
				isPlay=(Boolean)msg.obj;
				// While audio plays the button shows the pause icon, and otherwise the play icon.
				if(isPlay){
					playOrpause.setImageResource(R.drawable.pause);
				}else{
					playOrpause.setImageResource(R.drawable.play);
				}
				break;
			}
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		ShareUtils.handleShareCallBack(getActivity(), msg);
		return true;
	}

	// The transport buttons only send broadcasts. Play and pause both send MUSIC_PAUSE_ACTION, and
	// the icon changes only when the service answers with a play-state broadcast.
	private class MyListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.public_playsys_lastaudio: CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PREVIOUS_ACTION,getActivity());
				break;
			case R.id.public_playsys_playorpause: CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION,getActivity());
				break;
			case R.id.public_playsys_nextaudio: CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_NEXT_ACTION,getActivity());
				break;
			case R.id.listen_refresh_btn:refreshChannelInfo();
				break;
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned state is forwarded as LIS_WEB_COLL: arg1 is the collection flag, arg2 the favor
		// count and obj the authorware id. Only type 1 items with that id are updated.
		if(resultCode==Activity.RESULT_OK){
			String returnId=data.getStringExtra("authorwareId");
			int isColl=data.getIntExtra("isCollection", 0);
			int favor=data.getIntExtra("favor", 0);
			Message msg=handler.obtainMessage(ActivityInfoHelper.LIS_WEB_COLL);
			msg.arg1=isColl;
			msg.arg2=favor;
			msg.obj=returnId;
			handler.sendMessage(msg);
		}
	}
	
	// Converts each handled broadcast into a handler message. The seek values need two strings and
	// a bean, and a Message has only two int fields, so they are packed into a map.
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ReceiverActions.MUSIC_PLAY_STATE_ACTION)){
				boolean isPlaying=intent.getBooleanExtra("IS_PLAYING", false);
				Message msg=handler.obtainMessage(0);
				msg.obj=isPlaying;
				handler.sendMessage(msg);
			}else if(intent.getAction().equals(ReceiverActions.MUSIC_SHOW_INFO_ACTION)){
				String showInfo=intent.getStringExtra("MUSIC_SHOW_INFO_KEY");
				Message msg=handler.obtainMessage(1);
				msg.obj=showInfo;
				handler.sendMessage(msg);
			}else if(intent.getAction().equals(ReceiverActions.MUSIC_SEEK_BAR_ACTION)){
				// Both durations default to 0 when the extras are missing.
				int maxDuration=intent.getIntExtra("MUSIC_MAX_DURATION", 0);
				int nowDuration=intent.getIntExtra("MUSIC_NOW_DURATION", 0);
				DownLoadMusicBean nowPlayBean=intent.getParcelableExtra("BORD_NOW_PLAY_MUSIC");
				HashMap<String,Object> timeMap=new HashMap<String,Object>();
				timeMap.put("MUSIC_MAX_TIME", intent.getStringExtra("MUSIC_MAX_TIME"));
				timeMap.put("MUSIC_NOW_TIME", intent.getStringExtra("MUSIC_NOW_TIME"));
				timeMap.put("BORD_NOW_PLAY_MUSIC", nowPlayBean);
				Message msg=handler.obtainMessage(2);
				msg.arg1=maxDuration;
				msg.arg2=nowDuration;
				msg.obj=timeMap;
				handler.sendMessage(msg);
			}else if(intent.getAction().equals(ReceiverActions.DOWNLOAD_PROGRESS_ACTION)){
				int maxLength=intent.getIntExtra("BORD_DOWNLOAD_MAXLENGTH", 0);
				int progressLength=intent.getIntExtra("BORD_DOWNLOAD_PROGRESS", 0);
				String fileName=intent.getStringExtra("BORD_DOWNLOAD_FILENAME");
				Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_SHOW_DOWNLOAD_PROGRESS);
				msg.arg1 = maxLength;
				msg.arg2 = progressLength;
				msg.obj = fileName;
				handler.sendMessage(msg);
			}
		}
	}
	
	private class MyChannelClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tag of "channel3" gives index 3.
			int channelIndex=Integer.parseInt(((String)v.getTag()).replace("channel", ""));
			// Opening a channel clears every other flag and fetches page 0. The clicked channel is
			// only flagged open once the handler receives a non-empty list, so a failed or empty
			// fetch leaves every row closed.
			if(channelInfoList.get(channelIndex).getIsOpen()==0){
				for(int i=0;i<channelInfoList.size();i++){
					if(channelIndex!=i){
						channelInfoList.get(i).setIsOpen(0);
					}
				}
				if(channelInfoList.get(channelIndex).getCompanyId()==0){
					getChannelDetailInfo(channelIndex, 0, true);
				}else{
					getChannelDetailInfo(channelIndex, 0, false);
				}
			}else{
				// Closing a channel clears its flag, broadcasts the closed state, resets
				// nowChannel and rebuilds the rows, which drops the child list.
				channelInfoList.get(channelIndex).setIsOpen(0);
				sendChannelIsOpen(0);
				nowChannel=-1;
				initChannelUI();
			}
		}
	}
	
	@Override
	public void onResume() {
		// The stored flag asks for one reload of the channel list. It is cleared straight after
		// the reload starts, so it runs once each time it is set.
		if(SharePreHelper.getNeedMainRefresh(getActivity())){
			progressDialog.show();
			refreshChannelInfo();
			SharePreHelper.setNeedMainRefresh(getActivity(), false);
		}
		super.onResume();
	}
	
	// Enables and updates the seek bar and times, then marks the row whose channelId matches the
	// playing bean. If no row matches, the last row takes the track title and the playing state.
	// Finally the child items are re-marked by title.
	private void changePlayUI(Message msg){
		progressBar.setEnabled(true);
		maxDuration=msg.arg1;
		nowDuration=msg.arg2;
		HashMap<String,Object> timeMap=(HashMap<String, Object>) msg.obj;
		String nowTime=(String)timeMap.get("MUSIC_NOW_TIME");
		String maxTime=(String)timeMap.get("MUSIC_MAX_TIME");
		audioAllTime.setText(maxTime);
		playingTime.setText(nowTime);
		progressBar.setMax(maxDuration);
		progressBar.setProgress(nowDuration);
		if(channelViewList != null && channelViewList.size()!=0){
			DownLoadMusicBean nowPlayBean=(DownLoadMusicBean) timeMap.get("BORD_NOW_PLAY_MUSIC");
			if(nowPlayBean!=null){
				String channelId=nowPlayBean.getChannelId();
				String musicName=nowPlayBean.getAuthorwareTitle();
				boolean haveChannel=false;
				for(int i=0;i<channelInfoList.size();i++){
					// Indexes channelViewList with the channel index, which depends on the two
					// lists staying the same length.
					View view= channelViewList.get(i);
					TextView showPlay=(TextView)view.findViewById(R.id.exlistitem_music_name);
					TextView showPlaySmall=(TextView)view.findViewById(R.id.lis_description);
					if(channelId.equals(channelInfoList.get(i).getChannelId())){
						channelInfoList.get(i).setIsPlay(1);
						channelInfoList.get(i).setMaxTime(maxTime);
						channelInfoList.get(i).setAuthorwareTitle(nowPlayBean.getAuthorwareTitle());
						channelInfoList.get(i).setAuthorwareSmallTitle(nowPlayBean.getAuthorwareSmallTitle());
						showPlay.setText(channelInfoList.get(i).getAuthorwareTitle());
						ImageView playIcon=(ImageView)view.findViewById(R.id.lis_play_pic);
						playIcon.setVisibility(View.VISIBLE);
						showPlay.setTextColor(getResources().getColor(R.color.playing_color));
						showPlaySmall.setText(channelInfoList.get(i).getAuthorwareSmallTitle());
						haveChannel=true;
					}else{
						channelInfoList.get(i).setIsPlay(0);
						channelInfoList.get(i).setMaxTime("");
						ImageView playIcon=(ImageView)view.findViewById(R.id.lis_play_pic);
						playIcon.setVisibility(View.GONE);
						showPlay.setTextColor(getResources().getColor(R.color.textcolor));
					}
				}
				// A track whose channel id matches no row is shown on the last row.
				if(!haveChannel){
					View view= channelViewList.get(channelViewList.size()-1);
					channelInfoList.get(channelInfoList.size()-1).setAuthorwareTitle(nowPlayBean.getAuthorwareTitle());
					channelInfoList.get(channelInfoList.size()-1).setAuthorwareSmallTitle(nowPlayBean.getAuthorwareSmallTitle());
					TextView showPlay=(TextView)view.findViewById(R.id.exlistitem_music_name);
					TextView showPlaySmall=(TextView)view.findViewById(R.id.lis_description);
					showPlay.setTextColor(getResources().getColor(R.color.playing_color));
					showPlaySmall.setText(channelInfoList.get(channelInfoList.size()-1).getAuthorwareSmallTitle());
					showPlay.setText(channelInfoList.get(channelInfoList.size()-1).getAuthorwareTitle());
					channelInfoList.get(channelInfoList.size()-1).setIsPlay(1);
					channelInfoList.get(channelInfoList.size()-1).setMaxTime(maxTime);
				}
				if(channelMusicList != null && channelMusicList.size()!=0 && cla != null){
					boolean isNeedChange=false;
					// Items of type 0 and 1 whose title matches are marked as playing, and the
					// others are cleared. The loop stops early and skips the redraw when a
					// matching item is already marked.
					for(int i=0;i<channelMusicList.size();i++){
						if(channelMusicList.get(i).getIntegrateType()==0||channelMusicList.get(i).getIntegrateType()==1){
							if(channelMusicList.get(i).getAuthorwareTitle().equals(musicName)){
								if(channelMusicList.get(i).getIsPlay()==1){
									isNeedChange=false;
									break;
								}
								channelMusicList.get(i).setIsPlay(1);
								isNeedChange=true;
							}else{
								channelMusicList.get(i).setIsPlay(0);
								isNeedChange=true;
							}
						}
					}
					if(isNeedChange){
						cla.notifyDataSetChanged();
					}
					
				}
			}
		}
	}
	
	// Holds the title and id of the item being shared. Each handled share target passes them to
	// ShareUtils, with this fragment as the callback, and then closes the popup.
	private class ShareItemCLick implements View.OnClickListener{
		private String title;
		private String id;
		
		public ShareItemCLick(String title,String id) {
			this.title=title;
			this.id=id;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.llWeixin:
				ShareUtils.shareWeiXinFriend(getActivity(),ListeningFragment.this, title, id,
						"modelAuthorwareShare", ShareCommInfo.WEIXIN_CHAT,true,"","","");
				shareView.dismiss();
				break;
			case R.id.weixin_friend:
				ShareUtils.shareWeiXinFriend(getActivity(),ListeningFragment.this, title, id,
						"modelAuthorwareShare", ShareCommInfo.WEIXIN_FRIEND,true,"","","");
				shareView.dismiss();
				break;
			case R.id.qq_zone://QQ分享
				ShareUtils.doShareQQ(getActivity(), ListeningFragment.this, title, id,
						"modelAuthorwareShare", true,"","","");
				shareView.dismiss();
				break;
			case R.id.llSinaWeibo://新浪微博
				ShareUtils.doSinaWeiboShare(getActivity(), ListeningFragment.this, title, id,
						"modelAuthorwareShare", true,"","","");
				shareView.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
