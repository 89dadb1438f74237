/*
 * Exercises the speech tab's feedback chat against the stub server: sending text, pulling older
 * history, recording and uploading voice, error toasts, the hotline call and cleanup on the
 * lifecycle. The helpers open the tab and wait for its list adapter, read a row's text through the
 * adapter's own getView, pull the refresh header, hold the mic for a chosen number of seconds, and
 * check that the list size holds while the main looper is left idle. Worker threads post their
 * results to the main looper, so each check on the list comes after waitFor or a manual idle.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.IntPredicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTabTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Returns only once the chat list has an adapter, so callers can count rows at once.
	 */
	private static MainActivity speechTab() {
		MainActivity main = TestSupport.startApp();
		main.findViewById(R.id.activity_main_speech).performClick();
		ListView list = (ListView) main.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter() != null);
		return main;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.chat_list);
	}

	/** The text a row shows in the given text view, null when the row is of the other side. */
	private static String row(ListView list, int i, int textId) {
		// Builds a fresh row view from the adapter instead of reading laid-out children, so rows
		// off screen can be read too.
		TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
		return t == null ? null : t.getText().toString();
	}

	/** Pulls the history down; the header animates on the host's paused clock, so without delay. */
	private static void pull(MainActivity main) {
		PtrFrameLayout frame = (PtrFrameLayout) main.findViewById(R.id.fg_speech_pcflayout);
		frame.setDurationToCloseHeader(0);
		frame.autoRefresh(true, 0);
	}

	/** Holds the mic (voice mode on) until the label shows the given whole seconds, then lifts the finger. */
	private static void speak(MainActivity main, int seconds) {
		main.findViewById(R.id.chat_bottom_look).performClick();
		View mic = main.findViewById(R.id.speech_speak_mic_btn);
		TextView label = (TextView) main.findViewById(R.id.speech_time);
		// Recording starts on a long click, and the assertion requires the click to be handled.
		assertTrue(mic.performLongClick());
		// the Timer ticks in real time; the host clock is moved along with it for the recorder
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The label shows whole seconds followed by an apostrophe, e.g. 4' after four seconds.
			return label.getText().toString().startsWith(seconds + "'");
		});
		// A lone ACTION_UP, with no down event before it, ends the recording.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** For a second of the worker's time the main looper does not run: the chat list keeps a size the check accepts. */
	private static void holdMainLooper(ListView list, IntPredicate sizeKept) throws InterruptedException {
		// A second of wall-clock time in which workers may run; the main looper is never idled
		// here, so anything they post stays queued.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			// For example n -> n == 0 fails if a row appears before the main looper has run.
			assertTrue(sizeKept.test(list.getAdapter().getCount()));
			Thread.sleep(20);
		}
	}

	@Test
	public void sentTextIsListedAndPullShowsServerReply() throws Exception {
		MainActivity main = speechTab();
		ListView list = list(main);
		TextView input = (TextView) main.findViewById(R.id.chat_bottom_edittext);
		View send = main.findViewById(R.id.chat_bottom_sendbutton);
		// Send stays disabled while the input is empty.
		assertFalse(send.isEnabled());
		input.setText("刹车异响");
		assertTrue(send.isEnabled());
		send.performClick();
		// the row is added on the main thread, which owns the adapter's list
		holdMainLooper(list, n -> n == 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("刹车异响", row(list, 0, R.id.chatlist_text_me));
		// Sending clears the input.
		assertEquals("", input.getText().toString());

		pull(main);
		// Runs the refresh start that the pull posted before the size checks begin.
		shadowOf(Looper.getMainLooper()).idle();
		// The sent row must stay listed while the reply is being fetched.
		holdMainLooper(list, n -> n > 0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("刹车异响", row(list, 0, R.id.chatlist_text_me));
		// The server's reply is listed after the sent message.
		assertEquals("您的反馈已收到，我们会尽快答复。", row(list, 1, R.id.chatlist_text_other));
	}

	@Test
	public void restartKeepsOneScreenListenerAndDestroyEndsItAndTheRefreshTimer() {
		ActivityController<MainActivity> controller = TestSupport.startAppController();
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// A full stop and restart cycle must not register the screen-off receiver a second time.
		controller.pause().stop().restart().resume();
		assertEquals(1, shadowOf(controller.get().getApplication()).getReceiversForIntent(screenOff).size());
		// Read by field name through reflection, so renaming speechFragment or timerRefresh breaks
		// this test; it is taken before destroy so the timer can be checked afterwards.
		Timer refresh = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "speechFragment"), "timerRefresh");
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(controller.get().getApplication()).getReceiversForIntent(screenOff).size());
		// A cancelled java.util.Timer throws IllegalStateException on schedule, which proves
		// destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> refresh.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void sendFailureShowsMessageAndListsNothing() {
		MainActivity main = speechTab();
		String base = System.getProperty("xproject.api.base");
		// Connections to port 1 on localhost fail, so the send ends in an I/O error; the old base
		// is put back in finally so later tests still reach the stub server.
		System.setProperty("xproject.api.base", "http://127.0.0.1:1");
		try {
			((TextView) main.findViewById(R.id.chat_bottom_edittext)).setText("你好");
			main.findViewById(R.id.chat_bottom_sendbutton).performClick();
			waitFor(() -> main.getString(R.string.connect_err_io).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("xproject.api.base", base);
		}
		// A failed send adds no row.
		assertEquals(0, list(main).getAdapter().getCount());
	}

	@Test
	public void historyShowsLastPageAndPullEnlargesIt() throws Exception {
		String uid = "" + SharePreHelper.getUserId(TestSupport.startApp());
		// Ten more messages are posted on top of the server's history; the tab first shows 15
		// rows, and a pull raises that to 20 with m0 at the top.
		for (int i = 0; i < 10; i++) {
			post("/feedback", "userId", uid, "format", "1", "content", "m" + i, "trackTime", "0");
		}
		MainActivity main = speechTab();
		ListView list = list(main);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("m3", row(list, 1, R.id.chatlist_text_me));

		pull(main);
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals("m0", row(list, 0, R.id.chatlist_text_me));
		// Row 1 after the pull is from the other side, so it has no 'me' text view.
		assertNull(row(list, 1, R.id.chatlist_text_me));
	}

	@Test
	public void voiceMessageIsEncodedUploadedAndListed() throws Exception {
		MainActivity main = speechTab();
		ListView list = list(main);
		// Four seconds lies inside the 3 to 60 second range that voiceUnderThreeSecondsIsRefused
		// relies on.
		speak(main, 4);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Voice rows show 语音, the seconds and a double quote.
		assertEquals("语音 4\"", row(list, 0, R.id.chatlist_text_me));
		String uri = (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("uri");
		// The local copy is found in the SD path's main directory under the file name taken from
		// the uploaded uri.
		File mp3 = new File(CommonMethod.getSDPath() + DownLoadInfo.MAIN_DIR + "/" + CommonMethod.getFileName(uri));
		byte[] bytes = Files.readAllBytes(mp3.toPath());
		// The file must be MP3: an MPEG frame sync at the start (first byte 0xFF, top three bits
		// of the second set) or an ID3 tag.
		assertTrue((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0 || new String(bytes, 0, 3).equals("ID3"));
		try (InputStream in = new URL(uri).openStream()) {
			// What the server serves at the uri must equal the local file byte for byte.
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}
	}

	@Test
	public void voiceUnderThreeSecondsIsRefused() throws Exception {
		MainActivity main = speechTab();
		speak(main, 2);
		waitFor(() -> "请保持在3-60秒内".equals(ShadowToast.getTextOfLatestToast()));
		// No temp.mp3 is left behind.
		assertFalse(new File(CommonMethod.getSDPath() + DownLoadInfo.MAIN_DIR + "/temp.mp3").exists());
		String uid = "" + SharePreHelper.getUserId(main);
		// Nothing reaches the server's feedback history either.
		assertEquals(0, post("/feedback-history", "userId", uid, "startIndex", "0", "pageSize", "15").getJSONArray("data").length());
	}

	@Test
	public void hotlineConfirmCallsServerNumber() throws Exception {
		MainActivity main = speechTab();
		main.findViewById(R.id.fg_speech_callphone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The number is read from the server's base-info, so the test follows whatever the stub
		// serves.
		String tel = post("/base-info", "userId", "1").getJSONObject("data").getString("serverTel");
		assertEquals("拨打热线" + tel, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An always-true condition just idles the main looper once, so the work the click posted
		// runs.
		waitFor(() -> true);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}
}
