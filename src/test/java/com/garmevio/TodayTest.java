/*
 * Checks the today sport and sleep pages against a band loaded with hourly steps, sessions and
 * nights. A refresh syncs the band's days into the page, the server and the session list; the
 * previous/next buttons move the pager between days; sharing passes a picture of the day to a send
 * intent. connect() binds and connects a band, sportDays() and nights() fill it, settle() waits
 * for the app to go quiet, and page() picks the pager child that is on screen. Tests therefore
 * connect, load the band, refresh, settle, then read. The helpers are static so other tests can
 * reuse them, as WorkoutTest does with settle().
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SportTodayShareActivity;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;
import com.garmevio.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Map;

import stub.band.Band;
import stub.server.StubServer;

/** The today pages: steps and sessions, sleep and its stages, sharing the day. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {

	/**
	 * The address connect() binds; every test here uses this one band address.
	 */
	static final String MAC = "C8:0F:10:AA:BB:01";
	/**
	 * Fixed when the class is loaded; day() counts its offsets from it.
	 */
	static final String TODAY = CommUtils.getDate10(new Date());

	/** The band connected as the app reconnects at its start (TestApp.band), a second on. */
	static Band connect() {
		// TestApp.band stores the MAC as bound and waits until the app's own service has connected
		// the band; the extra second lets the app finish what follows the connection.
		Band band = TestApp.band(MAC);
		Host.advance(1000);
		return band;
	}

	/** Three days of steps, with sessions, on the band. */
	static void sportDays(Band band) {
		// Today has 1200 steps at hour 8 and 300 at hour 9, 1500 in all, with two sessions;
		// yesterday has 5000 and one session; the day before has 7000 and none.
		band.putHourSteps(TODAY, 8, 1200);
		band.putHourSteps(TODAY, 9, 300);
		band.addSession(TODAY + " 08:10:00", 1, 1000, 600);
		band.addSession(TODAY + " 09:10:00", 5, 200, 300);
		band.putHourSteps(day(-1), 10, 5000);
		band.addSession(day(-1) + " 10:00:00", 1, 4000, 2000);
		band.putHourSteps(day(-2), 11, 7000);
	}

	static String day(int offset) {
		// A negative offset gives an earlier day, for example day(-1) for yesterday.
		return CommUtils.addDay(TODAY, offset);
	}

	static void click(View root, int id) {
		// Looks the control up in the page on screen, because the pager's other page holds a view
		// with the same id.
		page(root).findViewById(id).performClick();
		// Advances the host clock by a second so the day change and its loading can finish.
		Host.advance(1000);
	}

	/** The page the pager shows once it has scrolled (it keeps the one beside it too). */
	static View page(View pager) {
		// A ViewPager keeps the page beside the current one as a child too, laid out next to it.
		ViewPager g = (ViewPager) pager;
		for (int i = 0; i < g.getChildCount(); i++) {
			// The shown page is the child whose left edge is currentItem × width; with a width of
			// 480 and item 2, that is the child at left 960.
			if (g.getChildAt(i).getLeft() == g.getCurrentItem() * g.getWidth()) {
				return g.getChildAt(i);
			}
		}
		// Reached when no child lines up with the current item, for example before the pager has
		// laid out.
		throw new AssertionError("no page shown");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs until the app and the band have been quiet (nothing logged) for a second. */
	static void settle() {
		// last[0] is the log count last seen and last[1] the time it last changed; they live in an
		// array so the lambda can update them. Starting at -1 makes the first poll record a time.
		long[] last = { -1, 0 };
		Host.until(() -> {
			long n = ShadowLog.getLogs().size(), now = System.currentTimeMillis();
			if (n != last[0]) {
				last[0] = n;
				last[1] = now;
			}
			// True once no new log entry has appeared for more than 1000 ms.
			return now - last[1] > 1000;
		});
	}

	@Test
	public void refreshSyncsDaysAndSessionsUploadsAndShowsTheDay() throws Exception {
		StubServer server = TestApp.server();
		MainActivity main = TestApp.loggedIn();
		Band band = connect();
		sportDays(band);
		View pager = main.findViewById(R.id.aidu_today_sport_viewpager);
		// The refresh syncs the band's three days and their sessions.
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		settle();
		View p = page(pager);
		UserInfo user = new SharedPreferencesUtils().local2UserInfo(main);
		assertEquals("1500", text(p, R.id.aidu_today_sport_steps));
		// The distance is derived from the signed-in user's stature and sex and shown with two
		// decimals.
		assertEquals(CommUtils.formatFloat(CommUtils.getDistance(1500, user.getStature(), user.getSex())),
				text(p, R.id.aidu_today_sport_km));
		// Calories depend on weight and are shown with one decimal.
		assertEquals(CommUtils.formatFloat1(CommUtils.getCal(1500, user.getWeights())), text(p, R.id.aidu_today_sport_cal));
		// 1500 of the 7000-step goal is 21.428…%; "21.42%" means the figure is cut after two
		// decimals, not rounded to 21.43.
		assertTrue(text(p, R.id.aidu_today_sport_percent), text(p, R.id.aidu_today_sport_percent).contains("21.42%"));
		assertTrue(text(p, R.id.aidu_today_sport_goal).contains("7000"));
		assertEquals(2, ((ListView) p.findViewById(R.id.aidu_today_sport_list)).getAdapter().getCount());
		// The server keeps, per user id, a map from date to an array indexed by hour, so [8] holds
		// the steps of 08:00 to 09:00.
		Map<String, int[]> days = server.days.get(user.getUserId());
		assertEquals(1200, days.get(TODAY)[8]);
		assertEquals(5000, days.get(day(-1))[10]);
		assertEquals(7000, days.get(day(-2))[11]);

		main.findViewById(R.id.aidu_today_sport_refresh).performClick();// the band sends its sessions again
		settle();
		// The sessions sent a second time must not be listed twice.
		assertEquals(2, ((ListView) page(pager).findViewById(R.id.aidu_today_sport_list)).getAdapter().getCount());

		// Yesterday shows 5000 steps and its one session; the date shown is in the main window's
		// title, outside the pager.
		click(pager, R.id.aidu_sport_preDay);
		p = page(pager);
		assertEquals("5000", text(p, R.id.aidu_today_sport_steps));
		assertEquals(day(-1), text(main.getWindow().getDecorView(), R.id.aidu_sport_title_date));
		assertEquals(1, ((ListView) p.findViewById(R.id.aidu_today_sport_list)).getAdapter().getCount());
		click(pager, R.id.aidu_sport_preDay);
		assertEquals("7000", text(page(pager), R.id.aidu_today_sport_steps));
		click(pager, R.id.aidu_sport_nextDay);
		click(pager, R.id.aidu_sport_nextDay);
		// Two steps forward return to today and its 1500 steps.
		assertEquals("1500", text(page(pager), R.id.aidu_today_sport_steps));
		assertEquals(View.VISIBLE, main.findViewById(R.id.aidu_today_sport_refresh).getVisibility());
	}

	@Test
	public void aSyncThatEndsAfterTheUserWentBackADayLeavesThatDayShown() throws Exception {
		MainActivity main = TestApp.loggedIn();
		Band band = connect();
		band.putHourSteps(TODAY, 8, 1200);// no sessions: nothing reloads the page after the days
		band.putHourSteps(day(-1), 10, 5000);
		band.putHourSteps(day(-2), 11, 7000);
		View pager = main.findViewById(R.id.aidu_today_sport_viewpager);
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		click(pager, R.id.aidu_sport_preDay);
		settle();
		assertEquals(day(-1), text(main.getWindow().getDecorView(), R.id.aidu_sport_title_date));
		assertEquals("5000", text(page(pager), R.id.aidu_today_sport_steps));
	}

	/** Two nights: yesterday's (bed at 23:30) and last night's, ending on the hour at 07:00 after nine hours. */
	static void nights(Band band) {
		// Each call gives a date, the hour and minute the night ends, then stage and minutes
		// pairs. Yesterday's night is 60 + 300 + 60 = 420 min ending 06:30, so it began at 23:30
		// the evening before. Last night's is 120 + 300 + 20 + 100 = 540 min ending 07:00, so it
		// began at 22:00.
		band.addNight(day(-1), 6, 30, Band.LIGHT, 60, Band.DEEP, 300, Band.LIGHT, 60);
		band.addNight(TODAY, 7, 0, Band.DEEP, 120, Band.LIGHT, 300, Band.AWAKE, 20, Band.LIGHT, 100);
	}

	/** The stages the list shows, as "start-end" each. */
	static String stages(View page) {
		ListView list = (ListView) page.findViewById(R.id.aidu_today_sleep_status_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, including rows the list has not laid
			// out, and the rows' time labels are joined with single spaces.
			sb.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.aidu_today_sleep_time));
		}
		return sb.toString();
	}

	@Test
	public void sleepRefreshSyncsNightsAndShowsStagesWithTheirTimes() {
		MainActivity main = TestApp.loggedIn();
		Band band = connect();
		nights(band);
		main.findViewById(R.id.aidu_today_sport_progress).performClick();// the ring opens the sleep page
		Host.idle();
		View pager = main.findViewById(R.id.aidu_today_sleep_viewpager);
		for (int i = 0; i < 2; i++) {// the oldest night first, then last night
			main.findViewById(R.id.aidu_today_sleep_refresh).performClick();
			settle();
		}
		View p = page(pager);
		// Last night's 540 minutes show as 9 h 0 min; deep is 120 min (2:00) and light is 300 +
		// 100 = 400 min (6:40), while the 20 awake minutes count toward neither.
		assertEquals("9", text(p, R.id.aidu_today_sleep_time_hour));
		assertEquals("0", text(p, R.id.aidu_today_sleep_time_min));
		assertEquals("2:00", text(p, R.id.aidu_today_deep_sleep_time));
		assertEquals("6:40", text(p, R.id.aidu_today_light_sleep_time));
		// 9 h is at least the default 8.0 h goal, so the page says the goal is reached instead of
		// showing a percentage.
		assertEquals("Goal reached!", text(p, R.id.aidu_today_sleep_percent));
		assertEquals("Goal: 8.0 h", text(p, R.id.aidu_today_sleep_goal));
		// The rows start at the 22:00 bedtime and the last one ends at the band's 07:00 end.
		String lastNight = "22:00-00:00 00:00-04:15 04:15-05:00 05:00-05:20 05:20-07:00";
		assertEquals(lastNight, stages(p));

		main.findViewById(R.id.aidu_today_sleep_refresh).performClick();// last night comes again
		settle();
		click(pager, R.id.aidu_sleep_preDay);
		p = page(pager);
		assertEquals("7", text(p, R.id.aidu_today_sleep_time_hour));
		// Yesterday's 7 h of the 8 h goal is 87.50%.
		assertTrue(text(p, R.id.aidu_today_sleep_percent).startsWith("87.50%"));
		// Its first row, 23:30-00:30, runs across midnight into the day the night is filed under.
		assertEquals("23:30-00:30 00:30-04:45 04:45-05:30 05:30-06:30", stages(p));
		click(pager, R.id.aidu_sleep_nextDay);
		// The night sent again by the third refresh has not added rows to last night's list.
		assertEquals(lastNight, stages(page(pager)));
	}

	@Test
	public void shareHandsTheDaysFiguresWithAvatarAndDateToTheShareService() throws Exception {
		StubServer server = TestApp.server();
		String name = TestApp.account("secret1");
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The server serves a 40×40 PNG as this user's photo, with nickname "Lin"; both are set
		// before login so the app picks them up.
		server.images.put("me.png", png.toByteArray());
		server.users.get(name).url = "/img/me.png";
		server.users.get(name).nickName = "Lin";
		MainActivity main = (MainActivity) TestApp.login(name, "secret1");
		sportDays(connect());
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		settle();
		View p = page(main.findViewById(R.id.aidu_today_sport_viewpager));
		p.findViewById(R.id.aidu_sport_title_share).performClick();
		SportTodayShareActivity share = (SportTodayShareActivity) Host.next();
		// The share screen joins the nickname and today's date with " @ ".
		assertEquals("Lin @ " + TODAY, text(share.getWindow().getDecorView(), R.id.aidu_sport_today_share_name_date));
		assertEquals("1500", text(share.getWindow().getDecorView(), R.id.aidu_sport_today_share_steps));
		assertEquals(text(p, R.id.aidu_today_sport_km), text(share.getWindow().getDecorView(), R.id.aidu_sport_today_share_distance));
		ImageView avatar = (ImageView) share.findViewById(R.id.aidu_sport_today_share_user_photo);
		// The avatar loads after the screen opens; a 40-pixel-wide bitmap means the server's image
		// has arrived.
		assertTrue(Host.until(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40));

		// The share button starts a chooser wrapping an ACTION_SEND whose stream is an image file.
		share.findViewById(R.id.aidu_sport_share_qq_btn).performClick();
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap shared = BitmapFactory.decodeFile(image.getPath());
		// The shared picture is as wide as the share layout's view, so it is drawn from that view.
		assertEquals(share.findViewById(R.id.aidu_sport_share_div).getWidth(), shared.getWidth());
	}

	@Test
	public void goalPercentagesOfTheDayAndItsBar() {
		// A one-element array lets HistoryTest.signedIn hand back the main screen along with the
		// band.
		MainActivity[] m = new MainActivity[1];
		Band band = HistoryTest.signedIn(m);
		// 7000 meets the goal exactly (100.00%), 7001 is over it ("Goal reached!") and 1 step is
		// 1/7000 = 0.0142%, shown as 0.01%.
		band.putHourSteps(day(-1), 9, 7000);// the goal exactly
		band.putHourSteps(day(-2), 9, 7001);
		band.putHourSteps(day(-3), 9, 1);
		m[0].findViewById(R.id.aidu_today_sport_refresh).performClick();
		settle();
		View pager = m[0].findViewById(R.id.aidu_today_sport_viewpager);
		String[] shown = { "0.00% of the goal done", "100.00% of the goal done", "Goal reached!", "0.01% of the goal done",
				"0.00% of the goal done" };// today, then each day before, the last not stored
		for (int i = 0; i < shown.length; i++) {
			// For i = 0 the title is not read; day(0) equals TODAY, so the check holds trivially.
			assertEquals(day(-i), i == 0 ? TODAY : text(m[0].getWindow().getDecorView(), R.id.aidu_sport_title_date));
			assertEquals(shown[i], text(page(pager), R.id.aidu_today_sport_percent));
			click(pager, R.id.aidu_sport_preDay);
		}
		// Once the band is gone, moving to a further day that is not stored shows the
		// not-connected text instead of a percentage.
		band.drop();
		assertTrue(Host.until(() -> AiduApplication.currentDevice == null));
		click(pager, R.id.aidu_sport_preDay);
		assertEquals("The band is not connected", text(page(pager), R.id.aidu_today_sport_percent));

		android.widget.Gallery bars = HistoryTest.history(m[0]);
		// The bars are held between 1 and 100: 0% and 0.01% still draw 1, and 7001 steps draws
		// 100.
		int[] percent = { 1, 100, 100, 1, 1 };// a bar is never empty, nor fuller than full
		for (int i = 0; i < percent.length; i++) {
			// Bar 14 is today and each index below it is one day earlier.
			assertEquals(percent[i], HistoryTest.bar(bars, 14 - i));
		}
	}

	@Test
	public void sleepStageTimesAcrossMidnight() {
		MainActivity main = TestApp.loggedIn();
		Band band = connect();
		// 60 min ending at 23:00 on day -4 began at 22:00.
		band.addNight(day(-4), 23, 0, Band.LIGHT, 60);// a nap before midnight
		// 60 min ending at midnight: 40 light from 23:00 and 20 awake from 23:40.
		band.addNight(day(-3), 0, 0, Band.LIGHT, 40, Band.AWAKE, 20);// an hour to midnight
		// 480 min ending at 08:15 began at 00:15, so the whole night falls after midnight.
		band.addNight(day(-2), 8, 15, Band.DEEP, 480);// to bed after midnight
		// 60 min ending at 00:30 began at 23:30 the evening before.
		band.addNight(day(-1), 0, 30, Band.LIGHT, 60);// to bed at 23:30 the evening before
		main.findViewById(R.id.aidu_today_sport_progress).performClick();
		Host.idle();
		for (int i = 0; i < 4; i++) {// a night each time, the oldest first
			main.findViewById(R.id.aidu_today_sleep_refresh).performClick();
			settle();
		}
		View pager = main.findViewById(R.id.aidu_today_sleep_viewpager);
		// In the order preDay reaches them: day -1 first, back to day -4.
		String[] shown = { "23:30-00:30", "00:15-04:30 04:30-08:15", "23:00-23:40 23:40-00:00", "22:00-23:00" };
		for (String stages : shown) {
			click(pager, R.id.aidu_sleep_preDay);
			assertEquals(stages, stages(page(pager)));
		}
	}
}
