/*
 * Shows and uploads evidence images for one dang_zid, year and month, in one of two modes chosen
 * by the launching Intent. In add mode the user fills an AddRongyuImageAdapter with bitmaps from
 * the gallery or the camera through onClick and onActivityResult, and zengjia posts them all as
 * one multipart form. In view mode the button is hidden and loadImage fetches the stored images
 * into a RongyuImageApapter. Both requests send the saved token with the same three form fields
 * read in onCreate. A TokenException from either call opens LoginActivity and closes this screen.
 */
package com.calnenia.lcelectric.zhibu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.AddRongyuImageAdapter;
import com.calnenia.lcelectric.me.RongyuImageApapter;
import com.calnenia.lcelectric.model.MyException;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseImages;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.TokenException;
import com.calnenia.lcelectric.tools.ImageToos;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.user.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AddImageActivity extends NavigationActivity implements View.OnClickListener {

    /**
     * Extra key for the mode flag; the other three extras use literal keys that onCreate must
     * match.
     */
    private static final String IS_ADD = "is_add";
    @BindView(R.id.button_add_image)
    Button zengjia;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.gridview_addrongyu_image)
    GridView mGridView;
    private Menu menu;
    /**
     * Request codes that let onActivityResult tell a camera result (1) from a gallery result (2).
     */
    private final int OPEN_RESULT = 1;
    private final int PICK_RESULT = 2;
    /**
     * Only one of these two adapters is created, chosen by is_add in onCreate, and the other stays
     * null. Add-mode code reaches mAddRongyuImageAdapter only through the button or grid taps,
     * which are inert in view mode.
     */
    private AddRongyuImageAdapter mAddRongyuImageAdapter;
    private RongyuImageApapter rongyuImageApapter;
    private boolean is_add = false;
    private Intent intent;
    private PopupMenu popupMenu;
    private String dang_zid;
    private String year;
    private String month;

    /**
     * Packs the mode flag and the three request fields; onCreate reads them back under the same
     * keys, and year and month travel as strings and are sent unchanged.
     */
    public static Intent creatIntent(Context context, boolean is_add,String dangZid,String year,String month) {
        Intent intent = new Intent(context, AddImageActivity.class);
        intent.putExtra(IS_ADD, is_add);
        intent.putExtra("dang_zid",dangZid);
        intent.putExtra("year",year);
        intent.putExtra("month",month);
        return intent;
    }

    /**
     * Bound to the add button by AddImageActivity_ViewBinding; it only forwards to zengjia.
     */
    @OnClick(R.id.button_add_image)
    void tijiao() {
        zengjia();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);
        ButterKnife.bind(this);
        // The loading indicator stays hidden until an upload is in flight.
        avi.hide();
        is_add = getIntent().getBooleanExtra(IS_ADD, false);
        dang_zid = getIntent().getStringExtra("dang_zid");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        // Add mode keeps the button and starts with an empty grid; view mode hides it and asks the
        // server for the stored images straight away.
        if (is_add) {
            setTitle("添加作证图片");
            mAddRongyuImageAdapter = new AddRongyuImageAdapter(this);
            mGridView.setAdapter(mAddRongyuImageAdapter);
        } else {
            setTitle("查看作证图片");
            zengjia.setVisibility(View.GONE);
            rongyuImageApapter = new RongyuImageApapter(this);
            mGridView.setAdapter(rongyuImageApapter);
            loadImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A camera Intent without an output Uri returns a small Bitmap in the "data" extra; it
            // is compressed and appended, so it shows at the end of the grid.
            case OPEN_RESULT:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    bitmap = ImageToos.compressImage(bitmap);
                    mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                    mAddRongyuImageAdapter.notifyDataSetChanged();
                }
                break;
            case PICK_RESULT:
                if (resultCode == RESULT_OK) {
                    // The gallery returns a content Uri. It is decoded and then compressed the
                    // same way as a camera shot; one that cannot be read is not added.
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    if (uri != null) {
                        try {
                            bitmap = ImageToos.getBitmapFormUri(this, uri);
                            bitmap = ImageToos.compressImage(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            mAddRongyuImageAdapter.getBitmaps().add(bitmap);
                            mAddRongyuImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // In view mode taps on grid cells do nothing.
        if (!is_add) {
            return;
        }
        // Each clicked cell must carry its grid position as an Integer tag; the cast unboxes it.
        int position = (int) v.getTag();
        // A position at or past the end of the bitmap list opens the source chooser, and a lower
        // one removes that bitmap. With two bitmaps held, position 2 opens the chooser and
        // position 0 drops the first image, shifting the second down to 0.
        if (position >= mAddRongyuImageAdapter.getBitmaps().size()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item 0 opens the gallery (PICK_RESULT) and item 1 the camera (OPEN_RESULT); the
            // Intent is kept in the field only while it is started.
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
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            mAddRongyuImageAdapter.getBitmaps().remove(position);
            mAddRongyuImageAdapter.notifyDataSetChanged();
        }
    }

    public void zengjia() {
        // With no bitmaps a toast is shown and no request is made.
        if (mAddRongyuImageAdapter.getBitmaps().size() < 1) {
            Toast.makeText(this, "其选择图片上传", Toast.LENGTH_SHORT).show();
            return;
        }
        // A Retrofit instance is built for each upload from the base_url resource and the
        // project's converter; with no call adapter the interface returns a plain Call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .build();
        AddApi api = retrofit.create(AddApi.class);
        // The token is read from the saved TokenBean at the moment of upload, so a token saved
        // after this screen opened is used.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("dang_zid", dang_zid)
                .addFormDataPart("year", year)
                .addFormDataPart("month", month);
        // One image goes in a part named "imgs" and several go in repeated parts named "imgs[]".
        // For three bitmaps the body holds three "imgs[]" parts, each with the file name icon.jpg.
        if (mAddRongyuImageAdapter.getBitmaps().size() == 1) {
            Bitmap b = mAddRongyuImageAdapter.getBitmaps().get(0);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each bitmap is re-encoded as JPEG at quality 100 into memory, so the whole body is
            // held as byte arrays before sending.
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bits = bos.toByteArray();
            builder.addPart(MultipartBody.Part.createFormData("imgs", "icon.jpg", RequestBody.create(MediaType.parse("application/octet-stream")
                    , bits)));
        } else {
            for (Bitmap b : mAddRongyuImageAdapter.getBitmaps()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bits = bos.toByteArray();
                builder.addPart(MultipartBody.Part.createFormData("imgs[]", "icon.jpg", RequestBody.create(MediaType.parse("application/octet-stream")
                        , bits)));
            }
        }
        RequestBody requestBody = builder.build();
        Call<ResponseBean> call = api.getCell(requestBody);
        // The button is disabled and the indicator shown so a second tap cannot send the same
        // images again while this call runs; both callbacks undo this.
        zengjia.setEnabled(false);
        avi.show();
        // Retrofit on Android runs the request off the main thread and delivers these callbacks on
        // it, so they can touch views and finish the activity.
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                zengjia.setEnabled(true);
                avi.hide();
                ResponseBean body = response.body();
                // Status 1 is the only success value; the screen then closes. An HTTP error has
                // no body and is a failure.
                if (body != null && body.getStatus() == 1) {
                    Toast.makeText(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
                }
                zengjia.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                avi.hide();
                zengjia.setEnabled(true);
                t.printStackTrace();
                // The toast text starts as the throwable's message. Connection and timeout errors
                // replace it with a fixed text, and a MyException keeps its own message. A null
                // message shows no final toast.
                String str = t.getMessage();
                if (t instanceof ConnectException || t instanceof SocketTimeoutException
                        || t instanceof TimeoutException) {
                    str = "无法连接到服务器!";
                } else if (t instanceof MyException) {

                } else if (t instanceof TokenException) {
                    // A token failure also opens the login screen and closes this one, so the user
                    // signs in again before retrying.
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(AddImageActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
                if (str != null) {
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Posts the multipart body to contend/contend_add_pics; the converter factory turns the reply
     * into a ResponseBean.
     */
    public interface AddApi {
        @POST("contend/contend_add_pics")
        Call<ResponseBean> getCell(@Body RequestBody s);
    }

    /**
     * Sends the same token and three fields as zengjia, but without image parts, and fills the
     * view-mode grid from the reply.
     */
    public void loadImage() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .build();
        LoadApi api = retrofit.create(LoadApi.class);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("dang_zid", dang_zid)
                .addFormDataPart("year", year)
                .addFormDataPart("month", month)
                .build();
        Call<ResponseImages> call = api.getCell(requestBody);
        call.enqueue(new Callback<ResponseImages>() {
            @Override
            public void onResponse(Call<ResponseImages> call, Response<ResponseImages> response) {
                ResponseImages body = response.body();
                if (body != null && body.getStatus() == 1) {
                    // A success with a null or empty data list clears the grid and shows the
                    // no-images toast.
                    if (body.getData() == null || body.getData().size() == 0) {
                        rongyuImageApapter.setBitmaps(null);
                        Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The adapter gets its own ArrayList built from the reply's list.
                        rongyuImageApapter.setBitmaps(new ArrayList<>(body.getData()));
                    }
                    // Called on both success branches so the grid redraws after the list is set or
                    // cleared.
                    rongyuImageApapter.notifyDataSetChanged();
                } else {
                    // Any status other than 1, or an HTTP error with no body, is reported the same
                    // way as an empty result.
                    Toast.makeText(getApplicationContext(), "没有图片！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseImages> call, Throwable t) {
                // Errors are mapped to toasts exactly as in zengjia, including the move to
                // LoginActivity on a token failure.
                t.printStackTrace();
                String str = t.getMessage();
                if (t instanceof ConnectException || t instanceof SocketTimeoutException
                        || t instanceof TimeoutException) {
                    str = "无法连接到服务器!";
                } else if (t instanceof MyException) {

                } else if (t instanceof TokenException) {
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(AddImageActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
                if (str != null) {
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the form to contend/contend_pics; the converter turns the reply into ResponseImages,
     * whose data list feeds the grid.
     */
    public interface LoadApi {
        @POST("contend/contend_pics")
        Call<ResponseImages> getCell(@Body RequestBody s);
    }
}
