/*
 * Lists the downloads stored through DBDownloadDao and lets the user play, expand, delete, share
 * or open the details of a row. initData loads downList once and hands it to MyDownloadAdapter
 * together with handler. Row buttons report back to handler with the row index in arg1. Deleting
 * takes two steps: the delete code opens a confirm dialog, which posts LIS_COMMIT_DELETE back with
 * the same index. Share results arrive through the activity's own handleMessage as a
 * Handler.Callback.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.MyDownloadAdapter;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.sharesdk.tools.ShareCommInfo;
import com.peltevia.xproject.sharesdk.tools.ShareUtils;
import com.peltevia.xproject.view.ShareView;

import java.util.ArrayList;

/**
 * 我的下载
 */
@SuppressLint("HandlerLeak")
public class MyDownLoadActivity extends BaseActivity implements Handler.Callback {
	private ListView listView;
	private MyDownloadAdapter adapter;
	private DBDownloadDao musicSql;
	private ArrayList<DownLoadMusicBean> downList;
	private ShareView shareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_mydownload);
		setTitle("我的下载");
		initUI();
		// initData must follow initUI, because it sets the adapter on the listView that initUI
		// binds.
		initData();
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.lis_child_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 交给主播放器播放已下载的列表
				CommonMethod.sendChannelList(MyDownLoadActivity.this, downList, position);
			}
		});
	}

	private void initData() {
		musicSql = new DBDownloadDao(this);
		// The adapter shows this same list object. handler edits it in place and then notifies, so
		// no copy needs to be kept in sync.
		downList = musicSql.query();
		adapter = new MyDownloadAdapter(this, downList, handler);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every callback message goes to ShareUtils, and returning true marks it as consumed.
		ShareUtils.handleShareCallBack(this, msg);
		return true;
	}

	/**
	 * Holds the title and id of the row being shared, so whichever channel button is tapped sends
	 * the same item.
	 */
	private class ShareItemCLick implements View.OnClickListener {
		private String title;
		private String id;

		public ShareItemCLick(String title, String id) {
			this.title = title;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llWeixin:
				ShareUtils.shareWeiXinFriend(MyDownLoadActivity.this, MyDownLoadActivity.this, title, id, "modelAuthorwareShare", ShareCommInfo.WEIXIN_CHAT, true, "", "", "");
				break;
			case R.id.weixin_friend:
				ShareUtils.shareWeiXinFriend(MyDownLoadActivity.this, MyDownLoadActivity.this, title, id, "modelAuthorwareShare", ShareCommInfo.WEIXIN_FRIEND, true, "", "", "");
				break;
			case R.id.qq_zone:
				ShareUtils.doShareQQ(MyDownLoadActivity.this, MyDownLoadActivity.this, title, id, "modelAuthorwareShare", true, "", "", "");
				break;
			case R.id.llSinaWeibo:
				ShareUtils.doSinaWeiboShare(MyDownLoadActivity.this, MyDownLoadActivity.this, title, id, "modelAuthorwareShare", true, "", "", "");
				break;
			}
			// The popup closes after any click, including an id that matches no case.
			shareView.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ActivityInfoHelper.LIS_HANDLER_CHILDLV_OPEN_BTN:// 展开或收起
				// Opening a closed row sets isOpen to 1 on that row and 0 on all others, so at
				// most one row is expanded. Tapping the open row only closes it. For example, with
				// row 1 open, arg1=3 leaves only row 3 open; arg1=3 again closes it.
				if (downList.get(msg.arg1).getIsOpen() == 0) {
					for (int i = 0; i < downList.size(); i++) {
						downList.get(i).setIsOpen(i == msg.arg1 ? 1 : 0);
					}
				} else {
					downList.get(msg.arg1).setIsOpen(0);
				}
				adapter.notifyDataSetChanged();
				break;
			case ActivityInfoHelper.LIS_HANDLER_CHILDLV_DELETE_BTN:// 询问删除
				// msg.arg1 is handed to the dialog, so the LIS_COMMIT_DELETE case can read the row
				// index from its own arg1.
				DialogFartory.showDialogDouble(MyDownLoadActivity.this, "友情提示", "确定删除？", handler, ActivityInfoHelper.LIS_COMMIT_DELETE, msg.arg1);
				break;
			case ActivityInfoHelper.LIS_COMMIT_DELETE:// 删除行、文件和数据库记录
				DownLoadMusicBean dmb = downList.get(msg.arg1);
				// The path is built from the SD path, the TEMP_PLAY_LIST folder and the file name
				// taken from the bean. The bean is passed along with the path.
				CommonMethod.deleteFile(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST + "/" + CommonMethod.getFileName(dmb.getFileName()), dmb, MyDownLoadActivity.this);
				// remove(int) deletes by index, and later rows shift down by one. The notify below
				// makes the adapter report positions from the shortened list.
				downList.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			case ActivityInfoHelper.LIS_HANDLER_SHARE_BTN:// 分享
				DownLoadMusicBean shareBean = downList.get(msg.arg1);
				shareView = new ShareView(MyDownLoadActivity.this, new ShareItemCLick(shareBean.getAuthorwareTitle(), shareBean.getAuthorwareId()));
				shareView.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case ActivityInfoHelper.LIS_HANDLER_DETAIL_BTN:// 详情
				Intent intent = new Intent(MyDownLoadActivity.this, CollectionDetailsActivity.class);
				// The details screen takes the bean from msg.obj rather than looking up arg1 in
				// downList.
				intent.putExtra("detailBean", (DownLoadMusicBean) msg.obj);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
