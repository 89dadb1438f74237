/*
 * Shows the user's recommend code and how many people they have recommended, and shares the code
 * by WeChat or SMS. onCreate requests "/recommend-code". handler stores the code in recommendCode,
 * which share() later puts into the outgoing message. The radio button chooses the channel. Share
 * results return through the Handler.Callback handleMessage.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharesdk.tools.ShareCommInfo;
import com.peltevia.xproject.sharesdk.tools.ShareUtils;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查看推荐码，并通过微信或短信分享
 */
@SuppressLint("HandlerLeak")
public class RecommendCodeActivity extends BaseActivity implements Handler.Callback {
	private static final int GET_CODE_SUCCESS = 0x100;
	private static final int GET_CODE_FAIL = 0x101;
	private TextView codeTv;
	private TextView personTv;
	private EditText phoneEt;
	private RadioButton wechatRb;
	/**
	 * The code starts as the empty string, so sharing before the reply arrives sends an empty code
	 * rather than null.
	 */
	private String recommendCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendcode);
		setTitle("查看推荐码");
		initUI();
		getRecommendCode();
	}

	private void initUI() {
		codeTv = (TextView) findViewById(R.id.ac_recomm_code);
		personTv = (TextView) findViewById(R.id.ac_recomm_person);
		phoneEt = (EditText) findViewById(R.id.ac_recommend_who);
		wechatRb = (RadioButton) findViewById(R.id.ac_recomm_wechat);
	}

	private void getRecommendCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/recommend-code", params, handler, GET_CODE_SUCCESS, GET_CODE_FAIL);
	}

	private void share() {
		String title = getString(R.string.app_name);
		String nickName = SharePreHelper.getDetailLoginInfo(this).getLoginName();
		// A missing login name becomes the empty string before it goes into the share text.
		if (nickName == null) {
			nickName = "";
		}
		// If the WeChat button is checked the code goes to a WeChat chat; in every other state the
		// SMS path is used.
		if (wechatRb.isChecked()) {
			ShareUtils.shareRecommedWeiXinFriend(this, this, title, ShareCommInfo.MODEL_RECOMMEND_REGISTER, ShareCommInfo.WEIXIN_CHAT, false, "", recommendCode, nickName);
		} else {
			String phone = phoneEt.getText().toString();
			// An empty phone field opens a message through sendMsg with no number. Otherwise
			// sendSMS sends straight to the typed number, and only that branch shows the "sent"
			// notice.
			if ("".equals(phone)) {
				ShareUtils.sendMsg(this, "", ShareCommInfo.MODEL_RECOMMEND_REGISTER, title, "", recommendCode, nickName);
			} else {
				ShareUtils.sendSMS(this, phone, ShareCommInfo.MODEL_RECOMMEND_REGISTER, title, "", recommendCode, nickName);
				CommonMethod.makeNotice(this, "短信已发送");
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_recomm_submit:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享结果回调
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Every share callback goes to ShareUtils, and returning true marks it as consumed.
		ShareUtils.handleShareCallBack(this, msg);
		return true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				try {
					JSONObject data = new JSONObject((String) msg.obj);
					// "recommendCode" is required and throws if absent. "recommendPeople" is
					// optional and leaves the count blank when missing.
					recommendCode = data.getString("recommendCode");
					codeTv.setText(recommendCode);
					personTv.setText("已推荐" + data.optString("recommendPeople") + "人");
				} catch (Exception e) {
					CommonMethod.makeNotice(RecommendCodeActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_CODE_FAIL:
				CommonMethod.makeNotice(RecommendCodeActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
