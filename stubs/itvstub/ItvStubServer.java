/*
 * Stand-in for the app's servers, which cannot be reached from here: the EDS login redirect, the
 * EPG/OpenAPI server (OAuth sign-in under /EPG/oauth/v2, feeds under /EPG/interEpg, avatars and film
 * pictures), the FmcServices server and its point/reward host. One JDK HttpServer on 127.0.0.1 answers
 * all of them on one port. It answers from the catalogue file stubs/catalogue.txt and keeps users,
 * tokens, favourites, shares, the referral campaign, reports and statistics in memory. The SMS it
 * "sends" (login codes, invitations, redemption codes) are printed to its log and readable from
 * GET /stub/sms?mobile=... . Run from the project directory; point the app at it with
 * -Ditv.server=<baseUrl()>.
 */
package itvstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ItvStubServer implements HttpHandler {

	private static final String XML = "text/xml; charset=UTF-8";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final long MINUTE = 60000L;

	record Film(String cid, String title, String category, String director, String actors, int minutes,
			int episodes, String online, int[] views, String desc) {
	}

	record Channel(String id, int no, String name, String category, boolean featured, int index) {
	}

	record Programme(int id, String title, LocalDateTime start, LocalDateTime end) {
	}

	/** A referral of the campaign: status 0 sent, 1 downloaded, 2 opened. */
	public static class Referral {
		public String from, to, shareDate, downloadDate, openDate;
		public int status;
		long sentAt;
	}

	private final HttpServer server;
	private final String base;
	private final SecureRandom random = new SecureRandom();

	// catalogue
	private final Map<String, String[]> categories = new LinkedHashMap<>();
	private final Map<String, Film> films = new LinkedHashMap<>();
	private final Map<String, String> channelCategories = new LinkedHashMap<>();
	private final Map<String, Channel> channels = new LinkedHashMap<>();
	private final Map<String, List<String[]>> programmes = new HashMap<>();
	private final List<String[]> gonggaos = new ArrayList<>();
	private final Map<String, String[]> awards = new LinkedHashMap<>();
	/** version, time, contents, apkname */
	public final String[] version = new String[4];

	// state
	/** Searches per keyword; the hot keywords are the most searched. */
	public final Map<String, Integer> keywords = new HashMap<>();
	public final Map<String, String[]> users = new LinkedHashMap<>();
	/** Pending sign-ins: jsessionid -> {mobile, code, created millis}. */
	private final Map<String, String[]> logins = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
	/** Sent SMS per mobile, oldest first. */
	public final Map<String, List<String>> sms = new HashMap<>();
	/** Favourite film cids per uid, newest first. */
	public final Map<String, LinkedList<String>> favourites = new HashMap<>();
	public int favouriteLimit = 100;
	public final Map<String, List<String>> friends = new HashMap<>();
	/** Films recommended between friends, newest first: {from uid, to uid, cid}. */
	public final List<String[]> shares = new ArrayList<>();
	public String campaignSwitch = "1";
	private int referralsPerDay = 10;
	/** Captchas: jsessionid -> {digits, created millis}. */
	private final Map<String, String[]> captchas = new HashMap<>();
	public final List<Referral> referrals = new ArrayList<>();
	public final Map<String, Integer> usedPoints = new HashMap<>(), awardStock = new HashMap<>();
	/** Redemptions: {mobile, award id, time}. */
	public final List<String[]> redemptions = new ArrayList<>();
	public final List<Map<String, String>> statistics = new ArrayList<>(), crashReports = new ArrayList<>(),
			feedback = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();

	private ItvStubServer(int port) throws IOException {
		load();
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "itv-stub");
			t.setDaemon(true);
			return t;
		}));
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port), reading stubs/catalogue.txt. */
	public static ItvStubServer start(int port) throws IOException {
		return new ItvStubServer(port);
	}

	/** Scheme, host and port: the value of the app's itv.server setting. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The newest sign-in code "sent by SMS" to this mobile, or null. */
	public synchronized String loginCode(String mobile) {
		String code = null;
		for (String[] l : logins.values())
			if (l[0].equals(mobile))
				code = l[1];
		return code;
	}

	/** The last SMS sent to this mobile, or null. */
	public synchronized String lastSms(String mobile) {
		List<String> l = sms.get(mobile);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The digits of the captcha handed out with this jsessionid, or null. */
	public synchronized String captcha(String jsessionid) {
		String[] c = captchas.get(jsessionid);
		return c == null ? null : c[0];
	}

	public static void main(String[] args) throws IOException {
		ItvStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
		System.out.println("[itv-stub] serving at " + s.baseUrl() + "; start the app with -Ditv.server=" + s.baseUrl());
	}

	private void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.replace("\\n", "\n").split("\\|", -1);
			switch (f[0]) {
			case "category" -> categories.put(f[1], f);
			case "film" -> films.put(f[1], new Film(f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6]),
					Integer.parseInt(f[7]), f[8], ints(f[9].split(",")), f[10]));
			case "channelcategory" -> channelCategories.put(f[1], f[2]);
			case "channel" -> channels.put(f[1], new Channel(f[1], Integer.parseInt(f[2]), f[3], f[4],
					"1".equals(f[5]), channels.size()));
			case "programmes" -> {
				List<String[]> day = new ArrayList<>();
				for (String p : f[2].split(";"))
					day.add(p.split(" ", 2));
				programmes.put(f[1], day);
			}
			case "keyword" -> keywords.put(f[1], Integer.parseInt(f[2]));
			case "gonggao" -> gonggaos.add(f);
			case "award" -> {
				awards.put(f[1], f);
				awardStock.put(f[1], Integer.parseInt(f[6]));
			}
			case "version" -> System.arraycopy(f, 1, version, 0, 4);
			case "user" -> users.put(f[1], f);
			case "friend" -> {
				friends.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
				friends.computeIfAbsent(f[2], k -> new ArrayList<>()).add(f[1]);
			}
			case "share" -> shares.add(new String[] { f[1], f[2], f[3] });
			case "campaign" -> {
				campaignSwitch = f[1];
				referralsPerDay = Integer.parseInt(f[2]);
			}
			default -> throw new IOException("unknown catalogue record: " + line);
			}
		}
	}

	private static int[] ints(String[] s) {
		int[] r = new int[s.length];
		for (int i = 0; i < s.length; i++)
			r[i] = Integer.parseInt(s[i]);
		return r;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One request: path without its ;jsessionid= part, that session, query and body. */
	private static class Req {
		HttpExchange ex;
		String path, session, body;
		Map<String, List<String>> query;

		String q(String name) {
			return first(query, name);
		}

		int qi(String name, int dflt) {
			try {
				return Integer.parseInt(q(name));
			} catch (RuntimeException e) {
				return dflt;
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			String raw = ex.getRequestURI().getRawPath();
			int semi = raw.indexOf(';');
			r.path = semi < 0 ? raw : raw.substring(0, semi);
			if (semi >= 0 && raw.startsWith("jsessionid=", semi + 1))
				r.session = raw.substring(semi + 1 + "jsessionid=".length());
			r.query = params(ex.getRequestURI().getRawQuery());
			r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, List<String>> params(String raw) {
		Map<String, List<String>> m = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				m.computeIfAbsent(decode(k), x -> new ArrayList<>()).add(decode(v));
			}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void send(Req r, int status, String type, byte[] body) throws IOException {
		if (type != null)
			r.ex.getResponseHeaders().set("Content-Type", type);
		r.ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0)
			r.ex.getResponseBody().write(body);
	}

	private void xml(Req r, int status, CharSequence xml) throws IOException {
		send(r, status, XML, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/** A 200 answer whose result is the one header the app reads. */
	private void header(Req r, String name, String value) throws IOException {
		r.ex.getResponseHeaders().set(name, value);
		send(r, 200, null, null);
	}

	private void redirect(Req r, String location) throws IOException {
		r.ex.getResponseHeaders().set("Location", location);
		send(r, 302, null, null);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static StringBuilder el(StringBuilder sb, String tag, Object value) {
		return sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
	}

	/** The max records from the 0-based index start on. */
	private static <T> List<T> page(List<T> all, int start, int max) {
		int from = Math.min(Math.max(start, 0), all.size());
		return all.subList(from, Math.min(all.size(), from + Math.max(max, 0)));
	}

	private String id(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	private void sendSms(String mobile, String text) {
		sms.computeIfAbsent(mobile, k -> new ArrayList<>()).add(text);
		System.out.println("[itv-stub] SMS to " + mobile + ": " + text);
	}

	private static boolean isMobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	private static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	private void route(Req r) throws IOException {
		String p = r.path;
		if (p.startsWith("/EDS/"))
			redirect(r, base + "/EPG/jsp/index.jsp");
		else if (p.equals("/EPG/oauth/v2/authorize"))
			authorize(r);
		else if (p.equals("/EPG/oauth/v2/token"))
			token(r);
		else if (p.startsWith("/EPG/interEpg/"))
			openApi(r, p.substring("/EPG/interEpg/".length()).split("/"));
		else if (p.startsWith("/EPG/images/") || p.startsWith("/EPG/jsp/defaultwg/en/hsmh/")
				|| p.startsWith("/FmcServices/logo-1209/") || p.startsWith("/FmcServices/gonggao/"))
			image(r, p);
		else if (p.startsWith("/FmcServices/"))
			fmc(r, p.substring("/FmcServices/".length()));
		else if (p.equals("/stub/sms") && lastSms(r.q("mobile")) != null)
			send(r, 200, "text/plain; charset=UTF-8", lastSms(r.q("mobile")).getBytes(StandardCharsets.UTF_8));
		else
			send(r, 404, null, null);
	}

	// ---------------------------------------------------------------- OAuth

	private String uidByMobile(String mobile) {
		for (String[] u : users.values())
			if (u[3].equals(mobile))
				return u[1];
		return null;
	}

	private void authorize(Req r) throws IOException {
		Map<String, List<String>> f = params(r.body);
		String mobile = first(f, "uid");
		if (r.session == null) {
			// code request: only mobiles of known users get one
			if (uidByMobile(mobile) == null || !"YES".equals(first(f, "GenCode"))) {
				send(r, 403, null, null);
				return;
			}
			String session = id(12), code = digits(6);
			logins.put(session, new String[] { mobile, code, String.valueOf(System.currentTimeMillis()) });
			sendSms(mobile, "登录验证码：" + code);
			r.ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + session + "; Path=/EPG");
			redirect(r, base + "/EPG/oauth/restLogin.jsp?uid=" + mobile);
			return;
		}
		String[] l = logins.get(r.session);
		if (l == null || !l[0].equals(mobile) || !l[1].equals(first(f, "pwd"))
				|| System.currentTimeMillis() - Long.parseLong(l[2]) > 10 * MINUTE) {
			redirect(r, base + "/EPG/oauth/restLogin.jsp?uid=" + mobile + "&error=1");
			return;
		}
		logins.remove(r.session);
		String[] t = issueTokens(uidByMobile(mobile));
		redirect(r, base + "/EPG/oauth/callback#access_token=" + t[0] + "&expires_in=3600&refresh_token=" + t[1]
				+ "&state=" + first(f, "state"));
	}

	private String[] issueTokens(String uid) {
		String access = "AT" + id(12), refresh = "RT" + id(12);
		tokens.put(access, uid);
		refreshTokens.put(refresh, uid);
		return new String[] { access, refresh };
	}

	private static String first(Map<String, List<String>> m, String k) {
		List<String> v = m.get(k);
		return v == null ? null : v.get(0);
	}

	private void token(Req r) throws IOException {
		Map<String, List<String>> f = params(r.body);
		String uid = refreshTokens.remove(String.valueOf(first(f, "refresh_token")));
		if (uid == null || !"refresh_token".equals(first(f, "grant_type"))) {
			send(r, 401, "application/json; charset=UTF-8", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] t = issueTokens(uid);
		send(r, 200, "application/json; charset=UTF-8", ("{\"access_token\":\"" + t[0] + "\",\"refresh_token\":\"" + t[1]
				+ "\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- OpenAPI /EPG/interEpg

	private void openApi(Req r, String[] s) throws IOException {
		String method = r.ex.getRequestMethod();
		String kind = s[0] + "/" + (s.length > 2 ? s[s.length - 1] : "");
		String id = s.length > 1 ? s[1] : "";
		switch (kind) {
		case "category/contents" -> {
			List<Film> l = new ArrayList<>();
			for (Film f : films.values())
				if (inCategory(f, id))
					l.add(f);
			l.sort(Comparator.comparing(Film::online).reversed());
			feed(r, l, null, 0);
			return;
		}
		case "category/categories" -> {
			List<String[]> l = new ArrayList<>();
			for (String[] c : categories.values())
				if (c[2].equals(id))
					l.add(c);
			StringBuilder sb = el(new StringBuilder("<feed>"), "totalResults", l.size());
			for (String[] c : page(l, r.qi("start-index", 0), r.qi("max-results", 100)))
				el(el(sb.append("<entry>"), "cid", c[1]), "title", c[3]).append("</entry>");
			xml(r, 200, sb.append("</feed>"));
			return;
		}
		case "feeds/contents" -> {
			String kw = r.q("search_code") == null ? "" : r.q("search_code").trim().toLowerCase();
			List<Film> l = new ArrayList<>();
			if (!kw.isEmpty()) {
				keywords.merge(r.q("search_code").trim(), 1, Integer::sum);
				for (Film f : films.values())
					if ((f.title() + "|" + f.director() + "|" + f.actors()).toLowerCase().contains(kw))
						l.add(f);
			}
			feed(r, l, null, 0);
			return;
		}
		case "channel/schedule" -> {
			StringBuilder sb = new StringBuilder("<feed>");
			List<Programme> day = new ArrayList<>();
			try {
				if (channels.containsKey(id))
					day = day(channels.get(id), LocalDate.parse(String.valueOf(r.q("date")), DateTimeFormatter.BASIC_ISO_DATE));
			} catch (RuntimeException e) {
				// a date that is not yyyyMMdd has no programmes
			}
			el(sb, "totalResults", day.size());
			for (Programme p : page(day, r.qi("start-index", 0), r.qi("max-results", 250)))
				el(el(sb.append("<entry>"), "cid", p.id()), "title", p.title())
						.append("<attribute name=\"start\">").append(p.start().format(STAMP)).append("</attribute>")
						.append("<attribute name=\"runtime\">").append(runtime(p)).append("</attribute></entry>");
			xml(r, 200, sb.append("</feed>"));
			return;
		}
		case "video/entry" -> {
			Film f = films.get(id);
			if (f == null)
				xml(r, 404, "<feed/>");
			else
				feed(r, List.of(f), null, 0);
			return;
		}
		default -> {
		}
		}
		String uid = tokens.get(r.ex.getRequestHeaders().getFirst("Authorization"));
		if (uid == null) {
			xml(r, 401, "<feed/>");
			return;
		}
		LinkedList<String> favs = favourites.computeIfAbsent(uid, k -> new LinkedList<>());
		switch (method + " " + kind) {
		case "GET user/entry" -> {
			String[] u = users.get("default".equals(id) ? uid : id);
			if (u == null) {
				xml(r, 404, "<feed/>");
				return;
			}
			StringBuilder sb = el(el(new StringBuilder("<feed><entry>"), "uid", u[1]), "title", u[2]);
			sb.append("<attribute name=\"mobileno\">").append(u[3]).append("</attribute>");
			xml(r, 200, sb.append("<content url=\"").append(u[1]).append(".png\"/></entry></feed>"));
		}
		case "GET user/favorites" -> feed(r, films(favs), null, 1);
		case "POST user/favorites" -> {
			String cid = json(r.body, "cid");
			if (!films.containsKey(cid))
				send(r, 404, null, null);
			else if (favs.contains(cid))
				send(r, 201, null, null);
			else if (favs.size() >= favouriteLimit)
				send(r, 499, null, null);
			else {
				favs.addFirst(cid);
				send(r, 201, null, null);
			}
		}
		case "DELETE favorite/entry" -> send(r, favs.remove(id.substring(id.indexOf(',') + 1)) ? 201 : 404, null, null);
		case "GET user/friends" -> {
			StringBuilder sb = new StringBuilder("<feed>");
			for (String f : friends.getOrDefault(uid, List.of()))
				el(el(sb.append("<entry>"), "uid", f), "title", users.get(f)[2]).append("<content medium=\"image\" url=\"")
						.append(base).append("/EPG/jsp/defaultwg/en/hsmh/").append(f).append(".png\"/></entry>");
			xml(r, 200, sb.append("</feed>"));
		}
		case "GET user/shares" -> {
			List<Film> l = new ArrayList<>();
			List<String> from = new ArrayList<>();
			for (String[] sh : shares)
				if (sh[1].equals(uid)) {
					l.add(films.get(sh[2]));
					from.add(sh[0]);
				}
			feed(r, l, from, 1);
		}
		case "POST user/shares" -> {
			String cid = json(r.body, "cid"), to = json(r.body, "touser");
			if (!films.containsKey(cid) || !users.containsKey(to) || to.equals(uid)) {
				send(r, 400, null, null);
				return;
			}
			if (shareIndex(uid, to, cid) < 0)
				shares.add(0, new String[] { uid, to, cid });
			send(r, 201, null, null);
		}
		case "DELETE share/entry" -> {
			String[] key = (id + ",").split(",", -1);
			int i = shareIndex(key[0], uid, key[1]);
			if (i >= 0)
				shares.remove(i);
			send(r, i >= 0 ? 201 : 404, null, null);
		}
		case "GET user/related" -> feed(r, related(uid, favs), null, 1);
		default -> send(r, 404, null, null);
		}
	}

	private int shareIndex(String from, String to, String cid) {
		for (int i = 0; i < shares.size(); i++)
			if (shares.get(i)[0].equals(from) && shares.get(i)[1].equals(to) && shares.get(i)[2].equals(cid))
				return i;
		return -1;
	}

	private static String json(String body, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1).replace("\\/", "/") : "";
	}

	private List<Film> films(List<String> cids) {
		List<Film> l = new ArrayList<>();
		for (String c : cids)
			l.add(films.get(c));
		return l;
	}

	/** Films sharing a category, director or actor with the user's favourites and received shares, most alike first. */
	private List<Film> related(String uid, List<String> favs) {
		List<Film> seeds = films(favs);
		for (String[] sh : shares)
			if (sh[1].equals(uid))
				seeds.add(films.get(sh[2]));
		Map<Film, Integer> score = new HashMap<>();
		for (Film f : films.values()) {
			if (favs.contains(f.cid()) || seeds.contains(f))
				continue;
			int s = 0;
			for (Film seed : seeds) {
				s += f.category().equals(seed.category()) ? 3 : 0;
				s += f.director().equals(seed.director()) ? 2 : 0;
				for (String a : f.actors().split("、"))
					s += seed.actors().contains(a) ? 1 : 0;
			}
			if (s > 0)
				score.put(f, s);
		}
		List<Film> l = new ArrayList<>(score.keySet());
		l.sort(Comparator.comparing((Film f) -> -score.get(f)).thenComparing(f -> -f.views()[3]));
		return l;
	}

	private boolean inCategory(Film f, String cid) {
		for (String c = f.category(); c != null && !c.isEmpty(); c = categories.containsKey(c) ? categories.get(c)[2] : null)
			if (c.equals(cid))
				return true;
		return cid == null || cid.isEmpty();
	}

	private String path(Film f) {
		String path = "";
		for (String c = f.category(); categories.containsKey(c); c = categories.get(c)[2])
			path = "->" + categories.get(c)[3] + path;
		return "点播" + path;
	}

	private String picture(Film f, String size) {
		return base + "/EPG/images/" + f.cid() + "_" + size + ".png";
	}

	private static String play(Film f) {
		return "rtsp://127.0.0.1/vod/" + f.cid() + ".ts";
	}

	/**
	 * A page of films as the OpenAPI feed; from holds the sender uid of each film, or is null. The
	 * catalogue feeds count start-index from 0, the user's lists (favourites, shares, related) from 1.
	 */
	private void feed(Req r, List<Film> all, List<String> from, int first) throws IOException {
		int start = r.qi("start-index", first) - first, max = r.qi("max-results", all.size());
		List<Film> l = page(all, start, max);
		List<String> senders = from == null ? null : page(from, start, max);
		StringBuilder sb = el(new StringBuilder("<feed>"), "totalResults", all.size());
		for (int i = 0; i < l.size(); i++) {
			Film f = l.get(i);
			el(el(el(sb.append("<entry>"), "cid", f.cid()), "title", f.title()), "description", f.desc());
			sb.append("<credit role=\"director\">").append(esc(f.director())).append("</credit>");
			for (String a : f.actors().split("、"))
				sb.append("<credit role=\"actor\">").append(esc(a)).append("</credit>");
			String[] sizes = { "s", "m", "l" };
			for (int t = 0; t < 3; t++)
				sb.append("<content medium=\"image\" type=\"").append(t).append("\" url=\"").append(picture(f, sizes[t])).append("\"/>");
			sb.append("<content medium=\"video\" url=\"").append(play(f)).append("\" duration=\"")
					.append(f.minutes()).append("\"/>");
			sb.append("<attribute name=\"category\">").append(esc(path(f))).append("</attribute>");
			sb.append("<attribute name=\"episode\">").append(f.episodes() > 0).append("</attribute>");
			if (f.episodes() > 0)
				sb.append("<attribute name=\"episodenum\">").append(f.episodes()).append("</attribute>");
			sb.append("<category term=\"").append(f.episodes() > 0 ? "series" : "video").append("\"/>");
			if (from != null)
				sb.append("<share fromuser=\"").append(senders.get(i)).append("\"/>");
			sb.append("</entry>");
		}
		xml(r, 200, sb.append("</feed>"));
	}

	// ---------------------------------------------------------------- schedules

	/** The channel's programmes of one day, from its daily list; each runs until the next starts. */
	private List<Programme> day(Channel c, LocalDate d) {
		List<String[]> list = programmes.getOrDefault(c.id(), List.of());
		List<Programme> l = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			LocalDateTime start = d.atTime(LocalTime.parse(list.get(i)[0]));
			LocalDateTime end = i + 1 < list.size() ? d.atTime(LocalTime.parse(list.get(i + 1)[0]))
					: d.plusDays(1).atTime(LocalTime.parse(list.get(0)[0]));
			int id = (int) (((d.toEpochDay() % 20000) * 100 + c.index()) * 100 + i);
			l.add(new Programme(id, list.get(i)[1], start, end));
		}
		return l;
	}

	/** The programme on air now and the one after it, or null. */
	private Programme[] nowNext(Channel c) {
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		List<Programme> l = new ArrayList<>();
		for (int d = -1; d <= 1; d++)
			l.addAll(day(c, today.plusDays(d)));
		for (int i = 0; i + 1 < l.size(); i++)
			if (!l.get(i).start().isAfter(now) && l.get(i).end().isAfter(now))
				return new Programme[] { l.get(i), l.get(i + 1) };
		return null;
	}

	private static String runtime(Programme p) {
		long s = Duration.between(p.start(), p.end()).getSeconds();
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	// ---------------------------------------------------------------- FmcServices and its point/reward host

	private void fmc(Req r, String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		switch (name) {
		case "getVersion" -> xml(r, 200, el(el(el(el(el(sb.append("<version-config>"), "version", version[0]), "time", version[1]),
				"contents", version[2]), "updateurl", base + "/FmcServices/apk/" + version[3]), "apkname", version[3])
				.append("</version-config>"));
		case "getRank" -> {
			int period = switch (String.valueOf(r.q("type"))) {
			case "week" -> 1;
			case "month" -> 2;
			default -> 0;
			};
			List<Film> l = new ArrayList<>();
			for (Film f : films.values())
				if (inCategory(f, r.q("cid")))
					l.add(f);
			l.sort(Comparator.comparing((Film f) -> -f.views()[period]).thenComparing(f -> -f.views()[3]));
			sb.append("<films>");
			for (Film f : page(l, r.qi("begin", 0), r.qi("end", 10))) {
				el(el(el(el(el(sb.append("<film>"), "cid", f.cid()), "name", f.title()), "desc", f.desc()), "direct", f.director()),
						"actor", f.actors());
				el(el(el(el(el(sb, "term", r.q("type")), "views", f.views()[3]), "duration", f.minutes()), "smallPicUrl", picture(f, "s")),
						"middlePicUrl", picture(f, "m"));
				el(el(el(el(sb, "largePicUrl", picture(f, "l")), "playUrl", play(f)), "downloadUrl", play(f)), "path", path(f)).append("</film>");
			}
			xml(r, 200, sb.append("</films>"));
		}
		case "getLogoList" -> {
			sb.append("<logos>");
			for (String c : channels.keySet())
				el(sb, "logo", c + ".jpg");
			xml(r, 200, sb.append("</logos>"));
		}
		case "getFilmCache" -> {
			sb.append("<filmActions>");
			for (String cid : r.query.getOrDefault("vodid", List.of()))
				if (films.containsKey(cid))
					el(el(sb.append("<filmAction>"), "vodId", cid), "viewTimesTotal", films.get(cid).views()[3]).append("</filmAction>");
			xml(r, 200, sb.append("</filmActions>"));
		}
		case "getKeyword" -> {
			List<String> l = new ArrayList<>(keywords.keySet());
			l.sort(Comparator.comparing((String k) -> -keywords.get(k)).thenComparing(k -> k));
			sb.append("<keywords>");
			for (String k : l.subList(0, Math.min(15, l.size())))
				el(sb, "keyword", k);
			xml(r, 200, sb.append("</keywords>"));
		}
		case "getCommendChannel" -> {
			List<Object[]> l = new ArrayList<>();
			for (Channel c : channels.values()) {
				Programme[] p = c.featured() ? nowNext(c) : null;
				if (p != null)
					for (Programme x : p)
						l.add(new Object[] { c, x });
			}
			l.sort(Comparator.comparing(o -> ((Programme) o[1]).start()));
			sb.append("<channelCommends>");
			for (Object[] o : l) {
				Channel c = (Channel) o[0];
				Programme p = (Programme) o[1];
				el(el(el(el(el(el(sb.append("<channelCommend>"), "channelId", c.id()), "channelName", c.name()), "programId", p.id()),
						"programName", p.title()), "programStartTime", p.start().format(STAMP)), "programEndTime", p.end().format(STAMP))
						.append("</channelCommend>");
			}
			xml(r, 200, sb.append("</channelCommends>"));
		}
		case "channelScheduleList" -> {
			List<Channel> l = new ArrayList<>();
			for (Channel c : channels.values())
				if (r.q("cid") == null || c.category().equals(r.q("cid")))
					l.add(c);
			l.sort(Comparator.comparing(Channel::no));
			sb.append("<channelList>");
			for (Channel c : page(l, r.qi("start-index", 1) - 1, r.qi("max-results", 10))) {
				el(el(el(sb.append("<channel>"), "channelId", c.id()), "channelName", c.name()), "channelNo", c.no());
				Programme[] p = nowNext(c);
				String[] which = { "current", "next" };
				for (int i = 0; p != null && i < 2; i++)
					el(el(el(el(el(sb, which[i] + "ScheduleId", p[i].id()), which[i] + "ScheduleName", p[i].title()),
							which[i] + "ScheduleStart", p[i].start().format(STAMP)), which[i] + "ScheduleEnd", p[i].end().format(STAMP)),
							which[i] + "ScheduleRun", runtime(p[i]));
				sb.append("</channel>");
			}
			xml(r, 200, sb.append("</channelList>"));
		}
		case "channelCategoryList" -> {
			sb.append("<categories>");
			for (Map.Entry<String, String> e : channelCategories.entrySet())
				el(el(sb.append("<category>"), "categoryId", e.getKey()), "categoryName", e.getValue()).append("</category>");
			xml(r, 200, sb.append("</categories>"));
		}
		case "getGonggao" -> {
			sb.append("<gonggaos>");
			for (int i = 0; i < gonggaos.size(); i++)
				el(el(el(sb.append("<gonggao>"), "title", gonggaos.get(i)[1]), "content", gonggaos.get(i)[2]), "url",
						base + "/FmcServices/gonggao/" + i + ".png").append("</gonggao>");
			xml(r, 200, sb.append("</gonggaos>"));
		}
		case "shareSwitch" -> header(r, "share_itv_activity_status", campaignSwitch);
		case "statistics" -> {
			statistics.add(record(r));
			send(r, 200, null, null);
		}
		case "getShareVerifyImage" -> {
			String session = id(12), code = digits(4);
			captchas.put(session, new String[] { code, String.valueOf(System.currentTimeMillis()) });
			r.ex.getResponseHeaders().set("jsessionid", session);
			send(r, 200, "image/png", image("captcha.png", 74, 30, code));
		}
		case "affirmShareVerify" -> header(r, "affirm_code_result", String.valueOf(affirm(r)));
		case "getShareHistory" -> {
			String m = String.valueOf(r.q("mobile"));
			el(el(el(sb.append("<ShareHistory>"), "ShareFrom", m), "Points", points(m)), "UsedPoints", usedPoints.getOrDefault(m, 0));
			for (Referral f : referrals)
				if (f.from.equals(m)) {
					el(el(el(sb.append("<Share>"), "ShareTo", f.to), "ShareStatus", f.status), "ShareDate", f.shareDate);
					if (f.downloadDate != null)
						el(sb, "DownloadDate", f.downloadDate);
					if (f.openDate != null)
						el(sb, "OpenDate", f.openDate);
					sb.append("</Share>");
				}
			xml(r, 200, sb.append("</ShareHistory>"));
		}
		case "openSharedItv" -> {
			boolean found = false;
			for (Referral f : referrals)
				if (f.to.equals(r.q("mobile"))) {
					found = true;
					if (f.status < 2) {
						f.status = 2;
						f.openDate = now();
					}
				}
			header(r, "affirm_open_result", found ? "30" : "31");
		}
		case "downloadSharedItv" -> {
			for (Referral f : referrals)
				if (f.to.equals(r.q("mobile")) && f.status == 0) {
					f.status = 1;
					f.downloadDate = now();
				}
			send(r, 200, "application/vnd.android.package-archive", apk());
		}
		case "getAwards" -> {
			sb.append("<Awards>");
			for (String[] a : awards.values())
				el(el(el(el(el(sb.append("<Award>"), "Id", a[1]), "Name", a[2]), "Name1", a[3]), "Point", a[4]), "Group", a[5])
						.append("</Award>");
			xml(r, 200, sb.append("</Awards>"));
		}
		case "awardCost" -> header(r, "PointUseResult", String.valueOf(awardCost(r.q("mobile"), r.q("award_id"))));
		case "crashReport" -> {
			Map<String, String> c = record(r);
			boolean ok = r.q("crash_time") != null;
			if (ok && crashReports.stream().noneMatch(x -> x.get("crash_time").equals(c.get("crash_time"))
					&& String.valueOf(x.get("imsi")).equals(String.valueOf(c.get("imsi")))
					&& String.valueOf(x.get("build_finger_print")).equals(String.valueOf(c.get("build_finger_print")))))
				crashReports.add(c);
			header(r, "report_result", ok ? "report_ok" : "report_fail");
		}
		case "feedBack" -> {
			Map<String, String> f = record(r);
			boolean ok = r.q("feed_back_content") != null && !r.q("feed_back_content").isBlank();
			if (ok && feedback.stream().noneMatch(x -> x.get("feed_back_content").equals(f.get("feed_back_content"))
					&& String.valueOf(x.get("feed_back_mobile")).equals(String.valueOf(f.get("feed_back_mobile")))))
				feedback.add(f);
			header(r, "com.huawei.FEED_BACK_NAME", ok ? "com.huawei.FEED_BACK_OK" : "com.huawei.FEED_BACK_FAIL");
		}
		default -> {
			if (name.equals("apk/" + version[3]))
				send(r, 200, "application/vnd.android.package-archive", apk());
			else
				send(r, 404, null, null);
		}
		}
	}

	private static Map<String, String> record(Req r) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("time", now());
		r.query.forEach((k, v) -> m.put(k, v.get(0)));
		return m;
	}

	/** Unspent points: referrals of this mobile whose app was opened, less the points spent. */
	private int points(String mobile) {
		int n = 0;
		for (Referral f : referrals)
			n += f.from.equals(mobile) && f.status == 2 ? 1 : 0;
		return n - usedPoints.getOrDefault(mobile, 0);
	}

	private int affirm(Req r) {
		String[] c = r.session == null ? null : captchas.remove(r.session);
		String from = r.q("from_mobile"), to = r.q("to_mobile");
		if (c == null)
			return 4;
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > 5 * MINUTE)
			return 2;
		if (!c[0].equals(r.q("verify_code")))
			return 1;
		if (!isMobile(from) || !isMobile(to))
			return 8;
		if (from.equals(to))
			return 6;
		Referral same = null;
		int today = 0;
		for (Referral f : referrals) {
			if (f.to.equals(to) && f.status == 2)
				return 5;
			if (f.from.equals(from) && f.to.equals(to))
				same = f;
			if (f.from.equals(from) && f.shareDate.startsWith(now().substring(0, 8)))
				today++;
		}
		if (same != null && System.currentTimeMillis() - same.sentAt < 30 * MINUTE)
			return 7;
		if (same == null && today >= referralsPerDay)
			return 12;
		Referral f = same != null ? same : new Referral();
		f.from = from;
		f.to = to;
		f.shareDate = now();
		f.sentAt = System.currentTimeMillis();
		if (same == null)
			referrals.add(f);
		sendSms(to, "您的好友" + from + "推荐您安装手机客户端，下载地址：" + base + "/FmcServices/downloadSharedItv?mobile=" + to);
		return same != null ? 9 : 0;
	}

	private int awardCost(String mobile, String awardId) {
		if (!isMobile(mobile))
			return -1;
		String[] a = awards.get(awardId);
		if (a == null)
			return -3;
		if (awardStock.get(awardId) <= 0)
			return -5;
		int cost = Integer.parseInt(a[4]);
		if (points(mobile) < cost)
			return -2;
		usedPoints.merge(mobile, cost, Integer::sum);
		awardStock.merge(awardId, -1, Integer::sum);
		redemptions.add(new String[] { mobile, awardId, now() });
		sendSms(mobile, "您已成功兑换" + a[2] + "，兑换码：" + digits(8));
		return -100;
	}

	// ---------------------------------------------------------------- files

	private void image(Req r, String p) throws IOException {
		String name = p.substring(p.lastIndexOf('/') + 1);
		String key = name.replaceFirst("(_[sml])?\\.(png|jpg)$", "");
		int w = 64, h = 64;
		boolean known;
		if (p.startsWith("/EPG/images/")) {
			known = films.containsKey(key) && name.matches(".*_[sml]\\.png");
			int scale = name.contains("_s.") ? 1 : name.contains("_m.") ? 2 : 4;
			w = 60 * scale;
			h = 80 * scale;
		} else if (p.startsWith("/EPG/jsp/")) {
			known = users.containsKey(key) && name.endsWith(".png");
		} else if (p.startsWith("/FmcServices/logo-1209/")) {
			known = channels.containsKey(key) && name.endsWith(".jpg");
			h = 48;
		} else {
			known = key.matches("\\d+") && Integer.parseInt(key) < gonggaos.size() && name.endsWith(".png");
			w = 240;
			h = 120;
		}
		if (!known) {
			send(r, 404, null, null);
			return;
		}
		send(r, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", image(p, w, h, null));
	}

	/** A plain placeholder: one solid colour taken from the name, with digits drawn in black when given. */
	private byte[] image(String name, int w, int h, String digits) throws IOException {
		byte[] cached = digits == null ? files.get(name) : null;
		if (cached != null)
			return cached;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(digits == null ? Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f) : Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		// seven-segment digits: segments a..g as bits 0..6
		int[] mask = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] seg = { { 0, 0, 10, 2 }, { 8, 0, 2, 9 }, { 8, 9, 2, 9 }, { 0, 16, 10, 2 }, { 0, 9, 2, 9 }, { 0, 0, 2, 9 }, { 0, 8, 10, 2 } };
		for (int i = 0; digits != null && i < digits.length(); i++)
			for (int s = 0; s < 7; s++)
				if ((mask[digits.charAt(i) - '0'] >> s & 1) == 1)
					g.fillRect(6 + i * 17 + seg[s][0], 6 + seg[s][1], seg[s][2], seg[s][3]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", out);
		if (digits == null)
			files.put(name, out.toByteArray());
		return out.toByteArray();
	}

	/** A placeholder package: a zip holding one text entry. */
	private byte[] apk() throws IOException {
		if (!files.containsKey("apk")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("Placeholder package " + version[3] + " of the stand-in server.\n").getBytes(StandardCharsets.UTF_8));
			}
			files.put("apk", out.toByteArray());
		}
		return files.get("apk");
	}
}
