/*
 * Shows a list of scoring entries for the year and quarter passed in the launching Intent, fetched
 * through a Retrofit/RxJava request and handed to a DWDFda adapter. The list reloads in onStart,
 * on swipe-to-refresh, and when the scoring screen opened from a row returns result code 101.
 * Tapping a row opens ZBDafenActivity with a tokenized form URL carrying that row's dang_zid.
 * onCreate installs the adapter before onStart starts the first load, because onNext writes into
 * it.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseDWdf;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;
import com.calnenia.lcelectric.zhibu.ZBDafenActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class DWDFActivity extends NavigationActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.main_srl1)
    SwipeRefreshLayout mainSrl1;
    private DWDFda mDWDFda;
    private String year, quarte, dang_zid;

    /**
     * The extra keys "year" and "quarter" must match the ones onCreate reads. The quarter must be
     * an integer string, because onItemClick parses it.
     */
    public static Intent creatIntent(Context context, String year, String quarter) {
        Intent intent = new Intent(context, DWDFActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("quarter", quarter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwdf);
        ButterKnife.bind(this);
        // Both values go unchanged into the list request, so they are null if the activity was
        // started without these extras.
        year = getIntent().getStringExtra("year");
        quarte = getIntent().getStringExtra("quarter");
        loadData();
        mainSrl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发出请求数据
                getPlanMonthBeanyData();

            }
        });

    }

    void loadData() {
        // The adapter starts with no list, so getCount reports 0 rows until the first response
        // arrives.
        mDWDFda = new DWDFda(this);
        lv.setAdapter(mDWDFda);
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs each time the activity becomes visible again, including on return from the
        // scoring screen.
        getPlanMonthBeanyData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The token is appended raw to the query string and is read from the saved TokenBean.
        String url = getString(R.string.base_url) + "contend/branch_grade?token=";
        String token = TokenBean.getSaveToken().getToken();
        String urlWithToken = url + token;
        // The tapped row's dang_zid goes into the form URL and the extras; the quarter's last month
        // stands for the quarter. Request code 101 is the one onActivityResult checks.
        dang_zid = mDWDFda.getmDFZbBeanList().get(position).getDang_zid();
        // For example, quarte "2" gives "6". Integer.parseInt throws NumberFormatException if
        // quarte is null or not numeric.
        startActivityForResult(ZBDafenActivity.creatIntent(DWDFActivity.this, urlWithToken + "&dang_zid=" + dang_zid, false, dang_zid, year, String.valueOf(Integer.parseInt(quarte) * 3), "支部自评"), 101);
        pushAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 101. Any other result leaves the list
        // as it is.
        if (requestCode == 101 && resultCode == 101) {
            getPlanMonthBeanyData();
        }
    }

    public void getPlanMonthBeanyData() {
        // A new Retrofit is built on every call. The RxJava2 call adapter lets the API return an
        // Observable, and the project's ResponseConverterFactory parses the body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        AllApi.DWDFListApi dwdfListApi = retrofit.create(AllApi.DWDFListApi.class);
        Observable<ResponseDWdf> observable1 = dwdfListApi.getCell(TokenBean.getSaveToken().getToken(), year, quarte);
        // The dialog is dismissed only in onError or onComplete, not in onNext.
        showLoadingDialog();
        Observer<ResponseDWdf> observer1 = new Observer<ResponseDWdf>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.e("Observable1", d.toString());
            }

            @Override
            public void onNext(ResponseDWdf responseBean) {
                // This replaces the adapter's whole list. If getData() is null, getCount falls
                // back to 0 rows.
                mDWDFda.setmDFZbBeanList(responseBean.getData());
                mDWDFda.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Observable3", String.valueOf(e.getMessage()));
                ToastUtils.showToast(getApplicationContext(), e.getMessage());
                // This stops the swipe spinner even when the load came from onStart or
                // onActivityResult rather than a swipe.
                mainSrl1.setRefreshing(false);
                dismissLoadingDialog();
            }

            @Override
            public void onComplete() {
                Log.e("Observable4", " complete");
                mainSrl1.setRefreshing(false);
                dismissLoadingDialog();
            }
        };
        // The request runs on an IO thread and the callbacks run on the main thread, which is what
        // the adapter and view updates require.
        observable1.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer1);
    }
}
