package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnebex.utils.FileUtils;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.OTAActivity;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.band.Band;
import stub.server.StubServer;

/** The band's firmware update from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	private static final String MAC = "C4:7F:51:00:12:34";

	@Test
	public void updateFromSettings() {
		StubServer server = TestApp.server();
		server.firmwareVersion = 20;
		MainActivity main = TestApp.loggedIn();
		Band band = connectBand(main, 12);

		TextView version = openSettings(main);
		assertTrue(Host.until(() -> main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled()));
		assertEquals("New firmware: version 20", version.getText().toString());
		assertEquals(Color.RED, version.getCurrentTextColor());

		main.findViewById(R.id.aidu_setting_firmware_update_div).performClick();
		OTAActivity ota = (OTAActivity) Host.next();
		List<String> shown = new ArrayList<String>();
		((TextView) ota.findViewById(R.id.tip)).addTextChangedListener(new Shown(shown));
		assertTrue(Host.until(() -> band.lastFrame(0x30) != null && !band.isConnected()));
		assertTrue(Host.until(() -> AiduApplication.currentDevice == null));
		Host.startServices();
		assertTrue(Host.until(ota::isFinishing));

		assertTrue(shown.containsAll(List.of("Connecting to the band…", "Starting the update…", "Updating: 50%",
				"Updating: 100%", "Disconnecting…")));
		assertEquals("Firmware updated", shown.get(shown.size() - 1));
		assertEquals(100, ((ProgressBar) ota.findViewById(R.id.firmware_update_ble)).getProgress());
		assertEquals(20, new SharedPreferencesUtils().local2SettingInfo(main).getFirmwareVersion());

		// The band restarts on the new image: connected again, it reports version 20, which stays stored.
		band.setBattery(55);
		Host.advance(10000);// the service's reconnect timer
		TextView battery = (TextView) main.findViewById(R.id.left_menu_battery_tv);
		assertTrue(Host.until(() -> "55%".equals(battery.getText().toString())));
		assertEquals(20, new SharedPreferencesUtils().local2SettingInfo(main).getFirmwareVersion());
	}

	@Test
	public void updateRefusedFailedOrNotNewer() {
		StubServer server = TestApp.server();
		server.firmwareVersion = 20;
		MainActivity main = TestApp.loggedIn();

		// No band connected: the newer firmware is marked, but the update is refused.
		openSettings(main);
		assertTrue(Host.until(() -> main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled()));
		main.findViewById(R.id.aidu_setting_firmware_update_div).performClick();
		assertEquals("The band is not connected", ShadowToast.getTextOfLatestToast());
		assertNull(Host.next());

		// The firmware file changed on the server after the check: the download fails, the band is left alone.
		Band band = connectBand(main, 12);
		openSettings(main);
		assertTrue(Host.until(() -> main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled()));
		server.firmwareVersion = 21;
		main.findViewById(R.id.aidu_setting_firmware_update_div).performClick();
		OTAActivity ota = (OTAActivity) Host.next();
		assertTrue(Host.until(() -> "The server refused the request (404)".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.until(() -> "The firmware update failed".equals(((TextView) ota.findViewById(R.id.tip)).getText().toString())));
		assertNull(band.lastFrame(0x30));
		assertTrue(band.isConnected());

		// No storage card: the file can't be kept, so the update doesn't start, and the screen says so.
		ota.findViewById(R.id.firmware_update_ble_cancel).performClick();
		openSettings(main);
		assertTrue(Host.until(() -> main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.aidu_setting_firmware_update_div).performClick();
		OTAActivity unmounted = (OTAActivity) Host.next();
		assertTrue(Host.until(() -> "The firmware update failed".equals(((TextView) unmounted.findViewById(R.id.tip)).getText().toString())));
		assertNull(band.lastFrame(0x30));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// The file is gone when the updater starts: it fails, and says so.
		unmounted.findViewById(R.id.firmware_update_ble_cancel).performClick();
		openSettings(main);
		assertTrue(Host.until(() -> main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled()));
		main.findViewById(R.id.aidu_setting_firmware_update_div).performClick();
		OTAActivity failing = (OTAActivity) Host.next();
		assertTrue(Host.until(() -> band.lastFrame(0x30) != null && AiduApplication.currentDevice == null));
		assertTrue(new File(FileUtils.getPath("/aidu/backup/"), "AD100.hex").delete());
		Host.startServices();
		assertTrue(Host.until(() -> "The firmware update failed".equals(((TextView) failing.findViewById(R.id.tip)).getText().toString())));
		assertEquals(12, new SharedPreferencesUtils().local2SettingInfo(main).getFirmwareVersion());

		// The server offers the version the band has: nothing is marked.
		server.firmwareVersion = 12;
		TextView version = openSettings(main);
		assertTrue(Host.until(() -> settled()));
		Host.idle();
		assertEquals("Firmware version 12", version.getText().toString());
		assertEquals(Color.BLACK, version.getCurrentTextColor());
		assertFalse(main.findViewById(R.id.aidu_setting_firmware_update_div).isEnabled());
	}

	/** A band the user bound earlier, with this firmware, connected (TestApp.band); the notice service stores its version. */
	private static Band connectBand(MainActivity main, int firmware) {
		Band band = Band.install("YDY-B1", MAC, -58);
		band.setFirmware(firmware);
		TestApp.band(band, MAC);
		assertTrue(Host.until(() -> band.lastFrame(0x0A) != null
				&& new SharedPreferencesUtils().local2SettingInfo(main).getFirmwareVersion() == firmware));
		return band;
	}

	/** The side menu's settings entry; returns the firmware version line. */
	private static TextView openSettings(MainActivity main) {
		main.findViewById(R.id.left_menu_setting).performClick();
		Host.idle();
		return (TextView) main.findViewById(R.id.setting_firmware_version_tv);
	}

	/** No AsyncTask left running (the version check has answered). */
	private static boolean settled() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Collects each text a view shows. */
	private static final class Shown implements TextWatcher {
		private final List<String> texts;

		Shown(List<String> texts) {
			this.texts = texts;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			texts.add(s.toString());
		}
	}
}
