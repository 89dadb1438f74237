/*
 * Checks start-up through the splash screen: channel names and the hotline number loaded from the
 * stub server, page changes by title buttons and by swipe, the exit prompt on back, and that the
 * main screen still opens with its refresh layout when the server cannot be reached. Expected
 * values are read from the server through TestSupport.post, so the tests do not hard-code the
 * stub's data.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.application.MyApplication;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static List<String> channelNames(MainActivity main) {
		// Collects the group-name text of each child row in on-screen order, skipping children
		// that lack that view.
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.main_channel_layout);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.exlistitem_group_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void startLoadsChannelsAndBaseInfoFromServer() throws Exception {
		MainActivity main = startApp();
		// The expected names and their order come from the server's own /channel reply.
		JSONArray channels = TestSupport.post("/channel", "userId", "1").getJSONArray("data");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < channels.length(); i++) {
			expected.add(channels.getJSONObject(i).getString("channelName"));
		}
		assertEquals(expected, channelNames(main));
		String tel = TestSupport.post("/base-info", "userId", "1").getJSONObject("data").getString("serverTel");
		// The hotline number must have been stored locally during start-up.
		assertEquals(tel, CommonMethod.readUserBaseInfo(main, "serverTel"));
		// MyApplication's static instance must be this test's application, not one left over from
		// an earlier test.
		assertSame(main.getApplication(), MyApplication.getInstance());
	}

	@Test
	public void titlesSwitchPagesAndBackAsksToExit() {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.activity_main_viewpager);
		int[] titles = { R.id.activity_main_listening, R.id.activity_main_speech, R.id.activity_main_me };
		// Clicking in the order 2, 1, 0 makes each click a real change from the page before.
		for (int page : new int[] { 2, 1, 0 }) {
			main.findViewById(titles[page]).performClick();
			assertEquals(page, pager.getCurrentItem());
		}
		// A swipe to the next page checks and colours its title.
		pager.setCurrentItem(1);
		RadioButton speech = (RadioButton) main.findViewById(titles[1]);
		assertTrue(speech.isChecked());
		assertEquals(main.getResources().getColor(R.color.blue), speech.getCurrentTextColor());
		// Back on the main screen asks for confirmation rather than finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(exit);
		assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
	}

	@Test
	public void startWithoutServerStillOpensMainWithRefreshLayout() {
		String base = System.getProperty("xproject.api.base");
		// Connections to port 1 fail, so every start-up request fails; the base is put back in
		// finally for the other tests.
		System.setProperty("xproject.api.base", "http://127.0.0.1:1");
		try {
			MainActivity main = startApp();
			assertEquals(View.VISIBLE, main.findViewById(R.id.listen_refresh_layout).getVisibility());
			// No channel rows are built when loading failed.
			assertTrue(channelNames(main).isEmpty());
		} finally {
			System.setProperty("xproject.api.base", base);
		}
	}
}
