/*
 * Gives the tests a running stub server and a started app. startServer sets the system property
 * from which the app's HttpHelper takes its base url; startAppController runs the splash activity
 * and builds MainActivity from the intent the splash starts; post sends requests through the app's
 * own HttpHelper. waitFor is the way tests wait: it idles the main looper, where worker threads
 * post their results, until a condition holds or 15 seconds pass.
 */
package com.peltevia.xproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.SplashActivity;
import com.peltevia.xproject.database.DBChannelHelper;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part of a run: the stub server, the app pointed at it, and the main looper driven until work is done. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub server on a free port and points the app's HttpHelper at it. */
	public static StubServer startServer() {
		StubServer server = StubServer.start(0);
		System.setProperty("xproject.api.base", server.baseUrl());
		return server;
	}

	/** Robolectric's MediaPlayer plays any source for a minute. */
	public static void giveMediaInfo() {
		// Every source gets a 60000 ms duration and a 0 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the main looper (where worker threads post their results) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before the first check, so work already posted runs even when the condition
			// then holds at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The pause gives worker threads time to post between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app from its launcher activity and returns MainActivity with the intent the start built. */
	public static MainActivity startApp() {
		return startAppController().get();
	}

	/** As startApp, with the controller that drives MainActivity's lifecycle. */
	public static ActivityController<MainActivity> startAppController() {
		// Each test has a new application; DBChannelHelper keeps the last one's database in a static.
		DBChannelHelper.helper = null;
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, which cannot assign a local.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// Any next screen other than MainActivity fails the start.
		if (!MainActivity.class.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("the start opened " + next[0].getComponent());
		}
		// MainActivity is built with the splash's intent, so it sees the extras that the start put
		// in.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	/** Posts name/value pairs to the server through the app's own HttpHelper and returns the decrypted reply. */
	public static JSONObject post(String path, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments come as name then value; an odd count runs past the end of the array.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// The reply is read as a string by HttpHelper.entity2String and parsed as JSON, so a reply
		// that is not JSON throws.
		return new JSONObject(HttpHelper.entity2String(HttpHelper.getInfoByPost(path, params, RuntimeEnvironment.getApplication())));
	}
}
