/*
 * Exercises the 我的会议 and 我的活动 screens, opened from rows 1 and 2 of the Me tab: paging of the
 * joined list, the 我发起的 tab that only some users get, a meeting detail's options menu, and reloads
 * that fail. Tests reach the screen through myMeetings, poll list counts with waitFor, read rows
 * through titles and read menus through menuTitles. The helpers below are public static so that
 * other screen tests can reuse them.
 */
package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.home.MeetingDetailActivity;
import com.calnenia.lcelectric.model.ActivityBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.ManagerMeetingActivityTest.post;
import static com.calnenia.lcelectric.home.ManagerMeetingActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeMettingActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void listsTheMeetingsAndActivitiesIJoinedAndCreatedPageByPage() throws Exception {
        MainActivity main = login(LEVEL30);
        // Unix time in seconds; meeting i begins i × 400 days earlier, e.g. i = 3 gives now −
        // 103,680,000, and the L keeps that product in long arithmetic.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 3; i++) {
            post("activity/add_activity", "type", "1", "title", "往年党员大会" + i, "cate_1", "支部党员大会",
                    "begin_time", String.valueOf(now - i * 400 * 86400L), "location", "公司三楼会议室", "in_dang_zid", "1");
        }
        MeMettingActivity meetings = myMeetings(main, 1);
        assertEquals("我的会议", meetings.getTitle().toString());
        ListView joined = meetings.findViewById(R.id.listview_MeMetting_list1);
        waitFor("the first page", () -> joined.getCount() == 10);
        // Row 9 is the last of the ten first-page rows; setSelection reports no scroll state, so
        // the screen's idle callback is invoked directly to ask for the next page.
        joined.setSelection(9);
        waitFor("the last row", () -> joined.getLastVisiblePosition() == 9);
        meetings.onScrollStateChanged(joined, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page two adds a single row, the posted meeting that begins furthest back, making 11.
        waitFor("the second page", () -> joined.getCount() == 11);
        assertEquals("综合党支部12月党员大会", titles(joined).get(1));
        assertEquals("往年党员大会3", titles(joined).get(10));

        MeetingDetailActivity detail = created(meetings, "11月支部委员会");
        // Once created() has switched tabs and waited, the created list holds eight meetings, and
        // the creator's detail offers edit, leave review and scoring.
        assertEquals(8, ((ListView) meetings.findViewById(R.id.listview_MeMetting_list2)).getCount());
        assertEquals("11月支部委员会", text(detail, R.id.textview_meeting_detail_title));
        assertEquals("[编辑, 请假审核, 打分]", menuTitles(detail));

        MeMettingActivity activities = myMeetings(main, 2);
        assertEquals("我的活动", activities.getTitle().toString());
        ListView joinedActivities = activities.findViewById(R.id.listview_MeMetting_list1);
        waitFor("my activities", () -> joinedActivities.getCount() == 3);
        assertEquals(Arrays.asList("社区志愿服务活动", "主题党日参观学习", "重阳节慰问老党员"), titles(joinedActivities));
    }

    @Test
    public void theTabsFollowTheUsersRights() {
        MeMettingActivity meetings = myMeetings(login(LEVEL10), 1);
        // A user without the right gets no tab host at all; only the joined list exists, with six
        // meetings, and the detail's options menu is empty.
        assertNull(meetings.findViewById(R.id.tab_host_arrange));
        ListView joined = meetings.findViewById(R.id.listview_MeMetting_list1);
        waitFor("my meetings", () -> joined.getCount() == 6);
        assertEquals("党委理论学习中心组学习", titles(joined).get(0));
        joined.performItemClick(null, 0, 0);
        assertEquals("[]", menuTitles(open(MeetingDetailActivity.class)));

        // 赵磊, a plain member who may start activities, has both tabs, and both load
        MeMettingActivity activities = myMeetings(login("13800000012"), 2);
        assertEquals("[编辑, 请假审核, 打分]", menuTitles(created(activities, "读书分享会")));
    }

    @Test
    public void anHttpErrorOnAReloadKeepsTheRowsAndTheyStillOpen() {
        MeMettingActivity meetings = myMeetings(login(LEVEL30), 1);
        ListView joined = meetings.findViewById(R.id.listview_MeMetting_list1);
        ListView mine = meetings.findViewById(R.id.listview_MeMetting_list2);
        // Both lists must already hold rows before the refreshes fail, or the clicks after them
        // would prove nothing.
        waitFor("both lists", () -> joined.getCount() > 1 && mine.getCount() > 0);
        // the reloads fail; the rows shown stay and still open
        failedRefresh(meetings, R.id.main_srl1, "activity/activity_list");
        failedRefresh(meetings, R.id.main_srl2, "activity/activity_list");
        joined.performItemClick(null, 1, 0);
        assertEquals("综合党支部12月党员大会", text(open(MeetingDetailActivity.class), R.id.textview_meeting_detail_title));
        mine.performItemClick(null, 0, 0);
        assertEquals("[编辑, 请假审核, 打分]", menuTitles(open(MeetingDetailActivity.class)));
    }

    /** Pulls the list down to refresh while the server answers the path with HTTP 500. */
    public static void failedRefresh(Activity screen, int layout, String path) {
        SwipeRefreshLayout pull = screen.findViewById(layout);
        StubServer.failNext(path);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // layout's private mListener is fetched and onRefresh is called by hand after failNext
        // arms the error.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The spinner turning off shows that the screen handled the failed answer.
        waitFor("the failed refresh", () -> !pull.isRefreshing());
    }

    /** Waits for the toast of an HTTP 500 answer, its status message. */
    public static void waitForServerError() {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing; trim ignores surrounding whitespace.
        waitFor("the server error", () -> "Internal Server Error".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
    }

    /** The Me tab's row 1 (我的会议) or 2 (我的活动), below its header. */
    public static MeMettingActivity myMeetings(MainActivity main, int row) {
        click(main, R.id.id_tab_bottom_setting);
        // Right after the tap the list may not exist yet or may not be shown, hence the check for
        // both.
        waitFor("the Me tab", () -> main.findViewById(R.id.listview_me) != null && main.findViewById(R.id.listview_me).isShown());
        ListView me = main.findViewById(R.id.listview_me);
        // Guards the index: row 1 must read 我的会议, and any other row is expected to read 我的活动.
        assertEquals(row == 1 ? "我的会议" : "我的活动", me.getItemAtPosition(row));
        me.performItemClick(null, row, 0);
        return open(MeMettingActivity.class);
    }

    /** Opens my own meeting from the tab 我发起的. */
    public static MeetingDetailActivity created(MeMettingActivity meetings, String title) {
        ((TabHost) meetings.findViewById(R.id.tab_host_arrange)).setCurrentTab(1);
        // Tab 1 is 我发起的; for a user without the tab host, the cast line above throws
        // NullPointerException.
        ListView list = meetings.findViewById(R.id.listview_MeMetting_list2);
        waitFor("the meetings I created", () -> titles(list).contains(title));
        // Clicks by the title's position, so the order in which rows arrive does not matter.
        list.performItemClick(null, titles(list).indexOf(title), 0);
        return open(MeetingDetailActivity.class);
    }

    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be an ActivityBean; any other type throws ClassCastException.
            out.add(((ActivityBean) list.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    public static String menuTitles(android.app.Activity a) {
        Menu menu = shadowOf(a).getOptionsMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            out.add(menu.getItem(i).getTitle().toString());
        }
        // List.toString gives the form "[a, b]", so an empty menu compares as "[]".
        return out.toString();
    }
}
