/*
 * Robolectric tests for the account flows: logging in, registering with an SMS code, changing and
 * resetting a password, logging out, and the register prompt for a guest who has a collection. One
 * stub server is started for the whole class and answers the app's requests. The tests drive real
 * activities by typing into fields and clicking, then read the resulting toast or started intent.
 * Login state is read through SharePreHelper, so the session id the app stored is the one posted
 * back to the server.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.startApp;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peltevia.xproject.activity.ChangePswActivity;
import com.peltevia.xproject.activity.ForgotPwdActivity;
import com.peltevia.xproject.activity.LoginActivity;
import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.RegisterActivity;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The screen that `from` started, set up from the intent it built. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next intent the activity started off Robolectric's queue and asserts it
		// targets the expected class. It then builds and fully sets up that activity from the
		// intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the next toast. */
	static String clickForToast(Activity a, int id) {
		// Resetting first means the wait below sees only a toast shown by this click, not an
		// earlier one. waitFor polls until a toast appears, which may need a server round trip.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String logIn(LoginActivity login, String name, String pwd) {
		type(login, R.id.ac_login_account, name);
		type(login, R.id.ac_login_password, pwd);
		return clickForToast(login, R.id.ac_login_loginbtn);
	}

	static String logIn(String name, String pwd) {
		// Each call builds a new login screen, so text typed earlier does not carry over.
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, pwd);
	}

	/** The user comes back to the screen (pause, resume: fragments resume too). */
	static void backTo(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pausing and then resuming runs the activity's and its fragments' resume code, so screens
		// update from the stored login data as they would when the user returns. Idling the main
		// looper then runs the work they posted.
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app, logs in through the me tab's first row and comes back to the me tab. */
	static MainActivity startLoggedIn(String name, String pwd) {
		MainActivity main = startApp();
		main.findViewById(R.id.activity_main_me).performClick();
		main.findViewById(R.id.fg_me_myinfo).performClick();
		assertEquals("登录成功", logIn(next(main, LoginActivity.class), name, pwd));
		backTo(main);
		return main;
	}

	static String session() {
		return SharePreHelper.getDetailLoginInfo(RuntimeEnvironment.getApplication()).getSessionId();
	}

	private static String submitRegister(RegisterActivity reg, String code, String pwd, String pwdAgain) {
		type(reg, R.id.ac_reg_vercode, code);
		type(reg, R.id.ac_reg_account, "wangwu");
		type(reg, R.id.ac_reg_password, pwd);
		type(reg, R.id.ac_reg_passwordagin, pwdAgain);
		type(reg, R.id.ac_reg_username, "王五");
		return clickForToast(reg, R.id.ac_reg_submit);
	}

	private static String sendCode(Activity a, int phone, int button, String tel) {
		type(a, phone, tel);
		assertEquals("验证码已发送", clickForToast(a, button));
		// The code is taken from the stub server's record for that number rather than typed from a
		// message.
		return StubServer.lastCode(tel);
	}

	@Test
	public void registerWithLoggedCodeThenLogIn() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.activity_main_me).performClick();
		main.findViewById(R.id.fg_me_myinfo).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.activity_base_more).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		String code = sendCode(reg, R.id.ac_reg_phonenum, R.id.ac_reg_getvercode, "13900000001");
		// Selects the ac_register_man option, which the final check reads back from the server as
		// sex 1.
		reg.findViewById(R.id.ac_register_man).performClick();
		assertEquals("注册成功", submitRegister(reg, code, "abc123", "abc123"));
		// The register screen finishes with RESULT_OK, and the test keeps using the login screen
		// that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("登录成功", logIn(login, "wangwu", "abc123"));
		backTo(main);
		assertEquals("wangwu", text(main, R.id.fg_me_loginname));
		// Confirms on the server that the stored user id and session are accepted, and that the
		// registered name, phone and sex were saved.
		JSONObject info = post("/user-info", "userId", "" + SharePreHelper.getUserId(main), "sessionId", session())
				.getJSONObject("data");
		assertEquals("王五 13900000001 1", info.getString("userName") + " " + info.getString("tel") + " " + info.getInt("sex"));
	}

	@Test
	public void loginShowsServerMessages() {
		assertEquals("用户名或密码错误", logIn("zhangsan", "bad"));
		assertEquals("请输入用户名和密码", logIn("", ""));
		assertEquals("", session());
	}

	@Test
	public void changePasswordRefusesOldOneAndForgotPasswordResetsIt() {
		MainActivity main = startLoggedIn("zhangsan", "123456");
		main.findViewById(R.id.fg_me_changepsw).performClick();
		ChangePswActivity change = next(main, ChangePswActivity.class);
		// Each row holds the old password, the new password, the repeated new password and the
		// expected toast. The first four rows hit the client-side checks in order: empty old
		// password, bad new format, mismatch, and new equal to old. Then a wrong old password is
		// refused by the server, and the last row succeeds.
		String[][] tries = { { "", "zs7777", "zs7777", main.getString(R.string.old_pwd_err) },
				{ "123456", "zs7", "zs7", main.getString(R.string.new_pwd_form_err) },
				{ "123456", "zs7777", "zs7778", main.getString(R.string.pwd_diff_err) },
				{ "123456", "123456", "123456", main.getString(R.string.new_old_pwd_same_err) },
				{ "111111", "zs7777", "zs7777", "原密码错误" }, { "123456", "zs7777", "zs7777", "修改成功" } };
		for (String[] t : tries) {
			type(change, R.id.ac_changepsw_oldpsw, t[0]);
			type(change, R.id.ac_changepsw_newpsw, t[1]);
			type(change, R.id.ac_changepsw_aginnewpsw, t[2]);
			assertEquals(t[3], clickForToast(change, R.id.ac_changepsw_submit));
		}
		// The server now holds the new password, so logging in with the old one fails.
		assertEquals("用户名或密码错误", logIn("zhangsan", "123456"));
		assertEquals("登录成功", logIn("zhangsan", "zs7777"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.ac_login_forgotpwd).performClick();
		ForgotPwdActivity forgot = next(login, ForgotPwdActivity.class);
		String code = sendCode(forgot, R.id.ac_forgot_phonenum, R.id.ac_forgot_getvercode, "13800000001");
		type(forgot, R.id.ac_forgot_vercode, code);
		type(forgot, R.id.ac_forgot_newpwd, "123456");
		type(forgot, R.id.ac_forgot_aginnewpwd, "123456");
		assertEquals("密码重置成功", clickForToast(forgot, R.id.ac_forgot_submit));
		// The reset works through the phone number and replaces the password that was changed
		// above.
		assertEquals("用户名或密码错误", logIn("zhangsan", "zs7777"));
		assertEquals("登录成功", logIn(login, "zhangsan", "123456"));
	}

	@Test
	public void logoutReturnsMeTabToNotLoggedIn() throws Exception {
		MainActivity main = startLoggedIn("lisi", "654321");
		assertEquals("lisi", text(main, R.id.fg_me_loginname));
		String sid = session();
		main.findViewById(R.id.fg_me_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "未登录".equals(text(main, R.id.fg_me_loginname)));
		assertEquals(View.GONE, main.findViewById(R.id.fg_me_logout).getVisibility());
		assertEquals("", session());
		// The session id saved before logout is sent again and must now get result code 1 from the
		// server.
		assertEquals(1, post("/user-info", "userId", "" + SharePreHelper.getUserId(main), "sessionId", sid)
				.getJSONObject("result").getInt("code"));
	}

	@Test
	public void loggedOutUserWithACollectionIsPromptedToRegister() throws Exception {
		MainActivity main = startApp();
		// The collection is made on the server for the guest user id, and the app is then started
		// again so its startup check finds it.
		post("/collect", "userId", "" + SharePreHelper.getUserId(main), "authorwareId", "101");
		main = startApp();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推荐您成为我们的会员", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the register screen has been started before
		// next reads its intent.
		shadowOf(Looper.getMainLooper()).idle();
		next(main, RegisterActivity.class);
	}
}
