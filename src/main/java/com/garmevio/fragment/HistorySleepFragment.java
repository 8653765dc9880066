/*
 * Shows sleep history as a gallery of per-day or per-week entries, built from all SleepDayData
 * rows in the app database and covering the span from the user's creation date to now. intitView
 * wires the views, loads the rows once into a date-keyed map, and then calls initViewMode.
 * initViewMode picks day or week date strings and refills the shared dataList, which both the
 * adapter and the selection handler read. Selecting an entry sets itemData, and changeTxt shows
 * the overall totals alongside that entry's figures. The tabs switch viewMode and rebuild the
 * list, and the detail button passes the selected entry's dates to a detail activity.
 */
package com.garmevio.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.activity.HistorySleepDetailActivity;
import com.garmevio.activity.R;
import com.garmevio.adapter.HistorySleepReportAdapter;
import com.garmevio.common.Effect_Click;
import com.garmevio.model.HistorySleepDataTotalView;
import com.garmevio.model.HistorySleepDataViewItem;
import com.garmevio.view.HistoryTypeSelectWindow;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.common.DateUtil;
import com.galnebex.common.VDNotic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistorySleepFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	private Button historyTypeBtn;
	private Button detailBtn;
	private TextView allSlepTimeTv;
	private TextView allDeepSleepTv;
	private TextView allLightSleepTv;
	private TextView deepSleepTv;
	private TextView lightSleepTv;
	private TextView sleepTimeTv;
	private TextView totalDayTv;
	private Gallery gallery;
	private TextView beginDateTv;
	private TextView endDateTv;
	private TextView weekTV;
	private TextView dayTV;

	private ImageView imageView;

	private int width;
	private int sportType = 0;
	/**
	 * The adapter also receives this value so it can format entries per mode; any value other than
	 * 0 takes the week path in initViewMode.
	 */
	private int viewMode = 0;// 0 day 1 week

	/**
	 * This is the tab the cursor image last slid to. clickTV uses it as the animation's start, so
	 * each slide begins where the previous one ended.
	 */
	private int currentindex = 0;

	/**
	 * Loaded once in intitView and reused on every tab switch, so rows written to the database
	 * later appear only after intitView runs again.
	 */
	private Map<String, SleepDayData> mapData;

	private HistoryTypeSelectWindow typeSelect;
	private Date startDate;
	private Date finishDate;

	/**
	 * The same instance is given to the adapter and refilled in place, so gallery positions index
	 * straight into it.
	 */
	private List<HistorySleepDataViewItem> dataList;

	private HistorySleepReportAdapter adapter;

	private List<String> dateList;
	private HistorySleepDataViewItem itemData;

	private HistorySleepDataTotalView dataView;
	private ImageButton drawerUp;
	private ImageButton drawerDown;
	private View div;

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aidu_history_sleep, container, false);
		findViewAll();

		dataList = new ArrayList<HistorySleepDataViewItem>();
		startDate = DateUtil.toDate(userInfo.getCreateDate(), "yyyy/MM/dd HH:mm:ss");
		finishDate = new Date();
		// The total-day figure is the interval from account creation to now, whether or not those
		// days have sleep rows.
		int day = DateUtil.getIntervalDays(startDate, finishDate);
		dataView = new HistorySleepDataTotalView();
		dataView.setTotalDay(day);

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		defaultActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab spans half of this width, both for centring the cursor and for the slide
		// distance.
		width = dm.widthPixels;
		adapter = new HistorySleepReportAdapter(defaultActivity, dataList,
				viewMode);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		// Must run before initViewMode, because the converters look every date up in mapData.
		mapData = getMapData();
		initTab();
		initViewMode(null);
		return view;
	}

	private void findViewAll() {
		detailBtn = (Button) view.findViewById(R.id.aidu_history_detail_btn);
		detailBtn.setOnClickListener(this);
		detailBtn.setOnTouchListener(Effect_Click.getInstance());

		historyTypeBtn = (Button) view
				.findViewById(R.id.aidu_history_sporttype_btn);
		historyTypeBtn.setOnClickListener(this);
		historyTypeBtn.setOnTouchListener(Effect_Click.getInstance());

		allSlepTimeTv = (TextView) view
				.findViewById(R.id.aidu_history_all_sleep_time_tv);
		allDeepSleepTv = (TextView) view
				.findViewById(R.id.aidu_history_all_deep_time_tv);
		allLightSleepTv = (TextView) view
				.findViewById(R.id.aidu_history_all_light_time_tv);

		totalDayTv = (TextView) view.findViewById(R.id.aidu_history_total_day_tv);

		beginDateTv = (TextView) view
				.findViewById(R.id.aidu_history_begindate_tv);
		endDateTv = (TextView) view.findViewById(R.id.aidu_history_endate_tv);

		lightSleepTv = (TextView) view
				.findViewById(R.id.aidu_history_light_time_tv);

		deepSleepTv = (TextView) view
				.findViewById(R.id.aidu_history_deep_time_tv);

		sleepTimeTv = (TextView) view
				.findViewById(R.id.aidu_history_sleep_time_tv);

		gallery = (Gallery) view.findViewById(R.id.aidu_history_report_gallery);

		dayTV = (TextView) view.findViewById(R.id.aidu_history_tab_day_tv);
		dayTV.setOnClickListener(this);
		weekTV = (TextView) view.findViewById(R.id.aidu_history_tab_week_tv);
		weekTV.setOnClickListener(this);

		imageView = (ImageView) view.findViewById(R.id.aidu_history_im_selector);
		
		drawerUp = (ImageButton) view
				.findViewById(R.id.aidu_history_drawer_up);
		drawerUp.setOnClickListener(this);

		drawerDown = (ImageButton) view
				.findViewById(R.id.aidu_history_drawer_down);
		drawerDown.setOnClickListener(this);
		
		div = view.findViewById(R.id.below_titlebar_div);
		
	}

	/**
	 * Rebuilds dataList for viewMode, then selects the last entry and refreshes the labels. When
	 * the range yields no entries, itemData keeps its previous value and the labels are left as
	 * they were.
	 */
	private void initViewMode(String dateNow) {
		if (viewMode == 0) {
			dateList = DateUtil.getDateString2(startDate, finishDate);
			historyDataConvert();
		} else {
			dateList = DateUtil.getWeekFirstDateString(startDate, finishDate);
			historyDataConvert2();
		}
		if (dataList.size() > 0) {
			int index = dataList.size() - 1;
			itemData = dataList.get(index);
			gallery.setSelection(index);
			changeTxt();
		}

	}

	/**
	 * Slides the cursor from the current tab to tab index. With width 1080, moving from tab 0 to
	 * tab 1 animates x from 0 to 540. setFillAfter keeps the image at the end point, since the
	 * animation does not move the view itself.
	 */
	private void clickTV(int index) {
		TranslateAnimation animation = new TranslateAnimation(currentindex * width / 2,
				(width * index / 2), 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		imageView.startAnimation(animation);
		
		currentindex = index;
	}

	/**
	 * Centres the cursor inside the first tab. With width 1080 and a 200 px bitmap, offset = (540
	 * - 200) / 2 = 170. The bitmap is decoded only to read its width.
	 */
	private void initTab() {
		Bitmap cursor = BitmapFactory.decodeResource(
				defaultActivity.getResources(),
				R.drawable.aidu_history_selector_sleep);
		int bmpW = cursor.getWidth();
		int offset = ((width / 2) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * Returns null when the database is absent or the query throws; getMapData turns that into an
	 * empty map.
	 */
	private List<SleepDayData> getDbData() {
		List<SleepDayData> list = null;

		try {
			if (AiduApplication.db != null) {
				list = AiduApplication.db.findAll(SleepDayData.class);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Keys rows by their date string, so a later row with the same date replaces an earlier one.
	 * Lookups hit only if these keys match the strings DateUtil puts in dateList.
	 */
	private Map<String, SleepDayData> getMapData() {
		Map<String, SleepDayData> map = new HashMap<String, SleepDayData>();
		List<SleepDayData> list = getDbData();
		if (list != null) {
			for (SleepDayData data : list) {
				map.put(data.getDate(), data);
			}
		} else {
			return map;
		}
		return map;
	}

	/**
	 * Day mode creates one entry per date, and dates without a row still appear with the item's
	 * defaults. Totals add only days that have data. The goal is getGoalTime times 60, truncated,
	 * so 7.5 becomes 450.
	 */
	private void historyDataConvert() {
		dataList.clear();
		int deep = 0;
		int light = 0;
		int allSleepTime = 0;
		for (String date : dateList) {
			HistorySleepDataViewItem item = new HistorySleepDataViewItem();
			SleepDayData data = mapData.get(date);
			item.setBeginDate(date);
			item.setEndDate(date);
			if (data != null) {
				item.setAllSleepTime(data.getAllTimeMin());
				item.setLightSleepTime(data.getLightSleep());
				item.setDeepSleepTime(data.getDeepSleep());
				item.setDayGoal(Float.valueOf(data.getGoalTime() * 60.0F)
						.intValue());
				deep = deep + data.getDeepSleep();
				light = light + data.getLightSleep();
				allSleepTime = allSleepTime + data.getAllTimeMin();
			}
			dataList.add(item);
		}
		dataView.setAllDeepSleep(deep);
		dataView.setAllLightSleep(light);
		dataView.setAllSleepTime(allSleepTime);
		adapter.myNotify(dataList, viewMode);
	}

	/**
	 * Week mode treats each date in dateList as a week start, expands it through
	 * DateUtil.getDateString(calendar, 6), and sums the days found in mapData.
	 */
	private void historyDataConvert2() {
		dataList.clear();
		int allDeep = 0;
		int allLight = 0;
		int allTime = 0;
		for (String date : dateList) {
			Calendar calendar = Calendar.getInstance();
			Date t1 = DateUtil.toDate10(date);
			calendar.setTime(t1);
			List<String> weekDays = DateUtil.getDateString(calendar, 6);
			int deep = 0;
			int light = 0;
			int allSleepTime = 0;
			// The goal sum starts at 1. Goals of 8 and 7.5 therefore give 1 + 480 + 450 = 931, and
			// a week with no rows gives 1.
			int dayGoal = 1;
			String endDate = date;
			for (String weekDay : weekDays) {
				SleepDayData data = mapData.get(weekDay);
				if (data != null) {
					deep = deep + data.getDeepSleep();
					light = light + data.getLightSleep();
					allSleepTime = allSleepTime + data.getAllTimeMin();
					dayGoal = dayGoal
							+ Float.valueOf(data.getGoalTime() * 60.0F).intValue();
				}
				// endDate ends up as the last date of the week. If weekDays is empty, it stays the
				// start date.
				endDate = weekDay;
			}
			HistorySleepDataViewItem item = new HistorySleepDataViewItem();
			item.setBeginDate(date);
			item.setEndDate(endDate);
			item.setAllSleepTime(allSleepTime);
			item.setDayGoal(dayGoal);
			item.setDeepSleepTime(deep);
			item.setLightSleepTime(light);
			dataList.add(item);
			// The grand totals add up the week items, so they count every day covered by the
			// listed weeks.
			allDeep += item.getDeepSleepTime();
			allLight += item.getLightSleepTime();
			allTime += item.getAllSleepTime();
		}
		dataView.setAllDeepSleep(allDeep);
		dataView.setAllLightSleep(allLight);
		dataView.setAllSleepTime(allTime);
		adapter.myNotify(dataList, viewMode);
	}

	/**
	 * Requires a non-null itemData; both callers assign it from dataList first.
	 */
	private void changeTxt() {
		allSlepTimeTv.setText(dataView.displayAllSleepTime());
		allDeepSleepTv.setText(dataView.displayAllDeepSleep());
		allLightSleepTv.setText(dataView.displayAllLightSleep());
		totalDayTv.setText(dataView.getTotalDay() + "");

		deepSleepTv.setText(itemData.displayDeepSleepTime());

		lightSleepTv.setText(itemData.displayLightSleepTime());
		sleepTimeTv.setText(itemData.displayAllSleepTime());

		beginDateTv.setText(itemData.getBeginDate());
		endDateTv.setText(itemData.getEndDate());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
			long id) {
		// position indexes dataList directly because the adapter was built on that same list.
		itemData = dataList.get(position);
		changeTxt();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.aidu_history_sporttype_btn:
			// Picking another history type replaces this fragment in the content container with a
			// new HistoryFragment.
			typeSelect = new HistoryTypeSelectWindow(defaultActivity, 1, new HistoryTypeSelectWindow.HistoryTypeChange() {
				@Override
				public void changeCallBack() {
					FragmentTransaction ft = defaultActivity.getSupportFragmentManager().beginTransaction();
					HistoryFragment historyFragment = new HistoryFragment();
					ft.replace(R.id.content, historyFragment);
					ft.commit();
				}
			});
			typeSelect.showAsDropDown(view.findViewById(R.id.titlebar), 0, 0);
			break;

		case R.id.aidu_history_detail_btn:
			// itemData stays null only while no list build has produced any entries.
			if (itemData != null) {
				Intent intent = new Intent();
				intent.putExtra("beginDate", itemData.getBeginDate());
				intent.putExtra("endDate", itemData.getEndDate());
				intent.setClass(defaultActivity, HistorySleepDetailActivity.class);
				startActivity(intent);
				// Disabled so repeated taps cannot open the detail screen twice; onResume enables
				// it again when the fragment comes back.
				detailBtn.setEnabled(false);
			} else {
				VDNotic.alert(defaultActivity, R.string.aidu_history_no_detail);
			}
			break;
		case R.id.aidu_history_tab_day_tv:
			clickTV(0);
			// viewMode must be set before initViewMode, which reads it to choose the date list and
			// the converter.
			viewMode = 0;
			dayTV.setTextColor(0xff4f5877);
			weekTV.setTextColor(0xff000000);
			initViewMode(null);
			break;
		case R.id.aidu_history_tab_week_tv:
			clickTV(1);
			viewMode = 1;
			dayTV.setTextColor(0xff000000);
			weekTV.setTextColor(0xff4f5877);
			initViewMode(null);
			break;
		case R.id.aidu_history_drawer_up:
			// Collapses the area under the title bar and swaps which drawer button is visible;
			// drawer_down reverses both changes.
			div.setVisibility(View.GONE);
			drawerUp.setVisibility(View.GONE);
			drawerDown.setVisibility(View.VISIBLE);
			break;
		case R.id.aidu_history_drawer_down:
			div.setVisibility(View.VISIBLE);
			drawerUp.setVisibility(View.VISIBLE);
			drawerDown.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the disable in onClick, so the detail button works again after returning from
		// the detail screen.
		detailBtn.setEnabled(true);
	}

}
