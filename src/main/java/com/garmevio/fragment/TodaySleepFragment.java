/*
 * Shows one day's sleep summary and lets the user step between days, one pager page per day. Each
 * visit builds a fresh page with preSportData: it inflates the layout, wires the buttons, loads
 * that date's record from the local database and appends the page to views. Each navigation
 * changes currentDate, builds a page, increments currentIndex and moves the pager to the new page.
 * The handler runs three commands: 0 loads the stage items for currentDate, 1 starts a device
 * sleep sync, and 2 posts a map. The sync listener turns device data into a SleepDayData with
 * clock times, shows it if it is today's, and stores it.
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
import com.garmevio.activity.SleepReportActivity;
import com.garmevio.adapter.SleepStatusItemAdapter;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.SleepData;
import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.ble.entity.SleepItem;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.view.RoundProgressBar;
import com.galnebex.view.UserViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TodaySleepFragment extends BaseFragment
{

    private TextView sleepTimeHourTV;

    private TextView sleepTimeMinTV;

    private TextView deepSleepTimeTV;

    private TextView lightSleepTimeTV;

    private TextView sleepQualityTV;

    private TextView sleepGoalTV;

    private TextView titleDate;

    private ListView todaySleepListView;

    private ImageButton todaySleepRefreshBtn;

    private Button comeBackTodayBtn;

    private VpAdapter vp;

    private UserViewPager vPager;

    /**
     * Pages of the pager; the shown code only appends to it, one page per built day, and never
     * removes from it.
     */
    private List<View> views = new ArrayList<View>();

    private SleepStatusItemAdapter adapter;

    private LayoutInflater inflater;

    private ImageButton nextBtn;

    private ImageButton preBtn;

    /**
     * Date shown on the current page, in the string form produced by CommUtils.getDate10 and
     * consumed by CommUtils.addDay; it is kept across view recreation unless empty.
     */
    private String currentDate;

    private String today;

    private RoundProgressBar bar;

    private TextView todaySleepPercentTV;

    /**
     * Record behind the newest page; replaced by each database load or device sync, and read when
     * the report activity is opened.
     */
    private SleepDayData currentSleepData;

    /**
     * Pager position to show; starts at 0 for the first page and is incremented after every page
     * appended, so it follows the newest page.
     */
    private int currentIndex = 0;

    @Override
    public View intitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.today_sleep, container, false);
        this.inflater = inflater;
        // Recomputed on every view creation, so a view built after midnight treats the new day as
        // today.
        today = CommUtils.getDate10(new Date());
        //首次加载，加载的日期为当前日，不为当前日期说明已经加载过了
        if (currentDate == null || currentDate.equals(""))
        {
            currentDate = today;
        }
        titleDate = (TextView) view.findViewById(R.id.aidu_sleep_title_date);
        titleDate.setText(R.string.aidu_today_sleep_title);
        todaySleepRefreshBtn = (ImageButton) view.findViewById(R.id.aidu_today_sleep_refresh);
        comeBackTodayBtn = (Button) view.findViewById(R.id.aidu_today_sleep_today);
        vPager = (UserViewPager) view.findViewById(R.id.aidu_today_sleep_viewpager);
        // Must run after the inflater is stored and before the adapter is set, so views already
        // holds the first page when the pager asks for its count.
        preSportData();
        vp = new VpAdapter();
        vPager.setAdapter(vp);
        vPager.setCurrentItem(currentIndex);
        // Swiping is turned off, so pages change only through the prev, next and today buttons,
        // each of which appends a new page.
        vPager.setOnPageChangeListener(null);
        vPager.setScrollble(false);

        todaySleepRefreshBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                refresh();
            }
        });
        comeBackTodayBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                comeBackToday();
            }
        });
        return view;
    }

    public void comeBackToday()
    {
        // Returning to today does not reuse an older page; it builds and appends another one.
        currentDate = today;
        preSportData();
        vp.notifyDataSetChanged();
        currentIndex++;
        vPager.setCurrentItem(currentIndex);
    }

    /**
     * Message codes: 0 fills the stage list from the database, 1 starts a sync or warns that no
     * device is connected, 2 posts the map carried in obj.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int handlerCmd = msg.what;
            if (handlerCmd == 0)
            {
                try
                {
                    if (AiduApplication.db != null)
                    {
                        // The adapter field points at the list of the most recently built page, so
                        // only that page's list is refreshed.
                        List<SleepItem> temp = AiduApplication.db.findAll(Selector.from(SleepItem.class)
                                .where("sleep_date", "=", currentDate));
                        currentSleepData.setListItem(temp);
                        adapter.myNotifyData(temp);
                    }
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }

            }
            else if (handlerCmd == 1)
            {
                if (AiduApplication.currentDevice == null)
                {
                    // Without a connected device no sync is started and the refresh button is left
                    // still.
                    VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect, Toast.LENGTH_SHORT);
                }
                else
                {
                    Animation operatingAnim = AnimationUtils.loadAnimation(defaultActivity, R.anim.refush);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    todaySleepRefreshBtn.startAnimation(operatingAnim);
                    // Results arrive in updateDaySleepData, which stops the spinning animation
                    // started just above.
                    bleManager.doSyncSleep(updateDaySleepData, true);
                }
            }
            else if (handlerCmd == 2)
            {
                // Senders of command 2 must put a Map of strings in obj; a null map is ignored.
                Map<String, String> map = (Map<String, String>) msg.obj;
                if (map != null)
                {
                    httpClient.sendPost("http://203.0.113.10:8001/Handler/MovementDay/UploadSleep.ashx", map);
                }
            }
        }
    };

    private BleService.SyncSleepListener updateDaySleepData = new BleService.SyncSleepListener()
    {

        @Override
        public void callback(int code, SleepData sleepData)
        {
            // Stops the refresh spin whether or not data came back.
            todaySleepRefreshBtn.clearAnimation();
            if (sleepData != null)
            {
                SleepDayData dayData = new SleepDayData();
                dayData.setDate(sleepData.getDate());
                dayData.setAllTimeMin(sleepData.getDuration());
                dayData.setSleepTimeMin(sleepData.getMinute_asleep());
                dayData.setAwakeCount(sleepData.getAwake_count());
                dayData.setEndSleepHour(sleepData.getEndHour());
                dayData.setEndSleepMin(sleepData.getEndMinute());
                // The start is the end time minus the total duration; for example an end of 07:30
                // with 480 minutes gives 23:30, from getStartHour and getStartMin.
                dayData.setStartSleepHour(getStartHour(dayData.getEndSleepHour(), dayData.getEndSleepMin(),
                        dayData.getAllTimeMin()));
                dayData.setStartSleepMin(getStartMin(dayData.getEndSleepHour(), dayData.getEndSleepMin(),
                        dayData.getAllTimeMin()));
                dayData.setDeepSleep(sleepData.getDeepSleepMin());
                dayData.setLightSleep(sleepData.getLightSleepMin());
                dayData.setGoalTime(setting.getSleepGoal());
                List<SleepItem> listItem = sleepData.getItems();
                int length = listItem.size();
                int started = 0;
                // Gives each stage an offset from sleep onset equal to the sum of earlier
                // durations; with a 23:30 onset and durations 90 and 60, the stages become
                // 23:30–01:00 and 01:00–02:00.
                for (int index = 0; index < length; index++)
                {
                    SleepItem item = listItem.get(index);
                    item.setStarted(started);
                    item.setStartTime(timeFormat(dayData.getStartSleepHour(), dayData.getStartSleepMin(),
                            item.getStarted()));
                    item.setEndTime(timeFormat(dayData.getStartSleepHour(), dayData.getStartSleepMin(),
                            item.getStarted() + item.getDuration()));
                    started = item.getStarted() + item.getDuration();
                }
                dayData.setListItem(listItem);
                currentSleepData = dayData;
                // The page is only refreshed for today's night with at least one stage; other
                // synced days are only stored.
                if (currentSleepData != null && currentSleepData.getDate().equals(today)
                        && currentSleepData.getListItem().size() > 0)
                {
                    changeText(dayData);
                    adapter.myNotifyData(currentSleepData.getListItem());
                }
                try
                {
                    // Stored under its date, which getTodayDataDetail later looks up with
                    // findById.
                    AiduApplication.db.saveOrUpdate(dayData);
                    AiduApplication.db.delete(SleepItem.class, WhereBuilder.b("sleep_date", "=", dayData.getDate()));// a night synced again replaces its stages
                    AiduApplication.db.saveAll(listItem);
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Loads the record for currentDate, or an empty one carrying only that date when none is
     * stored or the database is absent, then fills the page and asks the handler to load the stage
     * list.
     */
    private void getTodayDataDetail()
    {
        SleepDayData dayData = null;
        try
        {
            if (AiduApplication.db != null)
            {
                dayData = AiduApplication.db.findById(SleepDayData.class, currentDate);
            }
            if (dayData == null)
            {
                dayData = new SleepDayData();
                dayData.setDate(currentDate);
            }
            // The goal always comes from the current settings, not from the stored record.
            dayData.setGoalTime(setting.getSleepGoal());
            currentSleepData = dayData;
            changeText(dayData);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        // Sent even when the lookup failed, so the stage list is still queried.
        handler.sendEmptyMessage(0);
    }

    private void refresh()
    {
        handler.sendEmptyMessage(1);
    }

    /**
     * Fills the current page from a record; total minutes split into hours and minutes, so 450
     * shows as 7 and 30.
     */
    private void changeText(SleepDayData dayData)
    {
        int min = dayData.getAllTimeMin();
        sleepTimeHourTV.setText(getHour(min) + "");
        sleepTimeMinTV.setText(getMin(min) + "");
        deepSleepTimeTV.setText(CommUtils.getTimeFormat(dayData.getDeepSleep()));
        lightSleepTimeTV.setText(CommUtils.getTimeFormat(dayData.getLightSleep()));
        sleepQualityTV.setText(R.string.aidu_today_sleep_quality_well);
        sleepGoalTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_today_sleep_goal,
                dayData.getGoalTime() + ""));
        todaySleepPercentTV.setText(showResult(min, getMin(dayData.getGoalTime())));
        // Today shows the fixed title and the refresh button; a past day shows its date, the next
        // button and the back-to-today button.
        if (currentDate.equals(today))
        {
            titleDate.setText(R.string.aidu_today_sleep_title);
            nextBtn.setVisibility(View.GONE);
            todaySleepRefreshBtn.setVisibility(View.VISIBLE);
            comeBackTodayBtn.setVisibility(View.GONE);
        }
        else
        {
            titleDate.setText(dayData.getDate());
            nextBtn.setVisibility(View.VISIBLE);
            todaySleepRefreshBtn.setVisibility(View.GONE);
            comeBackTodayBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the status text and starts a progress animation; p is sleep over goal in hundredths
     * of a percent, so 420 of 480 minutes gives 8750, shown as 87.5 and filling the bar whose
     * maximum is 10000.
     */
    private String showResult(final int sleepTime, int goal)
    {
        // A zero goal falls back to the settings goal in hours times 60.
        goal = goal == 0 ? (int) (setting.getSleepGoal() * 60) : goal;
        final int p = sleepTime * 10000 / goal;
        // 进度条动画，逐步增加到目标进度
        new Thread(new Runnable()
        {
            private int progress = 0;

            @Override
            public void run()
            {
                // The bar stops at full even when the goal is exceeded; it climbs 300 units every
                // 30 ms until it reaches the target.
                int p2 = p > 10000 ? 10000 : p;
                while (progress <= p2)
                {
                    progress += 300;
                    progress = progress > p2 ? p2 : progress;
                    // 设置当前进度
                    bar.setProgress(progress);
                    try
                    {
                        Thread.sleep(30);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (progress == p2)
                    {
                        break;
                    }
                }
            }
        }).start();
        String string = "";
        try
        {
            // Without a connected device the text says so instead of giving a percentage.
            if (AiduApplication.currentDevice == null)
            {
                string = CommUtils.getString(defaultActivity, R.string.aidu_ble_not_conntect);
            }
            else
            {
                double pp = p / 100.00;
                // Above 100 percent the completion message replaces the percentage.
                if (pp > 100)
                {
                    string = CommUtils.getString(defaultActivity, R.string.aidu_today_sport_goal_complete);
                }
                else
                {
                    string = CommUtils.getStringFormat(defaultActivity, R.string.aidu_today_sport_goal_finish,
                            CommUtils.formatFloat(pp) + "%");
                }

            }
        }
        catch (Exception e)
        {
            string = CommUtils.getString(defaultActivity, R.string.aidu_ble_not_conntect);
        }
        return string;
    }

    /**
     * Builds one day page for currentDate and rebinds all page view fields to it, so later updates
     * reach only the newest page.
     */
    public void preSportData()
    {
        View todayView;
        todayView = inflater.inflate(R.layout.today_sleep_vp, null);
        sleepTimeHourTV = (TextView) todayView.findViewById(R.id.aidu_today_sleep_time_hour);
        sleepTimeMinTV = (TextView) todayView.findViewById(R.id.aidu_today_sleep_time_min);
        sleepGoalTV = (TextView) todayView.findViewById(R.id.aidu_today_sleep_goal);
        deepSleepTimeTV = (TextView) todayView.findViewById(R.id.aidu_today_deep_sleep_time);
        lightSleepTimeTV = (TextView) todayView.findViewById(R.id.aidu_today_light_sleep_time);
        sleepQualityTV = (TextView) todayView.findViewById(R.id.aidu_today_sleep_quality);
        todaySleepListView = (ListView) todayView.findViewById(R.id.aidu_today_sleep_status_list);
        todaySleepPercentTV = (TextView) todayView.findViewById(R.id.aidu_today_sleep_percent);
        bar = (RoundProgressBar) todayView.findViewById(R.id.aidu_today_sleep_progress);
        // Matches the hundredths-of-a-percent scale used by showResult.
        bar.setMax(10000);

        adapter = new SleepStatusItemAdapter(defaultActivity);
        todaySleepListView.setAdapter(adapter);
        todaySleepListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // Reads currentSleepData at click time, so the report shows the latest loaded or
                // synced record.
                b.putSerializable("sleepData", currentSleepData);
                intent.putExtras(b);
                intent.setClass(defaultActivity, SleepReportActivity.class);
                startActivity(intent);
            }
        });
        bar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Swaps this fragment for the activity view of the same date.
                FragmentTransaction ft = defaultActivity.getSupportFragmentManager().beginTransaction();
                TodaySportFragment sportFragment = new TodaySportFragment();
                sportFragment.setCurrentDate(currentDate);
                ft.replace(R.id.content, sportFragment);
                ft.commit();
            }
        });
        nextBtn = (ImageButton) todayView.findViewById(R.id.aidu_sleep_nextDay);
        nextBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Stepping forward is allowed only while the shown day is before today; stepping
                // back has no limit in this code.
                if (!currentDate.equals(today))
                {
                    getNextDay();
                    preSportData();
                    vp.notifyDataSetChanged();
                    currentIndex++;
                    vPager.setCurrentItem(currentIndex);
                }
            }
        });
        preBtn = (ImageButton) todayView.findViewById(R.id.aidu_sleep_preDay);
        preBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getPreDay();
                preSportData();
                vp.notifyDataSetChanged();
                currentIndex++;
                vPager.setCurrentItem(currentIndex);
            }
        });
        // 获取当天的数据信息
        getTodayDataDetail();
        // Appended after its data is loaded, so the pager shows the page already filled.
        views.add(todayView);
    }

    private void getPreDay()
    {
        // Moves one day back via CommUtils.addDay; the next line of each caller rebuilds the page.
        currentDate = CommUtils.addDay(currentDate, -1);
    }

    private void getNextDay()
    {
        currentDate = CommUtils.addDay(currentDate, 1);
    }

    /**
     * Serves the views list as pages; each page object is the view itself, hence the identity
     * check.
     */
    private class VpAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(views.get(position));
        }
    }

    public String getCurrentDate()
    {
        return currentDate;
    }

    /**
     * Called before the view is created, it makes the first page show this date instead of today.
     */
    public void setCurrentDate(String currentDate)
    {
        this.currentDate = currentDate;
    }

    /**
     * 获取小时
     */
    private int getHour(int min)
    {
        // Whole hours in a count of minutes: 450 gives 7.
        return min / 60;
    }

    /**
     * 获取分钟
     */
    private int getMin(int min)
    {
        // Remaining minutes: 450 gives 30.
        return min % 60;
    }

    /**
     * Hours as a fraction to whole minutes: 7.5 gives 450.
     */
    private int getMin(float hourmin)
    {
        return (int) (hourmin * 60);
    }

    /**
     * Start hour from end time and duration; when the start falls on the previous day, a day's
     * minutes are added before dividing, e.g. 07:30 less 480 is −30, giving (−30 + 1440) / 60 =
     * 23, and 01:00 less 480 gives 17.
     */
    private static int getStartHour(int endHour, int endMin, int sleepMin)
    {
        int startAllm = endHour * 60 + endMin;
        int minTemp = startAllm - sleepMin;
        int startH = minTemp / 60;
        System.out.println(startH);
        int startM = minTemp % 60;
        System.out.println(startM);
        if (minTemp < 0)
        {
            startH = (minTemp + 24 * 60) / 60;
        }
        return startH;
    }

    /**
     * Start minute of the same subtraction; Java's remainder keeps the sign, so −30 becomes −30 +
     * 60 = 30.
     */
    private static int getStartMin(int endHour, int endMin, int sleepMin)
    {
        int startAllm = endHour * 60 + endMin;
        int minTemp = startAllm - sleepMin;
        int startH = minTemp / 60;
        System.out.println(startH);
        int startM = minTemp % 60;
        System.out.println(startM);
        if (startM < 0)
        {
            startM = startM + 60;
        }
        return startM;
    }

    /**
     * 根据开始的小时和分钟格式化起始的时间
     * 
     * @param startH 开始小时
     * @param startM 开始分钟
     * @param started 开始时间，距离开始的分钟
     * @return
     */
    public String timeFormat(int startH, int startM, int started)
    {
        int h = getItemStartdHour(startH, startM, started);
        int m = getItemStartMin(startH, startM, started);
        return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m);
    }

    /**
     * 根据开始的小时和分钟计算某一阶段的小时
     * 
     * @param startH 开始小时
     * @param startM 开始分钟
     * @param started 次状态，距离开始的分钟
     * @return
     */
    public static int getItemStartdHour(int startH, int startM, int started)
    {
        // Wraps past midnight: 23:30 plus 90 minutes is 1500 total, giving hour 1.
        int total = (startH * 60) + startM + started;
        return (total / 60) % 24;
    }

    /**
     * 根据开始的小时和分钟计算某一阶段的分钟
     */
    public static int getItemStartMin(int startH, int startM, int started)
    {
        // Minute part of the same total: 1500 gives 0.
        int total = (startH * 60) + startM + started;
        return total % 60;
    }

    /**
     * Posts a map in the background, then parses the reply as a RequestResult and shows the
     * message mapped to its status; an unparsable reply that yields null shows nothing.
     */
    private class UploadDaySleepData extends AsyncTask<Map<String, String>, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            VDLog.i("TodaySleepFragment", "开始上传");
        }

        @Override
        protected String doInBackground(Map<String, String>... map)
        {
            return httpClient.sendPost("http://203.0.113.10:8001/Handler/MovementDay/Chartdata.ashx", map[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            RequestResult rs = JSON.parseObject(result, RequestResult.class);
            if (rs != null)
            {
                VDNotic.alert(defaultActivity, RequestErrorCode.getInstance().get(rs.getStatus()));
            }
        }
    }

    @Override
    public void onResume()
    {
        // Only logs before the base class handling; no data is reloaded on resume.
        VDLog.i("TodaySleepFragment", "TodaySleepFragment 获取焦点执行方法 onResume（） ");
        super.onResume();
    }
}
