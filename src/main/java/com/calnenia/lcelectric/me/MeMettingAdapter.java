/*
 * Feeds rows to a ListView from the list handed in by setActivityBeanList, which stores that
 * reference without copying it. A caller that appends to its list and calls notifyDataSetChanged
 * therefore sees the new rows. getCount returns 0 until a list is set. getView reuses row views
 * through an ActivityHolder kept in the view's tag, and sets the title plus, from begin_time, the
 * weekday, the date and a marker image.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.tools.VeDate;

import java.util.Date;
import java.util.List;

public class MeMettingAdapter extends BaseAdapter {

    private List<ActivityBean> mActivityBeanList;

    public List<ActivityBean> getActivityBeanList() {
        return mActivityBeanList;
    }

    public void setActivityBeanList(List<ActivityBean> mActivityBeanList) {
        this.mActivityBeanList = mActivityBeanList;
    }

    private LayoutInflater mInflater = null;

    public MeMettingAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be bound before any data arrives.
        if (mActivityBeanList == null){
            return 0;
        }
        return mActivityBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivityBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not anything taken from the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ActivityHolder holder;
        // A fresh row is inflated and its four views are found once and stored in the tag. A
        // recycled row reuses them, so every field must be set again below.
        if (convertView == null) {
            holder = new ActivityHolder();
            convertView = mInflater.inflate(R.layout.item_memetting_metting,
                    null);
            holder.title = convertView.findViewById(R.id.textview_memetting_title);
            holder.week = convertView.findViewById(R.id.textview_memetting_week);
            holder.time = convertView.findViewById(R.id.textview_memetting_time);
            holder.biaoji = convertView.findViewById(R.id.imageview_memetting_biaoji);
            convertView.setTag(holder);
        } else {
            holder = (ActivityHolder) convertView.getTag();
        }

        holder.title.setText(mActivityBeanList.get(position).getTitle());

        String begin_time = mActivityBeanList.get(position).getBegin_time();
        // Week, date and the marker are set from begin_time; without it they are blank, also on a
        // recycled row.
        if(begin_time != null){
            String weekStrFromTime = VeDate.getWeekStrFromTime(begin_time);
            holder.week.setText(weekStrFromTime);
            holder.time.setText(VeDate.getDateStr1(begin_time));
            Long now = new Date().getTime();
            // begin_time is parsed as Unix seconds and now is converted to seconds, so the marker
            // shows once 12 hours (43200 s) have passed since the start. For example, a start of
            // 1000 against a now of 44201 s gives 44200, which is not greater, so the marker is
            // visible.
            if (Long.parseLong(begin_time)+12*60*60 > now/1000){
                holder.biaoji.setVisibility(View.INVISIBLE);
            } else {
                holder.biaoji.setVisibility(View.VISIBLE);
            }
        } else {
            holder.week.setText("");
            holder.time.setText("");
            holder.biaoji.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }

    /**
     * Caches a row's views so getView need not look them up again when the row is reused.
     */
    static class ActivityHolder {
        public TextView title;
        public TextView week;
        public TextView time;
        public ImageView biaoji;
    }
}
