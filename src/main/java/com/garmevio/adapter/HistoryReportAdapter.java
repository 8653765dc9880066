/*
 * Feeds a Gallery with one vertical bar per HistoryDataViewItem, with the bar level taken from the
 * item's persent(). mode picks the label under each bar: 0 shows the item's own date, and any
 * other value shows a numbered week string. myNotify replaces the list and the mode together, then
 * redraws.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.HistoryDataViewItem;
import com.galnebex.view.VerticalProgressBar;

import java.util.List;

public class HistoryReportAdapter extends BaseAdapter {

    /**
     * 0 selects date labels; any other value selects week-number labels.
     */
    private int mode = 0;

    private Context context;

    private List<HistoryDataViewItem> datas;

    private int selectItem;

    public HistoryReportAdapter(Context context, List<HistoryDataViewItem> datas, int mode) {
        this.context = context;
        this.datas = datas;
        this.mode = mode;
    }

    public void setSelectItem(int selectItem) {

    }

    @Override
    public int getCount() {
        // datas must not be null, because its size is read directly.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the list element; the bound data is read from datas in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.aidu_history_report_g_item, null);
            holder.bar = (VerticalProgressBar) convertView.findViewById(R.id.goal_bar);
            holder.txt = (TextView) convertView.findViewById(R.id.date_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 添加数据
        HistoryDataViewItem bean = datas.get(position);
        // Holders are cached in the view tag, so the bar and the text are looked up only when a
        // new row is inflated.
        holder.bar.setProgress(bean.persent());
        if (mode == 0) {
            holder.txt.setText(bean.showDate());
        } else {
            // Weeks are numbered from 1, so position 0 is labelled as week 1.
            holder.txt.setText(CommUtils.getStringFormat(context, R.string.aidu_history_weeks, String.valueOf(position + 1)));
        }
        // Stores the row index on the label view so it can be read back from that view.
        holder.txt.setTag(position);
        // Set on every bind: wrap the content's width and fill the Gallery's height.
        convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                Gallery.LayoutParams.FILL_PARENT));
        return convertView;
    }

    class ViewHolder {
        VerticalProgressBar bar;
        TextView txt;
    }

    public void myNotify(List<HistoryDataViewItem> datas, int mode) {
        this.datas = datas;
        this.mode = mode;
        this.notifyDataSetChanged();
    }
}
