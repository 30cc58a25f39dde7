/*
 * Drives the meeting-list screen under Robolectric against the local test server. The test opens
 * the screen from the home list, then waits for each tab's adapter to reach an exact row count. It
 * checks chosen rows through HomeFragmentTest.assertRow and follows a row tap into
 * MeetingDetailActivity. Paging is checked by scrolling to the end, where 10 rows grow to 11. A
 * pull-to-refresh must bring the list back to its first page of 10 and stop the spinner.
 */
package com.calnenia.lcelectric.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ActivityBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MettingListActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void theTwoTabsPageThroughTheMeetingsRefreshAndOpenTheTappedOne() throws Exception {
        // openFromHome logs in with LEVEL30, clicks group 2 of the home list and returns the
        // screen that this click opens.
        MettingListActivity screen = PlanScreensTest.openFromHome(LEVEL30, 2, MettingListActivity.class);
        assertEquals("近期安排", screen.getTitle().toString());
        final ListView mine = (ListView) screen.findViewById(R.id.listview_metting_list1);
        // The first page holds 10 meetings. The last argument of assertRow is a View visibility
        // constant, passed on to HomeFragmentTest.assertRow for the row's marker.
        waitForCount(mine, 10);
        assertRow(mine, 0, "读书分享会", View.GONE);
        assertRow(mine, 4, "主题党日参观学习", View.VISIBLE);
        // Reaching the end requests the next page, which adds a single row, for 11 in all.
        scrollToEnd(mine);
        waitForCount(mine, 11);
        assertRow(mine, 10, "8月支部党员大会", View.VISIBLE);

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.main_srl1);
        // SwipeRefreshLayout only turns a pull into a refresh when its list cannot scroll further
        // up, so the test waits until position 0 is the first visible row.
        mine.setSelection(0);
        waitFor("the top", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.getFirstVisiblePosition() == 0;
            }
        });
        HomeFragmentTest.pull(swipe);
        // scrolling before the first page is back
        mine.scrollListBy(mine.getHeight());
        // After the refresh the list must hold one page of 10 again, not 11, and its first row
        // must be unchanged.
        waitForCount(mine, 10);
        assertFalse(swipe.isRefreshing());
        assertRow(mine, 0, "读书分享会", View.GONE);

        ((TabHost) screen.findViewById(R.id.tab_host_mien)).setCurrentTab(1);
        // The second tab has its own ListView, which is filled separately with 5 rows.
        ListView others = (ListView) screen.findViewById(R.id.listview_metting_list2);
        waitForCount(others, 5);
        assertRow(others, 0, "党委理论学习中心组学习", View.GONE);
        assertRow(others, 3, "安全用电宣传活动", View.VISIBLE);
        // The detail screen must show the tapped row's title and its location line.
        PlanScreensTest.clickRow(others, 3);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class);
        assertEquals("安全用电宣传活动", ((TextView) detail.findViewById(R.id.textview_meeting_detail_title)).getText().toString());
        assertEquals("地点：城南广场", ((TextView) detail.findViewById(R.id.textview_meeting_detail_location)).getText().toString());
    }

    /**
     * Waits on the adapter's count rather than the laid-out children, and requires exact equality,
     * so a list that overshoots keeps the wait going.
     */
    private static void waitForCount(final ListView list, final int count) {
        waitFor(count + " meetings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Builds the row afresh with getView(position, null, list), so rows scrolled out of view can
     * still be checked, and pairs it with that row's ActivityBean.
     */
    private static void assertRow(ListView list, int position, String title, int marker) {
        HomeFragmentTest.assertRow(list.getAdapter().getView(position, null, list),
                (ActivityBean) list.getAdapter().getItem(position), title, marker);
    }
}
