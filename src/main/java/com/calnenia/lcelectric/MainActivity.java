/*
 * Runs the app's main screen: a bottom bar of five tabs, each showing a Fragment whose class name
 * comes from the string array placed in the launch intent by newIntent. A tab click resets every
 * icon to normal, hides the fragments already added, then either shows the tab's fragment or
 * creates it by reflection and adds it tagged with its class name. On each start a stored
 * first-launch timestamp and the saved token are posted to a notification endpoint, and the budget
 * button is shown when the returned counts add up to more than zero. Pressing back twice within
 * two seconds ends the process.
 */
package com.calnenia.lcelectric;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.model.ResponseBudget;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.service.NotificationsUtils;
import com.calnenia.lcelectric.tools.NumberTools;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MainActivity extends NavigationActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by newIntent, which writes the class-name array, and onCreate, which
     * reads it.
     */
    private static final String EXTAR_TABBAR_CLASS = "com.calnenia.leelectric.tabbar.class";
    private static final String TAG = "MainActivity";

    /**
     * Titles set by setTabSelection, indexed like the tabs, so index 0 is the first tab.
     */
    private String[] mFragmentTitle = {"党员积分管理平台", "党员积分", "支部争先", "学习教育", "我"};

    private LinearLayout mTabbarItems[];
    private String[] mFragmentClasses;
    private Fragment[] mFragments;

    /**
     * This array and the three below are parallel, indexed by tab position, and must all have the
     * same length, five here.
     */
    private int[] mTabBottomIds = new int[]{R.id.id_tab_bottom_weixin, R.id.id_tab_bottom_friend,R.id.id_tab_bottom_zhibu,
            R.id.id_tab_bottom_contact,
            R.id.id_tab_bottom_setting};

    private int[] mTabButtonIds = new int[]{R.id.btn_tab_bottom_weixin,R.id.btn_tab_bottom_friend, R.id.btn_tab_bottom_zhibu,
            R.id.btn_tab_bottom_contact,
            R.id.btn_tab_bottom_setting};

    private int[] mTabItemSelectedImages = new int[]{R.drawable.home_pagexuanzhong,  R.drawable.members_of_integralxuanzhong,
            R.drawable.zhibuzhengxian1,  R.drawable.party_memberxuanzhong,
            R.drawable.mexuanzhong};

    private int[] mTabItemNormalImages = new int[]{R.drawable.home_page,  R.drawable.members_of_integral,
            R.drawable.zhibuzhengxian2,R.drawable.party_member,
            R.drawable.me};

    private FragmentManager fragmentManager;


    /**
     * Time of the last back press; starting at 0 makes the first press always show the toast.
     */
    private long exitTime = 0;

    /**
     * Set only when the notification request returns status 1.
     */
    public ResponseBudget mResponseBudget;
    /**
     * @param mContext Context
     * @param fragmentClasses the fragment class names of tabbar
     */
    public static Intent newIntent(Context mContext, String[] fragmentClasses) {

        Intent i = new Intent(mContext, MainActivity.class);
        i.putExtra(EXTAR_TABBAR_CLASS, fragmentClasses);
        return i;
    }


    /**
     * Hidden in onCreate and made visible only by getAcitivityData when pending counts are found.
     */
    public ImageButton budget;

    @Override
    protected void onStart() {
        super.onStart();
        Date date = new Date();
        String code = String.valueOf(date.getTime());
        SharedPreferences prefs = getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor share = null;
        // The default is the current time, so on first launch code equals now and is saved below.
        // Later starts read back that first value, which is then sent on every start.
        code = prefs.getString("code",code);
        // 首次启动时保存当前时间戳
        if(code.equals(String.valueOf(date.getTime()))){
            share = getSharedPreferences("lock", MODE_PRIVATE).edit();
            code = String.valueOf(date.getTime());
            share.putString("code",code);
            share.commit();
        }

        // Runs on every onStart, so the request repeats each time the activity becomes visible.
        getAcitivityData(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be non-null with one class name per tab, which requires starting this activity
        // through newIntent.
        mFragmentClasses = getIntent().getStringArrayExtra(EXTAR_TABBAR_CLASS);
        fragmentManager = getSupportFragmentManager();

        initViews();

        if (savedInstanceState != null) {
            // After recreation, the fragment manager restores old fragments that the fresh
            // mFragments array does not track. Removing them stops them staying visible under the
            // new ones.
            memoryInitTab();
        }

        try {
            // The first tab is always selected at creation.
            setTabSelection(0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        budget = (ImageButton)findViewById(R.id.btn_tab_bottom_budget);
        // Starts invisible until the notification counts arrive.
        budget.setVisibility(View.INVISIBLE);

        //检测通知权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            NotificationsUtils.OpenNotificationSetting(this, new NotificationsUtils.OnNextLitener() {
                // The callback is empty, so nothing follows the notification permission check.
                @Override
                public void onNext() {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //打开系统设置
    protected void requestPermission(int requestCode) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Must run before setTabSelection, which indexes mTabbarItems and mFragments. Both are sized
     * from mTabBottomIds.
     */
    private void initViews() {
        mTabbarItems = new LinearLayout[mTabBottomIds.length];
        mFragments = new Fragment[mTabBottomIds.length];
        int i = 0;
        for (int tabId : mTabBottomIds) {
            mTabbarItems[i] = (LinearLayout) findViewById(tabId);
            mTabbarItems[i].setOnClickListener(this);
            i++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last one only shows the toast and records the
            // time. A second press within 2000 ms falls through to the exit branch.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                // After finish, System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        }

        // Other keys, and key-up events, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            // NumberTools.contentNumber receives the tab id array and the clicked view's id, and
            // its return value is used as the tab index.
            setTabSelection(NumberTools.contentNumber(mTabBottomIds, v.getId()));
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
    }

    private void memoryInitTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments were added with their class name as tag, so the same names find them again
        // here.
        for (int i = 0; i < mFragmentClasses.length; i++) {
            Fragment result = fragmentManager.findFragmentByTag(mFragmentClasses[i]);
            if (result != null) {
                transaction.remove(result);
            }
        }
        transaction.commit();
    }

    private void setTabSelection(int index) throws ClassNotFoundException {
        // Order matters: every icon is reset to normal first, then only the chosen tab gets its
        // selected image.
        resetBtn();
        setTitle(mFragmentTitle[index]);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        ImageButton selectBtn = (ImageButton) mTabbarItems[index].findViewById(mTabButtonIds[index]);
        selectBtn.setImageResource(mTabItemSelectedImages[index]);
        // Fragments are created lazily on the first visit. Later visits reuse and show the same
        // instance, so each tab keeps its state.
        if (mFragments[index] == null) {
            try {
                // Reflection needs a public no-argument constructor on the named Fragment class.
                mFragments[index] = (Fragment) Class.forName(mFragmentClasses[index]).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The class name is used as the tag so memoryInitTab can find this fragment after
            // recreation.
            transaction.add(R.id.id_content, mFragments[index], mFragmentClasses[index]);
        } else {
            transaction.show(mFragments[index]);
        }

        transaction.commit();
    }

    /**
     * Pairs each bar item with the button id at the same index, so both arrays must stay aligned.
     */
    private void resetBtn() {

        int i = 0;
        for (LinearLayout item : mTabbarItems) {
            ImageButton btn = (ImageButton) item.findViewById(mTabButtonIds[i]);
            btn.setImageResource(mTabItemNormalImages[i]);
            i++;
        }


    }

    private void hideFragments(FragmentTransaction transaction) {

        int i = 0;
        // Unvisited tabs leave null slots and are skipped.
        for (Fragment f : mFragments) {
            if (f != null) {
                transaction.hide(mFragments[i]);
            }
            i++;
        }
    }



    /**
     * Posts the timestamp and token as form fields to the notification endpoint.
     */
    public interface Api {
        @FormUrlEncoded
        @POST("index/notifyres")
        Call<ResponseBudget> getCell(@Field("timestamp")String timestamp, @Field("token") String token);
    }

    /**
     * Builds its own Retrofit instance with a Gson converter instead of using AllApi.getRetrofit.
     * The call runs asynchronously, and on Android Retrofit delivers the callbacks on the main
     * thread, so the button can be changed directly.
     */
    public void getAcitivityData(String code){

        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Api requestApi = retrofit.create(Api.class);

        // Dropping the last three characters turns a millisecond timestamp into seconds:
        // "12345678901" becomes "12345678". The code must be at least three characters long.
        requestApi.getCell(code.substring(0,code.length()-3), TokenBean.getSaveToken().getToken())
                .enqueue(new Callback<ResponseBudget>() {
                    @Override
                    public void onResponse(Call<ResponseBudget> call, Response<ResponseBudget> response) {
                        ResponseBudget data = response.body();
                        // Retrofit gives a null body for non-2xx responses or an empty reply, and
                        // this case is ignored.
                        if(data == null){
                            return;
                        }
                        int status = data.getStatus();
                        if (status == 1){
                            int need_audit_hdfree = data.getData().getNeed_audit_hdfree();
                            int need_audit_honnor = data.getData().getNeed_audit_honnor();
                            int need_in_act1 = data.getData().getNeed_in_act1();
                            int need_in_act2 = data.getData().getNeed_in_act2();
                            int honnor_audit =data.getData().getHonnor_audit();
                            // The five counts are summed, for example 0 + 2 + 0 + 0 + 1 = 3. Any
                            // total above zero shows the button, and zero hides it again.
                            int total = need_audit_hdfree + need_audit_honnor + need_in_act1 + need_in_act2 + honnor_audit;
                            mResponseBudget = data;
                            if (total > 0){
                                budget.setVisibility(View.VISIBLE);
                            }else {
                                budget.setVisibility(View.INVISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBudget> call, Throwable t) {
                        // On failure the error is only logged, and the button keeps its current
                        // visibility.
                        t.printStackTrace();
                    }
                });
    }
}
