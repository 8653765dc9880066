/*
 * Tests of the two report screens whose content comes from the stub server. Band data is loaded
 * through TodayTest's connect, settle and page helpers. Opening the sport report must upload the
 * day and point a WebView at the server's chart URL. Opening the sleep report must upload the
 * night and load the HTML the server returns, or show the request-error toast when the server is
 * down.
 */
package com.garmevio;

import static com.garmevio.TodayTest.TODAY;
import static com.garmevio.TodayTest.page;
import static com.garmevio.TodayTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SleepReportActivity;
import com.garmevio.activity.SportReportActivity;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.band.Band;
import stub.server.StubServer;

/** The reports the server draws: the day's steps and a night's sleep. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void sportReportSendsTheDayAndShowsTheServersChart() throws Exception {
		StubServer server = TestApp.server();
		MainActivity main = TestApp.loggedIn();
		// Hour 8 gets 1200 steps and hour 9 gets 300, so the page should report a total of 1500.
		Band band = TodayTest.connect();
		band.putHourSteps(TODAY, 8, 1200);
		band.putHourSteps(TODAY, 9, 300);
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		settle();
		// Removing the server's copy makes the check on the day's hour 8 below pass only if
		// opening the report uploaded the day again.
		server.days.remove(AiduApplication.userId);// the report sends the day itself
		page(main.findViewById(R.id.aidu_today_sport_viewpager)).findViewById(R.id.aidu_today_sport_report).performClick();
		SportReportActivity report = (SportReportActivity) Host.next();
		WebView web = (WebView) report.findViewById(R.id.aidu_sport_speed_report);
		// The URL is loaded after the upload finishes, so the test polls until the view has loaded
		// something.
		assertTrue(Host.until(() -> shadowOf(web).getLastLoadedUrl() != null));
		String url = shadowOf(web).getLastLoadedUrl();
		String userId = AiduApplication.userId;
		assertEquals("http://127.0.0.1:" + server.port() + "/Aspx/Chart/ChartList.aspx?useriD=" + userId + "&DAYTIME=" + TODAY
				+ "&language=en", url);
		assertEquals(1200, server.days.get(userId).get(TODAY)[8]);
		// The WebView does not fetch pages in this environment, so the test downloads the same URL
		// itself to check the chart content.
		try (InputStream in = new URL(url).openStream()) {// the page the view loads
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("Total steps: 1500"));
			assertTrue(html, html.contains("08:00 (1200)"));
		}
	}

	@Test
	public void sleepReportSendsTheNightAndShowsTheReportReturned() {
		TestApp.server();
		MainActivity main = TestApp.loggedIn();
		Band band = TodayTest.connect();
		// A night ending at 07:00 with stages of 120, 300, 20 and 100 minutes lasts 540 minutes,
		// nine hours, so sleep began at 22:00; the deep stage's 120 minutes reads as 2.00 h.
		band.addNight(TODAY, 7, 0, Band.DEEP, 120, Band.LIGHT, 300, Band.AWAKE, 20, Band.LIGHT, 100);
		main.findViewById(R.id.aidu_today_sport_progress).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_today_sleep_refresh).performClick();
		settle();
		View p = page(main.findViewById(R.id.aidu_today_sleep_viewpager));
		ListView stages = (ListView) p.findViewById(R.id.aidu_today_sleep_status_list);
		// A tap on the first stage row opens the sleep report.
		stages.performItemClick(null, 0, 0);
		SleepReportActivity report = (SleepReportActivity) Host.next();
		WebView web = (WebView) report.findViewById(R.id.aidu_sport_speed_report);
		// This report loads HTML data rather than a URL, so the check reads the last loaded data.
		assertTrue(Host.until(() -> shadowOf(web).getLastLoadData() != null));
		String html = shadowOf(web).getLastLoadData().data;
		assertTrue(html, html.contains("Sleep report, " + TODAY));
		assertTrue(html, html.contains("<td>Went to sleep</td><td>22:00</td>"));
		assertTrue(html, html.contains("<td>Woke up</td><td>07:00</td>"));
		assertTrue(html, html.contains("<td>Deep sleep</td><td>2.00 h</td>"));
		// Counts the "width:" occurrences by splitting, which yields one more piece than there are
		// occurrences.
		assertEquals(5, html.split("width:").length - 1);// a bar for each stage

		// the server can't be reached: the screen says so
		TestApp.serverUnreachable();
		// Clears earlier toasts so that only a toast from this second report can satisfy the wait.
		ShadowToast.reset();
		stages.performItemClick(null, 0, 0);
		// Host.next gives the newly opened report, whose resources supply the expected error text.
		String failed = Host.next().getString(R.string.sys_request_exception);
		assertTrue(Host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
	}
}
