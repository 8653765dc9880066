/*
 * Binds NewsBean entries to list rows: title, summary, a localized view-count text and a small
 * image. The image is loaded through the shared bitmap utility from AiduApplication. The
 * constructor registers this adapter as the scroll listener of the given PullToRefreshListView,
 * and isScrolling records whether the list is moving. Data arrives only through mynotifyData,
 * which replaces the list and refreshes the rows. Until then the list is empty and no rows are
 * shown.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.NewsBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnebex.http.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

    /**
     * Starts empty, so getCount is 0 until mynotifyData supplies a list.
     */
    private List<NewsBean> listData = new ArrayList<NewsBean>();
    /**
     * Cancelled in onDestroy when it is set and not already cancelled.
     */
    private ImageDownload imgDownload;
    /**
     * False only while the list is idle; any other scroll state sets it to true.
     */
    private boolean isScrolling = false;
    private Context context;

    public NewsAdapter(Context context, PullToRefreshListView listView) {
        this.context = context;
        // Makes onScrollStateChanged receive the list's scroll-state changes.
        listView.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.aidu_news_item, null);
            viewHolder.newsImg = (ImageView) convertView.findViewById(R.id.aidu_news_image_iv);
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.aidu_news_title_tv);
            viewHolder.newsSummary = (TextView) convertView.findViewById(R.id.aidu_news_summary_tv);
            viewHolder.newsViewCount = (TextView) convertView.findViewById(R.id.aidu_news_viewcount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewsBean news = listData.get(position);
        viewHolder.newsTitle.setText(news.getNewsTitle());
        viewHolder.newsSummary.setText(news.getSummary());
        // The view count is turned into a string and inserted into the format text, resolved
        // against the application context.
        viewHolder.newsViewCount.setText(CommUtils.getStringFormat(AiduApplication.getApplication(), R.string.aidu_discover_news_viewcount, news.getViewCount()+""));
        String imgUrl = news.getImgUrlSmall();
        // An image load starts only for a non-null, non-empty URL.
        if(null != imgUrl && !"".equals(imgUrl)){
            AiduApplication.getBitmapUtils().display(viewHolder.newsImg, imgUrl);
        }
        return convertView;
    }

    public void onDestroy() {
        // Skips the cancel when no download is set or it was already cancelled.
        if (imgDownload != null && !imgDownload.isCancelled()) {
            imgDownload.cancel(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            isScrolling = false;
        }else{
            isScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class ViewHolder {

        ImageView newsImg;
        TextView newsTitle;
        TextView newsSummary;
        TextView newsViewCount;
    }

    public void mynotifyData(List<NewsBean> listData) {
        // The list must not be null, because getCount and getView use it directly.
        this.listData = listData;
        this.notifyDataSetChanged();
    }

}
