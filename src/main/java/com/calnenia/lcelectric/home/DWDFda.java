/*
 * Adapts a list of DFZbBean rows to a ListView, with each row showing a name and a score/status
 * line. The list is set from outside, and setmDFZbBeanList does not notify the view, so callers
 * must call notifyDataSetChanged themselves.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseDWdf;

import java.util.List;

public class DWDFda extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ResponseDWdf.DFZbBean> mDFZbBeanList;

    public DWDFda(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public List<ResponseDWdf.DFZbBean> getmDFZbBeanList() {
        return mDFZbBeanList;
    }

    public void setmDFZbBeanList(List<ResponseDWdf.DFZbBean> mDFZbBeanList) {
        this.mDFZbBeanList = mDFZbBeanList;
    }

    public void reInit() {
        this.mDFZbBeanList = null;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first load or after reInit, means zero rows rather than an
        // exception.
        if (mDFZbBeanList == null) return 0;
        return mDFZbBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDFZbBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when no recycled view exists. The holder is stored in the
            // tag so recycled views skip the lookup.
            convertView = mInflater.inflate(R.layout.item_df_style1, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResponseDWdf.DFZbBean bean = mDFZbBeanList.get(position);
        String tt = bean.getDzbname();
        // A null name is set to empty text so that a recycled row does not keep the previous row's
        // name.
        if (tt != null) {
            holder.txTt.setText(tt);
        } else {
            holder.txTt.setText("");
        }
        // For example, a score of 85 shows as "85分", then four spaces, then the status string.
        holder.txStt.setText(bean.getScore() + "分    " + bean.getStatusString());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tx_tt)
        TextView txTt;
        @BindView(R.id.tx_stt)
        TextView txStt;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
