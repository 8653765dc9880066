/*
 * Exercises the band's Bluetooth flows against stub Band devices, each installed with a name, an
 * address and a signal strength. Binding goes through the device search screen and is checked in
 * the Band's own state and in the saved settings, with bind as the shared helper. One test
 * restarts the app with Host.boot and Host.launch to check the automatic connect, the battery
 * label, the frames the band receives and reconnection after a drop. The last test syncs several
 * past days whose hourly counts are larger than one byte can hold.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.ble.entity.SportDayData;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SearchDevicesActivity;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;
import com.garmevio.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import stub.band.Band;

/** The band found, bound, connected and read, from the menu and the service the app starts. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {

	/**
	 * This is the address of the band each test binds. Its -40 signal ranks above the -80 band in
	 * the search list.
	 */
	static final String NEAR = "C0:11:22:33:44:02";

	@Test
	public void findBindAndUnbindFromTheMenu() {
		MainActivity main = TestApp.loggedIn();
		Band.install("YDY-A", "C0:11:22:33:44:01", -80);
		Band near = Band.install("YDY-B", NEAR, -40);
		Band.install("Kettle", "C0:11:22:33:44:03", -30);
		main.findViewById(R.id.left_menu_conn_devices).performClick();
		SearchDevicesActivity search = (SearchDevicesActivity) Host.next();
		search.findViewById(R.id.aidu_search_devices_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.aidu_scan_devices_list);
		// Three devices are installed but only two are listed, and the -40 band comes first even
		// though the -30 device is strongest.
		assertTrue(Host.until(() -> list.getAdapter().getCount() == 2));
		assertEquals(NEAR, ((ExpandDevice) list.getAdapter().getItem(0)).getMacAddress());
		// Lets 100 ms pass on the host clock before the tap, as bind does too.
		Host.advance(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Host.until(search::isFinishing));
		assertTrue(near.isBound());
		// Binding saves the band's address in the setting info, which is read back here through
		// SharedPreferencesUtils.
		assertEquals(NEAR, new SharedPreferencesUtils().local2SettingInfo(main).getDevicesMac());

		// Opened again with a band bound, the same button offers unbinding instead of a search.
		search = (SearchDevicesActivity) Host.open(SearchDevicesActivity.class);
		Button button = (Button) search.findViewById(R.id.aidu_search_devices_btn);
		assertEquals(search.getString(R.string.aidu_device_unbind_btn), button.getText().toString());
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming both unbinds and disconnects the band, and Host.idle then lets the screen
		// settle before the saved address and the button label are read.
		assertTrue(Host.until(() -> !near.isBound() && !near.isConnected()));
		Host.idle();
		assertEquals("", new SharedPreferencesUtils().local2SettingInfo(main).getDevicesMac());
		assertEquals(search.getString(R.string.aidu_device_search_btn), button.getText().toString());
	}

	@Test
	public void searchOnAPhoneWithoutBluetoothLowEnergySaysSoAtEachTap() {
		TestApp.loggedIn();
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		SearchDevicesActivity search = Host.open(SearchDevicesActivity.class);
		for (int tap = 0; tap < 2; tap++) {
			// Resetting the toasts before each tap makes each pass prove its own toast, not one
			// left over from the tap before.
			ShadowToast.reset();
			search.findViewById(R.id.aidu_search_devices_btn).performClick();
			assertEquals(search.getString(R.string.sys_tip_not_support_ble), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void unbindsABandOutOfConnectionBySearchingForIt() {
		MainActivity main = TestApp.loggedIn();
		Band band = Band.install("YDY-B", NEAR, -40);
		bind(main);
		// Dropping the link clears AiduApplication.currentDevice, so the unbind below runs with no
		// connection.
		band.drop();
		assertTrue(Host.until(() -> AiduApplication.currentDevice == null));
		SearchDevicesActivity search = Host.open(SearchDevicesActivity.class);
		search.findViewById(R.id.aidu_search_devices_btn).performClick();
		// Even with no connection, the search button opens the unbind dialog, and confirming
		// clears the binding on the band and in the settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.until(() -> !band.isBound() && !band.isConnected() && AiduApplication.currentDevice == null));
		assertEquals("", new SharedPreferencesUtils().local2SettingInfo(main).getDevicesMac());
		assertEquals(search.getString(R.string.aidu_device_search_btn),
				((Button) search.findViewById(R.id.aidu_search_devices_btn)).getText().toString());
	}

	@Test
	public void connectsOnStartShowsTheBatteryAndReconnectsAfterALoss() {
		MainActivity first = TestApp.loggedIn();
		Band.install("YDY-B", NEAR, -40);
		bind(first);
		// The phone restarts the app: a new process, the band still bound and in range.
		Host.boot();
		// Clearing currentDevice here means the later check that it equals NEAR can only pass
		// through a connect made after the restart.
		AiduApplication.currentDevice = null;
		// The band is installed again after the boot, this time with its battery level set.
		Band band = Band.install("YDY-B", NEAR, -40);
		band.setBattery(67);
		Host.launch();
		// The launch's next screens are taken only after 2500 ms on the host clock, and the
		// services get 10000 ms to scan and connect.
		Host.advance(2500);
		Host.next();// the login screen, which signs in by itself
		MainActivity main = (MainActivity) Host.next();
		Host.startServices();
		Host.advance(10000);
		TextView battery = (TextView) main.findViewById(R.id.left_menu_battery_tv);
		assertTrue(Host.until(() -> "67%".equals(battery.getText().toString())));
		assertEquals(NEAR, AiduApplication.currentDevice);
		// After frame 0x01 has reached the band, the band's clock must be in the phone's current
		// year.
		assertTrue(Host.until(() -> band.lastFrame(0x01) != null));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), band.time().get(Calendar.YEAR));
		UserInfo user = new SharedPreferencesUtils().local2UserInfo(main);
		// byteValue keeps the low eight bits, so a stature of 170 cm compares as -86 on both
		// sides.
		assertEquals(user.getStature().byteValue(), band.lastFrame(0x02)[5]);

		band.drop();
		// A drop hides the battery label, so the new 66% level after the 10 s wait can only come
		// from a reconnect.
		assertTrue(Host.until(() -> battery.getVisibility() == View.GONE));
		band.setBattery(66);
		Host.advance(10000);
		assertTrue(Host.until(() -> "66%".equals(battery.getText().toString())));
		assertTrue(band.isConnected());
	}

	@Test
	public void syncsEachDayOfManyPacketsWithHoursAbove255Steps() throws Exception {
		MainActivity main = TestApp.loggedIn();
		Band band = Band.install("YDY-B", NEAR, -40);
		bind(main);
		// Two past days, keyed by the same date string the database uses as the row id.
		String[] days = { daysAgo(2), daysAgo(1) };
		// A value above 255 doesn't fit in one byte, and 65535 is the largest value that two bytes
		// hold.
		band.putHourSteps(days[0], 0, 256);
		band.putHourSteps(days[0], 23, 40);
		band.putHourSteps(days[1], 9, 1234);
		band.putHourSteps(days[1], 14, 65535);
		band.walk(300);
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		TextView steps = (TextView) main.findViewById(R.id.aidu_today_sport_steps);
		// The test waits for today's 300 steps on the page before it reads the past days from the
		// database.
		assertTrue(Host.until(() -> "300".equals(steps.getText().toString())));
		SportDayData first = AiduApplication.db.findById(SportDayData.class, days[0]);
		SportDayData second = AiduApplication.db.findById(SportDayData.class, days[1]);
		// Each day's total is the sum of its hours: 256 + 40 = 296, and 1234 + 65535 = 66769.
		assertEquals(296, first.getSteps());
		assertEquals(hours(0, 256, 23, 40), first.getHourSteps());
		assertEquals(66769, second.getSteps());
		assertEquals(hours(9, 1234, 14, 65535), second.getHourSteps());
	}

	/** The date n days before today, yyyy-MM-dd. */
	private static String daysAgo(int n) {
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls back across the ends of months and years, so the date stays valid
		// near the first of a month.
		day.add(Calendar.DAY_OF_MONTH, -n);
		return CommUtils.getDate10(day.getTime());
	}

	/** A day's hourly steps as the app stores them: the given hours set, the others 0. */
	private static String hours(int... hourSteps) {
		int[] day = new int[24];
		// Arguments come in hour-and-steps pairs. An odd count, or an hour outside 0 to 23, throws
		// ArrayIndexOutOfBoundsException. For example, hours(9, 1234) sets day[9] to 1234 and
		// leaves the other hours at 0.
		for (int i = 0; i < hourSteps.length; i += 2) {
			day[hourSteps[i]] = hourSteps[i + 1];
		}
		return Arrays.toString(day);
	}

	/** Binds the band through the menu's device search. */
	static void bind(MainActivity main) {
		main.findViewById(R.id.left_menu_conn_devices).performClick();
		SearchDevicesActivity search = (SearchDevicesActivity) Host.next();
		search.findViewById(R.id.aidu_search_devices_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.aidu_scan_devices_list);
		// Any listed device will do here, and the first row is tapped.
		assertTrue(Host.until(() -> list.getAdapter().getCount() > 0));
		Host.advance(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Host.until(search::isFinishing));
	}
}
