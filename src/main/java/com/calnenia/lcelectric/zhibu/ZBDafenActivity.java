/*
 * Hosts a web page for branch scoring, loaded from a URL passed in the Intent, and links the page
 * to native pickers. When the page asks for a file, ZpWebView hands over a single-Uri or a Uri[]
 * callback, and a bottom sheet offers album, camera or cancel. onActivityResult answers the
 * pending callback and dismisses the sheet, and the dismiss listener answers null for any callback
 * still open. A JavaScript alert of "1" closes the screen with result 101, and other alerts become
 * toasts. The options menu opens AddImageActivity in add or view mode for the same dang_zid, year
 * and month.
 */
package com.calnenia.lcelectric.zhibu;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.tools.PhotoUtils;
import com.calnenia.lcelectric.tools.web.ZpImageUtils;
import com.calnenia.lcelectric.tools.web.ZpWebChromeClient;
import com.calnenia.lcelectric.tools.web.ZpWebView;

import java.io.File;

public class ZBDafenActivity extends NavigationActivity {
    /**
     * Extra key for the page URL; the other extras use literal keys.
     */
    private static final String WENZHAN_URL = "WENZHAN_URL";
    /**
     * Request codes for the Lollipop-and-later file chooser (100), the generic content picker
     * (101) and the camera (102 below).
     */
    public static final int REQUEST_SELECT_FILE_CODE = 100;
    private static final int REQUEST_FILE_CHOOSER_CODE = 101;
    private ZpWebView mWebView;
    private String wenzhang_url = "";
    /**
     * At most one callback of each kind is pending. Each is answered once, with a value or null,
     * and then set to null.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsgs;
    private boolean add_image = false;
    private BottomSheetDialog selectPicDialog;
    /**
     * Set when the camera opens and read when its result returns.
     */
    private File mFileFromCamera;

    private static final int REQUEST_FILE_CAMERA_CODE = 102;
    /**
     * 图片上传的默认压缩值
     */
    public static final int IMAGE_COMPRESS_SIZE_DEFAULT = 400;
    /**
     * 图片压缩的最小宽高
     */
    public static final int COMPRESS_MIN_WIDTH = 675;
    public static final int COMPRESS_MIN_HEIGHT = 900;
    private Uri imageUri;
    private String dang_zid;
    private String year;
    private String month;
    private String title;

    public static Intent creatIntent(Context context, String wenzhang_url,boolean add_image,String dang_zid,String year,String month,String title) {
        Intent intent = new Intent(context, ZBDafenActivity.class);
        intent.putExtra(WENZHAN_URL, wenzhang_url);
        intent.putExtra("add_image", add_image);
        intent.putExtra("dang_zid",dang_zid);
        intent.putExtra("year",year);
        intent.putExtra("month",month);
        intent.putExtra("title",title);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dafen_web);
        title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to the default scoring title.
        if(title!=null&&!"".equals(title)){
            setTitle(title);
        }else{
            setTitle("支部争先打分");
        }
        wenzhang_url = getIntent().getStringExtra(WENZHAN_URL);
        add_image = getIntent().getBooleanExtra("add_image",false);
        dang_zid = getIntent().getStringExtra("dang_zid");
        year =  getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        mWebView = (ZpWebView) findViewById(R.id.webview_dafen);
        // Passing MyWebViewChromeClient routes the page's JavaScript alerts to onJsAlert below.
        mWebView.initWebView(new MyWebViewChromeClient());
        mWebView.setOpenFileChooserCallBack(new ZpWebChromeClient.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMsg = uploadMsg;
                showSelectPictrueDialog(0, null);
            }

            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier Uri[] callback that was never answered gets null before it is
                // replaced, so the page's old request is not left open.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                showSelectPictrueDialog(1, fileChooserParams);
            }
        });
        mWebView.loadUrl(wenzhang_url);
        Log.e("001url:",wenzhang_url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with id 1, whose label follows add_image, so it reads as add or view to
        // match the mode AddImageActivity will open in.
        menu.add(0, 1, 0, add_image ? "添加作证图片" : "查看作证图片");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than id 1 go to the parent class.
        if (item.getItemId() != 1) return super.onOptionsItemSelected(item);
        startActivity(AddImageActivity.creatIntent(this, add_image, dang_zid, year, month));
        pushAnimation();
        return true;
    }

    private class MyWebViewChromeClient extends ZpWebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (message != null) {
                if ("1".equals(message)) {
                    ZBDafenActivity.this.setResult(101);
                    finish();
                    popAnimation();
                } else {
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                }
            }
            result.cancel();
            return true;
        }
    }

    /**
     * 选择图像弹窗
     */
    private void showSelectPictrueDialog(final int tag, final WebChromeClient.FileChooserParams fileChooserParams) {
        // A new sheet is built on each request; the field keeps the latest so onActivityResult can
        // dismiss it.
        selectPicDialog = new BottomSheetDialog(this, R.style.Dialog_NoTitle);
        // Closing the dialog without a choice answers the pending callback with null. Success
        // paths clear the callback before dismissing, so no second answer is sent.
        selectPicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null;
                }
            }
        });

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_select_pictrue, null);
        TextView album = (TextView) dialogView.findViewById(R.id.tv_select_pictrue_album);
        TextView camera = (TextView) dialogView.findViewById(R.id.tv_select_pictrue_camera);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tv_select_pictrue_cancel);

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                // Tag 0 (single-Uri callback) opens a generic chooser for any openable file. Tag 1
                // uses the Intent built from the page's FileChooserParams, which reflects the
                // input's accept types.
                if (tag == 0) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER_CODE);
                } else {
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the Intent, the callback gets null at once. The
                        // dismiss listener then finds nothing pending.
                        mUploadMsgs.onReceiveValue(null);
                        mUploadMsgs = null;
                        selectPicDialog.dismiss();
                    }
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path leaves the sheet open; it is dismissed when the camera result
                // returns.
                takeCameraPhoto();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicDialog.dismiss();
            }
        });

        selectPicDialog.setContentView(dialogView);
        selectPicDialog.show();
    }

    /**
     * 调用系统相机进行拍照
     */
    public void takeCameraPhoto() {
        // 判断摄像头是否可用
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(ZBDafenActivity.this, "设备无摄像头", Toast.LENGTH_SHORT).show();
            return;
        }
        // The returned File is the one takePictureFromCamera checks when code 102 comes back.
        mFileFromCamera = PhotoUtils.openCrame(ZBDafenActivity.this, REQUEST_FILE_CAMERA_CODE);
    }

    /**
     * 图片选择回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // 从相册选择图片回调
            case REQUEST_SELECT_FILE_CODE:
                // Below Lollipop this case does nothing, since only the Uri[] callback path uses
                // this code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMsgs == null) {
                        return;
                    }
                    // parseResult gives null when the chooser was cancelled, so the page receives
                    // null in that case.
                    Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    mUploadMsgs.onReceiveValue(uris);
                    mUploadMsgs = null;
                    selectPicDialog.dismiss();
                }
                break;
            case REQUEST_FILE_CHOOSER_CODE:
                // With no pending callback the result is ignored and the sheet is left as it is.
                if (mUploadMsg == null) {
                    return;
                }
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
                selectPicDialog.dismiss();
                break;
            case REQUEST_FILE_CAMERA_CODE:
                // Runs for any result code. If no photo file exists, nothing is sent here, and the
                // dismiss that follows answers the pending callback with null.
                takePictureFromCamera();
                selectPicDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 压缩拍照后的图片并返回回调
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void takePictureFromCamera() {
        // 判断拍照后文件是否存在
        if (mFileFromCamera != null && mFileFromCamera.exists()) {
            String picPath = mFileFromCamera.getAbsolutePath();

            // Writes a compressed copy using the 675 by 900 minimum size and the default value of
            // 400; the copy, not the original shot, is what the page receives.
            File file = ZpImageUtils.compressImage(ZBDafenActivity.this, picPath,
                    COMPRESS_MIN_WIDTH, COMPRESS_MIN_HEIGHT, IMAGE_COMPRESS_SIZE_DEFAULT);

            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the compressed file so it appears in the device
            // gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            Uri imageUri = Uri.fromFile(file);
            if (mUploadMsg != null) {
                // Both callbacks get the file Uri of the compressed copy.
                mUploadMsg.onReceiveValue(imageUri);
                mUploadMsg = null;
            }
            if (mUploadMsgs != null) {
                mUploadMsgs.onReceiveValue(new Uri[]{imageUri});
                mUploadMsgs = null;
            }
        }
    }

}
