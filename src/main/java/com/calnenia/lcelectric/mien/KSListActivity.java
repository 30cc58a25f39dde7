/*
 * Shows two paged lists of exam entries, one per tab, and opens the chosen entry in KSViewActivity
 * with its id and title. Each tab has its own adapter, swipe-refresh layout, page counter and
 * isRefreshing flag, and loadData picks which set to use from its first argument. Tab one loads in
 * onCreate, while tab two loads when its tab is first selected. Stopping a scroll with the last
 * row visible requests the next page. A reply shorter than pageCount leaves the tab's flag set,
 * which stops further paging until a pull-to-refresh.
 */
package com.calnenia.lcelectric.mien;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.calnenia.lcelectric.model.RsKS;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Retrofit;

public class KSListActivity extends NavigationActivity implements AbsListView.OnScrollListener {
    
    private final String LOG_TAG = KSListActivity.class.getSimpleName();
    @BindView(R.id.listview_plan_list)
    ListView listviewPlanList;
    private KSListAdapter mPlanListAdapter;
    @BindView(R.id.main_srl1)
    SwipeRefreshLayout mainSrl1;
    @BindView(android.R.id.tabs)
    TabWidget tabs;
    @BindView(R.id.listview_plan_list_other)
    ListView listviewPlanListOther;
    private KSListAdapter mPlanListAdapter_other;
    @BindView(R.id.main_srl2)
    SwipeRefreshLayout mainSrl2;
    
    /**
     * Set while a tab-one request is in flight, and left true after a short page so that
     * scroll-end paging stops. Only a later full page one or two, delivered through onNext, clears
     * it again.
     */
    boolean isRefreshing1 = false;
    /**
     * Number of the last page requested for tab one; firstLoad resets it to 1 and onError steps it
     * back.
     */
    int page1 = 1;
    @BindView(R.id.widget_layout_red)
    LinearLayout widgetLayoutRed;
    boolean isRefreshing2 = false;
    int page2 = 1;
    @BindView(R.id.widget_layout_yellow)
    LinearLayout widgetLayoutYellow;
    /**
     * Expected page size, used only in onNext to detect the last page; the request itself does not
     * send it.
     */
    private final static int pageCount = 20;
    @BindView(R.id.tab_host_mien)
    TabHost tabHostMien;
    
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kslist);
        ButterKnife.bind(this);
        tabHostMien.setup();
        tabHostMien.addTab(tabHostMien.newTabSpec("one").setIndicator("每周一答").setContent(R.id.widget_layout_red));
        tabHostMien.addTab(tabHostMien.newTabSpec("two").setIndicator("每月一考").setContent(R.id.widget_layout_yellow));
        
        // Loads tab two only while page2 is still 1 and no flag is set. Once the list has paged
        // past page one, or a short or in-flight page left isRefreshing2 true, switching tabs
        // keeps the current rows.
        tabHostMien.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override public void onTabChanged(String tabId) {
                if (!"one".equals(tabId))
                    if (page2 == 1 && !isRefreshing2)
                        firstLoadOther();
            }
        });
        
        mPlanListAdapter = new KSListAdapter(this);
        mPlanListAdapter_other = new KSListAdapter(this);
        listviewPlanList.setAdapter(mPlanListAdapter);
        listviewPlanListOther.setAdapter(mPlanListAdapter_other);
        listviewPlanList.setOnScrollListener(this);
        listviewPlanListOther.setOnScrollListener(this);
        listviewPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's current list directly, so the clicked
                // row and the list must stay in step.
                RsKS.KSBean bean = mPlanListAdapter.getmPlanBeanList().get(position);
                Intent intent = KSViewActivity.creatIntent(KSListActivity.this, bean.getId(), bean.getKSTitle());
                KSListActivity.this.startActivity(intent);
                pushAnimation();
            }
        });
        
        listviewPlanListOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RsKS.KSBean bean = mPlanListAdapter_other.getmPlanBeanList().get(position);
                Intent intent = KSViewActivity.creatIntent(KSListActivity.this, bean.getId(), bean.getKSTitle());
                KSListActivity.this.startActivity(intent);
                pushAnimation();
            }
        });
        // Pull-to-refresh restarts the tab from page 1 and empties the list first, without
        // checking the busy flag.
        mainSrl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                firstLoad();
            }
        });
        mainSrl2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                firstLoadOther();
            }
        });
        
        // Only tab one is fetched eagerly; tab two waits for the tab change listener.
        firstLoad();
    }
    
    
    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both lists share this listener, so the view reference decides which tab's counter and
        // flag are used.
        if (view == listviewPlanList) {
            // Example: with 20 rows, a scroll that stops with row 19 visible gives 19 == 20 - 1,
            // so page1 goes from 1 to 2 and page 2 is requested.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!isRefreshing1) {
                    page1++;
                    loadData(1, page1, pageCount);
                }
            }
        } else {
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!isRefreshing2) {
                    page2++;
                    loadData(2, page2, pageCount);
                }
            }
        }
        
        
    }
    
    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
    }
    
    
    private void firstLoad() {
        // Clearing the adapter first shows an empty list until page one arrives, and lets onNext
        // rebuild from scratch.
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
     * isMy 1 selects tab one and is also sent to the server; any other value goes to tab two. page
     * is captured so that onNext and onError know which page the reply belongs to.
     */
    private void loadData(final int isMy, final int page, final int page_count) {//1 my
        // The flag is set before the request so that scroll events during it cannot fire a second
        // request for the same tab.
        if (isMy == 1) isRefreshing1 = true;
        else isRefreshing2 = true;
        showLoadingDialog();
        // A new Retrofit instance is built on each call, using the base URL from resources and the
        // project's response converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        AllApi.KSListApi api = retrofit.create(AllApi.KSListApi.class);
        // The call runs on the io scheduler and results come back on the main thread, because
        // onNext touches adapters and views.
        api.getCell(TokenBean.getSaveToken().getToken(), isMy, page).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RsKS>() {
                    
                    
                    @Override public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }
                    
                    @Override public void onNext(RsKS value) {
                        if (isMy == 1) {
                            // Page one replaces the list, and later pages append. A null list,
                            // left by a refresh that cleared it meanwhile, is replaced by an empty
                            // one before appending.
                            if (page == 1) {
                                mPlanListAdapter.setmPlanBeanList(value.getData());
                            } else {
                                if (mPlanListAdapter.getmPlanBeanList() == null)
                                    mPlanListAdapter.setmPlanBeanList(new ArrayList<RsKS.KSBean>());
                                mPlanListAdapter.getmPlanBeanList().addAll(value.getData());
                            }
                            mPlanListAdapter.notifyDataSetChanged();
                            // Example: 13 items against a pageCount of 20 keeps isRefreshing1
                            // true, so scrolling to the end asks for nothing more.
                            if (value.getData().size() < page_count) isRefreshing1 = true;
                            else isRefreshing1 = false;
                        } else {
                            if (page == 1) {
                                mPlanListAdapter_other.setmPlanBeanList(value.getData());
                            } else {
                                if (mPlanListAdapter_other.getmPlanBeanList() == null)
                                    mPlanListAdapter_other.setmPlanBeanList(new ArrayList<RsKS.KSBean>());
                                mPlanListAdapter_other.getmPlanBeanList().addAll(value.getData());
                            }
                            mPlanListAdapter_other.notifyDataSetChanged();
                            if (value.getData().size() < page_count) isRefreshing2 = true;
                            else isRefreshing2 = false;
                        }
                    }
                    
                    // Both spinners are stopped. The tab that asked is freed again, and its page
                    // counter steps back so the next load asks for the failed page once more.
                    @Override public void onError(Throwable e) {
                        Log.e("Observable3", String.valueOf(e.getMessage()));
                        if (isMy == 1) {
                            isRefreshing1 = false;
                            page1 = Math.max(page - 1, 1);
                        } else {
                            isRefreshing2 = false;
                            page2 = Math.max(page - 1, 1);
                        }
                        ToastUtils.showToast(getApplicationContext(), e.getMessage());
                        dismissLoadingDialog();
                        mainSrl1.setRefreshing(false);
                        mainSrl2.setRefreshing(false);
                    }
                    
                    // Completion does not know which tab asked, so it stops both spinners and the
                    // shared loading dialog.
                    @Override public void onComplete() {
                        Log.e("Observable4", " complete");
                        dismissLoadingDialog();
                        mainSrl1.setRefreshing(false);
                        mainSrl2.setRefreshing(false);
                    }
                });
    }
    
    
}
