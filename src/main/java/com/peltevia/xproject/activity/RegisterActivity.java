/*
 * Registration form. getVerCode posts the phone number to "/send-code", and register posts every
 * field to "/register". handler chains the steps: a register success calls login(), which signs in
 * with the same account and password on a background thread. A login success shows a notice, sets
 * RESULT_OK and finishes the activity. A failure at any of the three steps shows msg.obj's text.
 * sexTag and the birthday button's text hold the two values that are not typed into an EditText.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册页activity
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	private EditText phoneNumEt;
	private EditText verCodeEt;
	private EditText accountEt;
	private EditText passwordEt;
	private EditText passwordAginEt;
	private EditText userNameEt;
	private EditText recommendCodeEt;
	private Button birthdayBtn;
	/** 0-无要求,1-男，2-女 */
	private int sexTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle("注册");
		initUI();
	}

	private void initUI() {
		phoneNumEt = (EditText) findViewById(R.id.ac_reg_phonenum);
		verCodeEt = (EditText) findViewById(R.id.ac_reg_vercode);
		accountEt = (EditText) findViewById(R.id.ac_reg_account);
		passwordEt = (EditText) findViewById(R.id.ac_reg_password);
		passwordAginEt = (EditText) findViewById(R.id.ac_reg_passwordagin);
		userNameEt = (EditText) findViewById(R.id.ac_reg_username);
		recommendCodeEt = (EditText) findViewById(R.id.ac_reg_recommendcode);
		birthdayBtn = (Button) findViewById(R.id.ac_reg_birthday);
	}

	/**
	 * 获取验证码
	 */
	private void getVerCode() {
		String tel = phoneNumEt.getText().toString();
		// Only a completely empty field is stopped here; any other text, including spaces, is
		// sent.
		if ("".equals(tel)) {
			CommonMethod.makeNotice(this, "请输入手机号");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		postInfoThd("/send-code", params, handler, ActivityInfoHelper.PUBLIC_GETVERCODE_SUCCESS, ActivityInfoHelper.PUBLIC_GETVERCODE_FAIL);
	}

	/**
	 * 注册
	 */
	private void register() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", phoneNumEt.getText().toString()));
		params.add(new BasicNameValuePair("code", verCodeEt.getText().toString()));
		params.add(new BasicNameValuePair("loginName", accountEt.getText().toString()));
		params.add(new BasicNameValuePair("loginPwd", passwordEt.getText().toString()));
		// Both password fields are sent as typed; no comparison is made before the request.
		params.add(new BasicNameValuePair("loginPwdAgain", passwordAginEt.getText().toString()));
		params.add(new BasicNameValuePair("userName", userNameEt.getText().toString()));
		params.add(new BasicNameValuePair("sex", "" + sexTag));
		// The birthday is whatever the button currently shows, so before a date is picked it is
		// the button's initial text.
		params.add(new BasicNameValuePair("birthday", birthdayBtn.getText().toString()));
		params.add(new BasicNameValuePair("recommendCode", recommendCodeEt.getText().toString()));
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/register", params, handler, ActivityInfoHelper.PUBLIC_REGISTER_SUCCESS, ActivityInfoHelper.PUBLIC_REGISTER_FAIL);
	}

	/**
	 * 注册成功后登录
	 */
	private void login() {
		// The bean is final so the anonymous thread can read it.
		final LoginSubmitBean lsb = new LoginSubmitBean();
		lsb.setLoginName(accountEt.getText().toString());
		lsb.setLoginPwd(passwordEt.getText().toString());
		// The dialog is shown here and cancelled by handler when the login result arrives.
		progressDialog.show();
		new Thread() {
			public void run() {
				// The login call runs off the main thread. Its result reaches handler's
				// PUBLIC_LOGIN_SUCCESS or PUBLIC_LOGIN_FAIL case.
				CommonMethod.login(RegisterActivity.this, lsb, handler);
			};
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_reg_getvercode:
			getVerCode();
			break;
		case R.id.ac_register_man:
			sexTag = 1;
			break;
		case R.id.ac_register_woman:
			sexTag = 2;
			break;
		case R.id.ac_reg_birthday:
			// The id is ignored by onCreateDialog, which always builds the date picker.
			showDialog(0);
			break;
		case R.id.ac_reg_submit:
			register();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens at today's date, read from a calendar for the China locale.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				DecimalFormat numberformat = new DecimalFormat("00");
				// monthOfYear is zero-based, hence the +1, and "00" pads to two digits. Picking 5
				// March 2000 gives "2000-03-05".
				birthdayBtn.setText(year + "-" + numberformat.format(monthOfYear + 1) + "-" + numberformat.format(dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case ActivityInfoHelper.PUBLIC_GETVERCODE_SUCCESS:
				CommonMethod.makeNotice(RegisterActivity.this, "验证码已发送");
				break;
			case ActivityInfoHelper.PUBLIC_REGISTER_SUCCESS:
				// Registration alone does not finish the screen; the activity closes only after
				// login() also succeeds.
				login();
				break;
			// 登录成功
			case ActivityInfoHelper.PUBLIC_LOGIN_SUCCESS:
				CommonMethod.makeNotice(RegisterActivity.this, "注册成功");
				// RESULT_OK tells the caller that both registration and login completed.
				RegisterActivity.this.setResult(RESULT_OK);
				RegisterActivity.this.finish();
				break;
			case ActivityInfoHelper.PUBLIC_GETVERCODE_FAIL:
			case ActivityInfoHelper.PUBLIC_REGISTER_FAIL:
			case ActivityInfoHelper.PUBLIC_LOGIN_FAIL:
				CommonMethod.makeNotice(RegisterActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
