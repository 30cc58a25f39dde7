/*
 * Robolectric tests of the branch self-review screen, ZBDafenActivity, run against the stub
 * server. The first test drives the web page's file input through the screen's bottom sheet: it
 * cancels, picks from the album, and takes a camera shot. It then submits the form and checks
 * through pics() that the image was stored. The second test adds evidence images from the
 * self-review menu and views them from the branch tab's row, including a failed request and an
 * expired token. The chosen and tab fields carry the latest file-chooser answer and the contest
 * fragment between the helpers and the tests.
 */
package com.calnenia.lcelectric.zhibu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.ZhibuFragment;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.web.ZpWebChromeClient;
import com.calnenia.lcelectric.user.LoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.YearMonth;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.Request;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.ZhibuFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8: the contest page's file input and the evidence images behind its menu. */
@RunWith(RobolectricTestRunner.class)
public class ZBDafenActivityTest {
    /**
     * The month before the current one; evidence() expects its year and month as extras and pics()
     * queries with them, so a run in a January expects the previous year and month 12.
     */
    private final YearMonth prev = YearMonth.now().minusMonths(1);
    /**
     * chooseFile sets this to an empty array, so a later null proves the callback was answered
     * with null rather than left untouched.
     */
    private Uri[] chosen;
    /**
     * Set by selfReviewPage when the contest fragment appears; the evidence test reads its month
     * list from it.
     */
    private Fragment tab;

    @Before
    public void setUp() {
        // Runs before every test, so the state freshServer sets up is renewed for each one.
        freshServer();
    }

    /** Robolectric has no WebView provider; this is what Chromium's parseResult answers. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A result other than RESULT_OK, or no data Intent, gives a null Uri. For example,
            // RESULT_CANCELED gives null, while RESULT_OK with a content Uri gives that Uri.
            Uri uri = resultCode != Activity.RESULT_OK || data == null ? null : data.getData();
            // A null Uri is answered with a null array, not an empty one, which is what the cancel
            // assertions rely on.
            return uri == null ? null : new Uri[]{uri};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void thePagesFileInputTakesAnAlbumPickOrACameraShotOrIsCancelled() throws Exception {
        ZBDafenActivity page = selfReviewPage();
        WebView web = page.findViewById(R.id.webview_dafen);
        Dialog sheet = chooseFile(web);
        sheet.findViewById(R.id.tv_select_pictrue_cancel).performClick();
        // Runs the main-thread work the click posted, so the callback and dismissal have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must answer the callback with null, replacing the empty array chooseFile
        // left, and close the sheet.
        assertTrue(chosen == null && !sheet.isShowing());
        // the single-Uri file input is answered too when its sheet is cancelled
        Uri[] single = {Uri.EMPTY};
        ((ZpWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(value -> single[0] = value, "image/*");
        // The single-Uri call opens its own sheet, the latest dialog; cancelling it must turn
        // single[0] from Uri.EMPTY into null.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_pictrue_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(single[0]);

        sheet = chooseFile(web);
        sheet.findViewById(R.id.tv_select_pictrue_album).performClick();
        Intent pick = nextStarted();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The album Intent is answered as RESULT_OK with the photo; through the parseResult shadow
        // this becomes the one-element array checked next.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen);
        assertFalse(sheet.isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        sheet = chooseFile(web);
        sheet.findViewById(R.id.tv_select_pictrue_camera).performClick();
        // With no camera feature reported, tapping the camera only toasts; the next line turns the
        // feature on so the second tap starts a capture.
        waitForToast("设备无摄像头");
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        sheet.findViewById(R.id.tv_select_pictrue_camera).performClick();
        Intent shot = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // No camera app runs here, so the test writes the shot itself to the file the capture
        // Intent named in EXTRA_OUTPUT.
        File taken = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(taken);
        Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A camera result carries no data Intent, so the screen must take the picture from the
        // output file. It hands the callback a Uri of a file named with the compress_ prefix.
        shadowOf(page).receiveResult(shot, Activity.RESULT_OK, null);
        File sent = new File(chosen[0].getPath());
        assertTrue(sent.exists() && sent.getName().startsWith("compress_") && !sheet.isShowing());

        // The form is posted with the compressed file as img; a reply containing alert("1") is the
        // success the page expects.
        assertTrue(submit(web, "content", "按时召开支部党员大会", "self_score", "90", "img", sent).contains("alert(\"1\")"));
        // Asking the server directly confirms the upload left an /uploads/ path among the stored
        // pictures.
        assertTrue(pics().contains("/uploads/"));
    }

    @Test
    public void evidenceImagesAreAddedOnTheSelfReviewAndViewedFromTheBranchesRow() throws Exception {
        ZBDafenActivity page = selfReviewPage();
        ExpandableListView list = tab.getView().findViewById(R.id.zhibu_list);
        // Row (0, 0) can only be clicked once the month groups have loaded.
        waitFor("the months", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Opened from the branch row, the menu offers only viewing; with nothing stored yet the
        // images screen toasts and hides its upload button.
        AddImageActivity view = evidence(openPage(clickRow(list, 0, 0)), "查看作证图片");
        waitForToast("没有图片！");
        assertEquals(View.GONE, view.findViewById(R.id.button_add_image).getVisibility());

        AddImageActivity add = evidence(page, "添加作证图片");
        // Tapping upload before any image is chosen only toasts and sends nothing.
        click(add, R.id.button_add_image);
        waitForToast("其选择图片上传");
        GridView grid = add.findViewById(R.id.gridview_addrongyu_image);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        // Reading the photo Uri will yield the 40 by 30 PNG, while the file Uri on the next line
        // points at nothing. Later the branch row shows two stored images, so only two of these
        // three answers end up uploaded.
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        addImage(add, grid, 0, new Intent().setData(Uri.parse("file:///sdcard/gone.png")));
        addImage(add, grid, 0, new Intent().setData(photo));
        // The camera answer carries its picture as a Bitmap in the data extra.
        addImage(add, grid, 1, new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        assertEquals(3, grid.getAdapter().getCount());
        // The first upload is made to fail, so it must toast failure and leave the screen open;
        // the second must succeed and finish it.
        StubServer.failNext("contend/contend_add_pics");
        click(add, R.id.button_add_image);
        waitForToast("操作失败！");
        click(add, R.id.button_add_image);
        waitForToast("操作成功！");
        assertTrue(add.isFinishing());

        GridView shown = evidence(openPage(clickRow(list, 0, 0)), "查看作证图片").findViewById(R.id.gridview_addrongyu_image);
        // The stored images load asynchronously, so the count is polled until both appear.
        waitFor("the two stored images", () -> shown.getAdapter().getCount() == 2);
        // A failed picture request must end in the same empty-list toast as having no images.
        StubServer.failNext("contend/contend_pics");
        evidence(openPage(clickRow(list, 0, 0)), "查看作证图片");
        waitForToast("没有图片！");

        // Keeps the saved user but replaces the token with one the server rejects. The next
        // request must then report an expired login and start LoginActivity.
        TokenBean.save(new Gson().fromJson("{\"token\":\"gone\",\"user\":" + new Gson().toJson(TokenBean.getSaveToken().getUser()) + "}", TokenBean.class));
        evidence(openPage(clickRow(list, 0, 0)), "查看作证图片");
        waitForToast("登录已过期，请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The add cell, then 选择照片 (0) or 拍照 (1), answered with the given result. */
    private static void addImage(AddImageActivity add, GridView grid, int source, Intent result) {
        // Lets the grid lay out its children; its last child is the cell that adds an image.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.select_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        // Answers whatever Intent the chosen item started with the given result.
        shadowOf(add).receiveResult(nextStarted(), Activity.RESULT_OK, result);
    }

    private ZBDafenActivity selfReviewPage() {
        MainActivity main = login(LEVEL30);
        click(main, R.id.id_tab_bottom_zhibu);
        String name = ZhibuFragment.class.getName();
        // The fragment is looked up by its class-name tag and polled until the tab switch has
        // added it.
        waitFor("the contest tab", () -> (tab = main.getSupportFragmentManager().findFragmentByTag(name)) != null);
        tab.getView().findViewById(R.id.leftBtn).performClick();
        return open(ZBDafenActivity.class);
    }

    /** The page's file input, as the WebView hands it to the screen's chrome client. */
    private Dialog chooseFile(WebView web) {
        chosen = new Uri[0];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
        // Calls the screen's chrome client as the page's file input would, storing the answer in
        // chosen.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen = value, params);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The screen must answer with a BottomSheetDialog that is already showing.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        return sheet;
    }

    private AddImageActivity evidence(ZBDafenActivity page, String title) {
        // A RoboMenu lets the test inflate and use the menu without a toolbar; the title of item 0
        // tells whether the screen adds or views images.
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals(title, menu.getItem(0).getTitle().toString());
        page.onOptionsItemSelected(menu.getItem(0));
        AddImageActivity images = open(AddImageActivity.class);
        assertEquals(title, images.getTitle().toString());
        Intent extras = images.getIntent();
        // Expects dang_zid 1 and last month, so a run in March compares against "1 <that year> 2".
        assertEquals("1 " + prev.getYear() + " " + prev.getMonthValue(), extras.getStringExtra("dang_zid") + " "
                + extras.getStringExtra("year") + " " + extras.getStringExtra("month"));
        return images;
    }

    private String pics() throws Exception {
        // Posts the token with the same branch and month that evidence() checks, and returns the
        // reply body.
        return http(new Request.Builder().url(BASE + "contend/contend_pics").post(new FormBody.Builder().add("token", token())
                .add("dang_zid", "1").add("year", String.valueOf(prev.getYear())).add("month", String.valueOf(prev.getMonthValue())).build()));
    }
}
