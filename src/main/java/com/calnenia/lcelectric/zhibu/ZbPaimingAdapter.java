/*
 * Supplies the ranking rows to the ListView. The activity sets or clears the list and then calls
 * notifyDataSetChanged, and getCount reports the list's size. getView fills each recycled row
 * through a PaiMingHolder with the branch name, its score followed by 分, and a diamond badge for
 * the first three positions.
 */
package com.calnenia.lcelectric.zhibu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseZBPNian;

import java.util.List;

public class ZbPaimingAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Null means nothing to show; getCount then returns 0, so the list asks getView for no rows.
     */
    private List<ResponseZBPNian.PaiMingBean> mPaimingBeanList;




    public ZbPaimingAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }


    public List<ResponseZBPNian.PaiMingBean> getPaimingBeanList() {
        return mPaimingBeanList;
    }

    public void setPaimingBeanList(List<ResponseZBPNian.PaiMingBean> paimingBeanList) {
        this.mPaimingBeanList = paimingBeanList;
    }

    @Override
    public int getCount() {
        if(mPaimingBeanList == null) {
            return 0;
        }
        return mPaimingBeanList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PaiMingHolder holder;
        // A new row is inflated once and its child views are cached in its tag, so a recycled row
        // reuses the holder instead of searching again.
        if (convertView == null) {
            holder=new PaiMingHolder();
            convertView = mInflater.inflate(R.layout.item_zhibu_paiming, null);
            holder.name = (TextView)convertView.findViewById(R.id.textview_paiming_name);
            holder.fenshu = (TextView)convertView.findViewById(R.id.textview_paiming_fenshu);
            holder.start = (ImageView) convertView.findViewById(R.id.imageview_paiming_xing);
            convertView.setTag(holder);
        }else {
            holder = (PaiMingHolder)convertView.getTag();
        }


        // Positions 0, 1 and 2 get yellow, red and turquoise diamonds. Every branch sets
        // visibility because a recycled row may still show an earlier badge, and INVISIBLE keeps
        // the space so names stay aligned.
        if(position == 0) {
            holder.start.setImageResource(R.drawable.diamond_yellow);
            holder.start.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.start.setImageResource(R.drawable.diamond_red);
            holder.start.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.start.setImageResource(R.drawable.diamond_turquoise);
            holder.start.setVisibility(View.VISIBLE);
        } else {
            holder.start.setVisibility(View.INVISIBLE);
        }

        // Rank follows the order of the list as the server returned it; the adapter does not sort.
        ResponseZBPNian.PaiMingBean paiMingBean = mPaimingBeanList.get(position);

        holder.name.setText(paiMingBean.getDzbname());
        holder.fenshu.setText(paiMingBean.getTotal() + "分");

        return convertView;
    }



    /**
     * Holds one row's three child views so getView looks them up only once per inflated row.
     */
    static class PaiMingHolder  {
        TextView name;
        TextView fenshu;
        ImageView start;
    }

}
