package com.calnenia.lcelectric.integral;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.BranchFragment;
import com.calnenia.lcelectric.model.ResponseDzb;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;

import retrofit2.Retrofit;

/**
 * Every member of the user's branch, all groups together, ordered by total score.
 */
public class PaiMingActivity extends NavigationActivity {

    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("积分排名");
        setContentView(R.layout.activity_pai_ming);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listview_paiming)).setAdapter(mAdapter);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        retrofit.create(BranchFragment.XiaoZuAPI.class).register(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("dang_zid", UserInfoBean.getUser().getDang_zid()).build())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseDzb>() {
                    @Override
                    public void accept(ResponseDzb responseDzb) {
                        show(responseDzb.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtils.showToast(PaiMingActivity.this, e.getMessage());
                    }
                });
    }

    private void show(List<ResponseDzb.Dzb_dxz_DataBean> groups) {
        List<ResponseDzb.MembersBean> members = new ArrayList<>();
        for (ResponseDzb.Dzb_dxz_DataBean group : groups) {
            if (group.getMembers() != null) {
                members.addAll(group.getMembers());
            }
        }
        Collections.sort(members, new Comparator<ResponseDzb.MembersBean>() {
            @Override
            public int compare(ResponseDzb.MembersBean a, ResponseDzb.MembersBean b) {
                return Double.compare(Double.parseDouble(b.getTotal_score()), Double.parseDouble(a.getTotal_score()));
            }
        });
        mAdapter.clear();
        for (int i = 0; i < members.size(); i++) {
            mAdapter.add((i + 1) + "    " + members.get(i).getTruename() + "    " + members.get(i).getTotal_score() + "分");
        }
    }
}
