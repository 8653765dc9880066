/*
 * Lists one row per SleepDayData day, showing its date and its total, deep and light sleep times.
 * Each of the three durations is passed through CommUtils.getTimeFormat before display. Rows reuse
 * their views through a ViewHolder kept in the view tag. myNotify ignores a null list and keeps
 * the current data.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.galnebex.ble.entity.SleepDayData;

import java.util.List;

public class HistorySleepDetailAdapter extends BaseAdapter {

    private List<SleepDayData> datas;
    private LayoutInflater mInflater;

    public HistorySleepDetailAdapter(Context context, List<SleepDayData> datas) {
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // datas must not be null here, because the constructor stores whatever list it is given.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.aidu_history_sleep_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.aidu_history_sleep_day_date);
            viewHolder.deepSleepTime = (TextView) convertView.findViewById(R.id.aidu_history_sleep_deep_time);
            viewHolder.lightSleepTime = (TextView) convertView.findViewById(R.id.aidu_history_sleep_light_time);
            viewHolder.allTime = (TextView) convertView.findViewById(R.id.aidu_history_sleep_all_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the list element itself, so this cast always matches.
        SleepDayData item = (SleepDayData) getItem(position);
        viewHolder.date.setText(item.getDate());
        viewHolder.allTime.setText(CommUtils.getTimeFormat(item.getAllTimeMin()));
        viewHolder.deepSleepTime.setText(CommUtils.getTimeFormat(item.getDeepSleep()));
        viewHolder.lightSleepTime.setText(CommUtils.getTimeFormat(item.getLightSleep()));

        return convertView;
    }

    private class ViewHolder {
        TextView date;
        TextView deepSleepTime;
        TextView lightSleepTime;
        TextView allTime;
    }


    public void myNotify(List<SleepDayData> datas) {
        // A null argument leaves the old list in place and skips the redraw.
        if (datas != null) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }
    }
}
