/*
 * Tests DownLoadService end to end against the stub server. Items reach the service either in the
 * start intent's list or through a later add broadcast sent by CommonMethod.sendDownloadMusic. The
 * service writes each item to the download folder, records it in DBDownloadDao and broadcasts
 * progress. waitDownloaded is the synchronisation point: a download counts as finished when its
 * file has full length and every DownLoadThread is WAITING again. The DBChannelHelper static is
 * cleared around each test, so no test reuses a helper built in an earlier one.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBChannelHelper;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.service.DownLoadService;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static StubServer server;
	/**
	 * Robolectric's application for the current test, captured once per test instance.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** DBChannelHelper keeps its database in a static across tests. */
	@Before
	@After
	public void forgetDatabase() {
		DBChannelHelper.helper = null;
	}

	private static ArrayList<DownLoadMusicBean> channel() throws Exception {
		// userId 0 fetches the channel without any account.
		String data = TestSupport.post("/authorware", "channelId", "1", "userId", "0", "pageSize", "20", "startIndex", "0")
				.getJSONArray("data").toString();
		return DownLoadMusicBean.parseInfo(data, true);
	}

	private static byte[] served(DownLoadMusicBean item) throws Exception {
		// Reads the bytes straight from the stub's URL, to compare with what the service wrote.
		try (InputStream in = new URL(item.getFileName()).openStream()) {
			return in.readAllBytes();
		}
	}

	private static File file(DownLoadMusicBean item) {
		return new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, CommonMethod.getFileName(item.getFileName()));
	}

	/** The file is whole and the download thread waits again (it records the item first). */
	private static void waitDownloaded(DownLoadMusicBean item) {
		// Threads are matched by simple class name. If no DownLoadThread exists, allMatch is true
		// and only the file length decides.
		waitFor(() -> file(item).length() == item.getSize() && Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("DownLoadThread")).allMatch(t -> t.getState() == Thread.State.WAITING));
	}

	private boolean inDb(DownLoadMusicBean item) {
		// Builds a new DAO for every check and compares by authorwareId.
		return new DBDownloadDao(app).query().stream().anyMatch(b -> b.getAuthorwareId().equals(item.getAuthorwareId()));
	}

	/** As ListeningFragment starts it: the start list (may be null), then items added by broadcast. */
	private ServiceController<DownLoadService> startService(List<DownLoadMusicBean> startList) {
		new DBDownloadDao(app).query(); // the start has created the database before the service runs
		// Creates the service and delivers one start with startId 1, as the first start would.
		return Robolectric.buildService(DownLoadService.class, startIntent(startList)).create().startCommand(0, 1);
	}

	private Intent startIntent(List<DownLoadMusicBean> startList) {
		Intent intent = new Intent(app, DownLoadService.class);
		// A null list is put as a null extra rather than left out.
		return intent.putParcelableArrayListExtra("SERVICE_INIT_MUSIC_INTENT", startList == null ? null : new ArrayList<DownLoadMusicBean>(startList));
	}

	@Test
	public void startListDownloadsWithProgressIntoDatabase() throws Exception {
		// With the wifi-only setting off, the network type does not matter.
		SharePreHelper.setIsWifi(app, false);
		DownLoadMusicBean item = channel().get(0);
		startService(Arrays.asList(item));
		waitDownloaded(item);
		assertTrue(inDb(item));
		assertArrayEquals(served(item), Files.readAllBytes(file(item).toPath()));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = null;
		// Keeps the last progress broadcast. When the download has finished, both its progress and
		// its max equal the item's size.
		for (Intent i : sent) {
			if (ReceiverActions.DOWNLOAD_PROGRESS_ACTION.equals(i.getAction())) {
				last = i;
			}
		}
		assertEquals(item.getSize(), last.getIntExtra(ActivityInfoHelper.BORD_DOWNLOAD_PROGRESS, 0));
		assertEquals(item.getSize(), last.getIntExtra(ActivityInfoHelper.BORD_DOWNLOAD_MAXLENGTH, 0));
	}

	@Test
	public void addedItemResumesPartialFileWithRange() throws Exception {
		DownLoadMusicBean item = channel().get(1);
		byte[] full = served(item);
		file(item).getParentFile().mkdirs();
		// Seeds the first 1000 bytes of the real file, so the service finds a partial download of
		// correct content.
		Files.write(file(item).toPath(), Arrays.copyOf(full, 1000));
		// Starts with no list and then adds the item by broadcast, the path a user's download
		// request takes.
		startService(null);
		CommonMethod.sendDownloadMusic(app, item);
		waitDownloaded(item);
		assertTrue(inDb(item));
		// Without a Range request the whole file would be appended after the 1000 bytes.
		assertArrayEquals(full, Files.readAllBytes(file(item).toPath()));
	}

	@Test
	public void wifiOnlyDropsStartListOnMobileButNotAnItemTheUserAdds() throws Exception {
		SharePreHelper.setIsWifi(app, true);
		// Wifi-only on while a mobile network is active: the start list item (index 2) must be
		// dropped, while the item added by broadcast (index 3) is still downloaded.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ArrayList<DownLoadMusicBean> list = channel();
		startService(list.subList(2, 3));
		CommonMethod.sendDownloadMusic(app, list.get(3));
		waitDownloaded(list.get(3));
		assertTrue(inDb(list.get(3)));
		assertFalse(inDb(list.get(2)) || file(list.get(2)).exists());
	}

	@Test
	public void secondStartQueuesItsListOnTheOneThreadAndDestroyEndsIt() throws Exception {
		SharePreHelper.setIsWifi(app, false);
		DownLoadMusicBean item = channel().get(4);
		ServiceController<DownLoadService> service = startService(null);
		// A second startCommand, with startId 2, on the same service delivers a new list. The
		// receiver count below shows that the second start did not register another add receiver.
		service.withIntent(startIntent(Arrays.asList(item))).startCommand(0, 2);
		waitDownloaded(item);
		assertTrue(inDb(item));
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ReceiverActions.DOWNLAOD_ADD_DOWNLIST)).size());
		// The thread is read by reflection before destroy so it can be joined. The join waits at
		// most 5 seconds before the liveness check.
		Thread thread = ReflectionHelpers.getField(service.get(), "downThread");
		service.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void delByNameDeletesTheRowWhoseFileNameEndsInTheName() throws Exception {
		DownLoadMusicBean item = channel().get(0);
		new DBDownloadDao(app).insert(item);
		// delByName is given the bare file name, not the URL.
		new DBDownloadDao(app).delByName(CommonMethod.getFileName(item.getFileName()));
		assertFalse(inDb(item));
	}
}
