// Stand-in for ShareSDK's one-key share UI (OnekeyShare): not the real SDK. show() opens no
// dialog and shares nothing; it logs (tag "ShareSDK") what the dialog would share.
package com.peltevia.xproject.sharesdk.tools;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private String text;
	private String platform;
	private boolean silent;
	private boolean dialogMode;
	private OnekeyShareTheme theme;

	/**
	 * Both arguments are dropped here, while ShareSDK's OnekeyShare uses them for the notification
	 * it shows during sharing.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void show(Context context) {
		Log.i("ShareSDK", "one-key share to " + platform + ": text=" + text + ", silent=" + silent
				+ ", dialogMode=" + dialogMode + ", theme=" + theme);
	}
}
