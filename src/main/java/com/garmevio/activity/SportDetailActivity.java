/*
 * Shows one recorded workout: its figures in text views and its route drawn on an AMap map.
 * initView sets up the map view first, then takes the workout from the launching intent and fills
 * the text views and the type icon. paintRoute then loads the stored coordinates for that workout
 * and draws a line with markers. init must fetch aMap before setMap or paintRoute use it, and
 * sportDataItem must be set before paintRoute reads its id. The lifecycle overrides pass each
 * activity callback on to the MapView.
 */
package com.garmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.common.utils.CommUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SportCoordinate;
import com.galnebex.ble.entity.SportDataItem;

import java.util.ArrayList;
import java.util.List;

public class SportDetailActivity extends InBaseActivity {

	private MapView mapView;

	private TextView itemDistanceTV;
	private TextView itemTimeTV;
	private TextView itemSpeedTV;
	private TextView itemStepsTV;
	private TextView itemCalTV;

	/**
	 * Map controller taken from mapView by init; it is null until init runs.
	 */
	private AMap aMap;

	/**
	 * Route points for the workout, filled by paintRoute in the order the query returns them; the
	 * first and last entries become the start and end markers.
	 */
	private List<LatLng> latLngList = new ArrayList<LatLng>();
	private SportDataItem sportDataItem;
	
	private ImageView sportType;

	@Override
	protected View initView(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_sport_detail, null);

		mapView = (MapView) view.findViewById(R.id.sport_detail_map);
		// The MapView gets the saved state here, before init asks it for its map.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// 初始化地图控制器对象

		init();
		// init has just filled aMap, and both setMap and paintRoute dereference it, so this order
		// must be kept.
		setMap();
		
		

		Intent intent = getIntent();
		// The workout arrives as a Serializable extra under "sportDataItem"; every figure below
		// and the route query depend on it.
		sportDataItem = (SportDataItem) intent.getExtras().getSerializable(
				"sportDataItem");

		itemDistanceTV = (TextView) view
				.findViewById(R.id.aidu_sport_item_distance);
		itemTimeTV = (TextView) view.findViewById(R.id.aidu_sport_item_time);
		itemSpeedTV = (TextView) view.findViewById(R.id.aidu_sport_item_speed);
		itemStepsTV = (TextView) view.findViewById(R.id.aidu_sport_item_steps);
		itemCalTV = (TextView) view.findViewById(R.id.aidu_sport_item_cal);
		itemDistanceTV
				.setText(CommUtils.formatFloat(sportDataItem.getDistance()));
		itemTimeTV
				.setText(CommUtils.formatFloat(sportDataItem.displayTime()));
		itemSpeedTV.setText(CommUtils.formatFloat(sportDataItem.speed()));
		itemStepsTV.setText(sportDataItem.getSteps() + "");
		itemCalTV.setText(CommUtils.formatFloat1(sportDataItem.getCalorie()));
		
		sportType = (ImageView) view.findViewById(R.id.aidu_sport_item_sport_type);
		// Type 1 gets the walking icon and type 5 the other detail icon; any other type keeps
		// whatever image the layout sets.
		if(sportDataItem.getSportType() == 1){
			sportType.setImageResource(R.drawable.sport_detail_walk);
		}else if(sportDataItem.getSportType() == 5){
			sportType.setImageResource(R.drawable.sport_detial);
		}
		

		// Runs last because it needs both aMap and sportDataItem.
		paintRoute();

		return view;
	}
	
	
	/**
	 * Turns on the my-location button and the location layer, so the user's current position can
	 * appear together with the route.
	 */
	private void setMap(){
		com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
		//设置定位按钮是否可点击
		uiSettings.setMyLocationButtonEnabled(true);
		//设置地图是否可以显示定位
		aMap.setMyLocationEnabled(true);
		//设置定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		
	}

	private void paintRoute() {

		try {
			List<SportCoordinate> paintData = null;
			// With no database or no workout, paintData stays null, so only an empty polyline is
			// added.
			if (AiduApplication.db != null && sportDataItem != null) {
				paintData = AiduApplication.db.findAll(Selector.from(
						SportCoordinate.class).where("sport_id", "=",
						sportDataItem.getSportId()));
			}
			if (paintData != null) {
				for (SportCoordinate sportCoordinate : paintData) {
					LatLng ll = new LatLng(sportCoordinate.getLatitude(),
							sportCoordinate.getLongitude());
					latLngList.add(ll);
				}
			}

			// The polyline is added even when latLngList is empty; in that case the markers and
			// the camera move are skipped.
			PolylineOptions polylineOptions = new PolylineOptions()
					.addAll(latLngList).color(Color.rgb(9, 129, 240))
					.width(12);
			aMap.addPolyline(polylineOptions);

			if (latLngList != null && latLngList.size() > 0) {
				// A single point gets one generic location marker, while two or more get a start
				// marker on the first point and an end marker on the last. For example, three
				// stored coordinates put the start at index 0 and the end at index 2, and the
				// camera then centres on index 0 at zoom 18.
				if (latLngList.size() == 1) {
					aMap.addMarker(new MarkerOptions()
							.position(latLngList.get(0))
							.title(CommUtils.getString(this,
									R.string.aidu_sport_locus_pointer))
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.recent_icon_lbs))));
				} else {
					aMap.addMarker(new MarkerOptions()
							.position(latLngList.get(0))
							.title(CommUtils.getString(this,
									R.string.aidu_sport_locus_start))
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.nav_route_result_start_point))));
					aMap.addMarker(new MarkerOptions()
							.position(latLngList.get(latLngList.size() - 1))
							.title(CommUtils.getString(this,
									R.string.aidu_sport_locus_end))
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.nav_route_result_end_point))));
				}
				// 用于设置中心位置
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						latLngList.get(0), 18));
			}

		} catch (DbException e) {
			// On a database failure the trace is printed and the map is left without a route or
			// markers.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The controller is fetched only while aMap is null, so repeated calls reuse the same
		// AMap.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override calls the superclass first and then forwards to mapView, keeping
		// the map in step with the activity.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	/**
	 * Closes the screen; the View parameter matches the signature a layout's onClick attribute
	 * calls.
	 */
	public void back(View view) {
		finish();
	}
}
