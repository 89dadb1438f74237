/*
 * Exercises the buttons on a listening-tab channel row (play, download, delete, collect, share and
 * details) and the meeting and press rows of the second channel, against the stub server. Outcomes
 * are read from what the app leaves behind: broadcasts to the player and the download service,
 * toasts, alert dialogs, the server's collection, download rows and files, and WebView loads. Row
 * handling comes from ListeningTabTest and account steps from AccountTest. The share error forced
 * in one test is cleared after each test.
 */
package com.peltevia.xproject;

import static com.peltevia.xproject.ListeningTabTest.idle;
import static com.peltevia.xproject.ListeningTabTest.openChannel;
import static com.peltevia.xproject.ListeningTabTest.row;
import static com.peltevia.xproject.ListeningTabTest.tap;
import static com.peltevia.xproject.ListeningTabTest.text;
import static com.peltevia.xproject.TestSupport.startApp;
import static com.peltevia.xproject.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.peltevia.xproject.activity.LoginActivity;
import com.peltevia.xproject.activity.MainActivity;
import com.peltevia.xproject.activity.MyCollectionActivity;
import com.peltevia.xproject.application.MyApplication;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.database.DBDownloadDao;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.service.MusicPlayService;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.stubserver.StubServer;
import com.peltevia.xproject.view.PullToRefreshListView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
	/**
	 * Short names for the play-list broadcast to the player and the add broadcast to the download
	 * service.
	 */
	private static final String PLAY = ReceiverActions.SEND_CHANNEL_LIST_ACTION, DOWNLOAD = ReceiverActions.DOWNLAOD_ADD_DOWNLIST;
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
	public void resetShare() {
		Platform.setTestShareError(null);
	}

	private static List<Intent> sent(String action) {
		// Filters every broadcast this test's application has sent, in the order sent, by action.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	/** Opens the row's buttons (arrow) if shut and clicks one. */
	private static void press(PullToRefreshListView list, int pos, int id) {
		// List positions run one ahead of row indexes, so row 0 is item 1. This matches the use of
		// getItemAtPosition(4) for row 3 below. The arrow is tapped only while the row is shut
		// (isOpen 0), because a second tap would close it.
		if (((DownLoadMusicBean) list.getItemAtPosition(pos + 1)).getIsOpen() == 0) {
			tap(row(list, pos).findViewById(R.id.child_open_btn_layout));
		}
		tap(row(list, pos).findViewById(id));
	}

	private static void share(int choice) {
		// Clicks the chosen platform in the share popup, which is the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String collected(Activity a) throws Exception {
		return TestSupport.post("/collect-authorware", "userId", "" + SharePreHelper.getUserId(a)).getJSONArray("data").toString();
	}

	private static String web(Activity a, int id) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		// Returns null until the page has loaded data, so waits can poll this method.
		return load == null ? null : load.data;
	}

	private static Activity next(Activity from) throws Exception {
		Intent open = shadowOf(from).getNextStartedActivity();
		// Builds whatever activity the last start requested, using that intent.
		return Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
	}

	/** Closes the details screen; its result goes back to the opener. */
	private static void back(Activity detail, Activity to) {
		detail.finish();
		// finish alone does not hand the result to the opener here, so it is delivered by
		// receiveResult. idle then runs the updates the opener queues.
		shadowOf(to).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		idle();
	}

	@Test
	public void playOnlineSendsTheChannelListToThePlayer() {
		PullToRefreshListView list = openChannel(startApp(), 0);
		tap(row(list, 0));
		waitFor(() -> sent(PLAY).size() == 1);
		Intent play = sent(PLAY).get(0);
		// The player gets the whole page of 10 items and the position of the tapped row.
		assertEquals(0, play.getIntExtra(ActivityInfoHelper.MUSIC_CHANNEL_LIST_POSITION, -1));
		List<DownLoadMusicBean> beans = play.getParcelableArrayListExtra(ActivityInfoHelper.MUSIC_CHANNEL_LIST);
		assertEquals(10, beans.size());
		assertEquals("101", beans.get(0).getAuthorwareId());
	}

	@Test
	public void paidItemIsRefusedToUnpaidUsersAndCharityModeStopsPlay() {
		MainActivity main = startApp();
		PullToRefreshListView list = openChannel(main, 0);
		tap(row(list, 3));
		// Logged out, tapping paid row 3 shows an alert.
		assertEquals("您不是付费用户，请充值", alert());
		LoginSubmitBean lisi = new LoginSubmitBean();
		lisi.setLoginName("lisi");
		lisi.setLoginPwd("654321");
		// Logs in an account that has not paid; tapping the paid row then gives a toast instead of
		// the alert.
		CommonMethod.login(main, lisi, new Handler());
		tap(row(list, 3));
		toast("您不是付费用户，请充值");
		// Resetting toasts means the next wait can only be met by a new toast with the same text.
		ShadowToast.reset();
		press(list, 3, R.id.child_delete_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
		toast("您不是付费用户，请充值");
		// With IfCanControl set to 3, even free row 0 shows the collectPrompt text from user base
		// info, and nothing is sent to play or download.
		SharePreHelper.setIfCanControl(main, 3);
		tap(row(list, 0));
		assertEquals(CommonMethod.readUserBaseInfo(main, "collectPrompt"), alert());
		assertTrue(sent(PLAY).isEmpty() && sent(DOWNLOAD).isEmpty());
	}

	@Test
	public void paidUserLoggingInAfterTheListLoadedPlaysThePaidItem() {
		TestSupport.giveMediaInfo();
		MainActivity main = startApp();
		// A running play service and media info let the tap below start real playback.
		Robolectric.buildService(MusicPlayService.class, new Intent()).create().startCommand(0, 1);
		openChannel(main, 0);
		main.findViewById(R.id.activity_main_me).performClick();
		main.findViewById(R.id.fg_me_myinfo).performClick();
		// Logs in a paying account through the login screen after the channel list was already
		// loaded.
		assertEquals("登录成功", AccountTest.logIn(AccountTest.next(main, LoginActivity.class), "zhangsan", "123456"));
		AccountTest.backTo(main);
		main.findViewById(R.id.activity_main_listening).performClick();
		// Leaving and reopening the tab drops the old list view while the channels reload; the
		// test waits for that before opening the channel again.
		waitFor(() -> main.findViewById(R.id.lis_child_listview) == null); // the channels are reloaded
		PullToRefreshListView list = openChannel(main, 0);
		DownLoadMusicBean paid = (DownLoadMusicBean) list.getItemAtPosition(4);
		assertEquals("104", paid.getAuthorwareId());
		tap(row(list, 3));
		// The item is playing only when the player's data source is the item's URL and it reports
		// playing.
		waitFor(() -> DataSource.toDataSource(paid.getFileName()).equals(shadowOf(MyApplication.mediaPlayer).getDataSource())
				&& MyApplication.mediaPlayer.isPlaying());
	}

	@Test
	public void confirmedDownloadGoesToTheDownloadService() {
		PullToRefreshListView list = openChannel(startApp(), 0);
		// On a row that is not downloaded, child_delete_btn acts as the download button.
		press(list, 0, R.id.child_delete_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
		toast("已进入下载队列");
		assertEquals(1, sent(DOWNLOAD).size());
		assertEquals("101", ((DownLoadMusicBean) sent(DOWNLOAD).get(0).getParcelableExtra(ActivityInfoHelper.DOWNLOAD_ADD_MUSIC)).getAuthorwareId());
	}

	@Test
	public void downloadedItemPlaysFromFileAndDeleteRemovesFileAndRow() throws Exception {
		MainActivity main = startApp();
		DownLoadMusicBean saved = ListeningTabTest.download(main);
		PullToRefreshListView list = openChannel(main, 0);
		tap(row(list, 0));
		// A downloaded row still sends exactly one play broadcast when tapped.
		assertEquals(1, sent(PLAY).size());
		press(list, 0, R.id.child_delete_btn);
		// Once downloaded, the same button reads delete and asks for confirmation.
		assertEquals("删除", text(row(list, 0), R.id.child_delete_btn));
		assertEquals("确定删除？", alert());
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(new File(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, CommonMethod.getFileName(saved.getFileName())).exists());
		assertTrue(new DBDownloadDao(main).query("1").isEmpty());
		// After the delete the file and the row are gone, and the button is back to download.
		assertEquals("下载", text(row(list, 0), R.id.child_delete_btn));
	}

	@Test
	public void collectAndUncollectChangeTheServersCollection() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView list = openChannel(main, 0);
		press(list, 0, R.id.child_fever_btn);
		toast("收藏成功");
		assertEquals("已收藏", text(row(list, 0), R.id.child_fever_btn));
		assertTrue(collected(main).contains("\"authorwareId\":\"101\""));
		press(list, 0, R.id.child_fever_btn);
		toast("取消收藏成功");
		assertEquals("[]", collected(main));
		// A paid item asks a logged-out user to log in first and changes nothing.
		press(list, 3, R.id.child_fever_btn);
		assertEquals("该作品需要登录后才能使用，是否现在登录？", alert());
		assertEquals("[]", collected(main));
	}

	@Test
	public void shareReportsItsOutcome() {
		PullToRefreshListView list = openChannel(startApp(), 0);
		press(list, 0, R.id.child_share_btn);
		share(R.id.llWeixin);
		toast("分享成功");
		// The shared text is read from the ShareSDK log, since no real platform is reached.
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.contains("我正在听《安全驾驶第一课》，一起来听吧")));
		// Forcing an error makes the next share report failure.
		Platform.setTestShareError(new Exception("network"));
		press(list, 0, R.id.child_share_btn);
		share(R.id.qq_zone);
		toast("出错啦");
	}

	@Test
	public void detailsShowServerPageAndTheirResultUpdatesTheRow() throws Exception {
		MainActivity main = startApp();
		PullToRefreshListView list = openChannel(main, 0);
		press(list, 0, R.id.child_detail_btn);
		Activity detail = next(main);
		View page = detail.getWindow().getDecorView();
		waitFor(() -> web(detail, R.id.ac_colletiondetails_webview) != null);
		assertEquals("<p>安全驾驶从系好安全带开始。</p>", web(detail, R.id.ac_colletiondetails_webview));
		detail.findViewById(R.id.ac_colletiondetails_favorbtn).performClick();
		detail.findViewById(R.id.ac_colletiondetails_collection).performClick();
		// The collect label and the like count update on the details page before it is closed.
		waitFor(() -> "已收藏".equals(text(page, R.id.ac_colletiondetails_collection))
				&& "已赞(13)".equals(text(page, R.id.ac_colletiondetails_favorbtn)));
		back(detail, main);
		assertEquals("已收藏", text(row(list, 0), R.id.child_fever_btn));
		// The details result reaches the row: it shows collected and the item's favor becomes 1.
		assertEquals(1, ((DownLoadMusicBean) list.getItemAtPosition(1)).getFavor());
	}

	@Test
	public void myCollectionDropsTheRowUncollectedInDetails() throws Exception {
		Activity main = startApp();
		TestSupport.post("/collect", "userId", "" + SharePreHelper.getUserId(main), "authorwareId", "101");
		// Built directly rather than through the me tab.
		Activity coll = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView rows = (ListView) coll.findViewById(R.id.coll_child_listview);
		waitFor(() -> rows.getCount() == 2); // the row and the footer
		tap(rows.getAdapter().getView(0, null, rows).findViewById(R.id.child_detail_btn));
		Activity detail = next(coll);
		View page = detail.getWindow().getDecorView();
		waitFor(() -> "已收藏".equals(text(page, R.id.ac_colletiondetails_collection)));
		detail.findViewById(R.id.ac_colletiondetails_collection).performClick();
		waitFor(() -> "收藏".equals(text(page, R.id.ac_colletiondetails_collection)));
		back(detail, coll);
		// After the result only the footer is left.
		assertEquals(1, rows.getCount());
	}

	@Test
	public void meetingAndPressRowsOpenTheirScreensWithServerContent() throws Exception {
		MainActivity main = startApp();
		// Channel 1 holds the meeting row at 0 and the press row at 2, and each opens its own
		// details screen.
		PullToRefreshListView list = openChannel(main, 1);
		tap(row(list, 0));
		Activity meeting = next(main);
		waitFor(() -> web(meeting, R.id.ac_meetingdetails_webview) != null);
		assertEquals("<p>与资深车主面对面交流。</p>", web(meeting, R.id.ac_meetingdetails_webview));
		View page = meeting.getWindow().getDecorView();
		assertEquals("2015春季车主交流会", text(page, R.id.ac_meetingdetail_title));
		assertEquals("城市：上海", text(page, R.id.ac_meetingdetail_city));
		tap(row(list, 2));
		Activity press = next(main);
		waitFor(() -> web(press, R.id.ac_conduct_webview) != null);
		assertEquals("<p>补贴政策的要点。</p>", web(press, R.id.ac_conduct_webview));
	}
}
