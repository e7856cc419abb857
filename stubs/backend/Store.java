// Part of the backend replacement (see Backend): the in-memory store, seeded from seed.json on
// every start, with the relations the app's requests change and read access for tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

	/** Dates on the wire (JSON and query values): ISO-8601 in UTC, e.g. 2015-07-25T18:00:00Z. */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** The id key of each table. */
	static final Map<String, String> ID_KEYS = new LinkedHashMap<>();

	static {
		String[] pairs = {"venues", "id", "cats", "catId", "events", "eventId", "users", "userId", "posts", "postId",
				"comments", "commentId", "news", "newsId", "polls", "pollId", "forumCategories", "categoryId",
				"topics", "topicId", "forumPosts", "postId", "chats", "chatId", "messages", "messageId",
				"notifications", "notificationId", "infoPages", "infoPageId", "videos", "videoId",
				"leagueTables", "leagueId", "teams", "teamId", "results", "resultId"};
		for (int i = 0; i < pairs.length; i += 2) {
			ID_KEYS.put(pairs[i], pairs[i + 1]);
		}
	}

	private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

	private static final Pattern RELATIVE = Pattern.compile("@([+-]?)(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?");

	final String base;
	final long started = System.currentTimeMillis() / 1000 * 1000;
	final JsonObject settings;
	private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();
	/** "userId|eventId" */
	final Set<String> bookmarks = new LinkedHashSet<>();
	/** "userId|eventId": events a user has checked in to (attended). */
	final Set<String> attended = new LinkedHashSet<>();
	/** userId to the event the user is checked in to now. */
	final Map<String, String> checkins = new LinkedHashMap<>();
	/** "followerId|followeeId" */
	final Set<String> follows = new LinkedHashSet<>();
	/** "userId|type|id" with type post, news, topic, poll */
	final Set<String> likes = new LinkedHashSet<>();
	/** "type|id" to the number of shares */
	final Map<String, Integer> shares = new HashMap<>();
	/** "pollId|userId" to the answer index */
	final Map<String, Integer> votes = new LinkedHashMap<>();
	/** session token to userId */
	final Map<String, String> sessions = new HashMap<>();
	final List<JsonObject> reports = new ArrayList<>();
	final List<JsonObject> invites = new ArrayList<>();
	final List<String> passwordResets = new ArrayList<>();
	private final Map<String, byte[]> media = new HashMap<>();
	private int sequence = 1000;

	Store(String base) {
		this.base = base;
		JsonObject seed = expandDates(new JsonParser().parse(readSeed().replace("{base}", base))).getAsJsonObject();
		settings = seed.getAsJsonObject("settings");
		for (Map.Entry<String, String> t : ID_KEYS.entrySet()) {
			Map<String, JsonObject> rows = new LinkedHashMap<>();
			JsonArray arr = seed.getAsJsonArray(t.getKey());
			if (arr != null) {
				for (JsonElement e : arr) {
					rows.put(e.getAsJsonObject().get(t.getValue()).getAsString(), e.getAsJsonObject());
				}
			}
			tables.put(t.getKey(), rows);
		}
		// Chats and messages carry their times as epoch ms (the app compares them as numbers).
		for (String t : new String[] {"chats", "messages"}) {
			for (JsonObject row : tables.get(t).values()) {
				for (String k : new String[] {"posted", "lastPosted"}) {
					if (row.has(k)) {
						row.addProperty(k, time(row, k));
					}
				}
			}
		}
		for (String[] r : pairs(seed, "follows")) {
			follows.add(r[0] + "|" + r[1]);
		}
		for (String[] r : pairs(seed, "bookmarks")) {
			bookmarks.add(r[0] + "|" + r[1]);
		}
		for (String[] r : pairs(seed, "attended")) {
			attended.add(r[0] + "|" + r[1]);
		}
		for (String[] r : pairs(seed, "checkins")) {
			checkins.put(r[0], r[1]);
			attended.add(r[0] + "|" + r[1]);
		}
		for (String[] r : pairs(seed, "likes")) {
			likes.add(r[0] + "|" + r[1] + "|" + r[2]);
		}
		for (String[] r : pairs(seed, "votes")) {
			votes.put(r[0] + "|" + r[1], Integer.parseInt(r[2]));
		}
	}

	private static List<String[]> pairs(JsonObject seed, String key) {
		List<String[]> out = new ArrayList<>();
		JsonArray arr = seed.getAsJsonArray(key);
		if (arr != null) {
			for (JsonElement e : arr) {
				JsonArray a = e.getAsJsonArray();
				String[] row = new String[a.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = a.get(i).getAsString();
				}
				out.add(row);
			}
		}
		return out;
	}

	static int seedPort() {
		JsonElement port = new JsonParser().parse(readSeed()).getAsJsonObject().get("port");
		return port == null ? Backend.DEFAULT_PORT : port.getAsInt();
	}

	private static String readSeed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/backend/seed.json"));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("seed.json not found", e);
		}
	}

	/** Seed dates are relative to the start ("@-2d3h", "@+30m"). */
	private JsonElement expandDates(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (Map.Entry<String, JsonElement> kv : new ArrayList<>(o.entrySet())) {
				JsonElement v = kv.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("@")) {
					long ms = relative(v.getAsString());
					o.addProperty(kv.getKey(), format(ms));
				} else {
					expandDates(v);
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				expandDates(x);
			}
		}
		return e;
	}

	private long relative(String s) {
		Matcher m = RELATIVE.matcher(s);
		if (!m.matches()) {
			throw new IllegalArgumentException("Bad seed date " + s);
		}
		long minutes = 0;
		minutes += m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 1440;
		minutes += m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60;
		minutes += m.group(4) == null ? 0 : Long.parseLong(m.group(4));
		return started + ("-".equals(m.group(1)) ? -minutes : minutes) * 60000L;
	}

	static String format(long ms) {
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	/** Parses a wire date leniently: ISO-8601 (with or without millis/offset) or epoch ms. */
	static long parse(String s) {
		if (s == null || s.isEmpty()) {
			return -1;
		}
		s = s.trim().replace(' ', '+');
		if (s.matches("-?\\d{9,}")) {
			long n = Long.parseLong(s);
			return n < 100000000000L ? n * 1000 : n;
		}
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
				"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			try {
				return f.parse(s).getTime();
			} catch (ParseException ignore) {
				// try the next pattern
			}
		}
		throw new Backend.Failure(400, "INVALID_DATE", "Cannot read date " + s);
	}

	/** Epoch ms of a date field of a row (ISO string or number), or 0. */
	static long time(JsonObject o, String key) {
		JsonElement v = o.get(key);
		if (v == null || v.isJsonNull()) {
			return 0;
		}
		return v.getAsJsonPrimitive().isNumber() ? v.getAsLong() : parse(v.getAsString());
	}

	String nextId(String prefix) {
		return prefix + (++sequence);
	}

	Map<String, JsonObject> table(String name) {
		return tables.get(name);
	}

	void put(String table, JsonObject row) {
		tables.get(table).put(row.get(ID_KEYS.get(table)).getAsString(), row);
	}

	JsonObject row(String table, String id) {
		return id == null ? null : tables.get(table).get(id);
	}

	void putMedia(String path, byte[] data) {
		media.put(path, data);
	}

	int count(Map<String, Integer> counter, String key) {
		Integer n = counter.get(key);
		return n == null ? 0 : n;
	}

	// ---- read access for tests (copies, so a test cannot change the store) ----

	/** A row of a table (venues, cats, events, users, posts, comments, news, polls, topics, ...). */
	public synchronized JsonObject get(String table, String id) {
		return copy(row(table, id));
	}

	public synchronized List<JsonObject> all(String table) {
		return copies(new ArrayList<>(tables.get(table).values()));
	}

	/** The user registered with this email, or null; "_password" holds the password. */
	public synchronized JsonObject userByEmail(String email) {
		for (JsonObject u : tables.get("users").values()) {
			if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email)) {
				return copy(u);
			}
		}
		return null;
	}

	/** Submitted posts (text/photo) of an event, newest first. */
	public synchronized List<JsonObject> postsOf(String eventId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : tables.get("posts").values()) {
			String kind = p.get("stream_type").getAsString();
			if (eventId.equals(str(p, "eventId")) && (kind.equals("text") || kind.equals("photo"))
					&& !p.has("_draft")) {
				out.add(p);
			}
		}
		out.sort((a, b) -> Long.compare(time(b, "created"), time(a, "created")));
		return copies(out);
	}

	/** Comments on a post or news item (type "post" or "news"). */
	public synchronized List<JsonObject> commentsOf(String type, String id) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : tables.get("comments").values()) {
			if (type.equals(str(c, "type")) && id.equals(str(c, type.equals("news") ? "newsId" : "postId"))) {
				out.add(c);
			}
		}
		return copies(out);
	}

	public synchronized boolean isBookmarked(String userId, String eventId) {
		return bookmarks.contains(userId + "|" + eventId);
	}

	public synchronized List<String> bookmarksOf(String userId) {
		return second(bookmarks, userId);
	}

	/** The event the user is checked in to now, or null. */
	public synchronized String checkedInEvent(String userId) {
		return checkins.get(userId);
	}

	public synchronized List<String> attendedBy(String userId) {
		return second(attended, userId);
	}

	public synchronized boolean isFollowing(String followerId, String followeeId) {
		return follows.contains(followerId + "|" + followeeId);
	}

	public synchronized List<String> followeesOf(String userId) {
		return second(follows, userId);
	}

	public synchronized List<String> followersOf(String userId) {
		return firsts(follows, userId);
	}

	/** The first halves of the "a|b" pairs whose second half is b. */
	List<String> firsts(Set<String> pairs, String b) {
		List<String> out = new ArrayList<>();
		for (String p : pairs) {
			if (p.endsWith("|" + b)) {
				out.add(p.substring(0, p.indexOf('|')));
			}
		}
		return out;
	}

	/** type: post, news, topic or poll. */
	public synchronized boolean isLiked(String userId, String type, String id) {
		return likes.contains(userId + "|" + type + "|" + id);
	}

	public synchronized int likeCount(String type, String id) {
		int n = 0;
		for (String l : likes) {
			if (l.endsWith("|" + type + "|" + id)) {
				n++;
			}
		}
		return n;
	}

	/** type: event, post, news or topic. */
	public synchronized int shareCount(String type, String id) {
		return count(shares, type + "|" + id);
	}

	/** The answer index the user gave in a poll, or null. */
	public synchronized Integer voteOf(String pollId, String userId) {
		return votes.get(pollId + "|" + userId);
	}

	/** Messages of a chat, oldest first. */
	public synchronized List<JsonObject> messagesOf(String chatId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : tables.get("messages").values()) {
			if (chatId.equals(str(m, "chatId"))) {
				out.add(m);
			}
		}
		out.sort((a, b) -> Long.compare(time(a, "posted"), time(b, "posted")));
		return copies(out);
	}

	/** Posts of a forum topic (first post and replies), oldest first. */
	public synchronized List<JsonObject> forumPostsOf(String topicId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : tables.get("forumPosts").values()) {
			if (topicId.equals(str(p, "topicId"))) {
				out.add(p);
			}
		}
		out.sort((a, b) -> Long.compare(time(a, "posted"), time(b, "posted")));
		return copies(out);
	}

	public synchronized List<JsonObject> notificationsOf(String userId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : tables.get("notifications").values()) {
			if (userId.equals(str(n, "_to"))) {
				out.add(n);
			}
		}
		return copies(out);
	}

	/** Reports: {type: topic|post, topicId, postId, userId}. */
	public synchronized List<JsonObject> reports() {
		return copies(reports);
	}

	/** Email invites: {userId, email}. */
	public synchronized List<JsonObject> invites() {
		return copies(invites);
	}

	public synchronized List<String> passwordResets() {
		return new ArrayList<>(passwordResets);
	}

	/** An uploaded media file by its path under urls.media, or null. */
	public synchronized byte[] media(String path) {
		return media.get(path);
	}

	/**
	 * Signs a seeded user in without the app, as login does: the reply carries userId, authtoken,
	 * authsecret, email, firstName, lastName and the session "token" the app derives from them.
	 */
	public synchronized JsonObject session(String userId) {
		JsonObject u = row("users", userId);
		if (u == null) {
			throw new IllegalArgumentException("No user " + userId);
		}
		String authtoken = randomHex() + userId;
		String authsecret = randomHex();
		String token = Api.hmacHex(authtoken, authsecret);
		sessions.put(token, userId);
		JsonObject reply = new JsonObject();
		reply.addProperty("userId", userId);
		reply.addProperty("authtoken", authtoken);
		reply.addProperty("authsecret", authsecret);
		reply.addProperty("email", str(u, "email"));
		reply.addProperty("firstName", str(u, "firstName"));
		reply.addProperty("lastName", str(u, "lastName"));
		reply.addProperty("token", token);
		return reply;
	}

	private static String randomHex() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static List<String> second(Set<String> pairs, String first) {
		List<String> out = new ArrayList<>();
		for (String p : pairs) {
			if (p.startsWith(first + "|")) {
				out.add(p.substring(first.length() + 1));
			}
		}
		return out;
	}

	static String str(JsonObject o, String key) {
		JsonElement v = o == null ? null : o.get(key);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	static JsonObject copy(JsonObject o) {
		return o == null ? null : new JsonParser().parse(o.toString()).getAsJsonObject();
	}

	private static List<JsonObject> copies(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : rows) {
			out.add(copy(r));
		}
		return out;
	}
}
