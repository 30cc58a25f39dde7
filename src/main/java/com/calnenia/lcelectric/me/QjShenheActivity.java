/*
 * Shows the leave requests passed in through its intent and lets the user approve or reject each
 * one on the server. creatIntent stores the list under a key that onCreate reads back, and the
 * same list object goes to the adapter, which sends button taps to onClick here. onClick maps the
 * tapped button to a status and calls qingjia, which posts a form. On a successful reply it writes
 * the new status into the bean and refreshes the list. A flag refuses further taps while a request
 * is in flight.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseQJList;
import com.calnenia.lcelectric.model.TokenBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class QjShenheActivity extends NavigationActivity implements View.OnClickListener{

    /**
     * Extra key shared by creatIntent and onCreate; the list only arrives if both use it.
     */
    private static String QINGJIA_LIST = "qingjialist";

    public static Intent creatIntent(Context context, ArrayList<ResponseQJList.QingjiaBean> qingjiaList) {
        Intent intent = new Intent(context, QjShenheActivity.class);
        intent.putParcelableArrayListExtra(QINGJIA_LIST, qingjiaList);
        return intent;
    }
    private ListView mListView;
    private QjShenHeAdapter mQingjiaAda;
    private List<ResponseQJList.QingjiaBean> mQingjiaList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("请假审核");
        setContentView(R.layout.activity_qj_shenhe);
        mListView = (ListView) findViewById(R.id.listview_qingjia);
        // Passing this activity is required: the adapter casts its context to View.OnClickListener
        // for the row buttons.
        mQingjiaAda = new QjShenHeAdapter(this);

        Intent intent = getIntent();
        // The adapter and this activity hold the same list, so a bean updated after a reply is
        // exactly what the adapter redraws.
        mQingjiaList = intent.getParcelableArrayListExtra(QINGJIA_LIST);
        mQingjiaAda.setQingjiaBeanList(mQingjiaList);
        mListView.setAdapter(mQingjiaAda);

    }

    @Override
    public void onClick(View v) {
        // Refuses a second tap until the pending request's callback clears the flag.
        if (qingjiaing) {
            Toast.makeText(QjShenheActivity.this, "正在提交数据，请稍等！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag is the row position the adapter set as an Integer, unboxed here.
        int position = (int) v.getTag();
        ResponseQJList.QingjiaBean bean = mQingjiaList.get(position);
        // The approve button sends status 2 and any other button sends -1. For example, rejecting
        // row 0 posts -1, and after success the adapter shows the rejected label for that row.
        if(v.getId()== R.id.qingjia_tongguo) {
            qingjia(bean.getUid(), "2", bean);
        } else {
            qingjia(bean.getUid(), "-1", bean);
        }

        Toast.makeText(QjShenheActivity.this, "数据提交中！", Toast.LENGTH_SHORT).show();

    }
    // 是否有审核请求正在进行
    private boolean qingjiaing = false;
    /**
     * A new Retrofit instance is built for every call.
     */
    public void qingjia(final String uid, final String status, final ResponseQJList.QingjiaBean bean) {

        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        QingjiaShenHeApi api = retrofit.create(QingjiaShenHeApi.class);
        // Form fields are the saved login token, the bean's act_id, the requester's uid and the
        // new status.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("act_id", bean.getAct_id())
                .addFormDataPart("uid", uid)
                .addFormDataPart("status", status)
                .build();
        Call<ResponseBean> cell = api.getCell(body);

        // Set just before enqueue. Both callbacks clear it, so a failed or refused call still lets
        // the user tap again.
        qingjiaing = true;
        cell.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                qingjiaing = false;
                // Retrofit gives a null body for a non-success HTTP code; that case is reported as
                // a network error and leaves the bean unchanged.
                ResponseBean responseBean = response.body();
                if (responseBean == null) {
                    Toast.makeText(QjShenheActivity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only server status 1 counts as success. The bean then takes the submitted status
                // and the list redraws, hiding that row's buttons.
                if (responseBean.getStatus() == 1) {

                    Toast.makeText(QjShenheActivity.this.getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    bean.setStatus(status);
                    mQingjiaAda.notifyDataSetChanged();

                }else {
                    // Otherwise the server's message is shown and the bean keeps its old status.
                    Toast.makeText(QjShenheActivity.this.getApplicationContext(), responseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                qingjiaing = false;
                Toast.makeText(QjShenheActivity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });




    }

    /**
     * The POST path is resolved against the base_url string resource, and the multipart body is
     * sent as built.
     */
    public interface QingjiaShenHeApi {
        @POST("activity/leave_approve")
        Call<ResponseBean> getCell(@Body RequestBody requestBody);
    }
}
