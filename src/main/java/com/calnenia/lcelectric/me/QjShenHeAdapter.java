/*
 * Renders a list of leave requests for review, one row per bean, with the requester's name and
 * reason plus either approve and reject buttons or a result label. The owner hands in the list
 * with setQingjiaBeanList and must pass a Context that also implements View.OnClickListener,
 * because getView casts the inflater's context to that type for both buttons. Each button carries
 * its row position as a tag, so the listener can find the bean in the same list. After the
 * listener changes a bean's status, notifyDataSetChanged redraws that row in its new state.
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
import com.calnenia.lcelectric.model.ResponseQJList;

import java.util.List;

public class QjShenHeAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Held by reference, not copied, so status changes the owner makes on these beans show up on
     * the next redraw.
     */
    private List<ResponseQJList.QingjiaBean> mQingjiaBeanList;

    public void setQingjiaBeanList(List<ResponseQJList.QingjiaBean> mQingjiaBeanList) {
        this.mQingjiaBeanList = mQingjiaBeanList;
    }

    public QjShenHeAdapter(Context context) {
        //根据context上下文加载布局；context 同时作为按钮的点击监听器
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        //How many items are in the data set represented by this Adapter.
        //在此适配器中所代表的数据集中的条目数
        return mQingjiaBeanList == null ? 0 : mQingjiaBeanList.size();
    }

    /**
     * Returns the boxed position rather than the bean; row data is read straight from the list in
     * getView and in the click listener.
     */
    @Override
    public Object getItem(int position) {
        //Get the data item associated with the specified position in the data set.
        //获取数据集中与指定索引对应的数据项
        return position;
    }

    @Override
    public long getItemId(int position) {
        //Get the row id associated with the specified position in the list.
        //取在列表中与指定索引对应的行id
        return position;
    }

    //Get a View that displays the data at the specified position in the data set.
    //获取一个在数据集中指定索引的视图来显示数据
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        //如果缓存convertView为空，则需要创建View
        QingjiaHolder holder;
        // A new row is inflated and its child views are cached in a holder stored as the view's
        // tag. A recycled row gets its holder back from the tag and skips findViewById.
        if (convertView == null) {
            holder = new QingjiaHolder();
            //根据自定义的Item布局加载布局
            convertView = mInflater.inflate(R.layout.item_qjshenhe, null);
            holder.name = (TextView) convertView.findViewById(R.id.qingjia_name);
            holder.reason = (TextView) convertView.findViewById(R.id.qignjia_reason);
            holder.tongguo = (Button) convertView.findViewById(R.id.qingjia_tongguo);
            holder.bohui = (Button) convertView.findViewById(R.id.qingjia_bohui);
            holder.jieguo = (TextView) convertView.findViewById(R.id.qingjia_jieguo);
            holder.fengexian = convertView.findViewById(R.id.qingjia_fenge1);


            convertView.setTag(holder);
        }else {
            holder = (QingjiaHolder) convertView.getTag();
        }

        ResponseQJList.QingjiaBean bean = mQingjiaBeanList.get(position);

        holder.name.setText(bean.getTruename());
        holder.reason.setText(bean.getReason());

        // Listeners and tags are set again on every bind because a recycled row may have shown
        // another position; the tag is the position the listener reads back.
        holder.bohui.setOnClickListener((View.OnClickListener) mInflater.getContext());
        holder.tongguo.setOnClickListener((View.OnClickListener) mInflater.getContext());
        holder.bohui.setTag(position);
        holder.tongguo.setTag(position);
        // Status must be a numeric string, or parseInt throws. 1 shows both buttons and the
        // divider, 2 shows the approved label, and any other value, such as the -1 sent on
        // rejection, shows the rejected label.
        int status = Integer.parseInt(bean.getStatus());
        if (status == 1) {
            holder.bohui.setVisibility(View.VISIBLE);
            holder.tongguo.setVisibility(View.VISIBLE);
            holder.fengexian.setVisibility(View.VISIBLE);
            holder.jieguo.setVisibility(View.INVISIBLE);

        }else {
            holder.bohui.setVisibility(View.INVISIBLE);
            holder.tongguo.setVisibility(View.INVISIBLE);
            holder.fengexian.setVisibility(View.INVISIBLE);
            holder.jieguo.setVisibility(View.VISIBLE);
            if (status == 2) {
                holder.jieguo.setText("请假已通过");
                holder.jieguo.setTextColor(Color.rgb(0,183,238));
            }else {
                holder.jieguo.setText("请假已驳回");
                holder.jieguo.setTextColor(Color.rgb(255,0,0));
            }
        }

        return convertView;
    }
    /**
     * Caches one row's child views; one instance lives in each row's tag.
     */
    static class QingjiaHolder {
        public TextView name;
        public TextView reason;
        public Button tongguo;
        public Button bohui;
        public TextView jieguo;
        public View fengexian;
    }
}
