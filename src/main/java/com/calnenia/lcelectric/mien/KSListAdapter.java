/*
 * Adapts a list of KSBean entries to rows that show each entry's title and a fixed start label.
 * The activity owns paging: it replaces, appends to or clears the list through the accessors and
 * then notifies. A null list stands for no data and gives a count of zero. Rows reuse recycled
 * views, keeping their text views in a tagged ViewHolder.
 */
package com.calnenia.lcelectric.mien;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.RsKS;

import java.util.List;

public class KSListAdapter extends BaseAdapter {
    /**
     * Shared with the caller: the getter returns this same list, so the activity appends to it in
     * place.
     */
    private List<RsKS.KSBean> mPlanBeanList;
    private LayoutInflater mInflater = null;
    
    public KSListAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
    }
    
    public List<RsKS.KSBean> getmPlanBeanList() {
        return mPlanBeanList;
    }
    
    public void setmPlanBeanList(List<RsKS.KSBean> mPlanBeanList) {
        this.mPlanBeanList = mPlanBeanList;
    }
    /**
     * Drops the list and notifies at once, so the ListView shows no rows until new data is set.
     */
    public void reInit(){
        this.mPlanBeanList = null;
        notifyDataSetChanged();
    }
    
    
    @Override public int getCount() {
        if (getmPlanBeanList() == null) {
            return 0;
        }
        return getmPlanBeanList().size();
    }
    
    @Override public Object getItem(int position) {
        return mPlanBeanList.get(position);
    }
    
    /**
     * Ids are just positions, so they change whenever rows are inserted or the list is replaced.
     */
    @Override public long getItemId(int position) {
        return position;
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder goes into the
        // tag so that reuse skips the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ks_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // 取出ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }
        String title = mPlanBeanList.get(position).getKSTitle();
        
        holder.txTt.setText(title);
        // The second text is the same label on every row, whatever the entry.
        holder.txStt.setText("开始答题");
        
        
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
