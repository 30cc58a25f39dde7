/*
 * Shows two paged lists of monthly plans in a TabHost, one per tab, each with its own
 * PlanListAdapter, SwipeRefreshLayout, page counter and loading flag. The first list loads in
 * onCreate. The second loads the first time its tab is opened while its list is still null, and
 * again on each pull to refresh. Scrolling a list to its last row while idle requests the next
 * page of 10; loadData appends that page, or replaces the list when it is page 1. The loading
 * flags are set when a request starts and reset from the size of the returned page, so they both
 * block overlapping requests and stop paging after a short page.
 */
package com.calnenia.lcelectric.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PlanMonthBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Retrofit;

/**
 * One OnScrollListener serves both lists; onScrollStateChanged tells them apart by comparing the
 * view with listviewPlanList.
 */
public class PlanZhibuActivity extends NavigationActivity implements AbsListView.OnScrollListener {

    @BindView(R.id.tab_host_mien)
    TabHost tabHostMien;
    @BindView(android.R.id.tabcontent)
    FrameLayout tabcontent;
    @BindView(android.R.id.tabs)
    TabWidget tabs;
    @BindView(R.id.widget_layout_red)
    LinearLayout widgetLayoutRed;
    @BindView(R.id.widget_layout_yellow)
    LinearLayout widgetLayoutYellow;
    @BindView(R.id.listview_plan_list)
    ListView listviewPlanList;
    @BindView(R.id.main_srl1)
    SwipeRefreshLayout mainSrl1;
    @BindView(R.id.listview_plan_list_other)
    ListView listviewPlanListOther;
    @BindView(R.id.main_srl2)
    SwipeRefreshLayout mainSrl2;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    private PlanListAdapter mPlanListAdapter;

    private PlanListAdapter mPlanListAdapter_other;

    /**
     * Page size sent to the server and compared with each response to detect the last page.
     */
    private static final int pageCount = 10;

    /**
     * True while a first-list request is running, and also after a response shorter than
     * pageCount; in both cases it blocks scroll-triggered paging of the first list.
     */
    boolean isRefreshing1 = false;

    /**
     * Page number of the latest first-list request; incremented before each scroll-triggered load
     * and reset to 1 on refresh.
     */
    int page1 = 1;

    /**
     * Same roles as isRefreshing1 and page1, for the second list.
     */
    boolean isRefreshing2 = false;

    int page2 = 1;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("党支部工作计划");
        setContentView(R.layout.activity_zhibu_plan_list);
        ButterKnife.bind(this);
        init(savedInstanceState);
    }


    private void init(Bundle savedInstanceState) {

        //add tabhost to TabWidget
        tabHostMien.setup();
        // The tags "one" and "two" matter because the tab change listener compares against "one"
        // to detect the second tab.
        tabHostMien.addTab(tabHostMien.newTabSpec("one").setIndicator("本支部工作计划")
                .setContent(R.id.widget_layout_red));
        tabHostMien.addTab(tabHostMien.newTabSpec("two").setIndicator("其它支部工作计划")
                .setContent(R.id.widget_layout_yellow));

        tabHostMien.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.e(getLocalClassName(), tabId);
                // Loads the second list lazily, only when leaving tab "one" while its adapter list
                // is null, that is, before its first response or after reInit.
                if (!"one".equals(tabId) && mPlanListAdapter_other.getYMs() == null) {
                    firstLoadOther();
                }
            }
        });

        //两个tab，每个tab相应一个计划列表
        mPlanListAdapter = new PlanListAdapter(this);
        mPlanListAdapter_other = new PlanListAdapter(this);

        listviewPlanList.setAdapter(mPlanListAdapter);
        listviewPlanListOther.setAdapter(mPlanListAdapter_other);

        listviewPlanList.setOnScrollListener(this);
        listviewPlanListOther.setOnScrollListener(this);

        listviewPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns only the position, so the entry is read from
                // getYMs. The last argument, 1 here and 2 below, matches the isMy value used to
                // load that list.
                PlanMonthBean.MonthBean monthBean = mPlanListAdapter.getYMs().get(position);
                final Intent intent = PlanActivity.createdIntent(PlanZhibuActivity.this, Integer.parseInt(monthBean.getYear()), Integer.parseInt(monthBean.getMonth()),1);
                startActivity(intent);
                pushAnimation();
            }
        });
        listviewPlanListOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanMonthBean.MonthBean monthBean = mPlanListAdapter_other.getYMs().get(position);
                final Intent intent = PlanActivity.createdIntent(PlanZhibuActivity.this, Integer.parseInt(monthBean.getYear()), Integer.parseInt(monthBean.getMonth()),2);
                startActivity(intent);
                pushAnimation();
            }
        });


        mainSrl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // firstLoad also resets the page and clears the adapter, so the list empties
                // before the refreshed page arrives.
                page1 = 1;
                firstLoad();
            }
        });

        mainSrl2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page2 = 1;
                firstLoadOther();
            }
        });

        // Only the first list loads at startup; the second waits for its tab.
        firstLoad();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == listviewPlanList) {
            // Example: with 10 rows loaded, a last visible position of 9 equals getCount() - 1, so
            // page1 becomes 2 and the next 10 rows are requested. If the previous page held fewer
            // than 10, isRefreshing1 is still true and nothing is requested.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1) && !isRefreshing1) {
                page1 ++;
                loadData(1,page1, pageCount);
            }
        } else {
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1) && !isRefreshing2) {
                page2 ++;
                loadData(2,page2, pageCount);
            }
        }
    }

    private void firstLoad() {
        // Clearing first makes the list show no rows until the new page 1 arrives.
        mPlanListAdapter.reInit();
        page1 = 1;

        loadData(1, page1, pageCount);
    }

    private void firstLoadOther() {
        mPlanListAdapter_other.reInit();
        page2 = 1;

        loadData(2, page2, pageCount);
    }

    /**
     * 加载数据
     * @param isMy 1本支部 2其他支部
     * @param page
     * @param page_count
     */
    private void loadData(final int isMy, final int page, final int page_count) {
        // Marking the list busy before the request stops onScrollStateChanged from requesting
        // another page for it meanwhile.
        if (isMy == 1) {
            isRefreshing1 = true;
        } else {
            isRefreshing2 = true;
        }
        // Both lists share this indicator, so whichever request finishes first hides it even if
        // the other list is still loading.
        avi.show();

        // A new Retrofit is built for each request. The custom converter and the RxJava2 call
        // adapter let getCell return an Observable of PlanMonthBean.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        AllApi.PlanMonthBeanApi planMonthBeanApi = retrofit.create(AllApi.PlanMonthBeanApi.class);

        // Sends the saved token with isMy, the page and the page size. getToken() is called
        // directly on getSaveToken(), so a token must already have been saved.
        planMonthBeanApi.getCell(TokenBean.getSaveToken().getToken(), isMy, page, page_count)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .unsubscribeOn(Schedulers.io())//取消订阅在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更新UI
                .subscribe(new Observer<PlanMonthBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }

                    @Override
                    public void onNext(PlanMonthBean planMonthBean) {
                        //获取数据后更新UI
                        if(isMy == 1) {
                            // Page 1 replaces the whole list, which drops any rows from before a
                            // refresh.
                            if (page == 1) {
                                mPlanListAdapter.setYMs(planMonthBean.getData());
                            } else {
                                // Covers a later page that arrives after reInit has nulled the
                                // list, so addAll has a list to append to.
                                if (mPlanListAdapter.getYMs() == null) {
                                    mPlanListAdapter.setYMs(new ArrayList<PlanMonthBean.MonthBean>());
                                }
                                mPlanListAdapter.getYMs().addAll(planMonthBean.getData());
                            }
                            mPlanListAdapter.notifyDataSetChanged();

                            // 不足一页时不再加载更多
                            isRefreshing1 = planMonthBean.getData().size() < page_count;
                        }
                        else{
                            // Same replace-or-append handling as for the first list, applied to
                            // the second adapter.
                            if (page == 1) {
                                mPlanListAdapter_other.setYMs(planMonthBean.getData());
                            } else {
                                if (mPlanListAdapter_other.getYMs() == null) {
                                    mPlanListAdapter_other.setYMs(new ArrayList<PlanMonthBean.MonthBean>());
                                }
                                mPlanListAdapter_other.getYMs().addAll(planMonthBean.getData());
                            }
                            mPlanListAdapter_other.notifyDataSetChanged();

                            // 不足一页时不再加载更多
                            isRefreshing2 = planMonthBean.getData().size() < page_count;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Observable3", String.valueOf(e.getMessage()));
                        ToastUtils.showToast(getApplicationContext(), e.getMessage());
                        // Both refresh spinners are stopped because this handler does not know
                        // which swipe started the request.
                        avi.hide();
                        mainSrl1.setRefreshing(false);
                        mainSrl2.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        Log.e("Observable4" , " complete");
                        // Runs after onNext; it hides the shared indicator and stops both
                        // spinners, as onError does.
                        avi.hide();
                        mainSrl1.setRefreshing(false);
                        mainSrl2.setRefreshing(false);
                    }
                });
    }

}
