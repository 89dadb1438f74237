/*
 * Builds a loading dialog from the loading_dialogview layout and the myProgressDialog style. The
 * factory only configures it; the caller shows and closes it.
 */
package com.peltevia.xproject.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.peltevia.xproject.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建“加载中...”对话框（返回键可关闭，触摸外部不关闭），由调用者show()/cancel()
	 */
	public static MyProgressDialog createLoadingDialog(Context context) {
		// The layout is inflated with no parent because setContentView attaches it to the dialog's
		// window.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialogview, null);
		MyProgressDialog loadingDialog = new MyProgressDialog(context, R.style.myProgressDialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
}
