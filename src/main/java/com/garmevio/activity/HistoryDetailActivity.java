/*
 * Lists the user's sport records between two dates, grouped by day. initView reads the date range
 * from the launching Intent, sets up an empty adapter and posts a message. Its handler, running
 * later on the same thread, queries SportDataItem rows from the shared database and groups them by
 * date in a map. It then turns each group into a HistoryDetailBean, sorts the list and toggles the
 * no-data tip. Tapping a row opens SportDetailActivity with that SportDataItem.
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
import com.garmevio.adapter.HistoryDetailAdapter;
import com.garmevio.model.HistoryDetailBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.ble.entity.SportDataItem;
import com.galnebex.common.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDetailActivity extends InBaseActivity {

	private HistoryDetailAdapter adapter;
	
	private String beginDate,endDate;

	private List<HistoryDetailBean> listData;

	private Map<String, List<SportDataItem>> map = new HashMap<String, List<SportDataItem>>();
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			initData();
			Collections.sort(listData);
			adapter.myNotify(listData);
			initNoData();
		};
	};

	private ListView listView;

	private TextView noDataTip;

	@Override
	protected View initView(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_history_detail, null);
		
		noDataTip = (TextView)view.findViewById(R.id.aidu_history_detail_no_data_tip);
		
		listView = (ListView) view.findViewById(R.id.aidu_history_list);
		Intent intent = getIntent();
		beginDate = intent.getStringExtra("beginDate");
		endDate = intent.getStringExtra("endDate");
		
		// A missing begin date falls back to DateUtil.getDate10(), and a missing end date to the
		// begin date, so the default range covers a single day.
		if(beginDate == null || beginDate.equals("")){
			beginDate = DateUtil.getDate10();
		}
		
		if(endDate == null || endDate.equals("")){
			endDate = beginDate;
		}
		listData = new ArrayList<HistoryDetailBean>();
		adapter = new HistoryDetailAdapter(this, listData);
		listView.setAdapter(adapter);
		
		// 跳转至详情页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Object tag = adapter.getItem(position);
				// Rows whose item is not a SportDataItem are ignored.
				if (tag instanceof SportDataItem) {
					SportDataItem item = (SportDataItem) tag;
					bundle.putSerializable("sportDataItem", item);
					intent.putExtras(bundle);
					intent.setClass(HistoryDetailActivity.this, SportDetailActivity.class);
					startActivity(intent); 
				}
			}
		});
		// Deferring the load to a message lets initView return the view first.
		handler.sendEmptyMessage(0);
		return view;
	}

	void initData() {
		List<SportDataItem> list = findDb4Interval();
		if (list != null) {
			for (SportDataItem item : list) {
				put(item);
			}
			// When the query yields null, listData keeps its previous contents.
			listData = getListData();
		}
	}
	
	private List<SportDataItem> findDb4Interval(){
		List<SportDataItem> list = new ArrayList<SportDataItem>();
		// Both bounds are inclusive and compared on the stored date values.
		WhereBuilder wb = WhereBuilder.b("date", ">=",beginDate).and("date","<=", endDate);
		Selector s = Selector.from(SportDataItem.class).where(wb);
		try {
			// With no open database, or on a DbException, the empty list is returned and the
			// no-data tip shows.
			if(AiduApplication.db!=null){
				list = AiduApplication.db.findAll(s);
			}
		} catch (DbException e) {
				e.printStackTrace();
		}
		return list;
	}


	/**
	 * Items with the same date are appended to one list; null items are skipped.
	 */
	private void put(SportDataItem item) {
		if (item != null) {
			String date = item.getDate();
			List<SportDataItem> list = map.get(date);
			if (list == null)
				list = new ArrayList<SportDataItem>();
			list.add(item);
			map.put(date, list);
		}
	}

	private List<HistoryDetailBean> getListData() {
		List<HistoryDetailBean> list = new ArrayList<HistoryDetailBean>();
		// HashMap iteration order is arbitrary, which is why the handler sorts the result.
		for (Map.Entry<String, List<SportDataItem>> entry : map.entrySet()) {
			HistoryDetailBean hdb = new HistoryDetailBean();
			hdb.setDate(entry.getKey());
			hdb.setListData(entry.getValue());
			list.add(hdb);
		}
		return list;
	}
	
	private void initNoData(){
		if(listData!=null && listData.size()>0){
			noDataTip.setVisibility(View.GONE);
		}else{
			noDataTip.setVisibility(View.VISIBLE);
		}
	}
	
}
