/*
 * Exercises the main screen's sliding side menu against the in-process StubServer and a Band. It
 * checks the user's nickname and avatar, that the open menu leaves the battery line uncovered,
 * which fragment or activity each entry brings up, how the current entry is marked, and the Back
 * key. The backup notice is checked three ways: shown on the first start after login when the
 * server holds a backup, absent without a backup or on a later start, and absent when the backup
 * check receives an HTML page.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnebex.http.HttpClientUtil;
import com.garmevio.activity.CameraActivity;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.PersonInfoActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SearchDevicesActivity;
import com.garmevio.fragment.AllNoticFragment;
import com.garmevio.fragment.DiscoverFragment;
import com.garmevio.fragment.HistoryFragment;
import com.garmevio.fragment.SettingFragment;
import com.garmevio.fragment.SportFragment;
import com.garmevio.fragment.TodaySportFragment;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import stub.band.Band;
import stub.server.StubServer;

/**
 * Native graphics mode makes bitmaps and drawing produce real pixels, which the avatar colour
 * check and the screen comparison over the battery line rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	/**
	 * Menu entries that swap a fragment into R.id.content, in the same order as the fragment
	 * classes the first test expects.
	 */
	private static final int[] PAGES = { R.id.left_menu_todaysport, R.id.left_menu_sport, R.id.left_menu_history,
			R.id.left_menu_allnotic, R.id.left_menu_discover };

	@Test
	public void menuOpensPagesMarksThemAndShowsTheUserAndTheBackupNotice() throws IOException {
		StubServer server = TestApp.server();
		String name = TestApp.account("secret1");
		StubServer.User user = server.users.get(name);
		user.nickName = "Runner";
		// A 64 by 64 avatar of a single colour, stored as lossless PNG, so any pixel of the photo
		// as shown must come back as exactly that colour.
		Bitmap avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xFFCC3300);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.images.put("runner.png", png.toByteArray());
		user.url = "/img/runner.png";
		// Storing a backup before login makes the main screen's first start show the backup
		// notice.
		backup(user.id);

		MainActivity main = (MainActivity) TestApp.login(name, "secret1");
		assertTrue(Host.until(() -> notice() != null));
		AlertDialog notice = notice();
		assertEquals(main.getString(R.string.aidu_ym_tip_update_backup), shadowOf(notice).getMessage().toString());
		notice.dismiss();
		assertEquals("Runner", ((TextView) main.findViewById(R.id.left_setting_user_name)).getText().toString());
		ImageView photo = (ImageView) main.findViewById(R.id.left_setting_user_photo);
		// The photo loads in the background, so the test waits until the view holds a bitmap.
		assertTrue(Host.until(() -> photo.getDrawable() instanceof BitmapDrawable));
		assertEquals(0xFFCC3300, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10));

		// The open menu shows the band's battery: no part of the content, shrunk aside, lies over it.
		Band band = Band.install("YDY-Band", BandTest.NEAR, -50);
		band.setBattery(73);
		TestApp.band(band, BandTest.NEAR);
		TextView battery = (TextView) main.findViewById(R.id.left_menu_battery_tv);
		assertTrue(Host.until(() -> "73%".equals(battery.getText().toString())));
		if (!main.getmSlidingMenu().isMenuShowing()) {
			main.findViewById(R.id.center_left_btn).performClick();
		}
		// Half a second on the host clock lets the menu finish opening before the screen is drawn.
		Host.advance(500);
		// Child 1 of the sliding menu is taken as the content; the battery area drawn with it
		// visible and again with it hidden gives equal pixels only if none of the content is
		// painted there.
		View content = main.getmSlidingMenu().getChildAt(1);
		Rect area = new Rect();
		battery.getGlobalVisibleRect(area);
		Bitmap seen = draw(main, area);
		content.setVisibility(View.INVISIBLE);
		assertTrue(seen.sameAs(draw(main, area)));
		content.setVisibility(View.VISIBLE);

		// Parallel to PAGES: entry i must put shown[i] in the content area.
		Class<?>[] shown = { TodaySportFragment.class, SportFragment.class, HistoryFragment.class, AllNoticFragment.class,
				DiscoverFragment.class };
		for (int i = 0; i < PAGES.length; i++) {
			pick(main, PAGES[i]);
			assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
			for (int id : PAGES) {
				assertEquals(id == PAGES[i], main.findViewById(id).isSelected());
				// the marking shows: the current entry's colour differs from the others'
				assertEquals(id == PAGES[i], colour(main, id) == main.getResources().getColor(R.color.menu_item_current));
			}
		}
		// Settings is picked outside the loop because it is not in PAGES, whose marking the loop
		// checks.
		pick(main, R.id.left_menu_setting);
		assertEquals(SettingFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());

		Class<?>[] screens = { CameraActivity.class, SearchDevicesActivity.class, PersonInfoActivity.class };
		// These entries start activities instead of swapping fragments; each
		// getNextStartedActivity call takes that intent off Robolectric's record, so each turn
		// sees only its own.
		int[] entries = { R.id.left_menu_camera, R.id.left_menu_conn_devices, R.id.left_setting_user_photo };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Back with the menu closed opens it; Back with it open asks to exit
		if (main.getmSlidingMenu().isMenuShowing()) {
			main.getmSlidingMenu().toggle();
		}
		back(main);
		assertTrue(main.getmSlidingMenu().isMenuShowing());
		// Holds the alert shown so far, the dismissed backup notice among them, so the exit dialog
		// can be told apart from it by identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit != before && exit.isShowing());
		assertEquals(main.getString(R.string.sys_exit_app), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backupNoticeOnlyWithABackupAndOnlyOnTheFirstStartAfterLogin() throws IOException {
		StubServer server = TestApp.server();
		String name = TestApp.account("secret1");
		TestApp.login(name, "secret1");
		// No backup is stored here, so the notice stays away once the app's requests have
		// answered.
		settle();
		assertNull(notice());

		backup(server.users.get(name).id);
		// A second start of MainActivity, with no login in between, shows no notice even though a
		// backup now exists.
		Host.open(MainActivity.class);
		settle();
		assertNull(notice());
	}

	@Test
	public void anErrorPageInsteadOfTheBackupCheckShowsNothing() throws IOException {
		TestApp.server();
		String name = TestApp.account("secret1");
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
			// Status 200 with an HTML body, so only the content, not the status, differs from a
			// real backup reply.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		try {
			LoginActivity login = Host.open(LoginActivity.class);
			((EditText) login.findViewById(R.id.aidu_login_username)).setText(name);
			((EditText) login.findViewById(R.id.aidu_login_password)).setText("secret1");
			login.findViewById(R.id.aidu_login_btn).performClick();
			assertTrue(Host.until(login::isFinishing));
			// The address changes only after login has finished, so login still talks to the
			// StubServer and only the main screen's later requests reach the HTML page.
			HttpClientUtil.server = "http://127.0.0.1:" + page.getAddress().getPort();
			Host.next();// the main screen asks for a backup, and gets the page
			settle();
			assertNull(notice());
		} finally {
			page.stop(0);
		}
	}

	/** Lets the app's requests to the server (in this process, answered at once) come back. */
	private static void settle() {
		// Waits two seconds of real time, not host time, polling through Host.until; its result is
		// not checked.
		long end = System.currentTimeMillis() + 2000;
		Host.until(() -> System.currentTimeMillis() > end);
	}

	/** The alert shown last, unless it is a progress dialog. */
	private static AlertDialog notice() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so it is ruled out here, together with no
		// alert at all and a dismissed one.
		return d instanceof ProgressDialog || d == null || !d.isShowing() ? null : d;
	}

	/** Opens the menu as the user does (the page's menu button), then picks the entry. */
	private static void pick(MainActivity main, int entry) {
		if (!main.getmSlidingMenu().isMenuShowing()) {
			main.findViewById(R.id.center_left_btn).performClick();
		}
		main.findViewById(entry).performClick();
		Host.idle();
		assertFalse(main.getmSlidingMenu().isMenuShowing());
	}

	private static int colour(MainActivity main, int entry) {
		// getCurrent gives the drawable for the view's present state, so a selected entry yields
		// its selected colour; a background that is not a plain colour in that state would throw
		// ClassCastException.
		return ((ColorDrawable) main.findViewById(entry).getBackground().getCurrent()).getColor();
	}

	/** The part of the screen in the area, as the screen draws it. */
	private static Bitmap draw(MainActivity main, Rect area) {
		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The whole window is drawn and then cropped, so pixels from any view lying over the area
		// count, not only the battery view's own.
		return Bitmap.createBitmap(screen, area.left, area.top, area.width(), area.height());
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A backup stored on the server, as another phone's upload leaves it. */
	static void backup(String userId) throws IOException {
		// Posts a three-byte body to the server's backup handler with userID and Type headers.
		HttpURLConnection c = (HttpURLConnection) new URL(HttpClientUtil.server + "/Handler/DB/DataServer.ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("userID", userId);
		c.setRequestProperty("Type", "1");
		try (OutputStream out = c.getOutputStream()) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// Reading the response code waits for the upload to finish before the test moves on.
		assertEquals(200, c.getResponseCode());
	}
}
