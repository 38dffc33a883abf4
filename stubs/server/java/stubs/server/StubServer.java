// Stand-in for the app's backend (api-server.example, forum-server.example, img.example) and, plainly, for the ad
// servers (Seamless manifests, player manifest, intelligence, carrier targeting, MoPub /m/ad). Every answer is
// computed from the files in stubs/server/data and from what each device (its "code") sent.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<Integer> FIN = Arrays.asList(5, 9, 11), LIVE = Arrays.asList(2, 3, 6, 8, 12, 13, 14, 15);
	static final File DIR = new File("stubs/server/data");

	static Map<String, Object> app, dict, teams, details, ads;
	static List<Object> matches;
	static LocalDateTime base;
	static List<List<String>> packages;
	static Map<String, int[]> goals;
	static Map<String, List<Map<String, Object>>> events, posts;
	static Map<String, Map<String, Object>> devices, users;
	static StubServer running;
	static List<String> adLog;

	final HttpServer http;

	StubServer(HttpServer http) {
		this.http = http;
	}

	/** Starts the server on 127.0.0.1:port with fresh state; a second call in the same class loader returns the running one. */
	public static synchronized StubServer start(int port) throws IOException {
		if (running != null)
			return running;
		reset();
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.address", "127.0.0.1")), port), 0);
		h.createContext("/", StubServer::handle);
		h.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		h.start();
		return running = new StubServer(h);
	}

	public void stop() {
		http.stop(0);
		synchronized (StubServer.class) {
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("StubServer listening on 127.0.0.1:" + args[0]);
	}

	/** Reloads the data files and forgets everything devices sent; minute offsets are counted from now. */
	public static synchronized void reset() {
		app = load("app.json");
		dict = load("dict.json");
		teams = load("teams.json");
		details = load("details.json");
		matches = list(read("matches.json", List.class));
		useAds(null);
		adLog = new ArrayList<>();
		base = now().withSecond(0);
		packages = new ArrayList<>();
		packages.add(new ArrayList<>());
		goals = new HashMap<>();
		events = new HashMap<>();
		posts = new HashMap<>();
		devices = new HashMap<>();
		users = new HashMap<>();
		Map<String, Object> forum = load("forum.json");
		for (Object o : list(forum.get("users"))) {
			Map<String, Object> u = new LinkedHashMap<>(map(o));
			users.put(lower(u.get("nm")), u);
			device(string(u.get("code"))).put("usr", lower(u.get("nm")));
		}
		for (Map.Entry<String, Object> e : map(forum.get("posts")).entrySet()) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object o : list(e.getValue()))
				l.add(mapOf("tr", base.plusMinutes(num(list(o).get(0))), "kk", list(o).get(1), "yr", list(o).get(2)));
			posts.put(e.getKey(), l);
		}
	}

	/** Picks the ad data: ads.json, overlaid with ads-&lt;variant&gt;.json when variant is not null (e.g. "nobanner", "nofill"). */
	public static synchronized void useAds(String variant) {
		ads = load("ads.json");
		if (variant != null)
			ads.putAll(load("ads-" + variant + ".json"));
	}

	/** What the ad servers were sent since the last reset, in order: "ad &lt;unit&gt;" for each MoPub ad request, "&lt;host&gt;&lt;path&gt; &lt;body&gt;" for each POST. */
	public static synchronized List<String> adLog() {
		return new ArrayList<>(adLog);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String sent = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String uri = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
			// The query starts at "?", as on a real web server: a path such as "/get.php&x=1" names no script (404).
			int cut = uri.contains("?") ? uri.indexOf('?') : uri.length();
			Map<String, String> q = new HashMap<>();
			for (String kv : uri.substring(cut).split("[?&]")) {
				if (kv.isEmpty())
					continue;
				String[] p = kv.split("=", 2);
				q.putIfAbsent(p[0], p.length < 2 ? "" : decode(p[1]));
			}
			Object r;
			byte[] body;
			synchronized (StubServer.class) {
				r = answer(host, uri.substring(0, cut), q, sent, ex);
				body = r == null || r instanceof byte[] ? (byte[]) r : (r instanceof String ? (String) r : GSON.toJson(r)).getBytes(UTF_8);
			}
			if (r == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png" : r instanceof String
					? (((String) r).startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8" : "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static Object answer(String host, String path, Map<String, String> q, String sent, HttpExchange ex) throws IOException {
		switch (host) {
		case "api-server.example":
			if (path.equals("/get.php"))
				return get(q);
			if (path.equals("/det.php"))
				return det(q.getOrDefault("mid", ""));
			if (path.equals("/set.php"))
				return set(q);
			if (path.equals("/adv.php"))
				return adv(q.getOrDefault("id", ""), q.getOrDefault("tab", ""));
			if (path.equals("/activate.php"))
				return activate(q.get("name"));
			if (path.startsWith("/views/"))
				return views(path.substring(7), q);
			return null;
		case "forum-server.example":
			return path.equals("/mobile/forum.php") ? forum(q) : null;
		case "img.example":
			return path.endsWith(".png") ? png(path) : null;
		case "beta.adservice.example":
		case "test.adservice.example":
			return mapOf("data", mapOf("ads", manifest(q), "target", ads.get("target")));
		case "video.adservice.example":
		case "vtest.adservice.example":
			return mapOf("data", ads.get("player"));
		case "intelligence.adservice.example":
		case "gather.test.adservice.example":
			if (ex.getRequestMethod().equals("POST"))
				adLog.add(host + path + " " + sent);
			return path.endsWith("/manifest") ? mapOf("data", mapOf("check", ads.get("check"))) : mapOf("data", mapOf("status", "OK"));
		case "api.carrier.example":
		case "test.carrier.example":
			return mapOf("data", new ArrayList<>());
		case "ads.mopub.com":
			return path.equals("/m/ad") ? mopub(q.getOrDefault("id", ""), ex) : "";
		}
		return null;
	}

	// get.php: start-up and timer reply, ?ids= (favourites) and ?ara= (search)
	static Object get(Map<String, String> q) {
		LocalDateTime now = now();
		Map<String, Object> dev = device(q.get("code"));
		List<Object> win = new ArrayList<>();
		for (Object o : matches)
			if (Math.abs(ChronoUnit.DAYS.between(now.toLocalDate(), kickoff(map(o)).toLocalDate())) <= 1)
				win.add(o);
		List<Object> r = new ArrayList<>();
		if (q.containsKey("ara")) {
			String a = lower(q.get("ara").trim());
			for (Object o : win)
				if (mk(map(o)).equals(a) || lower(map(team(map(o).get("l1")).get("nm")).values() + "|" + map(team(map(o).get("l2")).get("nm")).values()).contains(a))
					r.add(mac(map(o)));
			return mapOf("packs", r);
		}
		if (q.containsKey("ids")) {
			List<String> ids = Arrays.asList(q.get("ids").split(",")), tk = strings(dev.get("tk"));
			for (Object o : win) {
				Map<String, Object> d = map(o);
				if (ids.contains(key(d)) || tk.contains(tp(d) + "-" + string(d.get("l1"))) || tk.contains(tp(d) + "-" + string(d.get("l2"))))
					r.add(mac(d));
			}
			return mapOf("sd", fmt(now), "packs", r);
		}
		Map<String, Object> u = users.get(string(dev.get("usr")));
		Map<String, Object> res = mapOf("sd", fmt(now), "madkey", app.get("madkey"), "fv", fv(dev), "usr", u == null ? "" : u.get("nm"), "usractive", u == null ? 0 : num(u.get("st")));
		for (String k : new String[] {"icreklamtick", "mainslcategory", "detailslcategory", "forumslcategory", "interslcategory"})
			res.put(k, app.get(k));
		// A campaign (ads-campaign.json) takes the banner's place: the app shows it as the Current list's first row.
		if (ads.containsKey("campaign"))
			res.putAll(map(ads.get("campaign")));
		if (!app.get("slc").equals(q.get("slc"))) {
			res.put("slist", app.get("slist"));
			res.put("slc", app.get("slc"));
		}
		if (!dict.get("ver").equals(q.get("dctver"))) {
			res.put("dctdata", dict.getOrDefault(q.getOrDefault("lng", "EN"), dict.get("EN")));
			res.put("dctver", dict.get("ver"));
		}
		int p = q.containsKey("pno") ? num(q.get("pno")) : 0;
		if (q.containsKey("pno"))
			tick(now);
		List<Object> packs = new ArrayList<>();
		if (p >= 1 && p < packages.size()) {
			// Package k (1-based) holds the ids that changed in it; the client has everything up to p.
			for (int k = p; k < packages.size(); k++) {
				List<Object> ms = new ArrayList<>();
				for (String id : packages.get(k))
					ms.add(mac(byId(id)));
				packs.add(mapOf("f", 0, "m", ms));
			}
		} else {
			for (Object o : win)
				r.add(mac(map(o)));
			packs.add(mapOf("f", 1, "m", r));
		}
		res.put("pno", packages.size());
		res.put("packs", packs);
		return res;
	}

	/** A new package: the next live match in turn scores (football 1, basketball 2 points), home and away alternately. */
	static void tick(LocalDateTime now) {
		List<String> changed = new ArrayList<>();
		List<Map<String, Object>> live = new ArrayList<>();
		for (Object o : matches)
			if (LIVE.contains(num(map(o).get("dr"))))
				live.add(map(o));
		int k = packages.size() + 1;
		if (!live.isEmpty()) {
			Map<String, Object> d = live.get((k - 2) % live.size());
			String id = string(d.get("id"));
			int side = k % 2 == 0 ? 0 : 1;
			goals.computeIfAbsent(id, x -> new int[2])[side] += tp(d);
			if (tp(d) == 1) {
				String nm = "";
				for (String[] pl : squad(d.get(side == 0 ? "l1" : "l2")))
					if (nm.isEmpty() && pl[0].equals("F"))
						nm = pl[1];
				int dr = num(d.get("dr")), per = periods(1, dr);
				Object start = mac(d).get("s" + per);
				long dk = ChronoUnit.MINUTES.between(LocalDateTime.parse(string(start), DT), now) + 1 + (dr == 3 ? 45 : dr == 6 ? 90 : dr == 8 ? 105 : 0);
				events.computeIfAbsent(id, x -> new ArrayList<>()).add(mapOf("tk", side + 1, "nm", nm, "dk", dk, "tp", "GL"));
			}
			changed.add(id);
		}
		packages.add(changed);
	}

	/** The match object of every list reply. */
	static Map<String, Object> mac(Map<String, Object> d) {
		String id = string(d.get("id")), ba = string(d.get("ba"));
		int tp = tp(d), dr = num(d.get("dr"));
		LocalDateTime tr = kickoff(d);
		int[] g = goals.getOrDefault(id, new int[2]);
		Map<String, Object> r = mapOf("id", id, "tp", tp, "mk", mk(d), "ba", ba, "la", tour(ba).get("nm"), "dr", dr, "tr", fmt(tr),
				"t1", team(d.get("l1")).get("nm"), "t2", team(d.get("l2")).get("nm"), "l1", string(d.get("l1")), "l2", string(d.get("l2")),
				"k1", num(d.getOrDefault("k1", 0L)), "k2", num(d.getOrDefault("k2", 0L)));
		String sa = string(d.getOrDefault("sa", "0-0")), iy = string(d.getOrDefault("iy", "-"));
		if (tp == 2) {
			List<Object> qs = list(d.getOrDefault("q", new ArrayList<>()));
			int[] t = new int[2];
			for (int i = 0; i < 4; i++) {
				String qi = "-";
				if (i < qs.size()) {
					int[] v = score(string(qs.get(i)));
					if (i == qs.size() - 1) {
						v[0] += g[0];
						v[1] += g[1];
					}
					t[0] += v[0];
					t[1] += v[1];
					qi = v[0] + "-" + v[1];
					if (i == 1 && qs.size() > 2)
						iy = t[0] + "-" + t[1];
				}
				r.put("q" + (i + 1), qi);
			}
			if (!qs.isEmpty())
				sa = t[0] + "-" + t[1];
		} else {
			int[] v = score(sa);
			sa = (v[0] + g[0]) + "-" + (v[1] + g[1]);
		}
		r.put("sa", sa);
		r.put("iy", iy);
		r.put("ms", d.containsKey("ms") ? d.get("ms") : dr == 5 ? sa : "-");
		r.put("mb", FIN.contains(dr) ? fmt(tr.plusMinutes(dr == 5 ? 110 : dr == 9 ? 145 : 165)) : "");
		int[] off = tp == 1 ? new int[] {0, 60, 110, 128} : new int[] {0, 25, 50, 75};
		for (int i = 0; i < 4; i++)
			r.put("s" + (i + 1), i < periods(tp, dr) ? fmt(tr.plusMinutes(off[i])) : "");
		return r;
	}

	/** How many periods (halves and extra-time halves, or quarters) have started in state dr. */
	static int periods(int tp, int dr) {
		if (tp == 2)
			return dr == 5 ? 4 : dr >= 12 && dr <= 15 ? dr - 11 : 0;
		switch (dr) {
		case 1: case 21: return 0;
		case 2: case 4: case 22: return 1;
		case 3: case 5: case 32: return 2;
		case 6: case 7: return 3;
		default: return 4;
		}
	}

	// det.php?mid=mk-id
	static Object det(String mid) {
		Map<String, Object> r = mapOf("sd", fmt(now()));
		Map<String, Object> d = null;
		for (Object o : matches)
			if (key(map(o)).equals(mid))
				d = map(o);
		if (d == null)
			return r;
		String id = string(d.get("id")), ba = string(d.get("ba")), l1 = string(d.get("l1")), l2 = string(d.get("l2"));
		int tp = tp(d);
		Map<String, Object> extra = map(details.getOrDefault(id, new HashMap<>()));
		Map<String, Object> det = mac(d);
		det.put("tp", "" + tp);
		det.put("lk", det.get("la"));
		det.put("uz", d.getOrDefault("uz", ""));
		det.put("pn", d.getOrDefault("pn", ""));
		det.put("st", "");
		det.put("hk", "");
		if (tp == 1) {
			List<Map<String, Object>> dt = new ArrayList<>();
			for (Object o : list(extra.getOrDefault("ev", new ArrayList<>())))
				dt.add(mapOf("tk", list(o).get(0), "nm", list(o).get(3), "dk", list(o).get(1), "tp", list(o).get(2)));
			dt.addAll(events.getOrDefault(id, new ArrayList<>()));
			det.put("dt", dt);
			if (squad(l1).size() >= 11 && squad(l2).size() >= 11)
				det.put("lu", mapOf("t1", lineup(squad(l1), 1, dt), "t2", lineup(squad(l2), 2, dt)));
		}
		for (Map.Entry<String, Object> e : extra.entrySet())
			if (!e.getKey().equals("ev"))
				(Arrays.asList("suspended", "odds", "ad", "video", "page").contains(e.getKey()) ? r : det).put(e.getKey(), e.getValue());
		r.put("details", det);
		// A detail campaign (ad data "detad") runs on every match, as the app keeps its title for the process.
		if (ads.containsKey("detad"))
			r.put("ad", ads.get("detad"));
		List<Map<String, Object>> rows = table(ba);
		List<Object> lg = new ArrayList<>(), mc = new ArrayList<>();
		if (!cup(ba)) {
			List<Object> league = new ArrayList<>();
			int split = num(map(app.getOrDefault("split", new HashMap<>())).getOrDefault(ba, 0));
			for (Map<String, Object> row : rows) {
				// A split tournament's standings come in groups of that size, each after the first under a subheader row.
				if (split > 0 && num(row.get("ps")) > 1 && (num(row.get("ps")) - 1) % split == 0)
					league.add(mapOf("tm", mapOf("TR", "arabaslik")));
				Map<String, Object> p = pick(row, "ps", "tm", "pl", "wn", "dr", "lo", "av", "po");
				p.put("fl", row.get("id").equals(l1) || row.get("id").equals(l2) ? 1 : 0);
				league.add(p);
				if (p.get("fl").equals(1))
					lg.add(pick(row, "ps", "tm", "pl", "wn", "dr", "lo", "po"));
			}
			r.put("league", league);
		}
		for (Map<String, Object> o : finished(l1))
			if (string(o.get("l1")).equals(l2) || string(o.get("l2")).equals(l2)) {
				Map<String, Object> a = mac(o);
				mc.add(mapOf("t1", a.get("t1"), "t2", a.get("t2"), "sc", a.get("sa"), "tr", kickoff(o).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), "lk", a.get("la")));
			}
		if (!lg.isEmpty() || !mc.isEmpty())
			r.put("compare", mapOf("lg", lg, "mc", mc));
		List<Object> f1 = form(l1), f2 = form(l2);
		if (!f1.isEmpty() || !f2.isEmpty())
			r.put("matches", mapOf("t1", f1, "t2", f2));
		return r;
	}

	/** adv.php?id=&tab=ad|video|page: the page a match's ad, video or page tab shows, under the tab's title. */
	static Object adv(String id, String tab) {
		Map<String, Object> b = map(tab.equals("ad") ? ads.get("detad") : map(details.getOrDefault(id, new HashMap<>())).get(tab));
		return b == null ? null : "<html><body><h3>" + map(b.get("title")).get("EN") + "</h3><p>" + map(b.get("title")).get("TR") + "</p></body></html>";
	}

	/** First eleven and three substitutes, marked with what the events say about each player. */
	static List<Object> lineup(List<String[]> sq, int tk, List<Map<String, Object>> dt) {
		List<Object> r = new ArrayList<>();
		for (int i = 0; i < Math.min(14, sq.size()); i++) {
			Map<String, Object> p = mapOf("nm", sq.get(i)[1]);
			for (Map<String, Object> e : dt) {
				if (num(e.get("tk")) != tk || !sq.get(i)[1].equals(e.get("nm")))
					continue;
				String k = lower(e.get("tp"));
				if (k.equals("gr") || k.equals("ck"))
					p.put(k, e.get("dk"));
				else if (k.equals("sr") || k.equals("sk") || k.equals("kr"))
					p.put(k, 1);
				else
					p.put(k, num(p.getOrDefault(k, 0L)) + 1);
			}
			r.add(p);
		}
		return r;
	}

	static List<Object> form(String team) {
		List<Object> r = new ArrayList<>();
		for (Map<String, Object> o : finished(team)) {
			Map<String, Object> a = mac(o);
			if (r.size() < 5)
				r.add(mapOf("t1", a.get("t1"), "t2", a.get("t2"), "ms", a.get("sa"), "iy", a.get("iy"), "tr", mapOf("TR", kickoff(o).format(DateTimeFormatter.ofPattern("dd.MM.yy")))));
		}
		return r;
	}

	/** Finished matches of a team, newest first. */
	static List<Map<String, Object>> finished(String team) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Object o : matches)
			if (FIN.contains(num(map(o).get("dr"))) && (string(map(o).get("l1")).equals(team) || string(map(o).get("l2")).equals(team)))
				r.add(map(o));
		r.sort(Comparator.comparing(StubServer::kickoff).reversed());
		return r;
	}

	/** Standings of a tournament from its finished matches (3/1 points in football, 2/1 in basketball). */
	static List<Map<String, Object>> table(String ba) {
		return table(ba, null);
	}

	/** Standings counting only the matches whose ids are in only (all of the tournament's when null). */
	static List<Map<String, Object>> table(String ba, List<String> only) {
		Map<String, int[]> t = new LinkedHashMap<>();
		for (Object o : matches) {
			Map<String, Object> d = map(o);
			if (!ba.equals(d.get("ba")) || only != null && !only.contains(string(d.get("id"))))
				continue;
			int[] a = t.computeIfAbsent(string(d.get("l1")), x -> new int[6]), b = t.computeIfAbsent(string(d.get("l2")), x -> new int[6]);
			if (FIN.contains(num(d.get("dr")))) {
				int[] sc = score(string(mac(d).get("sa")));
				result(a, sc[0], sc[1]);
				result(b, sc[1], sc[0]);
			}
		}
		boolean basket = ba.startsWith("23-");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<String, int[]> e : t.entrySet()) {
			int[] v = e.getValue();
			rows.add(mapOf("id", e.getKey(), "tm", team(e.getKey()).get("nm"), "pl", v[0], "wn", v[1], "dr", v[2], "lo", v[3], "ls", v[3],
					"av", v[4] - v[5], "gf", v[4], "po", basket ? 2 * v[1] + v[3] : 3 * v[1] + v[2]));
		}
		rows.sort(Comparator.comparing((Map<String, Object> a) -> -num(a.get("po"))).thenComparing(a -> -num(a.get("av"))).thenComparing(a -> -num(a.get("gf"))));
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).put("ps", i + 1);
		return rows;
	}

	static void result(int[] a, int f, int g) {
		a[0]++;
		a[f > g ? 1 : f == g ? 2 : 3]++;
		a[4] += f;
		a[5] += g;
	}

	// views/*.php?sportId=&countryId=&tournamentId=
	static Object views(String page, Map<String, String> q) {
		String ba = q.get("sportId") + "-" + q.get("countryId") + "-" + q.get("tournamentId");
		List<Map<String, Object>> ms = new ArrayList<>(), rows = table(ba);
		for (Object o : matches)
			if (ba.equals(map(o).get("ba")))
				ms.add(map(o));
		ms.sort(Comparator.comparing(StubServer::kickoff));
		// Stages of the tournament (app.json "stages"), with its sub-stages: the asked ones, else those of the latest match begun.
		List<Object> sgs = list(map(app.getOrDefault("stages", mapOf())).getOrDefault(ba, new ArrayList<>()));
		Map<String, Object> sg = sgs.isEmpty() ? null : stage(sgs, q.get("stageId"), ms);
		Map<String, Object> ss = sg == null || !sg.containsKey("sub") ? null : stage(list(sg.get("sub")), q.get("subStageId"), ms);
		List<Object> r = new ArrayList<>();
		switch (page) {
		case "active.php":
			for (Object o : list(app.get("pages"))) {
				String id = string(map(o).get("id"));
				if (!ms.isEmpty() && !(id.equals("table") && cup(ba)) && !(id.equals("player") && scorers(rows, 5).isEmpty()))
					r.add(o);
			}
			return r;
		case "table.php":
			for (Map<String, Object> row : sg == null ? rows : table(ba, ids(sg)))
				r.add(pick(row, "ps", "tm", "pl", "wn", "dr", "ls", "av", "po"));
			return sg == null ? mapOf("teams", r) : mapOf("teams", r, "stages", choices(sgs, sg));
		case "fixture.php":
			if (sg != null)
				ms.removeIf(d -> !ids(ss != null ? ss : sg).contains(string(d.get("id"))));
			TreeSet<String> months = new TreeSet<>();
			TreeSet<LocalDate> weeks = new TreeSet<>();
			for (Map<String, Object> d : ms) {
				months.add(YearMonth.from(kickoff(d)).toString());
				weeks.add(kickoff(d).toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
			}
			String now = YearMonth.from(now()).toString(), sel = q.containsKey("monthId") && months.contains(q.get("monthId")) ? q.get("monthId") : months.contains(now) ? now : months.isEmpty() ? "" : months.last();
			List<Object> mo = new ArrayList<>();
			for (String k : months) {
				YearMonth y = YearMonth.parse(k);
				mo.add(mapOf("id", k, "nm", mapOf("TR", y.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, new Locale("tr")) + " " + y.getYear(),
						"EN", y.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.ENGLISH) + " " + y.getYear()), "ac", k.equals(sel) ? 1 : 0));
			}
			for (Map<String, Object> d : ms)
				if (YearMonth.from(kickoff(d)).toString().equals(sel)) {
					Map<String, Object> a = mac(d);
					int w = weeks.headSet(kickoff(d).toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))).size() + 1;
					r.add(mapOf("hf", mapOf("TR", w + ". Hafta", "EN", "Week " + w), "ms", played(a) ? a.get("sa") : "-", "iy", played(a) ? a.get("iy") : "-",
							"t1", a.get("t1"), "t2", a.get("t2"), "tr", kickoff(d).toLocalDate().toString()));
				}
			Map<String, Object> fx = mapOf("matches", r, "months", mo);
			if (sg != null)
				fx.put("stages", choices(sgs, sg));
			if (ss != null)
				fx.put("substages", choices(list(sg.get("sub")), ss));
			return fx;
		case "team.php":
			String tid = q.getOrDefault("teamId", rows.isEmpty() ? "" : string(rows.get(0).get("id"))), sub = q.getOrDefault("subTournamentId", q.get("tournamentId"));
			List<Object> tl = new ArrayList<>(), st = new ArrayList<>();
			for (Map<String, Object> row : rows)
				tl.add(mapOf("id", num(row.get("id")), "nm", row.get("tm"), "ac", row.get("id").equals(tid) ? 1 : 0));
			List<String> bas = new ArrayList<>();
			for (Object o : matches) {
				String b = string(map(o).get("ba"));
				if ((string(map(o).get("l1")).equals(tid) || string(map(o).get("l2")).equals(tid)) && !bas.contains(b) && b.startsWith(q.get("sportId") + "-")) {
					bas.add(b);
					st.add(mapOf("id", num(b.split("-")[2]), "nm", tour(b).get("nm"), "ac", b.split("-")[2].equals(sub) ? 1 : 0));
				}
			}
			Map<String, Object> res = mapOf("subTournaments", st, "teams", tl);
			if ("FixtureResult".equals(q.get("page"))) {
				for (Map<String, Object> d : allOf(tid))
					if (string(d.get("ba")).split("-")[2].equals(sub) && bas.contains(string(d.get("ba")))) {
						Map<String, Object> a = mac(d);
						r.add(mapOf("ms", played(a) ? a.get("sa") : "-", "fh", played(a) ? a.get("iy") : "-", "t1", a.get("t1"), "t2", a.get("t2"),
								"dt", mapOf("TR", kickoff(d).format(DateTimeFormatter.ofPattern("dd.MM.yy")))));
					}
				res.put("matches", r);
			} else {
				for (String[] p : squad(tid))
					r.add(mapOf("ps", p[0], "nm", p[1], "bd", num(p[2]), "lu", num(p[3]), "sb", num(p[4]), "gl", num(p[5]), "yl", num(p[6]), "rd", num(p[7])));
				res.put("players", r);
			}
			return res;
		case "player.php":
			List<Object> types = list(app.get("types"));
			String ty = q.getOrDefault("type", string(map(types.get(0)).get("ty")));
			int col = 5;
			for (int i = 0; i < types.size(); i++)
				if (map(types.get(i)).get("ty").equals(ty))
					col = 5 + i;
			List<Object[]> sc = scorers(rows, col);
			for (int i = 0; i < sc.size(); i++) {
				String[] p = (String[]) sc.get(i)[0];
				r.add(mapOf("ps", i + 1, "nm", p[1], "tm", sc.get(i)[1], "mc", num(p[3]) + num(p[4]), "vl", num(p[col])));
			}
			return mapOf("players", r, "types", types);
		}
		return null;
	}

	/** The stage (or sub-stage) with the given id, else the one holding the latest match already begun, else the first. */
	static Map<String, Object> stage(List<Object> l, String id, List<Map<String, Object>> ms) {
		Map<String, Object> r = map(l.get(0));
		for (Map<String, Object> d : ms)
			for (Object o : l)
				if (!kickoff(d).isAfter(now()) && ids(map(o)).contains(string(d.get("id"))))
					r = map(o);
		for (Object o : l)
			if (string(map(o).get("id")).equals(id))
				r = map(o);
		return r;
	}

	/** Match ids of a stage: its own "m", or those of its sub-stages. */
	static List<String> ids(Map<String, Object> sg) {
		List<String> r = new ArrayList<>();
		for (Object o : list(sg.getOrDefault("m", new ArrayList<>())))
			r.add(string(o));
		for (Object o : list(sg.getOrDefault("sub", new ArrayList<>())))
			r.addAll(ids(map(o)));
		return r;
	}

	/** [{id, nm, ac}] of the stages, ac 1 on the chosen one. */
	static List<Object> choices(List<Object> l, Map<String, Object> sel) {
		List<Object> r = new ArrayList<>();
		for (Object o : l)
			r.add(mapOf("id", num(map(o).get("id")), "nm", map(o).get("nm"), "ac", map(o).get("id").equals(sel.get("id")) ? 1 : 0));
		return r;
	}

	/** Players of the tournament's teams with a non-zero value in squad column col, best first. */
	static List<Object[]> scorers(List<Map<String, Object>> rows, int col) {
		List<Object[]> r = new ArrayList<>();
		for (Map<String, Object> row : rows)
			for (String[] p : squad(row.get("id")))
				if (num(p[col]) > 0)
					r.add(new Object[] {p, row.get("tm")});
		r.sort(Comparator.comparing(a -> -num(((String[]) a[0])[col])));
		return r;
	}

	static List<Map<String, Object>> allOf(String team) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Object o : matches)
			if (string(map(o).get("l1")).equals(team) || string(map(o).get("l2")).equals(team))
				r.add(map(o));
		r.sort(Comparator.comparing(StubServer::kickoff));
		return r;
	}

	static boolean played(Map<String, Object> a) {
		return !a.get("dr").equals(1) && !a.get("dr").equals(21);
	}

	// set.php?type=FV|TK|NT|PS|UN|UNCHK
	static Object set(Map<String, String> q) {
		String code = q.get("code");
		Map<String, Object> dev = device(code);
		List<String> fv = strings(dev.get("fv")), tk = strings(dev.get("tk"));
		boolean add = "1".equals(q.get("add"));
		switch (q.getOrDefault("type", "")) {
		case "FV":
			for (String id : q.getOrDefault("mid", "").split(",")) {
				Map<String, Object> d = byId(id);
				if (d == null)
					continue;
				String k = key(d);
				fv.removeIf(x -> x.equals(k) || x.startsWith(k + "-"));
				if (add)
					fv.add(q.containsKey("scm") ? k + "-" + q.get("scm") : k);
			}
			break;
		case "TK":
			String k = q.get("bid") + "-" + q.get("tid");
			tk.remove(k);
			if (add)
				tk.add(k);
			break;
		case "NT":
			dev.put("nt", mapOf("ntbs", q.get("ntbs"), "ntbt", q.get("ntbt"), "ntdv", q.get("ntdv"), "ntgl", q.get("ntgl"), "ntkr", q.get("ntkr")));
			return "OK";
		case "PS":
			dev.put("push", q.get("push"));
			return "OK";
		case "UN":
			String nm = q.getOrDefault("name", "").trim();
			Map<String, Object> u = users.get(lower(nm));
			if (u != null && !string(u.get("code")).equals(code))
				return mapOf("status", "EXIST", "kulkod", nm);
			if (u == null)
				users.put(lower(nm), u = mapOf("nm", nm, "code", code, "st", 0));
			u.put("mail", q.get("mail"));
			dev.put("usr", lower(nm));
			System.out.println("StubServer: activation mail to " + q.get("mail") + ": http://api-server.example/activate.php?name=" + URLEncoder.encode(nm, UTF_8));
			return mapOf("status", "OK", "kulkod", nm);
		case "UNCHK":
			Map<String, Object> c = users.get(lower(q.getOrDefault("name", "")));
			return mapOf("status", c == null ? "NOTFOUND" : new String[] {"NOTACTIVATED", "ENABLED", "DISABLED"}[num(c.get("st"))]);
		}
		return fv(dev);
	}

	/** The link of the activation mail: enables a name that was not activated yet. */
	static Object activate(String name) {
		Map<String, Object> u = users.get(lower(name));
		if (u == null || num(u.get("st")) != 0)
			return null;
		u.put("st", 1);
		return "OK";
	}

	// forum.php?id=mk-id[&page=n][&sont=tr][&yorum=text&kulkod=name]
	static Object forum(Map<String, String> q) {
		List<Map<String, Object>> l = posts.computeIfAbsent(q.getOrDefault("id", ""), k -> new ArrayList<>());
		if (q.containsKey("yorum")) {
			Map<String, Object> u = users.get(lower(q.get("kulkod")));
			if (u != null && num(u.get("st")) == 1 && string(u.get("code")).equals(q.get("code")))
				l.add(mapOf("tr", now(), "kk", u.get("nm"), "yr", q.get("yorum")));
		}
		List<Map<String, Object>> all = new ArrayList<>(l);
		Collections.reverse(all);
		all.sort(Comparator.comparing((Map<String, Object> p) -> (LocalDateTime) p.get("tr")).reversed());
		List<Object> ls = new ArrayList<>();
		if (q.containsKey("sont") && !q.containsKey("yorum")) {
			// The client puts each of these on top in turn, so they go oldest first.
			LocalDateTime sont = LocalDateTime.parse(q.get("sont"), DT);
			for (Map<String, Object> p : all)
				if (((LocalDateTime) p.get("tr")).isAfter(sont))
					ls.add(0, post(p));
			return mapOf("ls", ls);
		}
		int page = q.containsKey("page") ? num(q.get("page")) : 1, size = 10;
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			ls.add(post(all.get(i)));
		return mapOf("ls", ls, "dv", all.size() > page * size ? "" + (page + 1) : "0");
	}

	static Map<String, Object> post(Map<String, Object> p) {
		return mapOf("tr", fmt((LocalDateTime) p.get("tr")), "kk", p.get("kk"), "yr", p.get("yr"));
	}

	// beta.adservice.example/manifest?type=MMA|Interstitial|InterstitialLandscape|TableView[&size=WxH]
	static List<Object> manifest(Map<String, String> q) {
		List<Object> r = new ArrayList<>();
		for (Object o : list(ads.getOrDefault(q.getOrDefault("type", ""), new ArrayList<>()))) {
			Map<String, Object> a = new LinkedHashMap<>(map(o));
			if ("mma".equals(a.get("type")) && q.containsKey("size"))
				a.put("size", q.get("size"));
			r.add(a);
		}
		return r;
	}

	// ads.mopub.com/m/ad?id=<ad unit>: an HTML banner, a native fill (X-Adtype json, no body), or "clear" (no fill)
	static Object mopub(String id, HttpExchange ex) {
		adLog.add("ad " + id);
		Map<String, Object> u = map(map(ads.get("units")).get(id));
		if (u == null || list(ads.get("nofill")).contains(id)) {
			ex.getResponseHeaders().set("X-Adtype", "clear");
			return "";
		}
		// A native fill sends X-Adtype json with an empty body, whereas MoPub's server sends the
		// native ad as JSON.
		if (u.containsKey("native")) {
			ex.getResponseHeaders().set("X-Adtype", "json");
			return "";
		}
		String clk = "http://ads.mopub.com/m/aclk?id=" + id, imp = "http://ads.mopub.com/m/imp?id=" + id;
		ex.getResponseHeaders().set("X-Clickthrough", clk);
		ex.getResponseHeaders().set("X-Imptracker", imp);
		ex.getResponseHeaders().set("X-Adtype", "html");
		ex.getResponseHeaders().set("X-Launchpage", clk);
		ex.getResponseHeaders().set("X-Scrollable", "0");
		return "<html><body style=\"margin:0\"><a href=\"" + clk + "\"><div style=\"width:" + string(u.get("w")) + "px;height:" + string(u.get("h"))
				+ "px;background:#1b5e20;color:#fff;font:14px sans-serif;text-align:center;line-height:" + string(u.get("h")) + "px\">" + u.get("text")
				+ "</div></a><script>var urls=[],i=0;urls[i++]=\"" + imp + "&t=html\";</script></body></html>";
	}

	/** A plain 48x48 placeholder in a colour taken from the path. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, x < 2 || y < 2 || x > 45 || y > 45 ? 0xffffff : (path.hashCode() & 0x7f7f7f) | 0x404040);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	static Map<String, Object> device(String code) {
		return devices.computeIfAbsent(String.valueOf(code), c -> mapOf("fv", new ArrayList<String>(), "tk", new ArrayList<String>()));
	}

	static Map<String, Object> fv(Map<String, Object> dev) {
		return mapOf("tk", dev.get("tk"), "mc", dev.get("fv"));
	}

	static Map<String, Object> byId(String id) {
		for (Object o : matches)
			if (string(map(o).get("id")).equals(id))
				return map(o);
		return null;
	}

	static LocalDateTime kickoff(Map<String, Object> d) {
		return d.containsKey("m") ? base.plusMinutes(num(d.get("m")))
				: LocalDate.now(ZoneOffset.UTC).plusDays(num(d.get("d"))).atTime(LocalTime.parse(string(d.get("t"))));
	}

	static Map<String, Object> tour(String ba) {
		String[] p = ba.split("-");
		Map<String, Object> r = mapOf("nm", mapOf("TR", ba));
		for (Object sp : list(app.get("slist")))
			for (Object c : list(map(sp).get("dt")))
				for (Object t : list(map(c).get("dt")))
					if (string(map(sp).get("id")).equals(p[0]) && string(map(c).get("id")).equals(p[1]) && string(map(t).get("id")).equals(p[2]))
						r = map(t);
		return r;
	}

	static Map<String, Object> team(Object id) {
		return map(teams.getOrDefault(string(id), mapOf("nm", mapOf("TR", string(id)))));
	}

	static List<String[]> squad(Object team) {
		List<String[]> r = new ArrayList<>();
		for (Object p : list(team(team).getOrDefault("sq", new ArrayList<>())))
			r.add(string(p).split("\\|"));
		return r;
	}

	static boolean cup(String ba) {
		return list(app.get("cups")).contains(ba);
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys)
			r.put(k, row.get(k));
		return r;
	}

	static int tp(Map<String, Object> d) {
		return string(d.get("ba")).startsWith("23-") ? 2 : 1;
	}

	static String mk(Map<String, Object> d) {
		return string(d.getOrDefault("mk", d.get("id")));
	}

	static String key(Map<String, Object> d) {
		return mk(d) + "-" + string(d.get("id"));
	}

	static int[] score(String sa) {
		String[] p = sa.split("-");
		return p.length < 2 ? new int[2] : new int[] {num(p[0]), num(p[1])};
	}

	static LocalDateTime now() {
		return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
	}

	static String fmt(LocalDateTime t) {
		return t.format(DT);
	}

	static String decode(String v) {
		try {
			return URLDecoder.decode(v, UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	static Map<String, Object> load(String name) {
		return map(read(name, Map.class));
	}

	static <T> T read(String name, Class<T> type) {
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(DIR, name).toPath()), UTF_8)) {
			return GSON.fromJson(r, type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> mapOf(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<String> strings(Object o) {
		return (List<String>) o;
	}

	static String string(Object o) {
		return String.valueOf(o);
	}

	static String lower(Object o) {
		return string(o).toLowerCase(Locale.ROOT);
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(string(o).trim());
	}
}
