/*
 * Shared base for the app's fragments: onCreateView loads the stored user and settings, builds one
 * BLE manager per fragment instance, hands off to the subclass's intitView, and then wires the
 * sliding-menu button when the host is MainActivity. The fields it fills are ready for subclasses
 * from intitView onward, and the calorie, distance and BLE time helpers depend on them. A
 * connection loss reported by the BLE callback is forwarded to the overridable connectLoss4Sport
 * hook.
 */
package com.garmevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.garmevio.AiduApplication;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.ble.util.BLEConnectHelper;
import com.garmevio.common.Effect_Click;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.garmevio.model.UserInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galnebex.ble.BleManager;
import com.galnebex.ble.BleManagerCallBack;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.ExpandDevice;
import com.galnebex.http.HttpClientUtil;

/**
 * 基础Fragment
 *
 */
public abstract class BaseFragment extends Fragment {
	
	/**
	 * Built at most once per fragment instance, so it survives when the fragment's view is
	 * recreated.
	 */
	protected BleManager bleManager;
	protected View view;
	protected FragmentActivity defaultActivity;
	private AiduApplication application;
	protected HttpClientUtil httpClient;
	protected SharedPreferencesUtils spu;
	protected UserInfo userInfo;
	protected SettingInfo setting ;
	
	/**
	 * Called from onCreateView after userInfo, setting, httpClient and bleManager are set, so
	 * implementations may use them; the returned root view is then searched for the sliding-menu
	 * button.
	 */
	public abstract View intitView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		defaultActivity = getActivity();
		application = (AiduApplication)defaultActivity.getApplicationContext();
		httpClient = new HttpClientUtil();
		spu = new SharedPreferencesUtils();
		userInfo = spu.local2UserInfo(defaultActivity);
		setting = spu.local2SettingInfo(defaultActivity);
		// The null check stops a new manager being built on each view rebuild; callback is already
		// non-null here because field initializers run when the fragment is constructed.
		if(bleManager==null){
			bleManager = new BLEConnectHelper(setting.getDevicesMac(),callback).getInstance();
		}
		view = intitView(inflater, container, savedInstanceState);
		//如果目标Activity 为MainActivity 则初始化SlidingMenu's左滑按钮
		if(defaultActivity instanceof MainActivity){
			MainActivity m = (MainActivity)defaultActivity;
			final SlidingMenu mSlidingMenu = m.getmSlidingMenu(); 
			// Layouts without this id are allowed; the listeners are attached only when the button
			// is found.
			ImageButton leftBtn = (ImageButton)view.findViewById(R.id.center_left_btn);
			if(leftBtn!=null){
				leftBtn.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						mSlidingMenu.toggle();
					}
				});
				leftBtn.setOnTouchListener(Effect_Click.getInstance());
			}
		}
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 获取卡路里
	 * @param steps
	 * @return
	 */
	protected double getCal(int steps){
		// Uses the stored weight, so it is valid only after onCreateView has loaded userInfo.
		return CommUtils.getCal(steps, userInfo.getWeights());
	}
	
	/**
	 * 获取距离
	 * @param steps
	 * @return
	 */
	protected double getDistance(int steps){
		return CommUtils.getDistance(steps, userInfo.getStature(),userInfo.getSex());
	}
	
	/**
	 * 设置蓝牙时间
	 */
	protected void setBleTime(){
		// The result handed to the listener is ignored.
		bleManager.doSetTime(new BleService.SetTimeListener() {
			@Override
			public void callback(int result) {
			}
		}, true);
	}
	
	
	/**
	 * bleManager call back
	 */
	private BleManagerCallBack callback = new BleManagerCallBack() {
		@Override
		public void scanTimeOut() {
		}
		
		@Override
		public void occurrError(int what, String msg) {
		}
		
		@Override
		public void discoverDevice(ExpandDevice dev) {
		}
		
		@Override
		public void connectedAndReady() {
		}
		
		@Override
		public void connectLoss() {
			//断开时清除当前运动状态
			connectLoss4Sport();
		}

		@Override
		public void bindCallback(int result) {
		}
		
		@Override
		public void unbindBack() {
		}
	};
	
	/**
	 * Does nothing by default; subclasses override it to react when the BLE connection drops,
	 * because the callback calls it from connectLoss.
	 */
	public void connectLoss4Sport(){
	}
}
