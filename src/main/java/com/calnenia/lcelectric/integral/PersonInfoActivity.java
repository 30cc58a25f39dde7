/*
 * Shows one member's profile, read-only, for the uid passed in the launching intent. Each time the
 * screen comes to the front it sends uid and the saved token to the user-info API through
 * Retrofit. On a status-1 reply it stores the returned user and copies its fields into the bound
 * text views. Two tappable cells open the score-detail page and the honours page. Once bound, the
 * phone number starts a dialer when the call permission is held; userInfo is only set by the
 * network callback, so bindUserInfo and the dial listener both need a successful fetch first.
 */
package com.calnenia.lcelectric.integral;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.JifenDetailActivity;
import com.calnenia.lcelectric.me.MeRongyuActivity;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.Dang;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonInfoActivity extends NavigationActivity {
    @BindView(R.id.imageview_infoupload_icon)
    ImageView icon;
    @BindView(R.id.textview_uploadinfo_name)
    TextView name;
    @BindView(R.id.edit_text_info_mobile)
    TextView mobile;
    @BindView(R.id.textview_uploadinfo_jifen)
    TextView jifen;
    @BindView(R.id.edit_text_uploadinfo_mobile)
    TextView mingci;

    @BindView(R.id.radioGroup_info_gender)
    TextView xingbie;
    @BindView(R.id.edit_text_info_location)
    TextView jiguan;
    @BindView(R.id.edit_text_info_nation)
    TextView minzu;
    @BindView(R.id.textview_info_rd_time)
    TextView rudangTime;
    @BindView(R.id.spinner_info_dnzw)
    TextView dnZhiwu;
    @BindView(R.id.spinner_info_dzb)
    TextView szZhibu;
    @BindView(R.id.spinner_info_dxz)
    TextView szXiaozu;
    @BindView(R.id.textview_uplpad_info_job_time)
    TextView jobTime;
    @BindView(R.id.edittext_info_job)
    TextView jobGangwei;
    @BindView(R.id.edittext_info_education)
    TextView xueLi;
    @BindView(R.id.edittext_info_job_title)
    TextView zhiCheng;
    @BindView(R.id.cell_info_woderongyu)
    View wodeRongyu;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.cell_info_jifenmingxi)
    View jifenmingxi;

    /**
     * Member id from the "uid" extra; used for the fetch, the score URL and the own-profile check.
     */
    private String uid;
    /**
     * Last user returned with status 1; null until the first successful reply.
     */
    private ResponseUser.User userInfo;

    /**
     * Builds the launch intent. The uid it stores is required, since onCreate compares it with the
     * logged-in user's id right away.
     */
    public static Intent createdIntent(Context context, String uid) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @OnClick(R.id.cell_info_jifenmingxi)
    void showjifen() {
        // Token and uid are appended to the query string as they are, so the score page shows the
        // same member as this screen.
        String url = getString(R.string.base_url) + "score/score_detail?token=" + TokenBean.getSaveToken().getToken() + "&uid=" + uid;
        startActivity(JifenDetailActivity.creatIntent(this, url));
        pushAnimation();
    }

    @OnClick(R.id.cell_info_woderongyu)
    void showRongyu() {
        // MeRongyuActivity is opened with no uid, which is why onCreate hides this cell on other
        // members' profiles.
        startActivity(new Intent(this, MeRongyuActivity.class));
        pushAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setTitle("个人信息");
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        // Viewing someone else's profile hides the honours cell; INVISIBLE keeps its layout space,
        // so the rows below do not move.
        if (!uid.equals(UserInfoBean.getUser().getUid())) {
            wodeRongyu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any spinner left from an earlier visit; getUserInfo shows it again just before
        // the request.
        avi.hide();
        // Runs on every onStart, so returning from the score or honours page reloads the profile.
        getUserInfo();
    }

    void bindUserInfo() {
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), icon);
        name.setText(userInfo.getTruename());
        mobile.setText(userInfo.getMobile());
        // Score and rank are blanked rather than filled from the reply.
        jifen.setText("");
        mingci.setText("");
        // Only the exact string "1" gives the first label; any other value, such as "0" or "2",
        // gives the second.
        if (userInfo.getSex().equals("1")) {
            xingbie.setText("男");
        } else {
            xingbie.setText("女");
        }
        jiguan.setText(userInfo.getJiguan());
        minzu.setText(userInfo.getMingzu());
        rudangTime.setText(userInfo.getDang_jointime());
        // Party post and branch codes go through Dang helpers to get display text instead of
        // showing the raw codes.
        dnZhiwu.setText(Dang.dangZhiWu(userInfo.getDang_level()));
        szZhibu.setText(Dang.dangZhiBu(userInfo.getDang_zid()));
        szXiaozu.setText(userInfo.getZu_title());
        jobTime.setText(userInfo.getWork_date());
        jobGangwei.setText(userInfo.getWork_gangwei());
        xueLi.setText(userInfo.getWork_xueli());
        zhiCheng.setText(userInfo.getWork_zhicheng());

        // The listener is set again on each bind and reads userInfo when tapped, so it dials the
        // most recently fetched number.
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userInfo.getMobile().trim()));
                // 这里需要检查申请电话权限
                if (ActivityCompat.checkSelfPermission(PersonInfoActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 111);
                    }

                } else {
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    /**
     * Builds a fresh Retrofit client against the base_url resource on each call and queues the
     * request; Retrofit delivers the callbacks on the main thread, so they update views directly.
     */
    public void getUserInfo() {
        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        AllApi.UserInfoApi requestApi = retrofit.create(AllApi.UserInfoApi.class);
        Call<ResponseUser> getUser = requestApi.getCell(uid, TokenBean.getSaveToken().getToken());
        avi.show();
        getUser.enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                avi.hide();
                ResponseUser responseUser = response.body();
                // Status 1 means the user was found. Any other status, or an HTTP error with no
                // body, only shows a toast and leaves the fields as they were.
                if (responseUser != null && responseUser.getStatus() == 1) {
                    userInfo = responseUser.getData();
                    bindUserInfo();
                } else {
                    Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable throwable) {
                // A network failure only logs and hides the spinner; the fields keep whatever they
                // showed before.
                throwable.printStackTrace();
                avi.hide();
            }
        });
    }

}
