/*
 * Drives the profile editor opened from the Me tab's avatar and checks both what the server stores
 * and what the header shows afterwards. Each test logs a user in, opens the editor with
 * editProfile, feeds a photo through choosePhoto, edits a field and submits with the next button.
 * profileHeld then reads the stored profile straight from the server with the saved token, so the
 * assertions do not rely on the screen's own copy. comeBack and picture are public helpers that
 * the honour and audit tests also import.
 */
package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.MeFragment;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.MeFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10: editing the profile from the Me tab's avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    /** The user leaves the screen and comes back to it. */
    static void comeBack(Activity activity) {
        // Runs the lifecycle in the order a real leave-and-return follows (pause, stop, restart,
        // start, resume), so any reload a screen does in those callbacks runs as on a device.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(activity);
        i.callActivityOnStop(activity);
        i.callActivityOnRestart(activity);
        i.callActivityOnStart(activity);
        i.callActivityOnResume(activity);
    }

    static Bitmap picture() {
        // A blank 40 by 30 ARGB_8888 bitmap; only its presence matters, as the camera's "data"
        // extra or as PNG bytes for an album pick.
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    /** Taps the avatar, then the popup's item, and answers the picker the screen started. */
    private static void choosePhoto(EditUserInfoActivity edit, int item, String action, Intent answer) throws Exception {
        click(edit, R.id.imageview_upload_icon);
        // The popup is a private field of the screen, so it is read by reflection; renaming that
        // field makes this lookup throw NoSuchFieldException.
        Field popup = EditUserInfoActivity.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(edit)).getMenu().performIdentifierAction(item, 0);
        // Takes the intent that the menu item started for a result; checking its action proves the
        // right picker (album pick or camera capture) was asked for before RESULT_OK and the
        // answer go back.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, answer);
    }

    private static ResponseUser.User profileHeld() throws Exception {
        return server().create(MeFragment.Api.class).getCell(TokenBean.getSaveToken().getToken()).execute().body().getData();
    }

    private static EditUserInfoActivity editProfile(MainActivity main, String name) {
        meTab(main, name);
        click(main, R.id.imageView_me_icon);
        return open(EditUserInfoActivity.class);
    }

    @Test
    public void changesTheAvatarFromTheAlbumAndTheEducationAndTheHeaderFollows() throws Exception {
        final MainActivity main = login(LEVEL30);
        EditUserInfoActivity edit = editProfile(main, "李明");
        assertEquals("男", text(edit, R.id.radioGroup_upload_info_gender));
        assertEquals("综合党支部", text(edit, R.id.spinner_upload_info_dzb));
        assertEquals("本科", text(edit, R.id.edittext_upload_info_education));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on every open, so the screen can open the content URI
        // more than once and still read the whole PNG.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        choosePhoto(edit, R.id.photo_library, Intent.ACTION_PICK, new Intent().setData(photo));
        type(edit, R.id.edittext_upload_info_education, "硕士");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("信息修改成功！");
        assertTrue(edit.isFinishing());
        ResponseUser.User held = profileHeld();
        assertEquals("硕士", held.getWork_xueli());
        assertTrue(held.getAvatar().startsWith(StubServer.BASE + "uploads/"));

        comeBack(main);
        // Each attempt taps the header icon and reads the "userinfo" parcelable that the tap
        // starts the editor with; the wait ends only when that copy carries the stored avatar and
        // 硕士.
        waitFor("the header's fresh profile", () -> {
            click(main, R.id.imageView_me_icon);
            ResponseUser.User shown = nextStarted().getExtras().getParcelable("userinfo");
            return held.getAvatar().equals(shown.getAvatar()) && "硕士".equals(shown.getWork_xueli());
        });
    }

    @Test
    public void emptyFieldsAreRefusedAndACameraPictureBecomesTheAvatar() throws Exception {
        EditUserInfoActivity edit = editProfile(login(LEVEL10), "刘洋");
        // Blanking a single field is enough for the screen to refuse the submit, toast 内容不能为空 and
        // stay open.
        type(edit, R.id.edittext_upload_info_job_title, "");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("内容不能为空");
        assertFalse(edit.isFinishing());

        choosePhoto(edit, R.id.photograph, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", picture()));
        type(edit, R.id.edittext_upload_info_job_title, "工程师");
        // Only the next update_profile request fails: the screen toasts 修改信息失败！ and stays open,
        // and the retry below succeeds without anything being typed again.
        StubServer.failNext("user/update_profile");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("修改信息失败！");
        assertFalse(edit.isFinishing());
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("信息修改成功！");
        ResponseUser.User held = profileHeld();
        assertEquals("工程师", held.getWork_zhicheng());
        // A field this test never edited still reads 营业厅 after the update.
        assertEquals("营业厅", held.getWork_gangwei());
        assertTrue(held.getAvatar().startsWith(StubServer.BASE + "uploads/"));
    }
}
