// Stand-in for ShareSDK's Platform: a social sharing service, not rebuilt; not the real SDK.
// share() logs what it would share (tag "ShareSDK") and reports onComplete to the listener, or
// onError when a test has called setTestShareError with a non-null error.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	static final String TAG = "ShareSDK";
	private static final int ACTION_SHARE = 9;

	private static volatile Throwable testShareError;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	/** Test only: a non-null error makes every later share() report onError; null restores onComplete. */
	public static void setTestShareError(Throwable error) {
		testShareError = error;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports to the listener at once on the calling thread and never calls onCancel, whereas the
	 * real SDK shares through the platform's service.
	 */
	public void share(ShareParams sp) {
		Log.i(TAG, "share to " + name + ": " + sp);
		if (listener == null) {
			return;
		}
		Throwable error = testShareError;
		if (error != null) {
			listener.onError(this, ACTION_SHARE, error);
		}else {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String site;
		private String siteUrl;
		private String url;
		private int shareType;
		private Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		@Override
		public String toString() {
			return "title=" + title + ", titleUrl=" + titleUrl + ", text=" + text + ", site=" + site
					+ ", siteUrl=" + siteUrl + ", url=" + url + ", shareType=" + shareType
					+ ", image=" + (imageData != null);
		}
	}
}
