/*
 * Tests the discover page's screens against the stub server. It covers nearby people with sex and
 * name filters, a person's profile and daily steps, the paged news and activity lists, and the
 * shop link. The people are other accounts that person creates by calling the server's handlers
 * through post, so each list is filled from real server state after setUp clears the shared
 * locations. discover walks the side menu to an entry and returns the screen that opens, and
 * Host.locate gives that screen a position. List contents are read off the visible rows with texts
 * and polled through Host.until in shows.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galnebex.http.HttpClientUtil;
import com.garmevio.activity.DiscoverPeoperActivity;
import com.garmevio.activity.DiscoverUserDetailActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/** The discover page: nearby people, a person's days, news and activities, the shop. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/**
	 * Both fields are set afresh before each test by setUp.
	 */
	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = TestApp.server();
		server.locations.clear(); // places shared by earlier tests' users
		main = TestApp.loggedIn();
	}

	@Test
	public void nearbyPeopleListedNearestFirstWithTheirLastWorkout() {
		person("Bob", 1, 31.2400, "2015-06-01", 3000);
		person("Ann", 0, 31.2310, "2015-06-01", 3000, "2015-06-02", 5000);
		Activity near = discover(R.id.aidu_discover_near_div);
		assertTrue(near instanceof DiscoverPeoperActivity);
		Host.locate(31.2300, 121.4700);
		ListView list = near.findViewById(R.id.distover_user_list);
		// Ann at 31.2310 is 0.001 degrees from the phone's 31.2300, while Bob at 31.2400 is 0.01
		// away, so Ann comes first. Ann's last day is 5000 steps x 0.6608 m = 3304 m, shown as
		// 3.30 km. Bob's is 3000 x 0.664 m = 1992 m, shown as 1.99 km.
		assertTrue(Host.until(() -> texts(list, R.id.aidu_discover_user_name).equals(Arrays.asList("Ann", "Bob"))));
		// stride 0.413 x 160 cm (Ann) and 0.415 x 160 cm (Bob)
		assertEquals(Arrays.asList("Last workout: 3.30 km", "Last workout: 1.99 km"), texts(list, R.id.aidu_discover_user_sportkm));
		// Locating also sends the phone's own place to the server under the user id.
		assertNotNull(server.locations.get(AiduApplication.userId));
	}

	@Test
	public void popupFiltersBySexSearchNarrowsByNameAndClearForgetsMyPlace() {
		person("Ann", 0, 31.2310);
		person("Bob", 1, 31.2400);
		person("Cathy", 0, 31.2500);
		Activity near = discover(R.id.aidu_discover_near_div);
		Host.locate(31.2300, 121.4700);
		ListView list = near.findViewById(R.id.distover_user_list);
		assertTrue(shows(list, "Ann", "Bob", "Cathy"));
		// The male entry leaves only Bob, the one person made with sex 1, and the female entry
		// leaves the two made with sex 0.
		choose(near, R.id.aidu_discover_male);
		assertTrue(shows(list, "Bob"));
		choose(near, R.id.aidu_discover_female);
		assertTrue(shows(list, "Ann", "Cathy"));
		// The lowercase "cat" matches Cathy, so the name search ignores case.
		search(near, "cat");
		assertTrue(shows(list, "Cathy"));
		search(near, "nobody");
		assertTrue(shows(list));
		choose(near, R.id.aidu_discover_all);
		assertTrue(shows(list, "Ann", "Bob", "Cathy"));

		// the server can't be reached: clearing keeps the list and says so, a new search lets go of its dialog
		String base = HttpClientUtil.server;
		TestApp.serverUnreachable();
		ShadowToast.reset();
		choose(near, R.id.aidu_clear_mylatlng);
		String network = near.getString(R.string.sys_tip_network_exception);
		assertTrue(Host.until(() -> network.equals(ShadowToast.getTextOfLatestToast())));
		// The failed clear leaves all three rows in place.
		assertEquals(3, list.getAdapter().getCount());
		choose(near, R.id.aidu_discover_male);
		// A search made while the server is still unreachable must close its dialog rather than
		// leave it showing.
		assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		HttpClientUtil.server = base;

		// With the server back, clearing removes the user's place from the server and empties the
		// list.
		choose(near, R.id.aidu_clear_mylatlng);
		assertTrue(Host.until(() -> !server.locations.containsKey(AiduApplication.userId) && list.getAdapter().getCount() == 0));

		// a fix without a place: the mask shows and nothing is sent
		Activity again = discover(R.id.aidu_discover_near_div);
		Host.locate(0, 0);
		((DiscoverPeoperActivity) again).onLocationChanged((AMapLocation) null); // a failed fix comes as none
		assertEquals(View.VISIBLE, again.findViewById(R.id.aidu_not_latlng).getVisibility());
		assertFalse(server.locations.containsKey(AiduApplication.userId));
	}

	@Test
	public void aPersonsRowOpensTheirProfileAndDays() {
		person("Ann", 0, 31.2310, "2015-06-01", 3000, "2015-06-02", 5000);
		person("Cathy", 0, 31.2500);
		Activity near = discover(R.id.aidu_discover_near_div);
		Host.locate(31.2300, 121.4700);
		ListView list = near.findViewById(R.id.distover_user_list);
		assertTrue(shows(list, "Ann", "Cathy"));

		// Rows are in distance order, so row 0 is Ann.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.next();
		assertTrue(detail instanceof DiscoverUserDetailActivity);
		assertEquals("Ann", text(detail, R.id.aidu_discover_detail_name));
		assertEquals("Ann's hobby", text(detail, R.id.aidu_discover_detail_hobby));
		assertEquals("Last workout: 3.30 km", text(detail, R.id.aidu_discover_detail_sportkm));
		ListView days = detail.findViewById(R.id.aidu_discover_user_sport_list);
		// Days are listed newest first. 5000 steps x 0.6608 m = 3304 m, shown as 3.30, and 3000
		// steps gives 1982.4 m, shown as 1.98.
		assertTrue(Host.until(() -> texts(days, R.id.aidu_user_detai_sport_date).equals(Arrays.asList("2015-06-02", "2015-06-01"))));
		assertEquals(Arrays.asList("3.30", "1.98"), texts(days, R.id.aidu_user_detai_sport_distance));
		assertEquals(Arrays.asList("5000", "3000"), texts(days, R.id.aidu_user_detai_sport_steps));

		// no days on the server: its message, and no rows
		ShadowToast.reset();
		// Cathy, in row 1, was made with no days on the server.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity none = Host.next();
		String noData = none.getString(R.string.sys_request_no_sport_data);
		assertTrue(Host.until(() -> noData.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((ListView) none.findViewById(R.id.aidu_discover_user_sport_list)).getCount());
	}

	@Test
	public void newsAndActivitiesComeTenAPageUntilTheLastAndOpenOnTheServer() {
		// Type 1 is read from the plan entry and type 2 from the news entry, and each kind has
		// twelve titles on the server.
		for (int type = 1; type <= 2; type++) {
			List<String> titles = titles(type);
			assertEquals(12, titles.size());
			Activity page = discover(type == 1 ? R.id.aidu_discover_plan_div : R.id.aidu_discover_news_div);
			PullToRefreshListView pull = page.findViewById(R.id.aidu_news_list);
			ListView list = (ListView) pull.getChildAt(1);
			assertTrue(Host.until(() -> texts(list, R.id.aidu_news_title_tv).size() > 0));
			assertEquals(titles.get(0), texts(list, R.id.aidu_news_title_tv).get(0));
			assertEquals(11, list.getCount()); // a header and ten

			// One pull up loads the remaining two, which makes a header plus twelve rows.
			pullUp(pull, list);
			assertTrue(Host.until(() -> list.getCount() == 13 && !pull.isRefreshing()));

			// past the last page: no request, the pull ends, "no more data"
			ShadowToast.reset();
			// A second pull past the end sends no request, so the refresh ends at once and the
			// count stays at 13.
			pullUp(pull, list);
			assertFalse(pull.isRefreshing());
			assertEquals("No more articles", ShadowToast.getTextOfLatestToast());
			List<String> shown = texts(list, R.id.aidu_news_title_tv);
			assertEquals(titles.get(11), shown.get(shown.size() - 1));
			assertEquals(13, list.getCount());

			int last = list.getLastVisiblePosition();
			list.performItemClick(list.getChildAt(list.getChildCount() - 1), last, last);
			Activity browse = Host.next();
			// Positions count the header row, so the article at position last is titles.get(last -
			// 1). Its news detail address is checked both as the webUrl extra and as the WebView's
			// loaded URL.
			String url = HttpClientUtil.server + "/m/newsdetail.aspx?id=" + article(type, titles.get(last - 1)).id;
			assertEquals(url, browse.getIntent().getStringExtra("webUrl"));
			assertEquals(url, shadowOf((WebView) browse.findViewById(R.id.aidu_browse)).getLastLoadedUrl());
		}
	}

	@Test
	public void noArticlesOfAKindShowNoMoreData() {
		// The shared article list is copied, has its type 2 articles removed, and is put back in
		// finally, so the tests after this one see it whole.
		List<StubServer.Article> kept = new ArrayList<StubServer.Article>(server.articles);
		server.articles.removeIf(a -> a.type == 2);
		try {
			Activity page = discover(R.id.aidu_discover_news_div);
			PullToRefreshListView pull = page.findViewById(R.id.aidu_news_list);
			ListView list = (ListView) pull.getChildAt(1);
			// With no articles of the kind, the first load already shows the no-more message.
			assertTrue(Host.until(() -> "No more articles".equals(ShadowToast.getTextOfLatestToast())));
			ShadowToast.reset();
			pullUp(pull, list);
			assertEquals("No more articles", ShadowToast.getTextOfLatestToast());
			assertFalse(pull.isRefreshing());
			// One row is left, which is the header alone.
			assertEquals(1, list.getCount());
		} finally {
			server.articles.clear();
			server.articles.addAll(kept);
		}
	}

	@Test
	public void theShopOpensInTheBrowser() {
		main.findViewById(R.id.left_menu_discover).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_discover_shop_div).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The shop entry starts a browsable VIEW intent for the store address, not one of the
		// app's screens.
		assertEquals(Uri.parse("http://www.store.example"), intent.getData());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	// ---- helpers ----

	/** The side menu's discover page, then one of its entries; the screen that opens. */
	private Activity discover(int entry) {
		main.findViewById(R.id.left_menu_discover).performClick();
		Host.idle();
		main.findViewById(entry).performClick();
		// Returns whatever screen the tap started, and the caller checks its type.
		return Host.next();
	}

	/**
	 * Another user whose phone sent its place: an account with a profile (160 cm), days of steps
	 * (date, steps at 9 o'clock, ...), and a place north of 31.23, 121.47.
	 */
	private void person(String nick, int sex, double latitude, Object... days) {
		String name = TestApp.account("secret2");
		// Each person is a new account from TestApp.account, logged in to learn the UserID the
		// later calls need.
		String id = post("/Handler/Login/Ashx_Log.ashx", "UName", name, "Upwd", "secret2", "Type", "0")
				.getJSONArray("LogModel").getJSONObject(0).getString("UserID");
		post("/Handler/Login/Ashx_UserListUpdte.ashx", "UserID", id, "NickName", nick, "Sex", "" + sex,
				"Stature", "160", "Hobby", nick + "'s hobby", "HeadImage", "");
		for (int i = 0; i < days.length; i += 2) {
			// Days come in date-and-steps pairs. Each day's data is nine zeros followed by the
			// steps, so all its steps fall in hour 9.
			post("/Handler/MovementDay/Chartdata.ashx", "userId", id, "dayTime", days[i],
					"data", String.join(", ", Collections.nCopies(9, "0")) + ", " + days[i + 1]);
		}
		// Every person shares longitude 121.47, so latitude alone sets their distance from the
		// phone.
		post("/Handler/Sys/NearPeople.ashx", "userId", id, "latitude", "" + latitude, "longitude", "121.47", "sex", "null");
	}

	private static JSONObject post(String path, Object... fields) {
		Map<String, Object> form = new HashMap<String, Object>();
		// Fields come as name-and-value pairs. An odd count throws ArrayIndexOutOfBoundsException,
		// and a name that isn't a String throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			form.put((String) fields[i], fields[i + 1]);
		}
		JSONObject reply = JSON.parseObject(new HttpClientUtil().sendPost(HttpClientUtil.server + path, form));
		// Each handler must answer with status 1, and the reply's JSON becomes the failure message
		// otherwise.
		assertEquals(reply.toJSONString(), 1, reply.getIntValue("status"));
		return reply;
	}

	private static void choose(Activity near, int item) {
		// Opens the top menu's popup and taps the entry inside its content view.
		near.findViewById(R.id.aidu_distover_top_menu).performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static void search(Activity near, String name) {
		((TextView) near.findViewById(R.id.aidu_distover_search_content)).setText(name);
		// The search button runs on whatever name is in the search field.
		near.findViewById(R.id.aidu_distover_search).performClick();
	}

	private static boolean shows(ListView list, String... names) {
		// Polls until the rows' names equal the given names, in order. Passing no names waits for
		// an empty list.
		return Host.until(() -> texts(list, R.id.aidu_discover_user_name).equals(Arrays.asList(names)));
	}

	/** What the list's rows show in the view with that id, top to bottom. */
	private static List<String> texts(ListView list, int id) {
		// Moving the host clock 20 ms first lets pending list work run before the rows are read.
		Host.advance(20);
		List<String> texts = new ArrayList<String>();
		// Only rows on screen are read, and rows without the view, such as the news list's header,
		// are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(id);
			if (view != null) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and drags up past it, as a user pulls for more. */
	private static void pullUp(PullToRefreshListView pull, ListView list) {
		// The last row is selected first, so the drag starts from the end of the list.
		list.setSelection(list.getCount() - 1);
		Host.advance(20);
		long t = SystemClock.uptimeMillis();
		// The touch goes down at 80% of the height and moves up 100 and then 200 pixels over 100
		// ms.
		float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.8f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/** The server's English titles of a kind, in its order. */
	private List<String> titles(int type) {
		List<String> titles = new ArrayList<String>();
		for (StubServer.Article a : server.articles) {
			if (a.type == type && a.lang.equals("2")) {
				titles.add(a.title);
			}
		}
		return titles;
	}

	private StubServer.Article article(int type, String title) {
		for (StubServer.Article a : server.articles) {
			// Matches on the same filter as titles plus the title, so a title found there maps
			// back to its Article. The first match wins, and null means none matched.
			if (a.type == type && a.lang.equals("2") && a.title.equals(title)) {
				return a;
			}
		}
		return null;
	}
}
