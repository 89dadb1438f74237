/*
 * Builds modal dialogs whose buttons report back through a caller's Handler: a confirm button
 * sends the given what code, and the caller decides what it means. Each method returns right after
 * show() without waiting for a click, so the result only ever arrives as a later message.
 * Cancelling with the back key sends nothing in any of them.
 */
package com.peltevia.xproject.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevia.xproject.R;

public class DialogFartory {

	/**
	 * The single button sends what as an empty message; the AlertDialog closes itself after the
	 * click.
	 */
	public static void showDialogSingle(Context context, String text,
			final Handler handler, final int what) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(what);
			}
		});
		builder.show();
	}

	/**
	 * No Handler is involved: the button only closes the dialog, so the caller never learns that
	 * it was seen.
	 */
	public static void showDialogSingle(Context context, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("友情提示");
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Confirm sends what and cancel always sends ActivityInfoHelper.DIALOG_CANCEL on the same
	 * handler, so that handler has to expect both codes.
	 */
	public static void showDialogDouble(Context context, String title, String text,
			final Handler handler, final int what) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(what);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(ActivityInfoHelper.DIALOG_CANCEL);
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Confirm sends what with index in arg1, so index 3 arrives as msg.arg1 == 3 and lets one what
	 * code act on a list position. Cancel sends nothing.
	 */
	public static void showDialogDouble(Context context, String title, String text,
			final Handler handler, final int what, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message message = handler.obtainMessage(what);
				message.arg1 = index;
				handler.sendMessage(message);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Shows the dialog_chooseupdata layout in the Dialog style. Commit sends successMsg with
	 * useCode in arg1, unless it is -1, in which case arg1 stays 0 as obtainMessage leaves it.
	 * Cancel sends failMsg.
	 */
	public static void myDialog(Context context, final Handler myHandler,
			String showStr, final int successMsg, final int failMsg,
			String commitBtnStr, final int useCode) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_chooseupdata, null);
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		TextView content = (TextView) view.findViewById(R.id.dialog_content);
		content.setText(showStr);
		Button commitBtn = (Button) view.findViewById(R.id.dialog_commit_btn);
		// A null label keeps the button text from the layout.
		if (commitBtnStr != null) {
			commitBtn.setText(commitBtnStr);
		}
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = myHandler.obtainMessage(successMsg);
				// -1 means no code to pass along
				if (useCode != -1) {
					message.arg1 = useCode;
				}
				myHandler.sendMessage(message);
				dialog.dismiss();
			}
		});
		Button cancleBtn = (Button) view.findViewById(R.id.dialog_cancle_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myHandler.sendEmptyMessage(failMsg);
				dialog.dismiss();
			}
		});
		dialog.setTitle("");
		// Touching outside does not close the dialog, so the user has to pick a button, though
		// back can still close it without a message.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}
}
