package com.cyvitia.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Network helpers: connectivity, the server's error codes, query templates and multipart headers.
 */
public final class NetUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The error codes the server sends in the body of a failed reply, {"error":"NAME"}.
	 */
	public enum SERVER_ERROR {
		INCORRECT_PASSWORD,
		NO_SUCH_USER,
		INVALID_EMAIL_ADDRESS,
		INVALID_ACCESS_TOKEN,
		INVALID_SERVER_REPLY,
		BAD_GATEWAY,
		/** A failure that carries none of the codes above. */
		UNKNOWN;

		/**
		 * The code in the body of the failed reply; without one, the code its status stands for:
		 * 401 an invalid token, 500 an invalid reply, 502 no way through to the server.
		 */
		public static SERVER_ERROR fromException(HttpStatusCodeException e) {
			try {
				JsonElement body = new JsonParser().parse(e.getResponseBodyAsString());
				if (body != null && body.isJsonObject()) {
					JsonObject object = body.getAsJsonObject();
					if (object.has("error") && object.get("error").isJsonPrimitive()) {
						return SERVER_ERROR.valueOf(object.get("error").getAsString());
					}
				}
			} catch (RuntimeException notACode) {
				// falls back to the status below
			}
			switch (e.getStatusCode()) {
				case UNAUTHORIZED:
					return INVALID_ACCESS_TOKEN;
				case INTERNAL_SERVER_ERROR:
					return INVALID_SERVER_REPLY;
				case BAD_GATEWAY:
					return BAD_GATEWAY;
				default:
					return UNKNOWN;
			}
		}
	}

	private NetUtils() {
	}

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The failure the app raises itself, in the same form as one the server sends: the status and
	 * the error code in the body.
	 */
	public static HttpStatusCodeException createServerException(HttpStatus status, SERVER_ERROR error) {
		JsonObject body = new JsonObject();
		body.addProperty("error", error.name());
		byte[] bytes = body.toString().getBytes(UTF8);
		if (status.value() >= 500) {
			return new HttpServerErrorException(status, status.getReasonPhrase(), bytes, UTF8);
		}
		return new HttpClientErrorException(status, status.getReasonPhrase(), bytes, UTF8);
	}

	/**
	 * A query template "a={a}&b={b}" for the map's keys, in key order; the RestTemplate fills the
	 * values from the same map.
	 */
	public static String buildQueryString(Map<String, ?> parameters) {
		StringBuilder query = new StringBuilder();
		for (String key : new TreeSet<String>(parameters.keySet())) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(key).append("={").append(key).append('}');
		}
		return query.toString();
	}

	/**
	 * The headers of an uploaded file part: its content type from the file name, or the given
	 * type when the name tells none.
	 */
	public static Map<String, String> partHeaderMap(Uri fileUri, MediaType defaultType) {
		String type = URLConnection.guessContentTypeFromName(fileUri.getLastPathSegment());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", type != null ? type : defaultType.toString());
		return headers;
	}

	public static HttpHeaders toHttpHeaders(Map<String, String> headerMap) {
		HttpHeaders headers = new HttpHeaders();
		for (Map.Entry<String, String> header : headerMap.entrySet()) {
			headers.set(header.getKey(), header.getValue());
		}
		return headers;
	}
}
