/*
 * Downloads files over HTTP into the backup directory on external storage. downDBFile opens a
 * stream through getInputStreamFromURL and passes it to FileUtils.saveToDisk. The static
 * downloadFile2 uses HttpClient instead: it checks the status and free space, writes the body in 1
 * KB chunks and posts progress messages to a Handler. Both paths pass the URL through
 * HttpClientUtil.url before connecting.
 */
package com.galnebex.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.galnebex.common.VDNotic;
import com.galnebex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {
	private static final String TAG = "FileDownloader";

	private Context context;

	/**
	 * If the connection fails, getInputStreamFromURL returns null, and that null goes straight to
	 * saveToDisk; the result is whatever saveToDisk reports.
	 */
	public boolean downDBFile(String downLoadUrl, String backUpName) {

		InputStream in = getInputStreamFromURL(downLoadUrl);
		return FileUtils.saveToDisk(backUpName, "/aidu/backup/", in);

	}

	/**
	 * Any exception, such as a malformed URL or an I/O error, is printed and yields null; the
	 * returned stream is not closed here, so the caller owns it.
	 */
	public InputStream getInputStreamFromURL(String fileUrl) {
		InputStream in = null;
		try {
			URL url = new URL(HttpClientUtil.url(fileUrl));
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			in = urlConn.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Downloads into the backup directory and reports progress through handler: what 1 with the
	 * percent read while reading, and what 2 once the byte count equals the content length. Returns false on a
	 * non-200 status, any exception, short free space or unmounted external storage.
	 */
	public static boolean downloadFile2(String downLoadUrl, String backUpName,
			Handler handler, Context context) {
		// Declared outside the try so the finally block can close the streams and abort the
		// request on every path.
		HttpClient client = null;
		HttpGet request = null;
		InputStream in = null;
		FileOutputStream out = null;

		boolean b = true;
		try {
			client = new DefaultHttpClient();
			request = new HttpGet(HttpClientUtil.url(downLoadUrl));

			HttpResponse response = client.execute(request);
			int retCode = response.getStatusLine().getStatusCode();
			// Only status 200 leads to a download; any other code sets the result to false.
			if (retCode == 200) {
				long length = response.getEntity().getContentLength();
				long mFreeSpace = FileUtils.getFreeDiskSpace();
				// getContentLength is negative when the server sends no length, so that case
				// always passes this check.
				if (length > mFreeSpace) {
					VDNotic.alert(context, R.string.sys_tip_sdk_notenough);
					b = false;
				} else {
					String filePath = FileUtils.getPath("/aidu/backup/")
							+ backUpName;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						in = response.getEntity().getContent();
						int len;
						File f = new File(filePath);
						out = new FileOutputStream(f);
						int downloaded = 0;
						byte buf[] = new byte[1024];
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							downloaded = downloaded + len;
							Message m = Message.obtain();
							m.what = 1;
							// The conditional's result is promoted to long, so obj is always a
							// boxed Long; for example, 1024 of 2048 bytes gives 102400 / 2048 =
							// 50.
							m.obj = length > 0 ? downloaded * 100 / length : 0;
							handler.sendMessage(m);
							// Completion (what 2) is posted only on an exact match, so it is never
							// sent when the length is unknown (-1).
							if (downloaded == length) {
								m = Message.obtain();
								m.what = 2;
								m.obj = 100;
								handler.sendMessage(m);
							}
						}
						out.flush();
						out.close();

					} else {
						b = false;
					}

				}
			} else {
				// 5xx codes use the server-error text, while 4xx and 3xx share the resource text;
				// other codes get no alert but still return false.
				if (retCode >= 500) {
					VDNotic.alert(
							context,
							CommUtils.getStringFormat(context,
									R.string.sys_tip_server_error, retCode
											+ ""));
				}
				if (retCode < 500 && retCode >= 400) {
					VDNotic.alert(
							context,
							CommUtils.getStringFormat(context,
									R.string.sys_tip_request_resource, retCode
											+ ""));
				}
				if (retCode < 400 && retCode >= 300) {
					VDNotic.alert(
							context,
							CommUtils.getStringFormat(context,
									R.string.sys_tip_request_resource, retCode
											+ ""));
				}

				b = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
			b = false;
		} finally {
			// Runs after the explicit close on success as well; closing the FileOutputStream a
			// second time has no effect.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Aborting releases the underlying connection whether or not the body was fully read.
			if (request != null) {
				request.abort();
			}
		}
		return b;

	}

}
