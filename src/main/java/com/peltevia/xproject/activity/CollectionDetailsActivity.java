/*
 * Shows one work's detail page. The state passed in the intent's DownLoadMusicBean is displayed at
 * once. getDetail then fetches fresh like and collect values plus HTML content, which the handler
 * loads into the WebView. Like and collect requests go through postInfoThd or CommonMethod and all
 * reply to the same handler. That handler updates favor, favorNum and collect and calls showState
 * to redraw the buttons. Sharing opens a ShareView whose item clicks call ShareUtils, and finish
 * always returns the current id, collect and favor state to the caller.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharesdk.tools.ShareCommInfo;
import com.peltevia.xproject.sharesdk.tools.ShareUtils;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.ShareView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 作品详情：网页内容，点赞、收藏、分享；关闭时把收藏和点赞状态返回
 */
@SuppressLint("HandlerLeak")
public class CollectionDetailsActivity extends BaseActivity implements Handler.Callback {
	private static final int GET_DETAIL_SUCCESS = 0x100;
	private static final int GET_DETAIL_FAIL = 0x101;
	private static final int FAVOR_SUCCESS = 0x102;
	private static final int FAVOR_FAIL = 0x103;
	private static final int COLLECT_SUCCESS = 0x104;
	private static final int CANCLE_COLLECT_SUCCESS = 0x105;
	private static final int COLLECT_FAIL = 0x106;
	private WebView webView;
	private Button favorBtn;
	private Button collectBtn;
	private ShareView shareView;
	/**
	 * The bean is read from the intent under "detailBean" in onCreate and dereferenced at once, so
	 * the screen needs it to start.
	 */
	private DownLoadMusicBean detailBean;
	private String authorwareId;
	/**
	 * favor and collect use 1 for yes and 0 for no, as showState reads them.
	 */
	private int favor;
	private int favorNum;
	private int collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_collectiondetails);
		detailBean = getIntent().getParcelableExtra("detailBean");
		authorwareId = detailBean.getAuthorwareId();
		favor = detailBean.getFavor();
		favorNum = detailBean.getFavorNum();
		collect = detailBean.getCollect();
		setTitle(detailBean.getAuthorwareTitle());
		initUI();
		// Drawing the intent's state first means the buttons show values before the detail request
		// returns.
		showState();
		getDetail();
	}

	private void initUI() {
		webView = (WebView) findViewById(R.id.ac_colletiondetails_webview);
		favorBtn = (Button) findViewById(R.id.ac_colletiondetails_favorbtn);
		collectBtn = (Button) findViewById(R.id.ac_colletiondetails_collection);
	}

	private void showState() {
		// Example: favor 1 with favorNum 8 gives "已赞(8)", and favor 0 gives "赞(8)".
		favorBtn.setText((favor == 1 ? "已赞" : "赞") + "(" + favorNum + ")");
		collectBtn.setText(collect == 1 ? "已收藏" : "收藏");
	}

	private void getDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		params.add(new BasicNameValuePair("authorwareId", authorwareId));
		postInfoThd("/authorware-detail", params, handler, GET_DETAIL_SUCCESS, GET_DETAIL_FAIL);
	}

	private void favor() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		params.add(new BasicNameValuePair("authorwareId", authorwareId));
		postInfoThd("/favor", params, handler, FAVOR_SUCCESS, FAVOR_FAIL);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_colletiondetails_favorbtn:
			// A request is sent only while the item is not liked; there is no un-like path here.
			if (favor == 0) {
				favor();
			}
			break;
		case R.id.ac_colletiondetails_collection:
			// The dialog is shown here because these collect calls do not go through postInfoThd.
			// The handler cancels it when their reply arrives.
			progressDialog.show();
			if (collect == 1) {
				// Collect and cancel both report failure as COLLECT_FAIL. Their success codes
				// differ so the handler knows whether to set collect to 1 or 0.
				CommonMethod.cancleCollect(this, authorwareId, 0, CANCLE_COLLECT_SUCCESS, COLLECT_FAIL, handler);
			} else {
				CommonMethod.collectAutherware(this, authorwareId, 0, COLLECT_SUCCESS, COLLECT_FAIL, handler);
			}
			break;
		case R.id.ac_colletiondetails_share:
			// The share panel opens only when isNeedDialogToUser returns false for this item.
			if (!CommonMethod.isNeedDialogToUser(this, detailBean)) {
				shareView = new ShareView(this, new ShareItemCLick(detailBean.getAuthorwareTitle(), authorwareId));
				shareView.showAtLocation((View) findViewById(R.id.ac_colletiondetails_bottombar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭时返回作品id、收藏和点赞状态
	 */
	@Override
	public void finish() {
		// This runs for every close, including BaseActivity's back button, so the caller always
		// gets RESULT_OK with the latest state. favorNum is not included.
		Intent intent = new Intent();
		intent.putExtra("authorwareId", authorwareId);
		intent.putExtra("isCollection", collect);
		intent.putExtra("favor", favor);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message delivered to this callback goes to ShareUtils.handleShareCallBack, and
		// returning true marks it handled.
		ShareUtils.handleShareCallBack(this, msg);
		return true;
	}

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
				ShareUtils.shareWeiXinFriend(CollectionDetailsActivity.this, CollectionDetailsActivity.this, title, id, "modelAuthorwareShare", ShareCommInfo.WEIXIN_CHAT, true, "", "", "");
				break;
			case R.id.weixin_friend:
				ShareUtils.shareWeiXinFriend(CollectionDetailsActivity.this, CollectionDetailsActivity.this, title, id, "modelAuthorwareShare", ShareCommInfo.WEIXIN_FRIEND, true, "", "", "");
				break;
			case R.id.qq_zone:
				ShareUtils.doShareQQ(CollectionDetailsActivity.this, CollectionDetailsActivity.this, title, id, "modelAuthorwareShare", true, "", "", "");
				break;
			case R.id.llSinaWeibo:
				ShareUtils.doSinaWeiboShare(CollectionDetailsActivity.this, CollectionDetailsActivity.this, title, id, "modelAuthorwareShare", true, "", "", "");
				break;
			}
			// The panel closes after any tap that reaches this listener, even one that matches no
			// share target.
			shareView.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case GET_DETAIL_SUCCESS:
				try {
					JSONObject data = new JSONObject((String) msg.obj);
					// The detail reply overwrites the values taken from the intent, so the
					// server's state is what gets shown and returned.
					favor = data.getInt("favor");
					favorNum = data.getInt("favorNum");
					collect = data.getInt("collect");
					showState();
					// The page is the HTML string in the reply's content field, loaded directly
					// rather than from a URL.
					webView.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);
				} catch (Exception e) {
					CommonMethod.makeNotice(CollectionDetailsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case FAVOR_SUCCESS:
				try {
					JSONObject data = new JSONObject((String) msg.obj);
					favor = data.getInt("favor");
					favorNum = data.getInt("favorNum");
					showState();
				} catch (Exception e) {
					CommonMethod.makeNotice(CollectionDetailsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case COLLECT_SUCCESS:
				collect = 1;
				showState();
				// Both collect outcomes set the needMainRefresh flag through SharePreHelper.
				SharePreHelper.setNeedMainRefresh(CollectionDetailsActivity.this, true);
				break;
			case CANCLE_COLLECT_SUCCESS:
				collect = 0;
				showState();
				SharePreHelper.setNeedMainRefresh(CollectionDetailsActivity.this, true);
				break;
			case GET_DETAIL_FAIL:
			case FAVOR_FAIL:
			case COLLECT_FAIL:
				CommonMethod.makeNotice(CollectionDetailsActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
