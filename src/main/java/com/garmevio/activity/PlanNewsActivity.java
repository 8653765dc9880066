/*
 * Shows a growing list of news items, loading one page at a time as the user pulls up from the end
 * of the list. Each load runs a LoadMoreAsyncTask that posts the news type, page size, page index
 * and language to a news handler. When the task finishes, it parses the reply into rqp, appends
 * the rows to listData and advances pageIndex. loadMoreData uses rqp and pageIndex to decide
 * whether another page may be requested. Tapping a row opens that item's detail page in
 * BrowseActivity.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.garmevio.adapter.NewsAdapter;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.NewsBean;
import com.garmevio.model.RequestResultPage;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.view.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanNewsActivity extends InBaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView newsListView;
	private NewsAdapter adapter;
	/**
	 * Holds every page loaded so far, in arrival order; the adapter is handed this whole list
	 * after each page, and row clicks index into it.
	 */
	private List<NewsBean> listData = new ArrayList<NewsBean>();

	private HttpClientUtil httpClient;
	private int newsType = 1;

	private int pageSize = 10;

	/**
	 * Next page to request, starting at 1; it only moves forward after a successful, non-empty
	 * page, so a failed or empty load asks for the same page again.
	 */
	private int pageIndex = 1;
	
	private LoadMoreAsyncTask loadMoreAsyncTask;
	/**
	 * Last parsed reply; it stays null until a first reply parses, and its total caps how far
	 * pageIndex may go.
	 */
	private RequestResultPage rqp;
	
	@Override
	protected View initView(Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_news_activity2, null);
		newsListView = (PullToRefreshListView) view
				.findViewById(R.id.aidu_news_list);
		adapter = new NewsAdapter(this,newsListView);
		newsListView.setAdapter(adapter);

		httpClient = new HttpClientUtil();

		// The first load starts before the pull-up listener is attached; because the list is not
		// refreshing yet, this load gets a progress dialog.
		loadMoreData();

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the others are shifted by one, so tapping position 3
				// opens listData.get(2).
				if (position > 0) {
					NewsBean news = listData.get(position - 1);
					if (news != null) {
						String url = HttpClientUtil.url("http://203.0.113.10:8001/m/newsdetail.aspx?id="
								+ news.getNewsid());
						Intent i = new Intent();
						i.putExtra("webUrl", url);
						i.setClass(PlanNewsActivity.this, BrowseActivity.class);
						startActivity(i);
					}
				}

			}
		});
		// 设定拉动模式&刷新模式
		newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 上拉下拉刷新监听器
		newsListView.setOnRefreshListener(this);
		return view;
	}



	/**
	 * Left empty; with the mode set to PULL_FROM_END, only the pull-up callback is reached.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMoreData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so a late reply cannot touch the views of a
		// destroyed activity.
		if (loadMoreAsyncTask != null && !loadMoreAsyncTask.isCancelled()) {
			loadMoreAsyncTask.cancel(true);
		}
	}

	private void loadMoreData() {
		
		// With no parsed reply there is no total to check a later page against, so such a load is
		// refused.
		if(rqp == null && pageIndex > 1){
			return ;
		}
		if(rqp != null && rqp.getTotal() != null){
			// Example: with a total of 3, loading page 3 moves pageIndex to 4, and the next pull
			// lands here, shows the no-more-data message and stops the spinner.
			if(rqp.getTotal() < pageIndex){
				VDNotic.alert(PlanNewsActivity.this, R.string.aidu_discover_news_more_data); // past the last page
				newsListView.onRefreshComplete();
				return ;
			}
		}
		
		// Keeps at most one load in flight; a task that is still running is cancelled, so its page
		// is not appended twice.
		if (loadMoreAsyncTask != null && !loadMoreAsyncTask.isCancelled()) {
			loadMoreAsyncTask.cancel(true);
		}
		loadMoreAsyncTask = new LoadMoreAsyncTask();
		// The argument is ignored; doInBackground reads the fields directly.
		loadMoreAsyncTask.execute("");
	}

	private final class LoadMoreAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog alertDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is only made when the list's own pull spinner is not already showing.
			if(!newsListView.isRefreshing()){
				alertDialog  = PromptManager.getProgressDialog(
						PlanNewsActivity.this, "",
						R.string.aidu_sys_url_loading);
			}
		}

		/**
		 * Runs off the UI thread and reads pageIndex at that moment; it returns the raw response
		 * body.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("newstype", String.valueOf(newsType));
			paramsMap.put("pagesize", String.valueOf(pageSize));
			paramsMap.put("pageindex", String.valueOf(pageIndex));
			paramsMap.put("langtype", CommUtils.getLlanguageType());
			return httpClient
					.sendPost(
							"http://203.0.113.10:8001/Handler/News/ArtHandler.ashx",
							paramsMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result && !result.equals("")) {
				try {
					// The body is parsed twice: once into RequestResultPage for the status, total
					// and message, and once as raw JSON to pull out the NewsList array.
					rqp = JSON.parseObject(result, RequestResultPage.class);
					if (rqp != null) {
						if (rqp.getStatus() == 1) {
							List<NewsBean> list = JSON.parseArray(JSONObject
									.parseObject(result).getString("NewsList"),
									NewsBean.class);
							if (null != list && list.size() > 0) {
								listData.addAll(list);
								adapter.mynotifyData(listData);
								if (pageIndex <= rqp.getTotal()) {
									pageIndex++;
								}
							}
						} else if (rqp.getStatus() == 32) {
							VDNotic.alert(PlanNewsActivity.this,
									R.string.aidu_discover_news_more_data);
						} else {
							VDNotic.alert(PlanNewsActivity.this,
									rqp.getMessage());
						}
					}

				} catch (Exception e) {
					// A parse failure is shown as an alert, and the dialog and spinner are still
					// cleared below.
					VDNotic.alert(PlanNewsActivity.this, e.getMessage());
				}
			}

			if(alertDialog != null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
		
			// Runs on every path, including a null or empty reply, so the pull spinner never stays
			// stuck.
			newsListView.onRefreshComplete();
		}
	}
}
