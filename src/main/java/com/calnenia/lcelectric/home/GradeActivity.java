/*
 * Scores a meeting: the user enters a score and a basis text and attaches at least one image from
 * the gallery or the camera. Images are compressed and kept in the grid adapter's bitmap list.
 * Submitting posts a multipart form with the token, act_id, uid, reason, score and JPEG images. A
 * status of 1 closes the screen. The submit button stays disabled while a request is in flight.
 */
package com.calnenia.lcelectric.home;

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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.AddRongyuImageAdapter;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.ImageToos;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GradeActivity extends NavigationActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult whether a result came from the camera or the
     * gallery.
     */
    private final int OPEN_RESULT = 1;
    private final int PICK_RESULT = 2;
    GridView mGridView;
    private String userIDs, act_ID;
    private AddRongyuImageAdapter mAddRongyuImageAdapter;
    private EditText fenshu, yiju;
    private Button tijiao;
    private Intent intent;
    private Menu menu;
    private PopupMenu popupMenu;
    private AVLoadingIndicatorView avi;

    public static Intent creatIntent(Context context, String dafenIds, String actId) {
        Intent intent = new Intent(context, GradeActivity.class);
        intent.putExtra("dafenids", dafenIds);
        intent.putExtra("act_ID", actId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        setTitle("会议打分");

        // The "dafenids" extra is later sent unchanged as the uid form field.
        userIDs = getIntent().getStringExtra("dafenids");
        act_ID = getIntent().getStringExtra("act_ID");

        fenshu = (EditText) findViewById(R.id.edittext_dafen_fenshu);
        yiju = (EditText) findViewById(R.id.edittext_dafen_yiju);


        mGridView = (GridView) findViewById(R.id.gridview_addrongyu_image);
        mAddRongyuImageAdapter = new AddRongyuImageAdapter(this);
        mGridView.setAdapter(mAddRongyuImageAdapter);

        tijiao = (Button) findViewById(R.id.button_dafen_tijiao);
        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tijaofenshu();
            }
        });
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The loading indicator stays hidden until a submit starts.
        avi.hide();
    }


    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer index into the grid. Unboxing a null tag
        // throws. An index at or past the bitmap count is the add slot, and a lower index removes
        // that image. With 2 images, tag 2 opens the picker and tag 0 removes the first image.
        int number = (int) v.getTag();
        if (number >= mAddRongyuImageAdapter.getBitmaps().size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The item order matters, because the switch maps index 0 to the gallery and index 1
            // to the camera.
            builder.setItems(new String[]{"选择照片", "拍照"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICK_RESULT);
                            break;
                        case 1:
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, OPEN_RESULT);
                            break;
                    }
                }
            });
            builder.create().show();
        } else {
            mAddRongyuImageAdapter.getBitmaps().remove(number);
            mAddRongyuImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_RESULT:
                if (resultCode == RESULT_OK) {
                    // The camera returns its image in the "data" extra, since no output URI was
                    // given.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    bitmap = ImageToos.compressImage(bitmap);
                    mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                    mAddRongyuImageAdapter.notifyDataSetChanged();
                }
                break;
            case PICK_RESULT:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        Bitmap bitmap = null;
                        try {
                            // If reading the image fails, only a toast is shown and no bitmap is
                            // added.
                            bitmap = ImageToos.getBitmapFormUri(this, imageUri);
                            bitmap = ImageToos.compressImage(bitmap);

                            mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                            mAddRongyuImageAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }


    private void tijaofenshu() {
        // The checks run in order. The first one that fails shows its toast and stops the submit.
        if (TextUtils.isEmpty(fenshu.getText())) {
            Toast.makeText(getApplicationContext(), "请输入分数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(yiju.getText())) {
            Toast.makeText(getApplicationContext(), "请输入依据", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAddRongyuImageAdapter.getBitmaps().size() == 0) {
            Toast.makeText(getApplicationContext(), "请上传材料", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AllApi.TijiaoApi tijiaoApi = retrofit.create(AllApi.TijiaoApi.class);
        // These fields go into every submit, whatever the number of images.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("act_id", act_ID)
                .addFormDataPart("uid", userIDs)
                .addFormDataPart("reason", yiju.getText().toString())
                .addFormDataPart("score", fenshu.getText().toString());

        // One image is sent under the field name "img". Two or more are each sent under "img[]".
        // Every part is named "icon.jpg".
        if (mAddRongyuImageAdapter.getBitmaps().size() == 1) {
            Bitmap bitmap = mAddRongyuImageAdapter.getBitmaps().get(0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each bitmap is re-encoded as JPEG at quality 100 just before upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            builder.addPart(MultipartBody.Part.createFormData("img", "icon.jpg", RequestBody.create(MediaType.parse("application/octet-stream"), photoBytes)));
        } else
            for (Bitmap bitmap : mAddRongyuImageAdapter.getBitmaps()) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photoBytes = baos.toByteArray();// 生成jpeg图片
                // 添加表单数据
                builder.addPart(MultipartBody.Part.createFormData("img[]", "icon.jpg", RequestBody.create(MediaType.parse("application/octet-stream"), photoBytes)));
            }
        Call<ResponseBean> call = tijiaoApi.getCell(builder.build());
        // The button is disabled to block a second submit. Both callbacks enable it again.
        tijiao.setEnabled(false);
        avi.show();
        call.enqueue(new retrofit2.Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                tijiao.setEnabled(true);
                avi.hide();
                ResponseBean message = response.body();
                // Success requires a non-null body with status 1. A non-2xx HTTP response yields a
                // null body and falls through to the failure toast.
                if (message != null && message.getStatus() == 1) {
                    Toast toast = Toast.makeText(getApplicationContext(), "打分成功！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The screen closes without setting a result.
                    finish();
                } else {
                    if (message != null && message.getMessage() != null) {
                        Log.d("error", message.getMessage());
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), "打分失败！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // On a network or parse failure the form stays as it is, so the user can submit
                // again.
                tijiao.setEnabled(true);
                avi.hide();
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
