package com.calnenia.lcelectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.calnenia.lcelectric.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-in server, waiting for answers, and moving between screens. */
public final class Screens {

    /** Seed accounts (password 123456): levels 50, 30, 20 and 10 of branch 1. */
    public static final String LEVEL50 = "13800000050", LEVEL30 = "13800000030",
            LEVEL20 = "13800000020", LEVEL10 = "13800000010", PASSWORD = "123456";

    private Screens() {
    }

    /** Starts the server once and puts its data back to the seed. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until an activity of the class is started, and sets it up from its intent. */
    public static <T extends Activity> T open(final Class<T> activityClass) {
        final Intent[] started = new Intent[1];
        waitFor("start of " + activityClass.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = nextStarted();
                if (intent != null) {
                    assertEquals(activityClass.getName(), intent.getComponent().getClassName());
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(activityClass, started[0]).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Scrolls the list to its last row and tells its scroll listener that it came to rest there. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Logs in through the launcher and returns the main screen it opens. */
    public static MainActivity login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_login_mobile, mobile);
        type(login, R.id.edittext_login_password, PASSWORD);
        click(login, R.id.button_login);
        return open(MainActivity.class);
    }
}
