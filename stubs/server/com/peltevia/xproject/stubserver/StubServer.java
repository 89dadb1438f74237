package com.peltevia.xproject.stubserver;

import com.peltevia.xproject.common.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: not the real service. An in-memory server on the JDK's HTTP
 * server that speaks HttpHelper's protocol (form values and the one-line reply encrypted with the
 * app's AES), seeded from /stub-data.json and answering every path by computing from its state.
 */
public class StubServer {
	/** SMS codes sent by /send-code, by tel (shared by all instances so tests can read them). */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final String NOT_PAID = "您不是付费用户，请充值";
	private static final String NO_LOGIN = "登录已失效，请重新登录";

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Random random = new Random();

	private JSONObject baseInfo;
	private int rechargeRate;
	private final List<JSONObject> accounts = new ArrayList<JSONObject>();
	private final Map<String, Integer> devices = new HashMap<String, Integer>();
	private final Map<Integer, String[]> sessions = new HashMap<Integer, String[]>(); // userId -> {loginName, sessionId}
	private JSONArray channels;
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> audios = new LinkedHashMap<String, JSONObject>();
	private JSONArray cars;
	private JSONArray activities;
	private final Map<Integer, Set<String>> collects = new HashMap<Integer, Set<String>>();
	private final Map<String, Set<Integer>> favours = new HashMap<String, Set<Integer>>();
	private final Map<Integer, Map<String, Integer>> listens = new HashMap<Integer, Map<String, Integer>>();
	private final Map<Integer, List<JSONObject>> feedback = new HashMap<Integer, List<JSONObject>>();
	private final Map<Integer, String> cities = new HashMap<Integer, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<String> orders = new ArrayList<String>();
	private int nextDevice;
	private int nextFile = 1;

	/** A refused request: code and Chinese message of the reply. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private StubServer(int port) throws IOException, JSONException {
		seed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	/** "http://127.0.0.1:port": the value for the system property xproject.api.base. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code that /send-code generated for tel, or null. */
	public static String lastCode(String tel) {
		return CODES.get(tel);
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
	}

	private void seed() throws IOException, JSONException {
		InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
		if (in == null) {
			throw new IOException("/stub-data.json not on the class path");
		}
		JSONObject d;
		try {
			d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		baseInfo = d.getJSONObject("baseInfo");
		rechargeRate = d.getInt("rechargeRate");
		JSONArray a = d.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) {
			accounts.add(a.getJSONObject(i));
		}
		JSONObject dev = d.getJSONObject("devices");
		for (java.util.Iterator<String> it = dev.keys(); it.hasNext();) {
			String uuid = it.next();
			devices.put(uuid, dev.getInt(uuid));
			// nextDevice ends one past the highest seeded id: seeded ids 3 and 7 give 8 to the
			// first new uuid.
			nextDevice = Math.max(nextDevice, dev.getInt(uuid) + 1);
		}
		channels = d.getJSONArray("channels");
		JSONArray it = d.getJSONArray("items");
		for (int i = 0; i < it.length(); i++) {
			JSONObject item = it.getJSONObject(i);
			if (item.getInt("type") == 1) {
				// An audio item takes its channel's companyId, or 0; a channelId missing from
				// channels makes seed throw, so start fails.
				item.put("companyId", channel(item.getString("channelId")).optInt("companyId", 0));
				audios.put(item.getString("id"), item);
			}
			items.add(item);
		}
		cars = d.getJSONArray("cars");
		activities = d.getJSONArray("activities");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				api(ex, path);
			} else if (path.startsWith("/audio/") && path.endsWith(".mp3")) {
				JSONObject item = audios.get(path.substring(7, path.length() - 4));
				sendBytes(ex, item == null ? null : audio(item), "audio/mpeg");
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				sendBytes(ex, png(path.substring(5)), "image/png");
			} else if (path.startsWith("/files/")) {
				sendBytes(ex, files.get(path.substring(7)), "application/octet-stream");
			} else {
				sendBytes(ex, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Plain GET reply with "Range: bytes=N-" (or N-M) support; null bytes give 404. */
	private void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range"); // header names are case-insensitive
		int from = 0, to = data.length - 1, status = 200;
		if (range != null && range.trim().startsWith("bytes=")) {
			// Only the "from-" and "from-to" forms are served: for 1000 bytes, "bytes=200-" sends
			// 200 to 999 with 206 and length 800, "bytes=0-5000" clips to 999, and "bytes=-500"
			// leaves r[0] empty, fails to parse and gets 416.
			String[] r = range.trim().substring(6).split("-", -1);
			try {
				from = Integer.parseInt(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) {
					to = Math.min(to, Integer.parseInt(r[1].trim()));
				}
			} catch (NumberFormatException e) {
				from = -1;
			}
			if (from < 0 || from >= data.length || to < from) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : to - from + 1);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(data, from, to - from + 1);
			out.close();
		}
	}

	private void api(HttpExchange ex, String path) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			JSONObject result = new JSONObject();
			Object data = JSONObject.NULL;
			try {
				Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// The lock keeps the plain maps and lists consistent across the four pool threads;
				// CODES and files are concurrent because lastCode and the GET handler read them
				// without it.
				synchronized (this) {
					data = call(path, p);
				}
				result.put("code", 0).put("msg", "");
			} catch (Fail f) {
				result.put("code", f.code).put("msg", f.getMessage());
			}
			reply.put("result", result).put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// Refusals still go out as HTTP 200, told apart only by result.code; a JSONException ends
		// as a 500 in handle instead.
		byte[] body = AES.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Decodes a form body and decrypts every value. */
	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			try {
				p.put(name, AES.decrypt(value));
			} catch (RuntimeException e) {
				throw new Fail(3, "请求参数无法解密：" + name);
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- paths

	private Object call(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/user-id": {
			String uuid = str(p, "uuid");
			Integer id = devices.get(uuid);
			if (id == null) {
				id = nextDevice++;
				devices.put(uuid, id);
			}
			return new JSONObject().put("userId", id);
		}
		case "/base-info": {
			int uid = num(p, "userId");
			JSONObject b = new JSONObject(baseInfo.toString());
			b.put("appDownUrl", abs(b.getString("appDownUrl")));
			JSONObject acc = linked(uid);
			int n = set(collects, uid).size();
			// isFirstCollect is "1" for a device with no session and at least one collect;
			// isSecondCollect needs a session, two collects and carBrand 0.
			b.put("isFirstCollect", acc == null && n >= 1 ? "1" : "0");
			b.put("isSecondCollect", acc != null && n >= 2 && acc.getInt("carBrand") == 0 ? "1" : "0");
			return b;
		}
		case "/channel": {
			num(p, "userId");
			JSONArray out = new JSONArray();
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = new JSONObject(channels.getJSONObject(i).toString());
				c.put("imgUrl", base + "/img/" + c.remove("img") + ".png");
				out.put(c);
			}
			return out;
		}
		case "/authorware": {
			String channelId = str(p, "channelId");
			int uid = num(p, "userId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : audios.values()) {
				if (a.getString("channelId").equals(channelId)) {
					l.add(a);
				}
			}
			return page(l, uid, p);
		}
		case "/integrate": {
			int companyId = num(p, "companyId");
			int uid = num(p, "userId");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : items) {
				if (companyId == 0 || a.getInt("companyId") == companyId) {
					l.add(a);
				}
			}
			return page(l, uid, p);
		}
		case "/collect-authorware": {
			int uid = num(p, "userId");
			JSONArray out = new JSONArray();
			for (String id : set(collects, uid)) {
				out.put(itemJson(audios.get(id), uid));
			}
			return out;
		}
		case "/collect":
			set(collects, num(p, "userId")).add(audio(p).getString("id"));
			return null;
		case "/cancel-collect":
			set(collects, num(p, "userId")).remove(audio(p).getString("id"));
			return null;
		case "/favor": {
			int uid = num(p, "userId");
			JSONObject a = audio(p);
			Set<Integer> users = favours.computeIfAbsent(a.getString("id"), k -> new LinkedHashSet<Integer>());
			if (users.add(uid)) {
				a.put("favorNum", a.getInt("favorNum") + 1);
			}
			return new JSONObject().put("favor", 1).put("favorNum", a.getInt("favorNum"));
		}
		case "/authorware-detail": {
			int uid = num(p, "userId");
			JSONObject a = audio(p), j = itemJson(a, uid);
			return new JSONObject().put("authorwareId", j.get("authorwareId")).put("authorwareTitle", j.get("authorwareTitle"))
					.put("content", a.getString("content")).put("favor", j.get("favor"))
					.put("favorNum", j.get("favorNum")).put("collect", j.get("collect"));
		}
		case "/meeting-detail": {
			JSONObject m = find(2, num(p, "meetingId"), "会议不存在");
			return new JSONObject().put("title", m.getString("title")).put("times", m.getString("times"))
					.put("city", m.getString("city")).put("content", m.getString("content"));
		}
		case "/press-detail": {
			JSONObject m = find(3, num(p, "id"), "新闻不存在");
			return new JSONObject().put("title", m.getString("title")).put("content", m.getString("content"));
		}
		case "/customer-play":
		case "/download-authorware": {
			int uid = num(p, "userId");
			JSONObject a = audio(p);
			if (!mayPlay(a, uid)) {
				throw new Fail(2, NOT_PAID);
			}
			return null;
		}
		case "/authorware-listen": {
			int uid = num(p, "userId");
			JSONObject a = audio(p);
			int time = num(p, "listenTime");
			Map<String, Integer> m = listenMap(uid);
			m.put(a.getString("id"), m.getOrDefault(a.getString("id"), 0) + 1);
			JSONObject acc = linked(uid);
			if (acc != null) {
				acc.put("listenTime", acc.getInt("listenTime") + time);
			}
			return null;
		}
		case "/send-city":
			cities.put(num(p, "userId"), str(p, "city"));
			return null;
		case "/feedback": {
			int uid = num(p, "userId");
			int format = num(p, "format");
			if (format != 1 && format != 2) {
				throw new Fail(2, "参数格式错误：format");
			}
			String content = str(p, "content");
			String track = p.containsKey("trackTime") ? String.valueOf(num(p, "trackTime")) : "0";
			List<JSONObject> rows = feedback.computeIfAbsent(uid, k -> new ArrayList<JSONObject>());
			rows.add(new JSONObject().put("format", format).put("content", content).put("ask", 0)
					.put("createTime", now()).put("trackTime", track));
			rows.add(new JSONObject().put("format", 1).put("ask", 1).put("createTime", now()).put("trackTime", "0")
					.put("content", format == 1 ? "您的反馈已收到，我们会尽快答复。" : "您的语音留言已收到，我们会尽快答复。"));
			return null;
		}
		case "/feedback-history": {
			List<JSONObject> rows = feedback.getOrDefault(num(p, "userId"), new ArrayList<JSONObject>());
			int start = num(p, "startIndex"), size = num(p, "pageSize");
			// Pages count back from the newest row, each page oldest first: with 10 rows and size
			// 4, start 0 sends rows 6 to 9 and start 4 sends rows 2 to 5.
			int end = Math.max(0, rows.size() - start);
			JSONArray out = new JSONArray();
			for (int i = Math.max(0, end - size); i < end; i++) {
				out.put(rows.get(i));
			}
			return out;
		}
		case "/upload-file": {
			num(p, "userId");
			str(p, "type");
			// The counter keeps names unique and other characters become "_": "my song.mp3" as
			// third upload becomes "3-my_song.mp3".
			String name = nextFile++ + "-" + str(p, "fileName").replaceAll("[^A-Za-z0-9._-]", "_");
			files.put(name, bytes(p));
			return new JSONObject().put("path", base + "/files/" + name);
		}
		case "/send-code": {
			String tel = str(p, "tel");
			if (!tel.matches("1\\d{10}")) {
				throw new Fail(2, "请输入正确的手机号");
			}
			// Zero-padded to six digits (4821 gives "004821"); the code is printed, not sent, and
			// stays valid for tel until replaced, since nothing removes it.
			String code = String.format("%06d", random.nextInt(1000000));
			CODES.put(tel, code);
			System.out.println("SMS code for " + tel + ": " + code);
			return null;
		}
		case "/register": {
			String tel = str(p, "tel");
			checkCode(tel, p);
			String name = str(p, "loginName");
			String pwd = checkPwd(p);
			if (account("loginName", name) != null) {
				throw new Fail(2, "账号已存在");
			}
			if (account("tel", tel) != null) {
				throw new Fail(2, "该手机号已注册");
			}
			JSONObject referrer = account("recommendCode", p.getOrDefault("recommendCode", ""));
			if (referrer != null) {
				referrer.put("recommendPeople", referrer.getInt("recommendPeople") + 1).put("coin", referrer.getInt("coin") + 10);
				referrer.getJSONArray("rewards").put(new JSONObject().put("name", "推荐好友注册").put("time", now()).put("coin", 10));
			}
			// New ids follow the last account's id, so the seed needs at least one account.
			int id = accounts.get(accounts.size() - 1).getInt("id") + 1;
			accounts.add(new JSONObject().put("id", id).put("loginName", name).put("password", pwd).put("tel", tel)
					.put("userName", p.getOrDefault("userName", name)).put("sex", opt(p, "sex"))
					.put("birthday", p.getOrDefault("birthday", "")).put("carBrand", 0).put("carSeries", 0).put("carModel", 0)
					.put("carPurchaseTime", "").put("coin", 0).put("expired", "").put("recommendCode", "R" + (1000 + id))
					.put("recommendPeople", 0).put("rank", accounts.size() + 1).put("face", "").put("listenTime", 0)
					.put("rewards", new JSONArray()).put("gifts", new JSONArray()));
			return null;
		}
		case "/forgot-password": {
			String tel = str(p, "tel");
			checkCode(tel, p);
			String pwd = checkPwd(p);
			JSONObject acc = account("tel", tel);
			if (acc == null) {
				throw new Fail(2, "该手机号未注册");
			}
			acc.put("password", pwd);
			return null;
		}
		case "/login": {
			String name = p.getOrDefault("loginName", ""), pwd = p.getOrDefault("loginPwd", "");
			if (name.isEmpty() || pwd.isEmpty()) {
				throw new Fail(2, "请输入用户名和密码");
			}
			int uid = num(p, "userId");
			JSONObject acc = account("loginName", name);
			if (acc == null || !acc.getString("password").equals(pwd)) {
				throw new Fail(2, "用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			// The session is keyed by the device userId from the request; a new login on that
			// device replaces the old one.
			sessions.put(uid, new String[] { name, sid });
			String sort = "";
			for (int i = 0; i < channels.length(); i++) {
				sort += (i == 0 ? "" : ",") + channels.getJSONObject(i).getString("channelId");
			}
			JSONObject o = new JSONObject().put("sessionId", sid).put("userId", acc.getInt("id")).put("channelSort", sort)
					.put("faceUrl", abs(acc.getString("face")));
			for (String k : new String[] { "loginName", "userName", "coin", "tel", "recommendCode", "carBrand", "carSeries",
					"carModel", "recommendPeople", "sex", "expired", "rank", "carPurchaseTime" }) {
				o.put(k, acc.get(k));
			}
			return o;
		}
		case "/logout": {
			int uid = num(p, "userId");
			String[] s = sessions.get(uid);
			// With no sessionId sent, the stored one is compared with itself and the session ends.
			if (s != null && s[1].equals(p.getOrDefault("sessionId", s[1]))) {
				sessions.remove(uid);
			}
			return null;
		}
		case "/change-password": {
			JSONObject acc = need(p, true);
			if (!acc.getString("password").equals(p.getOrDefault("oldPwd", ""))) {
				throw new Fail(2, "原密码错误");
			}
			acc.put("password", str(p, "newPwd"));
			return null;
		}
		case "/user-info": {
			JSONObject acc = need(p, true);
			JSONObject brand = car(cars, acc.getInt("carBrand"), null), series = car(cars, acc.getInt("carSeries"), "series");
			JSONObject model = car(cars, acc.getInt("carModel"), "models");
			JSONObject o = new JSONObject().put("carBrandId", acc.getInt("carBrand")).put("carSeriesId", acc.getInt("carSeries"))
					.put("carModelId", acc.getInt("carModel")).put("carBrandName", brand == null ? "" : brand.getString("name"))
					.put("carSeriesName", series == null ? "" : series.getString("name"))
					.put("carModelName", model == null ? "" : model.getString("name"));
			for (String k : new String[] { "loginName", "tel", "userName", "birthday", "carPurchaseTime", "sex", "listenTime" }) {
				o.put(k, acc.get(k));
			}
			return o;
		}
		case "/update-user-info": {
			JSONObject acc = need(p, false);
			for (String k : new String[] { "userName", "birthday", "carPurchaseTime" }) {
				if (p.containsKey(k)) {
					acc.put(k, p.get(k));
				}
			}
			for (String k : new String[] { "sex", "carBrand", "carSeries", "carModel" }) {
				if (p.containsKey(k)) {
					acc.put(k, opt(p, k));
				}
			}
			return null;
		}
		case "/car": {
			int level = num(p, "level");
			JSONArray l = cars;
			if (level == 2 || level == 3) {
				JSONObject parent = car(cars, num(p, "parentId"), level == 2 ? null : "series");
				l = parent == null ? new JSONArray() : parent.getJSONArray(level == 2 ? "series" : "models");
			} else if (level != 1) {
				throw new Fail(2, "参数格式错误：level");
			}
			JSONArray out = new JSONArray();
			for (int i = 0; i < l.length(); i++) {
				out.put(new JSONObject().put("id", l.getJSONObject(i).getInt("id")).put("name", l.getJSONObject(i).getString("name")));
			}
			return out;
		}
		case "/upload-head": {
			JSONObject acc = need(p, true);
			String name = nextFile++ + "-head-" + acc.getInt("id") + ".png";
			files.put(name, bytes(p));
			acc.put("face", "/files/" + name);
			return new JSONObject().put("faceUrl", base + "/files/" + name);
		}
		case "/my-coin":
			return new JSONObject().put("coin", need(p, false).getInt("coin"));
		case "/my-rewards":
			return need(p, false).getJSONArray("rewards");
		case "/recharge-rate":
			num(p, "userId");
			return new JSONObject().put("rate", rechargeRate);
		case "/recharge-order": {
			JSONObject acc = need(p, false);
			double amount;
			try {
				amount = Double.parseDouble(str(p, "amount"));
			} catch (NumberFormatException e) {
				amount = -1;
			}
			if (amount <= 0) {
				throw new Fail(2, "请输入正确的充值金额");
			}
			String no = "XP" + System.currentTimeMillis() + orders.size();
			// The coin count is amount times rate, truncated: "12.5" at rate 10 gives 125; partner
			// and sign are the fixed text stub, so the order carries no real signature.
			String info = "partner=\"stub\"&out_trade_no=\"" + no + "\"&subject=\"金币充值\"&body=\""
					+ (int) (amount * rechargeRate) + "金币\"&total_fee=\"" + p.get("amount") + "\"&sign=\"stub\"";
			orders.add(acc.getString("loginName") + " " + info);
			return new JSONObject().put("orderInfo", info);
		}
		case "/my-gifts": {
			JSONObject acc = need(p, false);
			int type = num(p, "type");
			JSONArray g = acc.getJSONArray("gifts"), out = new JSONArray();
			for (int i = 0; i < g.length(); i++) {
				if (g.getJSONObject(i).getInt("type") == type) {
					out.put(g.getJSONObject(i));
				}
			}
			return out;
		}
		case "/my-activities": {
			String name = need(p, false).getString("loginName");
			JSONArray out = new JSONArray();
			for (int i = 0; i < activities.length(); i++) {
				JSONObject a = activities.getJSONObject(i);
				if (a.getJSONArray("accounts").toString().contains("\"" + name + "\"")) {
					out.put(new JSONObject().put("name", a.getString("name")).put("time", a.getString("time"))
							.put("place", a.getString("place")).put("imgUrl", base + "/img/" + a.getString("img") + ".png"));
				}
			}
			return out;
		}
		case "/recommend-code": {
			JSONObject acc = need(p, false);
			return new JSONObject().put("recommendCode", acc.getString("recommendCode")).put("recommendPeople",
					acc.getInt("recommendPeople"));
		}
		default:
			throw new Fail(4, "未知的接口：" + path);
		}
	}

	// ---------------------------------------------------------------- helpers

	private JSONArray page(List<JSONObject> l, int uid, Map<String, String> p) throws JSONException {
		int start = num(p, "startIndex"), size = num(p, "pageSize");
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, start); i < l.size() && i < start + size; i++) {
			out.put(itemJson(l.get(i), uid));
		}
		return out;
	}

	/** An item as the lists send it, with this user's collect/favor/listen/purchase. */
	private JSONObject itemJson(JSONObject a, int uid) throws JSONException {
		int type = a.getInt("type");
		String img = base + "/img/" + a.optString("img", "item-" + a.getString("id")) + ".png";
		JSONObject o = new JSONObject().put("integrateType", type).put("imgUrl", img).put("effectTime", a.getString("effectTime"));
		if (type == 2) {
			return o.put("meetingId", a.getInt("id")).put("title", a.getString("title")).put("startTime", a.getString("startTime"));
		}
		if (type == 3) {
			return o.put("pressBookId", a.getInt("id")).put("title", a.getString("title")).put("createTime", a.getString("createTime"));
		}
		String id = a.getString("id");
		// sec is size over 16000 bytes per second, the 128 kbit/s of the generated audio: 160000
		// bytes give "10".
		return o.put("authorwareId", id).put("authorwareTitle", a.getString("title")).put("channelId", a.getString("channelId"))
				.put("favor", favours.containsKey(id) && favours.get(id).contains(uid) ? 1 : 0)
				.put("favorNum", a.getInt("favorNum")).put("fileName", base + "/audio/" + id + ".mp3")
				.put("listen", listenMap(uid).getOrDefault(id, 0)).put("purchase", mayPlay(a, uid) ? 1 : 0)
				.put("sec", String.valueOf(a.getInt("size") / 16000)).put("size", a.getInt("size"))
				.put("collect", set(collects, uid).contains(id) ? 1 : 0)
				.put("authorwareSmallTitle", a.getString("small")).put("free", a.getInt("free"));
	}

	/** Free items play for anyone; paid ones only on a device linked to an account not yet expired. */
	private boolean mayPlay(JSONObject a, int uid) throws JSONException {
		JSONObject acc = linked(uid);
		// expired and today are both yyyy-MM-dd, so comparing the text orders the dates; an empty
		// expired is never later than today.
		return a.getInt("free") == 1 || acc != null && acc.getString("expired").compareTo(today()) > 0;
	}

	private JSONObject linked(int uid) throws JSONException {
		String[] s = sessions.get(uid);
		return s == null ? null : account("loginName", s[0]);
	}

	/** The account linked to userId (and, if withSession, to sessionId too); else code 1. */
	private JSONObject need(Map<String, String> p, boolean withSession) throws JSONException {
		int uid = num(p, "userId");
		String[] s = sessions.get(uid);
		if (s == null || withSession && !s[1].equals(p.get("sessionId"))) {
			throw new Fail(1, NO_LOGIN);
		}
		return account("loginName", s[0]);
	}

	private JSONObject account(String key, String value) throws JSONException {
		for (JSONObject a : accounts) {
			if (a.getString(key).equals(value)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject channel(String id) throws JSONException {
		for (int i = 0; i < channels.length(); i++) {
			if (channels.getJSONObject(i).getString("channelId").equals(id)) {
				return channels.getJSONObject(i);
			}
		}
		throw new JSONException("no channel " + id);
	}

	private JSONObject audio(Map<String, String> p) {
		JSONObject a = audios.get(String.valueOf(num(p, "authorwareId")));
		if (a == null) {
			throw new Fail(2, "课件不存在");
		}
		return a;
	}

	private JSONObject find(int type, int id, String missing) throws JSONException {
		for (JSONObject a : items) {
			if (a.getInt("type") == type && a.getInt("id") == id) {
				return a;
			}
		}
		throw new Fail(2, missing);
	}

	/** A brand (inner null), series (inner "series") or model (inner "models") by id. */
	private static JSONObject car(JSONArray brands, int id, String inner) throws JSONException {
		for (int i = 0; i < brands.length(); i++) {
			JSONObject b = brands.getJSONObject(i);
			if (inner == null && b.getInt("id") == id) {
				return b;
			}
			for (int j = 0; inner != null && j < b.getJSONArray("series").length(); j++) {
				JSONObject s = b.getJSONArray("series").getJSONObject(j);
				if ("series".equals(inner) && s.getInt("id") == id) {
					return s;
				}
				for (int k = 0; "models".equals(inner) && k < s.getJSONArray("models").length(); k++) {
					if (s.getJSONArray("models").getJSONObject(k).getInt("id") == id) {
						return s.getJSONArray("models").getJSONObject(k);
					}
				}
			}
		}
		return null;
	}

	private void checkCode(String tel, Map<String, String> p) {
		if (!str(p, "code").equals(CODES.get(tel))) {
			throw new Fail(2, "验证码错误");
		}
	}

	private String checkPwd(Map<String, String> p) {
		String pwd = str(p, "loginPwd");
		if (!pwd.equals(p.get("loginPwdAgain"))) {
			throw new Fail(2, "两次密码不一致");
		}
		return pwd;
	}

	private static byte[] bytes(Map<String, String> p) {
		try {
			return Base64.getMimeDecoder().decode(str(p, "content"));
		} catch (IllegalArgumentException e) {
			throw new Fail(2, "文件内容无效");
		}
	}

	private static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(2, "缺少参数：" + name);
		}
		return v.trim();
	}

	private static int num(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(str(p, name));
		} catch (NumberFormatException e) {
			throw new Fail(2, "参数格式错误：" + name);
		}
	}

	/** An optional int: absent, empty or not a number gives 0. */
	private static int opt(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(p.getOrDefault(name, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static <K, V> Set<V> set(Map<K, Set<V>> m, K key) {
		return m.computeIfAbsent(key, k -> new LinkedHashSet<V>());
	}

	private Map<String, Integer> listenMap(int uid) {
		return listens.computeIfAbsent(uid, k -> new HashMap<String, Integer>());
	}

	private String abs(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** size bytes of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
	private static byte[] audio(JSONObject item) throws JSONException {
		byte[] b = new byte[item.getInt("size")];
		// A frame header starts every 417 bytes; a last stretch shorter than four bytes stays
		// zero.
		for (int i = 0; i + 3 < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = (byte) 0x64;
		}
		return b;
	}

	/** A 16x16 PNG in a colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
