// Stands in for the app's backend server, which can't be had: a small working replacement on
// 127.0.0.1 (JDK HttpServer + Gson), serving the requests the app makes from an in-memory store
// seeded from seed.json. Routes and their work are in Api, the data in Store.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Backend {

	public static final int DEFAULT_PORT = 18080;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Api api;
	private final String base;

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		store = new Store(base);
		api = new Api(store);
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Starts a fresh server (fresh seed data) on the given port; 0 picks a free port. */
	public static Backend start(int port) {
		try {
			Backend backend = new Backend(port);
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the backend on port " + port, e);
		}
	}

	/** Starts a fresh server on the port named in the seed's settings (default 18080). */
	public static Backend start() {
		return start(Store.seedPort());
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Absolute URL of a path on this server, e.g. url("/settings"). */
	public String url(String path) {
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	public Store store() {
		return store;
	}

	public static void main(String[] args) throws InterruptedException {
		Backend backend = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
		System.out.println("Backend listening on " + backend.url("/settings"));
		Thread.currentThread().join();
	}

	/** An error reply: status plus the SERVER_ERROR name in the body's "error" key. */
	static final class Failure extends RuntimeException {
		final int status;
		final String code;

		Failure(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** One parsed request. */
	static final class Request {
		String method;
		String path;
		String url;
		final Map<String, String> query = new HashMap<>();
		final Map<String, String> form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JsonObject json;
		String[] parts;

		String param(String name) {
			String v = form.get(name);
			return v != null ? v : query.get(name);
		}
	}

	/** A reply: JSON, or raw bytes with a content type. */
	static final class Reply {
		final int status;
		final byte[] body;
		final String type;

		Reply(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}

		static Reply json(JsonElement e) {
			return new Reply(200, new GsonBuilder().disableHtmlEscaping().create().toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = parse(ex);
			if (req.path.startsWith("/media/")) {
				reply = media(req.path.substring(7));
			} else {
				synchronized (store) {
					reply = api.route(req);
				}
			}
		} catch (Failure f) {
			JsonObject o = new JsonObject();
			o.addProperty("error", f.code);
			o.addProperty("message", f.getMessage());
			reply = new Reply(f.status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, ("{\"error\":\"INVALID_SERVER_REPLY\",\"message\":\"" + e + "\"}")
					.replace("\\", "/").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		}
		ex.close();
	}

	private Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getRawPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.url = "http://" + (host != null ? host : base.substring(7)) + req.path;
		decodeInto(ex.getRequestURI().getRawQuery(), req.query);
		byte[] body = readAll(ex.getRequestBody());
		String rawType = ex.getRequestHeaders().getFirst("Content-Type");
		String type = rawType == null ? "" : rawType.toLowerCase();
		if (type.startsWith("application/json") && body.length > 0) {
			JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
			req.json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} else if (type.startsWith("multipart/form-data")) {
			multipart(body, rawType, req);
		} else if (body.length > 0) {
			decodeInto(new String(body, StandardCharsets.UTF_8), req.form);
		}
		return req;
	}

	private static void decodeInto(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body into form values and files (by part name). */
	private static void multipart(byte[] body, String type, Request req) {
		int b = type.toLowerCase().indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2;
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = headerParam(head, "name");
			if (name != null) {
				if (headerParam(head, "filename") != null || head.toLowerCase().contains("content-type: image")
						|| head.toLowerCase().contains("application/octet-stream")) {
					req.files.put(name, data);
				} else {
					req.form.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Media under urls.media: an uploaded file, else a generated placeholder picture. */
	private Reply media(String path) {
		byte[] uploaded;
		synchronized (store) {
			uploaded = store.media(path);
		}
		if (uploaded != null) {
			return new Reply(200, uploaded, path.endsWith(".png") ? "image/png" : "image/jpeg");
		}
		if (!path.matches("[A-Za-z0-9_/.-]+\\.(png|jpg|jpeg)")) {
			throw new Failure(404, "NOT_FOUND", "No media at " + path);
		}
		return new Reply(200, placeholder(path.hashCode()), "image/png");
	}

	/** A 64x64 solid-colour PNG, the colour taken from the path so pictures tell apart. */
	static byte[] placeholder(int seed) {
		int w = 64;
		int r = 80 + (seed & 0x7f), g = 80 + ((seed >> 8) & 0x7f), bl = 80 + ((seed >> 16) & 0x7f);
		byte[] raw = new byte[(w * 3 + 1) * w];
		for (int y = 0; y < w; y++) {
			int row = y * (w * 3 + 1);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) r;
				raw[row + 2 + x * 3] = (byte) g;
				raw[row + 3 + x * 3] = (byte) bl;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int n = data.length;
		out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
	}

}
