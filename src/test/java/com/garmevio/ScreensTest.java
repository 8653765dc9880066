/*
 * Smoke tests for screens. One launches the app, lets its start-up delays pass and follows each
 * started activity to the login screen, where it checks the login, register, password-recovery and
 * platform buttons and the visible labels. The other reads every activity declared in the package
 * and opens each one with the extras its usual caller supplies. It records, instead of throwing,
 * any that fails or shows no content, so one run reports them all.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.DateUtil;
import com.galnebex.http.HttpClientUtil;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;
import com.garmevio.model.DiscoverUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void startReachesTheLoginScreenWithItsFieldsAndButtons() throws Exception {
		TestApp.server();
		Activity screen = Host.launch();
		// Moves the clock 2.5 seconds so delayed start-up navigation happens; the loop then takes
		// each started activity in turn and stops at the last one.
		Host.advance(2500);
		for (Activity next; (next = Host.next()) != null;) {
			screen = next;
		}
		assertEquals(LoginActivity.class, screen.getClass());
		for (int id : new int[] { R.id.aidu_login_username, R.id.aidu_login_password, R.id.aidu_login_btn,
				R.id.aidu_regedit_btn, R.id.aidu_findpwd_btn, R.id.aidu_login_qq, R.id.aidu_login_wx,
				R.id.aidu_login_sina }) {
			// The resource entry name is the failure message, so a failing check names the view
			// that was missing.
			assertTrue(screen.getResources().getResourceEntryName(id), screen.findViewById(id).isShown());
		}
		List<String> texts = new ArrayList<String>();
		texts(screen.getWindow().getDecorView(), texts);
		// Texts from every shown TextView under the decor view are collected by the recursive
		// texts helper.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("QQ", "WeChat", "Sina Weibo")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as on a phone (PhotoPreviewActivity)
	public void everyDeclaredActivityOpensWithItsLayout() throws Exception {
		TestApp.loggedIn();
		String today = DateUtil.getDate10();
		ActivityInfo[] declared = Host.app().getPackageManager()
				.getPackageInfo(Host.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// More than 30 entries shows the manifest was read, so an empty list cannot pass the test
		// by checking nothing.
		assertTrue(declared.length > 30);
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : declared) {
			Intent intent = new Intent().setClassName(Host.app(), info.name);
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			// what the screens that start these put in their intents
			Bundle b = new Bundle();
			// Activities not listed here are opened with an empty intent.
			switch (name) {
			case "HistoryDetailActivity":
			case "HistorySleepDetailActivity":
				intent.putExtra("beginDate", today).putExtra("endDate", today);
				break;
			case "SportDetailActivity":
			case "SportShareActivity":
				SportDataItem item = new SportDataItem();
				item.setSportId("1");
				item.setDate(today);
				item.setBeginTime(today + " 08:00:00");
				item.setEndTime(today + " 08:30:00");
				item.setSportType(1);
				item.setSteps(3000);
				item.setSportTime(1800);
				item.setDistance(2.1);
				item.setCalorie(120);
				b.putSerializable("sportDataItem", item);
				intent.putExtras(b).putExtra("sex", 1);
				break;
			case "SportTodayShareActivity":
				SportDayData day = new SportDayData();
				day.setDate(today);
				day.setSteps(5000);
				day.setGoalSteps(7000);
				b.putSerializable("currentDisplayData", day);
				intent.putExtras(b);
				break;
			case "SleepReportActivity":
				SleepDayData night = new SleepDayData();
				night.setDate(today);
				night.setAllTimeMin(480);
				night.setSleepTimeMin(450);
				night.setGoalTime(8);
				night.setDeepSleep(150);
				night.setLightSleep(300);
				night.setEndSleepHour(7);
				b.putSerializable("sleepData", night);
				intent.putExtras(b);
				break;
			case "DiscoverUserDetailActivity":
				DiscoverUser user = new DiscoverUser();
				user.setUserId("1");
				user.setNickName("Near");
				user.setSex(1);
				user.setHobby("");
				user.setImageUrl("");
				user.setLastSportDistance("1.50");
				user.setInterval(120);
				b.putSerializable("user", user);
				intent.putExtras(b);
				break;
			case "SportReportActivity":
				intent.putExtra("userid", "1").putExtra("date", today);
				break;
			case "BrowseActivity":
				intent.putExtra("webUrl", "http://203.0.113.10:8001/m/newsdetail.aspx?id=1");
				break;
			case "OTAActivity":
				// The firmware URL is built on HttpClientUtil.server, so it points at whatever
				// server the app uses in the test.
				intent.putExtra("downFirmwareUrl", HttpClientUtil.server + "/firmware/AD100-20.hex").putExtra("version", 20);
				break;
			case "PhotoPreviewActivity":
			case "PhotoShareActivity":
				// Each preview or share screen gets the path of a real JPEG written by photo().
				intent.putExtra("filePathName", photo());
				break;
			default:
				break;
			}
			try {
				Activity activity = Host.open(intent);
				View content = activity.findViewById(android.R.id.content);
				// A screen whose content view is missing or has no children is counted as opening
				// without its layout.
				if (!(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() == 0) {
					failed.add(name + ": no layout");
				}
			} catch (Throwable e) {
				// Catching Throwable lets a crash in one screen be recorded while the loop goes on
				// to the others.
				failed.add(name + ": " + e);
			}
		}
		// Comparing with an empty list puts every failed name in the failure message.
		assertEquals(new ArrayList<String>(), failed);
	}

	/** A picture as the camera saves it. */
	private static String photo() throws IOException {
		// The file is rewritten on each call, and each call returns the same path.
		File file = new File(Host.app().getExternalCacheDir(), "photo.jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// A small 64 x 48 JPEG at quality 90 is enough for the previews to decode.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static void texts(View view, List<String> into) {
		// Only shown TextViews count; children of a ViewGroup are visited however deep they are
		// nested.
		if (view instanceof TextView && view.isShown()) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
