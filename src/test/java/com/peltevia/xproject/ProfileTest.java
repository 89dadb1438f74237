/*
 * Tests the profile screen and the avatar change as a logged-in user against the stub server. It
 * covers editing, saving and reloading profile fields, including a car chosen in a three-level
 * picker. It also checks how an expired session is handled on save (logs in again) and on load
 * (logs out), and that a camera image is uploaded and becomes the avatar on the me tab. Login and
 * activity navigation come from AccountTest's helpers, and TestSupport.post changes the server's
 * state directly, for example to end a session.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.AccountTest.backTo;
import static com.peltevia.xproject.AccountTest.clickForToast;
import static com.peltevia.xproject.AccountTest.next;
import static com.peltevia.xproject.AccountTest.session;
import static com.peltevia.xproject.AccountTest.startLoggedIn;
import static com.peltevia.xproject.AccountTest.text;
import static com.peltevia.xproject.AccountTest.type;
import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.peltevia.xproject.activity.ChangeUserHead;
import com.peltevia.xproject.activity.ChooseCarActivity;
import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.MyInfoActivity;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Opens "我的信息" from the me tab and waits until it shows the loaded profile. */
	private static MyInfoActivity openMyInfo(MainActivity main) {
		main.findViewById(R.id.fg_me_myinfo).performClick();
		MyInfoActivity info = next(main, MyInfoActivity.class);
		// The login name appearing is the sign that the profile request has returned.
		waitFor(() -> "zhangsan".equals(text(info, R.id.ac_myinfo_loginname)));
		return info;
	}

	@Test
	public void editSaveAndReloadShowsSavedValues() {
		MainActivity main = startLoggedIn("zhangsan", "123456");
		MyInfoActivity info = openMyInfo(main);
		assertEquals("大众", text(info, R.id.ac_myinfo_carbrand));
		type(info, R.id.ac_myinfo_name, "张小三");
		info.findViewById(R.id.ac_myinfo_woman).performClick();
		info.findViewById(R.id.ac_myinfo_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 4 means May, which is why the reload shows "1990-05-06".
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		info.findViewById(R.id.ac_myinfo_carbrand).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// Robolectric does not launch the started activity, so the picker is built from the intent
		// MyInfoActivity asked a result for.
		ChooseCarActivity car = Robolectric.buildActivity(ChooseCarActivity.class, pick.intent).setup().get();
		ListView list = (ListView) car.findViewById(R.id.ac_choosecar_listview);
		for (String title : new String[] { "选择品牌", "选择车系", "选择车型" }) {
			// Each level replaces the list's data; the test waits for that level's title and an
			// adapter, then picks position 1.
			waitFor(() -> title.equals(text(car, R.id.ac_choosecar_title)) && list.getAdapter() != null);
			list.performItemClick(null, 1, 1);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
		// Delivers the picker's result to MyInfoActivity by hand, as the system would.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(car).getResultIntent());
		assertEquals("保存成功", clickForToast(info, R.id.ac_myinfo_savebtn));
		assertTrue(info.isFinishing());

		MyInfoActivity again = openMyInfo(main);
		int[] ids = { R.id.ac_myinfo_name, R.id.ac_myinfo_birthday, R.id.ac_myinfo_carbrand, R.id.ac_myinfo_carseries,
				R.id.ac_myinfo_carmodel };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = text(again, ids[i]);
		}
		// The car values are the entries at position 1 of each level in the stub data.
		assertEquals(Arrays.asList("张小三", "1990-05-06", "丰田", "卡罗拉", "1.8GL-i 豪华版"), Arrays.asList(shown));
		assertTrue(((RadioButton) again.findViewById(R.id.ac_myinfo_woman)).isChecked());
	}

	@Test
	public void expiredSessionLogsInAgainOnSaveAndLogsOutOnLoad() throws Exception {
		MainActivity main = startLoggedIn("zhangsan", "123456");
		String userId = "" + SharePreHelper.getUserId(main), first = session();
		MyInfoActivity info = openMyInfo(main);
		// Ends the session on the server while the app still holds it.
		post("/logout", "userId", userId, "sessionId", first);
		assertEquals("登录已失效，请重新登录", clickForToast(info, R.id.ac_myinfo_savebtn));
		assertNotEquals("", session());
		// On save, the stale session leads to a new login that stores a new, non-empty session, so
		// the second save succeeds.
		assertNotEquals(first, session());
		assertEquals("保存成功", clickForToast(info, R.id.ac_myinfo_savebtn));

		// The new session is ended as well, and this time the profile load hits it.
		post("/logout", "userId", userId, "sessionId", session());
		main.findViewById(R.id.fg_me_myinfo).performClick();
		MyInfoActivity expired = next(main, MyInfoActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期,请重新登录", shadowOf(dialog).getMessage().toString());
		// On load the stored session is cleared rather than renewed.
		assertEquals("", session());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the dialog button run, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(expired.isFinishing());
	}

	@Test
	public void pickedImageBecomesAvatarShownByMeTab() {
		MainActivity main = startLoggedIn("lisi", "654321");
		ImageView pic = (ImageView) main.findViewById(R.id.fg_me_userpic);
		pic.performClick();
		ChangeUserHead head = next(main, ChangeUserHead.class);
		head.findViewById(R.id.ac_cuh_camerabtn).performClick();
		IntentForResult camera = shadowOf(head).getNextStartedActivityForResult();
		// A small solid bitmap passed in the "data" extra stands in for the camera's returned
		// image.
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Clears earlier toasts, so the toast checked below can only come from the avatar change.
		ShadowToast.reset();
		shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(head::isFinishing);
		assertEquals(head.getString(R.string.change_head_success), ShadowToast.getTextOfLatestToast());
		String face = SharePreHelper.getDetailLoginInfo(head).getFaceUrl();
		// The stored face URL points under the stub server's /files/ path, which shows the image
		// was uploaded there.
		assertTrue(face, face.startsWith(server.baseUrl() + "/files/"));
		backTo(main);
		// lisi had no avatar: the me tab now shows the image downloaded from the new URL.
		waitFor(() -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}
}
