/*
 * Shows one month's plans in a list, in one of two modes chosen by the type extra. Type 0 pages
 * through PlanApi with a Retrofit callback and a PlanAdapter. Any other type asks ZhiBuPlanApi
 * once through an RxJava Observable, passing the token, type, year and month, and shows the result
 * in a ZhiBuPlanAdapter. onCreate reads the extras, picks the adapter and loads the first page;
 * the scroll listener and the swipe listener both go through getPlan. The list fields, page1 and
 * isRefreshing1 are shared by these listeners and the response handlers, which all run on the main
 * thread.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PlanBean;
import com.calnenia.lcelectric.model.ResponsePlan;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.ZhiBuPlanResponse;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.VeDate;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlanActivity extends NavigationActivity implements AbsListView.OnScrollListener {
    private int mYear;
    private int mMonth;

    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout1;
    /**
     * Rows for type 0 and for the other types; only the field that matches type is used. Null
     * means nothing is loaded, and the next answer then replaces the field instead of being
     * appended to it.
     */
    private List<PlanBean> mPlanBeanList;
    private List<ZhiBuPlanResponse.ZhiBuPlan> mZhiBuPlanBeanList;
    private int type;

    /**
     * Set while a request runs. It also stays set after a short type-0 page or a successful answer
     * for the other types. Scroll paging runs only while it is false.
     */
    boolean isRefreshing1 = false;
    int page1 = 1;
    private PlanAdapter mPlanAdapter;
    private ZhiBuPlanAdapter mZhiBuPlanAdapter;

    /**
     * Leaves out the type extra, so onCreate reads 0 and uses the paged plan list.
     */
    public static Intent createdIntent(Context context, int year, int month) {
        Intent intent = new Intent(context, PlanActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        return intent;
    }

    /**
     * Any non-zero type selects the unpaged ZhiBuPlanApi request, and the value is also sent to
     * the server as its type argument.
     */
    public static Intent createdIntent(Context context, int year, int month, int type) {
        Intent intent = new Intent(context, PlanActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to values from VeDate, so the screen can be opened without a
        // year or a month.
        mMonth = getIntent().getIntExtra("month", VeDate.backMonth(0,true));
        mYear = getIntent().getIntExtra("year", VeDate.backYear(0,true));
        type=getIntent().getIntExtra("type",0);

        setTitle(mYear + "年" + mMonth + "月计划");
        setContentView(R.layout.activity_plan);
        mListView = (ListView) findViewById(R.id.listview_plan_list);
        // Only the adapter for the chosen type is created and the other stays null, so each branch
        // of getPlan must touch only its own adapter.
        if (type == 0) {
            mPlanAdapter = new PlanAdapter(this);
            mListView.setAdapter(mPlanAdapter);
        } else {
            mZhiBuPlanAdapter = new ZhiBuPlanAdapter(this);
            mListView.setAdapter(mZhiBuPlanAdapter);
        }
        // Called before mSwipeLayout1 is assigned. This works because both request paths deliver
        // their results later through the main thread's queue, after onCreate has returned.
        getPlan(page1);
        mListView.setOnScrollListener(this);
        mSwipeLayout1 = (SwipeRefreshLayout) findViewById(R.id.main_srl1);
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the list for the current type is dropped. The adapter is not notified here;
                // it receives the new list only when the response calls setPlanBeanList.
                if (type==0){
                    mPlanBeanList = null;
                }else {
                    mZhiBuPlanBeanList = null;
                }
                page1 = 1;
                getPlan(page1);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for page1 only when scrolling has stopped on the last row and the flag is clear. In
        // the non-zero type mode only an error clears the flag, so this call then acts as a retry.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isRefreshing1) {
            getPlan(page1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void getPlan(final int page) {
        if (type==0){
            Gson gson = new GsonBuilder()
                    .create();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            AllApi.PlanApi planApi =
                    retrofit.create(AllApi.PlanApi.class);
            // Year, month and page are sent as strings; the page argument is used only in this
            // branch.
            Call<ResponsePlan> cell = planApi.getCell(String.valueOf(mYear), String.valueOf(mMonth), String.valueOf(page));
            isRefreshing1 = true;
            cell.enqueue(new Callback<ResponsePlan>() {
                @Override
                public void onResponse(Call<ResponsePlan> call, Response<ResponsePlan> response) {
                    if (mSwipeLayout1.isRefreshing()) {
                        mSwipeLayout1.setRefreshing(false);
                    }
                    ResponsePlan planResponse = response.body();
                    if (planResponse == null) {
                        // A missing body clears the flag here, unlike an empty body in the article
                        // tabs, so the next scroll to the end asks for the same page again.
                        isRefreshing1 = false;
                        return;
                    }
                    // The answer for a page asked before a swipe refresh is dropped.
                    if (planResponse.getData() != null && page == page1) {
                        page1 += 1;
                        // Fewer than 10 rows marks the last page: the flag stays set and scrolling
                        // no longer loads. Ten or more rows clear the flag.
                        if (planResponse.getData().size() < 10) {
                            isRefreshing1 = true;
                        } else {
                            isRefreshing1 = false;
                        }
                        if (mPlanBeanList == null) {
                            mPlanBeanList = planResponse.getData();
                        } else {
                            mPlanBeanList.addAll(planResponse.getData());
                        }
                        // The adapter is handed the list object before each refresh, because after
                        // a swipe refresh the field points at a new list.
                        mPlanAdapter.setPlanBeanList(mPlanBeanList);
                        mPlanAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFailure(Call<ResponsePlan> call, Throwable t) {
                    if (mSwipeLayout1.isRefreshing()) {
                        mSwipeLayout1.setRefreshing(false);
                    }
                    isRefreshing1 = false;
                    t.printStackTrace();
                }
            });
        }else {
            // This branch uses the project's ResponseConverterFactory and an RxJava2 call adapter,
            // so the API returns an Observable instead of a Call.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                    .addConverterFactory(ResponseConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            AllApi.ZhiBuPlanApi planApi =
                    retrofit.create(AllApi.ZhiBuPlanApi.class);
            // No page is sent, so every call asks for the whole month; page1 still advances on
            // each answer but this branch never reads it.
            Observable<ZhiBuPlanResponse> observable = planApi.getCell(TokenBean.getSaveToken().getToken(), type, mYear, mMonth);
            isRefreshing1 = true;
            // The request runs on the io scheduler and the observer runs on the main thread, so
            // the observer can update views and the adapter.
            observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ZhiBuPlanResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.e("Observable1", d.toString());
                        }

                        @Override
                        public void onNext(ZhiBuPlanResponse planResponse) {

                            // The request is unpaged, so its one answer is the whole list: the flag
                            // stays set and stops scroll paging until a swipe refresh.
                            if (planResponse.getData() != null) {
                                page1 += 1;
                                if (mZhiBuPlanBeanList == null) {
                                    mZhiBuPlanBeanList = planResponse.getData();
                                } else {
                                    mZhiBuPlanBeanList.addAll(planResponse.getData());
                                }
                                mZhiBuPlanAdapter.setPlanBeanList(mZhiBuPlanBeanList);
                                mZhiBuPlanAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error clears the flag, so a scroll to the end or a swipe refresh
                            // tries again.
                            if (mSwipeLayout1.isRefreshing()) {
                                mSwipeLayout1.setRefreshing(false);
                            }
                            isRefreshing1 = false;
                        }

                        @Override
                        public void onComplete() {
                            // onNext never stops the spinner, so this is where a successful swipe
                            // refresh ends its indicator; an error ends it in onError instead.
                            if (mSwipeLayout1.isRefreshing()) {
                                mSwipeLayout1.setRefreshing(false);
                            }
                        }
                    });
        }

    }
}
