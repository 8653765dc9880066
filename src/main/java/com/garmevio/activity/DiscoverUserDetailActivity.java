/*
 * Shows one nearby user's profile and sport records. The DiscoverUser passed under "user" fills
 * the header views at once. LoadSportList then posts that user's id and fills the list from the
 * response's "info" array. The photo comes from ImageCache when it is cached; otherwise an
 * ImageDownload fetches it and its callback sets it.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevio.adapter.UserSportListAdapter;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.DiscoverUser;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.garmevio.model.UserSportDetail;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnebex.cache.ImageCache;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.http.ImageDownload;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.utils.StringUtils;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverUserDetailActivity extends InBaseActivity {
	private DiscoverUser user;
	private ImageView userPhoto;
	private TextView userName;
	private ImageView sexImg;
	private TextView lastSportKM;
	private TextView userHobby;
	
	private ListView sportList;
	private List<UserSportDetail> listSport;
	private UserSportListAdapter sportAdapter;
	
	private HttpClientUtil httpClient;
	private ImageDownload imgDownload;
	
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.aidu_discover_user_detail, null);
		userPhoto=(ImageView)view.findViewById(R.id.aidu_discover_detail_photo);
		userName=(TextView)view.findViewById(R.id.aidu_discover_detail_name);
		sexImg=(ImageView)view.findViewById(R.id.aidu_discover_detail_sex);
		lastSportKM=(TextView)view.findViewById(R.id.aidu_discover_detail_sportkm);
		userHobby=(TextView)view.findViewById(R.id.aidu_discover_detail_hobby);
		
		httpClient = new HttpClientUtil();
		
		//取数据
		Intent intent=getIntent();
		// Expects the "user" extra put by DiscoverPeoperActivity; it must be read before setView
		// and LoadSportList, since both use it.
		user=(DiscoverUser)intent.getExtras().get("user");
		
		setView();
		sportList=(ListView)view.findViewById(R.id.aidu_discover_user_sport_list);
		sportAdapter=new UserSportListAdapter(this);
		sportList.setAdapter(sportAdapter);
		new LoadSportList().execute("");
		return view;
	}
	
	private void setView(){
		userName.setText(user.getNickName());
		userHobby.setText(user.getHobby());
		// Only 1 shows the male icon; 0, null or any other value shows the female icon.
		if(user.getSex()!=null&&user.getSex()==1){
			sexImg.setImageResource(R.drawable.sex_male);
		}else{
			sexImg.setImageResource(R.drawable.sex_female);
		}
		// Puts the user's distance text into the aidu_discover_detail_desc format string.
		lastSportKM.setText(CommUtils.getStringFormat(this, R.string.aidu_discover_detail_desc,user.lastSportDistanceStr()));
		String imgUrl=user.getImageUrl();
		// A null or empty URL leaves the photo view as the layout defines it.
		if(imgUrl!=null&&!"".equals(imgUrl)){
			// The cache key is the URL after StringUtils.changeCode, not the raw URL.
			Bitmap bitMap=ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
			if (bitMap == null) { // 缓存中没有这张图片
				imgDownload = new ImageDownload(new ImageCallbackListener() { // 开始下载
					@Override
					public void imageLoaded(Bitmap bitmap, Object tag) {
						userPhoto.setImageBitmap(bitmap);
					}
				});
				// Passes the URL, the user id and "LRU" to the download; the listener sets
				// whatever bitmap it delivers.
				imgDownload.execute(imgUrl, user.getUserId(),"LRU");
			}else{
				userPhoto.setImageBitmap(bitMap);
			}
		}
	}
	
	
	/**
	 * Loads the user's sport records once, started from initView.
	 */
	private class LoadSportList extends AsyncTask<String, Void, String> {
		private ProgressDialog alertDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			alertDialog = PromptManager.getProgressDialog(DiscoverUserDetailActivity.this, "",
					CommUtils.getString(DiscoverUserDetailActivity.this, R.string.aidu_ym_tip_loading_usersports));
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Only the user id is sent to the list handler.
			paramsMap.put("userId", user.getUserId());
			return httpClient.sendPost("http://203.0.113.10:8001/Handler/Sys/NearPeopleList.ashx", paramsMap);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPreExecute always assigns the dialog before this runs, so it is dismissed without
			// a check.
			alertDialog.dismiss();
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if (rs != null) {
				// Status 1 parses "info" into UserSportDetail rows; other statuses show the mapped
				// error, and a response that does not parse only closes the dialog.
				if (rs.getStatus() == 1) {
					JSONObject jsonObj = JSONObject.parseObject(result);
					VDLog.i("mytestmessage", jsonObj.toJSONString());
					 listSport = JSON.parseArray(jsonObj.getString("info"),
							UserSportDetail.class);
					sportAdapter.mynotifyData(listSport);
				} else
					VDNotic.alert(DiscoverUserDetailActivity.this, RequestErrorCode.getInstance().get(rs.getStatus()));
		    	
			}
		}
	}
}
