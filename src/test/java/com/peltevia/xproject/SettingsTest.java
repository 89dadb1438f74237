/*
 * Drives the 'me' tab's settings screens end to end against the stub server. Each test starts the
 * app through TestSupport, passes a clicked view id and an activity class to CoinsGiftsTest.open,
 * then clicks views and checks the labels, stored preferences, started intents or media source
 * that result. The server is started once per class and its base url is set as a system property,
 * so all tests in the class share it. Work done on worker threads is awaited with waitFor, which
 * runs the main looper until the result has been posted.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.CoinsGiftsTest.open;
import static com.peltevia.xproject.CoinsGiftsTest.startLoggedIn;
import static com.peltevia.xproject.CoinsGiftsTest.text;
import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.peltevia.xproject.activity.AboutusActivity;
import com.peltevia.xproject.activity.FavorSetActivity;
import com.peltevia.xproject.activity.HowToUseActivity;
import com.peltevia.xproject.activity.KeepTimeDialogActivity;
import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.RecommendCodeActivity;
import com.peltevia.xproject.application.MyApplication;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.service.MusicPlayService;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Shared by every test of the class: started before the first and stopped after the last.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void playFromNewestSwitchReversesPlayOrder() throws Exception {
		// Without media info Robolectric's MediaPlayer refuses a data source, so every source gets
		// one before anything plays.
		TestSupport.giveMediaInfo();
		MainActivity main = TestSupport.startApp();
		FavorSetActivity set = open(main, R.id.fg_me_favorset, FavorSetActivity.class);
		// Play-from-newest is switched on before the playlist is sent, so the order it sets
		// applies to the list below.
		set.findViewById(R.id.activity_favorset_button_fromnew).performClick();
		// The service is created and started here, so it is running when the channel list is sent.
		Robolectric.buildService(MusicPlayService.class).create().startCommand(0, 1);
		// Channel 1 holds 103 (free), 104 (paid), 105 (free): a logged-out tap on 104 skips on in play order.
		ArrayList<DownLoadMusicBean> items = new ArrayList<DownLoadMusicBean>();
		for (DownLoadMusicBean b : DownLoadMusicBean.parseInfo(post("/authorware", "channelId", "1", "userId",
				"" + SharePreHelper.getUserId(main), "pageSize", "20", "startIndex", "0").getJSONArray("data").toString(), true)) {
			// Keeps only 103, 104 and 105, in the order the server returned them.
			if (b.getAuthorwareId().matches("10[345]")) {
				items.add(b);
			}
		}
		// Guards the premise: the paid item must sit between the two free ones.
		assertEquals("104", items.get(1).getAuthorwareId());
		CommonMethod.sendChannelList(main, items, 1);
		waitFor(() -> shadowOf(MyApplication.mediaPlayer).getDataSource() != null);
		// The list is sent at index 1 (104, paid, logged out), so the player skips on; in reversed
		// order the next item is index 0 (103), where normal order would give 105.
		assertEquals(DataSource.toDataSource(items.get(0).getFileName()), shadowOf(MyApplication.mediaPlayer).getDataSource());
	}

	@Test
	public void keepTimeDialogReturnsTappedDayAndSettingsShowIt() {
		FavorSetActivity set = open(TestSupport.startApp(), R.id.fg_me_favorset, FavorSetActivity.class);
		KeepTimeDialogActivity dialog = open(set, R.id.activity_favorset_retentiontime, KeepTimeDialogActivity.class);
		// Reads the attribute from the dialog's own theme: its window must be translucent.
		assertTrue(dialog.obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent }).getBoolean(0, false));
		// Seven days is checked when the dialog opens.
		assertTrue(((RadioButton) dialog.findViewById(R.id.day7)).isChecked());
		dialog.findViewById(R.id.day14).performClick();
		// A tap on a day alone finishes the dialog, with no confirm step.
		assertTrue(dialog.isFinishing());
		// Robolectric does not deliver results by itself, so the dialog's result code and intent
		// are handed to the settings screen by hand, as onActivityResult would receive them.
		shadowOf(set).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("保存时长：14天", text(set, R.id.activity_favorset_retentiontime));
		// Only the retention time changes; the auto-download label stays at 7 days.
		assertEquals("自动下载：7天", text(set, R.id.activity_favorset_autodownload));
		// The choice is also stored in preferences, not just shown.
		assertEquals(14, SharePreHelper.getKeepTime(set));
	}

	@Test
	public void recommendCodeFromServerAndSmsChoiceOpensSmsApp() throws Exception {
		RecommendCodeActivity rec = open(startLoggedIn("zhangsan", "123456"), R.id.fg_me_recommend, RecommendCodeActivity.class);
		// ZS2015 and a count of 2 are what the stub server returns for this user.
		waitFor(() -> text(rec, R.id.ac_recomm_code).equals("ZS2015"));
		assertEquals("已推荐2人", text(rec, R.id.ac_recomm_person));
		// The SMS choice must be selected before submit, which then builds the intent.
		rec.findViewById(R.id.ac_recomm_sms).performClick();
		rec.findViewById(R.id.ac_recomm_submit).performClick();
		Intent sms = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// smsto: with no number leaves the recipient to the user.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body must carry the code and the user name and no 【 bracket; the body is the failure
		// message.
		assertTrue(body, body.contains("ZS2015") && body.contains("zhangsan") && !body.contains("【"));
	}

	@Test
	public void howToUseDotsFollowThePage() {
		// Setting the page in code must move the dots just as a swipe would.
		HowToUseActivity help = open(TestSupport.startApp(), R.id.fg_me_help, HowToUseActivity.class);
		((ViewPager) help.findViewById(R.id.ac_howtouse_viewpager)).setCurrentItem(2);
		int[] dots = { R.id.ac_point1, R.id.ac_point2, R.id.ac_point3 };
		for (int i = 0; i < 3; i++) {
			ImageView dot = (ImageView) help.findViewById(dots[i]);
			// Only the dot of the current page (index 2) uses page_now; getCreatedFromResId tells
			// which drawable resource each image was built from.
			assertEquals(i == 2 ? R.drawable.page_now : R.drawable.page_blur, shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aboutShowsVersionAndQrEntryOpensScannerStandIn() throws Exception {
		MainActivity main = startLoggedIn("lisi", "654321");
		assertEquals("版本号：1.0", text(open(main, R.id.fg_me_aboutus, AboutusActivity.class), R.id.ac_us_version));
		// The QR entry opens CaptureActivity, whose title-bar back button must finish it.
		Activity scan = open(main, R.id.fg_me_qrcode, CaptureActivity.class);
		scan.findViewById(R.id.activity_base_back).performClick();
		assertTrue(scan.isFinishing());
	}
}
