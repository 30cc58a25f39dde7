package com.calnenia.lcelectric.integral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.MeShenheActivity;
import com.calnenia.lcelectric.me.MeShenheAdapterAdapter;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseDzb;
import com.calnenia.lcelectric.model.ResponseMeShenhe;
import com.calnenia.lcelectric.model.TokenBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The score entries of one party group to approve or reject, as in MeShenheActivity's first tab.
 * MeShenheAdapterAdapter sends its buttons' clicks here.
 */
public class AuditActivity extends NavigationActivity implements View.OnClickListener {

    private static final String GROUP = "GROUP";
    private ResponseDzb.Dzb_dxz_DataBean group;
    private MeShenheAdapterAdapter mAdapter;
    private List<ResponseMeShenhe.DafenBean> mDafenBeanList = new ArrayList<>();

    public static Intent createIntent(Context context, ResponseDzb.Dzb_dxz_DataBean group) {
        Intent intent = new Intent(context, AuditActivity.class);
        intent.putExtra(GROUP, group);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra(GROUP);
        setTitle(group.getName() + "审核");
        setContentView(R.layout.activity_audit);
        mAdapter = new MeShenheAdapterAdapter(this);
        mAdapter.setDafenBeanList(mDafenBeanList);
        ((ListView) findViewById(R.id.listview_audit)).setAdapter(mAdapter);
        getHuodong(1);
    }

    private Retrofit retrofit() {
        return new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Loads page after page until one comes back with fewer than 10 entries.
     */
    private void getHuodong(final int page) {
        Call<ResponseMeShenhe> call = retrofit().create(MeShenheActivity.Api.class).getCell(
                new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                        .addFormDataPart("page", String.valueOf(page))
                        .addFormDataPart("dang_gid", group.getId()).build());
        call.enqueue(new Callback<ResponseMeShenhe>() {
            @Override
            public void onResponse(Call<ResponseMeShenhe> call, Response<ResponseMeShenhe> response) {
                ResponseMeShenhe body = response.body();
                if (body.getStatus() == 1 && body.getData() != null) {
                    mDafenBeanList.addAll(body.getData());
                    mAdapter.notifyDataSetChanged();
                    if (body.getData().size() >= 10) {
                        getHuodong(page + 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseMeShenhe> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        ResponseMeShenhe.DafenBean bean = mDafenBeanList.get((int) view.getTag());
        String status = view.getId() == R.id.button_woshenhe_tongguo ? "1" : "-1";
        shenhe(bean.getId(), status);
        bean.setStatus(status);
        mAdapter.notifyDataSetChanged();
    }

    private void shenhe(String id, String status) {
        Call<ResponseBean> call = retrofit().create(MeShenheActivity.SheheApi.class).getCell(
                new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                        .addFormDataPart("score_id", id)
                        .addFormDataPart("status", status).build());
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                Toast.makeText(getApplicationContext(), response.body().getStatus() == 1 ? "操作成功" : "操作失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
