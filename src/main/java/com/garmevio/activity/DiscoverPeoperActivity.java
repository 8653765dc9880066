/*
 * Shows nearby users in a list, driven by the AMap location callback. The first fix that is not
 * exactly (0, 0) clears fistTime and starts the first fetch. Later fetches come from the search
 * button and from the sex filters in the popup. Every fetch posts the shared paramsM map
 * (position, sex, user id and an optional nickName) from a NearUserAsyncTask and hands the parsed
 * "info" array to the adapter. Location updates run between onResume and onPause, and tapping a
 * row opens DiscoverUserDetailActivity with that user.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garmevio.adapter.UserListAdapter;
import com.garmevio.common.Effect_Click;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.DiscoverUser;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.garmevio.model.UserInfo;
import com.garmevio.view.SelectNearPopupWindow;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.model.LatLng;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.utils.StringUtils;
import com.galnebex.view.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverPeoperActivity extends InBaseActivity implements AMapLocationListener, OnClickListener, LocationSource {
	
	protected SharedPreferencesUtils spu;
	protected UserInfo userInfo;
	private ListView userListView;
	private HttpClientUtil httpClient;
	/**
	 * Stays true until a usable fix arrives; while true, getData sends nothing, so search and
	 * filter clicks made before the first fix are ignored.
	 */
	private boolean fistTime=true;
	/**
	 * Overwritten on every AMap callback, so each fetch uses the newest position even though only
	 * the first fix starts a fetch by itself.
	 */
	private LatLng   currentLatLng;
	private NearUserAsyncTask nearUserAsyncTask;
	private UserListAdapter    userAdapter;	
	/**
	 * Rows from the latest successful fetch; item clicks index into it by position, so it has to
	 * match what the adapter shows.
	 */
	private List<DiscoverUser> listUser;
	private ImageButton search;
	private EditText searchContent;
	private ImageButton menu;
	private SelectNearPopupWindow nearWindow;
	//用于性别区分的参数
	private Map<String, String> paramsM;
	/**
	 * Sent as the sex parameter: 0 for female, 1 for male, null for all; null reaches the map as
	 * the text "null" because setParms concatenates it with a string.
	 */
	private Integer sex;
	
	//用于第一次进来的时候蒙版
	private View nolatlng;
	private ProgressDialog alertNotic;
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.aidu_discover_activity, null);
		// Dialog shown while waiting for a fix; the first AMap callback dismisses it, and the
		// clear-location task later replaces it with its own dialog.
		alertNotic = PromptManager.getProgressDialog(this, "",
				R.string.aidu_discover_make_location);
		spu = new SharedPreferencesUtils();
		userListView = (ListView) view.findViewById(R.id.distover_user_list);		
		httpClient = new HttpClientUtil();
		paramsM=new HashMap<String, String>();
		userAdapter = new UserListAdapter(this,userListView);
		userListView.setAdapter(userAdapter);
		menu=(ImageButton)view.findViewById(R.id.aidu_distover_top_menu);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nearWindow = new SelectNearPopupWindow(DiscoverPeoperActivity.this, DiscoverPeoperActivity.this);
				nearWindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
			}
		});
		menu.setOnTouchListener(Effect_Click.getInstance());
		nolatlng=view.findViewById(R.id.aidu_not_latlng);
		search=(ImageButton)view.findViewById(R.id.aidu_distover_search);
		search.setOnClickListener(this);
		searchContent=(EditText)view.findViewById(R.id.aidu_distover_search_content);
		// activate does nothing while a proxy exists, so this call and the one in onResume
		// register the listener only once.
		activate(null);
		
		userListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DiscoverUser is passed as a Serializable under the key "user", which
				// DiscoverUserDetailActivity reads back.
				DiscoverUser user=listUser.get(position);
				Intent intent=new Intent();
		        Bundle b = new Bundle();
		        b.putSerializable("user", user);
		        intent.putExtras(b);
		        intent.setClass(DiscoverPeoperActivity.this, DiscoverUserDetailActivity.class);
		        startActivity(intent);
			}
		});
		return view;
	}
	

	/**
	 * Cancels a running fetch before starting a new one; a cancelled AsyncTask skips
	 * onPostExecute, so only the newest request fills the list. Before the first usable fix it
	 * returns without a request, since setParms needs currentLatLng.
	 */
	private void getData(){    //有位置之后才请求数据
		if(!fistTime){
			if(nearUserAsyncTask!=null&&!nearUserAsyncTask.isCancelled()){
				nearUserAsyncTask.cancel(true);
			}
			setParms();
			nearUserAsyncTask=new NearUserAsyncTask();
			nearUserAsyncTask.execute("");
		}
	}
	
	/**
	 * Writes into the shared map, so a nickName set by a search stays until a filter click maps it
	 * to null. Example: sex 1 at (31.2, 121.5) gives longitude "121.5", latitude "31.2" and sex
	 * "1".
	 */
	private void setParms(){
		paramsM.put("longitude", currentLatLng.longitude+"");
		paramsM.put("latitude", currentLatLng.latitude+"");
		paramsM.put("sex", sex+"");
		paramsM.put("userId", userInfo.getUserId());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume, so setParms sends the current stored userId.
		userInfo = spu.local2UserInfo(this);    //本地的数据载入
		// Rebuilds the location proxy that onPause destroyed.
		activate(null);
	}

	@Override
	public void  onLocationChanged(Location location) {
		VDLog.i("DiscoverFragment", "onLocationChanged    ");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		VDLog.i("DiscoverFragment", "onStatusChanged    "+provider+"   "+status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		VDLog.i("DiscoverFragment", "onProviderEnabled   "+provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		VDLog.i("DiscoverFragment", "onProviderDisabled   "+provider);
	}

	/**
	 * A (0, 0) fix while fistTime is true shows the no-location overlay and waits for the next
	 * update. Later fixes only refresh currentLatLng and start no fetch.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The first callback ends the locating dialog whether or not it carries a position.
		if (alertNotic != null && alertNotic.isShowing())
			alertNotic.dismiss();
		if (aLocation != null) {
			VDLog.i("DiscoverFragment", aLocation.getLatitude()+"   "+aLocation.getLongitude()+"  "+aLocation.getAddress());
			double latitude=aLocation.getLatitude();
			double longitude=aLocation.getLongitude();
			currentLatLng=new LatLng(latitude, longitude);
			if(fistTime){ //第一次进入程序
				if(currentLatLng.latitude==0.0&&currentLatLng.longitude==0.0){
					nolatlng.setVisibility(View.VISIBLE);  //如果第一次进来没有获取到LatLng 出现蒙版
				}else {
				   fistTime=false;
				   getData();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(userAdapter!=null){
			userAdapter.onDestroy();
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops and destroys the proxy so no updates arrive while paused.
		deactivate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.aidu_distover_search:		
			String content=searchContent.getText().toString().trim();
			if(StringUtils.isNotEmpty(content)){
				// Keeps the current sex filter and adds the name; blank input sends no request.
				paramsM.put("nickName", content);
				getData();
			}			
			break;
		case R.id.aidu_discover_female:
			sex=0;
			// Drops any earlier name search, so the sex filter applies to all names.
			paramsM.put("nickName", null);
			getData();
			break;
		case R.id.aidu_discover_male:
			sex=1;
			paramsM.put("nickName", null);
			getData();
			break;
		case R.id.aidu_discover_all:
			sex=null;
			paramsM.put("nickName", null);
			getData();
			break;
		case R.id.aidu_clear_mylatlng:
			// Posts the same shared map to the delete handler. On status 1 the list is emptied;
			// otherwise the mapped error is shown, or a network message when the response does not
			// parse.
			new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					alertNotic = PromptManager.getProgressDialog(DiscoverPeoperActivity.this, "",
							R.string.aidu_discover_clear_location);
				}
				@Override
				protected String doInBackground(String... params) {
					return httpClient.sendPost("http://203.0.113.10:8001/Handler/Sys/NearPeopleDelete.ashx", paramsM);
				}
				@Override
				protected void onPostExecute(String result) {
					RequestResult rs = JSON.parseObject(result, RequestResult.class);
					if (rs != null && rs.getStatus() == 1)
						userAdapter.mynotifyData(new ArrayList<DiscoverUser>());
					else
						VDNotic.alert(DiscoverPeoperActivity.this, rs == null ? R.string.sys_tip_network_exception
								: RequestErrorCode.getInstance().get(rs.getStatus()));
					if (alertNotic != null && alertNotic.isShowing())
						alertNotic.dismiss();
				}
			}.execute("");
			break;
		default:
			break;
		}
		// Closes the popup after any click, including the search button.
		if(nearWindow!=null&&nearWindow.isShowing())
			nearWindow.dismiss();
	}

	@Override
	public void deactivate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		// Nulling the field lets the next activate create a fresh proxy.
		mLocationManagerProxy = null;
	}

	private LocationManagerProxy mLocationManagerProxy;
	@Override
	public void activate(OnLocationChangedListener listener) {
		
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);			
			mLocationManagerProxy.setGpsEnable(true);
			// Asks AMap for "lbs" updates with a minimum interval of 60*1000 ms and a minimum
			// distance of 15.
			mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		}
	}
	
	private class NearUserAsyncTask extends AsyncTask<String, Void, String>{
		private ProgressDialog alertDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			alertDialog = PromptManager.getProgressDialog(DiscoverPeoperActivity.this, "",
					R.string.aidu_discover_load_users);
		}
		
		@Override
		protected String doInBackground(String... params) {
			VDLog.i("-----------", "===============================");
			// Posts paramsM as setParms filled it just before execute.
			return httpClient.sendPost("http://203.0.113.10:8001/Handler/Sys/NearPeople.ashx", paramsM);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
			// Status 1 means success, and the user rows come from the "info" field. A response
			// that does not parse only closes the dialog.
			JSONObject jsonObj = JSONObject.parseObject(result);
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if (rs != null) {
				if (rs.getStatus() == 1) {
					VDLog.i("mytestmessage", jsonObj.toJSONString());
					 listUser = JSON.parseArray(jsonObj.getString("info"),
							DiscoverUser.class);
					 userAdapter.mynotifyData(listUser);
				} else
					VDNotic.alert(DiscoverPeoperActivity.this, RequestErrorCode.getInstance().get(rs.getStatus())
							);
			}
		}
	}
}
