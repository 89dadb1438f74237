/*
 * Covers the My collection and My downloads screens. Collected items come from the stub server;
 * downloads come from the local DBDownloadDao table and files in the download folder. The helpers
 * set up state directly: they post collects to the server, insert database rows and create files
 * of full length, as the download service leaves them. Each test then opens the screen from the me
 * tab through CoinsGiftsTest.open. After uncollect, delete or reload, the tests check both the
 * screen and the backing store (server collection, database rows, files), and they also check the
 * broadcast a tapped download sends to the player.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.CoinsGiftsTest.open;
import static com.peltevia.xproject.CoinsGiftsTest.texts;
import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.MyCollectionActivity;
import com.peltevia.xproject.activity.MyDownLoadActivity;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionDownloadsTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static String uid(MainActivity main) {
		// The stored userId as a form-field string, matching the id the app itself sends.
		return "" + SharePreHelper.getUserId(main);
	}

	/** The device user collects 101 and 102 on the server, then opens My collection from the me tab. */
	private static MyCollectionActivity openCollection(MainActivity main) throws Exception {
		for (String id : new String[] { "101", "102" }) {
			// The collects are posted before the screen opens, so its first load already includes
			// both items.
			post("/collect", "userId", uid(main), "authorwareId", id);
		}
		MyCollectionActivity coll = open(main, R.id.fg_me_mycollection, MyCollectionActivity.class);
		ListView lv = (ListView) coll.findViewById(R.id.coll_child_listview);
		// Waits on the row texts rather than on getCount, because texts already leaves out the
		// footer.
		waitFor(() -> texts(lv, R.id.exlistitem_sub_audioinfo).size() == 2);
		assertEquals(Arrays.asList("安全驾驶第一课", "雨天行车要点"), texts(lv, R.id.exlistitem_sub_audioinfo));
		return coll;
	}

	/** Taps a row button and confirms the dialog it asks. */
	private static void tapAndConfirm(ListView lv, int row, int button) {
		// The row is inflated fresh from the adapter and its button clicked, which runs the
		// adapter's click handling without the row being on screen.
		lv.getAdapter().getView(row, null, lv).findViewById(button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Presses the positive button of the confirmation that the tap raised.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void collectionListsCollectedItemsAndUncollectRemovesOne() throws Exception {
		MainActivity main = TestSupport.startApp();
		MyCollectionActivity coll = openCollection(main);
		ListView lv = (ListView) coll.findViewById(R.id.coll_child_listview);
		tapAndConfirm(lv, 0, R.id.child_fever_btn);
		waitFor(() -> texts(lv, R.id.exlistitem_sub_audioinfo).size() == 1);
		assertEquals(Arrays.asList("雨天行车要点"), texts(lv, R.id.exlistitem_sub_audioinfo));
		JSONArray left = post("/collect-authorware", "userId", uid(main)).getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals("102", left.getJSONObject(0).getString("authorwareId"));
		// Only a successful uncollect sets the main-screen refresh flag;
		// uncollectWithServerDownKeepsRow checks that a failed one leaves it unset.
		assertTrue(SharePreHelper.getNeedMainRefresh(main));
		// Scrolling to the footer reloads the list from the server.
		post("/collect", "userId", uid(main), "authorwareId", "103");
		OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// First visible 0, 2 visible and 2 in total puts the last row, the footer, on screen. The
		// idle state change that follows starts the reload, which picks up item 103 posted just
		// before, giving 102 and 103.
		scroll.onScroll(lv, 0, 2, 2);
		scroll.onScrollStateChanged(lv, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> texts(lv, R.id.exlistitem_sub_audioinfo).size() == 2);
	}

	@Test
	public void uncollectWithServerDownKeepsRow() throws Exception {
		MainActivity main = TestSupport.startApp();
		MyCollectionActivity coll = openCollection(main);
		ListView lv = (ListView) coll.findViewById(R.id.coll_child_listview);
		String base = System.getProperty("xproject.api.base");
		// Port 1 on loopback has no listener, so the uncollect request fails with an IO error. The
		// finally restores the real base so later requests reach the stub.
		System.setProperty("xproject.api.base", "http://127.0.0.1:1");
		try {
			tapAndConfirm(lv, 0, R.id.child_fever_btn);
			waitFor(() -> coll.getString(R.string.connect_err_io).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("xproject.api.base", base);
		}
		// After the failure nothing has changed: two rows on screen, two on the server and no
		// refresh flag.
		assertEquals(2, texts(lv, R.id.exlistitem_sub_audioinfo).size());
		assertEquals(2, post("/collect-authorware", "userId", uid(main)).getJSONArray("data").length());
		assertFalse(SharePreHelper.getNeedMainRefresh(main));
	}

	/** The company channel's items as the device user gets them. */
	private static List<DownLoadMusicBean> channel(MainActivity main) throws Exception {
		// Asks for the first page, up to 20 items from index 0, of channel 1 for this device's
		// user.
		return DownLoadMusicBean.parseInfo(post("/authorware", "channelId", "1", "userId", uid(main),
				"pageSize", "20", "startIndex", "0").getJSONArray("data").toString(), true);
	}

	/** The item as DownLoadService leaves it: its database row and its complete file. */
	private static File download(MainActivity main, DownLoadMusicBean item) throws Exception {
		new DBDownloadDao(main).insert(item);
		// The file name is derived from the item's URL with CommonMethod.getFileName, the same way
		// the download tests locate their files.
		File file = new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, CommonMethod.getFileName(item.getFileName()));
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// setLength gives the file the item's full length without writing any content; only
			// the length has to match getSize.
			f.setLength(item.getSize());
		}
		return file;
	}

	@Test
	public void openingCollectionClearsOverdueDownloads() throws Exception {
		MainActivity main = TestSupport.startApp();
		List<DownLoadMusicBean> items = channel(main);
		// 114 is the seed's one item past its effectTime.
		DownLoadMusicBean valid = items.get(0), overdue = items.get(items.size() - 1);
		assertEquals("114", overdue.getAuthorwareId());
		File validFile = download(main, valid), overdueFile = download(main, overdue);
		post("/collect", "userId", uid(main), "authorwareId", valid.getAuthorwareId());
		post("/collect", "userId", uid(main), "authorwareId", overdue.getAuthorwareId());
		ListView lv = (ListView) open(main, R.id.fg_me_mycollection, MyCollectionActivity.class).findViewById(R.id.coll_child_listview);
		waitFor(() -> texts(lv, R.id.exlistitem_sub_audioinfo).size() == 2);
		// Opening the collection deletes the overdue item's file and database row and keeps the
		// valid item's.
		assertFalse(overdueFile.exists());
		assertTrue(validFile.exists());
		assertEquals(Arrays.asList(valid.getAuthorwareId()), Arrays.asList(new DBDownloadDao(main).query().get(0).getAuthorwareId()));
		assertEquals(1, new DBDownloadDao(main).query().size());
	}

	@Test
	public void downloadsListTwoItemsAndDeleteRemovesRowRecordAndFile() throws Exception {
		MainActivity main = TestSupport.startApp();
		List<DownLoadMusicBean> items = channel(main);
		// The list shows the newest download first; saveTime counts whole seconds.
		File older = download(main, items.get(1));
		// saveTime has one-second resolution, so the test waits for getNowDate to change before
		// saving the second item. Without the wait both rows could share a time and their order
		// would be undecided.
		String saved = CommonMethod.getNowDate();
		waitFor(() -> !CommonMethod.getNowDate().equals(saved));
		// files[0] belongs to the newer item, which is shown first; files[1] belongs to the older
		// one.
		File[] files = { download(main, items.get(0)), older };
		MyDownLoadActivity down = open(main, R.id.fg_me_mydownload, MyDownLoadActivity.class);
		ListView lv = (ListView) down.findViewById(R.id.lis_child_listview);
		assertEquals(Arrays.asList(items.get(0).getAuthorwareTitle(), items.get(1).getAuthorwareTitle()), texts(lv, R.id.exlistitem_sub_audioinfo));
		// Deleting row 0 removes the newer item's row, database record and file, and leaves the
		// older item intact.
		tapAndConfirm(lv, 0, R.id.child_delete_btn);
		waitFor(() -> lv.getCount() == 1);
		assertEquals(Arrays.asList(items.get(1).getAuthorwareTitle()), texts(lv, R.id.exlistitem_sub_audioinfo));
		assertEquals(1, new DBDownloadDao(main).query().size());
		assertEquals(items.get(1).getAuthorwareId(), new DBDownloadDao(main).query().get(0).getAuthorwareId());
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
		// A tap hands the downloaded list to the player.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		Intent play = sent.get(sent.size() - 1);
		assertEquals(ReceiverActions.SEND_CHANNEL_LIST_ACTION, play.getAction());
		assertEquals(items.get(1).getAuthorwareId(), ((DownLoadMusicBean) play.getParcelableArrayListExtra(ActivityInfoHelper.MUSIC_CHANNEL_LIST).get(0)).getAuthorwareId());
	}
}
