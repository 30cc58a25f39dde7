/*
 * Lets the user add one honour record of the category chosen by the "level" extra and submit it
 * with photos. The level indexes Dang's title tables to fill the page title, the grade spinner and
 * two labels. Images come from the gallery or the camera, pass through ImageToos.compressImage and
 * are kept in the grid adapter's bitmap list, where tapping one removes it. Submitting checks the
 * remarks and the image list, packs the text fields and every bitmap into one multipart form and
 * posts it to user/add_honor; a status-1 reply closes the screen.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.Dang;
import com.calnenia.lcelectric.tools.ImageToos;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AddRongyuActivity extends NavigationActivity implements View.OnClickListener {

    /**
     * Spinner row; hidden for level 6, which has no grade.
     */
    @BindView(R.id.dengji)
    View snipView;

    @BindView(R.id.add_rongyu_title)
    View view;

    @BindView(R.id.edittext_shenhehuiyi_yiju)
    EditText beizhu;

    @BindView(R.id.button_shenhehuiyi_tongguo)
    Button zengjia;

    @BindView(R.id.gridview_addrongyu_image)
    GridView mGridView;

    /**
     * Grade choices come from Dang.rongyuTitle2[level]; the selected position picks the level
     * value sent on submit.
     */
    @BindView(R.id.textView3)
    Spinner mSpinner;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    @BindView(R.id.textView0)
    TextView title;
    @BindView(R.id.textView2)
    TextView title2;

    @BindView(R.id.textView1)
    EditText biaoti;

    private Menu menu;
    private Intent intent;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell the camera
     * result from the gallery result.
     */
    private final int OPEN_RESULT = 1;
    private final int PICK_RESULT = 2;

    private AddRongyuImageAdapter mAddRongyuImageAdapter;


    /**
     * Index into Dang's title tables, read from the "level" extra and 0 when absent. It must be a
     * valid index for rongyuTitle, and also for rongyuTitle2 to rongyuTitle4 unless it is 6.
     */
    int level = 0;
    private PopupMenu popupMenu;

    String[] titles;

    @OnClick(R.id.button_shenhehuiyi_tongguo)
    @Optional
    void tijiao() {
        zengjia();
    }


    /**
     * Stores the category index that onCreate reads back.
     */
    public static Intent createIntent(Context context, int level) {
        Intent intent = new Intent(context, AddRongyuActivity.class);
        intent.putExtra("level",level);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rongyu);
        ButterKnife.bind(this);
        level = getIntent().getIntExtra("level", 0);
        avi.hide();
        setTitle("添加" + Dang.rongyuTitle[level]);
        // Level 6 gets no grade choices, so the spinner is left without an adapter and zengjia
        // sends an empty level.
        if (level != 6) {
            String[] ss = Dang.rongyuTitle2[level];
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_item_text, ss);
            mSpinner.setAdapter(arrayAdapter);
            title.setText(Dang.rongyuTitle3[level]);
            title2.setText(Dang.rongyuTitle4[level]);

        } else {
            snipView.setVisibility(View.GONE);
        }
        if (level < 2) {
            view.setVisibility(View.GONE);
        }

        // The adapter owns the bitmap list that this class adds to, removes from and uploads; the
        // grid redraws only after notifyDataSetChanged.
        mAddRongyuImageAdapter = new AddRongyuImageAdapter(this);
        mGridView.setAdapter(mAddRongyuImageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        switch (requestCode) {
            case OPEN_RESULT:
                if (resultCode == RESULT_OK) {
                    // The camera is started without an output file, so it returns only a small
                    // preview bitmap in the "data" extra.
                    Bundle extras = data.getExtras();
                    bitmap = (Bitmap) extras.get("data");
                    bitmap = ImageToos.compressImage(bitmap); // 压缩位图
                    mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                    mAddRongyuImageAdapter.notifyDataSetChanged();
                }
                break;

            case PICK_RESULT:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        bitmap = null;
                        try {
                            // Gallery picks return a content URI; a read failure is logged and
                            // leaves bitmap null.
                            bitmap = ImageToos.getBitmapFormUri(this, uri);
                            bitmap = ImageToos.compressImage(bitmap); // 压缩位图
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A picture that could not be read adds nothing.
                        if (bitmap != null) {
                            mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                            mAddRongyuImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each grid cell's tag holds its position. A position at or past the bitmap count is
        // treated as the add cell and opens the source chooser; a lower one removes that image at
        // once, with no confirmation.
        int position = (int) view.getTag();
        if (position >= mAddRongyuImageAdapter.getBitmaps().size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{"选择照片", "拍照"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index in the two-item list: 0 opens the gallery picker, 1 the
                    // camera.
                    switch (which) {
                        case 0:
                            intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICK_RESULT);
                            break;
                        case 1:
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, OPEN_RESULT);
                            break;
                        default:
                            break;
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            mAddRongyuImageAdapter.getBitmaps().remove(position);
            mAddRongyuImageAdapter.notifyDataSetChanged();
        }
    }


    public void zengjia() {
        String mLevel = "";
        if (level != 6) {
            // The spinner is read only for levels other than 6, since level 6 gives it no adapter.
            mLevel = Dang.rongyuTitle2[level][mSpinner.getSelectedItemPosition()];
        }
        String type = Dang.rongyuTitle[level];
        String mBiaoti;
        // An empty title box falls back to the category name, so a title part is always sent.
        if (TextUtils.isEmpty(biaoti.getText())) {
            mBiaoti = type;
        } else{
            mBiaoti = biaoti.getText().toString();
        }

        // Checks run in this order and stop at the first miss: remarks must be filled in, then at
        // least one image must be attached.
        if (TextUtils.isEmpty(beizhu.getText())) {
            Toast.makeText(getApplicationContext(), "请填入备注", Toast.LENGTH_SHORT).show();
            return;
        }
        String mBeizhu = beizhu.getText().toString();

        if (mAddRongyuImageAdapter.getBitmaps().size() == 0) {
            Toast.makeText(getApplicationContext(), "请上传材料", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Every form field is plain text; level is the empty string for level 6.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("type", type)
                .addFormDataPart("title", mBiaoti)
                .addFormDataPart("level", mLevel)
                .addFormDataPart("beizhu", mBeizhu);
        // Whether there is one bitmap or several, each becomes its own part under field "img" with
        // file name "icon.jpg"; the one-image branch yields the same single part the loop would.
        // Bitmaps are re-encoded as JPEG at quality 100 and sent as application/octet-stream.
        if (mAddRongyuImageAdapter.getBitmaps().size() == 1) {
            Bitmap bitmap = mAddRongyuImageAdapter.getBitmaps().get(0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapBytes = baos.toByteArray();
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("application/octet-stream"), bitmapBytes);
            MultipartBody.Part fileMultipart =
                    MultipartBody.Part.createFormData("img", "icon.jpg", requestFile);
            builder.addPart(fileMultipart);
        } else {
            for (Bitmap bitmap : mAddRongyuImageAdapter.getBitmaps()){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bitmapBytes = baos.toByteArray();
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("application/octet-stream"), bitmapBytes);
                MultipartBody.Part fileMultipart =
                        MultipartBody.Part.createFormData("img", "icon.jpg", requestFile);
                builder.addPart(fileMultipart);
            }
        }


        AddApi api = retrofit.create(AddApi.class);
        // The whole multipart form is the request body, so its boundary and parts go out exactly
        // as built above.
        Call<ResponseBean> postImageRequest = api.getCell(builder.build());
        // The button stays disabled while the request is in flight, so a second tap cannot post
        // the record twice; both callbacks enable it again.
        zengjia.setEnabled(false);
        avi.show();
        postImageRequest.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {

                zengjia.setEnabled(true);
                avi.hide();
                ResponseBean responseModel = response.body();
                // Status 1 closes the form. Any other status shows the server's errmsg (an HTTP
                // error, which has no body, its status message) and keeps the input for another try.
                if (responseModel != null && responseModel.getStatus() == 1) {
                    Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), responseModel == null ? response.message() : responseModel.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
                zengjia.setEnabled(true);


            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {

                // A network failure keeps all input so the user can submit again.
                avi.hide();
                zengjia.setEnabled(true);
                Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }


        });
    }


    /**
     * The relative path is joined to base_url; the body is the complete multipart form built in
     * zengjia.
     */
    public interface AddApi {
        @POST("user/add_honor")
        Call<ResponseBean> getCell(@Body RequestBody file);
    }


}
