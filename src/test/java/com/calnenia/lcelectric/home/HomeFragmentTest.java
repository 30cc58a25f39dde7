/*
 * Drives the home tab against StubServer. It covers the banner pager, first filled from the Realm
 * slide cache and then from the server; the three sections of the home expandable list (two plan
 * sections and the meetings); pull-to-refresh; the add menu for each account; and the redirect to
 * login when the saved token is unknown. List rows are mostly read by asking the adapter for fresh
 * child views, so rows off screen can be checked too. Where the app's requests alone are not
 * enough, the server is called directly over HTTP.
 */
package com.calnenia.lcelectric.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.mien.MienDetailActivity;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.SlideBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.user.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.realm.Realm;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void theBannerShowsTheCachedSlidesThenTheServersTurnsAndATapOpensTheArticle() throws Exception {
        // Leaves exactly one cached slide in one transaction, so the banner has a known count of 1
        // before any server answer.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(SlideBean.class).findAll().deleteAllFromRealm();
        List<SlideBean> stale = new ArrayList<>();
        stale.add(new Gson().fromJson("{item_id:'2',image:'" + StubServer.BASE + "static/slide9.png'}", SlideBean.class));
        realm.copyToRealm(stale);
        realm.commitTransaction();

        // A one-element array lets the anonymous callback hand its value back to the test.
        final int[] shownFirst = {-1};
        // Records the pager's page count at the moment HomeFragment's view is created, which is
        // before the server's slides can arrive.
        final MainActivity main = loginWatching(LEVEL10, new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof HomeFragment) {
                    shownFirst[0] = pager(v).getAdapter().getCount();
                }
            }
        });
        assertEquals(1, shownFirst[0]);
        final ViewPager pager = pager(main.findViewById(R.id.main_srl));
        waitFor("the server's slides", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for the first page's image to load, not only for the adapter count to
                // change.
                return pager.getAdapter().getCount() == 3 && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
            }
        });
        List<String> cached = new ArrayList<>();
        // The cache must now hold only the server's three slides, in server order; the stale
        // slide9 entry is gone.
        for (SlideBean slide : Realm.getDefaultInstance().where(SlideBean.class).findAll()) {
            cached.add(slide.getItem_id() + " " + slide.getImage());
        }
        assertEquals("[14 " + StubServer.BASE + "static/slide1.png, 1 " + StubServer.BASE + "static/slide2.png, 15 "
                + StubServer.BASE + "static/slide3.png]", cached.toString());

        // Advancing the main looper by 5 s is expected to move the banner one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pager.getCurrentItem());
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageAt(pager, 1) != null;
            }
        });
        // Page 1 is the second cached slide, whose item_id is 1, hence id=1 in the detail URL
        // below.
        pageAt(pager, 1).performClick();
        MienDetailActivity detail = open(MienDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.webview_mien_detail)).getLastLoadedUrl();
        assertEquals(StubServer.BASE + "document/doc_detail?id=1&token=" + TokenBean.getSaveToken().getToken(), url);
        assertTrue(http(url, null).contains("学习贯彻党的二十大精神的几点体会"));
    }

    @Test
    public void theSectionsShowPlansAndMeetingsAndTheirRowsOpenTheirScreens() throws Exception {
        MainActivity main = login(LEVEL30);
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.home_list);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitFor("the three sections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getChildrenCount(0) > 0 && adapter.getChildrenCount(1) > 0 && adapter.getChildrenCount(2) > 0;
            }
        });
        YearMonth now = YearMonth.now();
        // The server's plan_month answer has four entries, yet each plan section shows three rows.
        assertEquals(4, new Gson().fromJson(http(StubServer.BASE + "activity/plan_month", null), JsonObject.class)
                .getAsJsonArray("data").size());
        assertEquals(3, adapter.getChildrenCount(0));
        // Row 0 of each plan section names the current month; row 1 opens the previous month's
        // plan, as the intents below show.
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月党委工作计划", rowText(list, 0, 0, R.id.textview_home_plan));
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月支部工作计划", rowText(list, 1, 0, R.id.textview_home_plan));
        assertEquals(10, adapter.getChildrenCount(2));
        // The meetings are in group 2; only child 4 carries the started marker.
        assertMeetingRow(list, 0, "读书分享会", View.INVISIBLE);
        assertMeetingRow(list, 4, "主题党日参观学习", View.VISIBLE);

        clickChild(list, 0, 1);
        Intent plan = nextStarted();
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        // YearMonth.minusMonths wraps across the year, so in January the expected month is 12.
        assertEquals(now.minusMonths(1).getMonthValue(), plan.getIntExtra("month", 0));
        // The type extra tells the sections apart: 0 for the first plan section and 1 for the
        // second.
        assertEquals(0, plan.getIntExtra("type", 0));
        clickChild(list, 1, 0);
        plan = nextStarted();
        assertEquals(now.getMonthValue(), plan.getIntExtra("month", 0));
        assertEquals(now.getYear(), plan.getIntExtra("year", 0));
        assertEquals(1, plan.getIntExtra("type", 0));
        clickChild(list, 2, 4);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class);
        assertEquals("主题党日参观学习", ((TextView) detail.findViewById(R.id.textview_meeting_detail_title)).getText().toString());
    }

    @Test
    public void aPullReloadsTheMeetingsAndTheStartedMarkerWaitsTwelveHours() throws Exception {
        MainActivity main = login(LEVEL30);
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.home_list);
        waitFor("the meetings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(2) == 10;
            }
        });
        // begin_time is in seconds since the epoch, so the new meeting started six hours ago.
        long sixHoursAgo = System.currentTimeMillis() / 1000 - 6 * 3600;
        String added = http(StubServer.BASE + "activity/add_activity", "token=" + TokenBean.getSaveToken().getToken()
                + "&type=1&title=" + URLEncoder.encode("临时支部会", "UTF-8") + "&begin_time=" + sixHoursAgo
                + "&location=" + URLEncoder.encode("三楼", "UTF-8") + "&is_allin=1");
        assertTrue(added, added.contains("\"status\":1"));
        // Before the pull, the list must still show the old row at child 4, which proves the new
        // meeting appears only through the reload.
        assertMeetingRow(list, 4, "主题党日参观学习", View.VISIBLE);

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.main_srl);
        pull(swipe);
        waitFor("the reloaded meetings", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for both the end of refreshing and the new row, since the list may fill
                // before the spinner stops.
                return !swipe.isRefreshing() && "临时支部会".equals(rowText(list, 2, 4, R.id.textview_home_activity_content));
            }
        });
        // The six-hour-old meeting shows no marker, while the older 主题党日参观学习 moves down to child 5
        // with its marker.
        assertMeetingRow(list, 4, "临时支部会", View.INVISIBLE);
        assertMeetingRow(list, 5, "主题党日参观学习", View.VISIBLE);
    }

    @Test
    public void theAddMenuFollowsTheUsersRights() {
        // addMenu renders an item with a submenu as its title followed by the bracketed submenu
        // titles. A lone item gives just its title, and an empty menu gives "".
        assertEquals("添加[创建会议, 创建活动]", addMenu(LEVEL50));
        assertEquals("添加[创建会议, 创建活动]", addMenu(LEVEL30));
        assertEquals("创建会议", addMenu(LEVEL20));
        // 13800000012 is another seed account.
        assertEquals("创建会议", addMenu("13800000012"));
        assertEquals("", addMenu(LEVEL10));
    }

    @Test
    public void anUnknownTokenLeadsBackToTheLoginScreen() {
        MainActivity main = login(LEVEL10);
        // Editing a JSON tree changes only the token field and keeps the rest of the saved record.
        JsonObject saved = new Gson().toJsonTree(TokenBean.getSaveToken()).getAsJsonObject();
        saved.addProperty("token", "forgotten");
        TokenBean.save(new Gson().fromJson(saved, TokenBean.class));
        // A new MainActivity built from the same intent reads the rewritten token during setup.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        open(LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    private static MainActivity loginWatching(String mobile, FragmentManager.FragmentLifecycleCallbacks callbacks) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_login_mobile, mobile);
        type(login, R.id.edittext_login_password, PASSWORD);
        click(login, R.id.button_login);
        final Intent[] started = new Intent[1];
        waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike open, this accepts whatever activity is started next, without checking
                // its class.
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started[0]);
        // Registering before setup is required because setup creates the fragments; registered
        // later, the callback would miss onFragmentViewCreated. With false, only fragments of this
        // manager are reported, not nested ones.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, false);
        return controller.setup().get();
    }

    private static String addMenu(String mobile) {
        Menu menu = shadowOf(login(mobile)).getOptionsMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle());
            if (menu.getItem(i).hasSubMenu()) {
                List<String> sub = new ArrayList<>();
                for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
                    sub.add(menu.getItem(i).getSubMenu().getItem(j).getTitle().toString());
                }
                // List.toString supplies the bracket form, for example [创建会议, 创建活动].
                titles.append(sub);
            }
        }
        return titles.toString();
    }

    /** The banner's pager: the banner is the home list's header. */
    private static ViewPager pager(View home) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_list);
        // Position 0 of the HeaderViewListAdapter is the banner header, and the pager is that
        // header's first child.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        return (ViewPager) ((ViewGroup) header).getChildAt(0);
    }

    /** The pager's page of that position (ViewPager lays page n out at n widths). */
    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are placed at left = position × width. While the pager has zero width this
            // returns null, which waitFor keeps retrying.
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String rowText(ExpandableListView list, int group, int child, int id) {
        // With a null convertView the adapter builds a fresh row, so rows that are not laid out
        // can still be read.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertMeetingRow(ExpandableListView list, int child, String title, int marker) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 2 is the meetings section; the row is checked against its own ActivityBean.
        assertRow(adapter.getChildView(2, child, false, null, list), (ActivityBean) adapter.getChild(2, child), title, marker);
    }

    /** A meeting row: title, weekday and date of its start, and the started marker. */
    static void assertRow(View row, ActivityBean bean, String title, int marker) {
        // begin_time is a string of seconds since the epoch, multiplied by 1000 for Date.
        Date begin = new Date(Long.parseLong(bean.getBegin_time()) * 1000);
        assertEquals(title, ((TextView) row.findViewById(R.id.textview_home_activity_content)).getText().toString());
        // The weekday is formatted in the Chinese locale. The date line uses the default locale
        // and time zone, as the row is expected to.
        assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(begin),
                ((TextView) row.findViewById(R.id.textview_home_activity_week)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(begin),
                ((TextView) row.findViewById(R.id.textview_home_activity_time)).getText().toString());
        assertEquals(marker, row.findViewById(R.id.imageview_memetting_biaoji).getVisibility());
    }

    static void clickGroup(ExpandableListView list, int group) {
        // Packed group positions must be turned into flat positions first; the null view is
        // allowed by performItemClick.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Drags the list down by most of the screen and lets go; the spinner's move then ends (no frames are drawn here). */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Presses at y 20, moves down in 20-pixel steps to 420 and releases there at 500 ms, far
        // enough to trigger the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
        // Refreshing must already be true on release, before any network answer.
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is not public, so reflection calls it on every child still holding an
        // animation. That ends the spinner's move, which would otherwise wait for frames that
        // never come.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** GET (form null) or form POST straight to the stand-in server. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // getInputStream throws IOException for HTTP error codes, so a failing server call fails
        // the test.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
