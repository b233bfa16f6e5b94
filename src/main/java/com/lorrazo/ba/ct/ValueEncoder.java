package com.lorrazo.ba.ct;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Network access of the framework: JSON requests with an optional cache, raw downloads, multipart
 * uploads, and URL helpers. Relative URLs resolve against the server address setting.
 */
public class ValueEncoder {
	private static final Map<String, HttpURLConnection> activeRequests = new ConcurrentHashMap<String, HttpURLConnection>();
	private static final StringBuffer logBuffer = new StringBuffer();

	public static String urlEncode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new CtRuntimeException(e);
		}
	}

	public static String encode(String s) {
		return urlEncode(s);
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The URL-decoded value of a query parameter, or null when the URL has none of that name. */
	public static String getUrlParam(String url, String name) {
		if (url == null || url.indexOf('?') < 0)
			return null;
		for (String item : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = item.indexOf('=');
			String k = eq < 0 ? item : item.substring(0, eq);
			if (k.equals(name))
				return eq < 0 ? "" : urlDecode(item.substring(eq + 1));
		}
		return null;
	}

	/** A URL with a scheme is kept; any other is taken relative to the server address. */
	public static String resolveUrl(String url, Context ctx) {
		if (url == null)
			return "";
		if (url.contains("://"))
			return url;
		String base = UserApp.getServerAddr();
		if (!base.startsWith("http://") && !base.startsWith("https://"))
			base = "http://" + base;
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return base + (url.startsWith("/") ? url : "/" + url);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Aborts the request now running for this URL, if any. */
	public static void cancelRequest(String url) {
		HttpURLConnection conn = url == null ? null : activeRequests.remove(url);
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * Fetches a JSON reply, served from the cache table while a cached copy is fresh (cacheExpireTm
	 * above 0). With postParams the request is a form POST of them. A connection failure is tried
	 * again up to tries times. A CT_ERROR reply throws a CtRuntimeException with its message.
	 */
	public static JSONObject getJsonData(String cacheTable, String cacheType, String url, Map<String, Object> postParams,
			UserApp app, long cacheExpireTm, int tries) throws Exception {
		String cacheKey = UserApp.getCacheKey(url.replaceAll("&tk=\\d+", ""));
		if (cacheExpireTm > 0 && app.hasCacheTable(cacheTable)) {
			Object cached = app.getCacheData(cacheTable, cacheKey);
			if (cached != null)
				return new JSONObject(new String((byte[]) cached, StandardCharsets.UTF_8));
		}
		return fetchJson(cacheTable, cacheType, cacheKey, url, postParams, app, cacheExpireTm, tries);
	}

	/** Fetches again past the cache, from the current server address. */
	public static JSONObject reloadJsonData(String cacheTable, String cacheType, String url, Map<String, Object> postParams,
			UserApp app, long cacheExpireTm, int tries) throws Exception {
		String path = url.substring(url.indexOf('/', url.indexOf("://") + 3) + 1);
		url = resolveUrl(path, app);
		return fetchJson(cacheTable, cacheType, UserApp.getCacheKey(url.replaceAll("&tk=\\d+", "")), url, postParams,
				app, cacheExpireTm, tries);
	}

	private static JSONObject fetchJson(String cacheTable, String cacheType, String cacheKey, String url,
			Map<String, Object> postParams, UserApp app, long cacheExpireTm, int tries) throws Exception {
		Object[] body = null;
		if (postParams != null) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> p : postParams.entrySet())
				form.append(form.length() == 0 ? "" : "&").append(urlEncode(p.getKey())).append('=')
						.append(urlEncode(p.getValue() == null ? null : String.valueOf(p.getValue())));
			body = new Object[] { "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8) };
		}
		byte[] data = null;
		for (int i = 0; data == null; i++) {
			try {
				data = readAll(open(url, null, body));
			} catch (IOException e) {
				if (i + 1 >= tries)
					throw e;
			}
		}
		JSONObject jo = new JSONObject(new String(data, StandardCharsets.UTF_8));
		if (jo.has("CT_ERROR"))
			throw new CtRuntimeException(jo.getString("CT_ERROR"));
		if (cacheExpireTm > 0 && app.hasCacheTable(cacheTable))
			app.saveCacheData(cacheTable, cacheType, cacheKey, data, cacheExpireTm);
		return jo;
	}

	/** The content of a URL as a stream, or null when it cannot be fetched. */
	public static Object loadUrlData(String url, Object postData, Map<String, Object> headers, UserApp app,
			boolean needStream) {
		try {
			byte[] data = readAll(open(url, headers, null));
			return needStream ? new ByteArrayInputStream(data) : new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			UserApp.log("load url data failed: " + url + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * Posts REQUEST.UPLOAD_PARAMS and REQUEST.UPLOAD_FILES as multipart/form-data. A file's content
	 * is a File, an android Uri, a java URI, bytes, or any object sent as its text.
	 */
	@SuppressWarnings("unchecked")
	public static Object loadUrlDataEx(String url, Object postData, Map<String, Object> req, UserApp app,
			boolean needStream, boolean throwError) throws Exception {
		Map<String, Object> params = (Map<String, Object>) req.get("REQUEST.UPLOAD_PARAMS");
		Map<String, Object> files = (Map<String, Object>) req.get("REQUEST.UPLOAD_FILES");
		String boundary = "----CtBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null)
			for (Map.Entry<String, Object> e : params.entrySet())
				writePart(body, boundary, "name=\"" + e.getKey() + "\"",
						String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
		if (files != null)
			for (Map.Entry<String, Object> e : files.entrySet())
				writePart(body, boundary, "name=\"" + e.getKey() + "\"; filename=\"" + e.getKey() + "\"",
						contentBytes(app, e.getValue()));
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		try {
			byte[] data = readAll(open(url, null, new Object[] { "multipart/form-data; boundary=" + boundary, body.toByteArray() }));
			return needStream ? new ByteArrayInputStream(data) : new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			if (throwError)
				throw e;
			return null;
		}
	}

	private static void writePart(ByteArrayOutputStream out, String boundary, String disposition, byte[] content)
			throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] contentBytes(UserApp app, Object content) throws IOException {
		if (content instanceof File)
			return readAll(new FileInputStream((File) content));
		if (content instanceof Uri)
			return readAll(app.getContentResolver().openInputStream((Uri) content));
		if (content instanceof URI)
			return readAll(((URI) content).toURL().openStream());
		if (content instanceof byte[])
			return (byte[]) content;
		return String.valueOf(content).getBytes(StandardCharsets.UTF_8);
	}

	/** Opens a GET, or a POST of body[1] with content type body[0]; a canceled request throws. */
	private static InputStream open(String url, Map<String, Object> headers, Object[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (headers != null)
			for (Map.Entry<String, Object> h : headers.entrySet())
				conn.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
		activeRequests.put(url, conn);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", (String) body[0]);
				OutputStream os = conn.getOutputStream();
				os.write((byte[]) body[1]);
				os.close();
			}
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			return new ByteArrayInputStream(readAll(conn.getInputStream()));
		} catch (IOException e) {
			if (activeRequests.get(url) != conn)
				throw new CtRuntimeCancelException();
			throw e;
		} finally {
			activeRequests.remove(url, conn);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Clears the text buffer that collects logs handed on by the bus bell. */
	public static void reset() {
		logBuffer.setLength(0);
	}

	public static void append(String s) {
		logBuffer.append(s).append('\n');
	}
}
