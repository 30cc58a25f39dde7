/*
 * Shows two tabs, each holding a paged ListView fed from a POST endpoint: getHuodong fills the
 * first tab through MeShenheAdapterAdapter and getRongyu fills the second through
 * MeShenheRongyuAdapter. Every onStart and every swipe-down resets a tab's list to null and its
 * page counter to 1, then fetches page 1. Scrolling to the last row fetches the next page unless
 * that tab's isRefreshing flag blocks it. The activity is also the click listener for the approve
 * and reject buttons in first-tab rows: it reads the row index from the button tag and sends the
 * decision through shenhe. Each request builds its own Retrofit instance and sends the saved token
 * as a multipart form field.
 */
package com.calnenia.lcelectric.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseMeShenhe;
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.model.TokenBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class MeShenheActivity extends NavigationActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private TabHost tabhost;
    /*0. 视图1 会议/活动加分审核*/
    MeShenheAdapterAdapter mShenheAdapterAdapter;
    /**
     * Holds the accumulated first-tab rows. After the first page arrives, this is the same list
     * object the adapter holds, so addAll and status edits show up in the adapter too.
     */
    List<ResponseMeShenhe.DafenBean> mDafenBeanList;
    ListView mListView1;

    /*更多数据*/
    boolean isRefreshing1 = false;
    /**
     * isRefreshing1 above blocks scroll-triggered loads. It is set true when a request goes out
     * and cleared only on network failure or when a page of 10 or more rows arrives, so a shorter
     * page stops further scroll paging until the next reset. page1 is the next page to request: it
     * starts at 1 and advances after each successful non-null page.
     */
    int page1 = 1;
    /*下拉刷新*/
    private SwipeRefreshLayout mSwipeLayout1;


    /*1. 视图2 荣誉审核*/
    MeShenheRongyuAdapter mMeShenheRongyuAdapter;
    List<ResponseRongyu.RongyuBean> mRongyuBeanList;
    ListView mListView2;

    /*更多数据*/
    boolean isRefreshing2 = false;
    /**
     * The same paging rules as isRefreshing1 and page1, applied to the second tab through
     * getRongyu.
     */
    int page2 = 1;
    /*下拉刷新*/
    private SwipeRefreshLayout mSwipeLayout2;

    /*生命周期*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的审核");
        setContentView(R.layout.activity_me_shenhe);
        tabhost = (TabHost) findViewById(R.id.tab_host_arrange);
        tabhost.setup();
        tabhost.addTab(tabhost.newTabSpec("one").setIndicator("会议/活动加分审核")
                .setContent(R.id.widget_layout_red));

        tabhost.addTab(tabhost.newTabSpec("two").setIndicator("荣誉审核")
                .setContent(R.id.widget_layout_yellow));


         /* 初始化控件，适配器*/
        mListView1 = (ListView) findViewById(R.id.listview_meshenhe_list1);
        mListView2 = (ListView) findViewById(R.id.listview_meshenhe_list2);

        mShenheAdapterAdapter = new MeShenheAdapterAdapter(this);
        mListView1.setAdapter(mShenheAdapterAdapter);


        mMeShenheRongyuAdapter = new MeShenheRongyuAdapter(this);
        mListView2.setAdapter(mMeShenheRongyuAdapter);


        /*给列表条目点击事件*/
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the adapter's list, the rows on screen; mDafenBeanList is null while a
                // reload is out.
                Intent intent = ShenHeHuiYIActivity.createIntent(MeShenheActivity.this, mShenheAdapterAdapter.getDafenBeanList().get(i));
                startActivity(intent);
                pushAnimation();
            }
        });

        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This reads the adapter's list rather than mRongyuBeanList, which onStart and
                // onRefresh set to null before each reload.
                Intent intent = ShenHeRongYUActivity.createIntent(MeShenheActivity.this, mMeShenheRongyuAdapter.getRongyuBeanList().get(i));
                startActivity(intent);
                pushAnimation();
            }
        });

/*增加滚动事件*/
        mListView1.setOnScrollListener(this);
        mListView2.setOnScrollListener(this);


        mSwipeLayout1 = (SwipeRefreshLayout) findViewById(R.id.main_srl1);
        mSwipeLayout2 = (SwipeRefreshLayout) findViewById(R.id.main_srl2);
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling the list makes the next successful response replace the rows instead of
                // appending to them, and page1 = 1 restarts paging. The adapter keeps showing the
                // old rows until that response arrives.
                mDafenBeanList = null;
                page1 = 1;
                getHuodong(page1);
            }
        });

        mSwipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mRongyuBeanList = null;
                page2 = 1;
                getRongyu(page2);
            }
        });

    }

    @Override
    protected void onStart() {
        // Both tabs reload from page 1 each time the activity becomes visible, including on return
        // from the detail activities opened by row clicks.
        super.onStart();
        /*刷新数据*/
        mDafenBeanList = null;
        page1 = 1;
        getHuodong(page1);


        mRongyuBeanList = null;
        page2 = 1;
        getRongyu(page2);
    }

    @Override
    public void onClick(View view) {
        // The tag is the row position that MeShenheAdapterAdapter stored on both buttons in
        // getView. The button id tells approve from reject, so any other view routed here is
        // treated as reject.
        int index = (int) view.getTag();
        ResponseMeShenhe.DafenBean bean = mShenheAdapterAdapter.getDafenBeanList().get(index);
        if (view.getId() == R.id.button_woshenhe_tongguo) {

            shenhe(bean.getId(), "1");
            // The bean is updated locally right after the request is queued, without waiting for
            // the reply. Status "1" or "-1" makes the adapter hide the buttons and show the result
            // on redraw; the server's answer only produces a toast.
            bean.setStatus("1");


        } else {
            shenhe(bean.getId(), "-1");
            bean.setStatus("-1");
        }
        mShenheAdapterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (absListView == mListView1) {
            // A load fires when scrolling stops with the final row visible. For example, with 10
            // rows loaded, lastVisiblePosition 9 equals count - 1, and page1, now 2, is requested.
            if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                if (isRefreshing1 == true) {
                    return;
                }
                getHuodong(page1);
            }
        } else {
            if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                if (isRefreshing2 == true) {
                    return;
                }
                getRongyu(page2);
            }
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Posts one decision for a first-tab record to user/audit_activity_operation, sending the
     * record id as score_id and the status "1" or "-1". The outcome is only reported by toast, and
     * a body with status 1 counts as success.
     */
    public void shenhe(String id, String status) {

        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url)).
                addConverterFactory(GsonConverterFactory.create(gson)).build();
        MeShenheActivity.SheheApi api = retrofit.create(MeShenheActivity.SheheApi.class);
        Call<ResponseBean> call = api.getCell(
                new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("token", TokenBean.getSaveToken().getToken()).
                        addFormDataPart("score_id", id).
                        addFormDataPart("status", status).build());
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                if (response.body() != null && response.body().getStatus() == 1) {
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();

                t.printStackTrace();
            }
        });
    }

    /**
     * Requests one page of first-tab records. The caller chooses the page, and only a successful
     * non-null response advances page1.
     */
    public void getHuodong(int mPage) {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url)).
                addConverterFactory(GsonConverterFactory.create(gson)).build();
        Api api = retrofit.create(Api.class);
        Call<ResponseMeShenhe> call = api.getCell(
                new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("token", TokenBean.getSaveToken().getToken()).
                        addFormDataPart("page", String.valueOf(mPage)).build());
        // The flag is set before enqueue, so a scroll stop during the request cannot start a
        // duplicate load.
        isRefreshing1 = true;
        call.enqueue(new Callback<ResponseMeShenhe>() {
            @Override
            public void onResponse(Call<ResponseMeShenhe> call, Response<ResponseMeShenhe> response) {
                // Retrofit runs these callbacks on the Android main thread, which lets them update
                // views and the adapter directly.
                if (mSwipeLayout1.isRefreshing()) {
                    mSwipeLayout1.setRefreshing(false);
                }
                ResponseMeShenhe body = response.body();
                if (body != null && body.getStatus() == 1) {
                    // A successful response with null data returns here with isRefreshing1 still
                    // true, and so does a non-success body. In both cases scrolling triggers no
                    // more loads until onStart or a swipe calls getHuodong.
                    if (body.getData() == null) {
                        return;
                    }
                    /*满一页才允许继续加载*/
                    if (body.getData().size() >= 10) {
                        // For example, 10 rows from page 1 clear the flag so scrolling can request
                        // page 2, while 7 rows keep it set.
                        isRefreshing1 = false;
                    }
                    page1++;
                    // The first page after a reset adopts the response list itself, and later
                    // pages are appended to it. setDafenBeanList then hands that same object to
                    // the adapter.
                    if (mDafenBeanList == null) {
                        mDafenBeanList = body.getData();
                    } else {
                        mDafenBeanList.addAll(body.getData());
                    }
                    mShenheAdapterAdapter.setDafenBeanList(mDafenBeanList);
                    mShenheAdapterAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<ResponseMeShenhe> call, Throwable t) {
                t.printStackTrace();
                // Clearing the flag after a failure lets the next scroll stop retry the same page,
                // because page1 was not advanced.
                isRefreshing1 = false;
                if (mSwipeLayout1.isRefreshing()) {
                    mSwipeLayout1.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Second-tab counterpart of getHuodong. It posts to user/audit_honor and keeps page2,
     * isRefreshing2 and mRongyuBeanList under the same rules.
     */
    public void getRongyu(int mPage) {
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url)).
                addConverterFactory(GsonConverterFactory.create(gson)).build();
        RongyuApi api = retrofit.create(RongyuApi.class);
        Call<ResponseRongyu> call = api.getCell(
                new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("token", TokenBean.getSaveToken().getToken()).
                        addFormDataPart("page", String.valueOf(mPage)).build());
        isRefreshing2 = true;
        call.enqueue(new Callback<ResponseRongyu>() {
            @Override
            public void onResponse(Call<ResponseRongyu> call, Response<ResponseRongyu> response) {
                if (mSwipeLayout2.isRefreshing()) {
                    mSwipeLayout2.setRefreshing(false);
                }
                ResponseRongyu body = response.body();
                if (body != null && body.getStatus() == 1) {
                    if (body.getData() == null) {
                        return;
                    }
                    page2++;
                    /*满一页才允许继续加载*/
                    if (body.getData().size() >= 10) {
                        isRefreshing2 = false;
                    }
                    if (mRongyuBeanList == null) {
                        mRongyuBeanList = body.getData();
                    } else {
                        mRongyuBeanList.addAll(body.getData());
                    }
                    mMeShenheRongyuAdapter.setRongyuBeanList(mRongyuBeanList);
                    mMeShenheRongyuAdapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFailure(Call<ResponseRongyu> call, Throwable t) {
                t.printStackTrace();
                isRefreshing2 = false;
                if (mSwipeLayout2.isRefreshing()) {
                    mSwipeLayout2.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Each of these Retrofit interfaces posts a multipart form body to a path under base_url, and
     * Gson converts the JSON reply into the declared response type.
     */
    public interface Api {
        @POST("user/audit_activity")
        Call<ResponseMeShenhe> getCell(@Body RequestBody body);
    }

    public interface RongyuApi {
        @POST("user/audit_honor")
        Call<ResponseRongyu> getCell(@Body RequestBody body);
    }

    public interface SheheApi {
        @POST("user/audit_activity_operation")
        Call<ResponseBean> getCell(@Body RequestBody body);
    }
}
