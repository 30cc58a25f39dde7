/*
 * Walks a branch secretary's audit screen, row 4 of the Me tab, which has score entries on one tab
 * and honours on the other, then logs submitters in to see the outcome. An entry is decided either
 * with its row's own pass button or on its detail screen. Honours are decided on their detail
 * screen through decide, which waits for the success toast and for the screen to close. pointsOf
 * checks the effect by waiting for a member's points value on the Me tab.
 */
package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.MeFragmentTest.*;
import static com.calnenia.lcelectric.me.EditUserInfoActivityTest.comeBack;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.failedRefresh;
import static org.junit.Assert.*;

/** J11: a branch secretary audits score entries and honours; the members see the outcome. */
@RunWith(RobolectricTestRunner.class)
public class MeShenheActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    private static MeShenheActivity audits(String mobile, String name) {
        meTab(login(mobile), name).performItemClick(null, 4, 4);
        return open(MeShenheActivity.class);
    }

    /** The text of a view in a list's row, once the list has the row. */
    private static String cell(ListView list, int position, int id) {
        // Rows arrive asynchronously, so this waits until the adapter holds more than position
        // rows; position 3 needs 4.
        waitFor("row " + position, () -> list.getAdapter().getCount() > position);
        return text(row(list, position), id);
    }

    private static ListView honours(MeShenheActivity audit) {
        ((TabHost) audit.findViewById(R.id.tab_host_arrange)).setCurrentTab(1);
        // The honours list is taken only after switching to tab 1.
        return (ListView) audit.findViewById(R.id.listview_meshenhe_list2);
    }

    /** Taps 通过 or 驳回 on an audit screen, which closes once the server took it. */
    private static void decide(Activity screen, int button) {
        // Clears recorded toasts so that a success toast from an earlier decision cannot end the
        // wait.
        ShadowToast.reset();
        click(screen, button);
        waitForToast("操作成功！");
        assertTrue(screen.isFinishing());
    }

    /** Logs the member in and waits for the points on the Me tab. */
    private static ListView pointsOf(String mobile, String name, String points) {
        MainActivity main = login(mobile);
        ListView rows = meTab(main, name);
        // Points arrive after the tab is shown, so the wait polls the text until it matches, e.g.
        // "65.5".
        waitFor(name + "'s points", () -> points.equals(text(main, R.id.textview_me_benyuejifen_value)));
        return rows;
    }

    @Test
    public void decidesScoreEntriesAndHonoursAndTheSubmitterSeesStatusAndPoints() {
        MeShenheActivity audit = audits(LEVEL30, "李明");
        ListView entries = (ListView) audit.findViewById(R.id.listview_meshenhe_list1);
        assertEquals("刘洋", cell(entries, 0, R.id.textview_woshenhe_name));
        assertEquals("打分人：李明", cell(entries, 0, R.id.textview_woshenhe_jiafenren));
        // The row's own pass button decides without opening the detail, after which the row reads
        // 审核已通过.
        row(entries, 0).findViewById(R.id.button_woshenhe_tongguo).performClick();
        waitForToast("操作成功");
        assertEquals("审核已通过", cell(entries, 0, R.id.textview_woshenhe_jieguo));

        entries.performItemClick(null, 1, 1);
        ShenHeHuiYIActivity entry = open(ShenHeHuiYIActivity.class);
        assertEquals("2", text(entry, R.id.textView1));
        // Rejects the entry whose detail shows 2; once comeBack has reloaded the list, that entry
        // is at row 3, marked 审核已驳回.
        decide(entry, R.id.button_shenhehuiyi_bohiu);
        comeBack(audit);
        waitFor("the reloaded entries", () -> "张伟".equals(cell(entries, 0, R.id.textview_woshenhe_name)));
        assertEquals("陈静", cell(entries, 3, R.id.textview_woshenhe_name));
        assertEquals("审核已驳回", cell(entries, 3, R.id.textview_woshenhe_jieguo));

        ListView honours = honours(audit);
        assertEquals("陈静", cell(honours, 1, R.id.textview_shenherongyu_tijiaoren));
        assertEquals("未审核", cell(honours, 1, R.id.textview_shenherongyu_status));
        honours.performItemClick(null, 1, 1);
        ShenHeRongYUActivity honour = open(ShenHeRongYUActivity.class);
        assertEquals("比赛奖项", text(honour, R.id.textView1));
        assertEquals("奖项等级", text(honour, R.id.textView4));
        assertEquals("县公司第一名", text(honour, R.id.textView5));
        decide(honour, R.id.button_shenhehuiyi_tongguo);

        // 县公司第一名 scores 7; the rejected entry adds nothing
        ListView rows = pointsOf("13800000011", "陈静", "65.5");
        // The honours row on that member's Me tab shows its badge after one of their honours was
        // decided.
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.imageview_me_cell_budge).getVisibility());
        rows.performItemClick(null, 3, 3);
        ListView mine = (ListView) open(MeRongyuActivity.class).findViewById(R.id.listview_merongyu);
        assertEquals("审核通过", cell(mine, 0, R.id.textview_rongyu_status));
        pointsOf(LEVEL10, "刘洋", "54.0");
    }

    @Test
    public void theScoreFollowsTypeAndLevelAndDecidedItemsAreLocked() {
        MeShenheActivity audit = audits(LEVEL30, "李明");
        ListView entries = (ListView) audit.findViewById(R.id.listview_meshenhe_list1);
        // Only waits for row 4 to exist before clicking it.
        cell(entries, 4, R.id.textview_woshenhe_name);
        entries.performItemClick(null, 4, 4);
        ShenHeHuiYIActivity decided = open(ShenHeHuiYIActivity.class);
        assertEquals("已驳回", text(decided, R.id.textview_huiyuio_status));
        // An entry that is already decided shows its status and hides the pass button.
        assertEquals(View.GONE, decided.findViewById(R.id.button_shenhehuiyi_tongguo).getVisibility());

        ListView honours = honours(audit);
        assertEquals("审核通过", cell(honours, 3, R.id.textview_shenherongyu_status));
        honours.performItemClick(null, 3, 3);
        // A passed honour hides the reject button in the same way.
        assertEquals(View.GONE, open(ShenHeRongYUActivity.class).findViewById(R.id.button_shenhehuiyi_bohiu).getVisibility());
        honours.performItemClick(null, 0, 0);
        ShenHeRongYUActivity title = open(ShenHeRongYUActivity.class);
        assertEquals("中级职称", text(title, R.id.textView5));
        decide(title, R.id.button_shenhehuiyi_tongguo);

        // another branch's secretary sees only that branch; 其他事项 has no level and scores 2
        ListView other = honours(audits("13800000031", "周强"));
        // This secretary's honour list holds a single row.
        assertEquals("吴芳", cell(other, 0, R.id.textview_shenherongyu_tijiaoren));
        assertEquals(1, other.getAdapter().getCount());
        other.performItemClick(null, 0, 0);
        ShenHeRongYUActivity free = open(ShenHeRongYUActivity.class);
        assertEquals(View.GONE, free.findViewById(R.id.dengji).getVisibility());
        decide(free, R.id.button_shenhehuiyi_tongguo);

        pointsOf(LEVEL10, "刘洋", "58.0");
        pointsOf("13800000013", "吴芳", "51.5");
    }

    @Test
    public void anHttpErrorIsAFailureAndTheRowsShownStillOpen() {
        MeShenheActivity audit = audits(LEVEL30, "李明");
        ListView entries = (ListView) audit.findViewById(R.id.listview_meshenhe_list1);
        cell(entries, 1, R.id.textview_woshenhe_name);
        ListView honours = honours(audit);
        cell(honours, 1, R.id.textview_shenherongyu_tijiaoren);
        // HTTP errors from the backend are failures; the rows shown stay and still open
        failedRefresh(audit, R.id.main_srl1, "user/audit_activity");
        failedRefresh(audit, R.id.main_srl2, "user/audit_honor");
        StubServer.failNext("user/audit_activity_operation");
        row(entries, 0).findViewById(R.id.button_woshenhe_tongguo).performClick();
        waitForToast("操作失败");
        entries.performItemClick(null, 1, 1);
        assertEquals("2", text(open(ShenHeHuiYIActivity.class), R.id.textView1));

        // a level that its type's list lacks, as another client may have sent, scores as the first
        ReflectionHelpers.setField(honours.getItemAtPosition(1), "level", "县公司一等奖");
        // The changed level exists only in the in-memory row; approving it still gives 65.5, the
        // same total as approving 县公司第一名 in the first test.
        honours.performItemClick(null, 1, 1);
        decide(open(ShenHeRongYUActivity.class), R.id.button_shenhehuiyi_tongguo);
        pointsOf("13800000011", "陈静", "65.5");
    }
}
