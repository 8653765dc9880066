/*
 * Shows a paged news list that loads one more page each time the user pulls up from the bottom.
 * initView builds the list and starts the first load; loadMoreData checks the paging state and
 * runs LoadMoreAsyncTask, whose result appends items, advances pageIndex and ends the pull
 * animation. The fields rqp and pageIndex carry the last server reply and the next page between
 * loads, so the order of these calls decides when loading stops.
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

public class NewsActivity extends InBaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView newsListView;
    private NewsAdapter adapter;
    private LoadMoreAsyncTask loadMoreAsyncTask;
    private List<NewsBean> listData = new ArrayList<NewsBean>();
    private RequestResultPage rqp;
    /**
     * Fixed news category and page size sent with every request.
     */
    private int newsType = 2;
    private int pageSize = 10;
    /**
     * One-based page number of the next page to request.
     */
    private int pageIndex = 1;
    private HttpClientUtil httpClient;

    @Override
    protected View initView(Bundle savedInstanceState) {
        view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.aidu_news_activity2, null);
        newsListView = (PullToRefreshListView) view.findViewById(R.id.aidu_news_list);
        adapter = new NewsAdapter(this,newsListView);
        newsListView.setAdapter(adapter);
        httpClient = new HttpClientUtil();
        loadMoreData();

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>0){
                    // List positions are offset by one, so position n maps to listData index n-1
                    // and position 0 is skipped.
                    NewsBean news = listData.get(position-1);
                    if(news!=null){
                        String url = HttpClientUtil.url("http://203.0.113.10:8001/m/newsdetail.aspx?id="+news.getNewsid());
                        Intent i = new Intent();
                        i.putExtra("webUrl", url);
                        i.setClass(NewsActivity.this, BrowseActivity.class);
                        startActivity(i);
                    }
                }
            }
        });
        
        // Only pulling up from the end is enabled, so onPullDownToRefresh is never used to reload.
        newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        newsListView.setOnRefreshListener(this);
        return view;
    }

    private void loadMoreData() {
        // Loading is allowed with no previous reply only for the very first page.
        if (rqp == null && pageIndex > 1) {
            return;
        }
        // With a total of 3, loading page 3 moves pageIndex to 4; the next pull finds 3 < 4, shows
        // the "no more" notice and stops the spinner without a request.
        if (rqp != null && rqp.getTotal() != null && rqp.getTotal() < pageIndex) {
            VDNotic.alert(NewsActivity.this, R.string.aidu_discover_news_more_data); // past the last page
            newsListView.onRefreshComplete();
            return;
        }
        // Cancels any earlier load so two replies cannot both append and advance the page.
        if (loadMoreAsyncTask != null && !loadMoreAsyncTask.isCancelled()) {
            loadMoreAsyncTask.cancel(true);
        }
        loadMoreAsyncTask = new LoadMoreAsyncTask();
        loadMoreAsyncTask.execute("");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMoreData();
    }

    private class LoadMoreAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog alertDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is skipped during a pull, where the list's own spinner already shows
            // progress.
            if (!newsListView.isRefreshing()) {
                alertDialog = PromptManager.getProgressDialog(NewsActivity.this, "",
                        R.string.aidu_sys_url_loading);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("newstype", newsType+"");
            paramsMap.put("pagesize", pageSize+"");
            paramsMap.put("pageindex", pageIndex+"");
            paramsMap.put("langtype", CommUtils.getLlanguageType());

            return httpClient.sendPost("http://203.0.113.10:8001/Handler/News/ArtHandler.ashx", paramsMap);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.equals("")) {
                // The reply is parsed twice: once into the page wrapper for status and total, and
                // once as raw JSON to pull the NewsList array.
                rqp = JSON.parseObject(result, RequestResultPage.class);
                if (rqp != null) {
                    if (rqp.getStatus() == 1) {
                        JSONObject jsonObj = JSONObject.parseObject(result);
                        String newsListJson = jsonObj.getString("NewsList");
                        List<NewsBean> list = JSON.parseArray(newsListJson, NewsBean.class);
                        if (list != null && list.size() > 0) {
                            listData.addAll(list);
                            adapter.mynotifyData(listData);

                            // Advances up to one past the total, so that loadMoreData stops after
                            // the last page.
                            if (pageIndex <= rqp.getTotal()) {
                                pageIndex = pageIndex + 1;
                            }

                        }
                    } else if (rqp.getStatus() == 32) {// 没有更多数据了
                        VDNotic.alert(NewsActivity.this, R.string.aidu_discover_news_more_data);

                    } else {
                        VDNotic.alert(NewsActivity.this, rqp.getMessage());
                    }
                }
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Called on every path, including empty or failed replies, so the pull spinner always
            // stops.
            newsListView.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadMoreAsyncTask != null && !loadMoreAsyncTask.isCancelled()) {
            loadMoreAsyncTask.cancel(true);
        }
    }

}
