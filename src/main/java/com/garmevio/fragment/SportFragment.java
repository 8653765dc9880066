/*
 * Runs a phone-tracked workout screen that pairs a map with a connected band: start, pause, resume
 * and finish commands go to the band through bleManager, and the band's step counts come back
 * through callback to drive the step, distance, speed and calorie readouts. While a workout runs,
 * each new map fix is stored as a coordinate, and a one-second Handler loop counts elapsed time.
 * Finishing computes the totals, syncs the band's day data, saves the workout and its route to the
 * database, and opens the share screen. Workout state lives in static fields, so it is shared by
 * every instance of this class and survives a new instance being built.
 */
package com.garmevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevio.AiduApplication;
import com.garmevio.activity.CameraActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SportReportActivity;
import com.garmevio.activity.SportShareActivity;
import com.garmevio.common.Effect_Click;
import com.garmevio.common.RecordType;
import com.garmevio.common.SportStatus;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.BleService;
import com.galnebex.ble.bean.DeviceInfo;
import com.galnebex.ble.bean.OnceSport;
import com.galnebex.ble.bean.SportData;
import com.galnebex.ble.entity.SportCoordinate;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 运动
 *
 */
public class SportFragment extends BaseFragment implements AMapLocationListener, LocationSource, BleService.OnceSportListener {

	private AMap aMap;
	private MapView mapView;
	private TextView gpsTV;
	private ImageButton sportStart;
	private ImageButton sportComplete;
	private TextView sportStepsTV;
	private TextView sportDistanceTV;
	private TextView sportSpeedTV;
	private TextView sportCalTV;

	/**
	 * Scratch holder used only inside onLocationChanged; it is filled, added to
	 * sportCoordinateList and cleared again for each recorded fix.
	 */
	private static SportCoordinate sportCoordinate;

	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	/**
	 * Workout state machine: complete leads to start, start and pause toggle, and either of them
	 * leads back to complete; changeBtnStatus turns each state into button looks.
	 */
	private static SportStatus sportFlag = SportStatus.complete;
	/**
	 * Sport code sent to the band on every operation; the walk button sets 1 and the run button
	 * sets 5.
	 */
	private static int sportType = 1;

	// 左边运动类型
	private Button sportTypeBtn;
	private View sportTypeDiv;

	private TextView sportTimeTV;
	private ImageButton sportReportBtn;
	private ImageButton sportTypeWalkBtn; // 步行
	private ImageButton sportTypeRunBtn; // 跑步
	private Marker marker;
	private ImageButton lockScreenBtn; // 锁屏
	private ImageButton camera; // 拍照
	private ImageButton musicBtn; // 音乐按钮
	private ImageButton musicBtn2; // 音乐按钮展开状态

	private MusicFragment musicFragment; // 音乐界面

	private MusicFragment.CloseMusicListener closedListener = new MusicFragment.CloseMusicListener() {
		@Override
		public void closed() {
			musicBtn2.setVisibility(View.GONE);
			musicBtn.setVisibility(View.VISIBLE);
		}
	};

	private static int sportTimeSecondCount = 0; // 当前运动时长,单位：秒
	private static boolean isFirstSyncBleSteps4OneSport = true; // 一次有氧运动--是否首次同步设备上的步数
	private static int firstSyncBleSteps = 0; // 一次有氧运动--首次同步手环的步数
	private static int oneSportSteps = 0; // 一次有氧运动--统计步数
	private String currentDate;
	private static SportDataItem sportDataItem; // 此次有氧运动中大部分的运动数据
	/**
	 * Route points of the current workout in arrival order; it is cleared at start and saved in
	 * one batch when the workout completes.
	 */
	private static List<SportCoordinate> sportCoordinateList = new ArrayList<SportCoordinate>();

	boolean isDrop = false; // 左边下拉框
	private boolean isLockScreen = false; // 是否锁屏

	/**
	 * Binds every view and listener and sets the buttons to match the static sportFlag; a workout
	 * left running by an earlier instance therefore reappears with the pause look.
	 * mapView.onCreate must run here, before onResume uses the map.
	 */
	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aidu_sport, container, false);
		mapView = (MapView) view.findViewById(R.id.aidu_sport_map);
		gpsTV = (TextView) view.findViewById(R.id.aidu_sport_gps); // GPS信号状态

		sportStart = (ImageButton) view.findViewById(R.id.aidu_sport_start);
		sportComplete = (ImageButton) view.findViewById(R.id.aidu_sport_complete);

		sportStepsTV = (TextView) view.findViewById(R.id.aidu_sport_steps_tv); // 步数
		sportDistanceTV = (TextView) view.findViewById(R.id.aidu_sport_distance_tv); // 距离
		sportTimeTV = (TextView) view.findViewById(R.id.aidu_sport_sportTime_tv); // 计时
		sportSpeedTV = (TextView) view.findViewById(R.id.aidu_sport_speed_tv); // 时速
		sportCalTV = (TextView) view.findViewById(R.id.aidu_sport_cal_tv); // 卡路里

		sportReportBtn = (ImageButton) view.findViewById(R.id.aidu_sport_report); // 运动报表按钮
		SportBtnOnClick sbtn = new SportBtnOnClick();
		sportStart.setOnClickListener(sbtn);
		sportStart.setOnTouchListener(Effect_Click.getInstance());
		sportComplete.setOnClickListener(sbtn);
		sportComplete.setOnTouchListener(Effect_Click.getInstance());
		sportReportBtn.setOnClickListener(sbtn);

		lockScreenBtn = (ImageButton) view.findViewById(R.id.aidu_sport_lock_screen);
		// changeBtnStatus also calls activate, so the location manager exists before setMap needs
		// it.
		changeBtnStatus();

		mapView.onCreate(savedInstanceState);

		sportTypeDiv = view.findViewById(R.id.sport_type_div);
		sportTypeBtn = (Button) view.findViewById(R.id.aidu_sport_type_btn);// 左边-(下拉框)
		sportTypeWalkBtn = (ImageButton) view.findViewById(R.id.sport_walk);// 左边-步行
		sportTypeRunBtn = (ImageButton) view.findViewById(R.id.sport_run);// 左边-跑步

		// The type list opens only when no workout is active, so the type cannot change
		// mid-workout; once a type is picked, dropDownSportType closes the list again.
		sportTypeBtn.setOnClickListener(new View.OnClickListener() { // 左边-下拉按钮
					@Override
					public void onClick(View v) {
						if (sportFlag == SportStatus.complete) {
							dropDownSportType();
						}
					}
				});

		sportTypeWalkBtn.setOnClickListener(new View.OnClickListener() { // 左边-步行

					@Override
					public void onClick(View v) {
						sportType = 1;
						sportTypeRunBtn.setImageResource(R.drawable.sport_run_off);
						sportTypeWalkBtn.setImageResource(R.drawable.sport_walk);
						sportTypeBtn.setText(R.string.aidu_sport_type_walk);
						dropDownSportType();
					}
				});

		sportTypeRunBtn.setOnClickListener(new View.OnClickListener() { // 左边-跑步

					@Override
					public void onClick(View v) {
						sportType = 5;
						sportTypeRunBtn.setImageResource(R.drawable.sport_run);
						sportTypeWalkBtn.setImageResource(R.drawable.sport_walk_off);
						sportTypeBtn.setText(R.string.aidu_sport_type_run);
						dropDownSportType();
					}
				});

		camera = (ImageButton) view.findViewById(R.id.aidu_sport_camera_btn);// 右边-拍照
		camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(defaultActivity, CameraActivity.class);
						startActivityForResult(intent, 11);
					}
				});
		camera.setOnTouchListener(Effect_Click.getInstance());

		musicBtn = (ImageButton) view.findViewById(R.id.aidu_sport_music_btn); // 右边-音乐
		musicBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A freshly begun transaction holds no operations, so isEmpty is true here
						// and the replace is queued every time before show.
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction(); // Fragment事务对象
						// a panel left open on an earlier visit of this page went with that visit's view
						if (musicFragment == null || musicFragment.getActivity() == null) {
							musicFragment = new MusicFragment(closedListener);
						}

						if(transaction.isEmpty()) {
							transaction.replace(R.id.aidu_music_content, musicFragment);
						}

						transaction.show(musicFragment);
						transaction.commit(); // 提交
						musicBtn2.setVisibility(View.VISIBLE);
						musicBtn.setVisibility(View.GONE);
					}
				});
		musicBtn.setOnTouchListener(Effect_Click.getInstance());

		musicBtn2 = (ImageButton) view.findViewById(R.id.aidu_sport_music_btn2);
		musicBtn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FragmentTransaction transaction = getChildFragmentManager().beginTransaction(); // Fragment事务对象
						// If the panel was never created, a new one is made just so hide has a
						// target; hiding it has no visible effect.
						if(musicFragment == null) {
							musicFragment = new MusicFragment(closedListener);
						}
						
						transaction.hide(musicFragment);
						transaction.commit(); // 提交
						musicBtn2.setVisibility(View.GONE);
						musicBtn.setVisibility(View.VISIBLE);
					}
				});
		musicBtn2.setOnTouchListener(Effect_Click.getInstance());

		// The warning is informational; the start button repeats the device check and refuses to
		// start without a device.
		if (AiduApplication.currentDevice == null) {
			VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect, Toast.LENGTH_SHORT);
		}
		
		sportStepsTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_step, "0"));
		sportCalTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_cal, "0.00"));

		// The lock flag has one effect here: the complete button refuses to end the workout while
		// it is set.
		lockScreenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLockScreen) {
					isLockScreen = false;
					lockScreenBtn.setImageResource(R.drawable.sport_screen_freeze);
				} else {
					isLockScreen = true;
					lockScreenBtn.setImageResource(R.drawable.sport_screen_locked);
				}
			}
		});
		return view;
	}

	/**
	 * Needs aMap from init and mAMapLocationManager already created by activate, because the GPS
	 * status listener is attached to that manager.
	 */
	private void setMap() {
		// 设置定位资源。如果不设置此定位资源则定位按钮不可点击。
		aMap.setLocationSource(this);
		// 隐藏缩放按钮，显示定位按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 启动手势旋转地图功能
		aMap.getUiSettings().setRotateGesturesEnabled(true);
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);

		// The stored zoom is reused by every location fix to recenter the camera. A zoom below 11
		// is replaced by 18, so pinching out to 9 makes the next fix snap back to 18.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				zoom = cameraPosition.zoom;
				if (zoom < 11) {
					zoom = 18f;
				}
			}
		});

		aMap.setMyLocationType(2);

		mAMapLocationManager.addGpsStatusListener(statusListener);

	}

	/**
	 * Complete shows start with complete disabled; running shows pause; paused shows start with
	 * complete enabled. The call to activate keeps the same listener and creates the location
	 * manager if it is missing.
	 */
	private void changeBtnStatus() {
		if (sportFlag == SportStatus.complete) { // 运动完成
			sportStart.setEnabled(true);
			sportStart.setBackgroundResource(R.drawable.sport_start);
			sportComplete.setEnabled(false);
		} else if (sportFlag == SportStatus.start) { // 运动中
			sportStart.setEnabled(true);
			sportStart.setBackgroundResource(R.drawable.sport_pause);
			sportComplete.setEnabled(true);
		} else if (sportFlag == SportStatus.pause) { // 运动暂停中
			sportStart.setEnabled(true);
			sportStart.setBackgroundResource(R.drawable.sport_start);
			sportComplete.setEnabled(true);
		}
		activate(mListener);
	}

	/**
	 * 通过本次运动步数和体重计算卡路里
	 * 
	 * @return
	 */
	private double getCal() {
		// Calories are this workout's steps times a per-step value that depends on body weight; if
		// that value were 0.04, 2000 steps would give 80.
		double stepCal = CommUtils.stepsCal(userInfo.getWeights());
		return oneSportSteps * stepCal;
	}

	private double getDistance() {
		// Distance is steps times a stride length derived from height and sex, and it is displayed
		// with a km unit; 1000 steps at 0.0007 per step gives 0.70.
		double stepDistance = CommUtils.stepsDistance(userInfo.getStature(), userInfo.getSex());
		return oneSportSteps * stepDistance;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * deactivate clears aMap on pause, so this fetches it again from the MapView on each resume.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// User data is reloaded on every resume because the calorie and distance formulas read
		// weight, height and sex from it.
		userInfo = spu.local2UserInfo(defaultActivity);
		init();
		setMap();
		mapView.onResume();
		activate(mListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while the screen is hidden, so no route points are recorded in the
		// background even if a workout is running.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// MainActivity shows this same page again later; the support library would keep its child
		// fragment manager (the music panel's), tied to this visit, and fail on the next one.
		try {
			Field childManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
			childManager.setAccessible(true);
			childManager.set(this, null);
		} catch (Exception e) {
			// A failure here is printed and ignored, and detaching carries on.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Last accepted position; (0,0) acts as "no fix yet", so the first real fix always counts as a
	 * move.
	 */
	private LatLng oldLatLng = new LatLng(0, 0);
	float zoom = 18;

	// 定位成功回调信息，设置相关消息
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// A fix is used only when a map listener is attached and the SDK reports error code 0;
		// failed fixes are dropped silently.
		if (mListener != null && amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			double lat = amapLocation.getLatitude();
			double lng = amapLocation.getLongitude();
			mListener.onLocationChanged(amapLocation); // 显示系统小蓝点
			// 地图旋转角度//
			float angle = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(angle);

			LatLng latLng = new LatLng(lat, lng);
			VDLog.i("aLocation--", " getLatitude:" + amapLocation.getLatitude() + " getLongitude:" + amapLocation.getLongitude()
					+ "    address:" + amapLocation.getAddress());
			// The camera recenters on every valid fix, paused or not, using the zoom kept by the
			// camera listener.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

			// Repeating an identical position adds no point, and points are added only while
			// running; fixes arriving while paused still update oldLatLng.
			if (!latLng.equals(oldLatLng)) {
				if (sportFlag == SportStatus.start) {
					sportCoordinate = new SportCoordinate();
					// Each point is tagged with the current workout's sportId, which
					// startSportInitData sets before sportFlag can be start.
					sportCoordinate.setCreateTime(System.currentTimeMillis() + "");
					sportCoordinate.setSportId(sportDataItem.getSportId());
					sportCoordinate.setLatitude(lat);
					sportCoordinate.setLongitude(lng);
					sportCoordinate.setDesc(amapLocation.getStreet());
					sportCoordinateList.add(sportCoordinate);
					sportCoordinate = null;
				}
				// 将本次定位信息放入oldLatLng中
				oldLatLng = latLng;
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created at most once per activate and deactivate cycle, so repeated calls
		// from changeBtnStatus only swap the listener. Updates are requested at most every 5000 ms
		// or 3 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(defaultActivity);
			// 请求定位数据：间隔5秒，最小距离3米
			mAMapLocationManager.setGpsEnable(true);
			mAMapLocationManager.requestLocationData("lbs", 5000, 3, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The manager is destroyed and set to null, and aMap is cleared too, so the next activate
		// and init build fresh ones.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
		aMap = null;
	}

	/**
	 * Created on the thread that builds the fragment, so timeRunnable's updates to the time view
	 * run on that same thread.
	 */
	private Handler handlerForTime = new Handler();

	/**
	 * 
	 * 运动操作
	 * 
	 * @param flag
	 */
	private void sportOperation(byte flag) {

		// Flag values at the call sites: 1 starts or resumes, 2 pauses, 0 ends. The sport type is
		// narrowed to a byte, which 1 and 5 fit.
		bleManager.doSendOnceSport(this, flag, (byte) sportType, true);
	}

	// 跳转GPS设置页
	private void openGPSSettings() {
		// When GPS is already on, a toast is shown and nothing else happens; otherwise the system
		// security settings open with request code 0, and onActivityResult only forwards that
		// result to the superclass.
		LocationManager alm = (LocationManager) defaultActivity.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(defaultActivity, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(defaultActivity, "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
	}

	/**
	 * Updates gpsTV's signal label; the satellite status event is the only one that changes
	 * anything.
	 */
	private GpsStatus.Listener statusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			LocationManager locationManager = (LocationManager) defaultActivity.getSystemService(Context.LOCATION_SERVICE);
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			VDLog.i("GPS","listener");

			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// 获取最大的卫星数
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
				// Counts the listed satellites but caps the count at the reported maximum, so a
				// longer list cannot push the count past it.
				int count = 0;
				while (iters.hasNext() && count < maxSatellites) {
					count++;
					iters.next();
				}
				Resources resource = defaultActivity.getBaseContext().getResources();
				
				// Thresholds: 0 to 2 satellites show weak in red, 3 to 7 show medium in green, 8
				// or more show strong in green; for example, 5 gives medium.
				if (count < 3) { // 卫星数较少 - 信号较弱
					ColorStateList cl = resource.getColorStateList(R.color.text_color_red);
					gpsTV.setTextColor(cl);
					gpsTV.setText(R.string.aidu_sport_gps_weak);
				} else if (count > 7) { // 卫星数较多 - 信号较强

					ColorStateList cl = resource.getColorStateList(R.color.text_color_green);
					gpsTV.setTextColor(cl);
					gpsTV.setText(R.string.aidu_sport_gps_strong);
				} else { //  信号中等

					ColorStateList cl = resource.getColorStateList(R.color.text_color_green);
					gpsTV.setTextColor(cl);
					gpsTV.setText(R.string.aidu_sport_gps_medium);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Adds one second per run and reschedules itself every 1000 ms until removeCallbacks runs,
	 * which happens on pause, on disconnect and on completion.
	 */
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			sportTimeSecondCount = sportTimeSecondCount + 1;
			int minute = sportTimeSecondCount / 60;
			int second = sportTimeSecondCount % 60;
			int hour = minute / 60;

			// Minutes are not wrapped into hours, so 3725 seconds gives minute 62 and second 5 and
			// shows as 62:05.
			sportTimeTV.setText(String.format("%1$02d:%2$02d", minute, second));
			handlerForTime.postDelayed(this, 1000);
		}
	};

	/**
	 * 断开后运动操作
	 */
	@Override
	public void connectLoss4Sport() {
		// Runs when the band connection drops; nothing is sent to the band because the link is
		// gone.
		super.connectLoss4Sport();
		VDLog.i("updateStepsForOneSport", "。连接断开。");
		VDLog.msg(defaultActivity, "连接断开。", Toast.LENGTH_SHORT);
		if (sportFlag == SportStatus.start) {// only a running workout pauses, and its clock with it
			sportFlag = SportStatus.pause;
			handlerForTime.removeCallbacks(timeRunnable);
		}
		changeBtnStatus();
	}

	// 开始运动-初始化前台数据
	private void startSportInitData() {
		// The state becomes start before any counter is reset, so location fixes and band
		// callbacks from here on belong to the new workout.
		sportFlag = SportStatus.start;

		sportDataItem = new SportDataItem();
		// The same millisecond value serves as begin time and sportId; coordinates use that id to
		// link back to this workout.
		long sportTimeMilli = System.currentTimeMillis();
		sportDataItem.setBeginTime(sportTimeMilli + "");
		sportDataItem.setSportId(sportTimeMilli + "");
		sportDataItem.setSportType(sportType);

		sportStepsTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_step, "0"));
		sportDistanceTV.setText("0.00\nkm");
		sportTimeTV.setText("00:00");
		sportSpeedTV.setText("0.00\nkm/h");
		sportCalTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_cal, "0.00"));

		// Resets every static counter left from the previous workout, including the band step
		// baseline and the route list.
		sportTimeSecondCount = 0;
		isFirstSyncBleSteps4OneSport = true;
		firstSyncBleSteps = 0;
		oneSportSteps = 0;
		sportCoordinateList.clear();
		// Resetting oldLatLng lets the first fix of the new workout be recorded even if the phone
		// has not moved since the last one.
		oldLatLng = new LatLng(0, 0);

		sportOperation((byte) 1);
		// Posted with no delay, so the first tick runs right away and the counter reaches 1 at
		// once; resuming from pause waits 1000 ms instead.
		handlerForTime.post(timeRunnable);
	}

	// 运动结束
	private void completeSportOPeration() {
		// The state becomes complete first, so location fixes and band callbacks stop changing the
		// data while the totals are written.
		sportFlag = SportStatus.complete;
		sportDataItem.setEndTime(System.currentTimeMillis() + "");
		sportDataItem.setCalorie(getCal());
		sportDataItem.setDistance(getDistance());
		sportDataItem.setSteps(oneSportSteps);

		sportDataItem.setRecordType(RecordType.BLE);

		sportDataItem.setDate(CommUtils.getDate10(new Date()));
		sportDataItem.setSportTime(sportTimeSecondCount);
		// Average speed comes from the final distance and the elapsed seconds, then is passed
		// through formatFloat before it is stored.
		sportDataItem.setSpeed(CommUtils.formatFloat(CommUtils.averageSpeed(sportDataItem.getDistance(), sportTimeSecondCount)));

		// Requests the band's day data; the result arrives later in updateDayData, which saves it
		// and uploads it on its own.
		bleManager.doSyncDataPerHour(updateDayData, true);

		try {
			// The title comes from the street of the first recorded point; with no points the
			// title is left unset.
			if (sportCoordinateList.size() > 0) {
				sportDataItem.setTileName(sportCoordinateList.get(0).getDesc());
			}
			// If either save throws, an error alert is shown, but the timer still stops and the
			// share screen still opens.
			AiduApplication.db.save(sportDataItem); // 一次运动
			AiduApplication.db.saveAll(sportCoordinateList); // 所有的运动坐标
		} catch (DbException e) {
			e.printStackTrace();
			VDNotic.alert(defaultActivity, R.string.sys_operation_error);
		}

		handlerForTime.removeCallbacks(timeRunnable);

		changeBtnStatus();

		// 跳转到运动分享界面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The share screen receives the finished item as a Serializable extra, together with the
		// user's sex.
		bundle.putSerializable("sportDataItem", sportDataItem);
		intent.putExtras(bundle);
		intent.putExtra("sex", userInfo.getSex());
		intent.setClass(defaultActivity, SportShareActivity.class);
		startActivity(intent);
	}

	/**
	 * 一次有氧运动蓝牙返回的信息,返回指定的实时计数
	 */
	@Override
	public void callback(int code, OnceSport data) {
		// Handles the band's live counter: only replies whose command byte is 0x41 are used, and
		// only while running, so counts that arrive while paused are ignored.
		if (data != null) {
			if (data.getTempCmd() == 0x41) {
				if (sportFlag == SportStatus.start) {
					// The band's repetition count is taken directly as this workout's step total,
					// and distance, speed and calories are then recomputed from it.
					oneSportSteps = data.getRepeations();

					double distance = getDistance();
					sportStepsTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_step, oneSportSteps + ""));
					sportDistanceTV.setText(CommUtils.formatFloat(distance) + "\nkm");
					sportSpeedTV.setText(CommUtils.formatFloat(CommUtils.averageSpeed(distance, sportTimeSecondCount)) + "\nkm/h");
					sportCalTV.setText(CommUtils.getStringFormat(defaultActivity, R.string.aidu_sport_top_cal,
							CommUtils.formatFloat1(getCal())));
				}
			}
		}
	}

	/**
	 * Derives workout steps from the band's running daily total by subtracting the first value
	 * seen in this workout.
	 */
	private BleService.GetDeviceInfoListener updateStepsForOneSport = new BleService.GetDeviceInfoListener() {

		@Override
		public void callback(int code, DeviceInfo info) {

			// The first reply after a start sets the baseline; every later reply reuses it, so a
			// baseline of 5000 followed by a reading of 5320 gives 320 steps.
			if (isFirstSyncBleSteps4OneSport) {
				firstSyncBleSteps = info.getSteps();
			}
			isFirstSyncBleSteps4OneSport = false;

			VDLog.i("updateStepsForOneSport", info.toString());

			oneSportSteps = info.getSteps() - firstSyncBleSteps; // 计数

			double distance = getDistance();

			sportStepsTV.setText(oneSportSteps + "\n步");
			sportDistanceTV.setText(CommUtils.formatFloat(distance) + "\nkm");
			sportSpeedTV.setText(CommUtils.formatFloat(CommUtils.averageSpeed(distance, sportTimeSecondCount)) + "\nkm/h");
			sportCalTV.setText(CommUtils.formatFloat1(getCal()) + "\n大卡");
		}

	};

	/**
	 * 更新运动数据到服务器
	 * 
	 *
	 */
	private class UploadDaySportData extends AsyncTask<Map<String, String>, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			VDLog.i("SportFragment", "开始上传");
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {

			// Sends the parameter map as a POST on a background thread and returns the raw
			// response text.
			return httpClient.sendPost("http://203.0.113.10:8001/Handler/MovementDay/Chartdata.ashx", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response is parsed as JSON into RequestResult; its message is only logged, and
			// nothing is retried.
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if (rs != null) {
				VDLog.i("SportFragment", rs.getMessage());
			}
		}
	}

	/**
	 * 同步小时数据回调
	 */
	private BleService.SyncDayDataListener updateDayData = new BleService.SyncDayDataListener() {

		@Override
		public void callback(int code, SportData datas) {
			// Turns the band's day totals into a SportDayData record, which saveOrUpdate stores or
			// replaces.
			if (datas != null) {
				SportDayData sportTotalEntity = new SportDayData();
				sportTotalEntity.setDate(datas.getDate());
				// The band's duration value is multiplied by 60 before it is stored as times.
				sportTotalEntity.setTimes(datas.getDuration() * 60);
				int steps = datas.getSteps();
				sportTotalEntity.setSteps(steps);
				// Arrays.toString gives a form like [0, 120, 45]; the upload strips the brackets
				// and sends 0, 120, 45.
				String hourSteps = Arrays.toString(datas.getDatas());
				sportTotalEntity.setHourSteps(hourSteps);

				sportTotalEntity.setTotalCal(getCal(steps)); // 卡路里
				sportTotalEntity.setTotalDistance(getDistance(steps)); // 每天的总距离

				try {
					AiduApplication.db.saveOrUpdate(sportTotalEntity);
					Map<String, String> sporData = new HashMap<String, String>();
					sporData.put("userId", userInfo.getUserId());
					sporData.put("data", sportTotalEntity.getHourSteps().replace("[", "").replace("]", ""));
					sporData.put("dayTime", sportTotalEntity.getDate());
					// The upload starts only after the local save succeeds, because a save error
					// jumps to the catch.
					new UploadDaySportData().execute(sporData);

				} catch (DbException e) {
					e.printStackTrace();
					VDNotic.alert(defaultActivity, R.string.sys_operation_error);
				}
			}
		}
	};

	// 点击上拉下拉
	private void dropDownSportType() {
		// Toggles the type list's visibility and arrow image, and isDrop tracks whether the list
		// is open.
		if (isDrop) {
			sportTypeDiv.setVisibility(View.GONE);
			sportTypeBtn.setBackgroundResource(R.drawable.drop_down);
			isDrop = false;
		} else {
			sportTypeDiv.setVisibility(View.VISIBLE);
			sportTypeBtn.setBackgroundResource(R.drawable.drop_up);
			isDrop = true;
		}
	}

	/**
	 * One handler serves the start/pause, complete and report buttons, telling them apart by view
	 * id.
	 */
	private class SportBtnOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.aidu_sport_start: // 底部---开始
				// Without a connected device, the break skips changeBtnStatus and the state is
				// left as it was.
				if (AiduApplication.currentDevice == null) {
					VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect, Toast.LENGTH_SHORT);
					break;
				}
				// The start button cycles the state: complete leads to a new workout, start leads
				// to pause (stopping the timer), and pause leads back to start.
				if (sportFlag == SportStatus.complete) { // 完成运动
					startSportInitData();
				} else if (sportFlag == SportStatus.start) { // 开始运动
					sportFlag = SportStatus.pause;
					sportOperation((byte) 2); // 暂停运动
					handlerForTime.removeCallbacks(timeRunnable);
				} else if (sportFlag == SportStatus.pause) {
					sportFlag = SportStatus.start;
					sportOperation((byte) 1); // 继续运动
					handlerForTime.postDelayed(timeRunnable, 1000);
				}
				changeBtnStatus();
				break;
			case R.id.aidu_sport_complete: // 底部---停止
				// Ending needs an active or paused workout and an unlocked screen; the end command
				// goes to the band before the totals are computed and saved.
				if (sportFlag != SportStatus.complete && false == isLockScreen) {
					sportOperation((byte) 0); // 底部---结束运动
					completeSportOPeration();
				} else {
					VDNotic.alert(defaultActivity, R.string.aidu_sport_complete_tip);
				}
				break;
			case R.id.aidu_sport_report:
				// The report opens for today's date as formatted by getDate10, together with the
				// user id.
				currentDate = CommUtils.getDate10(new Date());
				Intent i = new Intent(defaultActivity, SportReportActivity.class); // 详细
				i.putExtra("userid", userInfo.getUserId());
				i.putExtra("date", currentDate); // 当前日期
				startActivity(i);
				break;
			}
		}
	}
}
