/*
 * Builds the "me" screen: a profile header above a short list of menu rows, with a settings menu
 * item. onCreateView inflates and binds every header view first, and onStart then starts two
 * independent Retrofit requests whose callbacks store results in mUser and otherInfo. The
 * callbacks then call reloadUser or reloadOther to copy those results into the header. The sign-in
 * button posts a request and, on success, edits otherInfo locally and redraws the header.
 * MyAdapter draws one row per entry of title, and shows badges from mResponseBudget, which
 * onResume copies from MainActivity.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.EditUserInfoActivity;
import com.calnenia.lcelectric.me.JifenDetailActivity;
import com.calnenia.lcelectric.me.MeMettingActivity;
import com.calnenia.lcelectric.me.MeRongyuActivity;
import com.calnenia.lcelectric.me.MeShenheActivity;
import com.calnenia.lcelectric.me.SettingActivity;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseBudget;
import com.calnenia.lcelectric.model.ResponseMeOther;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.user.LoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Relies on its host being a MainActivity, since every navigation path casts getActivity() to it
 * to call pushAnimation.
 */
public class MeFragment extends Fragment{
    /**
     * Single source for the row labels: getCount, getItem and getView all read this array, so
     * replacing it changes how many rows the list shows.
     */
    private  String[] title = {"我的会议","我的活动","我的加分"};
    /**
     * Same labels plus a fourth row; it replaces title when the user's level string equals "30".
     */
    private String[] title1 = {"我的会议","我的活动","我的加分","我的审核"};
    private View view1,view2;
    /**
     * Map keys used only by initData when it builds one map per row label.
     */
    private final String TITLE="title";
    private final String BUDGE="budge";
    private final String RIGHT="right";
    private List<HashMap<String,Object>> data;
    private MeFragment.MyAdapter mMyAdapter;
    private  ListView myListView;
    /**
     * Null until getInfo succeeds, so avatar taps and reloadUser do nothing before then.
     */
    private ResponseUser.User mUser;
    /**
     * Set by getOther and later mutated in place by qiandao after a successful sign-in, so it may
     * differ from the server until the next onStart refetch.
     */
    private  ResponseMeOther otherInfo;
    private View leftView;
    private  View rightView;
    private ImageView imageview_start;

    public ImageButton qiandaoButton;
    public ImageView icon;
    public TextView name;
    public TextView mobile;
    public TextView qiandaoTian;
    public  TextView jifen;
    public TextView paiming;
    public  TextView jifenmingxi;
    /**
     * Badge counters copied from MainActivity in onResume; null means MyAdapter shows no badges.
     */
    public ResponseBudget mResponseBudget;




    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.me_fragment,container,false);
        myListView = (ListView) v.findViewById(R.id.listview_me);

        // The swap must happen before setAdapter, because the adapter reads title on every call
        // and would otherwise size the list at three rows.
        if(UserInfoBean.getUser().getDang_level().equals("30")){
            title=title1;
        }
        // Inflated with the list as parent only to get list-appropriate layout params;
        // addHeaderView runs before setAdapter, which older platform versions require.
        View headerView = inflater.inflate(R.layout.me_header,myListView,false);
        myListView.addHeaderView(headerView);
        mMyAdapter = new MeFragment.MyAdapter(getActivity());

        myListView.setAdapter(mMyAdapter);

        icon = (ImageView)headerView.findViewById(R.id.imageView_me_icon);
        // Opens the profile editor with the loaded user; taps are ignored while mUser is still
        // null.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null) {
                    Intent intent = EditUserInfoActivity.newIntent(getActivity(),mUser);
                    startActivity(intent);
                    ((MainActivity) getActivity()).pushAnimation();
                }
            }
        });
        name = (TextView) headerView.findViewById(R.id.textview_me_name);
        mobile = (TextView) headerView.findViewById(R.id.textView_me_mobile);

        qiandaoTian = (TextView) headerView.findViewById(R.id.textview_me_qiandaotian);
        leftView = headerView.findViewById(R.id.view_me_fenge_left);
        rightView = headerView.findViewById(R.id.view_me_fenge_right);
        imageview_start= (ImageView) headerView.findViewById(R.id.imageview_start);

        jifen = (TextView) headerView.findViewById(R.id.textview_me_benyuejifen_value);
        paiming = (TextView) headerView.findViewById(R.id.textview_me_paiming_value);

        jifenmingxi = (TextView)headerView.findViewById(R.id.textview_me_jifenmingxi);
        jifenmingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail page URL is base_url plus this path, with the saved token passed as a
                // query parameter rather than a form field.
                String url = getActivity().getString(R.string.base_url)+"score/score_detail?token="+TokenBean.getSaveToken().getToken();
                Intent intent = JifenDetailActivity.creatIntent(getActivity(),url);
                getActivity().startActivity(intent);
                ((MainActivity)getActivity()).pushAnimation();
            }
        });
        view1 = headerView.findViewById(R.id.me_header_view1);
        view2 = headerView.findViewById(R.id.me_header_view2);


        // The button disables itself inside qiandao, so repeated taps cannot start a second
        // request while one is pending.
        qiandaoButton = (ImageButton) headerView.findViewById(R.id.imagebutton_me_qiandao);
        qiandaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qiandao();
            }
        });


        // Position 0 is the header view, so list rows start at 1
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 and 2 open the same activity, passing 1 or 2 to select which list it
                // shows.
                switch (position) {
                    case 1:
                        Intent intent1 = MeMettingActivity.creatItent(getActivity(), 1);
                        getActivity().startActivity(intent1);
                        ((MainActivity)getActivity()).pushAnimation();

                        break;
                    case 2:
                        Intent intent2 = MeMettingActivity.creatItent(getActivity(), 2);
                        getActivity().startActivity(intent2);
                        ((MainActivity)getActivity()).pushAnimation();

                        break;
                    case 3:
                        // Stores the current epoch milliseconds under "code" in the "lock"
                        // preferences before launching; commit writes synchronously, so the value
                        // is on disk before the next activity starts.
                        String code = String.valueOf(new Date().getTime());
                        SharedPreferences.Editor e = getActivity().getSharedPreferences("lock", Context.MODE_PRIVATE).edit();
                        e.putString("code",code);
                        e.commit();
                        Intent intent3 = new Intent(getActivity(), MeRongyuActivity.class);
                        getActivity().startActivity(intent3);
                        ((MainActivity)getActivity()).pushAnimation();

                        break;
                    // Only reachable when title has four rows, because a three-row list has no
                    // position 4.
                    case 4:
                        Intent intent4 = new Intent(getActivity(),MeShenheActivity.class);
                        getActivity().startActivity(intent4);
                        ((MainActivity)getActivity()).pushAnimation();

                        break;
                }
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests are refetched on every start, so returning from the profile editor
        // refreshes the header; their callbacks may arrive in either order, because each fills
        // separate fields.
        getInfo();
        getOther();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the activity's counters and redraws rows on each resume so badges track the
        // latest values.
        mResponseBudget = ((MainActivity)getActivity()).mResponseBudget;
        mMyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_me_setting,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Opens the settings screen and returns true to mark the item handled; any other item
            // goes to the superclass.
            case R.id.me_setting_item:
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                ((MainActivity)getActivity()).pushAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one map per label, keyed by TITLE, BUDGE and RIGHT, using the same level check as
     * onCreateView to pick three or four labels.
     */
    public  void initData(){
        data = new ArrayList<>();

        String[] temp;
        if(UserInfoBean.getUser().getDang_level().equals("30")){
            temp=title1;
        }else{
            temp=title;
        }
        for(int i=0;i<temp.length;i++){
            HashMap<String,Object> map = new HashMap<>();
            map.put(TITLE,temp[i]);
            map.put(BUDGE,R.drawable.badge);
            map.put(RIGHT,R.drawable.right_arrows);
            data.add(map);
        }
    }

    /**
     * Copies each non-null user field into the header; a null field leaves whatever text or image
     * was already shown.
     */
    private void reloadUser(){
        if(mUser == null)return;
        if(mUser.getAvatar() != null){
            ImageLoader.getInstance().displayImage(mUser.getAvatar(),icon);
        }
        if(mUser.getTruename() != null){
            name.setText(mUser.getTruename());
        }

        if(mUser.getMobile() != null){
            mobile.setText(mUser.getMobile());
        }

        // When the flag is "0", the two separators and the score-detail link are hidden; nothing
        // here makes them visible again, so they stay hidden for the life of this view.
        if (mUser.getIs_cyjf()!=null&&mUser.getIs_cyjf().equals("0")){
            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
            jifenmingxi.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns early until getOther has delivered data, so the header keeps its layout defaults
     * until then.
     */
    private void reloadOther(){
        if (otherInfo==null||otherInfo.getData()==null){
            return;
        }
        qiandaoTian.setText(String.valueOf(otherInfo.getData().getSignin_days()));
        jifen.setText(String.valueOf(otherInfo.getData().getScore()));
        paiming.setText(String.valueOf(otherInfo.getData().getRank()));
        // The rank picks the diamond drawable: 1 yellow, 2 red, 3 turquoise. Any other rank, such
        // as 0 or 4, hides the icon.
        int vip = otherInfo.getData().getRank();
        if (vip==1){
            imageview_start.setImageResource(R.drawable.diamond_yellowsmall);
            imageview_start.setVisibility(View.VISIBLE);
        }else if (vip==2){
            imageview_start.setImageResource(R.drawable.diamond_redsmall);
            imageview_start.setVisibility(View.VISIBLE);
        }else if (vip ==3){
            imageview_start.setImageResource(R.drawable.diamond_turquoisesmall);
            imageview_start.setVisibility(View.VISIBLE);
        }else {
            imageview_start.setVisibility(View.GONE);
        }
        // An is_signed value of 1 locks the button and switches the button and separator drawables
        // to the signed style; any other value restores the unsigned style.
        if(otherInfo.getData().getIs_signed() ==1 ){
            qiandaoButton.setEnabled(false);
            qiandaoButton.setImageResource(R.drawable.sign_daysno);
            leftView.setBackgroundResource(R.drawable.bg_xuxian2);
            rightView.setBackgroundResource(R.drawable.bg_xuxian2);
        }else{
            qiandaoButton.setEnabled(true);
            qiandaoButton.setImageResource(R.drawable.sign_day);
            leftView.setBackgroundResource(R.drawable.bg_xuxian1);
            rightView.setBackgroundResource(R.drawable.bg_xuxian1);
        }
    }

    /**
     * Each interface declares one form-encoded POST that sends the saved token as the "token"
     * field.
     */
    public interface Api{
        @FormUrlEncoded
        @POST("user/profile_detail")
        Call<ResponseUser> getCell(@Field("token")String token);
    }

    public interface OtherApi{
        @FormUrlEncoded
        @POST("user/myscore_info")
        Call<ResponseMeOther> getCell(@Field("token")String token);
    }

    public interface QiandaoApi{
        @FormUrlEncoded
        @POST("user/day_signin")
        Call<ResponseBean> getCell(@Field("token")String token);
    }

    /**
     * A new Retrofit instance is built per call; Retrofit requires the base_url resource to end
     * with "/" for the relative paths above to resolve.
     */
    public void getInfo(){
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getActivity().getString(R.string.base_url)).addConverterFactory(GsonConverterFactory.create(gson)).build();
        Api api = retrofit.create(Api.class);
        String token = TokenBean.getSaveToken().getToken();
        Call<ResponseUser> call = api.getCell(token);
        call.enqueue(new Callback<ResponseUser>() {

            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                // Callbacks can arrive after the fragment has detached; without this check
                // getActivity() calls below would fail.
                if (getActivity() == null) return;
                ResponseUser responseUser =  response.body();

                // Status 1 is success. Any other status, or an empty body, falls to the error
                // branch.
                if(responseUser != null && responseUser.getStatus() == 1){
                    Log.d("user",responseUser.getData().toString());
                    mUser = responseUser.getData();
                    reloadUser();
                }else{
                    // Status 4101 sends the user to login and finishes the host activity; the
                    // error toast below is still shown.
                    if (responseUser != null && responseUser.getStatus()==4101){
                        Intent intent = new Intent(getActivity(),LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    Log.d("无数据","无数据");
                    Toast.makeText(getActivity().getApplicationContext(),"网络错误！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // Transport failures are only logged; unlike qiandao, no toast is shown.
                t.printStackTrace();
            }
        });
    }

    public void getOther(){
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getActivity().getString(R.string.base_url)).addConverterFactory(GsonConverterFactory.create(gson)).build();
        OtherApi api = retrofit.create(OtherApi.class);
        String token = TokenBean.getSaveToken().getToken();
        Call<ResponseMeOther> call = api.getCell(token);
        call.enqueue(new Callback<ResponseMeOther>() {

            @Override
            public void onResponse(Call<ResponseMeOther> call, Response<ResponseMeOther> response) {
                if (getActivity() == null) return;
                ResponseMeOther responseMeOther =  response.body();

                // Only a status of 1 replaces otherInfo; on failure the previous data and header
                // text remain.
                if(responseMeOther != null && responseMeOther.getStatus() == 1){
                    otherInfo = responseMeOther;
                    reloadOther();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(),"网络错误！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseMeOther> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Disables the button before sending; only the failure paths re-enable it, while success keeps
     * it disabled through is_signed becoming 1.
     */
    public void qiandao(){
        qiandaoButton.setEnabled(false);
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getActivity().getString(R.string.base_url)).addConverterFactory(GsonConverterFactory.create(gson)).build();
        QiandaoApi api = retrofit.create(QiandaoApi.class);
        String token = TokenBean.getSaveToken().getToken();
        Call<ResponseBean> call = api.getCell(token);
        call.enqueue(new Callback<ResponseBean>() {

            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                if (getActivity() == null) return;
                ResponseBean responseBean =  response.body();

                if(responseBean != null && responseBean.getStatus() == 1){
                    Toast.makeText(getActivity().getApplicationContext(),"签到成功！",Toast.LENGTH_SHORT).show();
                    // Updates the header locally instead of refetching. For example, a score of
                    // 10.0 with 6 days becomes 10.5 with 7 days. If otherInfo is still null, the
                    // header is not redrawn and the button stays disabled.
                    if (otherInfo!=null){
                        otherInfo.getData().setIs_signed(1);
                        otherInfo.getData().setScore(otherInfo.getData().getScore()+0.5f);
                        otherInfo.getData().setSignin_days(otherInfo.getData().getSignin_days()+1);
                        reloadOther();
                    }

                }else{
                    Toast.makeText(getActivity().getApplicationContext(),"签到失败！",Toast.LENGTH_SHORT).show();
                    qiandaoButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                // Checked after logging, so the stack trace is printed even when the fragment has
                // detached.
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(),"网络异常！",Toast.LENGTH_SHORT).show();
                qiandaoButton.setEnabled(true);
            }
        });
    }

    /**
     * Caches a row's two child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView title;
        public ImageView budget;
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The header is not counted, so adapter positions start at 0 while the click
            // listener's start at 1.
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeFragment.ViewHolder holder;
            if (convertView == null) {
                holder = new MeFragment.ViewHolder();
                // Inflated without a parent, so the root layout params in me_cell are not applied.
                convertView = mInflater.inflate(R.layout.me_cell, null);
                holder.title = (TextView) convertView.findViewById(R.id.textView_me_cell_text);
                holder.budget = (ImageView) convertView.findViewById(R.id.imageview_me_cell_budge);
                convertView.setTag(holder);

            } else {
                holder = (MeFragment.ViewHolder) convertView.getTag();
            }
            holder.title.setText(title[position]);
            // Reset on every bind, because a recycled row keeps the visibility set for its
            // previous position.
            holder.budget.setVisibility(View.INVISIBLE);
            if (mResponseBudget != null){
                Log.d("budge","---"+mResponseBudget.getData().getNeed_in_act1());
                // Adapter positions 0 to 3 each check their own counter; row 3 sums two counters,
                // so for example 0 and 2 give 2, which is greater than 0, and the badge shows.
                if(position==0&&mResponseBudget.getData().getNeed_in_act1()>0){
                    Log.d("budge",""+mResponseBudget.getData().getNeed_in_act1());
                    holder.budget.setVisibility(View.VISIBLE);
                }
                if(position==1&&mResponseBudget.getData().getNeed_in_act2()>0){
                    holder.budget.setVisibility(View.VISIBLE);
                }
                if(position==2&&mResponseBudget.getData().getHonnor_audit()>0){
                    holder.budget.setVisibility(View.VISIBLE);
                }
                if (position==3&&(mResponseBudget.getData().getNeed_audit_honnor()+mResponseBudget.getData().getNeed_audit_hdfree()>0)){
                    holder.budget.setVisibility(View.VISIBLE);
                }
            }


            return convertView;
        }
    }

}
