/*
 * Sends one day's hourly step data for a user to a server, then shows the server's chart page for
 * that day in a WebView. initView works out the user id and date from the intent, reads the stored
 * SportDayData for that date and starts UloadDaySportData. The page load and the dialog dismissal
 * happen only in onPostExecute, after the POST has returned.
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
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.VDLog;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.view.PromptManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 运动报告
 */
public class SportReportActivity extends InBaseActivity {

	private WebView reportView;

	/**
	 * Loading dialog; it is dismissed either when the upload finishes or when the database lookup
	 * fails.
	 */
	private ProgressDialog alertDialog;

	protected HttpClientUtil httpClient;
	
	String userid;
	String date;

	@Override
	protected View initView(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_sport_report, null);

		reportView = (WebView) view.findViewById(R.id.aidu_sport_speed_report);
		httpClient = new HttpClientUtil();
		alertDialog = PromptManager.getProgressDialog(this, "",
				R.string.aidu_sleep_report_loading);
		
		Intent intent = getIntent();
		 userid = intent.getStringExtra("userid");
		 date = intent.getStringExtra("date");
		
		// A missing or empty user id falls back to "1", and a missing or empty date falls back to
		// today's date from CommUtils.getDate10.
		if (userid == null||userid.equals("")) {
			userid="1";
		}
		if (date == null||date.equals("")) {
			date = CommUtils.getDate10(new Date());
		}
		try {

			SportDayData currentDisplayData = AiduApplication.db
					.findFirst(Selector
							.from(SportDayData.class)
							.where(WhereBuilder.b("date", "=",
									date)));
			// With no stored row for the date, an empty SportDayData is used, so hourSteps is null
			// and data is sent empty.
			if (currentDisplayData == null) {
				currentDisplayData = new SportDayData();
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userid + "");

			if (currentDisplayData.getHourSteps() != null) {
				// Strips the brackets from the stored list text, so "[0,12,40]" is sent as
				// "0,12,40".
				params.put("data",
						(currentDisplayData.getHourSteps().replace("[", ""))
								.replace("]", ""));
			} else {
				params.put("data", "");
			}

			params.put("dayTime", date);

			UloadDaySportData httpTask = new UloadDaySportData();

			// The params map goes through execute and arrives as params[0] in doInBackground.
			httpTask.execute(params);
		} catch (DbException e) {
			e.printStackTrace();
			// No upload starts on this path, so the dialog is closed here and the WebView stays
			// blank.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}

		return view;
	}

	/**
	 * 上传当天运动数据
	 * 
	 */
	private class UloadDaySportData extends
			AsyncTask<Map<String, String>, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			VDLog.i("TodaySportFragment", "开始上传");
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Runs off the UI thread and returns the raw response text of the POST.
			return httpClient
					.sendPost(
							"http://203.0.113.10:8001/Handler/MovementDay/Chartdata.ashx",
							params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			RequestResult requestResult = JSON.parseObject(result,
					RequestResult.class);
			// Builds the chart address from the same userid and date fields plus the language code
			// of the app locale, then loads it on the UI thread.
			String url = HttpClientUtil.url("http://203.0.113.10:8001/Aspx/Chart/ChartList.aspx?useriD="
					+ userid
					+ "&DAYTIME="
					+ date
					+ "&language="
					+ AiduApplication.getLocale().getLanguage());

			reportView.loadUrl(url);
			alertDialog.dismiss();
		}
	}

}
