/*
 * Shows one scoring record passed in through the launching Intent and lets a reviewer reject or
 * approve it. onCreate reads the record under "dafen", binds the views and calls loadView.
 * loadView fills the labels and the picture grid, and hides both buttons once the record has a
 * non-zero status. Either button goes through caozuo to shenhe, which posts the decision as a
 * multipart form and closes the screen only when the server answers with status 1.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseMeShenhe;
import com.calnenia.lcelectric.model.TokenBean;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ShenHeHuiYIActivity extends NavigationActivity {

    @BindView(R.id.textView1) TextView fenshu;
    @BindView(R.id.textView3) TextView huiyi;
    @BindView(R.id.textView5) TextView dafenren;
    @BindView(R.id.edittext_shenhehuiyi_yiju) TextView yiju;
    @BindView(R.id.gridview_rongyu_image) GridView mGridView;
    @BindView(R.id.textview_huiyuio_status) TextView status;
    @BindView(R.id.button_shenhehuiyi_bohiu) Button bohui;
    @BindView(R.id.button_shenhehuiyi_tongguo) Button tongguo;

    /**
     * Both buttons share this handler. The reject button sends "-1" and the other bound button
     * sends "1".
     */
    @OnClick({R.id.button_shenhehuiyi_bohiu, R.id.button_shenhehuiyi_tongguo})
    void caozuo(Button button){
        if (button.getId() == R.id.button_shenhehuiyi_bohiu) {
           shenhe("-1");
        } else {
            shenhe("1");
        }
    }

    /**
     * The record must be Parcelable to go into the Intent, and onCreate reads it back under the
     * same "dafen" key.
     */
    public static Intent createIntent(Context context, ResponseMeShenhe.DafenBean dafenBean) {
        Intent intent = new Intent(context, ShenHeHuiYIActivity.class);
        intent.putExtra("dafen", dafenBean);
        return intent;
    }

    private ResponseMeShenhe.DafenBean mDafenBean;
    private RongyuImageApapter mRongyuImageApapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("打分审核");
        setContentView(R.layout.activity_shen_he_hui_yi);

        // Read before loadView, which dereferences it for every label, so the screen needs the
        // "dafen" extra to be present.
        mDafenBean = getIntent().getParcelableExtra("dafen");

        // Binding must come before the adapter is set and loadView runs, since both use the
        // injected view fields.
        ButterKnife.bind(this);
        mRongyuImageApapter = new RongyuImageApapter(this);
        mGridView.setAdapter(mRongyuImageApapter);
        loadView();
    }

    void loadView() {
        fenshu.setText(mDafenBean.getScore());
        huiyi.setText(mDafenBean.getActInfo().getTitle());
        dafenren.setText(mDafenBean.getOperator_name());
        yiju.setText(mDafenBean.getReason());
        // The adapter gets a copy of the picture list. With a null or empty list the adapter is
        // not touched.
        if (mDafenBean.getPics() != null && mDafenBean.getPics().size() != 0) {
            mRongyuImageApapter.setBitmaps(new ArrayList<>(mDafenBean.getPics()));
            mRongyuImageApapter.notifyDataSetChanged();
        }
        // Status "0" keeps both buttons. Any other number hides them and shows 已驳回 for "-1" or 已通过
        // for anything else. The status must be an integer string for parseInt.
        if (Integer.parseInt(mDafenBean.getStatus())!=0){
            bohui.setVisibility(View.GONE);
            tongguo.setVisibility(View.GONE);
            if (mDafenBean.getStatus().equals("-1")){
                status.setText("已驳回");
            }else {
                status.setText("已通过");
            }
        }
    }
//审核接口
    public interface ShenheActivity {
        /**
         * Posted relative to the base_url string resource, and the reply is parsed by the Gson
         * converter into ResponseBean.
         */
        @POST("user/audit_activity_operation")
        Call<ResponseBean> getCell(@Body RequestBody requestBody);
    }
    /**
     * s is the status sent to the server. A new Retrofit instance and service proxy are built on
     * every call.
     */
    public void shenhe(String s){
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ShenheActivity shenheActivity=retrofit.create(ShenheActivity.class);
        // The form carries the saved login token, the record id as score_id, and the chosen
        // status.
        RequestBody body=new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("score_id", mDafenBean.getId())
                .addFormDataPart("status",s)
                .build();

        // The call runs asynchronously. Only a non-null body with status 1 closes the screen. A
        // transport failure shows 网络异常 and the screen stays open.
        shenheActivity.getCell(body).enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                if (response.body() != null && response.body().getStatus()==1){
                    Toast.makeText(getApplicationContext(),"操作成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),"操作失败！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_SHORT).show();
            }
        });
    }
 }
