/*
 * Robolectric tests of the Me tab in MainActivity, run against StubServer. Each test logs in,
 * opens the tab with meTab or a bottom-tab click, and checks the header values, the rows shown for
 * the user's level, the daily sign-in and the links to other screens. The other tests check that
 * an expired token, an HTTP error, or an answer arriving after the tab is gone each end in a login
 * screen, a toast or nothing at all. Server state is inspected directly through server().
 */
package com.calnenia.lcelectric.home;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.JifenDetailActivity;
import com.calnenia.lcelectric.me.MeRongyuActivity;
import com.calnenia.lcelectric.me.MeShenheActivity;
import com.calnenia.lcelectric.me.SettingActivity;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.user.LoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10: the Me tab's header, points, rank, daily sign-in, points page, rows by level and settings. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Before
    public void setUp() {
        freshServer();
    }

    /** Opens tab 5 once the badge counts are in, waits for the header and returns the rows. */
    public static ListView meTab(final MainActivity main, final String name) {
        // The tab is clicked only after main.mResponseBudget is set. The header is then matched by
        // the expected name, so a header still holding old or empty text does not pass.
        waitFor("the badge counts", () -> main.mResponseBudget != null);
        click(main, R.id.id_tab_bottom_setting);
        waitFor("the header of " + name, () -> main.findViewById(R.id.textview_me_name) != null
                && name.equals(text(main, R.id.textview_me_name)));
        return (ListView) main.findViewById(R.id.listview_me);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so rows can be checked
        // even if they are not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The server forgets the saved token (the user keeps it). */
    public static void expireToken() {
        // Serializes the saved token, replaces every occurrence of the token text in that JSON
        // with "expired", and saves the result. Any other field holding the same text changes too.
        String saved = new Gson().toJson(TokenBean.getSaveToken());
        TokenBean.save(new Gson().fromJson(saved.replace(TokenBean.getSaveToken().getToken(), "expired"), TokenBean.class));
    }

    /** The stand-in server, to see what it holds. */
    public static Retrofit server() {
        // Builds a Retrofit client with Gson on StubServer.BASE, so a test can call
        // MeFragment.OtherApi without going through the UI.
        return new Retrofit.Builder().baseUrl(StubServer.BASE).addConverterFactory(GsonConverterFactory.create()).build();
    }

    private static String started() {
        // The class name of the next activity the app asked to start.
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void showsTheHeaderSignsInOnceOpensThePointsPageTheRowsAndSettings() throws Exception {
        final MainActivity main = login(LEVEL30);
        ListView list = meTab(main, "李明");
        // Rank arrives separately from the header, so the test waits for it before reading the
        // other values.
        waitFor("rank and points", () -> "2".equals(text(main, R.id.textview_me_paiming_value)));
        assertEquals("13800000030", text(main, R.id.textView_me_mobile));
        assertEquals("78.0", text(main, R.id.textview_me_benyuejifen_value));
        assertEquals("21", text(main, R.id.textview_me_qiandaotian));

        // 我的审核 for a branch secretary, with a badge for the waiting honours and score entries
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("我的审核", text(row(list, 4), R.id.textView_me_cell_text));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.imageview_me_cell_budge).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.imageview_me_cell_budge).getVisibility());

        // Signing in is expected to raise the day count from 21 to 22 and the month's points from
        // 78.0 to 78.5, and to disable the button so it can be used only once.
        click(main, R.id.imagebutton_me_qiandao);
        waitForToast("签到成功！");
        assertEquals("22", text(main, R.id.textview_me_qiandaotian));
        assertEquals("78.5", text(main, R.id.textview_me_benyuejifen_value));
        assertFalse(main.findViewById(R.id.imagebutton_me_qiandao).isEnabled());
        // Confirms that the sign-in reached the server: is_signed is 1 for this token.
        assertEquals(1, server().create(MeFragment.OtherApi.class).getCell(TokenBean.getSaveToken().getToken())
                .execute().body().getData().getIs_signed());

        click(main, R.id.textview_me_jifenmingxi);
        JifenDetailActivity points = open(JifenDetailActivity.class);
        // The points page loads the score detail path on StubServer.BASE with the current token as
        // a query parameter.
        assertEquals(StubServer.BASE + "score/score_detail?token=" + TokenBean.getSaveToken().getToken(),
                shadowOf((WebView) points.findViewById(R.id.webview_jifen_detail)).getLastLoadedUrl());
        // Positions 3 and 4 open the honours and review screens respectively.
        list.performItemClick(null, 3, 3);
        assertEquals(MeRongyuActivity.class.getName(), started());
        list.performItemClick(null, 4, 4);
        assertEquals(MeShenheActivity.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.me_setting_item);
        assertEquals(SettingActivity.class.getName(), started());
    }

    @Test
    public void rowsAndPointsLinkFollowTheUserAndAnUnknownTokenLeadsToLogin() {
        MainActivity main = login("13800000015");
        ListView list = meTab(main, "马超");
        // This user gets four rows, with a points row at position 3 instead of a review row.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("我的加分", text(row(list, 3), R.id.textView_me_cell_text));
        // is_cyjf "0": no points link, and neither of its two separators
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textview_me_jifenmingxi).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.me_header_view1).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.me_header_view2).getVisibility());

        main = login(LEVEL10);
        // The server no longer knows the saved token, so opening the tab must lead to
        // LoginActivity and finish the main screen.
        expireToken();
        click(main, R.id.id_tab_bottom_setting);
        open(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anHttpErrorAnswerIsAFailureNotACrash() {
        MainActivity main = login(LEVEL10);
        // Both header requests fail, and the test expects the network error toast.
        StubServer.failNext("user/profile_detail");
        StubServer.failNext("user/myscore_info");
        click(main, R.id.id_tab_bottom_setting);
        waitForToast("网络错误！");
        // A failed sign-in request gives its own failure toast instead of crashing.
        StubServer.failNext("user/day_signin");
        click(main, R.id.imagebutton_me_qiandao);
        waitForToast("签到失败！");
    }

    @Test
    public void answersAfterTheTabIsGoneAreDropped() throws InterruptedException {
        MainActivity main = login(LEVEL10);
        expireToken();
        click(main, R.id.id_tab_bottom_setting);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Pending transactions are run first so the fragment exists under its class-name tag
        // before it is removed.
        fragments.executePendingTransactions();
        fragments.beginTransaction().remove(fragments.findFragmentByTag(MeFragment.class.getName())).commitNow();
        // The sleep lets the background request finish, and idle runs any callbacks posted to the
        // main thread. With the fragment gone, its answer must not start the login screen.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }
}
