/*
 * Binds second-tab records to rows showing a title, the submitter's name and a colored review
 * status. The owning activity sets the list through setRongyuBeanList and reads it back with
 * getRongyuBeanList to resolve clicked rows by position. getView inflates item_shenhe_rongyu only
 * when no recycled row is offered and caches its views in a RongyuHolder kept as the row's tag.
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

import java.util.List;

public class MeShenheRongyuAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ResponseRongyu.RongyuBean> mRongyuBeanList;

    public MeShenheRongyuAdapter(Context context) {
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
        // A null list, before the first page arrives, is reported as zero rows.
        if (mRongyuBeanList == null) {
            return 0;
        }
        return  mRongyuBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRongyuBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when rows are reordered or reloaded.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RongyuHolder holder;
        if (view == null) {
            holder = new RongyuHolder();
            view = mInflater.inflate(R.layout.item_shenhe_rongyu, null);// 获得item布局
            holder.title = (TextView) view.findViewById(R.id.textview_shenherongyu_title);
            holder.name = (TextView) view.findViewById(R.id.textview_shenherongyu_tijiaoren);
            holder.status = (TextView) view.findViewById(R.id.textview_shenherongyu_status);
            view.setTag(holder);// 设置ViewHolder对象
        } else {
            holder = (RongyuHolder) view.getTag();// 取出ViewHolder对象
        }
        ResponseRongyu.RongyuBean bean = mRongyuBeanList.get(i);
        holder.title.setText(bean.getTitle());// 获得标题
        holder.name.setText(bean.getUname());// 获得提交人
        // The status string must be numeric or parseInt throws. Status 1 is shown in blue
        // rgb(0,183,238); 0 and every other value are shown in red.
        int status = Integer.parseInt(mRongyuBeanList.get(i).getStatus());//获得审核状态
        if (status == 0) {
            holder.status.setText("未审核");
            holder.status.setTextColor(Color.rgb(255, 0, 0));
        } else if (status == 1) {
            holder.status.setText("审核通过");
            holder.status.setTextColor(Color.rgb(0, 183, 238));
        } else {
            holder.status.setText("审核驳回");
            holder.status.setTextColor(Color.rgb(255, 0, 0));
        }
        return view;

    }

    static class RongyuHolder {
        public TextView title;
        public TextView name;
        public TextView status;
    }
}
