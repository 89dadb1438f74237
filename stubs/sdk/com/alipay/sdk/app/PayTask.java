// Stand-in for the Alipay SDK's PayTask: billing, not rebuilt; not the real SDK.
// pay() charges nothing and answers unpaid (resultStatus 6001, user cancelled). Only a test may
// change the answer, through setTestResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static final String UNPAID = "6001";
	private static volatile String testResultStatus = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Test only: the resultStatus later pay() calls answer ("9000" paid); null restores 6001. */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus == null ? UNPAID : resultStatus;
	}

	/**
	 * Returns at once and shows nothing; the real pay blocks its thread while the user pays.
	 */
	public String pay(String orderInfo) {
		String status = testResultStatus;
		Log.i("PayTask", "pay (stand-in, nothing charged): " + orderInfo + " -> " + status);
		String memo = UNPAID.equals(status) ? "用户中途取消" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
