/*
 * Walks self-registration from the login screen: the name dialog checks the roster,
 * UploadInfoActivity collects personal and party details plus an avatar photo, and SetPwdActivity
 * confirms the number with an SMS code and sets the password. The first test completes the path,
 * then logs in with the new account to check the saved user and the uploaded avatar. The second
 * test hits each refusal, including staged HTTP failures for the number check, the group list,
 * registration and the SMS request. Helpers below answer the name dialog, fill the form and answer
 * the camera intent, and a recursive search finds views inside dialogs and windows.
 */
package com.calnenia.lcelectric.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.MeFragmentTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void aRosterMemberRegistersWithAnAvatarAndTheNewAccountLogsIn() {
        LoginActivity login = startLogin();
        final UploadInfoActivity upload = registerAs(login, "杨帆");
        // The name given in the dialog is carried into the form.
        assertEquals("杨帆", ((TextView) upload.findViewById(R.id.textview_uploadinfo_name)).getText().toString());

        fillForm(upload, "13911110001");
        click(upload, R.id.textview_upload_info_rd_time);
        waitFor("the date picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DatePickerDialog;
            }
        });
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is July and the field shows 2001-07-01.
        date.updateDate(2001, 6, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the date shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2001-07-01".equals(((TextView) upload.findViewById(R.id.textview_upload_info_rd_time)).getText().toString());
            }
        });
        click(upload, R.id.Button_uplod_info_next);
        // Every other field is filled, so the missing avatar is what blocks the next step.
        waitForToast("请上传头像");
        takePhoto(upload);
        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("users/check_mobile_valid");
        click(upload, R.id.Button_uplod_info_next);
        waitForToast("手机号码不可用！");
        // With the staged failure used up, the same form goes through to the password screen.
        click(upload, R.id.Button_uplod_info_next);

        SetPwdActivity setPwd = open(SetPwdActivity.class);
        click(setPwd, R.id.button_set_pwd_MSM);
        waitForToast("验证码发送成功，请注意查收！");
        // yangzhengma is a field on the screen holding the code the server sent.
        type(setPwd, R.id.edittext_change_yanzhengma, setPwd.yangzhengma);
        type(setPwd, R.id.edittext_set_pwd_pwd1, PASSWORD);
        // Appending 9 makes the two passwords differ.
        type(setPwd, R.id.edittext_set_pwd_pwd2, PASSWORD + "9");
        click(setPwd, R.id.button_set_pwd_regist);
        waitForToast("两次输入密码不一致");
        type(setPwd, R.id.edittext_set_pwd_pwd2, PASSWORD);
        click(setPwd, R.id.button_set_pwd_regist);
        waitForToast("恭喜你，注册成功！");
        // A successful registration opens login and finishes the password screen.
        open(LoginActivity.class);
        assertTrue(setPwd.isFinishing());

        MainActivity main = login("13911110001");
        UserInfoBean user = TokenBean.getSaveToken().getUser();
        assertEquals("杨帆", user.getTruename());
        // The saved user carries the roster name and the party values chosen on the form.
        assertEquals("1", user.getDang_zid());
        assertEquals("10", user.getDang_level());
        meTab(main, "杨帆");
        click(main, R.id.imageView_me_icon);
        // The user info extra of the screen opened from the avatar holds a path under uploads/, so
        // the photo was stored.
        ResponseUser.User shown = nextStarted().getExtras().getParcelable("userinfo");
        assertTrue(shown.getAvatar(), shown.getAvatar().contains("uploads/"));
    }

    @Test
    public void theRosterTheNumberAndTheCodeAreChecked() {
        LoginActivity login = startLogin();
        // The roster check runs in order: an empty name, a name already registered and a name not
        // in the roster are each refused with their toast.
        askName(login, "");
        waitForToast("请输入真实姓名");
        askName(login, "王建国");
        waitForToast("该党员已注册，请直接登录");
        askName(login, "赵无名");
        waitForToast("党员名册中没有此姓名");

        UploadInfoActivity upload = registerAs(login, "朱琳");
        takePhoto(upload);
        // A seven-digit number fails the format check.
        fillForm(upload, "1391111");
        click(upload, R.id.Button_uplod_info_next);
        waitForToast("请检查手机号");
        // LEVEL10 already belongs to an account, so the number is refused as unavailable.
        type(upload, R.id.edit_text_upload_info_mobile, LEVEL10);
        click(upload, R.id.Button_uplod_info_next);
        waitForToast("手机号码不可用！");
        ((Spinner) upload.findViewById(R.id.spinner_upload_info_dnzw)).setSelection(0);
        type(upload, R.id.edit_text_upload_info_mobile, "13911110002");
        click(upload, R.id.Button_uplod_info_next);
        waitForToast("请选择党内职务");
        ((Spinner) upload.findViewById(R.id.spinner_upload_info_dnzw)).setSelection(2);
        // a branch whose groups fail to load gives no groups, and no crash
        StubServer.failNext("dangzhibu/dang_zu");
        Spinner branch = upload.findViewById(R.id.spinner_upload_info_dzb);
        Spinner groups = upload.findViewById(R.id.spinner_upload_info_dxz);
        // Picking branch 2 while its group request is staged to fail leaves the placeholder as the
        // first group; false skips the animation.
        branch.setSelection(2, false);
        waitFor("no groups", () -> "请选择党小组".equals(groups.getAdapter().getItem(0)));
        click(upload, R.id.Button_uplod_info_next);
        // Moving on is refused while the group list shows the placeholder, asking for the branch
        // again.
        waitForToast("党小组加载失败，请重新选择所在党支部");
        // Picking branch 1 loads real groups, which lets the form through.
        branch.setSelection(1, false);
        waitFor("the groups", () -> !"请选择党小组".equals(groups.getAdapter().getItem(0)));
        click(upload, R.id.Button_uplod_info_next);

        SetPwdActivity setPwd = open(SetPwdActivity.class);
        // A code typed before asking for one is refused.
        type(setPwd, R.id.edittext_change_yanzhengma, "123456");
        click(setPwd, R.id.button_set_pwd_regist);
        waitForToast("请先获取验证码");
        click(setPwd, R.id.button_set_pwd_MSM);
        waitForToast("验证码发送成功，请注意查收！");
        // A code sure to differ from the real one: 000001 when the server sent 000000, else
        // 000000.
        type(setPwd, R.id.edittext_change_yanzhengma, setPwd.yangzhengma.equals("000000") ? "000001" : "000000");
        click(setPwd, R.id.button_set_pwd_regist);
        waitForToast("验证码输入有误");
        type(setPwd, R.id.edittext_change_yanzhengma, setPwd.yangzhengma);
        click(setPwd, R.id.button_set_pwd_regist);
        // The right code with empty passwords is refused next.
        waitForToast("请输入密码");
        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("users/register");
        type(setPwd, R.id.edittext_set_pwd_pwd1, PASSWORD);
        type(setPwd, R.id.edittext_set_pwd_pwd2, PASSWORD);
        click(setPwd, R.id.button_set_pwd_regist);
        waitForToast("注册失败！");
        StubServer.failNext("smsnotify");
        click(setPwd, R.id.button_set_pwd_MSM);
        waitForToast("手机号码有误！");
    }

    private static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps 注册 and answers the dialog with the name. */
    private static void askName(LoginActivity login, String name) {
        click(login, R.id.textview_login_regist);
        // The newest dialog is the name prompt opened by the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by type in its view tree rather than by id.
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static UploadInfoActivity registerAs(LoginActivity login, String name) {
        askName(login, name);
        return open(UploadInfoActivity.class);
    }

    /** Fills every field but the avatar; picking the branch loads its groups. */
    private static void fillForm(final UploadInfoActivity upload, String mobile) {
        type(upload, R.id.edit_text_upload_info_location, "山东济南");
        type(upload, R.id.edit_text_upload_info_nation, "汉族");
        type(upload, R.id.edit_text_upload_info_mobile, mobile);
        ((Spinner) upload.findViewById(R.id.spinner_upload_info_dnzw)).setSelection(1);
        ((Spinner) upload.findViewById(R.id.spinner_upload_info_dzb)).setSelection(1);
        // Selecting a branch loads its groups, so the form waits until the group spinner has an
        // adapter whose first item is a real group, not the placeholder.
        waitFor("the groups of the branch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner groups = (Spinner) upload.findViewById(R.id.spinner_upload_info_dxz);
                return groups.getAdapter() != null && groups.getAdapter().getCount() > 0
                        && !"请选择党小组".equals(groups.getAdapter().getItem(0));
            }
        });
        type(upload, R.id.edittext_upload_info_job, "运维");
        type(upload, R.id.edittext_upload_info_education, "本科");
        type(upload, R.id.edittext_upload_info_job_title, "工程师");
    }

    /** Taps the avatar, picks 拍照 in its menu and answers the camera with a small picture. */
    private static void takePhoto(UploadInfoActivity upload) {
        click(upload, R.id.imageview_upload_icon);
        // The avatar menu is a view added to the window manager; the most recently added view
        // holds it, and its ListView gives the choices.
        ShadowWindowManagerImpl windows = Shadow.extract(upload.getWindowManager());
        List<View> views = windows.getViews();
        ListView menu = find(views.get(views.size() - 1), ListView.class);
        // Position 0 is the camera choice; the item's view is not needed, so null is passed.
        menu.performItemClick(null, 0, 0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Delivers the camera's result with an 8 by 8 bitmap in the data extra, the way the
        // capture intent returns a thumbnail.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Depth-first search: the view itself is checked first, then each child in order, and the
     * first match is returned; null means no view of that type in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
