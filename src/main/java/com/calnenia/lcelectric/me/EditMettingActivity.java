/*
 * Lets a user change or delete an existing meeting that arrives through the launching intent, and
 * shows the people in it. onCreate reads the ActivityBean, init fills the views from it and wires
 * the buttons, and loadData then fetches the member list into the grid. The date and time pickers
 * report back through selectedDate, and the map screen reports a point through onActivityResult;
 * both feed the fields that xiugaiMetting posts. The edit, delete and member requests are each a
 * multipart form POST sent with Retrofit and carrying the saved token. A successful edit or delete
 * closes the screen with result code 299.
 */
package com.calnenia.lcelectric.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.MapLocationActivity;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.PeopleBean;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponsePeopleList;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.VeDate;
import com.calnenia.lcelectric.user.DatePickerCallback;
import com.calnenia.lcelectric.user.SelectDateFragment;
import com.calnenia.lcelectric.user.SelectTimeFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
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

public class EditMettingActivity extends NavigationActivity  implements DatePickerCallback {


    /**
     * Intent extra key shared by creatIntent, which writes the bean, and onCreate, which reads it
     * back.
     */
    private static final String ACTIVITYBEAN = "ACTIVITYBEAN";

    /**
     * The meeting being edited. init dereferences it at once, so the activity must be started with
     * an intent from creatIntent.
     */
    private ActivityBean mActivityBean;

    private TextView          theme;
    private TextView          request;
    private TextView          linkInfo;
    private ImageButton       showLocation;
    private GridView          gridview;
    private PersonGridViewAdapter simpleAdapter;
    private AVLoadingIndicatorView avi;
    /**
     * Starts empty so the grid shows nothing until the member request answers. getMeetingPeople
     * replaces the whole list rather than adding to it.
     */
    private List<PeopleBean> mPeopleBeanArrayList         = new ArrayList<>();

    /**
     * Stays null unless the bean has both coordinates or the map screen returns a point. Only a
     * non-null value adds locx and locy to the edit request.
     */
    private LatLng selectLocation;

    private TextView dateButton;
    private TextView timeButton;
    private EditText location;
    private Button   shanchuButton;
    private Button   xiugaiButton;


    /**
     * Packs the meeting into the intent as a Parcelable, so callers must use this to open the
     * screen.
     */
    public static Intent creatIntent(Context context, ActivityBean activityBean) {
        Intent intent = new Intent(context, EditMettingActivity.class);
        intent.putExtra(ACTIVITYBEAN, activityBean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_metting);
        setTitle("编辑");
        mActivityBean = getIntent().getParcelableExtra(ACTIVITYBEAN);
        // init must come first, because the member callback calls notifyDataSetChanged on the
        // adapter that init creates.
        init();
        loadData();
    }

    private void init() {
        theme = (TextView) findViewById(R.id.textview_metting__detail_zhuti);
        request = (TextView) findViewById(R.id.textview_metting__detail_yaoqiu);
        linkInfo = (TextView) findViewById(R.id.textview_metting__detail_lianxi);
        dateButton = (TextView) findViewById(R.id.textView_metting_detail_date_str);
        timeButton = (TextView) findViewById(R.id.textView_metting_detail_time_str);
        location = (EditText) findViewById(R.id.textview_metting__detail_location);



        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                // The current date is passed as the picker's starting value. The fragment tag is
                // the name that selectedDate later compares with SELECT_TIME_MEETING.
                SelectDateFragment dialog = SelectDateFragment.newInstance(mDate);
                dialog.show(fm, SELECT_DATE_MEETING);
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                SelectTimeFragment dialog = SelectTimeFragment.newInstance(mTime);
                dialog.show(fm, SELECT_TIME_MEETING);
            }
        });



        // Date and time both start from the one begin_time value and share the same Date object.
        // Each picker then replaces its own field, and xiugaiMetting joins the two again.
        mDate = VeDate.getDateFromTime(mActivityBean.getBegin_time());
        mTime = mDate;
        dateButton.setText(VeDate.getDateStr4(mDate));
        timeButton.setText(VeDate.getDateStr3(mDate));


        theme.setText(mActivityBean.getTitle());
        location.setText(mActivityBean.getLocation());
        // Stays null here when either coordinate string is null or empty, so the edit then omits
        // locx and locy unless a map point is picked.
        if (!TextUtils.isEmpty(mActivityBean.getLocy()) && !TextUtils.isEmpty(mActivityBean.getLocx())){
            // Both strings must be non-empty before parsing; locx holds the longitude and locy the
            // latitude, as every writer sends them. A non-numeric value throws
            // NumberFormatException here.
            selectLocation = new LatLng(Double.parseDouble( mActivityBean.getLocy()), Double.parseDouble( mActivityBean.getLocx()));
        }



        showLocation = (ImageButton) findViewById(R.id.imagebutton_show_location);
        showLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMettingActivity.this, MapLocationActivity.class);
                // Request code 100 must match the case in onActivityResult, or the picked point is
                // never read.
                startActivityForResult(intent, 100);
                pushAnimation();
            }
        });
        if (mActivityBean.getLocx() == null || mActivityBean.getLocy() == null){
            showLocation.setVisibility(View.GONE);
        }

        request.setText(mActivityBean.getYaoqiu());
        // Name and mobile number are joined with no separator between them.
        linkInfo.setText(mActivityBean.getContact_name()+mActivityBean.getContact_mobile());
        linkInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mActivityBean.getContact_mobile().toString().trim()));
                if (ActivityCompat.checkSelfPermission(EditMettingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        });

        gridview = (GridView) findViewById(R.id.gridview_meeting_detail_qiandao);
        // The adapter has no list of its own. It reads mPeopleBeanArrayList from the activity on
        // every call, so swapping that field and calling notifyDataSetChanged is enough to refresh
        // the grid.
        simpleAdapter = new PersonGridViewAdapter(this);
        gridview.setAdapter(simpleAdapter);
        gridview.setSelected(true);

        shanchuButton = (Button) findViewById(R.id.button_metting_edit_shanchu);
        shanchuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shanchuMetting();
            }
        });
        xiugaiButton = (Button) findViewById(R.id.button_metting_edit_xiugai);
        xiugaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xiugaiMetting();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data returns before the switch and before super is called.
        if (data == null) return;
        switch (requestCode){

            case 100:{
                if (resultCode == RESULT_OK){
                    // The map screen returns its point under the "selectlocation" extra. Without
                    // RESULT_OK the earlier point is kept.
                    selectLocation = data.getParcelableExtra("selectlocation");
                }
            }
        }



        super.onActivityResult(requestCode, resultCode, data);
    }

    private Date mDate;
    private Date mTime;

    @Override
    public void selectedDate(Date date, String viewName) {
        // Only the time tag is checked. Any other view name, including SELECT_DATE_MEETING, is
        // treated as a new date.
        if (viewName.equals(SELECT_TIME_MEETING)){
            mTime = date;
            timeButton.setText(VeDate.getDateStr3(mTime));
        }else {
            mDate = date;
            dateButton.setText(VeDate.getDateStr4(mDate));
        }
    }


    /**
     * View holder cached in each grid cell's tag, so the name TextView is looked up once per
     * inflated view.
     */
    static class PersonItem {

        public TextView title;

    }


    //定义适配器
    private class PersonGridViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private PersonGridViewAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // The member response may carry null data, which is assigned straight to the list, so
            // a null list counts as zero cells.
            if (mPeopleBeanArrayList == null) return  0;
            return mPeopleBeanArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return mPeopleBeanArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since the people have no id used here.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            PersonItem holder = null;

            // GridView passes back a recycled cell when it has one. Only a new cell is inflated
            // and given a holder.
            if (view == null) {
                //如果缓存为null，重新初始化
                holder = new PersonItem();
                //获得gridview中的每一个Item组件
                view = mInflater.inflate(R.layout.gridview_item_person, null);

                holder.title = (TextView) view.findViewById(R.id.textview_metting_detail_person_name);
                //通过setTag将PersonItem和view绑定
                view.setTag(holder);

            } else {
                //如果缓存不为null，则通过getTag来获得PersonItem，避免重复查找子控件
                holder = (PersonItem) view.getTag();
            }

            holder.title.setText(mPeopleBeanArrayList.get(position).getTruename());
            // Every name gets the same signinno background, whatever the person's state.
            holder.title.setBackgroundResource(R.drawable.signinno);


            return view;
        }


    }


    /**
     * Currently the only load step is the member list. It runs once, from onCreate.
     */
    public void loadData(){
        getMeetingPeople();
    }


    public void shanchuMetting(){


        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ShanchuApi shanchuApi = retrofit.create(ShanchuApi.class);

        // The server identifies the meeting by act_id here, while the edit request names the same
        // value id.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("act_id", mActivityBean.getId())
                .build();
        shanchuApi.register(requestBody).enqueue( new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean = response.body();
                // A null body covers both non-2xx replies and bodies Gson could not read. Only
                // status 1 counts as success.
                if (bean != null && bean.getStatus() == 1) {
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // Result code 299 tells the opener that the meeting changed, for both delete
                    // and edit.
                    setResult(299);
                    finish();
                } else {

                    Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void xiugaiMetting(){
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        XiugaiApi xiugaiApi = retrofit.create(XiugaiApi.class);

        // The location text is required. An empty field stops the edit before any request is
        // built.
        if (TextUtils.isEmpty(location.getText())){
            Toast.makeText(this.getApplicationContext(),"会议位置不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The Date returned from the chosen date and time becomes the new start time.
        Date date = VeDate.dateAndName(mDate, mTime);
        // The server takes seconds, so milliseconds are divided by 1000; for example,
        // 1,500,000,000,500 ms becomes 1,500,000,000, dropping the remainder.
        Long time = date.getTime() / 1000;
        // Title, requirements and contact details are shown on the screen but are not part of this
        // request.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("id", mActivityBean.getId())
                .addFormDataPart("begin_time", String.valueOf(time))
                .addFormDataPart("location", location.getText().toString());
         // Longitude goes to locx and latitude to locy, the same pairing init uses when it reads
         // the bean.
         if (selectLocation != null){
             builder.addFormDataPart("locx", String.valueOf(selectLocation.longitude));
             builder.addFormDataPart("locy", String.valueOf(selectLocation.latitude));
         }
       RequestBody requestBody =  builder.build();
        xiugaiApi.register(requestBody).enqueue( new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean bean = response.body();
                if (bean != null && bean.getStatus() == 1) {
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    setResult(299);
                    finish();
                } else {

                    Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getMeetingPeople(){
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        MeetingPeopleAPI meetingPeopleApi = retrofit.create(MeetingPeopleAPI.class);

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("act_id", mActivityBean.getId())
                .build();
        meetingPeopleApi.register(requestBody).enqueue( new Callback<ResponsePeopleList>() {
            @Override
            public void onResponse(Call<ResponsePeopleList> call, Response<ResponsePeopleList> response) {
                ResponsePeopleList bean = response.body();
                if (bean != null && bean.getStatus() == 1) {
                    // The server list replaces the field as it is, even when it is null. getCount
                    // treats null as empty.
                    mPeopleBeanArrayList = bean.getData();
                } else {
                    // Any non-success reply clears the grid rather than keeping older data.
                    mPeopleBeanArrayList = new ArrayList<>();
                }
                // Retrofit on Android delivers callbacks on the main thread, so the adapter can be
                // notified here directly.
                simpleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponsePeopleList> call, Throwable t) {
                // On a network failure the list keeps its earlier contents, and only a toast is
                // shown.
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each interface holds one POST endpoint, resolved against the base_url string resource. The
     * method name register is used for all three.
     */
    public interface ShanchuApi{

        @POST("activity/delete_activity")
        Call<ResponseBean> register(@Body RequestBody body);

    }

    public interface XiugaiApi{

        @POST("activity/edit_activity")
        Call<ResponseBean> register(@Body RequestBody body);
    }

    public interface MeetingPeopleAPI {

        @POST("activity/inmembers")
        Call<ResponsePeopleList> register(@Body RequestBody body);
    }


    /**
     * Tags for the picker dialogs. selectedDate uses the time tag to route a picked value to the
     * time field.
     */
    public static final String SELECT_TIME_MEETING = "SELECT_TIME_MEETING";
    public static final String SELECT_DATE_MEETING = "SELECT_DATE_MEETING";
}
