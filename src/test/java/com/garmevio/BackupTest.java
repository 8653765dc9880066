/*
 * Drives the settings page's backup and restore through the real screens under Robolectric,
 * against the stub server that TestApp.server returns. Each test signs in, writes today's row with
 * saveToday, and uses backUp and openRestore to walk the settings menu into the upload or restore
 * screen. backUp has to run before a restore has anything to fetch. Results are checked in the
 * server's stored backups, the database, the user's preferences, toasts and on-screen text. The
 * third test makes the restore fail three ways and checks that the phone's data stays as it was.
 */
package com.garmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.DateUtil;
import com.garmevio.activity.DownloadDataActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.UploadDataActivity;
import com.garmevio.common.AiduConstant;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.StubServer;

/** Backup to the server and restore from it, from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void backUpFromSettings() throws Exception {
		StubServer server = TestApp.server();
		MainActivity main = TestApp.loggedIn();
		saveToday(4321);
		// The backup date key is absent before the first backup, so the check after backUp shows
		// that the backup wrote it.
		assertFalse(prefs().contains("backUpdataDate"));

		backUp(main);

		File db = Host.app().getDatabasePath(AiduConstant.DBName(AiduApplication.userId));
		// The uploaded backup must be the user's database file byte for byte, stored on the server
		// under the signed-in user's id.
		assertArrayEquals(Files.readAllBytes(db.toPath()), server.backups.get(AiduApplication.userId).data);
		assertEquals("Backup uploaded", ShadowToast.getTextOfLatestToast());
		// Both the settings label and the stored preference hold today's date, as
		// DateUtil.getDate10 gives it.
		assertEquals(DateUtil.getDate10(), text(main, R.id.aidu_setting_back_up_date));
		assertEquals(DateUtil.getDate10(), prefs().getString("backUpdataDate", null));
	}

	@Test
	public void restoreFromSettings() throws Exception {
		TestApp.server();
		MainActivity main = TestApp.loggedIn();
		SportDayData day = saveToday(8765);
		backUp(main);
		// Emptying the table after the backup makes the history read 0.00, so the values read
		// after the restore can only come from the backup.
		AiduApplication.db.execNonQuery("DELETE FROM sport_day_data");
		main.findViewById(R.id.left_menu_history).performClick();
		Host.idle();
		assertEquals("0.00", text(main, R.id.aidu_history_distance_tv));

		// openRestore returns once the server has answered, and this message means a backup was
		// found.
		DownloadDataActivity download = openRestore(main);
		assertEquals("Backup downloaded", text(download, R.id.aidu_download_loading_txt));
		download.findViewById(R.id.aidu_download_data_btn).performClick();
		assertTrue(Host.until(download::isFinishing));
		assertEquals("Data restored", ShadowToast.getTextOfLatestToast());
		// The progress text reads as two counts split by a slash; equal halves mean the count
		// reached its total before the screen closed.
		String[] progress = text(download, R.id.aidu_download_data_show).split("/");
		assertEquals(progress[1], progress[0]);

		main.findViewById(R.id.left_menu_history).performClick();
		Host.idle();
		// The history page, opened again, shows the day saved before the backup, formatted the way
		// the app formats distance and calories.
		assertEquals(day.getDate(), text(main, R.id.aidu_history_begindate_tv));
		assertEquals(CommUtils.formatFloat(day.getTotalDistance()), text(main, R.id.aidu_history_distance_tv));
		assertEquals(CommUtils.formatFloat1(day.getTotalCal()), text(main, R.id.aidu_history_cal_tv));
	}

	@Test
	public void restoreWithoutBackupOrWithFailedDownload() throws Exception {
		StubServer server = TestApp.server();
		MainActivity main = TestApp.loggedIn();
		saveToday(1234);

		// Nothing backed up yet: the server says so, and there is nothing to download.
		Activity none = openRestore(main);
		// With no backup, the restore button is hidden, so the user can't start a download.
		assertEquals("The backup could not be downloaded", text(none, R.id.aidu_download_loading_txt));
		assertEquals(Host.app().getString(R.string.sys_request_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, none.findViewById(R.id.aidu_download_data_btn).getVisibility());

		// The backup is gone from the server by the time the user downloads it: the data stays.
		backUp(main);
		DownloadDataActivity download = openRestore(main);
		// Removing the backup after the screen has found it makes the download step itself fail,
		// and the toast carries the 404.
		server.backups.remove(AiduApplication.userId);
		download.findViewById(R.id.aidu_download_data_btn).performClick();
		assertTrue(Host.until(() -> "The server refused the request (404)".equals(ShadowToast.getTextOfLatestToast())));
		// The loading animation is cleared once the failure is handled, and waiting for that keeps
		// the checks below from running too early.
		assertTrue(Host.until(() -> download.findViewById(R.id.aidu_download_loading).getAnimation() == null));
		assertFalse(download.isFinishing());
		assertTrue("the user can try again", download.findViewById(R.id.aidu_download_data_btn).isEnabled());
		// Today's row still has the steps saved before the backup, so the failed download changed
		// nothing.
		assertEquals(1234, AiduApplication.db.findById(SportDayData.class, DateUtil.getDate10()).getSteps());

		// The card is not mounted: nothing is downloaded, and the data on the phone stays.
		backUp(main);
		// The backup now holds 1234 steps and the phone holds 999, so a restore that went ahead
		// would leave today's row at 1234.
		saveToday(999);
		DownloadDataActivity unmounted = openRestore(main);
		// The card is unmounted only after the screen has opened, so only the download step sees
		// it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		unmounted.findViewById(R.id.aidu_download_data_btn).performClick();
		// The button coming back enabled marks the end of the attempt.
		assertTrue(Host.until(() -> unmounted.findViewById(R.id.aidu_download_data_btn).isEnabled()));
		assertFalse(unmounted.isFinishing());
		assertEquals(999, AiduApplication.db.findById(SportDayData.class, DateUtil.getDate10()).getSteps());
	}

	/** Today's steps saved as the today page saves a day synced from the band. */
	private static SportDayData saveToday(int steps) throws Exception {
		// All of the steps fall in hour 9. Active time is whole hundreds of steps times 60, using
		// integer division: 4321 gives 43 x 60 = 2580.
		int[] hours = new int[24];
		hours[9] = steps;
		SportDayData day = new SportDayData();
		day.setDate(DateUtil.getDate10());
		day.setTimes(steps / 100 * 60);
		day.setSteps(steps);
		// The hourly steps are stored in Arrays.toString form, such as [0, ..., 4321, ...], which
		// is the same form BandTest's hours helper builds.
		day.setHourSteps(Arrays.toString(hours));
		day.setTotalCal(CommUtils.getCal(steps, 60f));
		day.setTotalDistance(CommUtils.getDistance(steps, 168, 0));
		day.setGoalSteps(7000);
		// Rows are keyed by date, so a second call on the same day replaces today's row, as the
		// test that saves 999 over 1234 relies on.
		AiduApplication.db.saveOrUpdate(day);
		return day;
	}

	/** Settings, then "back up data": the upload screen sends the database and returns. */
	private static void backUp(MainActivity main) {
		main.findViewById(R.id.left_menu_setting).performClick();
		// Host.idle lets the menu's switch to settings finish before the settings button is
		// tapped.
		Host.idle();
		main.findViewById(R.id.aidu_setting_upload_data_btn).performClick();
		// Host.next returns the screen the tap started, and the cast fails if any other screen
		// opened.
		UploadDataActivity upload = (UploadDataActivity) Host.next();
		upload.findViewById(R.id.aidu_upload_data_btn).performClick();
		assertTrue(Host.until(upload::isFinishing));
		// Passes the upload screen's result back to the main screen, as a return from it would.
		Host.returnResult(upload, main);
	}

	/** Settings, then "restore data": the restore screen once it has asked the server. */
	private static DownloadDataActivity openRestore(MainActivity main) {
		main.findViewById(R.id.left_menu_setting).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_setting_download_data_btn).performClick();
		DownloadDataActivity download = (DownloadDataActivity) Host.next();
		// The loading text starts with "Backup" on success and "The backup" on failure, so this
		// wait covers both outcomes.
		assertTrue(Host.until(() -> text(download, R.id.aidu_download_loading_txt).startsWith("The backup")
				|| text(download, R.id.aidu_download_loading_txt).startsWith("Backup")));
		return download;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// Settings are kept per user, in a preferences file named setting_ followed by the user
		// id.
		return Host.app().getSharedPreferences("setting_" + AiduApplication.userId, Context.MODE_PRIVATE);
	}
}
