// Part of the backend replacement (see Backend): every request the app makes, in its wire format,
// doing the work on the Store (sign-in, register, like, comment, bookmark, check-in, follow, post,
// message, vote, report, share ...).
package backend;

import backend.Backend.Failure;
import backend.Backend.Reply;
import backend.Backend.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {

	private interface Handler {
		Object run(Request r, String[] p);
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.pattern = Pattern.compile(pattern);
			this.handler = handler;
		}
	}

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final Store s;
	private final List<Route> routes = new ArrayList<>();

	Api(Store store) {
		s = store;
		add("GET", "/settings", (r, p) -> settings());
		add("GET", "/tac", (r, p) -> page("tac"));
		add("POST", "/auth/login", (r, p) -> login(r));
		add("POST", "/auth/register", (r, p) -> register(r));
		add("POST", "/auth/register/photo-upload", (r, p) -> registerPhoto(r));
		add("POST", "/auth/password-reset", (r, p) -> passwordReset(r));
		add("GET", "/api/me", (r, p) -> wrap("user", user(viewer(r), viewer(r), true)));
		add("GET", "/api/users/([^/]+)", (r, p) -> wrap("user", user(need("users", p[0], "NO_SUCH_USER").get("userId")
				.getAsString(), viewer(r), true)));
		add("GET", "/api/featured-profiles", (r, p) -> featured(r));
		add("GET", "/api/users/([^/]+)/(followees|followers)", (r, p) -> followList(r, p[0], p[1]));
		add("GET", "/api/users/([^/]+)/attended", (r, p) -> userEvents(r, p[0], s.attended, true));
		add("GET", "/api/users/([^/]+)/bookmarks", (r, p) -> userEvents(r, p[0], s.bookmarks, false));
		add("POST", "/api/users/([^/]+)/edit", (r, p) -> editUser(r, p[0]));
		add("POST", "/api/users/([^/]+)/photo", (r, p) -> userPhoto(r, p[0]));
		add("POST", "/api/users/(follow|unfollow)", (r, p) -> follow(r, p[0].equals("follow")));
		add("GET", "/api/users/([^/]+)/notifications", (r, p) -> notifications(r, p[0]));
		add("GET", "/api/(upcoming-all|past-all|bookmarks)", (r, p) -> eventList(r, p[0]));
		add("GET", "/api/categories", (r, p) -> wrap("cats", arr(sorted(s.table("cats").values(), "weight", false), x -> x)));
		add("GET", "/api/venues", (r, p) -> wrap("venues", arr(s.table("venues").values(), this::venue)));
		add("GET", "/api/events/([^/]+)", (r, p) -> wrap("event", event(need("events", p[0], "NOT_FOUND"), viewer(r))));
		add("GET", "/api/events/([^/]+)/meta", (r, p) -> eventMeta(need("events", p[0], "NOT_FOUND")));
		add("GET", "/api/events/([^/]+)/(checkins|bookmarks)", (r, p) -> eventUsers(r, p[0], p[1]));
		add("POST", "/api/events/([^/]+)/(checkin|bookmark|unbookmark)", (r, p) -> eventAction(r, p[0], p[1]));
		add("GET", "/api/events/([^/]+)/stream(?:/(followees|commentary|official))?", (r, p) -> stream(r, p[0], p[1]));
		add("POST", "/api/events/([^/]+)/stream", (r, p) -> createPost(r, p[0]));
		add("GET", "/api/events/([^/]+)/stream/([^/]+)", (r, p) -> wrap("post", post(postOf(p[0], p[1]), viewer(r))));
		add("GET", "/api/events/([^/]+)/stream/([^/]+)/meta", (r, p) -> meta("post", postOf(p[0], p[1])));
		add("POST", "/api/events/([^/]+)/stream/([^/]+)/photo", (r, p) -> postPhoto(r, p[0], p[1]));
		add("POST", "/api/events/([^/]+)/stream/([^/]+)", (r, p) -> submitPost(r, p[0], p[1]));
		add("GET", "/api/comments", (r, p) -> comments(r));
		add("POST", "/api/comments", (r, p) -> addComment(r));
		add("POST", "/api/(like|unlike)", (r, p) -> like(r, p[0].equals("like")));
		add("POST", "/api/shares", (r, p) -> share(r));
		add("POST", "/api/polls/([^/]+)/vote", (r, p) -> vote(r, p[0]));
		add("GET", "/api/latest", (r, p) -> latest(r));
		add("GET", "/api/news", (r, p) -> wrap("news", arr(paged(r, sorted(s.table("news").values(), "pubDate", true),
				"pubDate", 10), x -> news(x, viewer(r)))));
		add("GET", "/api/news/([^/]+)", (r, p) -> wrap("newsItem", news(need("news", p[0], "NOT_FOUND"), viewer(r))));
		add("GET", "/api/news/([^/]+)/meta", (r, p) -> meta("news", need("news", p[0], "NOT_FOUND")));
		add("GET", "/api/videos", (r, p) -> wrap("videos", arr(slice(r, sorted(s.table("videos").values(), "published",
				true), 10), this::clean)));
		// the list gives each page without its html, which the app fetches on the first tap
		add("GET", "/api/info-pages", (r, p) -> wrap("infoPages", arr(slice(r, sorted(s.table("infoPages").values(),
				"weight", false), 25), x -> without(clean(x), "html"))));
		add("GET", "/api/info-pages/([^/]+)", (r, p) -> wrap("infoPage", clean(need("infoPages", p[0], "NOT_FOUND"))));
		add("GET", "/api/stats/leaguetable/([^/]+)", (r, p) -> leagueTable(need("leagueTables", p[0], "NOT_FOUND")));
		add("GET", "/api/results", (r, p) -> results(r));
		add("GET", "/api/team/([^/]+)", (r, p) -> clean(need("teams", p[0], "NOT_FOUND")));
		add("GET", "/api/forum-categories", (r, p) -> wrap("categories", arr(s.table("forumCategories").values(),
				this::clean)));
		add("GET", "/api/forum", (r, p) -> topics(r));
		add("POST", "/api/forum", (r, p) -> newTopic(r));
		add("GET", "/api/forum/([^/]+)", (r, p) -> wrap("topic", topic(need("topics", p[0], "NOT_FOUND"), viewer(r))));
		add("GET", "/api/forum/([^/]+)/posts", (r, p) -> topicPosts(r, p[0]));
		add("POST", "/api/forum/([^/]+)/posts", (r, p) -> reply(r, p[0]));
		add("POST", "/api/forum/([^/]+)(?:/posts/([^/]+))?/report", (r, p) -> report(r, p[0], p[1]));
		add("GET", "/api/chats", (r, p) -> chats(r));
		add("GET", "/api/chats/recipients", (r, p) -> recipients(r));
		add("GET", "/api/chats/([^/]+)", (r, p) -> messages(r, p[0]));
		add("POST", "/api/chats", (r, p) -> sendMessage(r));
		add("POST", "/api/invite", (r, p) -> invite(r));
	}

	private void add(String method, String pattern, Handler h) {
		routes.add(new Route(method, pattern, h));
	}

	Reply route(Request r) {
		// every API call needs a session token: the app makes none before sign-in
		if (r.path.startsWith("/api/")) {
			viewer(r);
		}
		boolean pathKnown = false;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(r.path);
			if (m.matches()) {
				pathKnown = true;
				if (route.method.equals(r.method) || ("HEAD".equals(r.method) && route.method.equals("GET"))) {
					String[] groups = new String[m.groupCount()];
					for (int i = 0; i < groups.length; i++) {
						groups[i] = m.group(i + 1);
					}
					Object out = route.handler.run(r, groups);
					if (out instanceof Reply) {
						return (Reply) out;
					}
					return out == null ? new Reply(200, new byte[0], "application/json") : Reply.json((JsonElement) out);
				}
			}
		}
		throw new Failure(pathKnown ? 405 : 404, "NOT_FOUND", r.method + " " + r.path);
	}

	// ---- helpers ----

	static String hmacHex(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String optViewer(Request r) {
		String token = r.param("token");
		return token == null ? null : s.sessions.get(token);
	}

	private String viewer(Request r) {
		String v = optViewer(r);
		if (v == null) {
			throw new Failure(401, "INVALID_ACCESS_TOKEN", "Missing or unknown token");
		}
		return v;
	}

	private JsonObject need(String table, String id, String code) {
		JsonObject row = s.row(table, id);
		if (row == null) {
			throw new Failure(404, code, "No " + table + " " + id);
		}
		return row;
	}

	private static String required(Request r, String name) {
		String v = r.param(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Failure(400, "MISSING_PARAMETER", "Missing " + name);
		}
		return v;
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private interface Render {
		JsonElement of(JsonObject row);
	}

	private static JsonArray arr(Collection<JsonObject> rows, Render render) {
		JsonArray a = new JsonArray();
		for (JsonObject row : rows) {
			a.add(render.of(row));
		}
		return a;
	}

	/** A copy without the store's private keys (those starting with "_"). */
	private static JsonObject without(JsonObject o, String key) {
		o.remove(key);
		return o;
	}

	private JsonObject clean(JsonObject row) {
		JsonObject o = new JsonObject();
		for (java.util.Map.Entry<String, JsonElement> kv : row.entrySet()) {
			if (!kv.getKey().startsWith("_")) {
				o.add(kv.getKey(), kv.getValue());
			}
		}
		return Store.copy(o);
	}

	private static List<JsonObject> sorted(Collection<JsonObject> rows, String key, boolean desc) {
		List<JsonObject> out = new ArrayList<>(rows);
		Comparator<JsonObject> c = Comparator.comparingLong(o -> Store.time(o, key));
		out.sort(desc ? c.reversed() : c);
		return out;
	}

	private static int intParam(Request r, String name, int def) {
		String v = r.param(name);
		try {
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Failure(400, "INVALID_PARAMETER", name + "=" + v);
		}
	}

	/** Slice [page*size, (page+1)*size) of the rows; size from limit or the default. */
	private static List<JsonObject> slice(Request r, List<JsonObject> rows, int defSize) {
		int size = Math.max(1, intParam(r, "limit", defSize));
		int page = Math.max(0, intParam(r, "page", 0));
		int from = Math.min(rows.size(), page * size);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/**
	 * Newest-first rows paged against the datetime anchor: with page, the page's slice of rows not
	 * newer than the anchor; without page, the rows newer than the anchor.
	 */
	private static List<JsonObject> paged(Request r, List<JsonObject> newestFirst, String key, int defSize) {
		String dt = r.param("datetime");
		boolean newer = dt != null && (r.param("page") == null || r.param("page").isEmpty());
		long anchor = dt == null ? Long.MAX_VALUE : Store.parse(dt);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : newestFirst) {
			long t = Store.time(o, key);
			// whole-second times: rows of the anchor's own second come again (the app drops repeats)
			if (newer ? t >= anchor : t <= anchor + 999) {
				out.add(o);
			}
		}
		return newer ? out : slice(r, out, defSize);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private String mediaUrl() {
		return s.base + "/media/";
	}

	private JsonObject shortUrls(String kind, String id) {
		JsonObject o = new JsonObject();
		o.addProperty(Store.str(s.settings, "custId"), s.base + "/lp/" + kind + "/" + id);
		return o;
	}

	private void notify(String to, String from, String type, JsonObject targets, String text) {
		if (to == null || to.equals(from)) {
			return;
		}
		JsonObject n = new JsonObject();
		String id = s.nextId("n");
		n.addProperty("notificationId", id);
		n.addProperty("_to", to);
		n.addProperty("type", type);
		n.addProperty("userId", from);
		n.addProperty("text", text);
		n.addProperty("updated", Store.format(now()));
		n.add("targets", targets);
		s.put("notifications", n);
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private String fullName(String userId) {
		JsonObject u = s.row("users", userId);
		return u == null ? "Someone" : Store.str(u, "firstName") + " " + Store.str(u, "lastName");
	}

	// ---- settings, pages ----

	private JsonObject settings() {
		JsonObject reply = clean(s.settings);
		reply.remove("custId");
		reply.remove("consumers");
		reply.remove("pages");
		JsonObject urls = new JsonObject();
		urls.addProperty("api", s.base + "/api/");
		urls.addProperty("auth", s.base + "/auth/");
		urls.addProperty("media", mediaUrl());
		urls.addProperty("tac", s.base + "/tac");
		urls.addProperty("lp", s.base + "/lp");
		reply.add("urls", urls);
		return reply;
	}

	private Reply page(String which) {
		String text = Store.str(s.settings.getAsJsonObject("pages"), which);
		return new Reply(200, ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8),
				"text/html; charset=utf-8");
	}

	// ---- auth ----

	private static String enc(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8);
	}

	/** Checks nonce and signature the way LoginService / RegisterService compute them. */
	private void verifySignature(Request r, JsonObject b, boolean register) {
		String key = Store.str(b, "consumerkey");
		JsonObject consumers = s.settings.getAsJsonObject("consumers");
		String secret = key == null ? null : Store.str(consumers, key);
		String email = Store.str(b, "email");
		String timestamp = Store.str(b, "timestamp");
		if (secret == null || email == null || timestamp == null
				|| !hmacHex(email, timestamp).equals(Store.str(b, "nonce"))) {
			throw new Failure(403, "INVALID_SIGNATURE", "Unknown consumer or bad nonce");
		}
		String password = Store.str(b, "password");
		StringBuilder sb = new StringBuilder();
		if (register) {
			sb.append("agecheck=").append(Store.str(b, "agecheck"));
			sb.append("&consumerkey=").append(enc(key));
			sb.append("&email=").append(enc(email));
			sb.append("&firstname=").append(enc(String.valueOf(Store.str(b, "firstname"))));
			sb.append("&gender=").append(Store.str(b, "gender"));
			sb.append("&lastname=").append(enc(String.valueOf(Store.str(b, "lastname"))));
		} else {
			sb.append("consumerkey=").append(enc(key));
			sb.append("&email=").append(enc(email));
		}
		sb.append("&mode=").append(Store.str(b, "mode"));
		sb.append("&nonce=").append(Store.str(b, "nonce"));
		sb.append("&password=").append(password == null || password.isEmpty() ? "" : enc(password));
		sb.append("&timestamp=").append(timestamp);
		sb.append("&version=").append(Store.str(b, "version"));
		String sig = Store.str(b, "signature");
		for (String url : new String[] {r.url, s.base + r.path}) {
			if (hmacHex(url + "?" + sb, secret).equals(sig)) {
				return;
			}
		}
		throw new Failure(403, "INVALID_SIGNATURE", "Bad request signature");
	}

	private JsonObject body(Request r) {
		if (r.json == null) {
			throw new Failure(400, "INVALID_REQUEST", "A JSON body is expected");
		}
		return r.json;
	}

	private JsonObject findUser(String key, String value) {
		for (JsonObject u : s.table("users").values()) {
			if (value != null && value.equalsIgnoreCase(Store.str(u, key))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(Request r) {
		JsonObject b = body(r);
		verifySignature(r, b, false);
		String email = Store.str(b, "email");
		String extsrc = Store.str(b, "extsrc");
		JsonObject u;
		if (extsrc != null && !extsrc.isEmpty()) {
			// an external account signs in by its provider id (extid), as registered
			u = null;
			for (JsonObject c : s.table("users").values()) {
				if (extsrc.equals(Store.str(c, "_extsrc")) && String.valueOf(Store.str(b, "extid"))
						.equals(Store.str(c, "_extid"))) {
					u = c;
				}
			}
			if (u == null) {
				throw new Failure(404, "NO_SUCH_USER", "No " + extsrc + " account " + email);
			}
		} else {
			if (!EMAIL.matcher(email).matches()) {
				throw new Failure(400, "INVALID_EMAIL_ADDRESS", email);
			}
			u = findUser("email", email);
			if (u == null) {
				throw new Failure(404, "NO_SUCH_USER", email);
			}
			if (!String.valueOf(Store.str(u, "_password")).equals(Store.str(b, "password"))) {
				throw new Failure(403, "INCORRECT_PASSWORD", "Wrong password for " + email);
			}
		}
		u.addProperty("_devicetoken", Store.str(b, "devicetoken"));
		JsonObject reply = s.session(u.get("userId").getAsString());
		reply.remove("token");
		return reply;
	}

	private JsonObject register(Request r) {
		JsonObject b = body(r);
		verifySignature(r, b, true);
		String email = Store.str(b, "email");
		String extsrc = Store.str(b, "extsrc");
		boolean social = extsrc != null && !extsrc.isEmpty();
		if (!social && !EMAIL.matcher(email).matches()) {
			throw new Failure(400, "INVALID_EMAIL_ADDRESS", email);
		}
		if (findUser("email", email) != null) {
			throw new Failure(409, "USER_ALREADY_EXISTS", email);
		}
		String first = Store.str(b, "firstname");
		String last = Store.str(b, "lastname");
		if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()
				|| !social && (Store.str(b, "password") == null || Store.str(b, "password").isEmpty())) {
			throw new Failure(400, "MISSING_PARAMETER", "Name and password are required");
		}
		String id = s.nextId("u");
		JsonObject u = obj("userId", id, "firstName", first.trim(), "lastName", last.trim(),
				"userName", first.trim() + " " + last.trim(), "email", email, "userPhoto", "users/" + id + ".png",
				"featuredBiog", "");
		u.addProperty("gender", Store.str(b, "gender") == null || Store.str(b, "gender").isEmpty()
				? "unspecified" : Store.str(b, "gender"));
		u.addProperty("agecheck", Store.str(b, "agecheck"));
		u.add("groupIds", groupIds(Store.str(b, "groupids")));
		u.addProperty("role", Store.str(b, "role"));
		u.addProperty("_password", Store.str(b, "password"));
		u.addProperty("_devicetoken", Store.str(b, "devicetoken"));
		if (social) {
			u.addProperty("_extsrc", extsrc);
			u.addProperty("_extid", Store.str(b, "extid"));
		}
		s.put("users", u);
		JsonObject reply = s.session(id);
		reply.remove("token");
		JsonObject limits = new JsonObject();
		limits.addProperty("18", "yes".equals(Store.str(b, "agecheck")));
		reply.add("ageLimits", limits);
		return reply;
	}

	private JsonArray groupIds(String csv) {
		JsonArray a = new JsonArray();
		if (csv != null) {
			for (String g : csv.split(",")) {
				if (!g.trim().isEmpty()) {
					if (!contains(s.settings.getAsJsonArray("userGroups"), "groupId", g.trim())) {
						throw new Failure(400, "INVALID_GROUP", g);
					}
					a.add(new com.google.gson.JsonPrimitive(g.trim()));
				}
			}
		}
		return a;
	}

	private static boolean contains(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (value.equals(Store.str(e.getAsJsonObject(), key))) {
				return true;
			}
		}
		return false;
	}

	private String storePhoto(Request r, String dir, String name) {
		byte[] photo = r.files.get("photo");
		if (photo == null || photo.length == 0) {
			throw new Failure(400, "MISSING_PARAMETER", "Missing photo");
		}
		String path = dir + "/" + name + "-" + s.nextId("") + ".jpg";
		s.putMedia(path, photo);
		return path;
	}

	private Object registerPhoto(Request r) {
		String userId = viewer(r);
		String path = storePhoto(r, "users", userId);
		s.row("users", userId).addProperty("userPhoto", path);
		return obj("userPhoto", path);
	}

	private Object userPhoto(Request r, String userId) {
		if (!viewer(r).equals(userId)) {
			throw new Failure(403, "FORBIDDEN", "Not your profile");
		}
		return registerPhoto(r);
	}

	private Object passwordReset(Request r) {
		String email = required(r, "email");
		if (!EMAIL.matcher(email).matches()) {
			throw new Failure(400, "INVALID_EMAIL_ADDRESS", email);
		}
		if (findUser("email", email) == null) {
			throw new Failure(404, "NO_SUCH_USER", email);
		}
		s.passwordResets.add(email.toLowerCase(Locale.ROOT));
		return null;
	}

	// ---- users ----

	private JsonObject user(String userId, String viewer, boolean full) {
		JsonObject u = s.row("users", userId);
		JsonObject o = clean(u);
		o.remove("featured");
		o.addProperty("numFollowers", s.followersOf(userId).size());
		o.addProperty("numFollowees", s.followeesOf(userId).size());
		o.addProperty("numAttended", s.attendedBy(userId).size());
		o.addProperty("following", viewer != null && s.isFollowing(viewer, userId));
		if (full) {
			JsonArray groups = new JsonArray();
			for (JsonElement g : s.settings.getAsJsonArray("userGroups")) {
				if (u.has("groupIds") && u.getAsJsonArray("groupIds").contains(g.getAsJsonObject().get("groupId"))) {
					groups.add(g);
				}
			}
			o.add("groups", groups);
			String current = s.checkins.get(userId);
			if (current != null) {
				o.add("currentEvent", event(s.row("events", current), viewer));
			}
		} else {
			o.remove("email");
			o.remove("agecheck");
			o.remove("groupIds");
		}
		return o;
	}

	private JsonObject featured(Request r) {
		viewer(r);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : s.table("users").values()) {
			if (u.has("featured")) {
				rows.add(u);
			}
		}
		rows.sort(Comparator.comparingInt(u -> u.getAsJsonObject("featured").get("weight").getAsInt()));
		return wrap("profiles", arr(r.param("page") == null ? rows : slice(r, rows, 25), u -> {
			JsonObject o = user(u.get("userId").getAsString(), optViewer(r), false);
			JsonObject f = u.getAsJsonObject("featured");
			o.add("position", f.get("position"));
			o.add("weight", f.get("weight"));
			return o;
		}));
	}

	private JsonObject followList(Request r, String userId, String kind) {
		String v = viewer(r);
		need("users", userId, "NO_SUCH_USER");
		List<JsonObject> rows = new ArrayList<>();
		for (String id : kind.equals("followees") ? s.followeesOf(userId) : s.followersOf(userId)) {
			rows.add(user(id, v, false));
		}
		return wrap(kind, arr(slice(r, rows, 25), x -> x));
	}

	private JsonObject editUser(Request r, String userId) {
		if (!viewer(r).equals(userId)) {
			throw new Failure(403, "FORBIDDEN", "Not your profile");
		}
		JsonObject u = s.row("users", userId);
		String first = required(r, "firstname").trim();
		String last = required(r, "lastname").trim();
		u.addProperty("firstName", first);
		u.addProperty("lastName", last);
		u.addProperty("userName", first + " " + last);
		if (r.param("gender") != null) {
			if (!Arrays.asList("male", "female", "unspecified").contains(r.param("gender"))) {
				throw new Failure(400, "INVALID_PARAMETER", "gender=" + r.param("gender"));
			}
			u.addProperty("gender", r.param("gender"));
		}
		if (r.param("agecheck") != null) {
			u.addProperty("agecheck", r.param("agecheck"));
		}
		if (r.param("groupids") != null) {
			u.add("groupIds", groupIds(r.param("groupids")));
		}
		boolean requireCode = false;
		String aux = r.param("auxemail");
		if (aux != null && !aux.isEmpty() && !aux.equalsIgnoreCase(Store.str(u, "auxEmail"))) {
			if (!EMAIL.matcher(aux).matches()) {
				throw new Failure(400, "INVALID_EMAIL_ADDRESS", aux);
			}
			// a new contact address is confirmed by a code sent to it before it is used
			requireCode = true;
		}
		JsonObject reply = wrap("user", user(userId, userId, true));
		reply.addProperty("requireCode", requireCode);
		return reply;
	}

	private Object follow(Request r, boolean follow) {
		String v = viewer(r);
		String followee = required(r, "followeeid");
		need("users", followee, "NO_SUCH_USER");
		if (followee.equals(v)) {
			throw new Failure(400, "INVALID_PARAMETER", "Cannot follow yourself");
		}
		if (follow) {
			if (s.follows.add(v + "|" + followee)) {
				notify(followee, v, "user", obj("userId", v), fullName(v) + " is now following you");
			}
		} else {
			s.follows.remove(v + "|" + followee);
		}
		return obj("status", "ok");
	}

	private JsonObject notifications(Request r, String userId) {
		if (!viewer(r).equals(userId)) {
			throw new Failure(403, "FORBIDDEN", "Not your notifications");
		}
		return wrap("notifications", arr(paged(r, sorted(s.notificationsOf(userId), "updated", true), "updated", 25),
				this::clean));
	}

	// ---- events ----

	private boolean live(JsonObject e) {
		return Store.time(e, "starts") <= now() && now() <= Store.time(e, "ends");
	}

	/** Event$TYPE_PHASE of a match: the halves split its time, half time between them; null before. */
	private String phase(JsonObject e) {
		long start = Store.time(e, "starts");
		double f = (now() - start) / (double) Math.max(1, Store.time(e, "ends") - start);
		return f < 0 ? null : f > 1 ? "Finished" : f < 0.45 ? "FirstHalf" : f < 0.55 ? "HalfTime" : "SecondHalf";
	}

	private JsonObject venue(JsonObject v) {
		JsonObject o = clean(v);
		o.add("venueId", v.get("id"));
		return o;
	}

	private JsonObject event(JsonObject e, String viewer) {
		JsonObject o = clean(e);
		String id = e.get("eventId").getAsString();
		o.remove("venueId");
		o.remove("leagueId");
		JsonObject venue = s.row("venues", Store.str(e, "venueId"));
		if (venue != null) {
			o.add("venue", venue(venue));
		}
		if (e.has("leagueId")) {
			for (JsonElement l : s.settings.getAsJsonArray("leagues")) {
				if (l.getAsJsonObject().get("leagueId").equals(e.get("leagueId"))) {
					JsonObject league = new JsonObject();
					league.add("id", e.get("leagueId"));
					league.add("name", l.getAsJsonObject().get("name"));
					o.add("league", league);
				}
			}
		}
		JsonObject result = s.row("results", Store.str(e, "extId"));
		if (result != null) {
			o.add("home", result.get("home"));
			o.add("away", result.get("away"));
		}
		if ("team_on_team".equals(Store.str(e, "type"))) {
			o.addProperty("phase", phase(e));
		}
		o.addProperty("finished", Store.time(e, "ends") < now());
		o.addProperty("bookmarked", viewer != null && s.isBookmarked(viewer, id));
		o.addProperty("checkedIn", viewer != null && id.equals(s.checkins.get(viewer)));
		o.add("shortUrls", shortUrls("e", id));
		JsonObject meta = eventMeta(e);
		for (java.util.Map.Entry<String, JsonElement> kv : meta.entrySet()) {
			o.add(kv.getKey(), kv.getValue());
		}
		return o;
	}

	private JsonObject eventMeta(JsonObject e) {
		String id = e.get("eventId").getAsString();
		JsonObject m = new JsonObject();
		m.addProperty("numPosts", s.postsOf(id).size());
		m.addProperty("numCheckins", checkedIn(id).size());
		m.addProperty("numBookmarks", s.firsts(s.bookmarks, id).size());
		m.addProperty("numShares", s.shareCount("event", id));
		return m;
	}

	private List<String> checkedIn(String eventId) {
		List<String> out = new ArrayList<>();
		for (java.util.Map.Entry<String, String> c : s.checkins.entrySet()) {
			if (eventId.equals(c.getValue())) {
				out.add(c.getKey());
			}
		}
		return out;
	}

	private JsonObject eventList(Request r, String command) {
		String v = viewer(r);
		String cat = r.param("catid");
		String venue = r.param("venueid");
		List<JsonObject> rows = new ArrayList<>();
		long t = now();
		long anchor = r.param("datetime") == null ? t : Store.parse(r.param("datetime"));
		for (JsonObject e : s.table("events").values()) {
			if (cat != null && !cat.isEmpty() && !cat.equals(Store.str(e, "catId"))
					|| venue != null && !venue.isEmpty() && !venue.equals(Store.str(e, "venueId"))) {
				continue;
			}
			String id = e.get("eventId").getAsString();
			boolean keep = command.equals("upcoming-all") ? Store.time(e, "ends") >= t
					: command.equals("past-all") ? Store.time(e, "ends") < t && Store.time(e, "starts") <= anchor + 999
					: s.isBookmarked(v, id);
			if (keep) {
				rows.add(e);
			}
		}
		rows = sorted(rows, "starts", command.equals("past-all"));
		return wrap("events", arr(slice(r, rows, 25), e -> event(e, v)));
	}

	/** Events of a user's "userId|eventId" pairs: attended ones newest first, bookmarked soonest first. */
	private JsonObject userEvents(Request r, String userId, Collection<String> pairs, boolean newestFirst) {
		String v = viewer(r);
		need("users", userId, "NO_SUCH_USER");
		List<JsonObject> rows = new ArrayList<>();
		for (String p : pairs) {
			if (p.startsWith(userId + "|")) {
				rows.add(s.row("events", p.substring(userId.length() + 1)));
			}
		}
		return wrap("events", arr(slice(r, sorted(rows, "starts", newestFirst), 25), e -> event(e, v)));
	}

	private JsonObject eventUsers(Request r, String eventId, String kind) {
		String v = viewer(r);
		need("events", eventId, "NOT_FOUND");
		List<JsonObject> rows = new ArrayList<>();
		for (String id : kind.equals("checkins") ? checkedIn(eventId) : s.firsts(s.bookmarks, eventId)) {
			rows.add(user(id, v, false));
		}
		return wrap(kind, arr(slice(r, rows, 25), x -> x));
	}

	private Object eventAction(Request r, String eventId, String action) {
		String v = viewer(r);
		JsonObject e = need("events", eventId, "NOT_FOUND");
		switch (action) {
			case "checkin":
				if ("default_no_check_in".equals(Store.str(e, "type")) || e.has("cancelled") && e.get("cancelled").getAsBoolean()) {
					throw new Failure(400, "CHECK_IN_NOT_ALLOWED", "No check-in at " + eventId);
				}
				s.checkins.put(v, eventId);
				s.attended.add(v + "|" + eventId);
				break;
			case "bookmark":
				s.bookmarks.add(v + "|" + eventId);
				break;
			default:
				s.bookmarks.remove(v + "|" + eventId);
		}
		return eventMeta(e);
	}

	// ---- event streams and posts ----

	private String kind(JsonObject row) {
		return row.has("newsId") ? "news" : row.get("stream_type").getAsString();
	}

	private JsonObject post(JsonObject p, String viewer) {
		JsonObject o = authored(p);
		o.remove("stream_type");
		String kind = kind(p);
		if (kind.equals("text") || kind.equals("photo")) {
			String id = p.get("postId").getAsString();
			o.addProperty("type", kind);
			o.add("shortUrls", shortUrls("p", id));
			for (java.util.Map.Entry<String, JsonElement> kv : meta("post", p).entrySet()) {
				o.add(kv.getKey(), kv.getValue());
			}
			o.addProperty("liked", viewer != null && s.isLiked(viewer, "post", id));
		}
		return o;
	}

	private JsonObject entry(JsonObject row, String viewer, boolean latest) {
		JsonObject o = new JsonObject();
		String kind = kind(row);
		o.addProperty("stream_type", latest && (kind.equals("text") || kind.equals("photo")) ? "post" : kind);
		o.add("contentEntry", kind.equals("news") ? news(row, viewer) : post(row, viewer));
		return o;
	}

	private JsonObject postOf(String eventId, String postId) {
		JsonObject p = need("posts", postId, "NOT_FOUND");
		if (!eventId.equals(Store.str(p, "eventId")) || p.has("_draft")) {
			throw new Failure(404, "NOT_FOUND", "No post " + postId + " in " + eventId);
		}
		return p;
	}

	private JsonObject stream(Request r, String eventId, String which) {
		String v = viewer(r);
		need("events", eventId, "NOT_FOUND");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : s.table("posts").values()) {
			if (!eventId.equals(Store.str(p, "eventId")) || p.has("_draft")) {
				continue;
			}
			String kind = kind(p);
			boolean user = kind.equals("text") || kind.equals("photo");
			if (which == null || "followees".equals(which) && user && s.isFollowing(v, Store.str(p, "userId"))
					|| !"followees".equals(which) && !user) {
				rows.add(p);
			}
		}
		for (JsonObject n : s.table("news").values()) {
			if (eventId.equals(Store.str(n, "eventId")) && (which == null || which.equals("official"))) {
				// news rows are ordered with the posts by their publishing date
				JsonObject dated = Store.copy(n);
				dated.add("created", n.get("pubDate"));
				rows.add(dated);
			}
		}
		return wrap("posts", arr(paged(r, sorted(rows, "created", true), "created", 25), p -> entry(p.has("newsId")
				? s.row("news", p.get("newsId").getAsString()) : p, v, false)));
	}

	private JsonObject createPost(Request r, String eventId) {
		String v = viewer(r);
		need("events", eventId, "NOT_FOUND");
		String id = s.nextId("p");
		JsonObject p = obj("postId", id, "eventId", eventId, "userId", v, "stream_type", "text");
		p.addProperty("_draft", true);
		s.put("posts", p);
		JsonObject reply = obj("postId", id, "eventId", eventId, "userId", v);
		reply.add("shortUrls", shortUrls("p", id));
		reply.add("post", Store.copy(reply));
		return reply;
	}

	private JsonObject ownDraft(Request r, String eventId, String postId) {
		String v = viewer(r);
		JsonObject p = s.row("posts", postId);
		if (p == null || !eventId.equals(Store.str(p, "eventId")) || !v.equals(Store.str(p, "userId"))) {
			throw new Failure(400, "INVALID_POST", "No post " + postId + " of yours in " + eventId);
		}
		return p;
	}

	private Object postPhoto(Request r, String eventId, String postId) {
		JsonObject p = ownDraft(r, eventId, postId);
		String path = storePhoto(r, "posts", postId);
		p.addProperty("photo", path);
		return obj("photo", path);
	}

	private JsonObject submitPost(Request r, String eventId, String postId) {
		JsonObject p = ownDraft(r, eventId, postId);
		if (!p.has("_draft")) {
			return post(p, Store.str(p, "userId"));
		}
		String type = required(r, "type");
		String text = r.param("text") == null ? "" : r.param("text").trim();
		if (type.equals("photo") ? !p.has("photo") : !type.equals("text") || text.isEmpty()) {
			throw new Failure(400, "INVALID_POST", "A text post needs text, a photo post an uploaded photo");
		}
		p.addProperty("stream_type", type);
		p.addProperty("text", text);
		// stream order follows the server's clock, so a refresh from the newest entry finds the post
		p.addProperty("created", Store.format(now()));
		p.addProperty("longitude", r.param("longitude"));
		p.addProperty("latitude", r.param("latitude"));
		p.remove("_draft");
		return wrap("post", post(p, Store.str(p, "userId")));
	}

	private static String idKey(String type) {
		return type.equals("post") ? "postId" : type + "Id";
	}

	private JsonObject meta(String type, JsonObject row) {
		String id = row.get(idKey(type)).getAsString();
		JsonObject m = new JsonObject();
		m.addProperty("numComments", s.commentsOf(type, id).size());
		m.addProperty("numLikes", s.likeCount(type, id));
		m.addProperty("numShares", s.shareCount(type, id));
		return m;
	}

	// ---- comments, likes, shares, polls ----

	/** The post, news item, topic or event a like, share or comment names (type + its id value). */
	private JsonObject target(Request r, String type, String... allowed) {
		if (!Arrays.asList(allowed).contains(type)) {
			throw new Failure(400, "INVALID_PARAMETER", "type=" + type);
		}
		String table = type.equals("topic") ? "topics" : type.equals("news") ? "news" : type + "s";
		JsonObject row = need(table, required(r, type + "id"), "NOT_FOUND");
		if (row.has("_draft")) {
			throw new Failure(404, "NOT_FOUND", "Post not submitted");
		}
		return row;
	}

	/** A row with its author's current name and photo (userName, userPhoto). */
	private JsonObject authored(JsonObject row) {
		JsonObject o = clean(row);
		JsonObject u = s.row("users", Store.str(row, "userId"));
		if (u != null) {
			o.add("userName", u.get("userName"));
			o.add("userPhoto", u.get("userPhoto"));
		}
		return o;
	}

	private JsonObject comments(Request r) {
		viewer(r);
		String type = required(r, "type");
		String id = target(r, type, "post", "news").get(idKey(type)).getAsString();
		List<JsonObject> rows = sorted(s.commentsOf(type, id), "created", true);
		return wrap("comments", arr(paged(r, rows, "created", 15), this::authored));
	}

	private JsonObject addComment(Request r) {
		String v = viewer(r);
		String type = required(r, "type");
		JsonObject target = target(r, type, "post", "news");
		String body = required(r, "body").trim();
		String id = s.nextId("c");
		JsonObject c = obj("commentId", id, "type", type, "userId", v, "text", body, "created", Store.format(now()));
		if (type.equals("news")) {
			c.add("newsId", target.get("newsId"));
		} else {
			c.add("postId", target.get("postId"));
			c.add("eventId", target.get("eventId"));
			notify(Store.str(target, "userId"), v, "post", obj("postId", Store.str(target, "postId"), "eventId",
					Store.str(target, "eventId")), fullName(v) + " commented on your post");
		}
		s.put("comments", c);
		return wrap("comment", authored(c));
	}

	private Object like(Request r, boolean like) {
		String v = viewer(r);
		String type = required(r, "type");
		JsonObject target = target(r, type, "post", "news", "topic");
		String key = v + "|" + type + "|" + target.get(idKey(type)).getAsString();
		if (like) {
			if (s.likes.add(key) && type.equals("post")) {
				notify(Store.str(target, "userId"), v, "post", obj("postId", Store.str(target, "postId"), "eventId",
						Store.str(target, "eventId")), fullName(v) + " likes your post");
			}
		} else {
			s.likes.remove(key);
		}
		return type.equals("topic") ? topicMeta(target) : meta(type, target);
	}

	private Object share(Request r) {
		viewer(r);
		String type = required(r, "type");
		JsonObject target = target(r, type, "event", "post", "news", "topic");
		String key = type + "|" + target.get(idKey(type)).getAsString();
		s.shares.put(key, s.count(s.shares, key) + 1);
		return obj("status", "ok");
	}

	private JsonObject poll(JsonObject p, String viewer) {
		JsonObject o = clean(p);
		String id = p.get("pollId").getAsString();
		JsonArray answers = new JsonArray();
		int total = 0;
		int i = 0;
		for (JsonElement a : p.getAsJsonArray("answers")) {
			int votes = a.getAsJsonObject().has("votes") ? a.getAsJsonObject().get("votes").getAsInt() : 0;
			for (java.util.Map.Entry<String, Integer> kv : s.votes.entrySet()) {
				if (kv.getKey().startsWith(id + "|") && kv.getValue() == i) {
					votes++;
				}
			}
			JsonObject ans = obj("text", Store.str(a.getAsJsonObject(), "text"));
			ans.addProperty("votes", votes);
			answers.add(ans);
			total += votes;
			i++;
		}
		o.add("answers", answers);
		o.addProperty("totalVotes", total);
		Integer mine = viewer == null ? null : s.voteOf(id, viewer);
		o.addProperty("myAnswer", mine == null ? -1 : mine);
		o.addProperty("numLikes", s.likeCount("poll", id));
		o.addProperty("numComments", 0);
		o.addProperty("numShares", s.shareCount("poll", id));
		return o;
	}

	private JsonObject vote(Request r, String pollId) {
		String v = viewer(r);
		JsonObject p = need("polls", pollId, "NOT_FOUND");
		int answer = intParam(r, "answer", -1);
		if (answer < 0 || answer >= p.getAsJsonArray("answers").size()) {
			throw new Failure(400, "INVALID_PARAMETER", "answer=" + r.param("answer"));
		}
		s.votes.put(pollId + "|" + v, answer);
		return poll(p, v);
	}

	// ---- latest ----

	private JsonObject latest(Request r) {
		String v = viewer(r);
		int numEvents = Math.max(1, intParam(r, "numevents", 2));
		JsonObject o = new JsonObject();
		o.addProperty("custId", Store.str(s.settings, "custId"));
		boolean live = false;
		for (JsonObject e : s.table("events").values()) {
			live |= live(e);
		}
		o.addProperty("isLive", live);
		o.addProperty("updated", Store.format(now()));
		String current = s.checkins.get(v);
		if (current != null && live(s.row("events", current))) {
			o.add("event", event(s.row("events", current), v));
		} else {
			List<JsonObject> next = new ArrayList<>();
			for (JsonObject e : sorted(s.table("events").values(), "starts", false)) {
				if (Store.time(e, "ends") >= now() && next.size() < numEvents) {
					next.add(e);
				}
			}
			o.add("events", arr(next, e -> event(e, v)));
		}
		JsonArray content = new JsonArray();
		int weight = 0;
		for (JsonObject p : s.table("polls").values()) {
			content.add(latestEntry("poll", weight++, poll(p, v)));
		}
		List<JsonObject> recent = new ArrayList<>();
		for (JsonObject p : s.table("posts").values()) {
			if (!p.has("_draft")) {
				recent.add(p);
			}
		}
		recent = sorted(recent, "created", true);
		List<JsonObject> news = sorted(s.table("news").values(), "pubDate", true);
		for (JsonObject n : news.subList(0, Math.min(3, news.size()))) {
			content.add(latestEntry("news", weight++, news(n, v)));
		}
		for (JsonObject p : recent.subList(0, Math.min(6, recent.size()))) {
			JsonObject e = entry(p, v, true);
			content.add(latestEntry(e.get("stream_type").getAsString(), weight++, e.get("contentEntry")));
		}
		o.add("contentList", content);
		return o;
	}

	private static JsonObject latestEntry(String type, int weight, JsonElement content) {
		JsonObject e = new JsonObject();
		e.addProperty("stream_type", type);
		e.addProperty("weight", weight);
		e.add("contentEntry", content);
		return e;
	}

	// ---- news ----

	private JsonObject news(JsonObject n, String viewer) {
		JsonObject o = clean(n);
		String id = n.get("newsId").getAsString();
		for (java.util.Map.Entry<String, JsonElement> kv : meta("news", n).entrySet()) {
			o.add(kv.getKey(), kv.getValue());
		}
		o.addProperty("liked", viewer != null && s.isLiked(viewer, "news", id));
		o.add("shortUrls", shortUrls("n", id));
		return o;
	}

	// ---- league tables, results ----

	private JsonObject leagueTable(JsonObject t) {
		JsonObject o = clean(t);
		o.remove("leagueId");
		JsonObject league = new JsonObject();
		league.add("id", t.get("leagueId"));
		league.add("name", t.get("name"));
		o.remove("name");
		o.add("league", league);
		return o;
	}

	private JsonObject results(Request r) {
		viewer(r);
		String lid = required(r, "lid");
		long from = r.param("datetimestart") == null ? Long.MIN_VALUE : Store.parse(r.param("datetimestart"));
		long to = r.param("datetimeend") == null ? Long.MAX_VALUE : Store.parse(r.param("datetimeend"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject res : s.table("results").values()) {
			long t = Store.time(res, "dateStart");
			if (lid.equals(Store.str(res, "leagueId")) && t >= from && t <= to) {
				rows.add(res);
			}
		}
		return wrap("results", arr(slice(r, sorted(rows, "dateStart", true), 25), this::clean));
	}

	// ---- forum ----

	private JsonObject topicMeta(JsonObject t) {
		String id = t.get("topicId").getAsString();
		JsonObject m = new JsonObject();
		m.addProperty("numReplies", Math.max(0, s.forumPostsOf(id).size() - 1));
		m.addProperty("numLikes", s.likeCount("topic", id));
		m.addProperty("numShares", s.shareCount("topic", id));
		return m;
	}

	private JsonObject topic(JsonObject t, String viewer) {
		JsonObject o = authored(t);
		String id = t.get("topicId").getAsString();
		List<JsonObject> posts = s.forumPostsOf(id);
		o.add("categoryId", t.get("catId"));
		o.addProperty("firstPostId", posts.isEmpty() ? null : Store.str(posts.get(0), "postId"));
		o.add("lastPosted", posts.isEmpty() ? t.get("created") : posts.get(posts.size() - 1).get("posted"));
		JsonObject cat = s.row("forumCategories", Store.str(t, "catId"));
		if (cat != null) {
			o.add("category", clean(cat));
		}
		for (java.util.Map.Entry<String, JsonElement> kv : topicMeta(t).entrySet()) {
			o.add(kv.getKey(), kv.getValue());
		}
		o.addProperty("liked", viewer != null && s.isLiked(viewer, "topic", id));
		o.add("shortUrls", shortUrls("t", id));
		return o;
	}

	private JsonObject topics(Request r) {
		String v = viewer(r);
		String term = r.param("term");
		String cat = r.param("catid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : s.table("topics").values()) {
			String firstBody = "";
			for (JsonObject p : s.forumPostsOf(t.get("topicId").getAsString())) {
				firstBody = firstBody.isEmpty() ? String.valueOf(Store.str(p, "body")) : firstBody;
			}
			String text = (Store.str(t, "title") + " " + firstBody).toLowerCase(Locale.ROOT);
			if ((term == null || term.isEmpty() || text.contains(term.toLowerCase(Locale.ROOT)))
					&& (cat == null || cat.isEmpty() || cat.equals(Store.str(t, "catId")))) {
				rows.add(t);
			}
		}
		return wrap("topics", arr(paged(r, sorted(rows, "created", true), "created", 25), t -> topic(t, v)));
	}

	private JsonObject topicPosts(Request r, String topicId) {
		viewer(r);
		need("topics", topicId, "NOT_FOUND");
		List<JsonObject> posts = s.forumPostsOf(topicId);
		JsonObject o = new JsonObject();
		if (!posts.isEmpty()) {
			o.add("forumPost", authored(posts.get(0)));
		}
		List<JsonObject> replies = posts.isEmpty() ? posts : posts.subList(1, posts.size());
		o.add("forumReplies", arr(slice(r, replies, 25), this::authored));
		return o;
	}

	private JsonObject addForumPost(String topicId, String userId, String body) {
		JsonObject p = obj("postId", s.nextId("fp"), "topicId", topicId, "userId", userId, "body", body,
				"posted", Store.format(now()));
		s.put("forumPosts", p);
		return p;
	}

	private JsonObject newTopic(Request r) {
		String v = viewer(r);
		String title = required(r, "title").trim();
		String body = required(r, "body").trim();
		String cat = r.param("catid");
		if (cat != null && !cat.isEmpty()) {
			need("forumCategories", cat, "NOT_FOUND");
		}
		String id = s.nextId("t");
		JsonObject t = obj("topicId", id, "title", title, "userId", v, "catId", cat, "created", Store.format(now()));
		s.put("topics", t);
		JsonObject first = addForumPost(id, v, body);
		JsonObject reply = wrap("topic", topic(t, v));
		reply.add("forumPost", authored(first));
		return reply;
	}

	private JsonObject reply(Request r, String topicId) {
		String v = viewer(r);
		JsonObject t = need("topics", topicId, "NOT_FOUND");
		JsonObject p = addForumPost(topicId, v, required(r, "body").trim());
		JsonObject reply = wrap("post", authored(p));
		reply.add("topic", topic(t, v));
		return reply;
	}

	private Object report(Request r, String topicId, String postId) {
		String v = viewer(r);
		need("topics", topicId, "NOT_FOUND");
		if (postId != null && !postId.isEmpty() && !topicId.equals(Store.str(need("forumPosts", postId, "NOT_FOUND"),
				"topicId"))) {
			throw new Failure(404, "NOT_FOUND", "No post " + postId + " in topic " + topicId);
		}
		JsonObject rep = obj("type", postId == null || postId.isEmpty() ? "topic" : "post", "topicId", topicId,
				"postId", postId, "userId", v, "reason", r.param("reason"));
		s.reports.add(rep);
		return obj("status", "ok");
	}

	// ---- chats ----

	private boolean member(JsonObject chat, String userId) {
		for (JsonElement u : chat.getAsJsonArray("userIds")) {
			if (u.getAsString().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject chat(JsonObject c) {
		JsonObject o = clean(c);
		o.remove("userIds");
		JsonArray users = new JsonArray();
		for (JsonElement u : c.getAsJsonArray("userIds")) {
			users.add(user(u.getAsString(), null, false));
		}
		o.add("users", users);
		return o;
	}

	private JsonObject chats(Request r) {
		String v = viewer(r);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : s.table("chats").values()) {
			if (member(c, v)) {
				rows.add(c);
			}
		}
		return wrap("chats", arr(paged(r, sorted(rows, "lastPosted", true), "lastPosted", 25), this::chat));
	}

	private JsonObject recipients(Request r) {
		String v = viewer(r);
		java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>(s.followeesOf(v));
		ids.addAll(s.followersOf(v));
		List<JsonObject> rows = new ArrayList<>();
		for (String id : ids) {
			JsonObject u = user(id, v, false);
			u.addProperty("followerId", id);
			rows.add(u);
		}
		return wrap("users", arr(slice(r, rows, 25), x -> x));
	}

	private JsonObject messages(Request r, String chatId) {
		String v = viewer(r);
		JsonObject c = need("chats", chatId, "NOT_FOUND");
		if (!member(c, v)) {
			throw new Failure(403, "FORBIDDEN", "Not in chat " + chatId);
		}
		List<JsonObject> rows = sorted(s.messagesOf(chatId), "posted", true);
		return wrap("messages", arr(paged(r, rows, "posted", 25), this::authored));
	}

	private JsonObject sendMessage(Request r) {
		String v = viewer(r);
		String body = required(r, "body").trim();
		JsonObject chat;
		String chatId = r.param("chatid");
		if (chatId != null && !chatId.isEmpty() && s.row("chats", chatId) != null) {
			chat = s.row("chats", chatId);
			if (!member(chat, v)) {
				throw new Failure(403, "FORBIDDEN", "Not in chat " + chatId);
			}
		} else {
			String to = required(r, "userid");
			need("users", to, "NO_SUCH_USER");
			chat = null;
			for (JsonObject c : s.table("chats").values()) {
				if (c.getAsJsonArray("userIds").size() == 2 && member(c, v) && member(c, to)) {
					chat = c;
				}
			}
			if (chat == null) {
				chat = obj("chatId", s.nextId("ch"));
				JsonArray users = new JsonArray();
				users.add(new com.google.gson.JsonPrimitive(v));
				users.add(new com.google.gson.JsonPrimitive(to));
				chat.add("userIds", users);
				s.put("chats", chat);
			}
		}
		long t = now();
		JsonObject m = obj("messageId", s.nextId("m"), "chatId", chat.get("chatId").getAsString(), "userId", v, "body", body);
		m.addProperty("posted", t);
		s.put("messages", m);
		chat.addProperty("lastPosted", t);
		chat.addProperty("lastSummary", body.length() > 60 ? body.substring(0, 60) : body);
		chat.addProperty("lastUserId", v);
		JsonObject reply = obj("chatId", chat.get("chatId").getAsString());
		reply.add("message", authored(m));
		return reply;
	}

	private Object invite(Request r) {
		String v = viewer(r);
		String email = required(r, "email").trim();
		if (!EMAIL.matcher(email).matches()) {
			throw new Failure(400, "INVALID_EMAIL_ADDRESS", email);
		}
		s.invites.add(obj("userId", v, "email", email));
		return obj("status", "ok");
	}
}
