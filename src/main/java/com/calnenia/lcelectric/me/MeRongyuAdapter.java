/*
 * Binds a list of ResponseRongyu.RongyuBean records to ListView rows, each showing a title, a
 * formatted creation time and a colored status label. The owner passes the list in through
 * setRongyuBeanList and must then call notifyDataSetChanged. getView reads that list by position,
 * inflates item_me_rongyu only when no recycled row is offered, and caches the row's three
 * TextViews in a RongyuHolder kept as the row's tag.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.tools.VeDate;

import java.util.List;

public class MeRongyuAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ResponseRongyu.RongyuBean> mRongyuBeanList;

    public MeRongyuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public List<ResponseRongyu.RongyuBean> getRongyuBeanList() {
        return mRongyuBeanList;
    }

    public void setRongyuBeanList(List<ResponseRongyu.RongyuBean> rongyuBeanList) {
        mRongyuBeanList = rongyuBeanList;
    }

    @Override
    public int getCount() {
        // A null list, as before the first set call, counts as zero rows, so the ListView draws
        // nothing instead of failing.
        if (mRongyuBeanList == null) {
            return 0;
        }
        return mRongyuBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRongyuBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RongyuHolder holder;
        if (view == null) {
            holder = new RongyuHolder();
            view = mInflater.inflate(R.layout.item_me_rongyu, null);// 获得item布局
            holder.title = (TextView) view.findViewById(R.id.textview_rongyu_title);
            holder.time = (TextView) view.findViewById(R.id.textview_rongyun_time);
            holder.status = (TextView) view.findViewById(R.id.textview_rongyu_status);
            view.setTag(holder);// 设置ViewHolder对象
        } else {
            holder = (RongyuHolder) view.getTag();// 取出ViewHolder对象
        }

        String mDateStr = mRongyuBeanList.get(i).getCreate_time();// 获得创建时间


        if (mDateStr != null) {
            // VeDate.getDateStr2 converts the raw create_time string, and the time view is written
            // only when both the raw and the converted values are non-null.
            String mat = VeDate.getDateStr2(mDateStr);
            if (mat != null) {
                holder.time.setText(mat);

            }
        }


        holder.title.setText(mRongyuBeanList.get(i).getTitle());// 获得标题
        // Status arrives as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException. Status 0 and any value other than 1 share colorAccent, while 1
        // gets blue rgb(0,183,238).
        int status = Integer.parseInt(mRongyuBeanList.get(i).getStatus());//获得审核状态
        if (status == 0) {
            holder.status.setText("待审核");
            holder.status.setTextColor(mInflater.getContext().getResources().getColor(R.color.colorAccent));
        } else if (status == 1) {
            holder.status.setText("审核通过");
            holder.status.setTextColor(Color.rgb(0, 183, 238));
        } else {
            holder.status.setText("审核未通过");
            holder.status.setTextColor(mInflater.getContext().getResources().getColor(R.color.colorAccent));
        }
        return view;
    }

    static class RongyuHolder {
        public TextView title;
        public TextView time;
        public TextView status;
    }
}
