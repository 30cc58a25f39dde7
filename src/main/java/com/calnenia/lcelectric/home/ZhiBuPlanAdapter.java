/*
 * Feeds a ListView with plan entries, one text row per entry showing its content. The list comes
 * from outside through setPlanBeanList, and getCount reports zero while it is null, so no rows are
 * drawn before data arrives.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ZhiBuPlanResponse;

import java.util.List;

public class ZhiBuPlanAdapter extends BaseAdapter{

    private LayoutInflater mInflater = null;

    private List<ZhiBuPlanResponse.ZhiBuPlan> mPlanBeanList;


    public ZhiBuPlanAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public List<ZhiBuPlanResponse.ZhiBuPlan> getPlanBeanList() {
        return mPlanBeanList;
    }

    /**
     * Stores the given list as is; callers must call notifyDataSetChanged afterwards for the list
     * view to redraw.
     */
    public void setPlanBeanList(List<ZhiBuPlanResponse.ZhiBuPlan> planBeanList) {
        this.mPlanBeanList = planBeanList;
    }

    public int getCount(){
        if(mPlanBeanList == null){
            return 0;
        }
        return mPlanBeanList.size();
    }

    /**
     * Reads the list directly, so it works only for positions below getCount.
     */
    public Object getItem(int position){
        return mPlanBeanList.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    /**
     * Inflates item_plan_text once per new row and stores a PlanAdapter.PlanHolder as its tag;
     * reused rows cast that tag back to the same holder type instead of looking up the TextView
     * again.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        PlanAdapter.PlanHolder holder;
        if(convertView == null) {
            holder = new PlanAdapter.PlanHolder();
            convertView = mInflater.inflate(R.layout.item_plan_text, null);
            holder.title = (TextView) convertView.findViewById(R.id.textview_plan_detail);
            convertView.setTag(holder);
        } else {
            holder = (PlanAdapter.PlanHolder) convertView.getTag();
        }

        holder.title.setText(mPlanBeanList.get(position).getContent());

        return convertView;
    }

    static class PlanHolder{
        public TextView title;
    }

}
