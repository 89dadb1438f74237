/*
 * Shows the account page: it binds a set of tappable rows and an avatar, then reloads the login
 * name, rank, city and avatar from stored preferences every time the fragment resumes. The isLogin
 * flag that checkUserInfo sets decides, through intentTo and the my-info case, whether a tap opens
 * its screen or sends the user to login. Logout runs as a round trip through one shared handler:
 * the confirm dialog posts SURE_LOGOUT to it, logoutThd runs the logout call on a worker thread,
 * and the result comes back to the same handler, which hides the progress dialog and refreshes the
 * header on success.
 */
package com.peltevia.xproject.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.activity.AboutusActivity;
import com.peltevia.xproject.activity.ChangePswActivity;
import com.peltevia.xproject.activity.ChangeUserHead;
import com.peltevia.xproject.activity.FavorSetActivity;
import com.peltevia.xproject.activity.HowToUseActivity;
import com.peltevia.xproject.activity.LoginActivity;
import com.peltevia.xproject.activity.MyActivitiesActivity;
import com.peltevia.xproject.activity.MyCoinsActivity;
import com.peltevia.xproject.activity.MyCollectionActivity;
import com.peltevia.xproject.activity.MyDownLoadActivity;
import com.peltevia.xproject.activity.MyGiftsActivity;
import com.peltevia.xproject.activity.MyInfoActivity;
import com.peltevia.xproject.activity.RecommendCodeActivity;
import com.peltevia.xproject.bean.LoginSuccessBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zbar.lib.CaptureActivity;

/**
 * 我的界面
 *
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MeFragment extends Fragment{
	private LinearLayout fg_me_myInfo;
	private LinearLayout fg_me_myCollection;
	private LinearLayout fg_me_myCoins;
	private LinearLayout fg_me_myGifts;
	private LinearLayout fg_me_myActivities;
	private LinearLayout fg_me_favorSet;
	private LinearLayout fg_me_changepsw;
	private LinearLayout fg_me_recommend;
	private LinearLayout fg_me_help;
	private LinearLayout fg_me_qrcode;
	private ImageView fg_me_userpic;
	private TextView fg_me_loginName;
	private LinearLayout fg_me_aboutus;
	private LinearLayout fg_me_logout;
	private TextView fg_me_rank;
	private TextView fg_me_city;
	private LinearLayout fg_me_mydownload;
	
	// What code for the logout confirmation; the handler's switch tells it apart from the logout
	// result codes only by this value, so it must not equal either of them.
	private static final int SURE_LOGOUT = 0x99;
	
	private MyListener listener;
	// False until checkUserInfo first runs; when no stored login info is found it keeps its
	// previous value, because checkUserInfo then changes nothing.
	private boolean isLogin;
	private LoginSuccessBean lsb;
	
	private MyProgressDialog progressDialog;
	
//	----------------------初始化ImagerLoader-----------------------------------------
	private ImageLoader imageLoader=null;
	/**定义显示图片初始化参数*/
	private DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not applied;
		// the fragment manager attaches the returned view.
		View view=inflater.inflate(R.layout.fg_me, null);
		initUI(view);
		initImageLoader();
		return view;
	}
	
	/**
	 * 初始化界面
	 * @param view
	 */
	private void initUI(View view){
		listener=new MyListener();
		fg_me_myInfo=(LinearLayout)view.findViewById(R.id.fg_me_myinfo);
		fg_me_myCollection=(LinearLayout)view.findViewById(R.id.fg_me_mycollection);
		fg_me_myCoins=(LinearLayout)view.findViewById(R.id.fg_me_mycoins);
		fg_me_myGifts=(LinearLayout)view.findViewById(R.id.fg_me_mygifts);
		fg_me_myActivities=(LinearLayout)view.findViewById(R.id.fg_me_myactivities);
		fg_me_favorSet=(LinearLayout)view.findViewById(R.id.fg_me_favorset);
		fg_me_changepsw=(LinearLayout)view.findViewById(R.id.fg_me_changepsw);
		fg_me_recommend=(LinearLayout)view.findViewById(R.id.fg_me_recommend);
		fg_me_help=(LinearLayout)view.findViewById(R.id.fg_me_help);
		fg_me_qrcode=(LinearLayout)view.findViewById(R.id.fg_me_qrcode);
		fg_me_userpic=(ImageView)view.findViewById(R.id.fg_me_userpic);
		fg_me_loginName=(TextView)view.findViewById(R.id.fg_me_loginname);
		fg_me_aboutus=(LinearLayout)view.findViewById(R.id.fg_me_aboutus);
		fg_me_logout=(LinearLayout)view.findViewById(R.id.fg_me_logout);
		fg_me_rank=(TextView)view.findViewById(R.id.fg_me_rank);
		fg_me_city=(TextView)view.findViewById(R.id.fg_me_city);
		fg_me_mydownload=(LinearLayout)view.findViewById(R.id.fg_me_mydownload);
		
		// Created once per view and shared by logoutThd, the handler and onPause, which all show
		// or cancel this same instance.
		progressDialog=MyProgressDialog.createLoadingDialog(getActivity());
		
		fg_me_myInfo.setOnClickListener(listener);
		fg_me_myCollection.setOnClickListener(listener);
		fg_me_myCoins.setOnClickListener(listener);
		fg_me_myGifts.setOnClickListener(listener);
		fg_me_myActivities.setOnClickListener(listener);
		fg_me_favorSet.setOnClickListener(listener);
		fg_me_changepsw.setOnClickListener(listener);
		fg_me_recommend.setOnClickListener(listener);
		fg_me_help.setOnClickListener(listener);
		fg_me_qrcode.setOnClickListener(listener);
		fg_me_userpic.setOnClickListener(listener);
		fg_me_aboutus.setOnClickListener(listener);
		fg_me_logout.setOnClickListener(listener);
		fg_me_mydownload.setOnClickListener(listener);
	}
	
	/**
	 * 初始化图片加载工具
	 */
	private void initImageLoader(){
		// displayImage relies on this shared loader having been initialised with a configuration
		// before checkUserInfo first runs.
		imageLoader=ImageLoader.getInstance();
		// The same placeholder covers loading, an empty URI and a failed load, so a logged-in user
		// without a face URL still shows the default avatar. RGB_565 uses 2 bytes per pixel
		// instead of 4 and has no alpha. The rounded displayer uses a corner radius of 100 pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.me_user) //设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.me_user)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.me_user)  //设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(100))  // 设置成圆角图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 构建完成
	}
	
	/**
	 * 判断是否登录
	 */
	private void checkUserInfo(){
		// If no stored login info is found, only the city label is updated and every other view
		// keeps its last state.
		lsb=SharePreHelper.getDetailLoginInfo(getActivity());
		String city=SharePreHelper.getCity(getActivity());
		String rank=CommonMethod.readUserBaseInfo(getActivity(), "rank");
		fg_me_city.setText(city);
		if(lsb!=null){
			// Only an empty session id counts as logged out; a null session id fails this test and
			// is treated as logged in.
			if("".equals(lsb.getSessionId())){
				isLogin=false;
				fg_me_loginName.setText("未登录");
				fg_me_rank.setText("排名：前"+rank);
				fg_me_logout.setVisibility(View.GONE);
				// The avatar is reset here because after logout the view would otherwise keep the
				// previous user's picture.
				fg_me_userpic.setImageResource(R.drawable.me_user);
			}else{
				isLogin=true;
				fg_me_loginName.setText(lsb.getLoginName());
				fg_me_rank.setText("排名：前"+rank);
				fg_me_logout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lsb.getFaceUrl(), fg_me_userpic, options);
			}
		}
	}
	
//	----------------------实现监听器--------------------------------------------
	class MyListener implements View.OnClickListener{
		/**
		 * One Intent field reused by every click; each case that uses it assigns a new Intent
		 * before calling startActivity.
		 */
		Intent intent=null;
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.fg_me_myinfo:    //我的信息
				if(isLogin)
					intent=new Intent(MeFragment.this.getActivity(), MyInfoActivity.class);
				else
					intent=new Intent(MeFragment.this.getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			// isToLogin is false, so a logged-out tap on the avatar only shows the notice and does
			// not open the login screen.
			case R.id.fg_me_userpic:   //用户头像
				intentTo(ChangeUserHead.class,false);
				getActivity().overridePendingTransition(R.anim.changehead_in, 0);
				break;
			case R.id.fg_me_mycoins:    //我的金币
				intentTo(MyCoinsActivity.class,true);
				break;
			case R.id.fg_me_mygifts:       //我的礼品
				intentTo(MyGiftsActivity.class,true);
				break;
			case R.id.fg_me_myactivities:   //我的活动
				intentTo(MyActivitiesActivity.class,true);
				break;
			// Interest settings, collection, downloads, help and about-us open without any login
			// check.
			case R.id.fg_me_favorset:     //兴趣设置
				intent=new Intent(MeFragment.this.getActivity(), FavorSetActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_me_mycollection:    //我的收藏
				intent=new Intent(MeFragment.this.getActivity(), MyCollectionActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_me_mydownload:
				intent=new Intent(MeFragment.this.getActivity(), MyDownLoadActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_me_qrcode:       //二维码扫描
				intentTo(CaptureActivity.class,true);
				break;
			case R.id.fg_me_changepsw:     //修改密码
				intentTo(ChangePswActivity.class,true);
				break;
			case R.id.fg_me_recommend:   //查看推荐码
				intentTo(RecommendCodeActivity.class,true);
				break;
			case R.id.fg_me_help:      //使用帮助
				intent=new Intent(MeFragment.this.getActivity(), HowToUseActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_me_aboutus:      //关于我们
				intent=new Intent(MeFragment.this.getActivity(), AboutusActivity.class);
				startActivity(intent);
				break;
			case R.id.fg_me_logout:     //退出登录
				// The dialog gets the fragment's handler and SURE_LOGOUT, so confirming it comes
				// back through handleMessage, which then calls logoutThd.
				DialogFartory.showDialogDouble(getActivity(), "提示", "是否退出登录?", handler, SURE_LOGOUT);
				break;
			}
		}
	}
	
	/**
	 * 判断是否登录而跳转
	 * @param _class 跳转类
	 * @param isToLogin 是否跳转
	 */
	private void intentTo(Class<?> _class,boolean isToLogin){
		// isLogin holds the state from the last checkUserInfo, so a login made elsewhere only
		// takes effect here after the next onResume.
		if(isLogin){
			Intent intent=new Intent(getActivity(), _class);
			startActivity(intent);
		}else{
			CommonMethod.makeNotice(getActivity(), "未登录");
			if(isToLogin){
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 退出登录
	 */
	private void logoutThd(){
		// The dialog is shown on the UI thread before the worker starts; it is dismissed when any
		// result message reaches the handler.
		progressDialog.show();
		new Thread(){
			public void run() {
				CommonMethod.logOut(getActivity(), handler);
			};
		}.start();
	}
	
	// Created on the main thread when the fragment is built, so every message, including results
	// from the logout worker thread, is handled on the UI thread.
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is cancelled for every message, including SURE_LOGOUT; logoutThd then
			// shows it again at once.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case ActivityInfoHelper.PUBLIC_LOGOUT_SUCCESS:      //退出成功
				CommonMethod.makeNotice(getActivity(), "退出成功");
				// Reloads the stored login state so the name, rank, logout row and avatar follow
				// whatever the logout left in preferences.
				checkUserInfo();
				break;
			case ActivityInfoHelper.PUBLIC_LOGOUT_FAIL:  //网络错误
				// The failure message must carry a non-null obj, whose text is shown as the
				// notice.
				CommonMethod.makeNotice(getActivity(), msg.obj.toString());
				break;
			case SURE_LOGOUT:
				logoutThd();
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here, not in onCreateView, means returning from login, logout or profile
		// screens redraws the header.
		checkUserInfo();  //检查用户信息
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a dialog left open by a logout still in progress from outliving the visible
		// fragment; the result may still arrive at the handler later.
		if(progressDialog!=null){
			progressDialog.cancel();
		}
	}

}
