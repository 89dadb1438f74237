/*
 * Starts an Alipay payment as soon as it is constructed: payToAli runs the SDK's blocking
 * PayTask.pay on a new thread, and the result string comes back as a message to mHandler. The
 * handler runs on the Looper of the thread that built this object. It parses the string with
 * Result and shows a toast chosen by resultStatus, refreshing coins on success. The context must
 * be an Activity, and on the success path a RechargeActivity.
 */
package com.peltevia.xproject.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.peltevia.xproject.R;
import com.peltevia.xproject.activity.RechargeActivity;

@SuppressLint("HandlerLeak")
public class AliPay {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private Context mContext;
	private String payUrl;

	public AliPay(Context context, String payInfo) {
		this.mContext = context;
		this.payUrl = payInfo;

		payToAli();
	}

	/**
	 * Created by a field initializer, which runs before the constructor body, so the handler
	 * exists before payToAli starts the thread that posts to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// Only status 9000 calls getMyCoinThd. Status 8000 has its own message, and any
				// other value, null included, shows the failure string.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, mContext.getString(R.string.poa_paysuccess),
							Toast.LENGTH_SHORT).show();
					((RechargeActivity) mContext).getMyCoinThd();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, mContext.getString(R.string.poa_payconfirm),
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(mContext, mContext.getString(R.string.poa_payfail),
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, mContext.getString(R.string.poa_result) + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	public void payToAli() {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) mContext);
				String result = alipay.pay(payUrl);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
