/*
 * A bottom-sheet style share menu. It inflates the share layout and sends clicks from all four
 * share rows to the listener the caller supplies, while the cancel button only closes the popup.
 * The window spans the full width, is as tall as its content, takes focus, and has a translucent
 * dark background. Showing the popup is left to the caller.
 */
package com.peltevia.xproject.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltevia.xproject.R;

/**
 * 分享对话框
 */
public class ShareView extends PopupWindow {
	private View mMenuView;
	private LinearLayout llWeixin;
	private LinearLayout llWeixinFriend;
	private LinearLayout llSinaWeibo;
	private LinearLayout llQQZone;

	/**
	 * itemsOnClick has to tell the four rows apart by the clicked view's id. This class does not
	 * dismiss the popup after an item click.
	 */
	public ShareView(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the layout is inflated without a parent, its root layout params are ignored, and
		// the window size comes from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.menu_share, null);
		llWeixin = (LinearLayout) mMenuView.findViewById(R.id.llWeixin);
		llWeixin.setOnClickListener(itemsOnClick);
		llWeixinFriend = (LinearLayout) mMenuView.findViewById(R.id.weixin_friend);
		llWeixinFriend.setOnClickListener(itemsOnClick);
		llSinaWeibo = (LinearLayout) mMenuView.findViewById(R.id.llSinaWeibo);
		llSinaWeibo.setOnClickListener(itemsOnClick);
		llQQZone = (LinearLayout) mMenuView.findViewById(R.id.qq_zone);
		llQQZone.setOnClickListener(itemsOnClick);
		TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the window and does not notify itemsOnClick.
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
