// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): a social sharing service, not rebuilt.
// Not the real SDK: it only hands out platforms whose share() logs what it would share.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
		Log.i(Platform.TAG, "initSDK (stand-in, no service contacted)");
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
