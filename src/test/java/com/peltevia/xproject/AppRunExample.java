/*
 * Runs the whole app once under Robolectric against the stub server and prints every visible,
 * non-empty text in the listening tab's channel layout, so a person can read the screen. It
 * asserts nothing.
 */
package com.peltevia.xproject;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (see README): the stub server, the app pointed at it, SplashActivity up to
 * MainActivity, then prints what the listening tab shows. Run with -Dtest=AppRunExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunExample {

	@Test
	public void run() {
		StubServer server = TestSupport.startServer();
		TestSupport.giveMediaInfo();
		// The finally stops the server even when startup or the cast below throws.
		try {
			MainActivity main = TestSupport.startApp();
			System.out.println("Server: " + server.baseUrl());
			System.out.println("Screen: " + main.getClass().getSimpleName());
			print((LinearLayout) main.findViewById(R.id.main_channel_layout), "  ");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first with one fixed indent, so the output is a flat list in
	 * layout order. A TextView that is hidden or empty is skipped, but a ViewGroup's children are
	 * visited whatever the group's own visibility.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
