/*
 * Resets a forgotten password with two requests. getVerCode sends the phone number to
 * "/send-code", and resetPwd sends the phone, the code and the new password twice to
 * "/forgot-password". Both go through postInfoThd. The handler cancels the loading dialog, shows
 * the outcome, and closes the screen only after a successful reset.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码activity
 */
@SuppressLint("HandlerLeak")
public class ForgotPwdActivity extends BaseActivity {
	/**
	 * These codes share one switch with ActivityInfoHelper's verification codes, so their values
	 * must differ from those or the switch will not compile.
	 */
	private static final int RESET_PWD_SUCCESS = 0x100;
	private static final int RESET_PWD_FAIL = 0x101;
	private EditText phoneNumEt;
	private EditText verCodeEt;
	private EditText newPwdEt;
	private EditText newPwdAginEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		setTitle("忘记密码");
		initUI();
	}

	private void initUI() {
		phoneNumEt = (EditText) findViewById(R.id.ac_forgot_phonenum);
		verCodeEt = (EditText) findViewById(R.id.ac_forgot_vercode);
		newPwdEt = (EditText) findViewById(R.id.ac_forgot_newpwd);
		newPwdAginEt = (EditText) findViewById(R.id.ac_forgot_aginnewpwd);
	}

	private void getVerCode() {
		String tel = phoneNumEt.getText().toString();
		// Only an empty phone field is caught here; no format check is made before sending.
		if ("".equals(tel)) {
			CommonMethod.makeNotice(this, "请输入手机号");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		postInfoThd("/send-code", params, handler, ActivityInfoHelper.PUBLIC_GETVERCODE_SUCCESS, ActivityInfoHelper.PUBLIC_GETVERCODE_FAIL);
	}

	private void resetPwd() {
		// The fields are sent exactly as typed, with no local checks. Any rejection reaches the
		// handler as RESET_PWD_FAIL and is shown from its text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", phoneNumEt.getText().toString()));
		params.add(new BasicNameValuePair("code", verCodeEt.getText().toString()));
		params.add(new BasicNameValuePair("loginPwd", newPwdEt.getText().toString()));
		params.add(new BasicNameValuePair("loginPwdAgain", newPwdAginEt.getText().toString()));
		postInfoThd("/forgot-password", params, handler, RESET_PWD_SUCCESS, RESET_PWD_FAIL);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_forgot_getvercode:
			getVerCode();
			break;
		case R.id.ac_forgot_submit:
			resetPwd();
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
			case ActivityInfoHelper.PUBLIC_GETVERCODE_SUCCESS:
				CommonMethod.makeNotice(ForgotPwdActivity.this, "验证码已发送");
				break;
			case RESET_PWD_SUCCESS:
				CommonMethod.makeNotice(ForgotPwdActivity.this, "密码重置成功");
				ForgotPwdActivity.this.finish();
				break;
			case ActivityInfoHelper.PUBLIC_GETVERCODE_FAIL:
			case RESET_PWD_FAIL:
				// obj is the error text postInfoThd sets, which starts as an empty string, so it
				// is a String here.
				CommonMethod.makeNotice(ForgotPwdActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
