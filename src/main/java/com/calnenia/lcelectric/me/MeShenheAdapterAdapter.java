/*
 * Binds first-tab review records to rows that show the record's fields, approve and reject
 * buttons, and a result label. The hosting context doubles as the buttons' click listener. Each
 * button carries its row position as its tag, so the listener can find the record through
 * getDafenBeanList. A status of 0 shows the buttons and the divider; any other status hides them
 * and shows the result text instead.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseMeShenhe;

import java.util.List;

public class MeShenheAdapterAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Set by the owner through setDafenBeanList. It stays null until then, and getCount treats
     * null as no rows.
     */
    private List<ResponseMeShenhe.DafenBean> mDafenBeanList = null;
    /*上下文，同时作为审核按钮的点击监听*/
    private Context mContext;

    /**
     * context must implement View.OnClickListener, because getView casts it to one. A plain
     * Context would throw ClassCastException when the first row is bound.
     */
    public MeShenheAdapterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public List<ResponseMeShenhe.DafenBean> getDafenBeanList() {
        return mDafenBeanList;
    }

    public void setDafenBeanList(List<ResponseMeShenhe.DafenBean> dafenBeanList) {
        mDafenBeanList = dafenBeanList;
    }

    @Override
    public int getCount() {
        if (mDafenBeanList == null) {
            return 0;
        }
        return mDafenBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShenheHolder holder;
        if (view == null) {
            holder = new ShenheHolder();
            view = mInflater.inflate(R.layout.item_shenhe_activity_dafen, null);// 获得item布局
            holder.name = (TextView) view.findViewById(R.id.textview_woshenhe_name);
            holder.fenshu = (TextView) view.findViewById(R.id.textview_woshenhe_jifen);
            holder.title = (TextView) view.findViewById(R.id.textview_woshenhe_title);
            holder.yiju = (TextView) view.findViewById(R.id.textview_woshenhe_jiafenyiju);
            holder.dafenren = (TextView) view.findViewById(R.id.textview_woshenhe_jiafenren);
            holder.tongguo = (Button) view.findViewById(R.id.button_woshenhe_tongguo);
            holder.bohui = (Button) view.findViewById(R.id.button_woshenhe_bohui);
            holder.jieguo = (TextView) view.findViewById(R.id.textview_woshenhe_jieguo);
            holder.fengexian = view.findViewById(R.id.view_woshenhe_fenge1);
            view.setTag(holder);// 设置ViewHolder对象
        } else {
            holder = (ShenheHolder) view.getTag();// 取出ViewHolder对象
        }

        ResponseMeShenhe.DafenBean bean = mDafenBeanList.get(i);
        holder.name.setText(bean.getUname());
        holder.fenshu.setText(bean.getScore());
        // getActInfo() must be non-null for every bound record, since its title is read without a
        // check.
        holder.title.setText(bean.getActInfo().getTitle());
        holder.yiju.setText(bean.getReason());
        holder.dafenren.setText("打分人：" + bean.getOperator_name());

        /*审核按钮，位置存入tag*/
        holder.bohui.setOnClickListener((View.OnClickListener) mContext);
        // Listeners and tags are reassigned on every bind because a recycled row may now show a
        // different position. A stale tag would make a click act on the wrong record.
        holder.tongguo.setOnClickListener((View.OnClickListener) mContext);
        holder.bohui.setTag(i);
        holder.tongguo.setTag(i);

        /*决定显隐*/
        int status = Integer.parseInt(bean.getStatus());
        // Status is parsed from a string, so a non-numeric value throws. Visibility is set in both
        // branches because a recycled row may carry the other state, and INVISIBLE keeps the
        // hidden views' space in the layout. For example, after onClick sets "-1", the row hides
        // its buttons and shows the red rejected label.
        if (status == 0) {
            holder.bohui.setVisibility(View.VISIBLE);
            holder.tongguo.setVisibility(View.VISIBLE);
            holder.fengexian.setVisibility(View.VISIBLE);
            holder.jieguo.setVisibility(View.INVISIBLE);
        } else {
            holder.bohui.setVisibility(View.INVISIBLE);
            holder.tongguo.setVisibility(View.INVISIBLE);
            holder.fengexian.setVisibility(View.INVISIBLE);
            holder.jieguo.setVisibility(View.VISIBLE);
            if (status == 1) {
                holder.jieguo.setText("审核已通过");
                holder.jieguo.setTextColor(Color.rgb(0, 183, 238));
            } else {
                holder.jieguo.setText("审核已驳回");
                holder.jieguo.setTextColor(Color.rgb(255, 0, 0));
            }
        }
        return view;
    }


    static class ShenheHolder {
        public TextView name;
        public TextView fenshu;
        public TextView title;
        public TextView yiju;
        public TextView dafenren;
        public Button tongguo;
        public Button bohui;
        public TextView jieguo;
        public View fengexian;
    }
}
