/*
 * Covers the login screen: that it is the launcher entry, that an empty or wrong password is
 * refused with no screen started, and that a good login opens the main screen with its badge and
 * tabs. The back test swaps in a SecurityManager that turns System.exit into an exception, so the
 * second Back press can be checked without stopping the test JVM; the previous manager is put back
 * in finally.
 */
package com.calnenia.lcelectric.user;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.ZhibuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.concurrent.Callable;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void theLauncherIsTheLoginScreen() {
        // The package's launch intent must resolve to the login screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calnenia.lcelectric");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("登录", Robolectric.buildActivity(LoginActivity.class, launch).setup().get().getTitle().toString());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the number is typed, so the empty password is refused first.
        type(login, R.id.edittext_login_mobile, LEVEL30);
        click(login, R.id.button_login);
        waitForToast("请输入手机号和密码");
        type(login, R.id.edittext_login_password, "654321");
        click(login, R.id.button_login);
        waitForToast("手机号或密码错误");
        assertNull(nextStarted());
    }

    @Test
    public void logsInToTheFiveTabsWithTheBadgeAndLeavesOnTheSecondBack() {
        final MainActivity main = login(LEVEL30);
        assertEquals("党员积分管理平台", main.getTitle().toString());
        waitFor("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badge becomes visible some time after login, hence the wait.
                return main.budget.getVisibility() == View.VISIBLE;
            }
        });
        click(main, R.id.id_tab_bottom_zhibu);
        assertEquals("支部争先", main.getTitle().toString());
        waitFor("the contest tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(ZhibuFragment.class.getName()).isVisible();
            }
        });

        // The first Back press shows the warning toast; the second one exits.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitForToast("再按一次退出程序");
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            // Left empty so every other permission check passes, including putting the old manager
            // back.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back press leaves the app");
        } catch (SecurityException e) {
            // The screen is already finishing when exit is attempted, so finish runs before
            // System.exit.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
