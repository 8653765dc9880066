/*
 * Runs workouts on the sport page against a connected band and checks the figures that end up on
 * the page, in the database, on the detail and share screens and on the server. run() drives one
 * session: choosing the type, start, location fixes through Host.locate, steps through band.walk,
 * a pause, a resume and completion. tell() clicks a control and waits until the band's last frame
 * of type 0x41 carries the expected flag. The fields main and band hold the running test's screen
 * and band; signedInWithBand, or workout()'s own set-up, must fill them before the helpers run.
 * distanceAndCaloriesFromSteps checks the CommUtils formulas the other tests rely on.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.galnebex.ble.entity.SportCoordinate;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.ble.entity.SportDayData;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SportDetailActivity;
import com.garmevio.activity.SportShareActivity;
import com.garmevio.adapter.SportDataItemAdapter;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.host.Host;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.band.Band;
import stub.server.StubServer;

/** The workout page, a session's detail and its sharing; the new account's profile is 168 cm, sex 0, 60 kg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutTest {

	/**
	 * Set by each test; JUnit makes a new instance per test, so nothing carries over.
	 */
	private MainActivity main;
	private Band band;

	/**
	 * Reads a TextView on the main screen; the static overload below reads from any activity.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// Idling after the click runs the work the click posted before the caller reads the page.
		main.findViewById(id).performClick();
		Host.idle();
	}

	/** Clicks start, pause or complete and waits for the band to take the frame with this flag. */
	private void tell(int id, int flag) {
		click(id);
		// Byte 3 of the frame carries the flag (1 start, 2 pause, 0 complete, as run() uses them);
		// an earlier frame with another flag does not satisfy the wait.
		assertTrue(Host.until(() -> band.lastFrame(0x41) != null && band.lastFrame(0x41)[3] == flag));
	}

	private void signedInWithBand(String mac) {
		main = TestApp.loggedIn();
		// The band is connected before the sport page opens.
		band = TestApp.band(mac);
		click(R.id.left_menu_sport);
	}

	/**
	 * A run from the workout page: 1500 steps in ten minutes over three places, with a pause (its
	 * place not on the track); returns the screen that opens on completion.
	 */
	private Activity run() {
		click(R.id.aidu_sport_type_btn);
		click(R.id.sport_run);
		tell(R.id.aidu_sport_start, 1);
		// Byte 4 of the start frame is 5 for a run, the same value later stored as the session's
		// sport type.
		assertEquals(5, band.lastFrame(0x41)[4]);
		// The clock shows 00:01 as soon as the workout starts, so 599 s later it reads 10:00.
		assertEquals("00:01", text(R.id.aidu_sport_sportTime_tv));
		Host.locate(31.2304, 121.4737);
		Host.advance(599000);
		Host.locate(31.2314, 121.4747);
		band.walk(1000);
		assertTrue(Host.until(() -> text(R.id.aidu_sport_steps_tv).equals("1000\nsteps")));
		assertEquals("10:00", text(R.id.aidu_sport_sportTime_tv));
		// 1000 steps for the 168 cm, sex-0 profile is 0.69384 km; over 600 s that is 0.69384 × 6 =
		// 4.163 km/h, shown as 4.16.
		assertEquals("0.69\nkm", text(R.id.aidu_sport_distance_tv));
		assertEquals("4.16\nkm/h", text(R.id.aidu_sport_speed_tv));
		// 1000 steps at 60 kg is 37.08 kcal, shown with one decimal.
		assertEquals("37.1\nkcal", text(R.id.aidu_sport_cal_tv));

		// paused, the clock stands
		tell(R.id.aidu_sport_start, 2);
		// While paused, 30 s pass and a distant fix arrives; the clock must stay at 10:00 and that
		// place must stay off the track.
		Host.advance(10000);
		Host.locate(31.2400, 121.4800);
		Host.advance(20000);
		assertEquals("10:00", text(R.id.aidu_sport_sportTime_tv));
		tell(R.id.aidu_sport_start, 1);
		Host.advance(2000);
		// After the resume the clock runs again: two seconds give 10:02.
		assertEquals("10:02", text(R.id.aidu_sport_sportTime_tv));
		Host.locate(31.2324, 121.4757);
		band.walk(500);
		assertTrue(Host.until(() -> text(R.id.aidu_sport_steps_tv).equals("1500\nsteps")));
		// Completion sends flag 0 and opens the screen that run() returns.
		tell(R.id.aidu_sport_complete, 0);
		return Host.next();
	}

	private static SportDataItem session() throws Exception {
		// Exactly one session must be stored; any other count fails here.
		List<SportDataItem> all = AiduApplication.db.findAll(SportDataItem.class);
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void workout() throws Exception {
		StubServer server = TestApp.server();
		main = TestApp.loggedIn();
		click(R.id.left_menu_sport);
		// Clears earlier toasts so the latest one is the reply to this click.
		ShadowToast.reset();
		click(R.id.aidu_sport_start);
		assertEquals("The band is not connected", ShadowToast.getTextOfLatestToast());
		band = TestApp.band("C8:0F:10:00:12:34");
		// The refused start sent the band nothing.
		assertNull(band.lastFrame(0x41));

		assertTrue(run() instanceof SportShareActivity);
		SportDataItem s = session();
		assertEquals(1500, s.getSteps());
		// 602 s is the 10:02 the clock showed at the end.
		assertEquals(602, s.getSportTime());
		assertEquals(5, s.getSportType());
		// 1500 steps is 1.5 × 0.69384 = 1.04076 km, and 1.5 × 37.08 = 55.62 kcal.
		assertEquals(1.04076, s.getDistance(), 1e-5);
		assertEquals(55.62, s.getCalorie(), 0.01);
		// 1.04076 km in 602 s is 6.2238 km/h, stored as the text "6.22".
		assertEquals("6.22", s.getSpeed());
		List<SportCoordinate> track = AiduApplication.db.findAll(Selector.from(SportCoordinate.class).where("sport_id", "=", s.getSportId()));
		// Three points: the fix taken during the pause is not on the track.
		assertEquals(3, track.size());
		assertEquals(31.2304, track.get(0).getLatitude(), 1e-9);
		assertEquals(121.4757, track.get(2).getLongitude(), 1e-9);

		// the day synced from the band, stored and uploaded
		String today = CommUtils.getDate10(new Date());
		// The upload runs after completion, so the test waits for the user's entry to reach the
		// server.
		assertTrue(Host.until(() -> server.days.containsKey(AiduApplication.userId)));
		int[] hours = server.days.get(AiduApplication.userId).get(today);
		// The hourly figures for today add up to the session's 1500 steps.
		assertEquals(1500, java.util.Arrays.stream(hours).sum());
		assertEquals(1500, AiduApplication.db.findById(SportDayData.class, today).getSteps());
	}

	@Test
	public void sessionDetail() throws Exception {
		signedInWithBand("C8:0F:10:00:12:36");
		run();
		String id = session().getSportId();
		click(R.id.left_menu_todaysport);
		click(R.id.aidu_today_sport_refresh);// the band's own sessions synced: the phone's workout is listed once
		TodayTest.settle();
		ListView list = (ListView) main.findViewById(R.id.aidu_today_sport_list);
		SportDataItemAdapter adapter = (SportDataItemAdapter) list.getAdapter();
		// The phone's workout appears once, under its own id.
		assertEquals(1, adapter.getCount());
		assertEquals(id, adapter.getListData().get(0).getSportId());
		list.performItemClick(list, 0, 0);
		Activity detail = Host.next();
		assertTrue(detail instanceof SportDetailActivity);
		assertEquals("1.04", text(detail, R.id.aidu_sport_item_distance));
		assertEquals("1500", text(detail, R.id.aidu_sport_item_steps));
		assertEquals("55.6", text(detail, R.id.aidu_sport_item_cal));
		// 602 s is 0.167 h, shown as 0.17.
		assertEquals("0.17", text(detail, R.id.aidu_sport_item_time));
		assertEquals("6.22", text(detail, R.id.aidu_sport_item_speed));
		AMap map = ((MapView) detail.findViewById(R.id.sport_detail_map)).getMap();
		assertEquals(1, map.getPolylines().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		// The start marker sits on the first point of the track and the finish marker on the last.
		assertEquals(2, map.getMarkers().size());
		assertEquals("Start", map.getMarkers().get(0).getTitle());
		assertEquals(31.2304, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals("Finish", map.getMarkers().get(1).getTitle());
		assertEquals(31.2324, map.getMarkers().get(1).getPosition().latitude, 1e-9);
	}

	@Test
	public void shareSession() throws Exception {
		signedInWithBand("C8:0F:10:00:12:37");
		Activity share = run();
		assertEquals("1.04", text(share, R.id.aidu_sport_share_km));
		assertEquals("1500", text(share, R.id.aidu_sport_share_steps));
		assertEquals("55.6", text(share, R.id.aidu_sport_totalcal));
		assertEquals("0.17", text(share, R.id.aidu_sport_share_alltime));
		assertEquals("6.22", text(share, R.id.aidu_sport_share_speed));
		share.findViewById(R.id.aidu_sport_share_qq_btn).performClick();
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		// The share button starts a chooser titled "QQ" that wraps a send intent with the text
		// "Aidu" and a non-empty picture file.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("QQ", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Aidu", send.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
	}

	/** The band goes out of range and comes back: the app's service reconnects it. */
	private void lose() {
		// Dropping the band clears currentDevice; ten more seconds let the app's service connect
		// it again.
		band.drop();
		assertTrue(Host.until(() -> AiduApplication.currentDevice == null));
		Host.advance(10000);
		assertTrue(Host.until(() -> AiduApplication.currentDevice != null && band.isConnected()));
	}

	@Test
	public void bandLostPausesARunningWorkoutAndItsClock() {
		signedInWithBand("C8:0F:10:00:12:38");
		lose();// with no workout the page stays ready to start one
		tell(R.id.aidu_sport_start, 1);
		assertEquals("00:01", text(R.id.aidu_sport_sportTime_tv));
		Host.advance(3000);
		// The workout started at 00:01 and ran 3 s; losing the band pauses it, so after the
		// reconnect wait the clock still reads 00:04.
		lose();
		assertEquals("00:04", text(R.id.aidu_sport_sportTime_tv));
		// The workout must be started again, after which the clock runs on: two seconds later it
		// reads 00:06.
		tell(R.id.aidu_sport_start, 1);
		Host.advance(2000);
		assertEquals("00:06", text(R.id.aidu_sport_sportTime_tv));
		tell(R.id.aidu_sport_complete, 0);
	}

	@Test
	public void distanceAndCaloriesFromSteps() {
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);// a decimal comma: the figures keep their '.'
		try {
			// 1000 steps at 170 cm and sex 1 give 0.7055 km; at 160 cm and sex 0, 0.6608 km; sex 2
			// gives 0.
			assertEquals(0.7055, CommUtils.getDistance(1000, 170, 1), 1e-9);
			assertEquals(0.6608, CommUtils.getDistance(1000, 160, 0), 1e-9);
			assertEquals(0.0, CommUtils.getDistance(1000, 170, 2), 1e-9);
			// 1000 steps are 37.08 kcal at 60 kg and 50.94 kcal at 80 kg.
			assertEquals(37.08, CommUtils.getCal(1000, 60f), 1e-9);
			assertEquals(50.94, CommUtils.getCal(1000, 80f), 1e-9);
			// 0.7055 km in 600 s is 4.233 km/h, shown as "4.23"; a time of zero gives "0.00".
			assertEquals("4.23", CommUtils.formatFloat(CommUtils.averageSpeed(0.7055, 600)));
			assertEquals("0.00", CommUtils.formatFloat(CommUtils.averageSpeed(0.7055, 0)));
			assertEquals("37.1", CommUtils.formatFloat1(37.08));
		} finally {
			// Restores the default locale so later tests keep their own.
			Locale.setDefault(was);
		}
	}
}
