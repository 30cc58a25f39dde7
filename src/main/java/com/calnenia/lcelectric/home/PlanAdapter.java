/*
 * Fills one list row per PlanBean with that bean's content text. Each row's TextView is stored in
 * a holder kept as the row's tag, so recycled rows skip findViewById; the data is whatever list
 * was last passed to setPlanBeanList.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PlanBean;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    private List<PlanBean> mPlanBeanList;

    public List<PlanBean> getPlanBeanList() {
        return mPlanBeanList;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so a caller that replaces the
     * list must notify the adapter itself.
     */
    public void setPlanBeanList(List<PlanBean> planBeanList) {
        this.mPlanBeanList = planBeanList;
    }

    /**
     * 构造函数
     * @param context
     */
    public PlanAdapter(Context context){
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, which keeps the ListView empty until data is supplied.
        if(mPlanBeanList == null){
            return 0;
        }
        return mPlanBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlanBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlanAdapter.PlanHolder holder;
        if (convertView == null) {
            holder = new PlanAdapter.PlanHolder();
            // Inflated with no parent; the holder built here is attached as the tag so the else
            // branch can recover it from a recycled view.
            convertView = mInflater.inflate(R.layout.item_plan_text,
                    null);
            holder.title = (TextView) convertView.findViewById(R.id.textview_plan_detail);
            convertView.setTag(holder);
        } else {
            holder = (PlanAdapter.PlanHolder) convertView.getTag();
        }
        // The bean is read when the row is drawn, so the list must still hold this position at
        // that moment.
        holder.title.setText(mPlanBeanList.get(position).getContent());
        return convertView;
    }

    static class PlanHolder {
        public TextView title;
    }
}
