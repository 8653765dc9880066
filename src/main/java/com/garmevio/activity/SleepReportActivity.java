/*
 * Shows a sleep report for one day. The SleepDayData passed in the intent's "sleepData" extra is
 * turned into JSON and posted, together with the device language, to a report server on a
 * background thread. The returned HTML is loaded into the WebView, and a progress dialog covers
 * the request.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.garmevio.AiduApplication;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.Map;

public class SleepReportActivity extends InBaseActivity {

	private WebView reportView;
	private HttpClientUtil httpClient;
	@Override
	protected View initView(Bundle savedInstanceState) {
		view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_sport_report,null);
		httpClient=new HttpClientUtil();
		reportView=(WebView) view.findViewById(R.id.aidu_sport_speed_report);
		Intent intent=this.getIntent();
		// The launching intent must carry a serializable "sleepData" extra.
		SleepDayData sleepData=(SleepDayData)intent.getExtras().getSerializable("sleepData");
		new AsyncTask<SleepDayData, Void, String>(){
			private ProgressDialog alertDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				alertDialog=PromptManager.getProgressDialog(SleepReportActivity.this, "", R.string.aidu_sleep_report_loading);
			}
			@Override
			protected String doInBackground(SleepDayData... params) {
				Map<String, String> map=new HashMap<String, String>();
				SleepDayData data=params[0];
				String dataStr=data.toJson();
				map.put("json", dataStr);
				map.put("language", AiduApplication.getLocale().getLanguage());
				VDLog.i("SleepReportActivity", dataStr);
				return httpClient.sendPost("http://203.0.113.10:8001/Aspx/Chart/ChartSleep.aspx", map);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				alertDialog.dismiss();
				reportView.getSettings().setDefaultTextEncodingName("utf-8") ;
				try {
					// A response that contains "message" is parsed as a JSON wrapper, and its
					// message is shown as HTML only when status is 0; any other response is loaded
					// as HTML as it stands.
					if(result.indexOf("message")!=-1){
						RequestResult rs=JSON.parseObject(result, RequestResult.class);
						if(rs!=null&&rs.getStatus()==0){
							reportView.loadData(rs.getMessage(), "text/html; charset=UTF-8", null);
						}
					}else{
						reportView.loadData(result, "text/html; charset=UTF-8", null);
					}

				} catch (Exception e) {
					// Any failure while parsing or loading ends in a generic request-error alert.
					VDNotic.alert(SleepReportActivity.this, R.string.sys_request_exception);
				}
			}
		}.execute(sleepData);
		return view;
	}

}
