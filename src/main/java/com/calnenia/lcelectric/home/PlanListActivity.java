/*
 * Shows the list of monthly plans. onCreate binds the ListView and attaches an empty
 * PlanListAdapter; every onStart then requests the month list asynchronously with Retrofit and,
 * when the status is 1, passes it to the adapter. The same list is kept in mMonthBeanArrayList so
 * a tapped row can be mapped back to its year and month and opened in PlanActivity. A network
 * failure only shows a toast and leaves the previous list in place.
 */
package com.calnenia.lcelectric.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PlanMonthBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class PlanListActivity extends NavigationActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.listview_plan_list)
    ListView mListView;

    private List<PlanMonthBean.MonthBean> mMonthBeanArrayList;

    private PlanListAdapter mPlanListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("党委工作计划");
        setContentView(R.layout.activity_plan_list);
        ButterKnife.bind(this);
        // Must run in onCreate, before onStart starts the request, because the response callback
        // uses mPlanListAdapter.
        loadData();
    }

    void loadData(){
        mPlanListAdapter = new PlanListAdapter(PlanListActivity.this);
        mListView.setAdapter(mPlanListAdapter);
        mListView.setOnItemClickListener(this);
        // There is no data yet, so getCount returns 0 until the request fills the list.
        mPlanListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so returning from PlanActivity fetches the
        // month list again.
        getPlanMonthBeanyData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after a response has filled this list, so position indexes the same list
        // the adapter shows.
        PlanMonthBean.MonthBean monthBean = mMonthBeanArrayList.get(position);
        // Year and month arrive as strings; Integer.parseInt throws NumberFormatException if
        // either one is not numeric.
        final Intent intent = PlanActivity.createdIntent(PlanListActivity.this,Integer.parseInt(monthBean.getYear()),Integer.parseInt(monthBean.getMonth()));
        startActivity(intent);
        pushAnimation();
    }

    /**
     * The relative path is resolved against the base_url string resource when the Retrofit
     * instance is built.
     */
    public interface PlanMonthBeanApi {
        // 定义网络请求接口 获取获取计划列表
        @GET("activity/plan_month")
        Call<PlanMonthBean> getCell();

    }

    public void getPlanMonthBeanyData() {
        final Gson gson = new GsonBuilder()
                .create();
        // 使用gson
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        PlanMonthBeanApi planMonthBeanApi = retrofit.create(PlanMonthBeanApi.class);
        Call<PlanMonthBean> call = planMonthBeanApi.getCell();
        // enqueue runs the call off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so the adapter can be updated directly.
        call.enqueue(new retrofit2.Callback<PlanMonthBean>() {
            @Override
            public void onResponse(Call<PlanMonthBean> call, Response<PlanMonthBean> response) {
                PlanMonthBean planMonthBean = response.body();
                // A null body, as for a non-2xx response, is ignored and no message is shown.
                if(planMonthBean == null){
                    return;
                }
                // Any status other than 1 leaves the existing list and adapter unchanged.
                if(planMonthBean.getStatus() == 1) {
                    mMonthBeanArrayList = planMonthBean.getData();
                    mPlanListAdapter.setYMs(mMonthBeanArrayList);
                    mPlanListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<PlanMonthBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
