/*
 * Shows branch score entries as an expandable list, one group per non-empty month list from a form
 * POST to contend/contend_list, fetched one year per request and walked backwards as the user
 * scrolls. getBenMettingList and the scroll listener share page1, paimingsBean and isRefreshing1:
 * page1 names the next year to fetch, paimingsBean holds the groups the adapter draws, and
 * isRefreshing1 gates further scroll loads. Row clicks and the two buttons open the scoring,
 * self-review or summary page for the previous month or quarter, and a result of 101 from those
 * pages reloads the list from the first year.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseZBPaimingBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.VeDate;
import com.calnenia.lcelectric.zhibu.ZBDafenActivity;
import com.calnenia.lcelectric.zhibu.ZBPaimingActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ZhibuFragment  extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Created in onCreateView; it reads paimingsBean directly, so that field must be set before
     * notifyDataSetChanged is called.
     */
    private MyZhibuAdapter zhibuAdapter;
    private Button leftBtn;
    private Button rightBtn;
    private AVLoadingIndicatorView avi;
    private ExpandableListView mListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the ranking menu item does not
        // appear.
        setHasOptionsMenu(true);
        // page1 is set here before onCreateView runs, because the first getBenMettingList call
        // there reads it.
        page1 = VeDate.backYear(0, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_zhibu, container, false);

        avi = parent.findViewById(R.id.avi);
        avi.hide(); //停止动画
        mListView = parent.findViewById(R.id.zhibu_list);
        zhibuAdapter = new MyZhibuAdapter(getActivity());
        mListView.setAdapter(zhibuAdapter);
        // The fragment's own onScrollStateChanged drives paging, so this listener must be set for
        // more years to load.
        mListView.setOnScrollListener(this);
        leftBtn = parent.findViewById(R.id.leftBtn);
        rightBtn = parent.findViewById(R.id.rightBtn);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar.MONTH is zero-based, so one is added to get months 1 to 12 before the
                // previous month is worked out.
                int month = c.get(Calendar.MONTH);
                month += 1;
                Log.d("data", month + "" + c.get(Calendar.DAY_OF_MONTH));
                int year = c.get(Calendar.YEAR);
                // Steps back one month, so month 1 becomes 12 of the previous year and month 5
                // becomes 4 of the same year.
                if (month == 1) {
                    year -= 1;
                    month = 12;
                } else {
                    month -= 1;
                }
                String URL = "";

                String yearStr = String.valueOf(year);
                String monthStr = String.valueOf(month);
                String zid = UserInfoBean.getUser().getDang_zid();
                if (groupPosition == 0) {
                    Log.e("level", UserInfoBean.getUser().getDang_level() + UserInfoBean.getUser().getIs_branch_admin());
                }
                // Case one: a first-group row with status -1 or 0 that belongs to the user's own
                // branch, clicked by a branch manager, opens the editable contend page for the
                // previous month, with no dang_zid in the URL.
                if (groupPosition==0&&UserInfoBean.getUser().isZBManger()&&(paimingsBean.get(groupPosition).get(childPosition).getStatus().equals("-1")||paimingsBean.get(groupPosition).get(childPosition).getStatus().equals("0"))&&paimingsBean.get(groupPosition).get(childPosition).getDang_zid().equals(UserInfoBean.getUser().getDang_zid())) {
                    URL = getActivity().getString(R.string.base_url) + "contend/contend?" + "token=";
                    URL += TokenBean.getSaveToken().getToken();
                } else if(groupPosition==0&&UserInfoBean.getUser().getDang_level().equals("50")&&paimingsBean.get(groupPosition).get(childPosition).getStatus().equals("1")) {
                    URL = getActivity().getString(R.string.base_url) + "contend/contend?";
                    URL += "dang_zid="+paimingsBean.get(groupPosition).get(childPosition).getDang_zid()+"&token=";
                    URL += TokenBean.getSaveToken().getToken();
                    zid  = paimingsBean.get(groupPosition).get(childPosition).getDang_zid();
                }else {
                    URL = getActivity().getString(R.string.base_url) + "contend/contend_detail?";
                    URL += "token=" + TokenBean.getSaveToken().getToken();

                    URL+="&year="+paimingsBean.get(groupPosition).get(childPosition).getYear()+"&quarter="+paimingsBean.get(groupPosition).get(childPosition).getQuarter()+"&dang_zid="+paimingsBean.get(groupPosition).get(childPosition).getDang_zid();
                    yearStr = paimingsBean.get(groupPosition).get(childPosition).getYear();
                    monthStr = paimingsBean.get(groupPosition).get(childPosition).getMonth();
                    zid = paimingsBean.get(groupPosition).get(childPosition).getDang_zid();
                }
                // Every page opened from this fragment uses request code 101, which
                // onActivityResult checks before it reloads.
                Intent intent = ZBDafenActivity.creatIntent(getActivity(), URL, false, zid, yearStr, monthStr, "支部打分");
                startActivityForResult(intent, 101);
                ((MainActivity) getActivity()).pushAnimation();
                return true;
            }
        });

        mSwipeLayout1 = parent.findViewById(R.id.main_srl1);
        // A refresh restarts paging: page1 goes back to the starting year, the list is emptied at
        // once, and the first year is requested again.
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page1 = VeDate.backYear(0, false);
                paimingsBean = null;
                zhibuAdapter.notifyDataSetChanged();
                getBenMettingList(page1);
            }
        });
        // This first load runs before the buttons are wired, and its result arrives asynchronously
        // through the callback.
        getBenMettingList(page1);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int month = c.get(Calendar.MONTH);
                month += 1;
                int year = c.get(Calendar.YEAR);
                int quarter;
                // Maps month to quarter, so month 5 gives 5 / 3 + 1 = 2 and month 6 gives 6 / 3 =
                // 2.
                if (month % 3 == 0) {
                    quarter = month / 3;
                } else {
                    quarter = month / 3 + 1;
                }
                // Level "50" users score the previous quarter on the DWDF page, so quarter 1
                // becomes quarter 4 of the year before.
                if ("50".equals(UserInfoBean.getUser().getDang_level())) {
                    if (quarter == 1) {
                        quarter = 4;
                        year -= 1;
                    } else {
                        quarter -= 1;
                    }
                    Intent intent = DWDFActivity.creatIntent(getActivity(), String.valueOf(year), String.valueOf(quarter));
                    startActivity(intent);
                    ((MainActivity) getActivity()).pushAnimation();
                } else {
                    // Other users self-review the previous month, using the same
                    // January-to-December rollover as the row click.
                    if (month == 1) {
                        year -= 1;
                        month = 12;
                    } else {
                        month -= 1;
                    }
                    String URL = getActivity().getString(R.string.base_url) + "contend/contend?";
                    URL += "token=" + TokenBean.getSaveToken().getToken();
                    String yearStr = String.valueOf(year);
                    String monthStr = String.valueOf(month);
                    String zid = UserInfoBean.getUser().getDang_zid();
                    // The self-review page is opened with true as the third argument, where row
                    // clicks and the summary page pass false.
                    Intent intent = ZBDafenActivity.creatIntent(getActivity(), URL, true, zid, yearStr, monthStr, "支部自评");
                    startActivityForResult(intent, 101);
                    ((MainActivity) getActivity()).pushAnimation();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level "50" users get the self-review list screen, while everyone else gets the
                // work summary page for the previous month.
                if ("50".equals(UserInfoBean.getUser().getDang_level())) {
                    Intent intent = new Intent(getActivity(),ZBZPListActivity.class);
                    startActivity(intent);
                    ((MainActivity) getActivity()).pushAnimation();
                } else {
                    String URL = getActivity().getString(R.string.base_url) + "summary/get_work_summary_page?";
                    URL += "token=" + TokenBean.getSaveToken().getToken();
                    Date date = new Date();
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int month = c.get(Calendar.MONTH);
                    month += 1;
                    int year = c.get(Calendar.YEAR);
                    if (month == 1) {
                        year -= 1;
                        month = 12;
                    } else {
                        month -= 1;
                    }
                    String yearStr = String.valueOf(year);
                    String monthStr = String.valueOf(month);
                    String zid = UserInfoBean.getUser().getDang_zid();
                    Intent intent = ZBDafenActivity.creatIntent(getActivity(), URL, false, zid, yearStr, monthStr, "工作总结");
                    startActivityForResult(intent, 101);
                    ((MainActivity) getActivity()).pushAnimation();
                }
            }
        });
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.get(Calendar.MONTH);
        c.get(Calendar.DAY_OF_MONTH);
        // Button state depends on the user: level "50" sees the 党委打分 label, and a branch manager
        // sees 支部自评.
        if ("50".equals(UserInfoBean.getUser().getDang_level())) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText("党委打分");
        } else {
            if (UserInfoBean.getUser().isZBManger()) {
                leftBtn.setText("支部自评");
                leftBtn.setVisibility(View.VISIBLE);
            } else {
                // Users who are neither level "50" nor branch managers get neither button.
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
        return parent;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The single item in this menu opens the ranking screen, which is handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_paihangbang, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_painghangbang) {
            Intent intent = new Intent(getActivity(), ZBPaimingActivity.class);
            startActivity(intent);
            ((MainActivity) getActivity()).pushAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page that posted closes with 101; the list then reloads from the current year, as a
        // pull to refresh does.
        if (requestCode == 101 && resultCode == 101) {
            page1 = VeDate.backYear(0, false);
            getBenMettingList(page1);
        }
    }

    /**
     * page1 is the year sent in the next request. It goes down by one after each accepted
     * response, and a refresh or a 101 result resets it.
     */
    int page1;
    /**
     * This is one inner list per month group. Empty lists are never added, so each group has at
     * least one row and get(0) is valid.
     */
    List<List<ResponseZBPaimingBean.PaiMingBean>> paimingsBean;
    /**
     * When this flag is true, scroll-triggered loads are blocked. It is set before each request
     * and cleared by a non-empty response or a failure.
     */
    boolean isRefreshing1 = false;
    private SwipeRefreshLayout mSwipeLayout1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Scrolling stops on the last row, so the year in page1 is fetched and its groups are
     * appended.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Another year is requested only when the last row is
        // visible and no load has been marked as running.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isRefreshing1) {
            getBenMettingList(page1);
        }
    }

    /**
     * The page argument is only compared with page1 when the response comes back, so responses
     * that arrive late or in a different order can be told apart. The request itself sends
     * whatever page1 holds at call time.
     */
    public void getBenMettingList(final int page) {
        Gson gson = new GsonBuilder().create();
        // A new Retrofit instance and API proxy are built on every call from the base_url string
        // resource, with Gson converting the JSON body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        DZPaimingAPI api = retrofit.create(DZPaimingAPI.class);
        final Call<ResponseZBPaimingBean> call = api.register(page1);
        // This flag stays true until a response with data arrives or the request fails. A null body
        // therefore blocks further scroll loads until a pull-to-refresh starts a new load.
        isRefreshing1 = true;
        call.enqueue(new Callback<ResponseZBPaimingBean>() {
            @Override
            public void onResponse(Call<ResponseZBPaimingBean> call, Response<ResponseZBPaimingBean> response) {
                // The swipe spinner is stopped on every response, including null or stale ones, so
                // a refresh never leaves it spinning.
                ResponseZBPaimingBean responseBean = response.body();
                if (mSwipeLayout1.isRefreshing()) {
                    mSwipeLayout1.setRefreshing(false);
                }
                // A response for a year other than page1 is stale (sent before a refresh reset
                // page1, or a year already loaded) and is dropped.
                if (responseBean != null && responseBean.getData() != null && page == page1) {
                    // Once accepted, the following request targets the year before, so a response
                    // for year Y leaves page1 at Y - 1.
                    page1--;
                    // An empty data map keeps the flag true, which stops scroll paging at the
                    // first year that returns no months.
                    if (responseBean.getData().size() == 0) {
                        isRefreshing1 = true;
                    } else {
                        isRefreshing1 = false;
                    }
                    // A match here means this response was for the starting year. In that case the
                    // old groups are replaced, and any other year is appended after them.
                    if (page1 + 1 == VeDate.backYear(0, false)) {
                        paimingsBean = new ArrayList<>();
                        for ( List<ResponseZBPaimingBean.PaiMingBean> list: responseBean.getData().values()
                             ) {
                            if (list.size()!=0){
                                paimingsBean.add(list);
                            }
                        }
                    } else {
                        // Appending here needs paimingsBean to be non-null, which holds once the
                        // starting-year response has created it.
                        for ( List<ResponseZBPaimingBean.PaiMingBean> list: responseBean.getData().values()
                                ) {
                            if (list.size()!=0){
                                paimingsBean.add(list);
                            }
                        }
                    }
                    zhibuAdapter.notifyDataSetChanged();
                    // Each group is expanded after every load, so rows of newly appended years
                    // show without a tap.
                    for(int i = 0;i<paimingsBean.size();i++){
                        mListView.expandGroup(i);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseZBPaimingBean> call, Throwable t) {
                // A failure clears the flag, so the next time the list stops at its last row the
                // same year is requested again, because page1 was not decremented.
                t.printStackTrace();
                if (mSwipeLayout1.isRefreshing()) {
                    mSwipeLayout1.setRefreshing(false);
                }
                isRefreshing1 = false;
                Toast.makeText(mListView.getContext(), "网络异常！", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Reads paimingsBean by position on every call and holds no copy, so it must be notified after
     * that field changes.
     */
    public class MyZhibuAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater = null;// 得到一个LayoutInfalter对象用来导入布局

        private MyZhibuAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, which lets a refresh empty the view before new
            // data arrives.
            if (paimingsBean == null) {
                return 0;
            } else {
                return paimingsBean.size();
            }
        }

        /**
         * This has no null check. ExpandableListView asks for children only for groups that
         * getGroupCount reported, so it is not called while paimingsBean is null.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return paimingsBean.get(groupPosition).size();
        }

        /**
         * Items and ids are not used: the click listener reads rows straight from paimingsBean by
         * group and child position.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Views are recycled through a holder stored in the tag, so findViewById runs only when a
         * new row is inflated.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SectionViewHolder holder = null;
            if (convertView == null) {
                holder = new SectionViewHolder();
                convertView = mInflater.inflate(R.layout.item_zhibu_jidu, null);// 导入布局并赋值给convertview
                holder.title = (TextView) convertView.findViewById(R.id.jidui);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            // The group title uses the year and month of the group's first row, so all rows in a
            // group are assumed to share that month.
            String groupStr = "" + paimingsBean.get(groupPosition).get(0).getYear() + "年第" + paimingsBean.get(groupPosition).get(0).getMonth() + "月份";
            holder.title.setText(groupStr);//设置显示内容
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_zhibu_zhibu, null);// 导入布局并赋值给convertview
                holder.title = (TextView) convertView.findViewById(R.id.textView15);
                holder.fenshu = (TextView) convertView.findViewById(R.id.textView16);
                holder.status = (TextView) convertView.findViewById(R.id.textView17);
                convertView.setTag(holder);// 绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
            }
            holder.title.setText(paimingsBean.get(groupPosition).get(childPosition).getDzbname());// 设置标题Text
            holder.fenshu.setText(paimingsBean.get(groupPosition).get(childPosition).getScore());
            // Maps the server status codes to labels: "1" pending review, "2" approved, "-1"
            // rejected, "0" not submitted.
            switch (paimingsBean.get(groupPosition).get(childPosition).getStatus()) {
                case "1":
                    holder.status.setText("待审核");
                    break;
                case "2":
                    holder.status.setText("审核通过");
                    break;
                case "-1":
                    holder.status.setText("被驳回");
                    break;
                case "0":
                    holder.status.setText("未提交");
                    break;
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Holds the single title view of a month group row.
     */
    static class SectionViewHolder {
        public TextView title;//标题
    }

    /**
     * Holds the branch name, score and status views of a child row.
     */
    static class ViewHolder {
        public TextView title;//标题
        public TextView fenshu;//分数
        public TextView status;//状态
    }

    /**
     * Retrofit interface: register posts the year as a form field named year and returns that
     * year's month groups.
     */
    public interface DZPaimingAPI {
        @FormUrlEncoded
        @POST("contend/contend_list")
        Call<ResponseZBPaimingBean> register(@Field("year") int year);
    }
}
