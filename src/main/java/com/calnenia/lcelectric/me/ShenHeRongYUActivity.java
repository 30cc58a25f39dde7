/*
 * Shows one honor record handed over by the Intent and lets a reviewer reject or approve it
 * together with a score. onCreate reads the record under "rongyu", binds the views and calls
 * reloadView. reloadView fills the labels and picture grid, picks the level caption from the
 * record's type, and hides both buttons when the status is non-zero. The buttons call shenhe,
 * which finds the type and level positions in Dang's tables and looks up the score in fenshuZu. It
 * then posts the token, id, score and status as a multipart form, and the screen closes only on a
 * server status of 1.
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
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.Dang;
import com.calnenia.lcelectric.tools.StringTools;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ShenHeRongYUActivity extends NavigationActivity {

    @BindView(R.id.textView1) TextView leibie;
    @BindView(R.id.textView3) TextView biaoti;
    @BindView(R.id.textView2) TextView biaotistr;
    @BindView(R.id.textView5) TextView dengji;
    @BindView(R.id.textView4) TextView dengjiStr;
    @BindView(R.id.edittext_shenhehuiyi_yiju) TextView beizhu;
    @BindView(R.id.gridview_rongyu_image) GridView mGridView;
    @BindView(R.id.textview_rongyu_status) TextView status;
    @BindView(R.id.button_shenhehuiyi_bohiu) Button bohui;
    @BindView(R.id.button_shenhehuiyi_tongguo) Button tongguo;
    @BindView(R.id.dengji) View dengjiView;

    /**
     * The reject button sends "-1" and the other bound button sends "1".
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
     * The key "rongyu" must match the one read back in onCreate.
     */
    public static Intent createIntent(Context context, ResponseRongyu.RongyuBean rongyuBean) {
        Intent intent = new Intent(context, ShenHeRongYUActivity.class);
        intent.putExtra("rongyu", rongyuBean);
        return intent;
    }

    private ResponseRongyu.RongyuBean mRongyuBean;
    private RongyuImageApapter mRongyuImageApapter;

    static int LCHonorTypeProCertificate = 1;
    static int LCHonorTypeMedalPrize = 2;
    static int LCHonorTypeProgressiveTitle = 3;
    static int LCHonorTypeNewsIssue = 4;
    static int LCHonorTypePaperIssue = 5;
    static int LCHonorTypeProTitle = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("荣誉审核");
        setContentView(R.layout.activity_shen_he_rong_yu);

        // Loaded before reloadView, which reads it for every field, so the "rongyu" extra must be
        // present.
        mRongyuBean = getIntent().getParcelableExtra("rongyu");

        ButterKnife.bind(this);
        mRongyuImageApapter = new RongyuImageApapter(this);
        mGridView.setAdapter(mRongyuImageApapter);
        reloadView();
    }

    void reloadView() {
        leibie.setText(mRongyuBean.getType());
        biaoti.setText(mRongyuBean.getTitle());
        dengji.setText(mRongyuBean.getLevel());
        beizhu.setText(mRongyuBean.getBeizhu());
        if (mRongyuBean.getPics() != null && mRongyuBean.getPics().size() != 0) {
            // The grid gets a copy of the list. A null or empty list leaves the adapter untouched.
            mRongyuImageApapter.setBitmaps(new ArrayList<>(mRongyuBean.getPics()));
            mRongyuImageApapter.notifyDataSetChanged();
        }
        // The record's type text is looked up in Dang.rongyuTitle, and a negative result falls
        // back to position 0.
        int typeIndex = StringTools.contentString(Dang.rongyuTitle, mRongyuBean.getType());
        if (typeIndex < 0) {
            typeIndex = 0;
        }
        // Position 6 has no level, so the whole level row is hidden. Every other position takes
        // its caption from Dang.rongyuTitle4 at the same index.
        if (typeIndex == 6) {
            dengjiView.setVisibility(View.GONE);
        } else {
            dengjiStr.setText(Dang.rongyuTitle4[typeIndex]);
        }
        // Any status other than "0" means the record was already reviewed and removes both
        // buttons. The status must parse as an integer.
        if (Integer.parseInt(mRongyuBean.getStatus())!=0){
            bohui.setVisibility(View.GONE);
            tongguo.setVisibility(View.GONE);
        }
    }
    //分数数组
    int [] fenshuZu(int type){
        // Returns the score table for a type position, where each entry scores the level at the
        // same index. For example, type 3 with level position 2 gives 9. A type outside 0 to 6
        // keeps this 28-entry table of zeros.
        int[] fenshu = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        switch (type){
            case 0:
                fenshu = new int[]{5,6,7};break;
            case 1:
                fenshu = new int[]{5,5,5};break;
            case 2:
                fenshu = new int[]{7,6,5,9,8,7,11,10,9,13,12,11,15,14,13,17,16,15,19,18,17};break;
            case 3:
                fenshu = new int[]{5,7,9,10,6,8,10,12};break;
            case 4:
                fenshu = new int[]{3,5,7,10,4,6,8,12};break;
            case 5:
                fenshu = new int[]{10,12,15,15};break;
            case 6:
                fenshu = new int[]{2};break;
        }
        return fenshu;
    }
    //审核接口
    public interface ShenheRongyu {
        /**
         * The audit path for honor records is posted relative to base_url, and the reply is parsed
         * into ResponseBean.
         */
        @POST("user/audit_honor_operation")
        Call<ResponseBean> getCell(@Body RequestBody requestBody);
    }
    //审核
    public void shenhe(String s){
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ShenheRongyu shenheRongyu=retrofit.create(ShenheRongyu.class);
        // Repeats the type lookup from reloadView, so the score is computed from the same position
        // the screen showed.
        int typeIndex = StringTools.contentString(Dang.rongyuTitle,mRongyuBean.getType());
        if (typeIndex < 0) {
            typeIndex = 0;
        }
        int fen  = 0;
        if (typeIndex == 6) {
            // Type position 6 always scores 2 without any level lookup, the same value as the
            // single entry of its table.
            fen = 2;
        } else {
            // fen1 indexes the table directly, so each rongyuTitle2 level list must match its
            // fenshuZu table in order. A level not in the list scores as the first one.
            int fen1 = StringTools.contentString(Dang.rongyuTitle2[typeIndex],mRongyuBean.getLevel());
            if (fen1 < 0) {
                fen1 = 0;
            }
            int[] dengfen = fenshuZu(typeIndex);
            // For example, type position 2 with a level found at position 4 reads dengfen[4] = 8.
            fen = dengfen[fen1];
        }

        // The score travels as decimal text next to the record id, the status from the button, and
        // the saved token.
        RequestBody body=new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("id", mRongyuBean.getId())
                .addFormDataPart("score",String.valueOf(fen))
                .addFormDataPart("status",s)
                .build();

        // The callback runs asynchronously. Only a non-null body with status 1 closes the screen.
        // A transport failure shows 网络异常 and the screen stays open.
        shenheRongyu.getCell(body).enqueue(new retrofit2.Callback<ResponseBean>() {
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
