/*
 * Shows a yearly ranking list of branches. onCreate starts at the year from VeDate.backYear and
 * keeps it as dangyear. The arrow buttons call changeTime to step the year, and each change
 * updates the label through writeTime and fetches that year with getPaiming. getPaiming posts the
 * token and year to the server and puts the returned list into ZbPaimingAdapter, which backs the
 * ListView. year is the shared state, and replies are checked against it so only the latest choice
 * fills the list.
 */
package com.calnenia.lcelectric.zhibu;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseZBPNian;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.VeDate;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ZBPaimingActivity extends NavigationActivity {

    @BindView(R.id.button_paiming_left)
    ImageButton leftButton;
    @BindView(R.id.button_paiming_right)
    ImageButton rightButton;
    @BindView(R.id.riqi_paiming)
    TextView riqi;
    @BindView(R.id.listview_paiming)
    ListView mListView;

    ZbPaimingAdapter mPaiMingAdapter;

    /**
     * Year currently shown and requested; nothing stops it from going lower.
     */
    int year;
    /**
     * Starting year, used only as the upper limit for the right arrow.
     */
    int dangyear;


    @OnClick({
            R.id.button_paiming_left,
            R.id.button_paiming_right
    })
    public void changeTime(ImageButton button) {
        // Left steps back without a limit. When year already equals dangyear, a right press
        // returns before the list is cleared or anything is fetched.
        if(button.getId() == R.id.button_paiming_left) {
            year--;
        } else {
            if(year >= dangyear){
                return;
            }
            year++;
        }

        // The list is emptied at once so the previous year's rows never sit under the new year
        // label while the request runs.
        mPaiMingAdapter.setPaimingBeanList(null);
        mPaiMingAdapter.notifyDataSetChanged();

        writeTime();
        getPaiming();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbpaiming);
        ButterKnife.bind(this);
        setTitle("支部排名");
        mPaiMingAdapter = new ZbPaimingAdapter(this);
        mListView.setAdapter(mPaiMingAdapter);



        year = VeDate.backYear(0, false);
        dangyear = year;
        writeTime();
        getPaiming();
    }

    void writeTime(){
        riqi.setText(String.valueOf(year) + "年");
    }


    /**
     * Runs each time the activity becomes visible again, such as on return from another screen, so
     * the shown year's ranking is fetched fresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        writeTime();
        getPaiming();
    }

    //获取支部年度排名
    public void getPaiming() {
        //Gson数据
        Gson gson = new GsonBuilder().create();

        //联网
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ZBPaimingActivity.Api api = retrofit.create(ZBPaimingActivity.Api.class);

        // The saved login token and the chosen year go as multipart form fields to
        // contend/year_rank under the base_url string.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("year", String.valueOf(year))
                .build();
        Call<ResponseZBPNian> call = api.getCell(body);
        // The year asked for; the arrows may move on before the reply comes.
        final int askedYear = year;
        call.enqueue(new retrofit2.Callback<ResponseZBPNian>() {
            //收到数据了
            @Override
            public void onResponse(Call<ResponseZBPNian> call, Response<ResponseZBPNian> response) {
                // A reply for a year no longer shown is dropped.
                if(askedYear != year) {
                    return;
                }
                ResponseZBPNian proJson = response.body();
                //状态不正确
                if(proJson == null || proJson.getStatus() != 1) {
                    mPaiMingAdapter.setPaimingBeanList(null);
                    mPaiMingAdapter.notifyDataSetChanged();
                    return;
                }
                mPaiMingAdapter.setPaimingBeanList(proJson.getData());
                mPaiMingAdapter.notifyDataSetChanged();
            }
            //请求失败
            @Override
            public void onFailure(Call<ResponseZBPNian> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //接口
    public interface Api {
        @POST("contend/year_rank")
        Call<ResponseZBPNian> getCell(@Body RequestBody bd);
    }



}
