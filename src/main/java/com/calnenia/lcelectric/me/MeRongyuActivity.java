/*
 * Lists the user's entries from user/myhonor page by page. It uses a Retrofit built by AllApi and
 * RxJava to run the request on an io thread and handle replies on the main thread. onStart and
 * pull-to-refresh null mRongyuBeanList and reset page1 to 1 before loading. A scroll that stops on
 * the last row loads page1 while isRefreshing1 is false. Tapping a row opens RongyuDetailActivity
 * for that item, and the options menu opens AddRongyuActivity with a type from 0 to 6.
 */
package com.calnenia.lcelectric.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class MeRongyuActivity extends NavigationActivity implements AbsListView.OnScrollListener{


    private SwipeRefreshLayout mSwipeLayout1;
    private ListView mListView;
    private MeRongyuAdapter mRongyuAdapter;
    /**
     * Entries gathered so far. It is null after a reset; once a page loads, the adapter holds this
     * same list, which later pages are appended to in place.
     */
    private List<ResponseRongyu.RongyuBean> mRongyuBeanList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的加分");
        setContentView(R.layout.activity_me_rongyu);

        mListView = findViewById(R.id.listview_merongyu);
        mRongyuAdapter = new MeRongyuAdapter(MeRongyuActivity.this);
        mListView.setAdapter(mRongyuAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Reads the item from the adapter's list, which is the same object as
                // mRongyuBeanList once a page has loaded.
                ResponseRongyu.RongyuBean rongyuBean = mRongyuAdapter.getRongyuBeanList().get(position);
                Intent intent = RongyuDetailActivity.createIntent(
                        MeRongyuActivity.this, rongyuBean);
                startActivity(intent);
                pushAnimation();
            }
        });
        mListView.setOnScrollListener(this);

        mSwipeLayout1 = findViewById(R.id.main_srl1);
        mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRongyuBeanList = null;
                page1 = 1;
                getRongyu(page1);
            }
        });

    }

    /**
     * isRefreshing1 blocks scroll loads while a request is out and after a short page. page1 is
     * the next page to ask for.
     */
    boolean isRefreshing1 = false;
    int page1 = 1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only once scrolling stops with the adapter's last item in view.
        if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                &&view.getLastVisiblePosition()==(view.getCount()-1)) { //滚动到底部
            if (isRefreshing1 == false) {
                getRongyu(page1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Reloads from page 1 each time the screen becomes visible, so the list is fetched again after
     * returning from AddRongyuActivity or the detail screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mRongyuBeanList = null;
        page1 = 1;
        getRongyu(page1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rongyu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // -1 means no add item was chosen. The seven add items map to types 0 to 6, and any other
        // item goes to the superclass.
        int type = -1;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.rongyu_add_0:
                type = 0;
                break;
            case R.id.rongyu_add_1:
                type = 1;
                break;
            case R.id.rongyu_add_2:
                type = 2;
                break;
            case R.id.rongyu_add_3:
                type = 3;
                break;
            case R.id.rongyu_add_4:
                type = 4;
                break;
            case R.id.rongyu_add_5:
                type = 5;
                break;
            case R.id.rongyu_add_6:
                type = 6;
                break;
            default:
                break;
        }
        if (type != -1){
            startActivity(AddRongyuActivity.createIntent(MeRongyuActivity.this,type));
            pushAnimation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void getRongyu (int page){


        Retrofit retrofit = AllApi.getRetrofit();

        Api service = retrofit.create(Api.class);

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("page", String.valueOf(page))
                .build();
        Observable<ResponseRongyu> cell = service.getCell(body);
        // Set before subscribing, so a stop at the bottom during the request does not ask for the
        // same page again. Refresh and onStart call getRongyu without checking it.
        isRefreshing1 = true;
        cell.subscribeOn(Schedulers.io())//会在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//会在主线程中执行
                .subscribe(new Observer<ResponseRongyu>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }

                    @Override
                    public void onNext(ResponseRongyu responseRongyu) {
                        // A reply with null data changes nothing and leaves isRefreshing1 true, so
                        // scroll loads stay blocked until the next refresh or onStart.
                        if (responseRongyu.getData() != null) {
                            page1++;
                            // Fewer than 10 entries marks the last page and keeps loading blocked.
                            // For example, a reply of 4 entries moves page1 from 2 to 3 and leaves
                            // isRefreshing1 true.
                            if (responseRongyu.getData().size() < 10) {
                                isRefreshing1 = true;
                            } else {
                                isRefreshing1 = false;
                            }
                            // page1 is at least 2 here after the increment, so the choice rests on
                            // whether mRongyuBeanList is null. After a reset the reply becomes the
                            // list; otherwise the page is appended.
                            if (mRongyuBeanList != null && page1 != 1) {
                                mRongyuBeanList.addAll(responseRongyu.getData());
                            } else {
                                mRongyuBeanList = responseRongyu.getData();
                            }
                            mRongyuAdapter.setRongyuBeanList(mRongyuBeanList);
                            mRongyuAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows its message as a toast and stops the spinner.
                        // isRefreshing1 stays true and page1 is unchanged, so only a refresh or
                        // onStart loads again.
                        Log.e("Observable3", String.valueOf(e.getMessage()));
                        ToastUtils.showToast(getApplicationContext(),e.getMessage());
                        if (mSwipeLayout1.isRefreshing()) {
                            mSwipeLayout1.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.e("Observable4", " complete");
                        // The spinner is stopped here on success, since onNext does not stop it.
                        if (mSwipeLayout1.isRefreshing()) {
                            mSwipeLayout1.setRefreshing(false);
                        }
                    }
                });

    }

    /**
     * Posts the multipart form of token and page to user/myhonor and emits the parsed
     * ResponseRongyu.
     */
    public interface Api {
        @POST("user/myhonor")
        Observable<ResponseRongyu> getCell(@Body RequestBody body);
    }

}
