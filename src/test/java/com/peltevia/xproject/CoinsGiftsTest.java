/*
 * Drives the me tab's coins, recharge, gifts and activities screens against the stub server,
 * checking that each screen shows what the server holds for the logged-in account. One server
 * serves the whole class. Each test logs in through startLoggedIn, reaches its screen through open
 * and then polls with waitFor, because the screens fill from asynchronous server replies. The
 * other test classes reuse open and texts.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.TestSupport.post;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevia.xproject.activity.LoginActivity;
import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.MyActivitiesActivity;
import com.peltevia.xproject.activity.MyCoinsActivity;
import com.peltevia.xproject.activity.MyGiftsActivity;
import com.peltevia.xproject.activity.RechargeActivity;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsGiftsTest {
	/**
	 * Shared by every test in the class; started once before the first test and stopped after the
	 * last.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void unpaid() {
		// Clearing the forced payment status keeps a paid result from carrying into later tests,
		// whose recharges then take the unpaid path that
		// rechargeRefusedByServerOrUnpaidLeavesBalance expects.
		PayTask.setTestResultStatus(null);
	}

	/** Logs this device in as the account, then starts the app. */
	static MainActivity startLoggedIn(String name, String pwd) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Registers this device's UUID with the server and stores the userId it returns. Later
		// requests built from SharePreHelper.getUserId, such as the balance check in the recharge
		// test, then address this device's account.
		SharePreHelper.setUserId(c, post("/user-id", "uuid", SharePreHelper.getUUID(c)).getJSONObject("data").getInt("userId"));
		LoginSubmitBean lsb = new LoginSubmitBean();
		lsb.setLoginName(name);
		lsb.setLoginPwd(pwd);
		// The handler is bound to the main looper, so any message login posts runs on the thread
		// Robolectric drives.
		CommonMethod.login(c, lsb, new Handler(Looper.getMainLooper()));
		return TestSupport.startApp();
	}

	/** Taps a row of the "me" tab and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		// From MainActivity the me tab is selected first so its rows are showing; from any other
		// screen the view is clicked directly.
		if (from instanceof MainActivity) {
			from.findViewById(R.id.activity_main_me).performClick();
		}
		from.findViewById(viewId).performClick();
		// The click only records the intent. The assertion checks that it targets cls, and the
		// screen is then built from that same intent so it receives the intent's extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// Footer rows are left out of the count, so with 3 items and one footer only rows 0 and 1
		// are read. Each row is inflated fresh through the adapter, so rows that are off screen
		// are read too.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void coinsShowServerBalanceAndRewards() throws Exception {
		MyCoinsActivity coins = open(startLoggedIn("zhangsan", "123456"), R.id.fg_me_mycoins, MyCoinsActivity.class);
		ListView rewards = (ListView) coins.findViewById(R.id.ac_myrewards_list);
		// The balance and the rewards list come from separate replies, so the wait holds until
		// both have arrived.
		waitFor(() -> rewards.getCount() == 2 && text(coins, R.id.activity_mycoins_num).equals("120"));
		assertEquals(Arrays.asList("推荐好友注册", "绑定手机号"), texts(rewards, R.id.listitem_myrewards_name));
		assertEquals(Arrays.asList("10", "20"), texts(rewards, R.id.listitem_myrewards_coin));
	}

	@Test
	public void rechargeRefusedByServerOrUnpaidLeavesBalance() throws Exception {
		MyCoinsActivity coins = open(startLoggedIn("zhangsan", "123456"), R.id.fg_me_mycoins, MyCoinsActivity.class);
		RechargeActivity recharge = open(coins, R.id.activity_mycoins_recharge, RechargeActivity.class);
		// The rate label appears only once the exchange rate has loaded, and the coin preview
		// further down is computed from that rate.
		waitFor(() -> text(recharge, R.id.ac_recharge_rate).equals("1元=10金币"));
		((EditText) recharge.findViewById(R.id.ac_recharge_price)).setText("0");
		// An amount of 0 is refused before any payment starts.
		recharge.findViewById(R.id.ac_recharge_alipay).performClick();
		waitFor(() -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) recharge.findViewById(R.id.ac_recharge_price)).setText("5");
		// 5 at 10 coins each gives 50.
		assertEquals("可得金币：50", text(recharge, R.id.ac_recharge_addzb));
		recharge.findViewById(R.id.ac_recharge_alipay).performClick();
		// With no forced pay status the payment fails. The balance then stays 120 both on screen
		// and on the server.
		waitFor(() -> recharge.getString(R.string.poa_payfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("120", text(recharge, R.id.ac_recharge_zbnum));
		assertEquals(120, post("/my-coin", "userId", "" + SharePreHelper.getUserId(recharge)).getJSONObject("data").getInt("coin"));
	}

	@Test
	public void paidRechargeReloadsBalance() throws Exception {
		// Forces PayTask to report status 9000 for this test only; the @After method clears it.
		PayTask.setTestResultStatus("9000");
		MyCoinsActivity coins = open(startLoggedIn("zhangsan", "123456"), R.id.fg_me_mycoins, MyCoinsActivity.class);
		RechargeActivity recharge = open(coins, R.id.activity_mycoins_recharge, RechargeActivity.class);
		TextView balance = (TextView) recharge.findViewById(R.id.ac_recharge_zbnum);
		waitFor(() -> balance.getText().toString().equals("120"));
		// Blanking the label means the final wait can pass only if the balance is written again
		// after the payment, not left over from the first load.
		balance.setText("");
		((EditText) recharge.findViewById(R.id.ac_recharge_price)).setText("5");
		recharge.findViewById(R.id.ac_recharge_alipay).performClick();
		waitFor(() -> recharge.getString(R.string.poa_paysuccess).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> balance.getText().toString().equals("120"));
	}

	@Test
	public void giftsSwitchBetweenBoughtAndReceived() throws Exception {
		MyGiftsActivity gifts = open(startLoggedIn("zhangsan", "123456"), R.id.fg_me_mygifts, MyGiftsActivity.class);
		ListView lv = (ListView) gifts.findViewById(R.id.activity_mygifts_listview);
		// The bought list shows 3 entries. Tapping the received tab refills the same ListView with
		// the one received gift.
		waitFor(() -> lv.getCount() == 3);
		assertEquals(Arrays.asList("月度会员服务", "月度会员服务", "会议门票"), texts(lv, R.id.listitem_giftbuy_name));
		gifts.findViewById(R.id.activity_mygifts_received).performClick();
		waitFor(() -> lv.getCount() == 1);
		assertEquals(Arrays.asList("赠送人:王五"), texts(lv, R.id.listitem_getgift_giver));
	}

	@Test
	public void activitiesListTheAccountsActivities() throws Exception {
		// A second seeded account, which holds one activity.
		MyActivitiesActivity acts = open(startLoggedIn("lisi", "654321"), R.id.fg_me_myactivities, MyActivitiesActivity.class);
		ListView lv = (ListView) acts.findViewById(R.id.activity_myactivities_listview);
		waitFor(() -> lv.getCount() == 1);
		assertEquals(Arrays.asList("上海浦东图书馆"), texts(lv, R.id.listitem_activity_locationname));
	}

	@Test
	public void loggedOutRowsAskForLogin() {
		MainActivity main = TestSupport.startApp();
		// For each row, open re-selects the me tab, asserts that LoginActivity was started and
		// leaves the not-logged-in toast as the latest toast.
		for (int row : new int[] { R.id.fg_me_mycoins, R.id.fg_me_mygifts, R.id.fg_me_myactivities }) {
			open(main, row, LoginActivity.class);
			assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		}
	}
}
