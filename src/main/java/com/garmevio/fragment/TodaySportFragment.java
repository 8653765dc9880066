/*
 * Shows one day's step totals, goal progress and single sport sessions on a pager page, and syncs
 * them from a connected device. Each day change calls preSportData. It inflates a new page, points
 * the widget fields at it, loads the day from the local database and appends the page to views,
 * and the pager then jumps to that last index. A refresh sends message 1 to handler, which asks
 * bleManager for hourly data. updateDayData saves and uploads that day and then sends message 3 to
 * fetch sessions, which allOnceSport fills in and stores before the page and list reload.
 * currentDate is shared by every step and decides which day is read, shown and linked.
 */
package com.garmevio.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;
import com.garmevio.activity.SportDetailActivity;
import com.garmevio.activity.SportReportActivity;
import com.garmevio.activity.SportTodayShareActivity;
import com.garmevio.adapter.SportDataItemAdapter;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.SportData;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.view.RoundProgressBar;
import com.galnebex.view.UserViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodaySportFragment extends BaseFragment {
	private LayoutInflater inflater;
	private Button comeBackTodayBtn;
	private UserViewPager vPager;
	private VpAdapter vp;
	/**
	 * Always equals the last index of views, because every day change appends a page and then
	 * increments this.
	 */
	private int currentIndex=0;

	private String currentDate;//当前日期
	private String today;//今天日期

	private ImageButton preBtn,nextBtn;
	
	private TextView titleDate;
	private TextView todaySportStepsTV;
	private TextView todaySportCalTV;
	private TextView todaySportStepsMiniTV;
	private TextView todaySportKmTV;
	private TextView todaySportPercentTV;
	private TextView todaySportGoalTV;
	private ImageButton todaySportReport;
	private ImageButton todaySportRefreshBtn;
	private ImageButton shareBtn;

	private RoundProgressBar bar;
	private ListView todaySportListView;
	
	private SportDataItemAdapter adapter;

	//记录当前页面数据
	SportDayData currentDisplayData;

	/**
	 * Runs UI work on the main thread by command: 0 reloads the session list for currentDate, 1
	 * starts a device sync or warns when none is set, 2 posts the given map, and 3 requests all
	 * single sport records.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int handlerCmd = msg.what;
			if (handlerCmd == 0) {
				try {
					if(AiduApplication.db != null){
						// currentDate is read when the message runs, not when it was sent.
						List<SportDataItem> temp = AiduApplication.db.findAll(Selector.from(SportDataItem.class).where("date", "=", currentDate));
						adapter.myNotifyData(temp);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else if(handlerCmd == 1){
				if(AiduApplication.currentDevice == null){
					VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect, Toast.LENGTH_SHORT);
				}else{
					Animation operatingAnim = AnimationUtils.loadAnimation(defaultActivity, R.anim.refush);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					todaySportRefreshBtn.startAnimation(operatingAnim);
					// The spin started above is cleared only in updateDayData, when it receives
					// non-null data.
					bleManager.doSyncDataPerHour(updateDayData,true);
				}
			}else if(handlerCmd == 2){
				Map<String,String> map = (Map<String, String>) msg.obj;
				if(map != null){
					httpClient.sendPost("http://203.0.113.1:8001/Handler/MovementDay/Chartdata.ashx", map);
				}
			}else if(handlerCmd == 3){
				bleManager.doSendAllOnceSports(allOnceSport,true);
			}
		}
	};
	/**
	 * Turns device data into a day record, redraws the page if that day is shown, stores and
	 * uploads it, and then chains the session request.
	 */
	private BleService.SyncDayDataListener updateDayData = new BleService.SyncDayDataListener() {
		@Override
		public void callback(int flag, SportData sportData) {
			if(sportData != null){
				SportDayData dayData = new SportDayData();
				//修改日期
				dayData.setDate(sportData.getDate());
				//修改时间
				dayData.setTimes(sportData.getDuration() * 60);
				//修改步数
				int steps = sportData.getSteps();
				// Calories and distance below come from getCal and getDistance applied to this
				// step count.
				dayData.setSteps(steps);
				//修改每小时数据
				String hourSteps = Arrays.toString(sportData.getDatas());
				// Arrays.toString gives text such as "[12, 0, 340]". The brackets are stripped
				// before upload, leaving "12, 0, 340".
				dayData.setHourSteps(hourSteps);
				//修改卡路里
				dayData.setTotalCal(getCal(steps));
				//修改公里数
				dayData.setTotalDistance(getDistance(steps));
				//更新目标
				dayData.setGoalSteps(setting.getSportGoal());
				//更新页面 (only while this day is the one shown)
				if(dayData.getDate().equals(currentDate)){
					// A sync that finishes after the user switched days is still saved and
					// uploaded, but the page now shown is left alone.
					changeText(dayData);
				}
				//停止刷新动画
				todaySportRefreshBtn.clearAnimation();
				try {
					// getTodayDataDetail reads this row back by date as id, so syncing the same
					// day again replaces it.
					AiduApplication.db.saveOrUpdate(dayData);
					Map<String,String> map = new HashMap<String, String>();
					map.put("userId", userInfo.getUserId());
					if(dayData.getHourSteps() != null) {
						map.put("data", dayData.getHourSteps().replace("[", "").replace("]", ""));
					}else{
						map.put("data", "");
					}
					map.put("dayTime", dayData.getDate());
					new UloadDaySportData().execute(map);
					// Session records are requested only after the day totals are stored, so the
					// two device transfers run one after the other.
					handler.sendEmptyMessage(3);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Null or empty lists are ignored. Otherwise each session gets values derived from the user's
	 * weight, stature and sex, the batch is stored, and getTodayDataDetail redraws the page and
	 * reloads the list.
	 */
	private BleService.AllOnceSportListener allOnceSport = new BleService.AllOnceSportListener() {
		@Override
		public void callback(int flag, List<SportDataItem> lists) {
			if( lists != null && lists.size()>0) {
				/**
				 * 计算卡路里和公里数以及平均速度
				 */
				for (SportDataItem sportDataItem : lists) {
					int steps = sportDataItem.getSteps();
					sportDataItem.setCalorie(CommUtils.getCal(steps, userInfo.getWeights()));
					sportDataItem.setDistance(CommUtils.getDistance(steps, userInfo.getStature(), userInfo.getSex()));
					// Speed uses the distance set just above, so these two lines must stay in this
					// order.
					sportDataItem.setSpeed(CommUtils.formatFloat(CommUtils.averageSpeed(sportDataItem.getDistance(), sportDataItem.getSportTime())));
					sportDataItem.setTileName(CommUtils.getString(defaultActivity, R.string.aidu_today_no_location));
				}
				try {
					AiduApplication.db.saveOrUpdateAll(lists);
					getTodayDataDetail();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private List<View> views = new ArrayList<View>();

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// inflater, titleDate, the refresh button and the back-to-today button must be set before
		// preSportData, because it calls changeText, which uses them.
		view = inflater.inflate(R.layout.today_sport, container,false);
		this.inflater=inflater;

		today=CommUtils.getDate10(new Date());

		// A date given through setCurrentDate before the view is built is kept; otherwise the page
		// opens on today.
		if(currentDate == null || currentDate.equals("")){
			currentDate = today;
		}
		titleDate = (TextView)view.findViewById(R.id.aidu_sport_title_date);
		titleDate.setText(R.string.aidu_today_sport_title);
		//刷新按钮
		todaySportRefreshBtn = (ImageButton)view.findViewById(R.id.aidu_today_sport_refresh);
		comeBackTodayBtn = (Button) view.findViewById(R.id.aidu_today_sport_today);
		vPager=(UserViewPager) view.findViewById(R.id.aidu_today_sport_viewpager);
		// Builds page 0 before the adapter exists, so the adapter starts with one view.
		preSportData();
		vp=new VpAdapter();
		vPager.setAdapter(vp);
		vPager.setCurrentItem(currentIndex);
		vPager.setOnPageChangeListener(null);
		// Swiping is off; days change only through the buttons, which append a page and move to
		// it.
		vPager.setScrollble(false);
		//刷新按钮监听
		todaySportRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		//返回今天
		comeBackTodayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comeBackToday();
			}
		});

		return view;
    }

	//返回今天
	public void comeBackToday(){
		// Does not return to an earlier page: a new page for today is appended like any other day
		// change.
		currentDate = today;
		preSportData();
		vp.notifyDataSetChanged();
		currentIndex++;
		vPager.setCurrentItem(currentIndex);
	}


	/**
	 * Loads currentDate's record, or a blank one carrying the goal from settings when no row
	 * exists, into the current page.
	 */
	private void getTodayDataDetail(){
		SportDayData dayData = null;
		try {
			if(AiduApplication.db != null){
				dayData = AiduApplication.db.findById(SportDayData.class,currentDate);
				if(dayData == null){
					dayData = new SportDayData();
					dayData.setDate(currentDate);
					dayData.setGoalSteps(setting.getSportGoal());
				}
				changeText(dayData);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Sent even when the database is missing, because the handler checks it again before
		// querying.
		handler.sendEmptyMessage(0);
	}
	
	private void refresh(){
		handler.sendEmptyMessage(1);
	}
	
	private void changeText(SportDayData dayData){
		// Kept for the share button, so it always holds the newest page's day.
		currentDisplayData = dayData;
		int steps = dayData.getSteps();
		todaySportStepsTV.setText(steps + "");
		todaySportStepsMiniTV.setText(steps + "");
		todaySportCalTV.setText(CommUtils.formatFloat1(dayData.getTotalCal()));
		todaySportKmTV.setText(CommUtils.formatFloat(dayData.getTotalDistance()));
		Integer goal = dayData.getGoalSteps();
		// A record with no stored goal, or a goal of 0, falls back to the goal from settings.
		if(goal == null || goal == 0){
			goal = setting.getSportGoal();
		}
		todaySportGoalTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_today_sport_goal,""+goal));
		todaySportPercentTV.setText(showResult(steps,goal));

		//如果当前日期不是今天，显示日期，但是没有刷新按钮
		if(currentDate.equals(today)){
			// Today hides the next-day and back-to-today buttons and shows refresh; any other day
			// shows its date and hides refresh.
			titleDate.setText(R.string.aidu_today_sport_title);
			nextBtn.setVisibility(View.GONE);
			todaySportRefreshBtn.setVisibility(View.VISIBLE);//添加刷新按钮
			comeBackTodayBtn.setVisibility(View.GONE);
		}else{
			titleDate.setText(dayData.getDate());
			nextBtn.setVisibility(View.VISIBLE);
			todaySportRefreshBtn.setVisibility(View.GONE);
			comeBackTodayBtn.setVisibility(View.VISIBLE);
		}

	}
	
	private String showResult(int steps,int goal){
		String text;
		// Scaled to hundredths of a percent on the bar's 0 to 10000 range. For example, 4500 steps
		// with a 9000 goal give 5000, half the bar.
		int target = steps*10000/(goal==0?setting.getSportGoal():goal);
		// The bar of this page; a later day's page replaces the field while this runs.
		final RoundProgressBar pageBar = bar;
		//动画
		new Thread(new Runnable(){
			// Each call starts its own thread with its own counter.
			private int progress = 0;
			@Override
			public void run() {
				int limit = 10000;
				// The bar stops at full when over goal: 12000 steps of 10000 give a target of
				// 12000 but a limit of 10000.
				if(target <= 10000){
					limit = target;
				}
				// Advances 300 every 30 ms. For a limit of 5000 it goes 300, 600 and so on to
				// 4800, then 5100 is clamped to 5000 and the loop breaks after 17 ticks.
				while (progress <= limit) {
					progress += 300;
					if (progress > limit) {
						progress = limit;
					}
					pageBar.setProgress(progress);
					try {
						Thread.sleep(30);  //进度条进度
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(progress == limit){
						break;
					}
				}
			}
		}).start();
		try{
			// Without a device the text only reports that, whatever the step count.
			if(AiduApplication.currentDevice == null){
				text = CommUtils.getString(defaultActivity, R.string.aidu_ble_not_conntect);
			}else{
				// A target of 5000 becomes 50.0. Only values above 100 switch to the completed
				// text, so exactly 100 shows as 100%.
				double percent = target/100.0;
				if(percent > 100){
					text = CommUtils.getString(defaultActivity, R.string.aidu_today_sport_goal_complete);
				}else{
					text = CommUtils.getStringFormat(defaultActivity, R.string.aidu_today_sport_goal_finish,CommUtils.formatFloat(percent)+"%");
				}
			}
		}catch(Exception e){
			// Any failure while building the text falls back to the not-connected message.
			text = CommUtils.getString(defaultActivity, R.string.aidu_ble_not_conntect);
		}
		return text;
	}

	//此方法没有刷新View
	public void preSportData(){
		// Each call inflates a fresh page and moves every page field, the bar and the adapter onto
		// it. Older pages keep their widgets but are no longer written to.
		View todayView = inflater.inflate(R.layout.today_sport_vp, null);
		todaySportStepsTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_steps);
		todaySportCalTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_cal);
		todaySportStepsMiniTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_steps_mini);
		todaySportKmTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_km);
		todaySportPercentTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_percent);
		todaySportGoalTV = (TextView)todayView.findViewById(R.id.aidu_today_sport_goal);
		todaySportListView = (ListView)todayView.findViewById(R.id.aidu_today_sport_list);
		todaySportReport = (ImageButton)todayView.findViewById(R.id.aidu_today_sport_report);
		shareBtn = (ImageButton) todayView.findViewById(R.id.aidu_sport_title_share);
		bar = (RoundProgressBar) todayView.findViewById(R.id.aidu_today_sport_progress);
		bar.setMax(10000);//设置进度条100%最大值
		adapter = new SportDataItemAdapter(defaultActivity);
		todaySportListView.setAdapter(adapter);
		//设置ListView点击事件
		todaySportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("sportDataItem",adapter.getListData().get(position));
				intent.putExtras(bundle);
				intent.setClass(defaultActivity, SportDetailActivity.class);
				startActivity(intent);
			}
		});
		//进度条点击监听
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = defaultActivity.getSupportFragmentManager().beginTransaction();//使用ft来进行fragment之间的replace操作
				TodaySleepFragment tf = new TodaySleepFragment();
				// The sleep view opens on the same day as this page.
				tf.setCurrentDate(currentDate);
				ft.replace(R.id.content, tf);
				ft.commit();
			}
		});

		// 设置跳转活动详情的监听
		todaySportReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(defaultActivity, SportReportActivity.class);
				intent.putExtra("userid", userInfo.getUserId());
				intent.putExtra("date", currentDate);
				startActivity(intent);
			}
		});
		//设置点击事件
		nextBtn=(ImageButton) todayView.findViewById(R.id.aidu_sport_nextDay);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forward moves stop at today, so no page is made for a later date.
				if (!currentDate.equals(today)) {
					getNextDay();
					preSportData();
					vp.notifyDataSetChanged();
					currentIndex++;
					vPager.setCurrentItem(currentIndex);
				}
			}
		});

		preBtn=(ImageButton) todayView.findViewById(R.id.aidu_sport_preDay);
		preBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no lower limit; each press goes back one day.
				getPreDay();
				preSportData();
				vp.notifyDataSetChanged();
				currentIndex++;
				vPager.setCurrentItem(currentIndex);

			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Shares whatever changeText stored last, which is the newest page's record.
				bundle.putSerializable("currentDisplayData",currentDisplayData);
				intent.putExtras(bundle);
				intent.setClass(defaultActivity, SportTodayShareActivity.class);
				startActivity(intent);
			}
		});

		// Runs before the page joins views, so its widgets are filled first. It needs nextBtn,
		// which is assigned above, because changeText uses it.
		getTodayDataDetail();

		views.add(todayView);
	}
	private void getPreDay(){
		// Date strings are produced by getDate10 and shifted by CommUtils.addDay.
		currentDate = CommUtils.addDay(currentDate, -1);
	}

	private void getNextDay(){
		currentDate = CommUtils.addDay(currentDate, 1);
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		// Takes effect only when set before intitView runs, because only that method reads it to
		// pick the first day.
		this.currentDate = currentDate;
	}

	private Handler refreshDataHandler = new Handler();
	
	@Override
	public void onResume() {
		VDLog.i("TodaySportFragment", "TodaySportFragment 获取焦点执行方法 onResume（） ");
		super.onResume();
		// Returning to the fragment syncs automatically, but only when a device is set and today
		// is shown.
		if(AiduApplication.currentDevice != null && !"".equals(AiduApplication.currentDevice) && currentDate.equals(today)){
			refresh();
		}
	}

	@Override
	public void onPause() {
		VDLog.i("TodaySportFragment", " TodaySportFragment 失去焦点执行方法 onPause（） ");
		super.onPause();	
	}

	/**
	 * Refreshes, then reposts itself every 3000 ms for as long as a device stays set.
	 */
	private Runnable refreshDataRunable = new Runnable() {
		@Override
		public void run() {
			 VDLog.i("TodaySportFragment", " TodaySportFragment 开始刷新数据 ");
			 refresh();
			if(AiduApplication.currentDevice != null && !"".equals(AiduApplication.currentDevice)){
				refreshDataHandler.postDelayed(this, 3000);
			}
		}
	};

	/**
	 * Posts one day's hourly steps off the main thread.
	 */
	private class UloadDaySportData extends AsyncTask<Map<String,String>, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			VDLog.i("TodaySportFragment","开始上传");
		}

		@Override
		protected String doInBackground(Map<String, String>... map) {
			// map[0] is the userId, data and dayTime map built in updateDayData.
			return httpClient.sendPost("http://203.0.113.1:8001/Handler/MovementDay/Chartdata.ashx", map[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			RequestResult requestResult = JSON.parseObject(result, RequestResult.class);
		}
	}
	/**
	 * Pages are only ever appended to views, and the pager shows them by position.
	 */
	private class VpAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so the comparison is by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}
}
