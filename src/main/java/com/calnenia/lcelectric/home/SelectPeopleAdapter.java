/*
 * Backs the people list with a base list (mDatas) and a filtered copy (searchData), which all row
 * methods read. setSearchStr rebuilds searchData from the base and keeps only names whose pinyin
 * contains the search text. updatedata swaps the base and then runs the same filter. Both lists
 * hold the same bean objects, so a checkbox click changes the bean the activity returns. The
 * activity's side bar reads searchData directly.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PeopleBean;
import com.calnenia.lcelectric.tools.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectPeopleAdapter extends BaseAdapter {
    private Context mContext;
    private List<PeopleBean> mDatas;
    private LayoutInflater mInflater;
    private String searchStr;
    /**
     * Public so the activity can map side-bar letters to positions in the rows on screen.
     */
    public List<PeopleBean> searchData;
    private List<String> dataIds;
    public SelectPeopleAdapter(Context context, List<PeopleBean> datas) {
        mContext = context;
        mDatas = datas;
        searchData = new ArrayList<PeopleBean>(datas);
        mInflater = LayoutInflater.from(mContext);
        dataIds = new ArrayList<String>();
    }

    public void updatedata(List<PeopleBean> mShowDatas) {
        mDatas = mShowDatas;
        searchData = new ArrayList<PeopleBean>(mShowDatas);
        // Applies the current search text to the new base list, so a branch switch keeps the
        // filter.
        setSearchStr(searchStr);
    }


    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
        changeSearchData();
        notifyDataSetChanged();
    }

    private void changeSearchData() {
        searchData = new ArrayList<PeopleBean>(mDatas);
        System.out.println("length" + searchData.size()+ searchStr);
        // A null or empty search string shows every entry of the base list.
        if (searchStr != null && !searchStr.equals("")) {
            for (
                    Iterator<PeopleBean> iterator =searchData.iterator();
                    iterator.hasNext(); ) {
                String pinyin = StringTools.getPinYin(iterator.next().getTruename());
                System.out.println("length" + pinyin);
                // Case-sensitive substring test against the string StringTools.getPinYin returns
                // for the true name. Entries without a match are removed through the iterator,
                // which avoids a ConcurrentModificationException.
                if (pinyin.indexOf(searchStr) == -1)
                    iterator.remove();
            }
            System.out.println("length" +  searchData.size());
        }//search option
    }
    @Override
    public int getCount() {
        return searchData == null ? 0 : searchData.size();
    }

    @Override
    public Object getItem(int position) {
        return searchData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_select_people, null);
            viewHolder = new ViewHolder();
            viewHolder.checkboxOperateData= (CheckBox) view.findViewById(R.id.checkbox_operate_data);
            viewHolder.textTitle = (TextView) view.findViewById(R.id.text_title);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Positions index the filtered list, not mDatas.
        final PeopleBean dataBean = searchData.get(position);

        if (null != dataBean) {
            viewHolder.textTitle.setText(dataBean.getTruename());
            viewHolder.checkboxOperateData.setChecked(dataBean.getSelect());

            // A new listener is set on every bind, so a recycled row toggles the bean it now
            // shows, not an earlier one.
            viewHolder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataBean.getSelect()) {
                        dataBean.setSelect(false);
                    } else {
                        dataBean.setSelect(true);
                    }
                }
            });
        }



        return view;
    }

    class ViewHolder {
        public TextView textTitle;
        public CheckBox checkboxOperateData;
    }
}
