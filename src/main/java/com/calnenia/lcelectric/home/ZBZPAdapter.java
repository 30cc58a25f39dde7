/*
 * Shows each ZBZPBean as a row with its branch name and a submitted/not-submitted label.
 * setmZBZPBeanList only stores the list, so the caller must call notifyDataSetChanged afterwards.
 * reInit clears the list and refreshes, leaving zero rows. Rows are reused through convertView,
 * with the holder's views bound by ButterKnife.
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
import com.calnenia.lcelectric.model.ResponseZBZP;

import java.util.List;

public class ZBZPAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ResponseZBZP.ZBZPBean> mZBZPBeanList;

    public List<ResponseZBZP.ZBZPBean> getmZBZPBeanList() {
        return mZBZPBeanList;
    }

    public void setmZBZPBeanList(List<ResponseZBZP.ZBZPBean> mZBZPBeanList) {
        this.mZBZPBeanList = mZBZPBeanList;
    }
    public ZBZPAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    public void reInit() {
        mZBZPBeanList = null;

        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows before any data is set or after
        // reInit.
        return mZBZPBeanList == null ? 0: mZBZPBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mZBZPBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_df_style1, null);
            // The holder binds its views once, when the row is inflated; recycled rows get the
            // holder back from the view's tag.
            holder = new ViewHolder(view);

            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ViewHolder)view.getTag();

        }
        final ResponseZBZP.ZBZPBean zbzpBean = mZBZPBeanList.get(position);
        String tt = zbzpBean.getDang_zname();
        holder.txTt.setText(tt);
        // Status 0 shows the "not submitted" label, and any other value shows "submitted".
        String stt = zbzpBean.getStatus() == 0? "未提交": "已经提交";
        holder.txStt.setText(stt);
        return view;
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
