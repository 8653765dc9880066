package com.galnebex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP to the app's server. The one server setting lives here: every URL naming one of the fixed
 * addresses is mapped onto {@link #server}.
 */
public class HttpClientUtil {

	/** The server's base URL, e.g. http://127.0.0.1:8001 (system property aidu.server). */
	public static volatile String server = System.getProperty("aidu.server", "http://127.0.0.1:8001");

	private static final String[] FIXED = { "http://203.0.113.10:8001", "http://203.0.113.1:8001" };

	private static final int TIME_OUT = 15 * 1000;

	/**
	 * The URL with a fixed server address replaced by {@link #server}; any other URL as given.
	 */
	public static String url(String url) {
		if (url != null) {
			for (String fixed : FIXED) {
				if (url.startsWith(fixed)) {
					return server + url.substring(fixed.length());
				}
			}
		}
		return url;
	}

	public HttpClientUtil() {
	}

	/**
	 * Posts params as UTF-8 form fields (null values left out) and returns the reply body as it
	 * came, or null on failure.
	 */
	public String sendPost(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url(url)).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), charset(conn.getContentType()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens a GET of the image; the caller reads and closes the stream.
	 */
	public InputStream loadImg(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(url)).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn.getInputStream();
	}

	/** The charset a Content-Type names, UTF-8 when none. */
	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
