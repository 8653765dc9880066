/*
 * Shows the stored daily sleep records between two dates as a list. initView reads the date range
 * from the launching intent, attaches an adapter over an empty list and posts a message. The
 * handler then queries the per-user database, passes the rows to the adapter and shows the no-data
 * tip when nothing came back. Each query replaces listData rather than adding to it.
 */
package com.garmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.adapter.HistorySleepDetailAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SleepDayData;
import com.galnebex.common.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HistorySleepDetailActivity extends InBaseActivity{
	
	private TextView noDataTip;
	private ListView listView;
	private List<SleepDayData> listData;
	private HistorySleepDetailAdapter adapter ;
	private String beginDate;
	private String endDate;
	
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.aidu_history_detail, null);
		noDataTip = (TextView) view.findViewById(R.id.aidu_history_detail_no_data_tip);
		listView = (ListView) view.findViewById(R.id.aidu_history_list);
		Intent intent = this.getIntent();
		beginDate = intent.getStringExtra("beginDate");
		endDate = intent.getStringExtra("endDate");
		// Missing or empty extras fall back to DateUtil.getDate10(), and a missing end date reuses
		// the begin date, so by default the range covers a single day.
		if (beginDate==null || beginDate.equals("")) {
			beginDate = DateUtil.getDate10();
		}
		if (endDate==null || endDate.equals("")) {
			endDate = beginDate;
		}
		listData = new ArrayList<SleepDayData>();
		adapter = new HistorySleepDetailAdapter(HistorySleepDetailActivity.this,listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		// The query runs later from the handler's queue, not inline. The handler field is already
		// set here because field initializers run before onCreate calls initView.
		handler.sendEmptyMessage(0);
		return view;
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			initDataDB();
			adapter.myNotify(listData);
			initNoData();
		}
		
	};
	
	private List<SleepDayData> initDataDB() {
		List<SleepDayData> list = new ArrayList<SleepDayData>();
		// Both bounds are inclusive and ordered by the date column. When no database is open or a
		// DbException is caught, listData becomes an empty list and initNoData shows the tip.
		WhereBuilder whereBuilder = WhereBuilder.b("date", ">=", beginDate).and("date", "<=", endDate);
		Selector s = Selector.from(SleepDayData.class).where(whereBuilder).orderBy("date");
		try {
			if (AiduApplication.db!=null) {
				list = AiduApplication.db.findAll(s);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		listData = list;
		return list;
	}
	
	private void initNoData(){
		if (listData!=null && listData.size()>0) {
			noDataTip.setVisibility(View.GONE);
		}else {
			noDataTip.setVisibility(View.VISIBLE);
		}
	}
	

	
}
