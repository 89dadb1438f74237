/*
 * Hosts the app's three main tabs as fragments in a ViewPager, with three title radio buttons and
 * a sliding cursor image. onCreate runs initData before initFragment, because the listening
 * fragment receives the channel and downloaded music lists taken from the launching intent.
 * initFragment runs before initUI, which hands fragmentList to the adapter, and initImage then
 * sizes the cursor from titleBtns. Tab clicks move the pager, and pager callbacks move the cursor
 * and recolor the titles, so titleBtns and fragmentList share one index order. initDialog may show
 * a prompt whose choice comes back through the handler, and the back key opens an exit dialog.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.MainViewPagerAdapter;
import com.peltevia.xproject.bean.ChannelGroupBean;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.fragment.ListeningFragment;
import com.peltevia.xproject.fragment.MeFragment;
import com.peltevia.xproject.fragment.SpeechFragment;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.service.MusicPlayService;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class MainActivity extends FragmentActivity {

	// ViewPager
	private ViewPager viewPager;
	// 试听 RadioButton
	private RadioButton titleListen;
	// 发声 RadioButton
	private RadioButton titleSpeech;
	// 我 RadioButton
	private RadioButton titleMe;

	// 标题按钮点击事件类
	private MyListener mls;

	// 放置fragment的集合
	private List<Fragment> fragmentList;

	private ListeningFragment listeningFragment;
	private MeFragment meFragment;
	private SpeechFragment speechFragment;

	private List<RadioButton> titleBtns;

    // 游标
	private ImageView image;
	// 动画图片宽度
	private int bmpW;

    // 频道信息
    private ArrayList<ChannelGroupBean> channelInfoList;
    // 已下载的音乐
    private ArrayList<DownLoadMusicBean> musicList;

    /**
     * Codes passed to showDialogDouble and startCharityDialog; the handler starts RegisterActivity
     * for REGISTERTYPE and MyInfoActivity for MYINFOTYPE.
     */
    private static final int  REGISTERTYPE =  0;
    private static final int  MYINFOTYPE =  1;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		// 初始化fragment
		initFragment();
		// 初始化UI控件
		initUI();
		// 初始化游标
		initImage();

		// 登录提示
		initDialog();
	}

	/**
	 * 初始化参数(频道信息、下载音乐信息)
	 */
	private void initData() {
		Intent intent = getIntent();
		// Both lists arrive as parcelable extras; if the caller left them out they are null, and
		// they are passed to the fragment as is.
		channelInfoList = intent.getParcelableArrayListExtra("SPLASH_CHANEL_INFO");
		musicList = intent.getParcelableArrayListExtra("SPLASH_DOWN_MUSIC_ALL_INFO");
	}

	/**
	 * 初始化fragment
	 */
	public void initFragment() {
        listeningFragment = new ListeningFragment();
        listeningFragment.setChannelInfoList(channelInfoList);
        listeningFragment.setMusicList(musicList);
		meFragment = new MeFragment();
		speechFragment = new SpeechFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(listeningFragment);
		fragmentList.add(speechFragment);
		fragmentList.add(meFragment);
	}

	/**
	 * 初始化全部UI
	 */
	public void initUI() {
		mls = new MyListener();
		titleBtns = new ArrayList<RadioButton>();

		titleListen = (RadioButton) findViewById(R.id.activity_main_listening);
		titleSpeech = (RadioButton) findViewById(R.id.activity_main_speech);
		titleMe = (RadioButton) findViewById(R.id.activity_main_me);
		titleListen.setOnClickListener(mls);
		titleSpeech.setOnClickListener(mls);
		titleMe.setOnClickListener(mls);
		titleBtns.add(titleListen);
		titleBtns.add(titleSpeech);
		titleBtns.add(titleMe);

		viewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);
		// A limit of size minus one, here 2, keeps all three fragments alive while off screen.
		viewPager.setOffscreenPageLimit(titleBtns.size() - 1);
		viewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化游标位置和大小
	 */
	public void initImage(){
		image = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The cursor is one tab's share of the screen width; for example, a 1080 px wide screen
		// gives 360 px.
		bmpW = screenW / titleBtns.size();

		image.setMinimumWidth(bmpW);
		image.setMaxWidth(bmpW);
	}
	
	private void initDialog(){
		
		// Status 2 passes MYINFOTYPE to startCharityDialog, and status 3 shows nothing. Otherwise,
		// an empty session id leads to the registration prompt when isFirstCollect is "1", and a
		// non-empty one leads to the info prompt when isSecondCollect is "1".
		int status = SharePreHelper.getIfCanControl(this);
		if(status==2){
			CommonMethod.startCharityDialog(MainActivity.this, MYINFOTYPE);
		}else if(status!=2&&status!=3){
			if("".equals(SharePreHelper.getDetailLoginInfo(this).getSessionId())){
				String	isFirstCollect = CommonMethod.readUserBaseInfo(this, "isFirstCollect");
				if(isFirstCollect!=null&&isFirstCollect.equals("1")){
					//请登录显示alertdialog
					DialogFartory.showDialogDouble(this, "友情提示", "推荐您成为我们的会员", handler, REGISTERTYPE);
				}
			}else{
				String	isSecondCollect = CommonMethod.readUserBaseInfo(this, "isSecondCollect");
				if(isSecondCollect!=null&&isSecondCollect.equals("1")){
					//请填写第二次信息
					DialogFartory.showDialogDouble(this, "友情提示", "完善信息以便我们给你更好的服务", handler, MYINFOTYPE);
				}
			}
		}
	}

	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishes, stops MusicPlayService, then ends the process with System.exit(0).
				MainActivity.this.finish();
				Intent audioserve = new Intent(MainActivity.this, MusicPlayService.class);
				stopService(audioserve);
				System.exit(0);
			}
		});

		// The task moves to the back while the service is not stopped, so playback can continue.
		builder.setNeutralButton("后台播放", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 转入后台运行
				MainActivity.this.moveTaskToBack(true);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press opens the dialog, so holding the key down does not
		// stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exitDialog();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    // Calls changeBottomUI2Text on the speech fragment on every tab click, before the
		    // pager moves.
		    speechFragment.changeBottomUI2Text();

			switch (v.getId()) {
			case R.id.activity_main_listening:
				// Page indexes 0, 1 and 2 match the order the fragments were added in
				// initFragment.
				viewPager.setCurrentItem(0);
				break;
			case R.id.activity_main_speech:
				viewPager.setCurrentItem(1);
				break;
			case R.id.activity_main_me:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			speechFragment.changeBottomUI2Text();
			// The cursor's left margin follows the drag: page index times bmpW plus the fraction
			// scrolled times bmpW. With bmpW 360, position 1 and offset 0.5 give 360 + 180 = 540
			// px.
			llp.leftMargin = (int) ((double) (position * bmpW) + (positionOffset * bmpW));
			image.setLayoutParams(llp);
		}

		@Override
		public void onPageSelected(int position) {
			// Checks the matching title button and colors it blue, with all others set to
			// textcolor.
			titleBtns.get(position).setChecked(true);
			for (int i = 0; i < titleBtns.size(); i++) {
				if (i == position) {
					titleBtns.get(i).setTextColor(getResources().getColor(R.color.blue));
				} else {
					titleBtns.get(i).setTextColor(getResources().getColor(R.color.textcolor));
				}
			}
		}
	}

	/**
	 * Posts userId to /user-recommend on a worker thread. When result.code is 0 and the parsed
	 * data list is non-empty, it broadcasts the list with MY_ADDDOWNLOADMUSIC_ACTION under the
	 * extra "addList". Any exception, including a JSON parse failure, is caught and ends the
	 * thread without a broadcast.
	 */
	private void getDownLoadList() {

		new Thread() {
			@Override
			public void run() {
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(MainActivity.this))));

					HttpEntity entity = HttpHelper.getInfoByPost("/user-recommend", params, MainActivity.this);
					String result = HttpHelper.entity2String(entity);
					JSONObject resultJsonObject = new JSONObject(result);
					int resultCode = resultJsonObject.getJSONObject("result").getInt("code");

					if (resultCode == 0) {

					/*
					 * 解析用户下载列表json格式
					 */
						ArrayList<DownLoadMusicBean> currentList = DownLoadMusicBean.parseInfo(
								resultJsonObject.getString("data"), true);
						if (currentList != null)
							if (currentList.size() != 0) {

								Intent intent = new Intent();
								intent.setAction(ReceiverActions.MY_ADDDOWNLOADMUSIC_ACTION);
								intent.putParcelableArrayListExtra("addList",
										currentList);
								MainActivity.this.sendBroadcast(intent);
							}

					}

				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread, where it was created; each case starts its activity without
	 * finishing this one.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTERTYPE:
				Intent intentRegister = new Intent(MainActivity.this,RegisterActivity.class);
				startActivity(intentRegister);
				break;
			case MYINFOTYPE:
				Intent myInfoRegister = new Intent(MainActivity.this,MyInfoActivity.class);
				startActivity(myInfoRegister);
				break;
			default:
				break;
			}
		}
		
	};
	
}
