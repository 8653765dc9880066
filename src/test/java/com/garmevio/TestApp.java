package com.garmevio;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.galnebex.http.HttpClientUtil;
import com.garmevio.AiduApplication;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;
import com.simple.player.music.data.MusicData;

import cn.sharesdk.framework.ShareSDK;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stub.band.Band;
import stub.server.StubServer;

/** What the job tests share: the stand-in server in this process, an account, a login. */
public final class TestApp {

	private static StubServer server;
	private static android.app.Application started;
	private static final AtomicInteger accounts = new AtomicInteger();

	private TestApp() {
	}

	/** The server, started once, with the app's server setting pointed at it; the host booted. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		HttpClientUtil.server = "http://127.0.0.1:" + server.port();
		if (started != Host.app()) {
			// A new test is a new start of the app: its process-wide fields begin as a new process has them.
			started = Host.app();
			AiduApplication.welcomeShown = false;
			AiduApplication.db = null;
			AiduApplication.userId = null;
			AiduApplication.currentDevice = null;
			AiduApplication.isUnbinding = false;
			AiduApplication.isReconnect = false;
			AiduApplication.setBindBleMac(null);
			ShareSDK.stopSDK();
			MusicData.allMusicList.clear();
			// The last test's bands are off, and what they left on the main thread's queue is gone with that process.
			Band.reset();
			((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		}
		Host.boot();
		return server;
	}

	/** The server can't be reached (nothing listens on the port the setting now names) until the next test. */
	public static void serverUnreachable() {
		HttpClientUtil.server = "http://127.0.0.1:1";
	}

	/** A new account made on the server (as the e-mail sign-up makes it); returns its name. */
	public static String account(String password) {
		server();
		String name = "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@example.com";
		Map<String, String> form = new HashMap<String, String>();
		form.put("UName", name);
		form.put("Upwd", password);
		String reply = new HttpClientUtil().sendPost(HttpClientUtil.server + "/Handler/Login/Ashx_RegEn.ashx", form);
		if (reply == null || !reply.contains("\"status\":1")) {
			throw new IllegalStateException("account not made: " + reply);
		}
		return name;
	}

	/** Signs in through the login screen as a user does; returns the screen that opens. */
	public static Activity login(String name, String password) {
		server();
		LoginActivity login = Host.open(LoginActivity.class);
		((EditText) login.findViewById(R.id.aidu_login_username)).setText(name);
		((EditText) login.findViewById(R.id.aidu_login_password)).setText(password);
		login.findViewById(R.id.aidu_login_btn).performClick();
		Host.until(login::isFinishing);
		return Host.next();
	}

	/** A new account, signed in: the main screen. */
	public static MainActivity loggedIn() {
		String name = account("secret1");
		return (MainActivity) login(name, "secret1");
	}

	/**
	 * A band bound to the signed-in user (its MAC stored as the bind stores it), connected by the
	 * app's own service (AiduNoticService, started by MainActivity) as it reconnects.
	 */
	public static Band band(String mac) {
		return band(Band.install("YDY-Band", mac, -50), mac);
	}

	/** The same for a band in range that the test has set up itself. */
	public static Band band(Band band, String mac) {
		SharedPreferencesUtils.putString(Host.app(), "devicesMac", mac);
		AiduApplication.setBindBleMac(mac);
		Host.startServices();
		Host.advance(10000);
		if (!Host.until(() -> mac.equals(AiduApplication.currentDevice) && band.isConnected())) {
			throw new IllegalStateException("band not connected");
		}
		return band;
	}
}
