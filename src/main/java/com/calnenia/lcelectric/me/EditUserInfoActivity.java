/*
 * Shows a user's profile passed in through the launching intent, lets the user edit the post,
 * education and title fields and pick a new avatar, then sends the changes to the server as a
 * multipart form. newIntent packs the User parcelable; onCreate unpacks it into info, finds the
 * views and calls loadView to fill them. Tapping the avatar opens a popup whose camera and gallery
 * choices come back through onActivityResult, which stores the picture in iconImage. The Next
 * button checks the three editable fields and calls changeUserInfo, which posts them with the
 * token, uid and any new avatar, and closes the screen when the server reports status 1.
 */
package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseDXZList;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.Dang;
import com.calnenia.lcelectric.tools.ImageToos;
import com.calnenia.lcelectric.user.DatePickerCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Also acts as a DatePickerCallback, so date dialogs report back through selectedDate with a tag
 * that says which date was picked.
 */
public class EditUserInfoActivity extends NavigationActivity implements DatePickerCallback{

    private static final int UPLOAD_INFO_SET_PWD = 101;
    private static final String KEY_registInfo = "KEY_registInfo";
    private static final String REFGIST_MDATA_ID = "REFGIST_MDATA_ID";

    private ImageView icon;
    private TextView nameTextview;
    private TextView mRadioGroupGender;

    private TextView location;
    private TextView nation;
    private TextView mEditTextMobile;
    private TextView mTextViewRdTime;
    private TextView mSpinnerSzxz;
    private TextView mSpinnerDnzw;
    private TextView mSpinnerszzb;
    private TextView mTextViewJobTime;
    private EditText job;
    private EditText education;
    private EditText title;
    private Button mButtonNext;

    private PopupMenu popupMenu;
    private Menu menu;
    private Intent intent;
    /**
     * Request code for the camera intent; onActivityResult uses it to tell a captured photo from a
     * gallery pick.
     */
    private final int OPEN_RESULT = 1;
    private final int PICK_RESULT = 2;
    private AVLoadingIndicatorView avi;

    /**
     * The profile being edited, read once in onCreate. It supplies the displayed values, the uid
     * sent by changeUserInfo and the group id matched in getDXZ.
     */
    private ResponseUser.User info;
    private int szxz, szzb, dnzw;
    /**
     * Filled by getDXZ only when the server answers with status 1.
     */
    private List<ResponseDXZList.DataBean> dxzList;
    private String[] dxzListTitle;
    /**
     * Both dates start as the current time and are replaced by selectedDate when the matching
     * dialog reports a choice.
     */
    public Date rdDate = new Date();
    private Date jobTime = new Date();
    private static final String SELECT_DATE_DIALOG_RD = "select_date_dialog_rd";
    private static final String SELECT_DATE_DIALOG_JOB = "select_date_dialog_job";
    /**
     * Stays null until a photo is taken or picked; changeUserInfo attaches an image part only when
     * it is non-null.
     */
    private Bitmap iconImage;

    /**
     * Stores the user under the key "userinfo", which onCreate reads back, so the two keys must
     * stay identical.
     */
    public static Intent newIntent(Context context,ResponseUser.User info) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("userinfo", info);
        intent.putExtras(data);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑个人信息");
        setContentView(R.layout.activity_edit_user_info);

        // Needs extras holding a User, as newIntent provides; started any other way, getExtras()
        // has nothing to read.
        info = getIntent().getExtras().getParcelable("userinfo");
        nameTextview = (TextView) findViewById(R.id.textview_uploadinfo_name);
        icon = (ImageView) findViewById(R.id.imageview_upload_icon);
        // Runs after icon is found because the popup is anchored to that view, and before the
        // click listener that shows it.
        intPop();
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        mRadioGroupGender = (TextView)findViewById(R.id.radioGroup_upload_info_gender);
        location = (TextView) findViewById(R.id.edit_text_upload_info_location);
        nation = (TextView) findViewById(R.id.edit_text_upload_info_nation);
        mEditTextMobile = (TextView) findViewById(R.id.edit_text_upload_info_mobile);

        mTextViewRdTime = (TextView) findViewById(R.id.textview_upload_info_rd_time);

        mSpinnerDnzw = (TextView) findViewById(R.id.spinner_upload_info_dnzw);
        mSpinnerszzb = (TextView) findViewById(R.id.spinner_upload_info_dzb);
        mSpinnerSzxz = (TextView) findViewById(R.id.spinner_upload_info_dxz);
        mTextViewJobTime = (TextView) findViewById(R.id.textview_uplpad_info_job_time);

        job = (EditText) findViewById(R.id.edittext_upload_info_job);
        education = (EditText) findViewById(R.id.edittext_upload_info_education);
        title = (EditText) findViewById(R.id.edittext_upload_info_job_title);
        mButtonNext = (Button) findViewById(R.id.Button_uplod_info_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three editable text fields are checked before the request is sent.
                if (contentValid()) {
                    changeUserInfo();
                } else {
                    Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The loading indicator starts hidden and is shown only while a network request is in
        // flight.
        avi=(AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.hide();

        // Runs last because it writes into every view found above.
        loadView();
    }

    void loadView() {
        // The placeholder shows until ImageLoader finishes loading the avatar URL into the same
        // view.
        icon.setImageResource(R.drawable.placeholder);
        ImageLoader.getInstance().displayImage(info.getAvatar(), icon);
        nameTextview.setText(info.getTruename());
        mEditTextMobile.setText(info.getMobile());
        // A sex value of "1" shows 男; any other value shows 女.
        if(info.getSex().equals("1")) mRadioGroupGender.setText("男");
        else mRadioGroupGender.setText("女");
        location.setText(info.getJiguan());
        nation.setText(info.getMingzu());
        mTextViewRdTime.setText(info.getDang_jointime());
        // Dang converts the stored level and branch id into the text shown to the user.
        mSpinnerDnzw.setText(Dang.dangZhiWu(info.getDang_level()));
        mSpinnerszzb.setText(Dang.dangZhiBu(info.getDang_zid()));
        mSpinnerSzxz.setText(info.getZu_title());
        mTextViewJobTime.setText(info.getWork_date());
        job.setText(info.getWork_gangwei());
        education.setText(info.getWork_xueli());
        title.setText(info.getWork_zhicheng());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If neither case sets it, bitmap stays null. In the gallery branch, when getBitmapFormUri
        // throws, the exception is printed and null is written to both the view and iconImage, so
        // no avatar is uploaded.
        Bitmap bitmap =null;
        switch (requestCode) {
            case OPEN_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    // A capture intent without an output file returns only a small thumbnail
                    // Bitmap, under the extras key "data".
                    bitmap = (Bitmap) data.getExtras().get("data");
                    icon.setImageBitmap(bitmap);
                    iconImage = bitmap;
                }
                break;
            case PICK_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            bitmap = ImageToos.getBitmapFormUri(EditUserInfoActivity.this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon.setImageBitmap(bitmap);
                        iconImage = bitmap;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates menu_photo into the popup; each of its two items starts an activity for a result
     * under its own request code, which onActivityResult later matches.
     */
    private void intPop() {
        popupMenu = new PopupMenu(this, icon);
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.photo_library:
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, PICK_RESULT);
                        break;
                    case R.id.photograph:
                        intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, OPEN_RESULT);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void selectedDate(Date current, String tag) {
        switch (tag) {
            case SELECT_DATE_DIALOG_RD:
                rdDate = current;
                String forDateRd = new SimpleDateFormat("yyyy-MM-dd").format(rdDate);
                mTextViewRdTime.setText(forDateRd);
                break;
            case SELECT_DATE_DIALOG_JOB:
                jobTime = current;
                String forDateJob = new SimpleDateFormat("yyyy-MM-dd").format(jobTime);
                mTextViewJobTime.setText(forDateJob);
                break;
        }
    }

    /**
     * TextUtils.isEmpty treats only null or zero-length text as empty, so a field holding just a
     * space passes the check.
     */
    private boolean contentValid() {
        if (TextUtils.isEmpty(job.getText())) return false;
        if (TextUtils.isEmpty(education.getText())) return false;
        if (TextUtils.isEmpty(title.getText())) return false;
        return true;
    }

    /**
     * Asks the server for the groups under a branch. On status 1 it keeps the list and shows the
     * name whose id equals info's group id; if several match, the last one wins, and if none
     * match, the zu_title set by loadView stays. The indicator is hidden on both success and
     * failure.
     */
    private void getDXZ(String dang_cid){
        avi.show();
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        getDXZApi service = retrofit.create(getDXZApi.class);
        Call<ResponseDXZList> call = service.getCell(dang_cid);
        call.enqueue(new Callback<ResponseDXZList>() {
            @Override
            public void onResponse(Call<ResponseDXZList> call, Response<ResponseDXZList> response) {
                ResponseDXZList responseBean = response.body();
                if (responseBean.getStatus() == 1) {
                    dxzList = responseBean.getData();
                    for(int i=0; i<dxzList.size(); i++){
                        if(dxzList.get(i).getId().equals(info.getDang_gid()))
                            mSpinnerSzxz.setText(dxzList.get(i).getName());
                    }
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseDXZList> call, Throwable t) {
                t.printStackTrace();
                avi.hide();
            }
        });
    }

    /**
     * Form-encoded POST to dangzhibu/dang_zu, relative to the base_url string resource, with the
     * branch id sent as field dang_zid.
     */
    public interface getDXZApi { @FormUrlEncoded @POST("dangzhibu/dang_zu") Call<ResponseDXZList> getCell(@Field("dang_zid") String dang_zid);}


    /**
     * Builds a fresh Retrofit client on each call, as getDXZ does, and sends the edits
     * asynchronously; the callbacks below update the UI.
     */
    public void changeUserInfo() {
        avi.show();
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AllApi.ChangeInfoAPI service = retrofit.create(AllApi.ChangeInfoAPI.class);
        // Only the token, uid and the three editable fields are sent; the other values shown on
        // screen are display-only.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("uid", info.getUid())
                .addFormDataPart("work_gangwei", job.getText().toString())
                .addFormDataPart("work_xueli", education.getText().toString())
                .addFormDataPart("work_zhicheng", title.getText().toString());
        // A newly chosen avatar is uploaded as JPEG alongside the form fields
        if (iconImage != null) {
            Bitmap bitmap = iconImage;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed at JPEG quality 100 and sent as part "img" with file name icon.jpg,
            // though the declared media type is octet-stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] byteArray = out.toByteArray();
            builder.addPart(
                    MultipartBody.Part.createFormData("img", "icon.jpg"
                            , RequestBody.create(MediaType.parse("application/octet-stream")
                                    , byteArray)));
        }
        Call<ResponseBean> call = service.register(builder.build());
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                ResponseBean responseBean = response.body();
                // Status 1 means success. A null body, which Retrofit gives for an unsuccessful
                // HTTP response, is logged with the HTTP message instead of the server's message.
                if (responseBean != null && responseBean.getStatus() == 1) {
                    Toast toast = Toast.makeText(getApplicationContext(), "信息修改成功！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Closes the screen without setting a result, so the caller has to reload the
                    // profile itself to see the changes.
                    finish();
                } else {
                    Log.d("error", responseBean == null ? response.message() : responseBean.getMessage());
                    Toast toast = Toast.makeText(getApplicationContext(), "修改信息失败！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Runs after both branches, so the indicator is hidden whether or not the update
                // was accepted.
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                t.printStackTrace();
                avi.hide();
                Toast toast = Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
