/*
 * Shows the user's coin balance and reward history, and opens RechargeActivity. The reward list is
 * requested once in onCreate. The balance is requested on every onResume, so coming back from a
 * recharge shows the new figure. Both replies reach the same handler, told apart by message code:
 * the balance uses ActivityInfoHelper's shared codes, the rewards use this class's own 0x100 and
 * 0x101. Both failure codes share one branch.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.MyRewardsAdapter;
import com.peltevia.xproject.bean.MyRewardBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的金币：余额、打赏记录、充值入口
 */
@SuppressLint("HandlerLeak")
public class MyCoinsActivity extends BaseActivity {
	private static final int GET_REWARDS_SUCCESS = 0x100;
	private static final int GET_REWARDS_FAIL = 0x101;
	private TextView coinNumTv;
	private ListView rewardsLv;
	private MyRewardsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_mycoins);
		setTitle("我的金币");
		initUI();
		getRewards();
	}

	private void initUI() {
		coinNumTv = (TextView) findViewById(R.id.activity_mycoins_num);
		rewardsLv = (ListView) findViewById(R.id.ac_myrewards_list);
		// The adapter starts with a null list and receives rows only through notifyData, once the
		// rewards reply has been parsed.
		adapter = new MyRewardsAdapter(this, null);
		rewardsLv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 充值返回后刷新余额
		getMyCoin();
	}

	private void getMyCoin() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/my-coin", params, handler, ActivityInfoHelper.PUBLIC_GET_MYCOIN_SUCCESS, ActivityInfoHelper.PUBLIC_GET_MYCOIN_FAIL);
	}

	private void getRewards() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/my-rewards", params, handler, GET_REWARDS_SUCCESS, GET_REWARDS_FAIL);
	}

	/**
	 * Turns the JSON array into MyRewardBean objects. getString throws on any missing "name",
	 * "time" or "coin", so one bad element fails the whole parse. The handler then shows the
	 * generic error instead of a partial list.
	 */
	private List<MyRewardBean> parseRewards(String data) throws Exception {
		List<MyRewardBean> list = new ArrayList<MyRewardBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MyRewardBean mrb = new MyRewardBean();
			mrb.setName(obj.getString("name"));
			mrb.setTime(obj.getString("time"));
			mrb.setCoin(obj.getString("coin"));
			list.add(mrb);
		}
		return list;
	}

	/**
	 * Only the recharge button is handled; any other view id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mycoins_recharge:
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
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
			switch (msg.what) {
			case ActivityInfoHelper.PUBLIC_GET_MYCOIN_SUCCESS:
				try {
					// "coin" must parse as an int and is turned into text with the empty-string
					// prefix. A missing or non-numeric value lands in the catch.
					coinNumTv.setText("" + new JSONObject((String) msg.obj).getInt("coin"));
				} catch (Exception e) {
					CommonMethod.makeNotice(MyCoinsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_REWARDS_SUCCESS:
				try {
					adapter.notifyData(parseRewards((String) msg.obj));
				} catch (Exception e) {
					CommonMethod.makeNotice(MyCoinsActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case ActivityInfoHelper.PUBLIC_GET_MYCOIN_FAIL:
			// Both request failures fall through to the same notice, which shows msg.obj's text.
			case GET_REWARDS_FAIL:
				CommonMethod.makeNotice(MyCoinsActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
