/*
 * Handles sign-in and the start of registration. Login posts mobile and password as a form. On
 * status 1 it saves the returned token and user through TokenBean, opens MainActivity with five
 * fragment class names, and finishes so back does not return here. Registration first asks for a
 * real name in a dialog and checks it with the server. It then passes the returned truename and
 * mdata_id to UploadInfoActivity.
 */
package com.calnenia.lcelectric.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.BranchFragment;
import com.calnenia.lcelectric.home.HomeFragment;
import com.calnenia.lcelectric.home.MeFragment;
import com.calnenia.lcelectric.home.MienFragment;
import com.calnenia.lcelectric.home.ZhibuFragment;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseLogin;
import com.calnenia.lcelectric.model.TokenBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The launcher: logs in with mobile and password, and leads to registration and password recovery.
 */
public class LoginActivity extends NavigationActivity {

    private EditText mobile;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        setContentView(R.layout.activity_login);
        mobile = (EditText) findViewById(R.id.edittext_login_mobile);
        password = (EditText) findViewById(R.id.edittext_login_password);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, with no mobile format check as in password
                // recovery; a rejected login shows the server's message.
                if (TextUtils.isEmpty(mobile.getText()) || TextUtils.isEmpty(password.getText())) {
                    Toast.makeText(getApplicationContext(), "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(mobile.getText().toString(), password.getText().toString());
            }
        });
        findViewById(R.id.textview_login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTruename();
            }
        });
        findViewById(R.id.textview_login_findpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery needs no input from this screen; the new activity collects its
                // own mobile number.
                startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
                pushAnimation();
            }
        });
    }

    /**
     * Both APIs post URL-encoded forms relative to the base_url string resource. Each response
     * carries a status, and the callbacks treat 1 as success.
     */
    public interface LoginApi {
        @FormUrlEncoded
        @POST("users/login")
        Call<ResponseLogin> getCell(@Field("mobile") String mobile, @Field("password") String password);
    }

    public interface TruenameApi {
        @FormUrlEncoded
        @POST("users/check_truename")
        Call<ResponseBean> getCell(@Field("truename") String truename);
    }

    /**
     * Built per call with the standard Gson converter, so the status is read in each callback
     * instead of being turned into an exception.
     */
    private Retrofit retrofit() {
        return new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private void login(String mobile, String password) {
        retrofit().create(LoginApi.class).getCell(mobile, password).enqueue(new Callback<ResponseLogin>() {
            @Override
            public void onResponse(Call<ResponseLogin> call, Response<ResponseLogin> response) {
                ResponseLogin bean = response.body();
                if (bean.getStatus() == 1) {
                    // Saving first means TokenBean.getSaveToken and UserInfoBean.getUser return
                    // this login by the time the next screen is created.
                    TokenBean.save(bean.getData());
                    // Passes the five fragment class names, in this order, to
                    // MainActivity.newIntent.
                    startActivity(MainActivity.newIntent(LoginActivity.this, new String[]{
                            HomeFragment.class.getName(), BranchFragment.class.getName(),
                            ZhibuFragment.class.getName(), MienFragment.class.getName(),
                            MeFragment.class.getName()}));
                    // finish removes the login screen from the back stack.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseLogin> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registration starts from the member's roster entry, found by the real name.
     */
    private void askTruename() {
        // The dialog's only content is this field, so the click listener reads it straight from
        // the final local.
        final EditText name = new EditText(this);
        name.setHint("请输入真实姓名");
        new AlertDialog.Builder(this).setTitle("注册").setView(name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With an empty name the toast shows, but the dialog still closes, since
                        // the positive button dismisses it.
                        if (TextUtils.isEmpty(name.getText())) {
                            Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkTruename(name.getText().toString());
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void checkTruename(String truename) {
        // A status other than 1 shows the server's message and stays on the login screen.
        retrofit().create(TruenameApi.class).getCell(truename).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean = response.body();
                if (bean.getStatus() == 1) {
                    HashMap<String, Object> registInfo = new HashMap<>();
                    // Only truename and mdata_id are copied from data, and the name is the
                    // server's spelling rather than what was typed.
                    registInfo.put("truename", bean.getData().get("truename"));
                    registInfo.put("mdata_id", bean.getData().get("mdata_id"));
                    startActivity(UploadInfoActivity.newIntent(LoginActivity.this, registInfo));
                    pushAnimation();
                } else {
                    Toast.makeText(getApplicationContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
