/*
 * Shows the user's meetings (type 1) or activities (any other type) in two paged lists, one loaded
 * with is_myjoin and one with is_mycreate. Users whose dang_level is "10" and who hold neither
 * is_djgly nor act_permission "1" get a single joined list instead. onStart and each
 * pull-to-refresh reset a list's page counter to 1, null its backing list and call its loader,
 * while a scroll that stops on the last row asks for the next page. Each loader posts a multipart
 * form to activity/activity_list and, on a good reply, appends the page to its list and hands that
 * list to its adapter. page1 and isRefreshing1 belong to the joined list, page2 and isRefreshing2
 * to the created list.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.MeetingDetailActivity;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.ResponseActivity;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * One scroll listener serves both lists, and onScrollStateChanged tells them apart by comparing
 * the view with mListView1.
 */
public class MeMettingActivity extends NavigationActivity implements AbsListView.OnScrollListener {
    private TabHost tabhost;
    ListView mListView1,mListView2;

    /**
     * Pages of the created list gathered so far. It is null after a reset until the first reply,
     * then grows in place by addAll, and the second adapter holds this same list object.
     */
    private List<ActivityBean> woChaungMetting ;
    private MeMettingAdapter mMeMettingAdapter1;
    /**
     * Joined-list counterpart of woChaungMetting, filled by getWoCanyu and shown by the first
     * adapter.
     */
    private List<ActivityBean> wocanMetting ;
    private MeMettingAdapter mMeMettingAdapter2;

    /**
     * Read once from the intent in onCreate, with 1 as the default. It picks the title and is sent
     * as the type field on every request, so both lists hold only items of that type.
     */
    private int type;

    private SwipeRefreshLayout mSwipeLayout1 , mSwipeLayout2;

    /**
     * Builds the intent that opens this screen: pass 1 for meetings, or any other value for
     * activities.
     */
    public static Intent creatItent(Context context, int type) {
        Intent intent = new Intent(context,MeMettingActivity.class);
        intent.putExtra("type",type);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type",1);

        if (type == 1){
            setTitle("我的会议");
        } else {
            setTitle("我的活动");
        }

        // These users get initActivity's one-list layout and return here, so tabhost, mListView2,
        // mSwipeLayout2 and mMeMettingAdapter2 stay null for them.
        if (UserInfoBean.getUser().getDang_level().equals("10")
                && !UserInfoBean.getUser().getIs_djgly().equals("1")
                && !UserInfoBean.getUser().getAct_permission().equals("1")){
            initActivity();
            return;
        }

        setContentView(R.layout.activity_me_metting);

        tabhost = findViewById(R.id.tab_host_arrange);
        tabhost.setup();
        // Both type values give the same two tabs: the first shows the joined list and the second
        // the created list.
        if (type == 1){
            tabhost.addTab(tabhost.newTabSpec("one")
                    .setIndicator("我参与的")
                    .setContent(R.id.widget_layout_red));
            tabhost.addTab(tabhost.newTabSpec("two")
                    .setIndicator("我发起的")
                    .setContent(R.id.widget_layout_yellow));
        } else {
            tabhost.addTab(tabhost.newTabSpec("one")
                    .setIndicator("我参与的")
                    .setContent(R.id.widget_layout_red));
            tabhost.addTab(tabhost.newTabSpec("two")
                    .setIndicator("我发起的")
                    .setContent(R.id.widget_layout_yellow));
        }

        mListView1 = findViewById(R.id.listview_MeMetting_list1);
        mListView2 = findViewById(R.id.listview_MeMetting_list2);

        mMeMettingAdapter1 = new MeMettingAdapter(MeMettingActivity.this);
        mListView1.setAdapter(mMeMettingAdapter1);

        mMeMettingAdapter2 = new MeMettingAdapter(MeMettingActivity.this);
        mListView2.setAdapter(mMeMettingAdapter2);

        // position indexes the adapter's list, the rows on screen, as wocanMetting and
        // woChaungMetting are null while a reload is out.
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = MeetingDetailActivity.creatIntent(MeMettingActivity.this,
                        mMeMettingAdapter1.getActivityBeanList().get(position));
                startActivity(intent);
                pushAnimation();
            }
        });
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Unlike the joined list, the created list passes a third argument, true, to
                // creatIntent.
                Intent intent = MeetingDetailActivity.creatIntent(MeMettingActivity.this,
                        mMeMettingAdapter2.getActivityBeanList().get(position),true);
                startActivity(intent);
                pushAnimation();
            }
        });
        mListView1.setOnScrollListener(this);
        mListView2.setOnScrollListener(this);

        mSwipeLayout1 = findViewById(R.id.main_srl1);
        mSwipeLayout2 = findViewById(R.id.main_srl2);
        // A refresh resets page1 and the list before loading, so the reply replaces the rows
        // rather than adding to them. It does not check isRefreshing1, so it runs even while a
        // scroll load is out.
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wocanMetting = null;
                page1 = 1;
                getWoCanyu(page1);
            }
        });
        mSwipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                woChaungMetting = null;
                page2 = 1;
                getWoFaqi(page2);
            }
        });

    }

    /**
     * Reloads from page 1 each time the screen becomes visible, as a pull-to-refresh does, so a
     * meeting edited or deleted meanwhile shows as it now is.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // For the users of initActivity's layout (the rule in onCreate) only the joined list is
        // reloaded, as initActivity builds no second list.
        if (UserInfoBean.getUser().getDang_level().equals("10")
                && !UserInfoBean.getUser().getIs_djgly().equals("1")
                && !UserInfoBean.getUser().getAct_permission().equals("1")){
            page1 = 1;
            wocanMetting = null;
            getWoCanyu(page1);
        } else {
            page1 = 1;
            wocanMetting = null;
            getWoCanyu(page1);
            page2 = 1;
            woChaungMetting = null;
            getWoFaqi(page2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * isRefreshing1 is true while a joined-list request is out. It also stays true after a short
     * or unusable page, which is how the list marks its end. page1 is the next page to ask for,
     * starting at 1.
     */
    boolean isRefreshing1 = false;
    int page1 = 1;

    /**
     * The same pair for the created list, driven by getWoFaqi.
     */
    boolean isRefreshing2 = false;
    int page2 = 1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == mListView1){
            // Loads only when scrolling has stopped with the adapter's last item visible, so the
            // next page is asked for when the user reaches the bottom.
            if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    &&view.getLastVisiblePosition()==(view.getCount()-1)){ //滚动到底部 && 没有正在请求数据
                if (isRefreshing1 == false){
                    getWoCanyu(page1);
                }
            }
        } else {
            // Any view other than mListView1 is taken as mListView2. In initActivity's layout only
            // mListView1 is registered, so this branch is not reached there.
            if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    &&view.getLastVisiblePosition()==(view.getCount()-1)){ //滚动到底部
                if (isRefreshing2 == false){
                    getWoFaqi(page2);
                }
            }
        }
    }


    /**
     * Sets up the one-list layout: only the joined list with its own click and refresh handlers,
     * no tabs and no created list.
     */
    void initActivity(){

        setContentView(R.layout.activity_me_metting_2);
        mListView1 = findViewById(R.id.listview_MeMetting_list1);
        mMeMettingAdapter1 = new MeMettingAdapter(MeMettingActivity.this);
        mListView1.setAdapter(mMeMettingAdapter1);
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = MeetingDetailActivity.creatIntent(MeMettingActivity.this,
                        mMeMettingAdapter1.getActivityBeanList().get(position));
                startActivity(intent);
                pushAnimation();
            }
        });
        mListView1.setOnScrollListener(this);

        mSwipeLayout1 = findViewById(R.id.main_srl1);
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wocanMetting = null;
                page1 = 1;
                getWoCanyu(page1);
            }
        });

    }

    public void getWoCanyu (int page){


        // A new Gson and Retrofit are built for every call, with the base URL read from the
        // base_url string resource.
        Gson gson=new GsonBuilder().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Api service = retrofit.create(Api.class);

        // The form carries the saved token, the page number, is_myjoin set to 1 and the screen's
        // type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("is_myjoin", "1")
                .addFormDataPart("type", String.valueOf(type))
                .build();
        Call<ResponseActivity> cell = service.getCell(body);
        // Set before enqueue, so a second stop at the bottom while this request is out does not
        // ask again for the same page.
        isRefreshing1 = true;
        cell.enqueue(new retrofit2.Callback<ResponseActivity>() {
            @Override
            public void onResponse(Call<ResponseActivity> call, Response<ResponseActivity> response) {
                ResponseActivity activity = response.body();
                // Only status 1 with non-null data advances page1. Any other reply leaves
                // isRefreshing1 true, so scrolling stops loading until the list is reloaded.
                if (activity != null && activity.getStatus() == 1){
                    if (activity.getData() != null){
                        page1++;
                        // A page of at least 10 items allows another load, while a shorter one
                        // marks the last page. For example, a reply of 6 items moves page1 from 3
                        // to 4 and leaves isRefreshing1 true, so further scrolls load nothing.
                        if (activity.getData().size() >= 10){
                            isRefreshing1 = false;
                        }
                        // After a reset the list is null and the reply becomes it. Later pages are
                        // appended to that same object, which the adapter already holds.
                        if (wocanMetting != null){
                            wocanMetting.addAll(activity.getData());
                        } else {
                            wocanMetting = activity.getData();
                        }

                        mMeMettingAdapter1.setActivityBeanList(wocanMetting);
                        mMeMettingAdapter1.notifyDataSetChanged();
                    }
                }
                // The spinner is stopped whatever the reply held.
                if (mSwipeLayout1.isRefreshing()){
                    mSwipeLayout1.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<ResponseActivity> call, Throwable t) {
                t.printStackTrace();
                // A failed call does not move page1, so clearing the flag lets the next stop at
                // the bottom retry the same page.
                isRefreshing1 = false;
                if (mSwipeLayout1.isRefreshing()){
                    mSwipeLayout1.setRefreshing(false);
                }
            }
        });

    }

    public void getWoFaqi (int page){


        Gson gson=new GsonBuilder().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Api service = retrofit.create(Api.class);

        // Same form as getWoCanyu but with is_mycreate set to 1. This method drives page2,
        // isRefreshing2, woChaungMetting and the second adapter and swipe layout.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("is_mycreate",  "1")
                .addFormDataPart("type", String.valueOf(type))
                .build();
        Call<ResponseActivity> cell = service.getCell(body);
        isRefreshing2 = true;
        cell.enqueue(new retrofit2.Callback<ResponseActivity>() {
            @Override
            public void onResponse(Call<ResponseActivity> call, Response<ResponseActivity> response) {
                ResponseActivity activity = response.body();
                if (activity != null && activity.getStatus() == 1){
                    if (activity.getData() != null){
                        page2++;
                        // At least 10 items re-enables loading. A shorter page, or a reply without
                        // status 1 and data, leaves isRefreshing2 true.
                        if (activity.getData().size() >= 10){
                            isRefreshing2 = false;
                        }
                        if (woChaungMetting != null){
                            woChaungMetting.addAll(activity.getData());
                        } else {
                            woChaungMetting = activity.getData();
                        }
                        mMeMettingAdapter2.setActivityBeanList(woChaungMetting);
                        mMeMettingAdapter2.notifyDataSetChanged();
                    }
                }
                if (mSwipeLayout2.isRefreshing()){
                    mSwipeLayout2.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<ResponseActivity> call, Throwable t) {
                t.printStackTrace();
                isRefreshing2 = false;
                if (mSwipeLayout2.isRefreshing()){
                    mSwipeLayout2.setRefreshing(false);
                }
            }
        });

    }



    /**
     * One endpoint serves both lists: the is_myjoin or is_mycreate field in the posted form tells
     * the server which list to return.
     */
    public interface Api {
        @POST("activity/activity_list")
        Call<ResponseActivity> getCell(@Body RequestBody body);

    }

}
