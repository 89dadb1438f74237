/*
 * Gives activities a shared title-bar frame. onCreate installs the base layout and wires the back
 * button, the title and the right-hand button. Subclass layouts are then inflated under the bar,
 * either inside a ScrollView or directly. Subclasses must call super.onCreate before
 * setContentView or setViewInLine, because both inflate into views found there. postInfoThd runs
 * one POST on a worker thread and replies through the caller's Handler. It shows the loading
 * dialog, and the caller's handler cancels it.
 */
package com.peltevia.xproject.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.view.MyProgressDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 带标题栏的基础Activity：返回按钮、标题、右侧按钮，内容放在标题栏下方。
 */
public class BaseActivity extends FragmentActivity {
	/** 标题栏右侧按钮，setMoreBtn显示 */
	protected Button baseMore;
	/** 加载对话框 */
	protected MyProgressDialog progressDialog;
	/** 下拉刷新布局，由子类查找 */
	protected PtrClassicFrameLayout ptrFrame;

	private Button backBtn;
	private TextView titleName;
	private FrameLayout contentLayout;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super is used because setContentView is overridden below to inflate into the ScrollView,
		// which does not exist until this base layout is set.
		super.setContentView(R.layout.activity_base);
		backBtn = (Button) findViewById(R.id.activity_base_back);
		titleName = (TextView) findViewById(R.id.activity_base_titlename);
		baseMore = (Button) findViewById(R.id.activity_base_more);
		contentLayout = (FrameLayout) findViewById(R.id.activity_base_content);
		scrollView = (ScrollView) findViewById(R.id.activity_base_scrollview);
		progressDialog = MyProgressDialog.createLoadingDialog(this);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish is called on the instance, so a subclass override of finish, such as one
				// that sets a result, also runs when back is pressed.
				BaseActivity.this.finish();
			}
		});
	}

	/**
	 * 内容放在标题栏下的ScrollView里
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater.from(this).inflate(layoutResID, scrollView, true);
	}

	/**
	 * 内容直接放在标题栏下，不带ScrollView（列表、下拉刷新）
	 */
	public void setViewInLine(int layoutResID) {
		// Hiding the ScrollView lets list or pull-to-refresh content fill contentLayout without
		// being nested inside another scrolling container.
		scrollView.setVisibility(View.GONE);
		LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
	}

	/**
	 * 显示标题栏右侧按钮
	 */
	public void setMoreBtn(String text) {
		baseMore.setText(text);
		baseMore.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// setTitle calls from subclasses land here, so the text shows in the custom title bar.
		titleName.setText(title);
	}

	/**
	 * 在子线程中请求服务器，结果通过handler返回：成功 okWhat，obj为data的文本；
	 * 失败 failWhat，obj为错误提示，arg1为服务器返回码（网络错误为-1，1为登录过期）。
	 */
	protected void postInfoThd(final String path, final List<NameValuePair> params, final Handler handler, final int okWhat, final int failWhat) {
		progressDialog.show();
		new Thread() {
			public void run() {
				String err = "";
				String data = null;
				// The code stays -1 when the request or parsing fails before "code" is read. That
				// is how callers tell network and parse errors apart from server codes.
				int resultCode = -1;
				try {
					HttpEntity entity = HttpHelper.getInfoByPost(path, params, BaseActivity.this);
					String result = HttpHelper.entity2String(entity);
					// code and msg are read from the parseResultJson form, while data below comes
					// from the raw result text.
					JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
					resultCode = jObject.getInt("code");
					if (resultCode == 0) {
						// optString gives an empty string when data is absent, so a success
						// message never carries null.
						data = new JSONObject(result).optString("data");
					} else {
						err = jObject.getString("msg");
					}
				} catch (IOException e) {
					err = getString(R.string.connect_err_io);
				} catch (Exception e) {
					err = getString(R.string.connect_err_unkonw);
				} finally {
					// finally sends exactly one message per call, which handlers rely on to cancel
					// the dialog. If the code is non-zero but msg is missing, the message still
					// goes out as failWhat with that code in arg1 and the generic error text.
					Message msg;
					if (resultCode == 0) {
						msg = handler.obtainMessage(okWhat);
						msg.obj = data;
					} else {
						msg = handler.obtainMessage(failWhat);
						msg.obj = err;
						msg.arg1 = resultCode;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
