/*
 * Lets a signed-in user change the password. changePsw validates the three fields locally, then
 * posts the stored userId and sessionId with both passwords through postInfoThd. On success,
 * handler rewrites the saved login password and closes the screen. On an expired login (arg1 of
 * 1), it runs CommonMethod.logOut on a thread, shows a dialog, and finishes when that dialog's
 * DIALOG_SURE message returns.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码activity
 */
@SuppressLint("HandlerLeak")
public class ChangePswActivity extends BaseActivity {
	private static final int CHANGE_PSW_SUCCESS = 0x100;
	private static final int CHANGE_PSW_FAIL = 0x101;
	private EditText oldPswEt;
	private EditText newPswEt;
	private EditText newPswAginEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsw);
		setTitle("修改密码");
		initUI();
	}

	private void initUI() {
		oldPswEt = (EditText) findViewById(R.id.ac_changepsw_oldpsw);
		newPswEt = (EditText) findViewById(R.id.ac_changepsw_newpsw);
		newPswAginEt = (EditText) findViewById(R.id.ac_changepsw_aginnewpsw);
	}

	/**
	 * Checks run in order and only the first failure is shown. The new password must be 6 to 16
	 * characters inclusive, so "abc12" (5 characters) is rejected before the two new entries are
	 * compared.
	 */
	private void changePsw() {
		String oldPsw = oldPswEt.getText().toString();
		String newPsw = newPswEt.getText().toString();
		String newPswAgin = newPswAginEt.getText().toString();
		if ("".equals(oldPsw)) {
			CommonMethod.makeNotice(this, getString(R.string.old_pwd_err));
		} else if (newPsw.length() < 6 || newPsw.length() > 16) {
			CommonMethod.makeNotice(this, getString(R.string.new_pwd_form_err));
		} else if (!newPsw.equals(newPswAgin)) {
			CommonMethod.makeNotice(this, getString(R.string.pwd_diff_err));
		} else if (newPsw.equals(oldPsw)) {
			CommonMethod.makeNotice(this, getString(R.string.new_old_pwd_same_err));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The userId is turned into text by string concatenation, and the sessionId comes from
			// the stored detail login info.
			params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
			params.add(new BasicNameValuePair("sessionId", SharePreHelper.getDetailLoginInfo(this).getSessionId()));
			params.add(new BasicNameValuePair("oldPwd", oldPsw));
			params.add(new BasicNameValuePair("newPwd", newPsw));
			postInfoThd("/change-password", params, handler, CHANGE_PSW_SUCCESS, CHANGE_PSW_FAIL);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_changepsw_submit:
			changePsw();
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created with the instance, before onCreate, so changePsw and the logout
	 * thread can always reach it. Every message it handles, dialog ones included, first cancels
	 * the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case CHANGE_PSW_SUCCESS:
				// 保存的账号密码同步为新密码
				LoginSubmitBean lsb = SharePreHelper.getLoginInfo(ChangePswActivity.this);
				lsb.setLoginPwd(newPswEt.getText().toString());
				SharePreHelper.saveLoginInfo(ChangePswActivity.this, lsb);
				CommonMethod.makeNotice(ChangePswActivity.this, "修改成功");
				ChangePswActivity.this.finish();
				break;
			case CHANGE_PSW_FAIL:
				if (msg.arg1 == 1) {
					// 登录过期
					new Thread() {
						public void run() {
							CommonMethod.logOut(ChangePswActivity.this, handler);
						};
					}.start();
				} else {
					// obj is the error text from postInfoThd, which starts as an empty string, so
					// it is a String here.
					CommonMethod.makeNotice(ChangePswActivity.this, msg.obj.toString());
				}
				break;
			case ActivityInfoHelper.PUBLIC_LOGOUT_SUCCESS:
				// The dialog is given this handler and DIALOG_SURE, and the DIALOG_SURE case below
				// finishes the screen.
				DialogFartory.showDialogSingle(ChangePswActivity.this, "登录已过期,请重新登录", handler, ActivityInfoHelper.DIALOG_SURE);
				break;
			case ActivityInfoHelper.PUBLIC_LOGOUT_FAIL:
				CommonMethod.makeNotice(ChangePswActivity.this, msg.obj.toString());
				break;
			case ActivityInfoHelper.DIALOG_SURE:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
