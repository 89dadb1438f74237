/*
 * Shows one news article. The intent supplies the title and the article id. getDetail posts that
 * id to "/press-detail" through postInfoThd, and the handler loads the reply's content field as
 * HTML into the WebView or shows the error text.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 新闻详情
 */
@SuppressLint("HandlerLeak")
public class ConductActivity extends BaseActivity {
	private static final int GET_DETAIL_SUCCESS = 0x100;
	private static final int GET_DETAIL_FAIL = 0x101;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setViewInLine puts the WebView directly under the title bar rather than inside
		// BaseActivity's ScrollView.
		setViewInLine(R.layout.activity_conduct);
		setTitle(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.ac_conduct_webview);
		getDetail();
	}

	private void getDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the intent's id is sent; no user or session fields go with this request.
		params.add(new BasicNameValuePair("id", getIntent().getStringExtra("id")));
		postInfoThd("/press-detail", params, handler, GET_DETAIL_SUCCESS, GET_DETAIL_FAIL);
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
					// A reply without content throws here and is shown as the generic
					// unknown-error notice.
					webView.loadDataWithBaseURL(null, data.getString("content"), "text/html", "utf-8", null);
				} catch (Exception e) {
					CommonMethod.makeNotice(ConductActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_DETAIL_FAIL:
				CommonMethod.makeNotice(ConductActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
