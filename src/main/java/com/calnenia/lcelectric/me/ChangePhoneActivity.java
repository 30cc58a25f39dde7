/*
 * Changes the account's phone number in two steps: ask for an SMS verification code, then submit
 * it. huoqu() checks the number, calls sendMSM() and starts a 60-second countdown on the code
 * button. When the server answers with status 1, sendMSM() stores the code it returned and the
 * number it was sent to. tijiao() calls changeMobile() only if the typed code matches that stored
 * code and the field still holds the same number. changeMobile() then posts token, number and code
 * as a multipart form and closes the screen on success, while each network call builds its own
 * Retrofit client and reports its result in a toast.
 */
package com.calnenia.lcelectric.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.StringTools;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ChangePhoneActivity extends NavigationActivity {


    /**
     * Both stay null until a code request succeeds; tijiao() relies on this to tell whether a code
     * was ever received.
     */
    private String yanzhengmaStr, mobileStr;
    @BindView(R.id.edittext_change_getyanzhengma)
    TextView getYanzheng;
    @BindView(R.id.edittext_change_mobile)
    EditText mobile;
    @BindView(R.id.edittext_change_yanzhengma)
    EditText yanzhengma;
    CountDownTimer cdt ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改手机号");
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        // Starts the code button in the accent color, the same color onFinish() restores after a
        // countdown.
        getYanzheng.setTextColor(getResources().getColor(R.color.colorAccent));


    }

    /**
     * 修改手机号接口
     */
    public interface ChangeMobileAPI{
        @POST("user/change_mobile")
        Call<ResponseBean> register(
                @Body RequestBody requestBody);
    }

    /**
     * Checks run in order and stop at the first failure: empty number, malformed number, no code
     * received, empty code, then a code or number mismatch.
     */
    @OnClick(R.id.button_change_tijiao)
    void tijiao(){
        if(TextUtils.isEmpty(mobile.getText())){
            Toast.makeText(getApplicationContext(),"请先输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!StringTools.isMobileNO(mobile.getText().toString())){
            Toast.makeText(getApplicationContext(),"请检查手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(yanzhengmaStr==null||mobileStr==null){
            Toast.makeText(getApplicationContext(),"请先获取验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(TextUtils.isEmpty(yanzhengma.getText())){
            Toast.makeText(getApplicationContext(),"请填入验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(yanzhengmaStr.equals(yanzhengma.getText().toString())&&!TextUtils.isEmpty(mobile.getText())&&mobile.getText().toString().equals(mobileStr)){
            // mobileStr equals the field's text here, as the condition above has just checked.
            changeMobile(mobileStr);
        }
        else {
            Toast.makeText(getApplicationContext(),"验证码错误",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the request asynchronously; on Android, Retrofit delivers callbacks on the main
     * thread, so showing toasts and calling finish() in them is allowed.
     */
    void changeMobile(String mobile){
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ChangeMobileAPI api = retrofit.create(ChangeMobileAPI.class);

        Call<ResponseBean> call ;
        RequestBody requestBody ;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Attaches the saved login token so the server can tell which account to change.
        builder.addFormDataPart("token",TokenBean.getSaveToken().getToken());
        builder.addFormDataPart("mobile",mobile);
        // The code is read again from the field; tijiao() has already checked it equals
        // yanzhengmaStr.
        builder.addFormDataPart("code",yanzhengma.getText().toString());
        requestBody = builder.build();
        call=api.register(requestBody);
        call.enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean=response.body();
                // Success needs a parsed body and status 1. A null body, as on an HTTP error, goes
                // to the else branch, which logs the HTTP message instead of the server's.
                if(bean != null && bean.getStatus() == 1){
                    Toast toast = Toast.makeText(getApplicationContext(),"手机号修改成功！",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    // The screen closes only after the server confirms the change.
                    finish();
                } else{
                    Log.d("error",bean == null ? response.message() : bean.getMessage());
                    Toast toast = Toast.makeText(getApplicationContext(),"修改失败！",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

            }
            // Reached on transport errors such as a lost connection, not on server rejections,
            // which arrive in onResponse.
            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast toast = Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }



    /**
     * Applies the same number checks as tijiao(); the SMS request and the countdown start only
     * when both pass.
     */
    @OnClick(R.id.edittext_change_getyanzhengma)
    void huoqu(TextView textView){
        if(TextUtils.isEmpty(mobile.getText())){
            Toast.makeText(getApplicationContext(),"请填入手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!StringTools.isMobileNO(mobile.getText().toString())){
            Toast.makeText(getApplicationContext(),"请检查手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        else{
            // The countdown below starts whether or not this request later succeeds.
            sendMSM(mobile.getText().toString());
            // 60000 ms in total with a tick every 1000 ms; with 45000 ms left the label reads 45,
            // and the button stays disabled until onFinish().
            cdt = new CountDownTimer(60000,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    getYanzheng.setText(String.valueOf(millisUntilFinished/1000));
                    getYanzheng.setEnabled(false);
                    getYanzheng.setTextColor(getResources().getColor(R.color.textColor));



                }

                @Override
                public void onFinish() {
                    getYanzheng.setText("获取验证码");
                    getYanzheng.setEnabled(true);
                    getYanzheng.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            };
            cdt.start();

        }
    }
    /**
     * 发送验证码短信
     */
    public void sendMSM(final String phonenum){
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AllApi.RequestMSM api = retrofit.create(AllApi.RequestMSM.class);
        Call<ResponseBean> call = api.getCell(phonenum);
        call.enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {

                ResponseBean bean=response.body();
                if(bean != null && bean.getStatus() == 1){
                    // The code comes back in the response under data.content and is kept for the
                    // comparison in tijiao().
                    yanzhengmaStr=(String)bean.getData().get("content");
                    // Records which number the code belongs to, so a later edit of the number
                    // field can be caught.
                    mobileStr=phonenum;
                    Toast toast = Toast.makeText(getApplicationContext(),"验证码发送成功，请注意查收！",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                else{
                    // Any non-success status or empty body is reported as a wrong number.
                    Toast toast = Toast.makeText(getApplicationContext(),"手机号码有误！",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast toast = Toast.makeText(getApplicationContext(),"网络异常！",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }
}
