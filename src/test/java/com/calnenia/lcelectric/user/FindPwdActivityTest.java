/*
 * Tests password recovery from the login screen: request an SMS code for a number, submit it with
 * the new password typed twice, then confirm that the old password is refused and the new one logs
 * in. The second test sends the form through each refusal in order, from an empty number to a code
 * requested for a different number. The code is taken from the screen's private field by
 * reflection, as the stub server chooses it.
 */
package com.calnenia.lcelectric.user;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textview_login_findpwd);
        FindPwdActivity find = open(FindPwdActivity.class);
        assertEquals("找回密码", find.getTitle().toString());

        type(find, R.id.edittext_findpwd_mobile, LEVEL10);
        click(find, R.id.button_findpwd_code);
        waitForToast("验证码发送成功，请注意查收！");
        type(find, R.id.edittext_findpwd_code, code(find));
        type(find, R.id.edittext_findpwd_pwd1, "abc789");
        type(find, R.id.edittext_findpwd_pwd2, "abc789");
        click(find, R.id.button_findpwd_submit);
        waitForToast("密码修改成功！");
        assertTrue(find.isFinishing());

        // The old password is now refused and no screen is started; abc789 reaches MainActivity.
        logIn(LEVEL10, PASSWORD);
        waitForToast("手机号或密码错误");
        assertNull(nextStarted());
        logIn(LEVEL10, "abc789");
        open(MainActivity.class);
    }

    @Test
    public void theNumberTheCodeAndThePasswordsAreChecked() throws Exception {
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        click(find, R.id.button_findpwd_code);
        waitForToast("请填入手机号");
        // A ten-digit number starting with 2 fails the format check.
        type(find, R.id.edittext_findpwd_mobile, "2380000001");
        click(find, R.id.button_findpwd_code);
        waitForToast("请检查手机号");
        type(find, R.id.edittext_findpwd_mobile, "13900000077");
        // Submitting a typed code before asking for one is refused.
        type(find, R.id.edittext_findpwd_code, "123456");
        click(find, R.id.button_findpwd_submit);
        waitForToast("请先获取验证码");

        click(find, R.id.button_findpwd_code);
        waitForToast("验证码发送成功，请注意查收！");
        String code = code(find);
        // A code sure to differ from the real one: 000001 when the server sent 000000, else
        // 000000.
        type(find, R.id.edittext_findpwd_code, code.equals("000000") ? "000001" : "000000");
        click(find, R.id.button_findpwd_submit);
        waitForToast("验证码输入有误");
        type(find, R.id.edittext_findpwd_code, code);
        type(find, R.id.edittext_findpwd_pwd1, "abc789");
        type(find, R.id.edittext_findpwd_pwd2, "abc788");
        click(find, R.id.button_findpwd_submit);
        waitForToast("两次输入密码不一致");
        type(find, R.id.edittext_findpwd_pwd2, "abc789");
        click(find, R.id.button_findpwd_submit);
        // Every check passes, but 13900000077 has no account.
        waitForToast("该手机号未注册");
        // The code was sent to the other number, so after switching to LEVEL10 the screen asks for
        // a new code.
        type(find, R.id.edittext_findpwd_mobile, LEVEL10);
        click(find, R.id.button_findpwd_submit);
        waitForToast("请先获取验证码");
    }

    /** The code the server answered (data.content), as the SMS would bring it. */
    private static String code(FindPwdActivity find) throws Exception {
        // getDeclaredField throws if the field is renamed; setAccessible allows reading the
        // private value.
        Field field = FindPwdActivity.class.getDeclaredField("yanzhengma");
        field.setAccessible(true);
        return (String) field.get(find);
    }

    /**
     * Fills and submits the login form and nothing more; each caller checks what follows, a toast
     * or the next screen.
     */
    private static void logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_login_mobile, mobile);
        type(login, R.id.edittext_login_password, password);
        click(login, R.id.button_login);
    }
}
