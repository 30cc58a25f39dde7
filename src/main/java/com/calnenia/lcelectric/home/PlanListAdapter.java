/*
 * Shows one row per month entry, labelled from its year and month, using the same row layout and
 * holder reuse as PlanAdapter. setYMs replaces the list and reInit clears it. getYMs returns the
 * live list, so callers can append further pages to it or map a tapped row to its entry.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PlanMonthBean;

import java.util.List;

public class PlanListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    private List<PlanMonthBean.MonthBean> mYMs;

    public List<PlanMonthBean.MonthBean>  getYMs() {
        return mYMs;
    }

    /**
     * Does not notify; callers call notifyDataSetChanged after replacing the list.
     */
    public void setYMs(List<PlanMonthBean.MonthBean>  yms) {
        this.mYMs = yms;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    /**
     * Sets the list to null rather than emptying it, so getCount becomes 0 and callers can test
     * getYMs() == null to see that nothing has loaded yet.
     */
    public void reInit(){
        mYMs = null;
        notifyDataSetChanged();
    }

    public PlanListAdapter(Context context){
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if(mYMs == null){
            return 0;
        }
        return mYMs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; callers read entries through getYMs.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlanListAdapter.PlanHolder holder;
        if (convertView == null) {
            holder = new PlanListAdapter.PlanHolder();
            convertView = mInflater.inflate(R.layout.item_plan_text,
                    null);
            holder.title = (TextView)convertView.findViewById(R.id.textview_plan_detail);
            convertView.setTag(holder);
        } else {
            holder = (PlanHolder) convertView.getTag();
        }
        PlanMonthBean.MonthBean monthBean = mYMs.get(position);
        // The label joins the year, a year suffix, the month and a plan suffix; for example, month
        // "3" contributes "3月" before the final "计划".
        String s = monthBean.getYear() + "年" + monthBean.getMonth() + "月计划";
        holder.title.setText(s);

        return convertView;
    }

    static class PlanHolder {
        public TextView title;
    }
}
