/*
 * Drives the settings screen end to end against the stub server: opening it from the Me tab's
 * menu, clearing the cache, loading help (first with a staged HTTP failure), opening password
 * recovery, changing the phone number with an SMS code, and logging out to a fresh login task. A
 * second test walks the phone-change form through each refusal in turn. The settings screen stays
 * open while each child screen is opened from it and checked. The SMS code is read from the change
 * screen's private field by reflection instead of from a message.
 */
package com.calnenia.lcelectric.me;

import android.content.Intent;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.MeFragment;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.user.FindPwdActivity;
import com.calnenia.lcelectric.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void settingsChangeTheNumberShowHelpAndLogOut() throws Exception {
        final MainActivity main = login(LEVEL20);
        click(main, R.id.id_tab_bottom_setting);
        // The menu item clicked next belongs to the Me tab, so the test waits until that tab's
        // fragment, looked up by its class name as tag, is visible.
        waitFor("the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).isVisible();
            }
        });
        // clickMenuItem returns false when nothing handles the item, so this fails if the settings
        // entry is missing from the menu.
        assertTrue(shadowOf(main).clickMenuItem(R.id.me_setting_item));
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("设置", setting.getTitle().toString());

        click(setting, R.id.textView_setting_3);
        waitForToast("缓存已清除！");

        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("user/help_document");
        click(setting, R.id.textView_setting_5);
        // This first Help screen meets the staged failure; after waiting for the error the test
        // opens a second Help screen that loads normally.
        open(HelpActivity.class);
        MeMettingActivityTest.waitForServerError();
        click(setting, R.id.textView_setting_5);
        final HelpActivity help = open(HelpActivity.class);
        waitFor("the help text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "使用帮助".equals(((TextView) help.findViewById(R.id.textview_help_title)).getText().toString());
            }
        });
        assertTrue(((TextView) help.findViewById(R.id.textview_help_content)).getText().toString().startsWith("一、登录"));

        click(setting, R.id.textView_setting_2);
        open(FindPwdActivity.class);

        click(setting, R.id.textView_setting_1);
        ChangePhoneActivity change = open(ChangePhoneActivity.class);
        type(change, R.id.edittext_change_mobile, "13900000020");
        click(change, R.id.edittext_change_getyanzhengma);
        waitForToast("验证码发送成功，请注意查收！");
        // The code is read back from the screen rather than typed by hand, since the stub server
        // chooses it per request.
        type(change, R.id.edittext_change_yanzhengma, code(change));
        click(change, R.id.button_change_tijiao);
        waitForToast("手机号修改成功！");
        assertTrue(change.isFinishing());

        click(setting, R.id.button_settting);
        Intent out = nextStarted();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        // the login screen starts a task of its own, so Back from it leaves the app
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags keeps only those bits, so other flags on the intent do not
        // break the check while both must still be set.
        assertEquals(newTask, out.getFlags() & newTask);
        assertTrue(setting.isFinishing());

        // Logging in under the new number and reading it back from the saved token proves the
        // change reached the server and the stored session.
        login("13900000020");
        assertEquals("13900000020", TokenBean.getSaveToken().getUser().getMobile());
    }

    @Test
    public void aNewNumberNeedsItsOwnCodeAndAFreeNumber() throws Exception {
        login(LEVEL20);
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        click(change, R.id.edittext_change_getyanzhengma);
        waitForToast("请填入手机号");
        type(change, R.id.edittext_change_mobile, "1390000");
        click(change, R.id.button_change_tijiao);
        waitForToast("请检查手机号");
        // LEVEL10 passes the format check and is the number the code is requested for below.
        type(change, R.id.edittext_change_mobile, LEVEL10);
        click(change, R.id.button_change_tijiao);
        waitForToast("请先获取验证码");

        click(change, R.id.edittext_change_getyanzhengma);
        waitForToast("验证码发送成功，请注意查收！");
        String code = code(change);
        click(change, R.id.button_change_tijiao);
        waitForToast("请填入验证码");
        // Picks a code sure to differ from the real one: if the server sent 000000 the test types
        // 000001, otherwise 000000.
        type(change, R.id.edittext_change_yanzhengma, code.equals("000000") ? "000001" : "000000");
        click(change, R.id.button_change_tijiao);
        waitForToast("验证码错误");
        type(change, R.id.edittext_change_yanzhengma, code);
        // The right code under a different number is still refused, so the code stays bound to the
        // number it was sent to.
        type(change, R.id.edittext_change_mobile, "13900000021");
        click(change, R.id.button_change_tijiao);
        waitForToast("验证码错误");
        type(change, R.id.edittext_change_mobile, LEVEL10);
        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("user/change_mobile");
        click(change, R.id.button_change_tijiao);
        waitForToast("修改失败！");
        // With the SMS request staged to fail, the submit that follows is refused with the same
        // failure toast as the failed change.
        StubServer.failNext("smsnotify");
        click(change, R.id.edittext_change_getyanzhengma);
        waitForToast("手机号码有误！");
        click(change, R.id.button_change_tijiao);
        waitForToast("修改失败！");
    }

    /** The code the server answered (data.content), as the SMS would bring it. */
    private static String code(ChangePhoneActivity change) throws Exception {
        // getDeclaredField looks the field up by name and throws if it is renamed; setAccessible
        // lets the test read it although it is private.
        Field field = ChangePhoneActivity.class.getDeclaredField("yanzhengmaStr");
        field.setAccessible(true);
        return (String) field.get(change);
    }
}
