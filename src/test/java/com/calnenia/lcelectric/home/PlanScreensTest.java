/*
 * Checks the two monthly-plan screens: the committee list reached from home group 0 and the branch
 * list reached from group 1. Each lists month titles built by month() and opens PlanActivity for a
 * tapped month. Row texts come from the adapter's getView with a null convertView, so rows off
 * screen count as well. waitForRows joins them with commas for a single comparison. openFromHome,
 * waitForRows and clickRow are also called from other tests in the package.
 */
package com.calnenia.lcelectric.home;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnenia.lcelectric.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void theCommitteePlansListTheMonthsAndAMonthPagesThroughItsItems() {
        PlanListActivity months = openFromHome(LEVEL10, 0, PlanListActivity.class);
        assertEquals("党委工作计划", months.getTitle().toString());
        ListView list = (ListView) months.findViewById(R.id.listview_plan_list);
        YearMonth now = YearMonth.now();
        // The committee list shows four months, newest first: this month and the three before it.
        assertEquals(month(now) + "计划," + month(now.minusMonths(1)) + "计划," + month(now.minusMonths(2)) + "计划,"
                + month(now.minusMonths(3)) + "计划", waitForRows(list, 4));
        clickRow(list, 0);

        PlanActivity plan = open(PlanActivity.class);
        assertEquals(month(now) + "计划", plan.getTitle().toString());
        ListView items = (ListView) plan.findViewById(R.id.listview_plan_list);
        // A month's first page holds 10 items, and one scroll to the end brings the count to 12.
        assertEquals("召开党委理论学习中心组学习会", waitForRows(items, 10).split(",")[0]);
        scrollToEnd(items);
        assertTrue(waitForRows(items, 12).endsWith(",检查各支部“三会一课”台账,筹备年度党建工作会议,开展党风廉政建设责任制考核"));
        // A second scroll past the last page must add no rows.
        scrollToEnd(items);
        assertEquals(12, items.getAdapter().getCount());
    }

    @Test
    public void theBranchPlansShowThisBranchsAndTheOtherBranchesMonthsAndTheirItems() {
        PlanZhibuActivity months = openFromHome(LEVEL30, 1, PlanZhibuActivity.class);
        assertEquals("党支部工作计划", months.getTitle().toString());
        YearMonth now = YearMonth.now();
        ListView mine = (ListView) months.findViewById(R.id.listview_plan_list);
        // This branch's tab lists three months: the current month and the two before it.
        assertEquals(month(now) + "计划," + month(now.minusMonths(1)) + "计划," + month(now.minusMonths(2)) + "计划",
                waitForRows(mine, 3));
        clickRow(mine, 0);
        PlanActivity plan = open(PlanActivity.class);
        assertEquals(month(now) + "计划", plan.getTitle().toString());
        assertEquals("召开12月支部党员大会,开展党员积分年度评定,组织支部书记讲党课",
                waitForRows((ListView) plan.findViewById(R.id.listview_plan_list), 3));

        TabHost tabs = (TabHost) months.findViewById(R.id.tab_host_mien);
        tabs.setCurrentTab(1);
        ListView others = (ListView) months.findViewById(R.id.listview_plan_list_other);
        // The other branches' tab skips the month two back, so its third row is three months back.
        // Its items carry a bracketed branch prefix.
        assertEquals(month(now) + "计划," + month(now.minusMonths(1)) + "计划," + month(now.minusMonths(3)) + "计划",
                waitForRows(others, 3));
        clickRow(others, 2);
        plan = open(PlanActivity.class);
        assertEquals(month(now.minusMonths(3)) + "计划", plan.getTitle().toString());
        assertEquals("【营销党支部】开展优质服务竞赛,【营销党支部】组织党小组学习",
                waitForRows((ListView) plan.findViewById(R.id.listview_plan_list), 2));

        // Scrolling this branch's month list to the end must leave its three rows unchanged.
        scrollToEnd(mine);
        assertEquals(3, mine.getAdapter().getCount());
    }

    /**
     * Gives the year, then 年, the month number without a leading zero, then 月, so month 3 appears
     * as 3, not 03.
     */
    static String month(YearMonth ym) {
        return ym.getYear() + "年" + ym.getMonthValue() + "月";
    }

    /**
     * Logs in with the given mobile and clicks that group of the home ExpandableListView through
     * HomeFragmentTest.clickGroup. It returns the screen the click opens.
     */
    static <T extends android.app.Activity> T openFromHome(String mobile, int group, Class<T> screen) {
        HomeFragmentTest.clickGroup((ExpandableListView) login(mobile).findViewById(R.id.home_list), group);
        return open(screen);
    }

    /** Waits for that many rows and gives their texts, joined by commas. */
    static String waitForRows(final ListView list, final int count) {
        // Waits until the adapter count is exactly count, then builds each row with getView(i,
        // null, list) and reads its textview_plan_detail.
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.textview_plan_detail)).getText().toString());
        }
        return String.join(",", texts);
    }

    /**
     * Passes the position as both position and id, along with a fresh row from the adapter rather
     * than the on-screen child.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
