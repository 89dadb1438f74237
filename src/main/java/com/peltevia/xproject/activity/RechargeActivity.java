/*
 * Recharge screen. onCreate fetches the exchange rate and the current balance. While the user
 * types an amount, showAddCoin previews amount × rate coins. The Alipay button posts the typed
 * amount to "/recharge-order" and hands the returned "orderInfo" to a new AliPay. One handler
 * serves the rate, order and shared balance codes inside a single try, so a parse error in any of
 * them shows the generic message.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.alipay.AliPay;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 充值：按服务器的比例计算金币，支付宝下单支付
 */
@SuppressLint("HandlerLeak")
public class RechargeActivity extends BaseActivity {
	private static final int GET_RATE_SUCCESS = 0x100;
	private static final int GET_RATE_FAIL = 0x101;
	private static final int GET_ORDER_SUCCESS = 0x102;
	private static final int GET_ORDER_FAIL = 0x103;
	private TextView myCoinTv;
	private TextView rateTv;
	private EditText priceEt;
	private TextView addCoinTv;
	/** 每元兑换的金币数 */
	private int rate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setTitle("充值");
		initUI();
		getRate();
		getMyCoinThd();
	}

	private void initUI() {
		myCoinTv = (TextView) findViewById(R.id.ac_recharge_zbnum);
		rateTv = (TextView) findViewById(R.id.ac_recharge_rate);
		priceEt = (EditText) findViewById(R.id.ac_recharge_price);
		addCoinTv = (TextView) findViewById(R.id.ac_recharge_addzb);
		priceEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The preview is recalculated after every edit of the amount field.
				showAddCoin();
			}
		});
	}

	/**
	 * Empty or non-integer input counts as 0. With rate 10, typing "25" shows 250, while "2.5"
	 * fails parseInt and shows 0.
	 */
	private void showAddCoin() {
		int amount = 0;
		try {
			amount = Integer.parseInt(priceEt.getText().toString());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		addCoinTv.setText("可得金币：" + amount * rate);
	}

	private void getRate() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/recharge-rate", params, handler, GET_RATE_SUCCESS, GET_RATE_FAIL);
	}

	/**
	 * 从服务器刷新金币余额（支付成功后AliPay调用）
	 */
	public void getMyCoinThd() {
		// The shared ActivityInfoHelper codes send this reply to the same balance case used on the
		// first load, so calling it again after payment updates myCoinTv.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/my-coin", params, handler, ActivityInfoHelper.PUBLIC_GET_MYCOIN_SUCCESS, ActivityInfoHelper.PUBLIC_GET_MYCOIN_FAIL);
	}

	private void getOrder() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		// The amount is sent as the raw field text, not the parsed value used for the preview.
		params.add(new BasicNameValuePair("amount", priceEt.getText().toString()));
		postInfoThd("/recharge-order", params, handler, GET_ORDER_SUCCESS, GET_ORDER_FAIL);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_recharge_alipay:
			getOrder();
			break;
		case R.id.ac_recharge_weixinpay:
			CommonMethod.makeNotice(this, "暂不支持微信支付");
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
			try {
				switch (msg.what) {
				case GET_RATE_SUCCESS:
					rate = new JSONObject((String) msg.obj).getInt("rate");
					rateTv.setText("1元=" + rate + "金币");
					// The preview is refreshed once the rate arrives, so an amount typed before
					// the reply gets the right figure.
					showAddCoin();
					break;
				case ActivityInfoHelper.PUBLIC_GET_MYCOIN_SUCCESS:
					myCoinTv.setText("" + new JSONObject((String) msg.obj).getInt("coin"));
					break;
				case GET_ORDER_SUCCESS:
					// AliPay在主线程创建，支付结果通过它的handler返回
					new AliPay(RechargeActivity.this, new JSONObject((String) msg.obj).getString("orderInfo"));
					break;
				case GET_RATE_FAIL:
				case ActivityInfoHelper.PUBLIC_GET_MYCOIN_FAIL:
				case GET_ORDER_FAIL:
					CommonMethod.makeNotice(RechargeActivity.this, msg.obj.toString());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				CommonMethod.makeNotice(RechargeActivity.this, getString(R.string.connect_err_unkonw));
			}
		}
	};
}
