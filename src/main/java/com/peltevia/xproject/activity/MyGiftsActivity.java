/*
 * Shows the gifts the user bought (type 1) or received (type 2), with pull-to-refresh. The type
 * field holds the current tab. The tab buttons set it and request again, a pull re-requests it,
 * and handler passes it to the adapter together with the parsed rows. Every reply also stops the
 * refresh animation and cancels the progress dialog.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.MyGiftsAdapter;
import com.peltevia.xproject.bean.MyGiftBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的礼品：已购买/已接收
 */
@SuppressLint("HandlerLeak")
public class MyGiftsActivity extends BaseActivity {
	private static final int GET_GIFTS_SUCCESS = 0x100;
	private static final int GET_GIFTS_FAIL = 0x101;
	private ListView listView;
	private MyGiftsAdapter adapter;
	/** 1-已购买，2-已接收 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_mygifts);
		setTitle("我的礼品");
		initUI();
		initPtr();
		getGifts(type);
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.activity_mygifts_listview);
		// The adapter starts on the initial type with no rows; data arrives only through
		// notifyChange.
		adapter = new MyGiftsAdapter(this, type, null);
		listView.setAdapter(adapter);
	}

	private void initPtr() {
		// The inherited ptrFrame must be set here before any reply, since handler calls
		// refreshComplete on it unconditionally.
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ac_mygifits_pcflayout);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getGifts(type);
			}
		});
	}

	private void getGifts(int giftType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		params.add(new BasicNameValuePair("type", "" + giftType));
		postInfoThd("/my-gifts", params, handler, GET_GIFTS_SUCCESS, GET_GIFTS_FAIL);
	}

	/**
	 * id, giftCategory, categoryName and state are required: getInt or getString throws, which
	 * fails the whole list. The time and person fields use optString and become empty strings when
	 * absent.
	 */
	private List<MyGiftBean> parseGifts(String data) throws Exception {
		List<MyGiftBean> list = new ArrayList<MyGiftBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyGiftBean mgb = new MyGiftBean();
			mgb.setId(obj.getInt("id"));
			mgb.setGiftCategory(obj.getInt("giftCategory"));
			mgb.setCategoryName(obj.getString("categoryName"));
			mgb.setState(obj.getInt("state"));
			mgb.setPurchaseTime(obj.optString("purchaseTime"));
			mgb.setGiveTime(obj.optString("giveTime"));
			mgb.setUsedTime(obj.optString("usedTime"));
			mgb.setRecerver(obj.optString("recerver"));
			mgb.setGiver(obj.optString("giver"));
			list.add(mgb);
		}
		return list;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mygifts_bought:
			// type is set before the request, so a later pull and the reply handling both use the
			// newly chosen tab.
			type = 1;
			getGifts(type);
			break;
		case R.id.activity_mygifts_received:
			type = 2;
			getGifts(type);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			ptrFrame.refreshComplete();
			switch (msg.what) {
			case GET_GIFTS_SUCCESS:
				try {
					// The adapter receives the current type along with the rows, so it can switch
					// between the bought and received forms.
					adapter.notifyChange(type, parseGifts((String) msg.obj));
				} catch (Exception e) {
					CommonMethod.makeNotice(MyGiftsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_GIFTS_FAIL:
				CommonMethod.makeNotice(MyGiftsActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
