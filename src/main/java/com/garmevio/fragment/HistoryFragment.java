/*
 * Shows the user's sport history from account creation up to now, as a gallery of day or week
 * items plus overall totals. intitView reads every SportDayData record once into a map keyed by
 * date, then initViewMode builds the date list for the current mode and one of the two convert
 * methods turns it into items in dataList, which the adapter shares. The last item is selected and
 * its figures are written to the text views. Choosing a gallery item or switching tabs repeats the
 * text update, and the sport-type popup replaces this fragment with HistorySleepFragment.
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
import com.garmevio.activity.HistoryDetailActivity;
import com.garmevio.activity.R;
import com.garmevio.adapter.HistoryReportAdapter;
import com.garmevio.common.Effect_Click;
import com.garmevio.model.HistoryDataTotalView;
import com.garmevio.model.HistoryDataViewItem;
import com.garmevio.view.HistoryTypeSelectWindow;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.DateUtil;
import com.galnebex.common.VDNotic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动历史fragment
 *
 */
public class HistoryFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,View.OnClickListener{

	//textviews
	private TextView allDistanceTv;
	private TextView allTimeTv;
	private TextView allCalTv;
	private TextView totalDayTv;
	private TextView beginDateTv;
	private TextView endDateTv;
	private TextView distanceTv;
	private TextView timeTv;
	private TextView calTv;
	//gallery
	private Gallery gallery;
	//button
	private Button detailBtn;
	private Button historyTypeBtn;
	//tab
	private TextView dayTV;
	private TextView weekTV;
	//data
	private int sportType = 0;
	private HistoryDataViewItem itemData;
	private HistoryDataTotalView dataView;
	private Map<String, SportDayData> mapData;
	private List<HistoryDataViewItem> dataList;
	private HistoryReportAdapter adapter;
	private List<String> dateList;
	private HistoryTypeSelectWindow typeSelect;
	//tab selector imageview
	private ImageView  imageView;
	/**
	 * Position of the tab indicator, 0 for day and 1 for week, used as the start point of the next
	 * slide.
	 */
	private int currentindex = 0;
	/**
	 * Screen width in pixels; each tab takes half of it.
	 */
	private int width;
	private int viewMode = 0 ; //0:day 1:week
	//drawer
	private ImageButton drawerUp;
	private ImageButton drawerDown;
	private View div;
	
	/**
	 * Start of the range, parsed from the account's creation date; finishDate is the moment the
	 * view was built.
	 */
	private Date startDate;
	private Date finishDate;
	
	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aidu_history, container,false);
		findViewAll();
		dataList = new ArrayList<HistoryDataViewItem>();
		
		// The creation date must match this pattern, since every date and week in the gallery is
		// derived from this range.
		startDate  = DateUtil.toDate(userInfo.getCreateDate(), "yyyy/MM/dd HH:mm:ss");
		finishDate = new Date();
		
		// The day count is stored once here and shown by changeTxt in both modes.
		int day = DateUtil.getIntervalDays(startDate, finishDate);
		
		dataView = new HistoryDataTotalView();
		dataView.setTotalDay(day);
		
		DisplayMetrics metrics = new DisplayMetrics();
		defaultActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width sets both the indicator's starting offset and how far it slides.
		width = metrics.widthPixels;
		// The adapter holds the same dataList that the convert methods clear and refill, and
		// myNotify then refreshes it.
		adapter = new HistoryReportAdapter(defaultActivity, dataList,viewMode);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		// The map must be filled before initViewMode, because the convert methods look up each
		// date in it.
		mapData = getMapData();
		initTab();
		initViewMode(null);
		
		return view;
	}
	
	private void findViewAll() {
		detailBtn = (Button)view.findViewById(R.id.aidu_history_detail_btn);
		detailBtn.setOnClickListener(this);
		detailBtn.setOnTouchListener(Effect_Click.getInstance());
		historyTypeBtn = (Button)view.findViewById(R.id.aidu_history_sporttype_btn);
		historyTypeBtn.setOnClickListener(this);
		historyTypeBtn.setOnTouchListener(Effect_Click.getInstance());
		allDistanceTv = (TextView)view.findViewById(R.id.aidu_history_all_distance_tv);
		allTimeTv = (TextView)view.findViewById(R.id.aidu_history_all_time_tv);
		allCalTv = (TextView)view.findViewById(R.id.aidu_history_all_cal_tv);
		totalDayTv = (TextView)view.findViewById(R.id.aidu_history_total_day_tv);
		beginDateTv = (TextView)view.findViewById(R.id.aidu_history_begindate_tv);
		endDateTv = (TextView)view.findViewById(R.id.aidu_history_endate_tv);
		distanceTv = (TextView)view.findViewById(R.id.aidu_history_distance_tv);
		timeTv = (TextView)view.findViewById(R.id.aidu_history_time_tv);
		calTv = (TextView)view.findViewById(R.id.aidu_history_cal_tv);
		gallery = (Gallery)view.findViewById(R.id.aidu_history_report_gallery);
		
		dayTV = (TextView)view.findViewById(R.id.aidu_history_tab_day_tv);
		dayTV.setOnClickListener(this);
		weekTV = (TextView)view.findViewById(R.id.aidu_history_tab_week_tv);
		weekTV.setOnClickListener(this);
		imageView = (ImageView) view.findViewById(R.id.aidu_history_im_selector);
		
		drawerUp = (ImageButton)view.findViewById(R.id.aidu_history_drawer_up);
		drawerUp.setOnClickListener(this);
		drawerDown = (ImageButton)view.findViewById(R.id.aidu_history_drawer_down);
		drawerDown.setOnClickListener(this);
		div = view.findViewById(R.id.below_titlebar_div);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViewMode(String date){
		// Mode 0 lists every date in the range and builds one item per day; otherwise it lists the
		// first date of each week and builds one item per week.
		if(viewMode == 0){
			dateList = DateUtil.getDateString2(startDate, finishDate);
			historyDataConvert();
		}else{
			dateList = DateUtil.getWeekFirstDateString(startDate,finishDate);
			historyDataConvert2();
		}
		// On an empty list nothing is selected and itemData keeps its earlier value; if that is
		// still null, the detail button shows a notice instead.
		if(dataList.size()>0){
			int i = dataList.size()-1;
			itemData = dataList.get(i);
			// The last item in the list is selected, so opening or switching tabs always lands on
			// the end of the range.
			gallery.setSelection(i);
			changeTxt();
		}
	}
	
	private void clickTV(int i){
		// Slides from the old tab's slot to the new one, each slot half the screen wide: on a
		// 720-pixel screen, going from day to week moves the indicator from 0 to 360 pixels, and
		// fillAfter keeps it there.
		TranslateAnimation animation = new TranslateAnimation(currentindex* width/2,
				i* width/2, 0, 0);
	    animation.setDuration(100);
		animation.setFillAfter(true);  
		imageView.startAnimation(animation);  
		currentindex = i;
	}

	
	private void initTab(){
		Bitmap bit = BitmapFactory.decodeResource(defaultActivity.getResources(),R.drawable.aidu_history_selector);
		int imgWidth = bit.getWidth();
		// Centres the indicator inside the first half-screen slot: with width 720 and an image 160
		// wide, start is (360 - 160) / 2 = 100.
		int start = (width/2 - imgWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(start, 0);
		imageView.setImageMatrix(matrix);
	}
	
	/**
	 * This returns null when there is no database or the query throws (which the user is told).
	 * getMapData turns null into an empty map.
	 */
	private List<SportDayData> getDbData(){
		List<SportDayData> list = null;
		try {
			if(AiduApplication.db!=null){
				list = AiduApplication.db.findAll(SportDayData.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
			VDNotic.alert(defaultActivity, R.string.sys_operation_error);
		}
		return list;
	}
	
	/**
	 * Keys are each record's date string, so the date strings from DateUtil must use the same
	 * format to match; a repeated date keeps the last record read.
	 */
	private Map<String,SportDayData> getMapData(){
		List<SportDayData> list = getDbData();
		Map<String,SportDayData> map = new HashMap<String, SportDayData>();
		if(list!=null){
			for(SportDayData sd : list){
				map.put(sd.getDate(), sd);
			}
			return map;
		}
		return map;
	}
	
	/**
	 * 数据转换 确定每天的起止日
	 */
	private void historyDataConvert(){
		// Cleared and refilled in place rather than replaced, because the adapter keeps a
		// reference to this list.
		dataList.clear();
		SportDayData sport;
		
		double allDistance = 0.0;
		double allCal = 0.0;
		int allTime = 0;
		
		for(String date:dateList){
			HistoryDataViewItem data = new HistoryDataViewItem();
			sport = mapData.get(date);
			data.setBeginDate(date);
			data.setEndDate(date);
			// Dates with no record still get an item carrying only their dates, so the gallery has
			// one entry per day, while the totals add only recorded days.
			if(sport!=null){
				data.setCal(sport.getTotalCal());
				data.setDistance(sport.getTotalDistance());
				data.setDaySteps(sport.getSteps());
				data.setDayGoal(sport.getGoalSteps());
				data.setTime(sport.getTimes());
				allDistance +=sport.getTotalDistance();
				allCal +=sport.getTotalCal();
				allTime +=sport.getTimes();
			}
			dataList.add(data);
		}
		//数据统计
		dataView.setAllCal(allCal);
		dataView.setAllDistance(allDistance);
		dataView.setAllTime(allTime);
		adapter.myNotify(dataList,viewMode);
	}
	
	/**
	 * 数据转换 确定每周的起止日
	 */
	private void historyDataConvert2(){
		dataList.clear();
		SportDayData sport;
		Calendar cal;
		
		double allDistance = 0.0;
		double allCal = 0.0;
		int allTime = 0;
		
		for(String date:dateList){
			cal = Calendar.getInstance();
			// Each entry is a week's first date; getDateString with 6 yields the days that are
			// looked up in the map.
			cal.setTime(DateUtil.toDate10(date));
			List<String> weekDays = DateUtil.getDateString(cal,6);
			String endDate = date;
			double distance = 0.0;
			double calorie = 0.0;
			int time = 0;
			// Goal starts at 1, so a week's goal is one more than the sum of its recorded goals:
			// two days at 10000 each give 20001, and a week with no records gives 1.
			int goal = 1;
			int step = 0;
			for(String w:weekDays){
				sport = mapData.get(w);
				if(sport !=null){
					distance +=sport.getTotalDistance();
					calorie +=sport.getTotalCal();
					time +=sport.getTimes();
					goal +=sport.getGoalSteps().intValue();
					step += sport.getSteps();
				}
				// endDate ends as the last day listed, or stays the week's first date if the list
				// is empty.
				endDate = w;	
			}
			//每周数据
			HistoryDataViewItem data = new HistoryDataViewItem();
			data.setBeginDate(date);
			data.setEndDate(endDate);
			data.setCal(calorie);
			data.setDayGoal(goal);
			data.setDaySteps(step);
			data.setDistance(distance);
			data.setTime(time);
			dataList.add(data);
			// Overall totals are the sum of the weekly sums.
			allDistance = allDistance+data.getDistance();
			allCal = allCal+data.getCal();
			allTime = allTime+data.getTime();
		}
		//数据统计
		dataView.setAllCal(allCal);
		dataView.setAllDistance(allDistance);
		dataView.setAllTime(allTime);
		adapter.myNotify(dataList,viewMode);
	}
	
	/**
	 * 更新历史数据文字
	 */
	private void changeTxt(){
		// Needs itemData to be set; both callers assign it just before calling.
		allDistanceTv.setText(dataView.displayAllDistance());
		allCalTv.setText(dataView.displayAllCal());
		allTimeTv.setText(dataView.displayAllTime());
		totalDayTv.setText(dataView.getTotalDay()+"");
		
		distanceTv.setText(itemData.displayDistance());
		calTv.setText(itemData.displayCal());
		timeTv.setText(itemData.displayTime());
		
		beginDateTv.setText(itemData.getBeginDate());
		endDateTv.setText(itemData.getEndDate());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// position indexes dataList directly because the adapter displays that list.
		itemData = dataList.get(position);
		changeTxt();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.aidu_history_sporttype_btn:
			typeSelect = new HistoryTypeSelectWindow(defaultActivity, 0, new HistoryTypeSelectWindow.HistoryTypeChange() {			
				@Override
				public void changeCallBack() {
					// Replaces the fragment in the content container with the sleep history
					// screen.
					FragmentTransaction ft= defaultActivity.getSupportFragmentManager().beginTransaction();
					HistorySleepFragment historySleepFragment = new HistorySleepFragment();
					ft.replace(R.id.content, historySleepFragment);
					ft.commit();
				}
				
			});
			// The popup opens directly under the title bar.
			typeSelect.showAsDropDown(view.findViewById(R.id.titlebar), 0, 0);
			break;
		case R.id.aidu_history_detail_btn:
			if(itemData!=null){
				intent = new Intent();
				intent.putExtra("beginDate", itemData.getBeginDate());
				intent.putExtra("endDate",itemData.getEndDate());
				intent.setClass(defaultActivity, HistoryDetailActivity.class);
				startActivity(intent);
				// Disabled after launching so repeated taps cannot open several detail screens;
				// onResume enables it again.
				detailBtn.setEnabled(false);
			}else{
				VDNotic.alert(defaultActivity, R.string.aidu_history_no_detail);
			}
			break;
		case R.id.aidu_history_tab_day_tv:
			// The indicator slides before viewMode changes; initViewMode then rebuilds the list
			// for the new mode and reselects its last item.
			clickTV(0);
			viewMode = 0;
			// The chosen tab takes the first colour and the other tab the second; the week case
			// swaps them.
			dayTV.setTextColor(0xff1eb5ad);
			weekTV.setTextColor(0xff000000);
			initViewMode(null);
			break;
		case R.id.aidu_history_tab_week_tv:
			clickTV(1);
			viewMode = 1;
			dayTV.setTextColor(0xff000000);
			weekTV.setTextColor(0xff1eb5ad);
			initViewMode(null);
			break;
		case R.id.aidu_history_drawer_up:
			// Collapsing hides the section below the title bar and shows only the down button; the
			// next case reverses both.
			div.setVisibility(View.GONE);
			drawerUp.setVisibility(View.GONE);
			drawerDown.setVisibility(View.VISIBLE);
			break;
		case R.id.aidu_history_drawer_down:
			div.setVisibility(View.VISIBLE);
			drawerUp.setVisibility(View.VISIBLE);
			drawerDown.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the button that was disabled when the detail screen was opened.
		detailBtn.setEnabled(true);
	}
}
