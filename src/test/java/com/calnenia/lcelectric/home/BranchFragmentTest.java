/*
 * Drives the branch tab of MainActivity against StubServer. Each test logs in as a seed account,
 * opens the tab and waits for its nine rows: two group titles plus seven members. It then acts
 * through clicks, long presses and dialogs, and checks both the shown rows and the intents or
 * screens that get started. The helpers read only the list's laid-out children. The 1600dp-high
 * qualifier matters because it leaves room for all nine rows to be children at once. setUp resets
 * the server data, so points changed by scoring or audits in one test are gone in the next.
 */
package com.calnenia.lcelectric.home;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.integral.AuditActivity;
import com.calnenia.lcelectric.integral.PaiMingActivity;
import com.calnenia.lcelectric.integral.PersonInfoActivity;
import com.calnenia.lcelectric.me.JifenDetailActivity;
import com.calnenia.lcelectric.me.MeRongyuActivity;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.user.LoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the branch tab, member profiles, dialing, flexible scoring, group audits and the ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BranchFragmentTest {

    @Before
    public void setUp() {
        // Restores seed points and audit entries before every test, so the expected totals such as
        // 刘洋 52分 hold in every test.
        freshServer();
    }

    @Test
    public void theTabShowsTheBranchGroupsOwnGroupFirstWithEachMembersPoints() {
        MainActivity main = login(LEVEL20);
        click(main, R.id.id_tab_bottom_friend);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("党员积分", main.getTitle().toString());
        // The avi view is checked right after the transaction runs and before any waiting, while
        // the groups are still loading; after the rows arrive, it must be GONE.
        assertEquals(View.VISIBLE, fragment(main).getView().findViewById(R.id.avi).getVisibility());
        ExpandableListView list = shown(main);
        // Rows come in flat display order, each group title followed by its members as "name
        // points". The logged-in member's group is expected to come first.
        assertEquals(Arrays.asList("第二党小组", "张伟 65.5分", "刘洋 52分", "赵磊 47分",
                "第一党小组", "王建国 86.5分", "李明 78分", "陈静 58.5分", "孙丽 61分"), rows(list));
        assertEquals(View.GONE, fragment(main).getView().findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void aMemberRowOpensTheProfileWhichDialsAndOpensThePointsPage() throws Exception {
        ExpandableListView list = shown(login(LEVEL30));
        // performItemClick with the row's own view and its flat position mimics a tap on that
        // member.
        list.performItemClick(row(list, "刘洋"), list.getPositionForView(row(list, "刘洋")), 0);
        final PersonInfoActivity info = open(PersonInfoActivity.class);
        // The profile loads asynchronously, so the name is awaited before other fields are read.
        waitFor("the profile", () -> "刘洋".equals(text(info, R.id.textview_uploadinfo_name)));
        assertEquals("13800000010", text(info, R.id.edit_text_info_mobile));
        // 刘洋's mobile, 13800000010, is LEVEL10's, so for LEVEL30 this is someone else's profile
        // and the honours cell stays hidden; compare onesOwnProfileLeadsToMyHonours.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.cell_info_woderongyu).getVisibility());

        // With CALL_PHONE granted, tapping the number starts ACTION_DIAL directly. Without it, a
        // permission request is started instead, as
        // eachLevelGetsItsAuditButtonsAndLongPressEntries checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(info, R.id.edit_text_info_mobile);
        assertDial(nextStarted(), "13800000010");

        click(info, R.id.cell_info_jifenmingxi);
        JifenDetailActivity points = open(JifenDetailActivity.class);
        String url = shadowOf((android.webkit.WebView) points.findViewById(R.id.webview_jifen_detail)).getLastLoadedUrl();
        // The points page URL must carry the current session token and the member's uid.
        assertEquals(info.getString(R.string.base_url) + "score/score_detail?token=" + TokenBean.getSaveToken().getToken()
                + "&uid=4", url);
        // Fetches the same URL directly from the server to check that the page belongs to this
        // member and shows the seed total.
        String page = get(url);
        assertTrue(page, page.contains("刘洋") && page.contains("总积分：<b>52</b>") && page.contains("抢修保电表现突出"));
    }

    @Test
    public void onesOwnProfileLeadsToMyHonours() {
        ExpandableListView list = shown(login(LEVEL10));
        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("user/profile_detail");
        list.performItemClick(row(list, "刘洋"), list.getPositionForView(row(list, "刘洋")), 0);
        PersonInfoActivity info = open(PersonInfoActivity.class);
        waitForToast("没有用户信息");
        assertEquals(View.VISIBLE, info.findViewById(R.id.cell_info_woderongyu).getVisibility());
        click(info, R.id.cell_info_woderongyu);
        final MeRongyuActivity honours = open(MeRongyuActivity.class);
        final ListView rows = honours.findViewById(R.id.listview_merongyu);
        // Waits for exactly the two seed honours before reading titles and statuses, which must
        // line up row by row.
        waitFor("my honours", () -> texts(rows, R.id.textview_rongyu_title).size() == 2);
        assertEquals(Arrays.asList("电气工程中级职称", "优秀共产党员"), texts(rows, R.id.textview_rongyu_title));
        assertEquals(Arrays.asList("待审核", "审核通过"), texts(rows, R.id.textview_rongyu_status));
    }

    @Test
    public void aLongPressDialsAndScoresFlexiblyWhichTheTabShowsAfterItReloads() {
        MainActivity main = login(LEVEL30);
        ExpandableListView list = shown(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // LEVEL30 gets both long-press entries; pick(0) then chooses the first, dialing.
        assertEquals(Arrays.asList("拨打电话", "弹性打分"), menu(list, "刘洋"));
        pick(0);
        assertDial(nextStarted(), "13800000010");

        // Worked total: 52 plus 5 from 加分 minus 2 from 扣分 gives the 55分 awaited after the reload.
        score(list, "刘洋", "5", "抢修表现突出", DialogInterface.BUTTON_POSITIVE);
        waitForToast("打分成功");
        score(list, "刘洋", "2", "会议迟到", DialogInterface.BUTTON_NEUTRAL);
        waitForToast("打分成功");
        // The tab only shows the new total after reload takes the activity through a pause and
        // resume.
        reload(main);
        waitFor("the new points", () -> rows(list).contains("刘洋 55分"));
    }

    @Test
    public void theGroupAuditApprovesOrRejectsThatGroupsEntriesAndApprovalAddsThePoints() {
        MainActivity main = login(LEVEL30);
        ExpandableListView list = shown(main);
        // The audit button lives in the group's header row, not in the member rows.
        View header = row(list, "第二党小组").findViewById(R.id.button_branch_section_button);
        assertEquals(View.VISIBLE, header.getVisibility());
        header.performClick();
        final AuditActivity audit = open(AuditActivity.class);
        assertEquals("第二党小组审核", audit.getTitle().toString());
        final ListView entries = audit.findViewById(R.id.listview_audit);
        waitFor("the group's entries", () -> texts(entries, R.id.textview_woshenhe_name).size() == 3);
        assertEquals(Arrays.asList("刘洋", "张伟", "赵磊"), texts(entries, R.id.textview_woshenhe_name));

        // Approves 刘洋's entry and rejects 张伟's. Each click must show its toast before the next
        // click, so the two requests do not overlap.
        entry(entries, "刘洋").findViewById(R.id.button_woshenhe_tongguo).performClick();
        waitForToast("操作成功");
        entry(entries, "张伟").findViewById(R.id.button_woshenhe_bohui).performClick();
        waitForToast("操作成功");
        waitFor("the decisions", () -> "审核已通过".equals(text(entry(entries, "刘洋"), R.id.textview_woshenhe_jieguo))
                && "审核已驳回".equals(text(entry(entries, "张伟"), R.id.textview_woshenhe_jieguo)));
        reload(main);
        // 刘洋 goes from 52 to 54 because the approved entry adds its points, while 张伟 stays at 65.5
        // because a rejected entry adds nothing.
        waitFor("the approved points", () -> rows(list).contains("刘洋 54分") && rows(list).contains("张伟 65.5分"));
    }

    @Test
    public void theRankingListsTheBranchsMembersByTotalPoints() {
        MainActivity main = login(LEVEL30);
        shown(main);
        assertEquals("排行榜", shadowOf(main).getOptionsMenu().findItem(R.id.menu_painghangbang).getTitle().toString());
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_painghangbang));
        PaiMingActivity ranking = open(PaiMingActivity.class);
        final ListView rows = ranking.findViewById(R.id.listview_paiming);
        waitFor("the ranking", () -> texts(rows, android.R.id.text1).size() == 7);
        // Expected order: descending total, numbered from 1, with fields joined by four spaces.
        // The list covers all seven members of both groups.
        assertEquals(Arrays.asList("1    王建国    86.5分", "2    李明    78分", "3    张伟    65.5分", "4    孙丽    61分",
                "5    陈静    58.5分", "6    刘洋    52分", "7    赵磊    47分"), texts(rows, android.R.id.text1));
    }

    @Test
    public void eachLevelGetsItsAuditButtonsAndLongPressEntries() {
        ExpandableListView list = shown(login(LEVEL20));
        // auditButtons lists header visibilities in shown order. Only LEVEL20 sees a button, on
        // the first header; LEVEL50 and LEVEL10 see none. Flexible scoring appears in the menu for
        // LEVEL30 and LEVEL50 only.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), auditButtons(list));
        assertEquals(Arrays.asList("拨打电话"), menu(list, "刘洋"));
        // Each login builds a new LoginActivity and MainActivity, so shown works on a fresh tab
        // every time.
        list = shown(login(LEVEL50));
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), auditButtons(list));
        assertEquals(Arrays.asList("拨打电话", "弹性打分"), menu(list, "刘洋"));
        list = shown(login(LEVEL10));
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), auditButtons(list));
        assertEquals(Arrays.asList("拨打电话"), menu(list, "王建国"));
        // CALL_PHONE was never granted in this test, so choosing dial must start only the
        // permission request, for CALL_PHONE alone. No dial intent may follow it.
        pick(0);
        Intent asked = nextStarted();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertNull("no dialing without CALL_PHONE", nextStarted());
    }

    @Test
    public void flexibleScoringRefusesAnEmptyScoreOrReason() {
        MainActivity main = login(LEVEL30);
        ExpandableListView list = shown(main);
        // The empty score goes with 加分 and the empty reason with 扣分, so each button's check is
        // exercised once.
        score(list, "刘洋", "", "抢修表现突出", DialogInterface.BUTTON_POSITIVE);
        waitForToast("分数不能为空");
        score(list, "刘洋", "3", "", DialogInterface.BUTTON_NEUTRAL);
        waitForToast("原因不能为空");
        reload(main);
        // Both refusals must leave the total at the seed's 52.
        waitFor("the tab again", () -> rows(list).contains("刘洋 52分"));
    }

    @Test
    public void anExpiredTokenOnTheTabLeadsToLogin() {
        MainActivity main = login(LEVEL30);
        // Keeps the logged-in user but swaps in a token the server rejects. Opening the tab must
        // then start LoginActivity, show the expiry toast and finish the main activity.
        TokenBean.save(new Gson().fromJson("{\"token\":\"expired\",\"user\":" + new Gson().toJson(UserInfoBean.getUser()) + "}",
                TokenBean.class));
        click(main, R.id.id_tab_bottom_friend);
        open(LoginActivity.class);
        waitForToast("登录已过期，请重新登录");
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private static BranchFragment fragment(MainActivity main) {
        // The tab fragment is found by its class name as tag. The result is null until the tab has
        // been opened, and callers would then throw.
        return (BranchFragment) main.getSupportFragmentManager().findFragmentByTag(BranchFragment.class.getName());
    }

    /** Opens the branch tab and waits until its groups are shown. */
    private static ExpandableListView shown(MainActivity main) {
        click(main, R.id.id_tab_bottom_friend);
        main.getSupportFragmentManager().executePendingTransactions();
        final ExpandableListView list = fragment(main).getView().findViewById(R.id.branch_list);
        // 9 is two group titles plus seven members; waiting for the count avoids reading a
        // half-filled list.
        waitFor("the groups", () -> rows(list).size() == 9);
        return list;
    }

    /** Leaves the main screen and comes back to it, as after another screen: the tab loads again. */
    private static void reload(MainActivity main) {
        // The calls follow the platform's order for another activity covering this one and then
        // finishing; the resume is what reloads the tab.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
    }

    /** The shown rows: group titles, and members as "name points". */
    private static List<String> rows(ExpandableListView list) {
        // Only header rows contain the title view, which is how group rows are told from member
        // rows. Rows not laid out are missing from the result.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.text_view_branch_section_titile);
            out.add(title != null ? title.getText().toString()
                    : text(row, R.id.text_view_branch_name) + " " + text(row, R.id.text_view_branch_fenshu));
        }
        return out;
    }

    private static View row(ExpandableListView list, String name) {
        int i = 0;
        for (String shown : rows(list)) {
            // Matches a group title exactly, or a member row by "name " prefix. For example, 刘洋
            // matches "刘洋 52分" but not a row for 刘洋洋. The counter i stays in step with getChildAt
            // because rows() walks the children in the same order.
            if (shown.equals(name) || shown.startsWith(name + " ")) {
                return list.getChildAt(i);
            }
            i++;
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    private static List<Integer> auditButtons(ExpandableListView list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Member rows have no such button, so the result has one entry per shown group.
            View button = list.getChildAt(i).findViewById(R.id.button_branch_section_button);
            if (button != null) {
                out.add(button.getVisibility());
            }
        }
        return out;
    }

    /** Presses on a member's row as long as a long press takes, and returns the entries of the menu it opens. */
    private static List<String> menu(ExpandableListView list, String name) {
        View row = row(list, name);
        // getLeft and getTop are relative to the list, which is the coordinate space
        // dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles past the tap timeout plus the long-press timeout, with 50 ms to spare, so the
        // long-press callback fires before the UP; an earlier UP would count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press must have opened a dialog; the cast fails if the latest dialog is not an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            out.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        return out;
    }

    private static void pick(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index serves as both position and id; the clicked child must be laid out, or a null
        // view is passed.
        items.performItemClick(items.getChildAt(index), index, index);
    }

    /** Long press, 弹性打分, then the score and the reason, and 加分 or 扣分. */
    private static void score(ExpandableListView list, String name, String score, String reason, int button) {
        // Runs the long press, then picks the second menu entry, which is expected to be 弹性打分.
        menu(list, name);
        pick(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext1)).setText(score);
        ((EditText) dialog.findViewById(R.id.edittext2)).setText(reason);
        // Guards against pressing the wrong button: the positive button must read 加分, and any
        // other button must read 扣分.
        assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "加分" : "扣分", dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
    }

    private static void assertDial(Intent intent, String mobile) {
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The intent data must be a tel: URI, for example tel:13800000010.
        assertEquals("tel:" + mobile, intent.getData().toString());
    }

    private static View entry(ListView entries, String name) {
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Searches only laid-out rows and fails the test with the name when none matches.
            if (name.equals(text(entries.getChildAt(i), R.id.textview_woshenhe_name))) {
                return entries.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), id));
        }
        return out;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view has it.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token; next() throws
            // NoSuchElementException when the body is empty.
            return s.useDelimiter("\\A").next();
        }
    }
}
