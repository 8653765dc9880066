/*
 * Hosts the app's main screen: a left sliding menu with user info, device battery and link status,
 * and navigation buttons, plus a center frame that shows one fragment at a time. onCreate builds
 * the menu, loads the user's profile through setBaseData, shows the today-sport fragment and
 * registers a receiver for profile and device-status broadcasts. Menu clicks go through onClick to
 * replaceContent, which swaps the fragment and flips the menu. The fields spu and userInfo are
 * filled by setBaseData and read later by initBleShow and the cloud-data check, so setBaseData
 * must run first.
 */
package com.garmevio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.fragment.AllNoticFragment;
import com.garmevio.fragment.BaseFragment;
import com.garmevio.fragment.DiscoverFragment;
import com.garmevio.fragment.HistoryFragment;
import com.garmevio.fragment.SettingFragment;
import com.garmevio.fragment.SportFragment;
import com.garmevio.fragment.TodaySportFragment;
import com.garmevio.model.RequestResult4Download;
import com.garmevio.model.UserInfo;
import com.garmevio.service.AiduNoticService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.galnebex.cache.ImageCache;
import com.galnebex.common.VDLog;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.http.ImageDownload;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.utils.StringUtils;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
    
    SlidingMenu mSlidingMenu;

    Button todaySportBtn,sportBtn,historyBtn,noticBtn,cameraBtn,discoverTimeBtn;
    private Button bleSearchStatus;

    ProgressBar batteryBar;
    TextView batteryTV;
    View batteryDiv;
    
    FrameLayout content;
    
    /**
     * Last bound device address read from settings; a non-empty value selects the "connected"
     * label in initBleShow.
     */
    private String bindBleMac;
    
    /**
     * Kept across menu clicks so the sport screen reuses one fragment instance; the other screens
     * get a new fragment on each click.
     */
    private SportFragment sportFragment=null;
    
    // 基础信息发生变化广播接收器
    private BroadcastReceiver updateDataReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the two actions registered in onCreate: one reloads the profile, the other
            // refreshes the battery row and the device label.
            String action = intent.getAction();
            VDLog.i("MainActivity", "===================================================="+action);
            if (action.equals("action.aidu.refresh.basedata")) {
                setBaseData();
            }else if (action.equals("com.garmevio.ble.changestatus.main")) {
                if (AiduApplication.currentDevice!=null) {
                    // A status broadcast without a battery extra reads as 0, so it shows "0%" and
                    // an empty bar.
                    int battery = intent.getIntExtra("battery", 0);
                    batteryTV.setText(battery + "%");
                    batteryBar.setProgress(battery);
                    
                    batteryTV.setVisibility(View.VISIBLE);
                    batteryDiv.setVisibility(View.VISIBLE);
                }else {
                    batteryTV.setVisibility(View.GONE);
                    batteryDiv.setVisibility(View.GONE);
                }

                // The link label is refreshed on every status broadcast, whether or not a device
                // is present.
                initBleShow();
            }
        }
    };
    
    /**
     * Replaced on each setBaseData call; initBleShow depends on it, so it must be set before
     * onResume runs.
     */
    SharedPreferencesUtils spu;
    private UserInfo userInfo;
    private  ImageDownload imgDownload;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content view is set, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        setBehindContentView(R.layout.main_left_menu);
        setContentView(R.layout.main_center);
        
        mSlidingMenu.setSlidingEnabled(true);
        // Margin touch mode lets the menu be dragged open only from the screen edge, not from
        // anywhere on the content.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置偏移量
        mSlidingMenu.setBehindScrollScale(0.75f);// 设置缩放
        mSlidingMenu.setFadeDegree(0.25f);// 设置褪去的程度
        mSlidingMenu.setBackgroundImage(R.drawable.menu_bg);//背景

        mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Grows the menu from 0.75 when closed to 1.0 when fully open; at half open, 0.5 *
                // 0.25 + 0.75 = 0.875.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                // A negative x pivot anchors the scaling left of the canvas, so the menu appears
                // to grow in from the left side.
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });
        mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Shrinks the content from 1.0 when closed to 0.75 when the menu is fully open,
                // pivoting on the left edge at mid-height.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0,
                        canvas.getHeight() / 2);
            }
        });
        
        bleSearchStatus = (Button) findViewById(R.id.left_menu_conn_devices);
        bleSearchStatus.setOnClickListener(this);
        
        todaySportBtn = (Button) findViewById(R.id.left_menu_todaysport);
        todaySportBtn.setOnClickListener(this);
        // Matches the today-sport fragment that onCreate shows first, so the selected button
        // agrees with the visible screen.
        todaySportBtn.setSelected(true);
        
        sportBtn=(Button) findViewById(R.id.left_menu_sport);
        sportBtn.setOnClickListener(this);
        
        historyBtn=(Button) findViewById(R.id.left_menu_history);
        historyBtn.setOnClickListener(this);
        
        noticBtn=(Button) findViewById(R.id.left_menu_allnotic);
        noticBtn.setOnClickListener(this);

        cameraBtn=(Button) findViewById(R.id.left_menu_camera);
        cameraBtn.setOnClickListener(this);
        
        discoverTimeBtn=(Button) findViewById(R.id.left_menu_discover);
        discoverTimeBtn.setOnClickListener(this);
        
        findViewById(R.id.left_menu_setting).setOnClickListener(this);

        //电池电量
        batteryTV=(TextView)findViewById(R.id.left_menu_battery_tv);
        batteryBar=(ProgressBar)findViewById(R.id.left_menu_battery_bar);
        batteryDiv=findViewById(R.id.left_menu_battery_div);

        // Must run before the cloud-data check below, which reads userInfo, and before onResume,
        // which needs spu.
        setBaseData();
        
        content=(FrameLayout)findViewById(R.id.content);
        
        // replaceContent also flips the menu state, so this first call changes whether the menu
        // starts open.
        replaceContent(new TodaySportFragment());
 
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.aidu.refresh.basedata");
        intentFilter.addAction("com.garmevio.ble.changestatus.main");
        registerReceiver(updateDataReceive, intentFilter);

        Intent noticServiceIntent = new Intent(MainActivity.this, AiduNoticService.class);
        // The service is started with each creation of this screen; a running service just
        // receives another start request.
        startService(noticServiceIntent);
        
        // 尚未检查过云端数据时进行检查
        if (!userInfo.isTempUpdateFlag()) {
            // Runs at most once per stored flag, because checkUploadData writes the flag as soon
            // as it starts the request.
            checkUploadData();
        }
        
        // 已有设备时通知连接
        if (AiduApplication.currentDevice!=null) {
            // Asks another component to connect to the remembered device; this screen only sends
            // the broadcast and waits for status broadcasts.
            Intent intent_connect = new Intent("action.aidu.ble.connect");
            sendBroadcast(intent_connect);
        }
        
    }
    
    private void setBaseData(){
        // A download still running from an earlier call would otherwise finish later and overwrite
        // the photo with a stale image.
        if (imgDownload!=null&&!imgDownload.isCancelled()) {
            imgDownload.cancel(true);
        }
        spu = new SharedPreferencesUtils();
        // Rereads the profile from local storage on each call, so a refresh broadcast picks up
        // edits saved elsewhere.
        userInfo = spu.local2UserInfo(this);
        
        final ImageView photo =(ImageView)mSlidingMenu.findViewById(R.id.left_setting_user_photo);
        TextView userName =(TextView) mSlidingMenu.findViewById(R.id.left_setting_user_name);
        userName.setText(userInfo.getNickName());
        String imgUrl = userInfo.getImageUrl();
        // With no image address the photo view keeps whatever it showed before; no default is set
        // on this path.
        if (imgUrl!=null && !"".equals(imgUrl)) {
            // The cache key is the address passed through StringUtils.changeCode, not the raw
            // address.
            Bitmap bitMap = ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
            if (bitMap==null) {
                // The callback draws the default photo when the download yields no bitmap, so a
                // failed load never leaves a blank image.
                imgDownload=new ImageDownload(new ImageCallbackListener() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, Object tag) {
                        if (bitmap==null) {
                            photo.setImageResource(R.drawable.user_default_photo);
                        } else {
                            photo.setImageBitmap(bitmap);
                        }
                    }
                });
                // Passes the address, the user id and a cache mode string as task parameters, in
                // that order.
                imgDownload.execute(imgUrl,userInfo.getUserId(), "LRU");
            }else {
                photo.setImageBitmap(bitMap);
            }
        }
        photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(MainActivity.this, PersonInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_menu_todaysport:
            // Each navigation case selects its own button and clears the other five, so at most
            // one menu button appears selected.
            todaySportBtn.setSelected(true); sportBtn.setSelected(false); historyBtn.setSelected(false);
            noticBtn.setSelected(false); cameraBtn.setSelected(false); discoverTimeBtn.setSelected(false);
            replaceContent(new TodaySportFragment());
            break;
        case R.id.left_menu_sport:
            todaySportBtn.setSelected(false); sportBtn.setSelected(true); historyBtn.setSelected(false);
            noticBtn.setSelected(false); cameraBtn.setSelected(false); discoverTimeBtn.setSelected(false);
            if (sportFragment==null) sportFragment=new SportFragment();
            replaceContent(sportFragment);
            break;
        case R.id.left_menu_history:
            todaySportBtn.setSelected(false); sportBtn.setSelected(false); historyBtn.setSelected(true);
            noticBtn.setSelected(false); cameraBtn.setSelected(false); discoverTimeBtn.setSelected(false);
            replaceContent(new HistoryFragment());
            break;
        case R.id.left_menu_allnotic:
            todaySportBtn.setSelected(false); sportBtn.setSelected(false); historyBtn.setSelected(false);
            noticBtn.setSelected(true); cameraBtn.setSelected(false); discoverTimeBtn.setSelected(false);
            replaceContent(new AllNoticFragment());
            break;
        case R.id.left_menu_discover:
            todaySportBtn.setSelected(false); sportBtn.setSelected(false); historyBtn.setSelected(false);
            noticBtn.setSelected(false); cameraBtn.setSelected(false); discoverTimeBtn.setSelected(true);
            replaceContent(new DiscoverFragment());
            break;
        case R.id.left_menu_camera:
            // Opens a separate screen without replaceContent, so neither the selection nor the
            // menu state changes.
            startActivity(new Intent(this, CameraActivity.class));
            break;
        case R.id.left_menu_setting:
            // Settings changes the content but leaves the button selection as it was, so the
            // last-selected button stays highlighted.
            replaceContent(new SettingFragment());
            break;
        case R.id.left_menu_conn_devices:
            startActivity(new Intent(this, SearchDevicesActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            break;
        default:
            break;
        }
    }
    
    private void replaceContent(Fragment contentFragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing rather than adding keeps at most one fragment in the content frame.
        transaction.replace(R.id.content, contentFragment);
        transaction.commit();
        // Flipping the menu after the swap closes it when the user picked an item from the open
        // menu.
        mSlidingMenu.toggle();
    }
    
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
            case R.id.left_menu_todaysport:
                fragment = new TodaySportFragment();
                break;
            case R.id.left_menu_sport:
                fragment = new SportFragment();
                break;
            case R.id.left_menu_history:
                fragment = new HistoryFragment();
                break;
            case R.id.left_menu_allnotic:
                fragment = new AllNoticFragment();
                break;
            case R.id.left_menu_discover:
                fragment = new DiscoverFragment();
                break;
            case R.id.left_menu_setting:
                fragment = new SettingFragment();
                break;
            default:
                fragment = new TodaySportFragment();
                break;
            }
            return fragment;
        }
    };

    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }

    public void setmSlidingMenu(SlidingMenu mSlidingMenu) {
        this.mSlidingMenu = mSlidingMenu;
    }

    @Override
    protected void onDestroy() {
        VDLog.i("MainActivity", "--------------onDestroy-----------------");
        super.onDestroy();
        if (updateDataReceive != null){
            unregisterReceiver(updateDataReceive);
        }
        if (imgDownload!=null&&!imgDownload.isCancelled()) {
            imgDownload.cancel(true);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false in every path that does not reach the superclass, including when back
        // opens the menu or shows the exit prompt.
        boolean handled = false;
        if (!mSlidingMenu.isMenuShowing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // With the menu closed, back opens the menu instead of leaving the screen.
                mSlidingMenu.toggle();
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        } else {
            // 菜单展开时按返回键提示退出
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP){
                // With the menu open, releasing back asks whether to exit instead of closing the
                // menu.
                PromptManager.showExitSystem(this);
            }else{
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }
    
    // 查询云端数据，必要时提示备份，并记录已检查
    private void checkUploadData(){
        // Asks the server whether cloud data exists for the current user and shows a backup notice
        // on status 1.
        new AsyncTask<String, Void, String>() {
            private  HttpClientUtil  httpClient;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                httpClient = new HttpClientUtil();
            }

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", AiduApplication.userId);
                paramsMap.put("type", "1");
                // Type "1" and the user id from the application object form the whole request; the
                // raw response string goes to onPostExecute.
                return httpClient.sendPost("http://203.0.113.10:8001/Handler/DB/DataDownload.ashx", paramsMap);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty, null or unreadable response, any status other than 1, or a screen
                // that is closing or gone shows nothing.
                if (result != null && !result.equals("") && !isFinishing() && !isDestroyed()) {
                    RequestResult4Download rs = null;
                    try {
                        // A malformed response leaves rs null, so parse errors skip the dialog
                        // rather than crashing.
                        rs = JSON.parseObject(result,RequestResult4Download.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (rs != null && rs.getStatus()==1) {
                        // 弹出提示信息
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ido_app)
                                .setTitle(R.string.app_name)
                                .setMessage(CommUtils.getString(MainActivity.this, R.string.aidu_ym_tip_update_backup))
                                .setPositiveButton(CommUtils.getString(MainActivity.this, R.string.aidu_ym_ok), null);
                        builder.show();
                    }
                }
            }
        }.execute("");
        // Written as soon as the task starts, not after it answers, so a failed or slow request
        // still counts as checked.
        SharedPreferencesUtils.putUpdataTemFlag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();   
        // Refreshes the device label on each return to this screen, so changes made in the device
        // search screen show up.
        initBleShow();
        
    }
    
    private void initBleShow(){
        
        // Reads the bound address from settings and copies it into the application object so other
        // components see the same value.
        bindBleMac = spu.local2SettingInfo(this).getDevicesMac();
        AiduApplication.setBindBleMac(bindBleMac);
        if (bindBleMac != null && !bindBleMac.equals("")) {
            bleSearchStatus.setText(this.getResources().getString(R.string.menu_btn_bluetooth_connect));
        } else {
            bleSearchStatus.setText(this.getResources().getString(R.string.menu_btn_bluetooth_disconnect));
        }
    }
}
