/*
 * Resets a password in two steps. The code button checks the mobile number, starts a 60-second
 * countdown that keeps the button disabled, and asks the server to send an SMS. On success, the
 * returned code and the number it was sent to are stored. Submit then checks every field against
 * those stored values and posts mobile, code and new password as a multipart form.
 */
package com.calnenia.lcelectric.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.tools.StringTools;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sets a new password after an SMS code sent to the mobile number.
 */
public class FindPwdActivity extends NavigationActivity {

    private EditText mobile, code, pwd1, pwd2;
    private Button getCode;
    /**
     * yanzhengma is the code the server returned and mobileStr is the number it was sent for. Both
     * stay null until a send succeeds, and submit checks against them.
     */
    private String yanzhengma, mobileStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("找回密码");
        setContentView(R.layout.activity_find_pwd);
        mobile = (EditText) findViewById(R.id.edittext_findpwd_mobile);
        code = (EditText) findViewById(R.id.edittext_findpwd_code);
        pwd1 = (EditText) findViewById(R.id.edittext_findpwd_pwd1);
        pwd2 = (EditText) findViewById(R.id.edittext_findpwd_pwd2);
        getCode = (Button) findViewById(R.id.button_findpwd_code);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mobile.getText())) {
                    toast("请填入手机号");
                } else if (!StringTools.isMobileNO(mobile.getText().toString())) {
                    toast("请检查手机号");
                } else {
                    sendMSM(mobile.getText().toString());
                }
            }
        });
        findViewById(R.id.button_findpwd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mobile.getText())) {
                    toast("请先输入手机号");
                } else if (TextUtils.isEmpty(code.getText())) {
                    toast("请输入验证码");
                } else if (TextUtils.isEmpty(yanzhengma) || !mobile.getText().toString().equals(mobileStr)) {
                    toast("请先获取验证码");
                } else if (!yanzhengma.equals(code.getText().toString())) {
                    toast("验证码输入有误");
                } else if (TextUtils.isEmpty(pwd1.getText())) {
                    toast("请输入密码");
                } else if (!pwd1.getText().toString().equals(pwd2.getText().toString())) {
                    toast("两次输入密码不一致");
                } else {
                    findPwd();
                }
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new Retrofit is built per request, using the standard Gson converter rather than
     * ResponseConverterFactory, so each callback checks the status itself.
     */
    private Retrofit retrofit() {
        return new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private void sendMSM(final String phonenum) {
        // The timer starts before the request and nothing here cancels it, so the button stays
        // locked for the full 60 seconds whatever the reply. onTick shows whole seconds left; e.g.
        // 45500 ms shows 45.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(String.valueOf(millisUntilFinished / 1000));
                getCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                getCode.setText("获取验证码");
                getCode.setEnabled(true);
            }
        }.start();
        retrofit().create(AllApi.RequestMSM.class).getCell(phonenum).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean = response.body();
                if (bean.getStatus() == 1) {
                    // The code arrives under data.content. It and the number are saved together so
                    // a later submit can match both.
                    yanzhengma = (String) bean.getData().get("content");
                    mobileStr = phonenum;
                    toast("验证码发送成功，请注意查收！");
                } else {
                    toast("手机号码有误！");
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                toast("网络异常！");
            }
        });
    }

    private void findPwd() {
        // mobileStr is sent rather than the field text, though submit has already checked that
        // they are equal.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobile", mobileStr)
                .addFormDataPart("code", code.getText().toString())
                .addFormDataPart("password", pwd1.getText().toString())
                .build();
        retrofit().create(AllApi.FindPWDAPI.class).getCell(body).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean = response.body();
                if (bean.getStatus() == 1) {
                    toast("密码修改成功！");
                    finish();
                } else {
                    // On a status other than 1, the server's own message is shown.
                    toast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                toast("网络异常！");
            }
        });
    }
}
