package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.widget.ImageView;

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
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.MeFragmentTest.meTab;
import static com.calnenia.lcelectric.home.MeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: editing the profile from the Me tab's avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    /** Taps the avatar, then the popup's item; returns the picker the screen asked for. */
    private static ShadowActivity.IntentForResult choosePhoto(EditUserInfoActivity edit, int item) throws Exception {
        click(edit, R.id.imageview_upload_icon);
        Field f = EditUserInfoActivity.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        ((PopupMenu) f.get(edit)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    private static ResponseUser.User profileHeld() throws Exception {
        return new Retrofit.Builder().baseUrl(StubServer.BASE).addConverterFactory(GsonConverterFactory.create())
                .build().create(MeFragment.Api.class).getCell(TokenBean.getSaveToken().getToken()).execute().body().getData();
    }

    /** The user leaves the screen and comes back to it. */
    static void comeBack(Activity activity) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(activity);
        i.callActivityOnStop(activity);
        i.callActivityOnRestart(activity);
        i.callActivityOnStart(activity);
        i.callActivityOnResume(activity);
    }

    static Bitmap picture() {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void changesTheAvatarFromTheAlbumAndTheEducationAndTheHeaderFollows() throws Exception {
        final MainActivity main = login(LEVEL30);
        meTab(main, "李明");
        click(main, R.id.imageView_me_icon);
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        assertEquals("编辑个人信息", edit.getTitle().toString());
        assertEquals("男", text(edit, R.id.radioGroup_upload_info_gender));
        assertEquals("党支部书记", text(edit, R.id.spinner_upload_info_dnzw));
        assertEquals("综合党支部", text(edit, R.id.spinner_upload_info_dzb));
        assertEquals("第一党小组", text(edit, R.id.spinner_upload_info_dxz));
        assertEquals("本科", text(edit, R.id.edittext_upload_info_education));

        ShadowActivity.IntentForResult pick = choosePhoto(edit, R.id.photo_library);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(png.toByteArray());
            }
        });
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        type(edit, R.id.edittext_upload_info_education, "硕士");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("信息修改成功！");
        assertTrue(edit.isFinishing());
        ResponseUser.User held = profileHeld();
        assertEquals("硕士", held.getWork_xueli());
        assertTrue(held.getAvatar().startsWith(StubServer.BASE + "uploads/"));

        comeBack(main);
        final String avatar = held.getAvatar();
        waitFor("the header's fresh profile", () -> {
            click(main, R.id.imageView_me_icon);
            ResponseUser.User shown = nextStarted().getExtras().getParcelable("userinfo");
            return avatar.equals(shown.getAvatar()) && "硕士".equals(shown.getWork_xueli());
        });
    }

    @Test
    public void emptyFieldsAreRefusedAndACameraPictureBecomesTheAvatar() throws Exception {
        MainActivity main = login(LEVEL10);
        meTab(main, "刘洋");
        click(main, R.id.imageView_me_icon);
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        type(edit, R.id.edittext_upload_info_job_title, "");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("内容不能为空");
        assertFalse(edit.isFinishing());

        ShadowActivity.IntentForResult camera = choosePhoto(edit, R.id.photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap shot = picture();
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertSame(shot, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imageview_upload_icon)).getDrawable()).getBitmap());
        type(edit, R.id.edittext_upload_info_job_title, "工程师");
        click(edit, R.id.Button_uplod_info_next);
        waitForToast("信息修改成功！");
        ResponseUser.User held = profileHeld();
        assertEquals("工程师", held.getWork_zhicheng());
        assertEquals("营业厅", held.getWork_gangwei());
        assertTrue(held.getAvatar().startsWith(StubServer.BASE + "uploads/"));
    }
}
