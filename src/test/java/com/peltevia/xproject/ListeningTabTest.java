/*
 * Drives the listening tab's channel list in Robolectric against a stub HTTP server shared by the
 * whole class. Tests open channel rows, page through items by scrolling to the footer, pull to
 * refresh, fall back to downloaded items when offline, and count broadcast receivers. Failure is
 * simulated by pointing the "xproject.api.base" system property at an unreachable address, and the
 * @After hook points it back at the server. The helpers push work through the main looper and
 * compare the rows shown with what the server returns for the same query.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.startApp;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.stubserver.StubServer;
import com.peltevia.xproject.view.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListeningTabTest {
	private static StubServer server;
	/**
	 * Loopback port 1: requests sent here fail to connect, and the app reports that with its
	 * connect_err_io toast.
	 */
	private static final String DEAD = "http://127.0.0.1:1";

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void serverBack() {
		// Runs after every test, so a test that leaves the base on DEAD cannot break the next one;
		// tests also call it part-way through to bring the server back.
		System.setProperty("xproject.api.base", server.baseUrl());
	}

	static void idle() {
		// Runs every task queued on the main thread, so work posted by a click has finished before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		v.performClick();
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks channel row i and waits for its child list. */
	static PullToRefreshListView openChannel(MainActivity main, int i) {
		// Channel rows are found by the tag "channel" + i; the child list appears only after its
		// data loads, which is why this waits.
		main.findViewById(R.id.main_channel_layout).findViewWithTag("channel" + i).performClick();
		waitFor(() -> main.findViewById(R.id.lis_child_listview) != null);
		return (PullToRefreshListView) main.findViewById(R.id.lis_child_listview);
	}

	/** The row shown for item pos (after the pull header). */
	static View row(PullToRefreshListView list, int pos) {
		// Adapter position 0 is the pull header, so item pos sits at pos + 1; passing a null
		// convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(pos + 1, null, list);
	}

	static int items(PullToRefreshListView list) {
		// The count includes the header and the footer, so 12 adapter rows mean 10 items.
		return list.getCount() - 2;
	}

	/** The server's first company item, downloaded: full-size file and DB row. */
	static DownLoadMusicBean download(MainActivity main) throws Exception {
		// Uses the same query as the company channel's first page, so the bean matches the first
		// row that channel shows.
		DownLoadMusicBean bean = DownLoadMusicBean.parseInfo(firstPage("/authorware", "channelId", "1").toString(), true).get(0);
		File dir = new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST);
		dir.mkdirs();
		// The zero-filled file is exactly bean.getSize() bytes long, so its length matches the
		// declared size of the download.
		Files.write(new File(dir, CommonMethod.getFileName(bean.getFileName())).toPath(), new byte[bean.getSize()]);
		new DBDownloadDao(main).insert(bean);
		return bean;
	}

	private static JSONArray firstPage(String path, String key, String value) throws Exception {
		// startIndex 0 with pageSize 10 gives the same first page the list loads, which is 10
		// items.
		return TestSupport.post(path, key, value, "userId", "0", "pageSize", "10", "startIndex", "0").getJSONArray("data");
	}

	/** A fling that ends with the footer in view. */
	private static void scrollToFooter(PullToRefreshListView list) {
		// The last adapter position is the footer.
		list.setSelection(list.getCount() - 1);
		idle();
		// Sends the idle scroll state straight to the registered listener, so the list's
		// end-of-scroll handling runs while the footer is visible.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags from the first row to the top, past the header's height, and lets go. */
	private static void pull(PullToRefreshListView list) {
		list.setSelection(0);
		idle();
		// Down at y 0, moves to 30, 60 and then 3000, far past the header's height, a repeated
		// 3030, and the release at 3030; x stays at 10.
		int[] ys = { 0, 30, 60, 3000, 3030, 3030 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, ys[i], 0));
		}
	}

	@Test
	public void companyChannelPagesToTheEndAndPullReloadsFirstPage() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView list = openChannel(main, 0);
		assertEquals(10, items(list));
		assertEquals(firstPage("/authorware", "channelId", "1").getJSONObject(0).getString("authorwareTitle"),
				text(row(list, 0), R.id.exlistitem_sub_audioinfo));
		scrollToFooter(list);
		// The stub channel holds 14 items, so the second page adds 4, and the next scroll only
		// changes the footer text.
		waitFor(() -> items(list) == 14);
		scrollToFooter(list);
		waitFor(() -> "没有更多数据了".equals(text(list, R.id.listview_foot_more)));
		assertEquals(14, items(list));
		pull(list);
		// A pull refresh replaces the list view, so the test waits for a different view instance
		// and then checks that it holds a fresh first page.
		waitFor(() -> main.findViewById(R.id.lis_child_listview) != list);
		assertEquals(10, items((PullToRefreshListView) main.findViewById(R.id.lis_child_listview)));
	}

	@Test
	public void failedNextPageLetsALaterScrollAskAgain() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView list = openChannel(main, 0);
		// The base is switched only after the first page has loaded, so only the next-page request
		// fails.
		System.setProperty("xproject.api.base", DEAD);
		scrollToFooter(list);
		waitFor(() -> main.getString(R.string.connect_err_io).equals(ShadowToast.getTextOfLatestToast()));
		serverBack();
		scrollToFooter(list);
		waitFor(() -> items(list) == 14);
	}

	@Test
	public void recreatedViewKeepsOneReceiver() {
		MainActivity main = startApp();
		Intent state = new Intent(ReceiverActions.MUSIC_PLAY_STATE_ACTION);
		// Counts the play-state receivers before the fragment's view is torn down and rebuilt; the
		// count must be the same afterwards.
		int receivers = shadowOf(main.getApplication()).getReceiversForIntent(state).size();
		Fragment listening = ReflectionHelpers.getField(main, "listeningFragment");
		main.getSupportFragmentManager().beginTransaction().detach(listening).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(listening).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(receivers, shadowOf(main.getApplication()).getReceiversForIntent(state).size());
	}

	@Test
	public void integrateChannelShowsItemsMeetingsAndPress() throws Exception {
		PullToRefreshListView list = openChannel(startApp(), 1);
		// Channel 1 is served by /integrate with companyId 11.
		JSONArray data = firstPage("/integrate", "companyId", "11");
		TreeSet<Integer> types = new TreeSet<Integer>();
		assertEquals(data.length(), items(list));
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			types.add(item.getInt("integrateType"));
			// A row shows authorwareTitle when present, otherwise title, otherwise an empty
			// string.
			assertEquals(item.optString("authorwareTitle", item.optString("title")), text(row(list, i), R.id.exlistitem_sub_audioinfo));
			assertEquals(item.getInt("integrateType"), ((DownLoadMusicBean) list.getItemAtPosition(i + 1)).getIntegrateType());
		}
		// The TreeSet sorts the types, so this checks that the page contains every integrate type
		// 1, 2 and 3, whatever order they come in.
		assertEquals("[1, 2, 3]", types.toString());
	}

	@Test
	public void refreshThenOfflineCompanyChannelFallsBackToDownloads() throws Exception {
		// Starting with the server unreachable makes the channel load fail, which shows the
		// refresh layout.
		System.setProperty("xproject.api.base", DEAD);
		MainActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.listen_refresh_layout).getVisibility());
		serverBack();
		tap(main.findViewById(R.id.listen_refresh_btn));
		LinearLayout channels = (LinearLayout) main.findViewById(R.id.main_channel_layout);
		waitFor(() -> channels.getChildCount() == 4);
		assertEquals(View.GONE, main.findViewById(R.id.listen_refresh_layout).getVisibility());
		DownLoadMusicBean saved = download(main);
		System.setProperty("xproject.api.base", DEAD);
		PullToRefreshListView list = openChannel(main, 0);
		// Offline, the company channel shows only the one item that was downloaded and stored in
		// the database.
		assertEquals(1, items(list));
		assertEquals(saved.getAuthorwareTitle(), text(row(list, 0), R.id.exlistitem_sub_audioinfo));
		scrollToFooter(list);
		waitFor(() -> "没有更多数据了".equals(text(list, R.id.listview_foot_more)));
		// Only the company channel has a local fallback.
		channels.findViewWithTag("channel1").performClick();
		waitFor(() -> main.getString(R.string.connect_err_io).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clickingAnOpenChannelClosesIt() {
		MainActivity main = startApp();
		openChannel(main, 0);
		LinearLayout channels = (LinearLayout) main.findViewById(R.id.main_channel_layout);
		// An open channel adds its list as a fifth child of the channel layout; tapping the same
		// row removes it again.
		assertEquals(5, channels.getChildCount());
		tap(channels.findViewWithTag("channel0"));
		assertEquals(4, channels.getChildCount());
		assertNull(main.findViewById(R.id.lis_child_listview));
	}
}
