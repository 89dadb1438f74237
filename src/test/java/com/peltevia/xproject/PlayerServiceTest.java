/*
 * Exercises the playback services through the broadcasts and intents the app uses: it starts a
 * channel list, skips paid items on next and previous, prefers local files, and handles pause from
 * broadcasts, phone calls, headset keys and the lock screen. It also covers seeking, reporting
 * location and listen time to the stub server, and the separate collection player.
 * MusicPlayService plays through the static MyApplication.mediaPlayer, which the tests read after
 * starting the service. Robolectric's ShadowMediaPlayer needs media info for a source before it
 * can prepare, so each start sets that first. Playback is judged by the shadow's data source
 * together with isPlaying.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.peltevia.xproject.activity.SrceenLockActivity;
import com.peltevia.xproject.application.MyApplication;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.service.CollMusicPlayService;
import com.peltevia.xproject.service.MusicPlayService;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private static StubServer server;
	/**
	 * The test's Robolectric application, used to send broadcasts and to inspect registered
	 * receivers and started activities.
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

	/** Channel 1 as the listening screen gets it (free: 101 102 103 105 ...). */
	private static ArrayList<DownLoadMusicBean> channel() throws Exception {
		// A page size of 20 holds the whole stub channel, so the ids the tests look up are all in
		// the list.
		String data = TestSupport.post("/authorware", "channelId", "1", "userId", "0", "pageSize", "20", "startIndex", "0")
				.getJSONArray("data").toString();
		return DownLoadMusicBean.parseInfo(data, true);
	}

	private static void waitPlaying(MusicPlayService service, MediaPlayer player, DownLoadMusicBean item) {
		// Play counts as started only when three things hold together: the shadow's data source is
		// the item's file name, the player is playing, and the service's private canReceiver field
		// is true. Only then may a test send its next control broadcast.
		waitFor(() -> DataSource.toDataSource(item.getFileName()).equals(shadowOf(player).getDataSource())
				&& player.isPlaying() && (Boolean) ReflectionHelpers.getField(service, "canReceiver"));
	}

	private static int at(ArrayList<DownLoadMusicBean> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAuthorwareId().equals(id)) {
				return i;
			}
		}
		// Throws with the missing id instead of returning -1, so a change in the stub data fails
		// loudly.
		throw new AssertionError(id);
	}

	/** The app's start of the player, then the channel opened and a row played as ListeningFragment does. */
	private MusicPlayService playChannel(ArrayList<DownLoadMusicBean> list, int position) {
		// Media info has to be in place before the player prepares its source.
		TestSupport.giveMediaInfo();
		// Flags 0 and start id 1, the same as the app's first start of the service.
		MusicPlayService service = Robolectric.buildService(MusicPlayService.class, new Intent()).create().startCommand(0, 1).get();
		// Marks a channel as open (state 1) before the list arrives.
		app.sendBroadcast(new Intent(ReceiverActions.IS_CHANNEL_OPEN_ACTION).putExtra("CHANNEL_OPEN_STATE", 1));
		CommonMethod.sendChannelList(app, list, position);
		waitPlaying(service, MyApplication.mediaPlayer, list.get(position));
		return service;
	}

	@Test
	public void channelListPlaysAndNextPreviousSkipPaidItems() throws Exception {
		// Logs in as a user who has not paid for item 104, so the skip below depends on the paid
		// check.
		LoginSubmitBean lisi = new LoginSubmitBean();
		lisi.setLoginName("lisi");
		lisi.setLoginPwd("654321");
		CommonMethod.login(app, lisi, new Handler(Looper.getMainLooper()));
		ArrayList<DownLoadMusicBean> list = channel();
		MusicPlayService service = playChannel(list, at(list, "103"));
		// 104 is paid and lisi has not paid
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_NEXT_ACTION, app);
		// Next from 103 lands on 105, and previous from 105 comes back to 103, so 104 is skipped
		// in both directions.
		waitPlaying(service, MyApplication.mediaPlayer, list.get(at(list, "105")));
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PREVIOUS_ACTION, app);
		waitPlaying(service, MyApplication.mediaPlayer, list.get(at(list, "103")));
	}

	@Test
	public void autoplayStartsDownloadedListFromLocalFile() throws Exception {
		// Copied into a new ArrayList because putParcelableArrayListExtra takes an ArrayList, not
		// a subList view.
		ArrayList<DownLoadMusicBean> downloaded = new ArrayList<DownLoadMusicBean>(channel().subList(0, 1));
		File file = new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, "101.mp3");
		file.getParentFile().mkdirs();
		// The file is exactly as long as the item's declared size, so it counts as a complete
		// download.
		Files.write(file.toPath(), new byte[downloaded.get(0).getSize()]);
		TestSupport.giveMediaInfo();
		Intent start = new Intent().putParcelableArrayListExtra("SERVICE_INIT_MUSIC_INTENT", downloaded);
		Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
		MediaPlayer player = MyApplication.mediaPlayer;
		// The expected source is the local path, not the item's remote file name.
		waitFor(() -> DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource()) && player.isPlaying());
	}

	@Test
	public void downloadedPaidItemPlaysFromItsFileForALoggedOutUser() throws Exception {
		ArrayList<DownLoadMusicBean> list = channel();
		// No login in this test: the paid item plays only because its file is already on disk.
		int paid = at(list, "104");
		File file = new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, "104.mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[list.get(paid).getSize()]);
		TestSupport.giveMediaInfo();
		Robolectric.buildService(MusicPlayService.class, new Intent()).create().startCommand(0, 1);
		CommonMethod.sendChannelList(app, list, paid);
		MediaPlayer player = MyApplication.mediaPlayer;
		waitFor(() -> DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource()) && player.isPlaying());
	}

	@Test
	public void pauseResumeByBroadcastAndByPhoneCall() throws Exception {
		playChannel(channel(), 0);
		MediaPlayer player = MyApplication.mediaPlayer;
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION, app);
		waitFor(() -> !player.isPlaying());
		// A second pause broadcast toggles the player back to playing.
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION, app);
		waitFor(() -> player.isPlaying());
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// A ringing call pauses playback; the later idle state resumes it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor(() -> !player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor(() -> player.isPlaying());
	}

	@Test
	public void seekFastForwardAndRewindMoveThePosition() throws Exception {
		playChannel(channel(), 0);
		MediaPlayer player = MyApplication.mediaPlayer;
		// Seeks to 20000 ms through the seek-bar broadcast.
		app.sendBroadcast(new Intent(ReceiverActions.CUSTOMER_SEEKBAR_ACTION).putExtra(ReceiverActions.CUSTOMER_SEEKBAR, 20000));
		waitFor(() -> player.getCurrentPosition() >= 20000);
		int seeked = player.getCurrentPosition();
		// Each step held down moves 15 s; the step after the release is cancelled.
		for (String[] hold : new String[][] { { ReceiverActions.MUSIC_FAST_ACTION, ReceiverActions.MUSIC_FAST_CANCLE_ACTION },
				{ ReceiverActions.MUSIC_REWIND_ACTION, ReceiverActions.MUSIC_REWIND_CANCLE_ACTION } }) {
			CommonMethod.sendContorlBroadcast(hold[0], app);
			shadowOf(Looper.getMainLooper()).idle();
			CommonMethod.sendContorlBroadcast(hold[1], app);
			// Advances 300 ms so the next step's timer comes due; because the cancel was sent, no
			// further step is applied.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// The fast step moves the position to seeked + 15000, and the rewind then brings it
			// back to seeked. The 1000 ms tolerance allows for the player still running.
			assertEquals(hold[0] == ReceiverActions.MUSIC_FAST_ACTION ? seeked + 15000 : seeked, player.getCurrentPosition(), 1000);
		}
	}

	private void headsetKey(int keyCode) {
		// Only an ACTION_DOWN event is sent for each press.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
	}

	@Test
	public void headsetDoubleClickSkipsAndSingleClickPauses() throws Exception {
		ArrayList<DownLoadMusicBean> list = channel();
		MusicPlayService service = playChannel(list, 0);
		headsetKey(KeyEvent.KEYCODE_HEADSETHOOK);
		// Two hook presses in quick succession count as a double click and move playback to item
		// 1.
		headsetKey(KeyEvent.KEYCODE_HEADSETHOOK);
		waitPlaying(service, MyApplication.mediaPlayer, list.get(1));
		headsetKey(KeyEvent.KEYCODE_HEADSETHOOK);
		// A single press acts only after 600 ms of looper time have passed, and then it pauses the
		// player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(MyApplication.mediaPlayer.isPlaying());
	}

	@Test
	public void headsetNextWhileTheNextItemLoadsIsNotTaken() throws Exception {
		ArrayList<DownLoadMusicBean> list = channel();
		MusicPlayService service = playChannel(list, 0);
		headsetKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		// The second next arrives while item 1 is still loading and is ignored, so the player ends
		// up on item 1 rather than item 2.
		headsetKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitPlaying(service, MyApplication.mediaPlayer, list.get(1));
	}

	@Test
	public void secondStartKeepsOneReceiverOfEachKind() {
		TestSupport.giveMediaInfo();
		ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, new Intent()).create()
				.startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ReceiverActions.MUSIC_NEXT_ACTION)).size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
		service.destroy();
		// Destroying the service unregisters its screen-off receiver.
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
	}

	@Test
	public void screenOffOpensLockScreenOnlyWhilePlaying() throws Exception {
		ArrayList<DownLoadMusicBean> list = channel();
		playChannel(list, 0);
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION, app);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> !MyApplication.mediaPlayer.isPlaying());
		// While paused, turning the screen off starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_PAUSE_ACTION, app);
		waitFor(() -> MyApplication.mediaPlayer.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Peeks first so the wait does not use up the started intent, which the next line takes.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(SrceenLockActivity.class.getName(), lock.getComponent().getClassName());
		SrceenLockActivity screen = Robolectric.buildActivity(SrceenLockActivity.class, lock).setup().get();
		assertEquals(list.get(0).getAuthorwareTitle(), ((TextView) screen.findViewById(R.id.lock_title)).getText().toString());
		// The player broadcasts its position every second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The total-time field is filled from the first position broadcast and formatted as mm:ss.
		assertEquals("01:00", ((TextView) screen.findViewById(R.id.lock_playsys_audioalltime)).getText().toString());
		screen.findViewById(R.id.lock_playsys_playorpause).performClick();
		waitFor(() -> !MyApplication.mediaPlayer.isPlaying());
	}

	@Test
	public void locationStoresCityAndListenOver300sIsCountedByServer() throws Exception {
		// The listen report is sent for user 99, and the query below reads it back for that user.
		SharePreHelper.setUserId(app, 99);
		ArrayList<DownLoadMusicBean> list = channel();
		MusicPlayService service = playChannel(list, 0);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		Bundle extras = new Bundle();
		// The city comes from the location's extras, and the service stores it through
		// SharePreHelper.
		extras.putString("city", "上海");
		fix.setExtras(extras);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		waitFor(() -> "上海".equals(SharePreHelper.getCity(app)));
		// Robolectric's clock does not move System.currentTimeMillis: start the listen 301 s earlier.
		ReflectionHelpers.setField(service, "startListenTime", (int) (System.currentTimeMillis() / 1000) - 301);
		// Skipping ends the current listen, which now lasts more than 300 s, so the server is told
		// to count it.
		CommonMethod.sendContorlBroadcast(ReceiverActions.MUSIC_NEXT_ACTION, app);
		waitFor(() -> {
			try {
				// Polls the server until the channel's first item, seen by user 99, reports listen
				// == 1.
				return TestSupport.post("/authorware", "channelId", "1", "userId", "99", "pageSize", "1", "startIndex", "0")
						.getJSONArray("data").getJSONObject(0).getInt("listen") == 1;
			} catch (Exception e) {
				// Wrapped because the lambda cannot throw checked exceptions.
				throw new AssertionError(e);
			}
		});
		waitPlaying(service, MyApplication.mediaPlayer, list.get(1));
	}

	@Test
	public void collectionPlayerTogglesOnSameItemAndStopsForMainList() throws Exception {
		// A 60000 ms track that takes 500 ms to prepare, so the test can watch play begin after
		// the delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 500));
		ArrayList<DownLoadMusicBean> list = channel();
		Intent start = new Intent(app, CollMusicPlayService.class).putExtra("COLL_START_PLAY_MUSIC", list.get(1));
		ServiceController<CollMusicPlayService> coll = Robolectric.buildService(CollMusicPlayService.class, start).create().startCommand(0, 1);
		// The collection player is a static field of CollMusicPlayService.
		MediaPlayer player = ReflectionHelpers.getStaticField(CollMusicPlayService.class, "mPlayer");
		assertEquals(DataSource.toDataSource(list.get(1).getFileName()), shadowOf(player).getDataSource());
		// the source is prepared off the start command, which returns before the half second it takes
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(player.isPlaying());
		// Starting again with the same item toggles pause, and the next start resumes play.
		coll.startCommand(0, 2);
		assertFalse(player.isPlaying());
		coll.startCommand(0, 3);
		assertTrue(player.isPlaying());
		playChannel(list, 0); // the main player sends FEVER_LIST_STOP_ACTION
		assertFalse(player.isPlaying());
		coll.destroy();
		// the track's update ticks end with the service
		int ticks = shadowOf(app).getBroadcastIntents().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().skip(ticks)
				.noneMatch(i -> ReceiverActions.SEND_MUSIC_INFO_FEVER.equals(i.getAction())));
	}
}
