/*
 * Collects an SMS verification code and a matching password pair, then submits a multipart
 * registration request. newIntent packs a map of registration fields as an Intent extra, and
 * onCreate reads it back into registInfo. The SMS button calls requestMSM, which sends the map's
 * phonenum through sendMSM and starts a 60-second button countdown. A status-1 reply stores the
 * returned code in yangzhengma, which the register button later checks. After checks pass,
 * regisAccount posts the fields, password, typed code and a JPEG bitmap, and on success opens
 * LoginActivity and finishes.
 */
package com.calnenia.lcelectric.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.tools.ImageToos;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SetPwdActivity extends NavigationActivity {

    /**
     * Key under which newIntent stores and onCreate reads the registration map; both sides must
     * use this same string.
     */
    public static final String SETPWD_REGIST_INFO = "SETPWD_REGIST_INFO";

    /**
     * Fields from the previous screen. regisAccount casts most values to String, but passes
     * dang_zid, dang_level and dang_gid through String.valueOf, so those three need not be
     * Strings.
     */
    private HashMap registInfo;

    private EditText mEditTextMSM;
    private EditText mEditTextpwd1;
    private EditText mEditTextpwd2;
    private Button mButtonMSM;
    private Button mButtonRegist;
    private AVLoadingIndicatorView avi;


    /**
     * HashMap is Serializable, so the whole map travels in the Intent bundle under
     * SETPWD_REGIST_INFO.
     */
    public static Intent newIntent(Context packageContext, HashMap registinfo) {
        Intent intent = new Intent(packageContext, SetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SETPWD_REGIST_INFO, registinfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        // Read here in onCreate because both button handlers below use registInfo.
        registInfo = (HashMap) getIntent().getExtras().getSerializable(SETPWD_REGIST_INFO);
        mEditTextMSM = (EditText) findViewById(R.id.edittext_change_yanzhengma);
        mEditTextpwd1 = (EditText) findViewById(R.id.edittext_set_pwd_pwd1);
        mEditTextpwd2 = (EditText) findViewById(R.id.edittext_set_pwd_pwd2);

        mButtonMSM = (Button) findViewById(R.id.button_set_pwd_MSM);
        mButtonMSM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMSM();
            }
        });
        mButtonRegist = (Button) findViewById(R.id.button_set_pwd_regist);
        mButtonRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: code typed, code fetched, code matches, then passwords. Any
                // failure shows a toast and returns before a network call is made.
                if (TextUtils.isEmpty(mEditTextMSM.getText())) {
                    Toast.makeText(SetPwdActivity.this.getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // yangzhengma stays null until sendMSM gets a status-1 reply, so pressing
                    // register earlier shows the fetch-first prompt.
                    if (TextUtils.isEmpty(yangzhengma)) {
                        Toast.makeText(SetPwdActivity.this.getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!yangzhengma.equals(mEditTextMSM.getText().toString())) {
                            Toast.makeText(SetPwdActivity.this.getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // The empty-password toast fires only when both fields are empty; otherwise the
                // two strings are compared for equality.
                if (TextUtils.isEmpty(mEditTextpwd1.getText()) && TextUtils.isEmpty(mEditTextpwd2.getText())) {

                    Toast.makeText(SetPwdActivity.this.getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!((mEditTextpwd1.getText().toString()).equals(mEditTextpwd2.getText().toString()))) {

                        Toast.makeText(SetPwdActivity.this.getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Copying registInfo into a fresh map before adding the password leaves registInfo
                // unchanged, so a retried registration starts from the same fields.
                Map<String,String> params = new HashMap<>();
                params.putAll(registInfo);
                params.put("password",mEditTextpwd1.getText().toString());


                regisAccount(params);
            }
        });
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.hide();
    }

    /**
     * A new timer is created on each requestMSM call. The button is disabled while ticking, which
     * prevents a second press during the countdown.
     */
    CountDownTimer cdt;
    String yangzhengma;

    /**
     * Sends the SMS request and starts the countdown at once, whatever the request's outcome.
     * Example: with a 60000 ms total and 1000 ms ticks, a millisUntilFinished of 42500 shows "42"
     * by integer division.
     */
    private void requestMSM() {
        sendMSM((String) registInfo.get("phonenum"));
        cdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mButtonMSM.setText(String.valueOf((millisUntilFinished / 1000)));
                mButtonMSM.setTextColor(SetPwdActivity.this.getResources().getColor(R.color.textColor));
                // The button is disabled on every tick and re-enabled only in onFinish, which also
                // restores its label and accent colour.
                mButtonMSM.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mButtonMSM.setText("获取验证码");
                mButtonMSM.setEnabled(true);
                mButtonMSM.setTextColor(SetPwdActivity.this.getResources().getColor(R.color.colorAccent));

            }
        };
        cdt.start();
    }

    /**
     * 获取验证码
     */
    public void sendMSM(String phone) {
        // The loading indicator is shown here and hidden in both callbacks below.
        avi.show();
        // A Retrofit instance is built per call, using the base_url string resource and a Gson
        // converter.
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AllApi.RequestMSM requestMSM = retrofit.create(AllApi.RequestMSM.class);
        Call<ResponseBean> repos = requestMSM.getCell(phone);
        // enqueue runs the request asynchronously. On Android, Retrofit delivers the callbacks on
        // the main thread, so the toasts and view updates inside them are allowed.
        repos.enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean responseBean = response.body();
                // Status 1 means success. A null body, which occurs on non-2xx responses, or any
                // other status falls through to the error toast.
                if (responseBean != null && responseBean.getStatus() == 1) {
                    // The data map's "content" entry becomes the expected code that the register
                    // handler compares with the typed text.
                    yangzhengma = (String) responseBean.getData().get("content");
                    Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                            "验证码发送成功，请注意查收！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                            "手机号码有误！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // On a transport failure the stack trace is printed and the same phone-error toast
                // is shown.
                t.printStackTrace();
                avi.hide();
                Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                        "手机号码有误！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 注册
     */
    public void regisAccount(Map params) {
        // The indicator is shown here and hidden in both callbacks below.
        avi.show();
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AllApi.RegistAPI registAPI = retrofit.create(AllApi.RegistAPI.class);

        // The bitmap comes from the ImageToos singleton. It is compressed as JPEG at quality 100
        // and sent as the "img" part with the file name icon.jpg.
        Bitmap icon = ImageToos.getInstance().getSingleBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 100, baos);//读取图片到IO流中
        byte[] bytes = baos.toByteArray();//读取字节数据

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("img", "icon.jpg", requestFile);


        // The form fields come from params, except "code", which is read from the edit text at
        // send time.
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phonenum", (String) params.get("phonenum"))
                .addFormDataPart("password", (String) params.get("password"))
                .addFormDataPart("code", mEditTextMSM.getText().toString())
                .addFormDataPart("truename", (String) params.get("truename"))
                .addFormDataPart("mdata_id", (String) params.get("mdata_id"))
                .addFormDataPart("sex", (String) params.get("sex"))
                .addFormDataPart("jiguan", (String) params.get("jiguan"))
                .addFormDataPart("mingzu", (String) params.get("mingzu"))
                .addFormDataPart("dang_jointime", (String) params.get("dang_jointime"))
                .addFormDataPart("dang_zid", String.valueOf(params.get("dang_zid")))
                .addFormDataPart("dang_level", String.valueOf(params.get("dang_level")))
                .addFormDataPart("dang_gid", String.valueOf(params.get("dang_gid")))
                .addFormDataPart("work_date", (String) params.get("work_date"))
                .addFormDataPart("work_gangwei", (String) params.get("work_gangwei"))
                .addFormDataPart("work_xueli", (String) params.get("work_xueli"))
                .addFormDataPart("work_zhicheng", (String) params.get("work_zhicheng"))
                .addPart(body)
                .build();

        // The assembled multipart form is passed as the request body of the registration call.
        Call<ResponseBean> regist = registAPI.register(multipartBody);
        regist.enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean responseBean = response.body();
                // On success the code shows a toast, opens LoginActivity, and finishes this
                // screen, so going back does not return to it.
                if (responseBean != null && responseBean.getStatus() == 1) {
                    Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                            "恭喜你，注册成功！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent intent = new Intent(SetPwdActivity.this, LoginActivity.class);

                    startActivity(intent);
                    SetPwdActivity.this.finish();
                } else {
                    // Logs the server's message, or the HTTP message when the body is null, before
                    // showing the failure toast.
                    Log.d("error", responseBean == null ? response.message() : responseBean.getMessage());
                    Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                            "注册失败！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // On a transport failure the code hides the indicator and shows the same failure
                // toast as a rejected registration.
                t.printStackTrace();
                avi.hide();
                Toast toast = Toast.makeText(SetPwdActivity.this.getApplicationContext(),
                        "注册失败！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
