/*
 * Flattens a list of HistoryDetailBean groups into one scrolling list. In it, each group's first
 * row is a date title and the following rows are its sport entries. Each bean reports its own row
 * count and row objects, and the adapter walks the groups with a running offset to turn a flat
 * position into a group and an index inside it. Title rows use a header layout and are not
 * clickable. The other rows are SportDataItem entries showing an icon, start time, duration,
 * distance and calories.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.HistoryDetailBean;
import com.galnebex.ble.entity.SportDataItem;

import java.util.List;

public class HistoryDetailAdapter extends BaseAdapter {
    //自定义两个type,每一种条目布局都相当于一个type
    private static final int TYPE_TITLE = 0;    //type：标题
    /**
     * These are the only two values returned by getItemViewType, so the ListView recycles header
     * and item views separately.
     */
    private static final int TYPE_ITEM = 1;    //type：内容

    private List<HistoryDetailBean> datas;
    private LayoutInflater mInflater;

    public HistoryDetailAdapter(Context context, List<HistoryDetailBean> datas) {
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Sums each group's getItemCount. For example, groups of 3 and 4 rows give 7, and a null
        // list gives 0.
        int count = 0;
        if (datas != null) {
            for (HistoryDetailBean item : datas) {
                count += item.getItemCount();
            }
        } else {
            return count;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        if (datas != null && position >= 0 && position <= getCount()) {
            int i = 0;
            for (HistoryDetailBean item : datas) {
                int size = item.getItemCount();
                // i is the flat position where the current group starts. With groups of 3 and 4,
                // position 5 fails in the first group (5 is not below 3), i becomes 3, and it maps
                // to index 2 of the second group.
                int categoryIndex = position - i;
                if (categoryIndex < size) {
                    return item.getItem(categoryIndex);
                }
                i += size;
            }
        } else {
            return o;
        }
        // Reached when the position lies past every group.
        return o;
    }

    @Override
    public int getItemViewType(int position) {
        int i = 0;
        int type = TYPE_ITEM;
        if (datas != null && position >= 0 && position <= getCount()) {
            for (HistoryDetailBean item : datas) {
                int size = item.getItemCount();
                int categoryIndex = position - i;
                // A position is a title exactly when it equals a group's start offset; with groups
                // of 3 and 4 rows, positions 0 and 3 are titles.
                if (categoryIndex == 0) {
                    return TYPE_TITLE;
                }
                i += size;
            }
        } else {
            return type;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that getItemViewType can return.
        return 2;           //返回的仅仅是布局的种类数
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:      //开始创建标题
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.aidu_history_detail_header, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.aidu_history_detail_item_date);
                // The object returned at a title position is cast to HistoryDetailBean, so each
                // bean's getItem(0) must yield a HistoryDetailBean.
                String itemValue = ((HistoryDetailBean) getItem(position)).getDate();
                textView.setText(itemValue);
                break;

            case TYPE_ITEM:     //创建列表内容
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.aidu_history_detail_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.sportType = (ImageView) convertView.findViewById(R.id.aidu_history_detai_sport_type);
                    viewHolder.time = (TextView) convertView.findViewById(R.id.aidu_history_detai_time);
                    viewHolder.sportTime = (TextView) convertView.findViewById(R.id.aidu_history_detai_sport_time);
                    viewHolder.distance = (TextView) convertView.findViewById(R.id.aidu_history_detai_sport_distance);
                    viewHolder.calorie = (TextView) convertView.findViewById(R.id.aidu_history_detai_sport_calorie);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The object at any non-title position must be a SportDataItem.
                SportDataItem item = (SportDataItem) getItem(position);
                // 运动类型 5 为跑步
                if (item.getSportType() == 5) {
                    viewHolder.sportType.setImageResource(R.drawable.aidu_history_detail_run);
                } else {
                    // Every sport type other than 5 shows the walk icon.
                    viewHolder.sportType.setImageResource(R.drawable.aidu_history_detail_walk);
                }
                viewHolder.time.setText(item.displayBengTime());
                viewHolder.sportTime.setText(item.getSportTime() + "''");
                viewHolder.distance.setText(CommUtils.formatFloat(item.getDistance()));
                viewHolder.calorie.setText(CommUtils.formatFloat1(item.getCalorie()));
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because title rows are disabled, which makes the list consult isEnabled
        // for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_TITLE;		//这个方法决定各行是否可选，如果这里不加判断，点击是标题也会有响应
    }

    private class ViewHolder {
        ImageView sportType;
        TextView time;
        TextView sportTime;
        TextView distance;
        TextView calorie;
    }


    /**
     * Stores the given list reference and redraws. A null list is allowed because the counting and
     * lookup methods check for it.
     */
    public void myNotify(List<HistoryDetailBean> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

}
