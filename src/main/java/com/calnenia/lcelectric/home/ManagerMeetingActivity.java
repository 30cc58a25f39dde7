/*
 * Builds the form for creating either a meeting or an activity and posts it to the server's
 * activity/add_activity endpoint. onCreate reads the meeting-or-activity flag, then init fills the
 * type spinner by the user's role and level, wires the date, time, location and participant
 * pickers, and starts an asynchronous fetch of all members into mSelectPeoples. Picker screens
 * report back through onActivityResult and the date and time dialogs through selectedDate, each
 * updating fields that creatMeeting later reads. creatMeeting validates the fields in order,
 * builds a multipart form and posts it, then stores the chosen participant uids per type in
 * SharedPreferences so that picking that type again can preselect them.
 */
package com.calnenia.lcelectric.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.PeopleBean;
import com.calnenia.lcelectric.model.ResponseAllPeople;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.VeDate;
import com.calnenia.lcelectric.user.DatePickerCallback;
import com.calnenia.lcelectric.user.SelectDateFragment;
import com.calnenia.lcelectric.user.SelectTimeFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Implements DatePickerCallback so the date and time dialog fragments can hand the picked value
 * back through selectedDate, keyed by the tags below.
 */
public class ManagerMeetingActivity extends NavigationActivity  implements  DatePickerCallback {


    /**
     * Fragment tags for the two picker dialogs; selectedDate compares only against
     * SELECT_TIME_MEETING, so any other tag is treated as a date pick.
     */
    public static final String SELECT_TIME_MEETING = "SELECT_TIME_MEETING";
    public static final String SELECT_DATE_MEETING = "SELECT_DATE_MEETING";

    /**
     * True builds a meeting (form type 1), false an activity (form type 2); set from the intent
     * extra in onCreate, it also picks the title, the type list and the participant rules.
     */
    private  boolean isMeeting = true ;
    /**
     * Spinner backing list; creatMeeting and the selection listener index it with the spinner
     * position, so it must stay in step with the adapter.
     */
    private List<String> meetimgTypeList;
    private Spinner meetingType ;
    private TextView selectPeopleName;
    private EditText theme;
    private TextView dateButton;
    private TextView timeButton ;
    private EditText locationEditText ;
    private EditText requireEditText;
    private EditText linkman_mobileEditText;
    private EditText linkman_nameEditText;
    private ImageButton locationButton;
    private EditText meetingTypeZdy;
    private Button submit;
    private AVLoadingIndicatorView avi;

    /**
     * mDate feeds the date label and mTime the time label; both start at the current moment and
     * are passed together to VeDate.dateAndName to form begin_time.
     */
    private Date mDate = new Date();
    private Date mTime =new Date();

    /**
     * Holds the whole member list with per-person select flags, not only the chosen people:
     * getAllPeople fills it and the picker returns it with flags updated. It stays null until the
     * member fetch succeeds, which blocks the custom picker and default preselection.
     */
    private ArrayList<PeopleBean> mSelectPeoples;  // 选择参与的人员
    /**
     * Comma-separated uids of the chosen participants, e.g. "3,7". Null until the picker returns
     * or saved defaults are applied; once it is non-null the spinner no longer reapplies saved
     * defaults.
     */
    private String in_uids;     // 字符串uid
    /**
     * Point returned by the map picker; optional, and when it is null creatMeeting omits locx and
     * locy.
     */
    private LatLng selectLocation;
    private RadioButton mRadioButtonAll;
    private RadioButton mRadioButtonZdy;
    private RadioGroup mRadioGroupPeople;    // 参与人员


    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only forwards to
     * super, so the result is not acted on here.
     */
    private final int SDK_PERMISSION_REQUEST = 127;









    /**
     * The "isMeeting" extra key must match the one read in onCreate, where a missing extra
     * defaults to true (meeting).
     */
    public static Intent createIntent(Context context, boolean isMetig){
        Intent intent = new Intent(context, ManagerMeetingActivity.class);
        intent.putExtra("isMeeting", isMetig);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manager_meeting);

        isMeeting = getIntent().getBooleanExtra("isMeeting", true);
        if(isMeeting){

            setTitle("创建会议");
        }else{
            setTitle("创建活动");
        }

        // init looks up views, so it must run after setContentView, and after isMeeting is read
        // because the type list depends on it.
        init();

        // Runtime permission requests exist only from API 23; getPersimmions repeats the check
        // itself.
        if(Build.VERSION.SDK_INT>=23){
            getPersimmions();
        }



    }




    void init(){

        // parseInt throws NumberFormatException if the stored level is not a plain integer, which
        // would abort init before any view is wired.
        int level = Integer.parseInt(UserInfoBean.getUser().getDang_level());
        Log.d("level",level+"mm"+UserInfoBean.getUser().getIs_djgly());
        String[] meetingTypes = null;
             // Which preset types are offered depends on role. A user whose getIs_djgly() is "1"
             // gets the full meeting list whatever the level. Otherwise level 50 and up gets the
             // full list, 30 to 39 gets hytype1, and 20 to 29 gets hytype2. Any other level gets
             // only the placeholder. Activities always use hdtype.
             if(isMeeting){
                 // 会议的权限
                 if (UserInfoBean.getUser().getIs_djgly().equals("1")){
                     meetingTypes = getResources().getStringArray(R.array.hytype);
                 }else{
                     // 按党员级别决定可选的会议类型
                     if(level >= 50){
                         meetingTypes = getResources().getStringArray(R.array.hytype);

                     }else if(level<40 && level>=30){
                         meetingTypes = getResources().getStringArray(R.array.hytype1);
                     }else if(level<30 &&level>=20){
                         meetingTypes = getResources().getStringArray(R.array.hytype2);
                     }
                 }
             }else{
                 meetingTypes = getResources().getStringArray(R.array.hdtype);
             }

             // When no preset list applies, the placeholder alone keeps the spinner non-empty;
             // position 0 is refused on submit anyway.
             meetimgTypeList = new ArrayList<>();
             if(meetingTypes !=null){
                 meetimgTypeList.addAll( Arrays.asList(meetingTypes));
             }else{
                 meetimgTypeList.add("请选择类型");
             }


             // The custom entry is always appended last, which the selection listener relies on
             // when it tests the final position.
             if(isMeeting && "1".equals(UserInfoBean.getUser().getAct_permission())){
                 meetimgTypeList.add("自定义");

             }





         meetingType = (Spinner) findViewById(R.id.spinner_manager_meeting_type);
         ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_item_text, meetimgTypeList);
         meetingType.setAdapter(arrayAdapter);
         meetingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                 // Shows the free-text name field only when the selected row is the last one and
                 // that row is the custom entry, so a list without the custom entry never reveals
                 // it. INVISIBLE rather than GONE keeps its layout space.
                 if(position == meetimgTypeList.size()-1 && "自定义".equals(meetimgTypeList.get(meetimgTypeList.size()-1))){
                     meetingTypeZdy.setVisibility(View.VISIBLE);
                 }else{
                     meetingTypeZdy.setVisibility(View.INVISIBLE);
                 }

                  // Saved defaults apply only when the member list has arrived and no participants
                  // are chosen yet; a selection event that fires before getAllPeople returns does
                  // nothing. The type label is the same key saveMettingPeople writes under.
                  if(mSelectPeoples!= null && in_uids == null){
                      String type = meetimgTypeList.get(meetingType.getSelectedItemPosition());
                      String ids =  getPeople4Metting(type);
                      setDefaultSelectPeople(ids);// 设置默认值
                  }

             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });
         selectPeopleName = (TextView)findViewById(R.id.textView_manager_meeting_people_select);
         selectPeopleName.setText("");
         meetingTypeZdy = (EditText)findViewById(R.id.edittext_manager_metting_zdy);
         mRadioGroupPeople = (RadioGroup)findViewById(R.id.radioGroup_manager_meeting_people);
         mRadioButtonAll = (RadioButton) findViewById(R.id.radiobutton_manager_meeting_people_all);
         mRadioButtonAll.setChecked(true);
         mRadioButtonZdy = (RadioButton) findViewById(R.id.radiobutton_manager_meeting_people_zdy);
         mRadioButtonZdy.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The picker needs the member list; while the fetch in getAllPeople is pending or
                 // has failed, the user gets a toast and nothing opens.
                 if(mSelectPeoples == null){
                     Toast.makeText(getApplicationContext(),"没有可选择的党员",Toast.LENGTH_SHORT).show();
                     return;
                 }
                 // Request code 99 is matched in onActivityResult together with
                 // SELECT_PEOPLE_RESULT.
                 Intent intent = SelectPeopleActivity.NewIntent(ManagerMeetingActivity.this, mSelectPeoples);
                 startActivityForResult(intent,99);
                 pushAnimation();
             }
         });

        // The fetch's callback arrives later on the main thread, so nothing after this line can
        // assume mSelectPeoples is set.
        getAllPeople();

         theme = (EditText)findViewById(R.id.editText_manager_metting_theme);

        dateButton = (TextView)findViewById(R.id.button_manager_metting_date);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag passed to show is echoed back to selectedDate to tell the date dialog
                // from the time dialog.
                FragmentManager fm = getSupportFragmentManager();
                SelectDateFragment dialog = SelectDateFragment.newInstance(mDate);

                dialog.show(fm, SELECT_DATE_MEETING);

            }
        });

        timeButton = (TextView)findViewById(R.id.button_manager_metting_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getSupportFragmentManager();
                SelectTimeFragment dialog = SelectTimeFragment.newInstance(mTime);

                dialog.show(fm, SELECT_TIME_MEETING);
            }
        });



        // Labels start from the initial values so they are never blank; creatMeeting sends the
        // numeric time, not these labels.
        timeButton.setText(VeDate.getDateStr3(mTime));
        dateButton.setText(VeDate.getDateStr4(mDate));
        locationEditText = (EditText)findViewById(R.id.editText_manager_metting_location);

        locationButton = (ImageButton)findViewById(R.id.button_manager_metting_location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is matched in onActivityResult with RESULT_OK to read the
                // "selectlocation" extra.
                Intent i = new Intent(ManagerMeetingActivity.this,MapLocationActivity.class);
                startActivityForResult(i,100);
                pushAnimation();
            }
        });

        requireEditText = (EditText)findViewById(R.id.editText_manager_metting_require);

        linkman_nameEditText = (EditText)findViewById(R.id.editText_manager_metting_linkman_name);

        linkman_mobileEditText= (EditText)findViewById(R.id.editText_manager_metting_linkman_mobile);
        // Contact fields default to the logged-in user's mobile and real name but stay editable;
        // both must be non-empty to submit.
        linkman_mobileEditText.setText(UserInfoBean.getUser().getMobile());
        linkman_nameEditText.setText(UserInfoBean.getUser().getTruename());
        submit = (Button)findViewById(R.id.button_manager_metting_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              creatMeeting();
            }
        });

        // Hidden at start; creatMeeting shows it while its request is in flight and both callbacks
        // hide it.
        avi = (AVLoadingIndicatorView)findViewById(R.id.avi);
        avi.hide();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picker closed without a result can return no data; returning here also skips the super
        // call.
        if(data == null){
            return;
        }

        // Rebuilds both the uid string and the name label from the select flags. A comma follows
        // every selected person except the list's last element, so if the last person is not
        // selected a trailing comma remains and is cut below. Example: uids 3, 5, 9 with only 3
        // and 5 selected give "3,5," and then "3,5".
        if (requestCode == 99 && resultCode == SelectPeopleActivity.SELECT_PEOPLE_RESULT) {
                mSelectPeoples = data.getParcelableArrayListExtra(SelectPeopleActivity.SELECT_PEOPLE_RESULT_ARRAY);
                String names = "";
                String uids = "";
                for(int i  = 0; i<mSelectPeoples.size();i++){
                    PeopleBean p = mSelectPeoples.get(i);
                    if(p.getSelect()){
                        if(i<mSelectPeoples.size()-1){
                            uids = uids+p.getUid()+",";
                            names = names +p.getTruename()+",";
                        }else{
                            uids = uids + p.getUid();
                            names = names + p.getTruename();
                        }

                    }
                }
               // If nobody is selected, in_uids becomes "" rather than null, which passes the null
               // check in creatMeeting and stops default preselection.
               in_uids = uids;
                if(in_uids.endsWith(",")){

                    in_uids = in_uids.substring(0,in_uids.length()-1);

                }

            if(names.endsWith(",")){

                names = names.substring(0,names.length()-1);
            }

            selectPeopleName.setText(names);
        }

        if(requestCode == 100 && resultCode == RESULT_OK){

              selectLocation = data.getParcelableExtra("selectlocation");
        }



        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void selectedDate(Date date, String tag) {
        if(tag.equals(SELECT_TIME_MEETING)){
            mTime = date;
            timeButton.setText(VeDate.getDateStr3(mTime));
        }else {
            mDate = date;
            dateButton.setText(VeDate.getDateStr4(mDate));
        }
    }



    /**
     * Retrofit interface for the create call; the path is resolved against the base_url string
     * resource.
     */
    public interface CreatMeetingAPI{
        @POST("activity/add_activity")
        Call<ResponseBean> register(@Body RequestBody info);
    }

    public void creatMeeting(){

        // A new Gson and Retrofit client are built on every submit.
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        CreatMeetingAPI creatMeetingAPI = retrofit.create(CreatMeetingAPI.class);

        // Reads the label at the spinner position; for the custom entry it is replaced by the
        // typed name, so cate_1 and the SharedPreferences key both use the typed text.
        String type = meetimgTypeList.get(meetingType.getSelectedItemPosition());

         if("自定义".equals(type)){
            if(TextUtils.isEmpty(meetingTypeZdy.getText())){
                Toast.makeText(getApplicationContext(),"请输入自定义名称",Toast.LENGTH_SHORT).show();
                return;
            }else{
                type = meetingTypeZdy.getText().toString();
            }

         }

         // Position 0 is refused whatever its label, so the first list entry acts as the prompt
         // and cannot be submitted.
         if(meetingType.getSelectedItemPosition() == 0){
             Toast.makeText(getApplicationContext(),"请选择类型",Toast.LENGTH_SHORT).show();
             return;
         }

         // Checks run in a fixed order and stop at the first failure with one toast; nothing is
         // sent until all pass.
         if(TextUtils.isEmpty(theme.getText())){
             Toast.makeText(getApplicationContext(),"请输入主题",Toast.LENGTH_SHORT).show();
             return;
         }
         if(TextUtils.isEmpty(locationEditText.getText())){
             Toast.makeText(getApplicationContext(),"请输入位置",Toast.LENGTH_SHORT).show();
             return;
         }
         if(mDate == null || mTime == null){
             Toast.makeText(getApplicationContext(),"请选择日期和时间",Toast.LENGTH_SHORT).show();
             return;
         }

        if(TextUtils.isEmpty(requireEditText.getText())){
            Toast.makeText(getApplicationContext(),"请输入要求",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(linkman_mobileEditText.getText()) || TextUtils.isEmpty(linkman_nameEditText.getText()) ){
            Toast.makeText(getApplicationContext(),"请输入联系人姓名和电话",Toast.LENGTH_SHORT).show();
            return;
        }

        String beginTime = dateButton.getText()+" "+timeButton.getText();
        // begin_time is sent in whole seconds: the combined Date's milliseconds are divided by
        // 1000, so 90,061,500 ms becomes 90,061.
        Long time = VeDate.dateAndName(mDate,mTime).getTime()/1000;
          MultipartBody requestBody = null;
        // Meetings and activities send the same base fields and differ only in the type value and
        // in how participants are scoped.
        if(isMeeting){
             MultipartBody.Builder builder = new MultipartBody.Builder()
                     .setType(MultipartBody.FORM)
                     .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                     .addFormDataPart("type", "1") //会议
                     .addFormDataPart("title",theme.getText().toString())
                     .addFormDataPart("cate_1",type)
                     .addFormDataPart("begin_time",String.valueOf(time))
                     .addFormDataPart("location",locationEditText.getText().toString())
                     .addFormDataPart("yaoqiu",requireEditText.getText().toString())
                     .addFormDataPart("contact_name",linkman_nameEditText.getText().toString())
                     .addFormDataPart("contact_mobile",linkman_mobileEditText.getText().toString());
             // Longitude goes out as locx and latitude as locy; both are left out when no point
             // was picked.
             if(selectLocation != null){
                 builder.addFormDataPart("locx",String.valueOf(selectLocation.longitude));
                 builder.addFormDataPart("locy",String.valueOf(selectLocation.latitude));
             }
             // With the "all" option checked, the meeting type label decides the scope field, in
             // order: is_allin=1, in_dang_zid with the user's dang_zid, in_dzbwy=1, in_dang_gid
             // with the user's dang_gid, and is_allin=1 again. Any other label, including a typed
             // custom name, falls back to is_allin=1.
             if(mRadioGroupPeople.getCheckedRadioButtonId()== R.id.radiobutton_manager_meeting_people_all){

                 if(type.equals("全体党员大会")){
                     builder.addFormDataPart("is_allin","1");
                 }else if(type.equals("支部党员大会")){
                     builder.addFormDataPart("in_dang_zid",UserInfoBean.getUser().getDang_zid());
                 }else if(type.equals("支部委员会")){
                     builder.addFormDataPart("in_dzbwy","1");
                 }else if(type.equals("党小组会")){
                     builder.addFormDataPart("in_dang_gid",UserInfoBean.getUser().getDang_gid());
                 }else if(type.equals("党委中心组理论学习会议")){
                     builder.addFormDataPart("is_allin","1");
                 }else{
                     builder .addFormDataPart("is_allin","1");
                 }

             }else{
                 // The custom option needs an explicit list; in_uids is null only until the picker
                 // or saved defaults have set it.
                 if(in_uids == null ){
                     Toast.makeText(getApplicationContext(),"请选择参与人员",Toast.LENGTH_SHORT).show();
                     return;
                 }
                 builder.addFormDataPart("in_uids", in_uids);
             }

             requestBody = builder.build();
         }else{

             // 活动
             MultipartBody.Builder builder = new MultipartBody.Builder()
                     .setType(MultipartBody.FORM)
                     .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                     .addFormDataPart("type", "2") //活动
                     .addFormDataPart("title",theme.getText().toString())
                     .addFormDataPart("cate_1",type)
                     .addFormDataPart("begin_time",String.valueOf(time))
                     .addFormDataPart("location",locationEditText.getText().toString())
                     .addFormDataPart("yaoqiu",requireEditText.getText().toString())
                     .addFormDataPart("contact_name",linkman_nameEditText.getText().toString())
                     .addFormDataPart("contact_mobile",linkman_mobileEditText.getText().toString());
             if(selectLocation != null){
                 builder.addFormDataPart("locx",String.valueOf(selectLocation.longitude));
                 builder.addFormDataPart("locy",String.valueOf(selectLocation.latitude));
             }
             // Activities have no type-based scoping: "all" always sends is_allin=1.
             if(mRadioGroupPeople.getCheckedRadioButtonId()== R.id.radiobutton_manager_meeting_people_all){
                 builder.addFormDataPart("is_allin", "1");

             }else{
                 if(in_uids == null ){
                     Toast.makeText(getApplicationContext(),"请选择参与人员",Toast.LENGTH_SHORT).show();
                     return;
                 }
                 builder.addFormDataPart("in_uids", in_uids);
             }

             requestBody = builder.build();

         }
        // The button is disabled before enqueueing so a second tap cannot send a duplicate while
        // the request is pending; both callbacks re-enable it.
        Call<ResponseBean> call = creatMeetingAPI.register(requestBody);
        avi.show();
         submit.setEnabled(false);
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                submit.setEnabled(true);
               ResponseBean r  = response.body();
                // Success needs a parsed body with status 1; when the body is null the HTTP
                // message is logged instead of the server's message.
                if(r != null && r.getStatus() == 1){

                    Toast toast = Toast.makeText(getApplicationContext(),"创建成功",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    // finish runs only on success, so a failed create leaves the filled form for
                    // another try.
                    finish();
                    popAnimation();
                }else{
                    Log.d("error",r == null ? response.message() : r.getMessage());
                    Toast toast = Toast.makeText(getApplicationContext(),"创建失败",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                    // Network or conversion failure; the form stays as it is so the user can
                    // resubmit.
                    t.printStackTrace();
                Toast toast = Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                avi.hide();
                submit.setEnabled(true);

            }
        });

        // 保存会议参与人员
         saveMettingPeople(type,in_uids);


    }

    /**
     * Stores the uid string under the type label in the "metting_people" preferences file; null or
     * empty values are skipped so an earlier saved list is not wiped. commit writes synchronously.
     * It runs right after enqueueing, before any response, so the list is saved even if the create
     * later fails; validation failures return earlier and save nothing.
     */
    private void saveMettingPeople(String type, String uids) { // 存储参与人员
        if(type == null || uids ==null || type.length() == 0 || uids.length() ==0){

            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("metting_people", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(type,uids);
        editor.commit();
    }


    /**
     * Returns "" when nothing was saved for the type, which setDefaultSelectPeople treats as no
     * default.
     */
    private String getPeople4Metting(String type) { // 获取默认值

        SharedPreferences sharedPreferences = getSharedPreferences("metting_people", Context.MODE_PRIVATE);
        return sharedPreferences.getString(type,"");

    }


    /**
     * Marks each saved uid still present in the member list as selected and rebuilds the label and
     * in_uids from the matches; uids no longer present are dropped. Example: saved "3,8" with only
     * uid 3 in the list gives that person's name and in_uids "3". Flags set earlier are not
     * cleared. Needs mSelectPeoples non-null, which the caller checks.
     */
    private void setDefaultSelectPeople(String uids) {
        if(uids== null || uids.length() == 0){

            return;
        }
        String[] ids = uids.split(",");
        String selectedUids ="";
        String names = "";
        for(int i = 0;i<ids.length;i++){

            String uid = ids[i];

            for(int j = 0;j<mSelectPeoples.size();j++){

                PeopleBean p = mSelectPeoples.get(j);
                if( p.getUid().equals(uid)){
                    p.setSelect(true);
                    // The separator goes before every match but the first, so no trailing comma
                    // needs trimming here.
                    if(names.length() != 0){
                        names += ",";
                        selectedUids+=",";
                    }

                    names += p.getTruename();
                    selectedUids += uid;
                }


            }

        }

        selectPeopleName.setText(names);
        in_uids = selectedUids;

    }

    /**
     * Member list endpoint, posted with only the token.
     */
    public interface GetAllPeopleAPI{
        @POST("activity/members_list")
        Call<ResponseAllPeople> register(@Body RequestBody info);
    }
    /**
     * Fetches all members asynchronously; on status 1 the data is copied into a new list that the
     * picker and default preselection then share. On failure or any other status mSelectPeoples
     * stays null.
     */
    public void getAllPeople(){

        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        GetAllPeopleAPI getAllPeopleAPI = retrofit.create(GetAllPeopleAPI.class);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .build();
        Call<ResponseAllPeople> call = getAllPeopleAPI.register(requestBody);
        call.enqueue(new Callback<ResponseAllPeople>() {
            @Override
            public void onResponse(Call<ResponseAllPeople> call, Response<ResponseAllPeople> response) {
               ResponseAllPeople r = response.body();
                if(r != null && r.getStatus() == 1){
                   mSelectPeoples = new ArrayList<>(r.getData());
                }

            }

            @Override
            public void onFailure(Call<ResponseAllPeople> call, Throwable t) {
                  t.printStackTrace();
            }
        });



    }



    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            boolean flag = false;

            // 定位精确位置
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }else if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_DENIED){
                flag = true;
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }else if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_DENIED){
                flag = true;
            }
            if(flag){
                Toast.makeText(getApplicationContext(),"无法定位，请到设置中打开App定位权限",Toast.LENGTH_SHORT).show();
            }

            // 读写权限
            addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 读取手机状态
            addPermission(permissions, Manifest.permission.READ_PHONE_STATE);

            // requestPermissions is skipped when nothing is missing, so a fully granted app sees
            // no dialog.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                //此权限用户是默认禁止的
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }

        }else{
            return true;
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
