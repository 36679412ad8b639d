// Stand-in for the app's content API server, which cannot be had here.
// It answers the app's *.php paths from a JSON data file (see stubs/api-data.json),
// computing each answer from the request's query parameters.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ContentApiServer {

	private static final int PAGE_SIZE = 20;

	private static final String[] ARTICLE_LIST_KEYS = { "id", "title", "update_time", "is_have_video", "indexpic" };
	private static final String[] ARTICLE_ITEM_KEYS = { "id", "column_name", "title", "newcontent", "material", "indexpic", "video" };
	private static final String[] VIDEO_KEYS = { "id", "title", "pubdate", "video", "indexpic" };
	private static final String[] SUB_COLUMN_KEYS = { "id", "name" };
	private static final String[] COLUMN_KEYS = { "id", "name" };

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataFile;
	private final List<String> requestPaths = new ArrayList<String>();
	private final List<Map<String, String>> requestParams = new ArrayList<Map<String, String>>();

	private ContentApiServer(HttpServer server, ExecutorService executor, File dataFile) {
		this.server = server;
		this.executor = executor;
		this.dataFile = dataFile;
	}

	/** Binds 127.0.0.1:port and starts serving; the data file is read again on every request. */
	public static ContentApiServer start(int port, File dataFile) throws IOException {
		// The JDK's server socket channel sets SO_REUSEADDR itself on non-Windows systems.
		HttpServer http = HttpServer.create();
		http.bind(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ContentApiServer");
				t.setDaemon(true);
				return t;
			}
		});
		final ContentApiServer api = new ContentApiServer(http, executor, dataFile);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				api.handle(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
		return api;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The decoded query parameters of every request received so far for that path, in order. */
	public List<Map<String, String>> requests(String path) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		synchronized (requestPaths) {
			for (int i = 0; i < requestPaths.size(); i++) {
				if (requestPaths.get(i).equals(path)) {
					result.add(new LinkedHashMap<String, String>(requestParams.get(i)));
				}
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			path = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			synchronized (requestPaths) {
				requestPaths.add(path);
				requestParams.add(params);
			}
			String body = null;
			try {
				body = answer(path, params);
			} catch (JSONException e) {
				throw new IOException(e.toString());
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private String answer(String path, Map<String, String> params) throws IOException, JSONException {
		if (!path.endsWith(".php")) {
			return null;
		}
		JSONObject data = readData();
		if (path.equals("newscolumn.php")) {
			return pickAll(data.optJSONArray("columns"), COLUMN_KEYS).toString();
		} else if (path.equals("newsarticle.php")) {
			List<JSONObject> list = filter(data.optJSONArray("articles"), "column_id", params.get("column_id"));
			return page(list, offset(params), ARTICLE_LIST_KEYS).toString();
		} else if (path.equals("newsitem.php")) {
			List<JSONObject> list = filter(data.optJSONArray("articles"), "id", params.get("id"));
			JSONArray result = new JSONArray();
			if (!list.isEmpty()) {
				result.put(pick(list.get(0), ARTICLE_ITEM_KEYS));
			}
			return result.toString();
		} else if (path.equals("channel_audio.php")) {
			return array(data, "channels").toString();
		} else if (path.equals("column.php")) {
			return array(data, "ranking").toString();
		} else if (path.equals("ccolumn.php")) {
			return array(data, "vod_channels").toString();
		} else if (path.equals("sub_column.php")) {
			List<JSONObject> list = filter(data.optJSONArray("sub_columns"), "fid", params.get("fid"));
			return page(list, 0, SUB_COLUMN_KEYS, list.size()).toString();
		} else if (path.equals("vodlist.php")) {
			List<JSONObject> list = filter(data.optJSONArray("videos"), "column_id", params.get("column_id"));
			return page(list, offset(params), VIDEO_KEYS).toString();
		} else if (path.equals("mobile_client.php")) {
			JSONObject result = new JSONObject();
			result.put("result", "success");
			result.put("device_token", valueOf(params.get("device_token")));
			result.put("program_version", valueOf(params.get("program_version")));
			return result.toString();
		} else if (path.equals("m_member.php")) {
			List<JSONObject> list = filter(data.optJSONArray("members"), "access_token", params.get("access_token"));
			if (list.isEmpty()) {
				JSONObject error = new JSONObject();
				error.put("ErrorCode", "token_invalid");
				error.put("ErrorText", "token invalid");
				return error.toString();
			}
			JSONArray result = new JSONArray();
			result.put(list.get(0));
			return result.toString();
		}
		return null;
	}

	private JSONObject readData() throws IOException, JSONException {
		InputStream in = new FileInputStream(dataFile);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null || rawQuery.length() == 0) {
			return params;
		}
		String[] pairs = rawQuery.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int eq = pairs[i].indexOf('=');
			String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static int offset(Map<String, String> params) {
		try {
			return Math.max(0, Integer.parseInt(valueOf(params.get("offset")).trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	private static JSONArray array(JSONObject data, String key) {
		JSONArray array = data.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	private static List<JSONObject> filter(JSONArray array, String key, String value) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (array == null || value == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value.equals(item.optString(key, null))) {
				result.add(item);
			}
		}
		return result;
	}

	private static JSONArray page(List<JSONObject> list, int offset, String[] keys) throws JSONException {
		return page(list, offset, keys, PAGE_SIZE);
	}

	private static JSONArray page(List<JSONObject> list, int offset, String[] keys, int size) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = offset; i < list.size() && i < offset + size; i++) {
			result.put(pick(list.get(i), keys));
		}
		return result;
	}

	private static JSONArray pickAll(JSONArray array, String[] keys) throws JSONException {
		JSONArray result = new JSONArray();
		if (array == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				result.put(pick(item, keys));
			}
		}
		return result;
	}

	private static JSONObject pick(JSONObject item, String[] keys) throws JSONException {
		JSONObject result = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			if (item.has(keys[i])) {
				result.put(keys[i], item.get(keys[i]));
			}
		}
		return result;
	}
}
