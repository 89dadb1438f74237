/*
 * Shows one meeting's details. onCreate sets the screen title from the "title" extra, binds the
 * views, then posts the "meetingId" extra to "/meeting-detail". The reply comes back to handler
 * under GET_DETAIL_SUCCESS or GET_DETAIL_FAIL. On success it fills the title, time and city views
 * and renders the "content" HTML in the WebView.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 会议详情
 */
@SuppressLint("HandlerLeak")
public class MeetingDetailsActivity extends BaseActivity {
	private static final int GET_DETAIL_SUCCESS = 0x100;
	private static final int GET_DETAIL_FAIL = 0x101;
	private TextView titleTv;
	private TextView timeTv;
	private TextView cityTv;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_meetingdetails);
		setTitle(getIntent().getStringExtra("title"));
		initUI();
		// The request must follow initUI, because handler writes into the views that initUI binds.
		getDetail();
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.ac_meetingdetail_title);
		timeTv = (TextView) findViewById(R.id.ac_meetingdetail_starttime);
		cityTv = (TextView) findViewById(R.id.ac_meetingdetail_city);
		webView = (WebView) findViewById(R.id.ac_meetingdetails_webview);
	}

	private void getDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getStringExtra yields null when the launching intent has no "meetingId", and that value
		// goes into the parameter unchanged.
		params.add(new BasicNameValuePair("meetingId", getIntent().getStringExtra("meetingId")));
		postInfoThd("/meeting-detail", params, handler, GET_DETAIL_SUCCESS, GET_DETAIL_FAIL);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is cancelled for every message, so it is already closed when any result
			// or error notice appears.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case GET_DETAIL_SUCCESS:
				try {
					// A malformed body or any missing key throws into the catch, which shows the
					// generic connection error. Views set before the failing key keep their new
					// text.
					JSONObject data = new JSONObject((String) msg.obj);
					titleTv.setText(data.getString("title"));
					timeTv.setText("时间：" + data.getString("times"));
					cityTv.setText("城市：" + data.getString("city"));
					// With a null base URL, "text/html" and "utf-8", the WebView renders the
					// server's HTML fragment as a page.
					webView.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);
				} catch (Exception e) {
					CommonMethod.makeNotice(MeetingDetailsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_DETAIL_FAIL:
				// On failure msg.obj holds the error text, and it is shown as is.
				CommonMethod.makeNotice(MeetingDetailsActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
