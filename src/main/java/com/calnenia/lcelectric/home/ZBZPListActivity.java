/*
 * Shows a list for one year and month, starting from the month before the current one, and lets
 * the user pick another month, pull to refresh, or open an item's detail. The list is refetched by
 * getPlanMonthBeanyData, which loadData in onCreate, onStart, the swipe refresh, the picker's
 * confirm button and a result of 101 from the detail screen all call. yy and mm are the shared
 * state: every request, the button label and the detail URL read them, and only loadData and the
 * picker's confirm button change them.
 */
package com.calnenia.lcelectric.home;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseZBZP;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;
import com.calnenia.lcelectric.zhibu.ZBDafenActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import retrofit2.Retrofit;

/**
 * Handles taps on list rows by opening the matching detail screen.
 */
public class ZBZPListActivity extends NavigationActivity implements AdapterView.OnItemClickListener {
    private ZBZPAdapter zbzpAdapter;
    DatePickerDialog dlg;
    /**
     * Today's date seeds yy, mm and dd when the activity object is created; mm is kept 1-based, so
     * one is added to the calendar's 0-based month.
     */
    final Calendar calendar = Calendar.getInstance();
    int yy = calendar.get(Calendar.YEAR);
    int mm = calendar.get(Calendar.MONTH) + 1;
    int dd = calendar.get(Calendar.DAY_OF_MONTH);

    @BindView(R.id.bt_ny)
    Button btNy;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.main_srl1)
    SwipeRefreshLayout mainSrl1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbzplist);
        ButterKnife.bind(this);
        loadData();
        mainSrl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlanMonthBeanyData();
            }
        });
        btNy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDG();
                dlg.show();
            }
        });
    }

    /**
     * Builds a fresh dialog on each button press, starting at the currently shown year and month;
     * the caller must show it.
     */
    public void createDG() {
        // mm is 1-based, DatePickerDialog expects a 0-based month; day 1 is in every month, so
        // the picker stays on the shown month
        dlg = new DatePickerDialog(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                null, yy, mm - 1, 1) {

            // Rebuilds the picker row with month first and then year, by clearing the platform's
            // pickers layout and re-adding the two number pickers found by their system ids; any
            // id that isn't found is skipped, so the dialog still opens when a layout lacks it.
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // 获取和显示年月的LinearLayout
                LinearLayout mSpinners = (LinearLayout) findViewById(
                        getContext().getResources().getIdentifier("android:id/pickers", null, null));
                if (mSpinners != null) {
                    // 获取月份的numberPicker
                    NumberPicker monthNP = (NumberPicker) findViewById(
                            getContext().getResources().getIdentifier("android:id/month", null, null));
                    NumberPicker yearNP = (NumberPicker) findViewById(
                            getContext().getResources().getIdentifier("android:id/year", null, null));
                    mSpinners.removeAllViews();
                    if (monthNP != null)
                        mSpinners.addView(monthNP);
                    if (yearNP != null)
                        mSpinners.addView(yearNP);
                }
                // 获取天的numberPicker，并隐藏
                View dayPicker = findViewById(
                        getContext().getResources().getIdentifier("android:id/day", null, null));
                // Hides the day spinner, leaving only year and month to choose.
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                super.onDateChanged(view, year, monthOfYear, dayOfMonth);

            }
        };
        // On confirm, copies the picked year and 0-based month back into yy and mm (adding one),
        // relabels the button and reloads the list; any other way of closing the dialog leaves
        // them unchanged.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yy = dlg.getDatePicker().getYear();
                mm = dlg.getDatePicker().getMonth() + 1;
                setButtonTittle();
                getPlanMonthBeanyData();
            }
        });
    }

    /**
     * Binds the adapter and row click handler, then moves yy and mm back one month: mm 1 becomes
     * 12 with yy reduced by one, and any other mm just drops by one, e.g. 7 becomes 6. The label
     * and the first request then use that month.
     */
    void loadData() {
        zbzpAdapter = new ZBZPAdapter(ZBZPListActivity.this);
        lv.setAdapter(zbzpAdapter);
        lv.setOnItemClickListener(this);
        if(mm == 1){
            yy--;mm = 12;
        }else{mm--;}
        setButtonTittle();
        getPlanMonthBeanyData();
    }

    private void setButtonTittle() {
        // The label reads year, then 年, then the 1-based month, then 月.
        btNy.setText(yy + "年" + mm + "月");
    }

    @Override
    protected void onStart() {
        // Fetches again each time the activity becomes visible, including right after onCreate's
        // load, so returning from another screen shows current data.
        super.onStart();
        getPlanMonthBeanyData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the detail URL from the base URL, the saved token, the row's dang_zid and the
        // shown yy and mm as query parameters.
        String url = getString(R.string.base_url) + "summary/get_summary_detail?" + "token=" ;
        url += TokenBean.getSaveToken().getToken() + "&";
        url += "dang_zid=" + zbzpAdapter.getmZBZPBeanList().get(position).getDang_zid() + "&";
        url += "year=" + yy + "&";
        url += "month=" + mm;
        // Request code 101 pairs with the check in onActivityResult; the detail screen also gets
        // the same dang_zid, year and month as strings.
        startActivityForResult(ZBDafenActivity.creatIntent(ZBZPListActivity.this,
                url, false, String.valueOf(zbzpAdapter.getmZBZPBeanList().get(position).getDang_zid()),
                String.valueOf(yy), String.valueOf(mm), "工作总结"), 101);
        pushAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the screen started with 101 also returns result code 101.
        if (requestCode== 101 && resultCode == 101) {
            getPlanMonthBeanyData();
        }
    }

    public void getPlanMonthBeanyData() {
        // A new Retrofit client is built on each call, using the response converter and the RxJava
        // 2 call adapter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        AllApi.ZBZPListApi service = retrofit.create(AllApi.ZBZPListApi.class);
        Observable<ResponseZBZP> observable = service
                .getCell(TokenBean.getSaveToken().getToken(), String.valueOf(yy), String.valueOf(mm));
        // The loading dialog opened here is closed in onError and in onComplete, which are also
        // where the swipe spinner stops.
        showLoadingDialog();
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the adapter and view updates in the callbacks happen on the UI thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseZBZP>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }

                    @Override
                    public void onNext(ResponseZBZP zbzp) {
                        // Replaces the whole adapter list with the response data rather than
                        // appending to it.
                        zbzpAdapter.setmZBZPBeanList(zbzp.getData());
                        zbzpAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Observable3", String.valueOf(e.getMessage()));
                        ToastUtils.showToast(getApplicationContext(), e.getMessage());
                        mainSrl1.setRefreshing(false);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        Log.e("Observable4", " complete");
                        mainSrl1.setRefreshing(false);
                        dismissLoadingDialog();
                    }
                });
    }
}
