/*
 * Builds share text and links, then sends them to Sina Weibo, QZone, WeChat or SMS. Every path
 * fills a stored template through handleText, which substitutes nickname, count, title and invite
 * code. The network shares add a detail-page URL built by handleId. The QZone and WeChat paths
 * register a listener that posts a ShareCommInfo result code to the caller's Handler.Callback, and
 * handleShareCallBack turns that code into a notice. The Weibo path hands everything to
 * OnekeyShare and never posts to callback.
 */
package com.peltevia.xproject.sharesdk.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;

import java.util.HashMap;
import java.util.List;

/**
 * 用于分享
 */
public class ShareUtils {

	/**
	 * 新浪微博分享
	 */
	public static void doSinaWeiboShare(final Context context, final Handler.Callback callback, String title, String id, String tag, boolean isAuthorware, String num, String inviteCode, String nickName) {
		// OnekeyShare runs its own platform UI, so no result code reaches callback from this
		// method.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		String shareUrl = null;
		// Both branches append handleId, so a null id yields the bare detail URL; for id 42 the
		// meeting branch gives the meeting-detail path plus ?share=1&id=42.
		if (isAuthorware) {
			shareUrl = "http://m.share-host.example/authorware-detail" + handleId(id);
		}else {
			shareUrl = "http://m.share-host.example/meeting-detail" + handleId(id);
		}
		// 分享内容
		if (title != null) {
			// With a title, the text is the filled template, one space, then the URL; without one,
			// only the app name is sent and the URL is dropped.
			oks.setText(handleText(context, title, tag, num, inviteCode, nickName) + " " + shareUrl);
		}else {
			oks.setText(context.getString(R.string.app_name));
		}
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.setPlatform(SinaWeibo.NAME);
		oks.setDialogMode();// 以对话框的形式显示
		// 显示分享菜单
		oks.show(context);
	}

	public static void doShareQQ(final Context context, final Handler.Callback callback, final String title, String id, String tag, boolean isAuthorware, String num, String inviteCode, String nickName) {
		// Unlike the WeChat methods below, this one initializes ShareSDK itself before looking up
		// the platform.
		ShareSDK.initSDK(context);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		String shareUrl = null;
		if (isAuthorware) {
			shareUrl = "http://m.share-host.example/authorware-detail" + handleId(id);
		}else {
			shareUrl = "http://m.share-host.example/meeting-detail" + handleId(id);
		}
		sp.setTitleUrl(shareUrl);
		// The same URL is used three times: as the title link, as the site link, and appended to
		// the text.
		sp.setText(handleText(context, title, tag, num, inviteCode, nickName) + " " + shareUrl);
		sp.setSite("示例站点");
		sp.setSiteUrl(shareUrl);
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

				// Each outcome maps to one ShareCommInfo code with no extras, so the callback
				// cannot tell which platform, action or error produced it.
				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_FAIL, callback);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_SUCCESS, callback);
			}

			@Override
			public void onCancel(Platform platform, int action) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_CANCLE, callback);
			}
		});
		// 执行图文分享
		qzone.share(sp);
	}
	
	/**
	 * @param weixinType 微信好友:Wechat;微信朋友圈:WechatMoments
	 */
	public static void shareWeiXinFriend(final Context context, final Handler.Callback callback, String title, String id, String tag, String weixinType, boolean isAuthorware, String num, String inviteCode, String nickName) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// 网页分享
		sp.setShareType(4);

		String shareUrl;
		// Here a null id gives an empty URL, whereas the QZone and Weibo paths still link to the
		// bare detail page.
		if (id == null) {
			shareUrl = "";
		}else {
			if (isAuthorware) {// 声集
				shareUrl = "http://m.share-host.example/authorware-detail" + handleId(id);
			}else {// 会议
				shareUrl = "http://m.share-host.example/meeting-detail" + handleId(id);
			}
		}
		sp.setUrl(shareUrl);
		sp.setTitle(title);
		// Two spaces separate the template text from the URL here, one space in the other methods.
		sp.setText(handleText(context, title, tag, num, inviteCode, nickName) + "  " + shareUrl);
		// The app icon is decoded on every call and sent as the share image.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		sp.setImageData(bitmap);
		Platform plat = ShareSDK.getPlatform(weixinType);
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_FAIL, callback);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_SUCCESS, callback);
			}

			@Override
			public void onCancel(Platform platform, int action) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_CANCLE, callback);
			}
		});
		// 执行图文分享
		plat.share(sp);
	}

	/**
	 * 无图片 用的是 Wechat(微信好友)
	 */
	public static void shareRecommedWeiXinFriend(final Context context, final Handler.Callback callback, String title, String tag, String weixinType, boolean isAuthorware, String num, String inviteCode, String nickName) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// 网页分享
		sp.setShareType(4);

		// The link is the stored appDownUrl value rather than a detail page, and the text carries
		// no appended URL.
		String appDownUrl = CommonMethod.readUserBaseInfo(context, "appDownUrl");
		sp.setUrl(appDownUrl);
		sp.setTitle(title);
		String shareContent = handleText(context, title, tag, num, inviteCode, nickName);
		sp.setText(shareContent);

		Platform plat = ShareSDK.getPlatform("Wechat");
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_FAIL, callback);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_SUCCESS, callback);
			}

			@Override
			public void onCancel(Platform platform, int action) {

				UIHandler.sendEmptyMessage(ShareCommInfo.SHARE_CANCLE, callback);
			}
		});
		// 执行图文分享
		plat.share(sp);
	}

	/**
	 * 用来发送短信
	 */
	public static void sendMsg(Context context, String toNum, String tag, String title, String num, String inviteCode, String nickName) {
		String msg = handleText(context, title, tag, num, inviteCode, nickName);
		// Opens the SMS composer addressed to toNum with the text prefilled; the user sends it,
		// and no result comes back to the caller.
		Uri smsUri = Uri.parse("smsto:" + toNum);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
		intent.putExtra("sms_body", msg);
		context.startActivity(intent);
	}

	/**
	 * 用来发送短信
	 */
	public static void sendSMS(Context context, String toNum, String tag, String title, String num, String inviteCode, String nickName) {
		String msg = handleText(context, title, tag, num, inviteCode, nickName);
		SmsManager smsManager = SmsManager.getDefault();
		// Empty broadcast intent with request code 0; it is attached only to the parts of a split
		// message, not to a single short one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		// 如果字数大于70，短信将会分成两份甚至多份发送。
		if (msg.length() > 70) {
			List<String> divideContents = smsManager.divideMessage(msg);
			for (String text : divideContents) {
				smsManager.sendTextMessage(toNum, null, text, pi, null);
			}
		}else {
			smsManager.sendTextMessage(toNum, null, msg, null, null);
		}
	}

	/**
	 * Null becomes an empty suffix, so callers can always concatenate; id 42 becomes
	 * ?share=1&id=42.
	 */
	private static String handleId(String id) {
		if (id == null) {
			return "";
		}else {
			return "?share=1&id=" + id;
		}
	}

	/**
	 * 分享用的文字处理
	 */
	public static String handleText(Context context, String title, String tag, String num, String inviteCode, String nickName) {
		// tag names a stored template; a missing one becomes empty, and the whole result is then
		// an empty string.
		String shareContent = CommonMethod.getUserBaseInfoInside(context, tag);
		if (shareContent == null) {
			shareContent = "";
		}

		if (title == null) {
			title = "";
		}
		// Each placeholder is replaced wherever it occurs. nickName, num and inviteCode must not
		// be null, because String.replace throws on a null replacement; title was defaulted above.
		// Example: with nickName N1 and inviteCode A1, 【登录昵称】的邀请码【邀请码】 becomes N1的邀请码A1.
		shareContent = shareContent.replace("【登录昵称】", nickName);
		shareContent = shareContent.replace("【数量】", num);
		shareContent = shareContent.replace("【标题】", title);
		shareContent = shareContent.replace("【邀请码】", inviteCode);
		return shareContent;
	}

	/**
	 * 分享执行后的操作
	 */
	public static void handleShareCallBack(Context context, Message msg) {
		// Expects a Message whose what is a ShareCommInfo code, as posted by the listeners above;
		// any other value matches no case and is ignored.
		switch (msg.what) {
			// 成功分享
			case ShareCommInfo.SHARE_SUCCESS:
				CommonMethod.makeNotice(context, "分享成功");
				break;

			// 失败分享
			case ShareCommInfo.SHARE_FAIL:
				CommonMethod.makeNotice(context, "出错啦");
				break;

			// 取消分享
			case ShareCommInfo.SHARE_CANCLE:
				// A cancelled share shows no notice.
				break;
		}
	}
}
