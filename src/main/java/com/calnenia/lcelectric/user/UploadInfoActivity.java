/*
 * Collects a registering user's profile (an avatar photo, gender, two dates, a phone number,
 * several text fields and three spinner choices) and passes it to the password step. The HashMap
 * handed in through newIntent is read back in onCreate. contentValid fills it field by field, and
 * nextActivity passes it to SetPwdActivity once the phone number passes a local format check and
 * then a server check in mobileValid. Picking a branch calls getDXZ, whose response fills both the
 * group spinner and dxzList; contentValid maps the chosen group back through dxzList, so the form
 * can only be sent after a group fetch has succeeded. Photos arrive through onActivityResult and
 * dates through selectedDate, each stored in fields that contentValid reads later.
 */
package com.calnenia.lcelectric.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.application.MyApplication;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseDXZList;
import com.calnenia.lcelectric.tools.ImageToos;
import com.calnenia.lcelectric.tools.StringTools;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.SimpleDateFormat;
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

public class UploadInfoActivity extends NavigationActivity implements DatePickerCallback {


    /**
     * Packs the caller's map as a Serializable extra under REFGIST_MDATA_ID; onCreate reads the
     * same key back, casts it to HashMap and later adds the form's entries to it.
     */
    public static Intent newIntent(Context context, HashMap refgist_mdata_id) {
        Intent intent = new Intent(context, UploadInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(REFGIST_MDATA_ID, refgist_mdata_id);
        intent.putExtras(bundle);
        return intent;
    }

    private final static String REFGIST_MDATA_ID = "REFGIST_MDATA_ID";
    private final static String KEY_registInfo = "KEY_registInfo";
    /**
     * Tags passed to SelectDateFragment.show; selectedDate receives the same tag back and uses it
     * to decide which date field and label to update.
     */
    private static final String SELECT_DATE_DIALOG_RD = "select_date_dialog_rd";
    private static final String SELECT_DATE_DIALOG_JOB = "select_date_dialog_job";

    /**
     * Request code for the password screen started in nextActivity.
     */
    private static final int UPLOAD_INFO_SET_PWD = 101;

    private TextView nameTextview;
    private ImageView icon;
    private Menu menu;
    private PopupMenu popupMenu;
    private Intent intent;
    /**
     * Request codes for the camera and gallery intents started from the popup in intPop, matched
     * again in onActivityResult.
     */
    private final int OPEN_RESULT = 1;
    private final int PICK_RESULT = 2;
    private RadioGroup mRadioGroupGender;
    private EditText location;
    private TextView mTextViewRdTime;
    /**
     * Both dates start as the moment the activity object is created, so if a picker is never
     * opened, that day is what contentValid formats and submits.
     */
    public Date rdDate = new Date();
    private EditText nation;
    private EditText mEditTextMobile;
    private Spinner mSpinnerDnzw;
    private Spinner mSpinnerszzb, mSpinnerSzxz;
    private TextView mTextViewJobTime;
    private Date jobTime = new Date();
    private EditText job, education, title;
    /**
     * Set in mobileValid just before the request is queued and cleared in both callbacks, so extra
     * taps on the next button during a phone check are ignored.
     */
    boolean isnext = false;

    private AVLoadingIndicatorView avi;

    /**
     * Map received from the caller; contentValid writes each field that passes into it under the
     * server's form keys, and nextActivity passes it on.
     */
    private HashMap registInfo;
    private Button mButtonNext;

    private String[] dxzListTitle;  //党小组列表
    /**
     * Groups of the currently chosen branch, in the same order as the group spinner's entries;
     * null until a fetch succeeds.
     */
    private List<ResponseDXZList.DataBean> dxzList;
    /**
     * Reason from the first check that failed in contentValid; the next button shows a generic
     * prompt instead when this is null or empty.
     */
    private String warningStr = "";
    private int dnzw;
    private int szzb;
    private int szxz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑个人信息");
        setContentView(R.layout.activity_upload_info);
        // There is no null check here, so the activity relies on being started with the extras
        // written by newIntent.
        registInfo = (HashMap) getIntent().getExtras().getSerializable(REFGIST_MDATA_ID);
        nameTextview = (TextView) findViewById(R.id.textview_uploadinfo_name);
        // The name comes from the caller's map and is only shown, never edited or written back.
        nameTextview.setText((String) registInfo.get("truename"));
        icon = (ImageView) findViewById(R.id.imageview_upload_icon);
        // The popup is anchored to icon, so it can only be built after icon has been looked up.
        intPop();
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        //性别
        mRadioGroupGender = (RadioGroup) findViewById(R.id.radioGroup_upload_info_gender);
        ((RadioButton) findViewById(R.id.radioGroup_upload_info_gender_1)).setChecked(true);
        //籍贯
        location = (EditText) findViewById(R.id.edit_text_upload_info_location);
        //民族
        nation = (EditText) findViewById(R.id.edit_text_upload_info_nation);
        //手机号
        mEditTextMobile = (EditText) findViewById(R.id.edit_text_upload_info_mobile);
        //入党时间
        mTextViewRdTime = (TextView) findViewById(R.id.textview_upload_info_rd_time);
        mTextViewRdTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The dialog opens on the current rdDate and reports the choice back through
                // selectedDate with this tag.
                SelectDateFragment dialog = SelectDateFragment.newInstance(rdDate);
                dialog.show(fragmentManager, SELECT_DATE_DIALOG_RD);
            }
        });
        //党内职务
        mSpinnerDnzw = (Spinner) findViewById(R.id.spinner_upload_info_dnzw);
        // Position 0 of R.array.dnzw counts as no choice in contentValid, and any other position
        // is sent scaled by ten.
        ArrayAdapter<CharSequence> adapterDnzw = new ArrayAdapter<CharSequence>(this,
                R.layout.spinner_item_text, getResources().getStringArray(R.array.dnzw));
        mSpinnerDnzw.setAdapter(adapterDnzw);

        //所在支部
        mSpinnerszzb = (Spinner) findViewById(R.id.spinner_upload_info_dzb);
        // A prompt is inserted at index 0, so a branch at spinner position p is looked up at entry
        // p - 1 of dzbNameList() in getDXZ and contentValid.
        List dzbNames = ((MyApplication) getApplication()).dzbNameList();
        dzbNames.add(0, "请选择所在党支部");
        ArrayAdapter<String> adapterDzb = new ArrayAdapter<String>(this,
                R.layout.spinner_item_text, dzbNames);

        mSpinnerszzb.setAdapter(adapterDzb);
        mSpinnerszzb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so selecting it fetches no groups.
                if (position != 0) {
                    getDXZ();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //所在小组
        mSpinnerSzxz = (Spinner) findViewById(R.id.spinner_upload_info_dxz);
        //参加工作时间
        mTextViewJobTime = (TextView) findViewById(R.id.textview_uplpad_info_job_time);
        mTextViewJobTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Same pattern as the join-date picker, but with jobTime and the job tag.
                SelectDateFragment dialog = SelectDateFragment.newInstance(jobTime);
                dialog.show(fragmentManager, SELECT_DATE_DIALOG_JOB);
            }
        });
        //参加工作岗位
        job = (EditText) findViewById(R.id.edittext_upload_info_job);
        //学历
        education = (EditText) findViewById(R.id.edittext_upload_info_education);
        //职称
        title = (EditText) findViewById(R.id.edittext_upload_info_job_title);
        //下一步，设置密码
        mButtonNext = (Button) findViewById(R.id.Button_uplod_info_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击
                if (isnext) {
                    return;
                }
                // contentValid both checks the form and fills registInfo; the phone number is then
                // checked for format locally and only sent to the server when that passes.
                if (contentValid()) {

                    if (StringTools.isMobileNO(mEditTextMobile.getText().toString())) {
                        mobileValid(mEditTextMobile.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "请检查手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // warningStr holds the reason set by the contentValid call that just failed.
                    String s = (warningStr == null || "".equals(warningStr)) ?
                            "请填写所有信息" : warningStr;

                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }

            }
        });
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The loading indicator stays hidden until a network call starts.
        avi.hide();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases end by storing the compressed bitmap in iconImage, the first value
        // contentValid checks.
        switch (requestCode) {
            case OPEN_RESULT:
                if (resultCode == RESULT_OK) {
                    // The camera intent is started without an output URI, so its result carries a
                    // small bitmap in the "data" extra.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    Bitmap compressImage = ImageToos.compressImage(bitmap);
                    icon.setImageBitmap(compressImage);
                    iconImage = compressImage;
                }
                break;

            case PICK_RESULT:
                if (resultCode == RESULT_OK) {
                    // The gallery returns a content URI; the image is loaded from it and
                    // compressed the same way as a camera shot.
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    if (null != uri) {

                        try {
                            bitmap = ImageToos.getBitmapFormUri(UploadInfoActivity.this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap compressImage = ImageToos.compressImage(bitmap);
                        icon.setImageBitmap(compressImage);
                        iconImage = compressImage;
                    }
                }
                break;
        }
    }

    //初始化popupMenu
    private void intPop() {
        // Both menu items start an activity for a result, so the chosen image comes back through
        // onActivityResult under OPEN_RESULT or PICK_RESULT.
        popupMenu = new PopupMenu(this, icon);
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.photograph:
                        //获取拍摄相片
                        //调用系统相机
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //返回相机拍摄图片
                        startActivityForResult(intent, OPEN_RESULT);
                        break;
                    case R.id.photo_library:
                        //获取相册中相片
                        //调用系统相册
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        //返回相片
                        startActivityForResult(intent, PICK_RESULT);
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void selectedDate(Date date, String tag) {
        // Called back by SelectDateFragment; the tag tells which picker produced the date, and
        // each case stores it and shows it as yyyy-MM-dd, a four-digit year with a two-digit month
        // and day.
        switch (tag) {
            case SELECT_DATE_DIALOG_RD:
                rdDate = date;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String format1 = format.format(rdDate);
                mTextViewRdTime.setText(format1);
                break;
            case SELECT_DATE_DIALOG_JOB:
                jobTime = date;
                mTextViewJobTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(jobTime));
                break;
        }
    }

    //手机号是否可用
    public void mobileValid(String cell) {
        // The indicator is hidden again in both callbacks.
        avi.show();
        Gson gson = new GsonBuilder().create();

        // A new Retrofit client is built on each call from R.string.base_url with a Gson
        // converter, and the endpoint path is resolved against that base.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        MobileValidApi api = retrofit.create(MobileValidApi.class);
        Call<ResponseBean> call = api.getCell(cell);
        // Set only after the call is created and just before it is queued; from here until a
        // callback runs, the next button does nothing.
        isnext = true;
        // On Android, Retrofit runs these callbacks on the main thread, so they can update views
        // and show toasts directly.
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                isnext = false;

                // Only status 1 moves on; any other status, or an HTTP error with no body, shows
                // the same message as a network failure.
                if (response.body() != null && response.body().getStatus() == 1) {
                    Log.d("手机号---", "可用");
                    nextActivity();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "手机号码不可用！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                isnext = false;
                Toast toast = Toast.makeText(getApplicationContext(), "手机号码不可用！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                avi.hide();
            }
        });
    }

    /**
     * Form-encoded POST that sends the number in the phonenum field; a ResponseBean status of 1 is
     * read as "number may be used".
     */
    public interface MobileValidApi {
        @FormUrlEncoded
        @POST("users/check_mobile_valid")
        Call<ResponseBean> getCell(@Field("phonenum") String cell);
    }

    //进入下一页
    private void nextActivity() {
        // registInfo already holds every field written by contentValid; the password screen
        // receives it, started with request code UPLOAD_INFO_SET_PWD.
        startActivityForResult(SetPwdActivity.newIntent(this, registInfo), UPLOAD_INFO_SET_PWD);
        pushAnimation();
    }

    /**
     * Checks the fields in screen order and stops at the first gap, setting warningStr. Each field
     * that passes is written to registInfo before the next check runs, so a failed attempt can
     * leave earlier keys updated.
     */
    private boolean contentValid() {

        if (iconImage == null) {
            warningStr = "请上传头像";
            return false;
        }

        // The avatar is handed to the ImageToos singleton here, before the remaining checks, so it
        // is stored even when a later field fails.
        ImageToos.getInstance().setSingleBitmap(iconImage);

        // Gender is "1" when the first radio button is checked and "2" otherwise; onCreate checks
        // the first button, so some value is always written.
        if (mRadioGroupGender.getCheckedRadioButtonId() == R.id.radioGroup_upload_info_gender_1) {
            registInfo.put("sex", "1");
        } else {
            registInfo.put("sex", "2");
        }
        if (TextUtils.isEmpty(location.getText())) {
            warningStr = "请输入籍贯";
            return false;
        }
        registInfo.put("jiguan", location.getText().toString());
        if (TextUtils.isEmpty(nation.getText())) {
            warningStr = "请输入民族";
            return false;
        }
        registInfo.put("mingzu", nation.getText().toString());
        if (rdDate == null) {
            warningStr = "请选择入党时间";
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String format1 = format.format(rdDate);

        registInfo.put("dang_jointime", format1);
        if (TextUtils.isEmpty(mEditTextMobile.getText())) {
            warningStr = "请输入手机号";
            return false;
        }
        registInfo.put("phonenum", mEditTextMobile.getText().toString());
        if (mSpinnerDnzw.getSelectedItemPosition() == 0) {
            warningStr = "请选择党内职务";
            return false;
        }
        // The post is sent as its spinner position times ten; for example, position 3 becomes 30.
        registInfo.put("dang_level", mSpinnerDnzw.getSelectedItemPosition() * 10);
        if (mSpinnerszzb.getSelectedItemPosition() == 0) {
            warningStr = "请选择所在党员支部";
            return false;
        }
        List<String> dzbNames = ((MyApplication) getApplication()).dzbNameList();

        // Example: spinner position 2 reads index 1 of dzbNameList(), and dzbID4Name turns that
        // name into the ID sent as dang_zid.
        registInfo.put("dang_zid", ((MyApplication) getApplication()).dzbID4Name(dzbNames.get(mSpinnerszzb.getSelectedItemPosition() - 1)));

        // dxzList stays null until a group fetch returns status 1 and is reset to null on any
        // other status or a failed fetch, so the user must re-pick the branch before this check
        // passes; a branch with no groups does not pass either.
        if (dxzList == null || dxzList.isEmpty()) {
            warningStr = "党小组加载失败，请重新选择所在党支部";
            return false;
        }
        // The group spinner's adapter was built from dxzList in the same order, so its selected
        // position indexes dxzList directly.
        registInfo.put("dang_gid", dxzList.get(mSpinnerSzxz.getSelectedItemPosition()).getId());
        if (jobTime == null) {
            warningStr = "请选择参见工作时间";
            return false;
        }
        // Reuses the yyyy-MM-dd formatter created for the join date.
        String format2 = format.format(jobTime);
        registInfo.put("work_date", format2);
        if (TextUtils.isEmpty(job.getText())) {
            warningStr = "请输入工作岗位";
            return false;
        }
        registInfo.put("work_gangwei", job.getText().toString());
        if (TextUtils.isEmpty(education.getText())) {
            warningStr = "请输入学历";
            return false;
        }
        registInfo.put("work_xueli", education.getText().toString());

        if (TextUtils.isEmpty(title.getText())) {
            warningStr = "请输入职称";
            return false;
        }
        registInfo.put("work_zhicheng", title.getText().toString());

        // Reached only when every field passes; warningStr keeps any older text but is not shown
        // on this path.
        return true;
    }

    /**
     * Null until a photo arrives in onActivityResult; contentValid rejects the form while it is
     * null.
     */
    private Bitmap iconImage;


    /**
     * 根据所选党支部获取党小组
     * <p/>
     * {baseUrl}/dangzhibu/dang_zu
     * 参数  dang_zid  党支部ID
     */
    private void getDXZ() {
        avi.show();
        Gson gson = new GsonBuilder().create();

        // Built per call with the same base URL and converter as in mobileValid.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        List<String> dzbList = ((MyApplication) getApplication()).dzbNameList();

        // Repeats the listener's guard against the prompt entry; at position 0 no request is sent.
        if (mSpinnerszzb.getSelectedItemPosition() == 0) return;
        // Subtracting one skips the prompt at index 0, matching the lookup that contentValid uses
        // for dang_zid.
        int dzbID = ((MyApplication) getApplication()).dzbID4Name(dzbList.get(mSpinnerszzb.getSelectedItemPosition() - 1));

        getDXZApi api = retrofit.create(getDXZApi.class);
        Call<ResponseDXZList> call = api.getCell(dzbID);

        call.enqueue(new Callback<ResponseDXZList>() {
            @Override
            public void onResponse(Call<ResponseDXZList> call, Response<ResponseDXZList> response) {

                ResponseDXZList body = response.body();
                // Any status other than 1, or an HTTP error with no body, shows the static
                // R.array.dxz list and clears dxzList, so contentValid keeps rejecting the form
                // until a fetch succeeds.
                if (body != null && body.getStatus() == 1) {
                    // Keeps the full group objects so contentValid can send the chosen group's ID,
                    // and copies their names into dxzListTitle in the same order for display.
                    dxzList = body.getData();
                    dxzListTitle = new String[dxzList.size()];
                    for (int i = 0; i < dxzList.size(); i++) {
                        dxzListTitle[i] = dxzList.get(i).getName();
                    }

                    ArrayAdapter<String> dxzNames = new ArrayAdapter<>(UploadInfoActivity.this,
                            R.layout.spinner_item_text, dxzListTitle);
                    dxzNames.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerSzxz.setAdapter(dxzNames);
                } else {
                    String[] strings = getResources().getStringArray(R.array.dxz);
                    ArrayAdapter<String> dxzNames = new ArrayAdapter(UploadInfoActivity.this,
                            android.R.layout.simple_spinner_item, strings);
                    dxzNames.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerSzxz.setAdapter(dxzNames);
                    dxzList = null;
                    dxzListTitle = null;

                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseDXZList> call, Throwable t) {
                t.printStackTrace();
                // The previous branch's groups must not be submitted for this one.
                dxzList = null;
                dxzListTitle = null;
                avi.hide();
            }
        });
    }


    /**
     * Form-encoded POST that sends the branch ID as dang_zid; a status of 1 comes with that
     * branch's group list in getData.
     */
    public interface getDXZApi {
        @FormUrlEncoded
        @POST("dangzhibu/dang_zu")
        Call<ResponseDXZList> getCell(@Field("dang_zid") int dzbID);
    }


}
