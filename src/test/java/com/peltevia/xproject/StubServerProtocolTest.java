package com.peltevia.xproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static com.peltevia.xproject.TestSupport.post;
import static org.junit.Assert.assertFalse;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.stubserver.StubServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol rules the app depends on, spoken through the app's own HttpHelper. */
@RunWith(RobolectricTestRunner.class)
public class StubServerProtocolTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void badRequestGetsNonZeroCodeWithMessage() throws Exception {
		JSONObject result = post("/authorware", "userId", "1", "pageSize", "10", "startIndex", "0").getJSONObject("result");
		assertNotEquals(0, result.getInt("code"));
		assertFalse(result.getString("msg").isEmpty());
	}

	@Test
	public void pagingReturnsTheRequestedSlice() throws Exception {
		JSONArray channels = post("/channel", "userId", "1").getJSONArray("data");
		String companyChannel = null;
		for (int i = 0; i < channels.length() - 1; i++) {
			if (channels.getJSONObject(i).getInt("companyId") == 0) {
				companyChannel = channels.getJSONObject(i).getString("channelId");
			}
		}
		JSONArray all = post("/authorware", "channelId", companyChannel, "userId", "1", "pageSize", "100", "startIndex", "0").getJSONArray("data");
		JSONArray page = post("/authorware", "channelId", companyChannel, "userId", "1", "pageSize", "10", "startIndex", "10").getJSONArray("data");
		ArrayList<DownLoadMusicBean> expected = DownLoadMusicBean.parseInfo(all.toString(), true);
		ArrayList<DownLoadMusicBean> second = DownLoadMusicBean.parseInfo(page.toString(), true);
		assertEquals(Math.min(10, expected.size() - 10), second.size());
		for (int i = 0; i < second.size(); i++) {
			assertEquals(expected.get(10 + i).getAuthorwareId(), second.get(i).getAuthorwareId());
		}
	}
}
