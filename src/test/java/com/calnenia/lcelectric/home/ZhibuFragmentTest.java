/*
 * Tests the contest tab of MainActivity and the ZBDafenActivity, DWDFActivity, ZBZPListActivity
 * and ZBPaimingActivity screens it leads to, under Robolectric against the server at BASE.
 * contestTab logs in, switches to the tab and waits for one group per month up to the previous
 * month. The field main keeps the latest login, and fragment() and view() read through it. Web
 * forms are not run in a browser: submit() posts the form of the WebView's last page with OkHttp,
 * and alert() hands the page's alert to the screen's WebChromeClient. Rows are read through
 * listRow, which selects a position and idles the main looper first.
 */
package com.calnenia.lcelectric.home;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.*;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.zhibu.ZBDafenActivity;
import com.calnenia.lcelectric.zhibu.ZBPaimingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.YearMonth;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.*;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8: the contest tab, its pages in ZBDafenActivity, committee scoring, summaries and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class ZhibuFragmentTest {
    public static final String BASE = "http://127.0.0.1:18080/";
    /**
     * The month the list starts from. Its year and month number drive most expected headers, group
     * counts and intent extras.
     */
    private final YearMonth prev = YearMonth.now().minusMonths(1);
    /**
     * Replaced on each contestTab call; fragment(), view() and the result deliveries go through
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void listsTheYearsMonthsLoadsOlderYearsOnScrollAndRefreshes() throws Exception {
        ExpandableListView list = contestTab(LEVEL10);
        // The first group is the previous month, and each of its children shows branch, score and
        // status.
        assertEquals(prev.getYear() + "年第" + prev.getMonthValue() + "月份", header(list, 0));
        assertEquals("综合党支部 0 未提交", row(list, 0, 0));
        assertEquals("生产党支部 0 待审核", row(list, 0, 1));
        assertEquals("营销党支部 0 被驳回", row(list, 0, 2));

        // Selecting the last row and reporting an idle scroll to the fragment loads the year
        // before, adding 12 groups. With prev in March that makes 3 + 12 = 15.
        listRow(list, list.getCount() - 1);
        fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForGroups(list, prev.getMonthValue() + 12);
        // The older year starts at its December, placed right after the current year's groups at
        // index prev.getMonthValue().
        assertEquals((prev.getYear() - 1) + "年第12月份", header(list, prev.getMonthValue()));
        assertEquals("综合党支部 90 审核通过", row(list, 1, 0));
        // A refresh drops the older year and leaves only the current year's months.
        refresh();
        waitForGroups(list, prev.getMonthValue());
        assertEquals(prev.getYear() + "年第" + prev.getMonthValue() + "月份", header(list, 0));
        // a refresh while the older year is on its way: the late answer does not become the list
        listRow(list, list.getCount() - 1);
        fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Gives the older year's request time to be under way before the refresh.
        Thread.sleep(1000);
        refresh();
        waitForGroups(list, prev.getMonthValue());
        assertEquals(prev.getYear() + "年第" + prev.getMonthValue() + "月份", header(list, 0));
    }

    @Test
    public void theManagersSelfReviewPagePostsClosesWith101AndTheTabShowsIt() throws Exception {
        ExpandableListView list = contestTab(LEVEL30);
        // On this login the left button opens the contest form with the token.
        view(R.id.leftBtn).performClick();
        ZBDafenActivity page = open(ZBDafenActivity.class);
        assertEquals("支部自评", page.getTitle().toString());
        WebView web = page.findViewById(R.id.webview_dafen);
        assertEquals(BASE + "contend/contend?token=" + token(), shadowOf(web).getLastLoadedUrl());

        // An empty content field is refused with an alert. Passed to the chrome client, that alert
        // shows as a toast and the page stays open.
        assertTrue(submit(web, "content", "", "self_score", "95").contains("alert(\"请填写本月工作完成情况\")"));
        alert(web, "请填写本月工作完成情况");
        waitForToast("请填写本月工作完成情况");
        assertFalse(page.isFinishing());
        // A successful post answers alert("1"). Handing that alert to the client finishes the page
        // with result code 101.
        assertTrue(submit(web, "content", "按时召开支部党员大会", "self_score", "95").contains("alert(\"1\")"));
        alert(web, "1");
        assertTrue(page.isFinishing());
        assertEquals(101, shadowOf(page).getResultCode());
        // Once the result reaches MainActivity, the tab reloads and the first row shows the status
        // asserted.
        shadowOf(main).receiveResult(page.getIntent(), 101, null);
        waitFor("the submitted entry", () -> "综合党支部 0 待审核".equals(row(list, 0, 0)));
    }

    @Test
    public void theButtonsFollowTheRole() {
        // Each contestTab call logs in afresh. buttons() joins the visible buttons' labels and
        // gives an empty string when both are hidden.
        contestTab(LEVEL50);
        assertEquals("党委打分 工作总结", buttons());
        contestTab(LEVEL30);
        assertEquals("支部自评 工作总结", buttons());
        contestTab(LEVEL20);
        assertEquals("", buttons());
    }

    @Test
    public void aRowOpensTheFormOrTheDetailByCase() throws Exception {
        ExpandableListView list = contestTab(LEVEL30);
        // The own branch's row opens the contest form, while another branch's row opens
        // contend_detail. The quarter there is (month - 1) / 3 + 1, so month 8 gives 7 / 3 + 1 =
        // 3.
        Intent own = clickRow(list, 0, 0);
        assertEquals(BASE + "contend/contend?token=" + token(), own.getStringExtra("WENZHAN_URL"));
        assertExtras(own, "1", prev.getYear(), prev.getMonthValue());
        Intent other = clickRow(list, 0, 2);
        assertEquals(BASE + "contend/contend_detail?token=" + token() + "&year=" + prev.getYear() + "&quarter="
                + ((prev.getMonthValue() - 1) / 3 + 1) + "&dang_zid=3", other.getStringExtra("WENZHAN_URL"));
        assertExtras(other, "3", prev.getYear(), prev.getMonthValue());

        list = contestTab(LEVEL50);
        // On this login, row 1 opens the form for its dang_zid, and row 0 opens a detail page.
        Intent waiting = clickRow(list, 0, 1);
        assertEquals(BASE + "contend/contend?dang_zid=2&token=" + token(), waiting.getStringExtra("WENZHAN_URL"));
        assertExtras(waiting, "2", prev.getYear(), prev.getMonthValue());
        assertTrue(clickRow(list, 0, 0).getStringExtra("WENZHAN_URL").contains("contend/contend_detail?"));
        // Builds the page straight from the captured intent, since the click only records the
        // start.
        ZBDafenActivity page = openPage(waiting);
        WebView review = page.findViewById(R.id.webview_dafen);
        assertTrue(submit(review, "status", "2", "score", "93").contains("alert(\"1\")"));
        alert(review, "1");
        // The page's own result code goes back to MainActivity with the same intent, and the
        // reloaded row must show score 93.
        shadowOf(main).receiveResult(waiting, shadowOf(page).getResultCode(), null);
        ExpandableListView reviewed = list;
        waitFor("the review", () -> "生产党支部 93 审核通过".equals(row(reviewed, 0, 1)));
    }

    @Test
    public void theCommitteeScoresTheLastQuarterAndTheListReloads() throws Exception {
        contestTab(LEVEL50);
        view(R.id.leftBtn).performClick();
        DWDFActivity dwdf = open(DWDFActivity.class);
        // quarterEnd is the last month of the latest finished quarter. From May, 5 % 3 = 2 steps
        // back to March. From June, % 3 = 0, so it steps three back to March. From January it
        // steps one back to December of the year before. The quarter extra is that month / 3.
        YearMonth now = YearMonth.now(), quarterEnd = now.minusMonths(now.getMonthValue() % 3 == 0 ? 3 : now.getMonthValue() % 3);
        assertEquals(quarterEnd.getYear() + " " + quarterEnd.getMonthValue() / 3,
                dwdf.getIntent().getStringExtra("year") + " " + dwdf.getIntent().getStringExtra("quarter"));
        ListView lv = dwdf.findViewById(R.id.lv);
        // The scores load asynchronously, and the name and state texts are compared as one
        // space-joined string.
        waitFor("the quarter's scores", () -> "综合党支部 0分    未打分".equals(texts(listRow(lv, 0), R.id.tx_tt, R.id.tx_stt)));
        lv.performItemClick(listRow(lv, 0), 0, 0);
        Intent intent = nextStarted();
        assertEquals(BASE + "contend/branch_grade?token=" + token() + "&dang_zid=1", intent.getStringExtra("WENZHAN_URL"));
        int quarter = Integer.parseInt(dwdf.getIntent().getStringExtra("quarter"));
        // The scoring page gets the quarter's last month as quarter * 3, so quarter 2 gives month
        // 6.
        assertExtras(intent, "1", Integer.parseInt(dwdf.getIntent().getStringExtra("year")), quarter * 3);

        ZBDafenActivity page = openPage(intent);
        WebView web = page.findViewById(R.id.webview_dafen);
        assertTrue(submit(web, "score", "95", "remark", "好").contains("alert(\"1\")"));
        alert(web, "1");
        // The result is delivered to DWDFActivity, whose reloaded first row must show the new
        // score.
        shadowOf(dwdf).receiveResult(intent, shadowOf(page).getResultCode(), null);
        waitFor("the new score", () -> "95分    已打分".equals(texts(listRow(lv, 0), R.id.tx_stt)));
    }

    @Test
    public void aManagersSummaryShowsInTheCommitteesMonthList() throws Exception {
        contestTab(LEVEL30);
        view(R.id.rightBtn).performClick();
        ZBDafenActivity summary = open(ZBDafenActivity.class);
        assertEquals("工作总结", summary.getTitle().toString());
        WebView web = summary.findViewById(R.id.webview_dafen);
        assertEquals(BASE + "summary/get_work_summary_page?token=" + token(), shadowOf(web).getLastLoadedUrl());
        // Posted on the branch manager's login so that the committee's list below can show it.
        assertTrue(submit(web, "content", "本月工作总结").contains("alert(\"1\")"));

        contestTab(LEVEL50);
        view(R.id.rightBtn).performClick();
        ZBZPListActivity zbzp = open(ZBZPListActivity.class);
        ListView lv = zbzp.findViewById(R.id.lv);
        // The month button starts at the previous month.
        assertEquals(prev.getYear() + "年" + prev.getMonthValue() + "月", texts(zbzp.getWindow().getDecorView(), R.id.bt_ny));
        waitFor("the month's summaries", () -> "已经提交".equals(texts(listRow(lv, 0), R.id.tx_stt)));
        assertEquals("营销党支部 未提交", texts(listRow(lv, 2), R.id.tx_tt, R.id.tx_stt));

        YearMonth before = prev.minusMonths(1);
        click(zbzp, R.id.bt_ny);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the - 1. Confirming the dialog reloads the list
        // for the chosen month.
        picker.getDatePicker().updateDate(before.getYear(), before.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the earlier month", () -> "已经提交".equals(texts(listRow(lv, 2), R.id.tx_stt)));
        lv.performItemClick(listRow(lv, 2), 2, 2);
        ZBDafenActivity detail = openPage(nextStarted());
        String url = shadowOf((WebView) detail.findViewById(R.id.webview_dafen)).getLastLoadedUrl();
        assertEquals(BASE + "summary/get_summary_detail?token=" + token() + "&dang_zid=3&year=" + before.getYear()
                + "&month=" + before.getMonthValue(), url);
        assertEquals("工作总结", detail.getTitle().toString());
        // The detail page is fetched directly to check that it holds the summary body.
        assertTrue(http(new Request.Builder().url(url)).contains("三、下月工作打算"));

        // on the 31st the picker still opens at the shown month, February as well
        zbzp.dd = 31;
        click(zbzp, R.id.bt_ny);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 1 in DatePicker is February.
        picker.getDatePicker().updateDate(before.getYear(), 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the picker and confirming without a change must keep February.
        click(zbzp, R.id.bt_ny);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before.getYear() + "年2月", texts(zbzp.getWindow().getDecorView(), R.id.bt_ny));
    }

    @Test
    public void theRankingMenuShowsTheYearsTopThreeAndMovesByYear() throws Exception {
        contestTab(LEVEL10);
        shadowOf(main).clickMenuItem(R.id.menu_painghangbang);
        ZBPaimingActivity rank = open(ZBPaimingActivity.class);
        ListView lv = rank.findViewById(R.id.listview_paiming);
        int now = YearMonth.now().getYear();
        assertRanking(rank, now);
        // The first three rows must carry the yellow, red and turquoise diamond drawables, in that
        // order.
        int[] diamonds = {R.drawable.diamond_yellow, R.drawable.diamond_red, R.drawable.diamond_turquoise};
        for (int i = 0; i < 3; i++) {
            ImageView mark = listRow(lv, i).findViewById(R.id.imageview_paiming_xing);
            assertEquals(diamonds[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // The right arrow does not move past the current year.
        click(rank, R.id.button_paiming_right);
        assertEquals(now + "年", texts(rank.getWindow().getDecorView(), R.id.riqi_paiming));
        shadowOf(Looper.getMainLooper()).idle();
        click(rank, R.id.button_paiming_left);
        assertRanking(rank, now - 1);
        // the reply for a year the arrows have left is dropped when it comes
        click(rank, R.id.button_paiming_right);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 5000 ms until the main looper has a task queued, then moves the year back
        // before that task runs.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        click(rank, R.id.button_paiming_left);
        // Running that single task must leave the list empty. The year now shown is then loaded in
        // full.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, lv.getCount());
        assertRanking(rank, now - 1);
    }

    private ExpandableListView contestTab(String mobile) {
        main = login(mobile);
        click(main, R.id.id_tab_bottom_zhibu);
        // The fragment is found by its class-name tag, and its view can appear later than the
        // click.
        waitFor("the contest tab", () -> fragment() != null && fragment().getView() != null);
        ExpandableListView list = view(R.id.zhibu_list);
        waitForGroups(list, prev.getMonthValue());
        return list;
    }

    private ZhibuFragment fragment() {
        return (ZhibuFragment) main.getSupportFragmentManager().findFragmentByTag(ZhibuFragment.class.getName());
    }

    private <T extends View> T view(int id) {
        return fragment().getView().findViewById(id);
    }

    private void waitForGroups(ExpandableListView list, int count) {
        // Also requires the last group to be expanded, so child rows have flat positions.
        waitFor(count + " months", () -> list.getExpandableListAdapter().getGroupCount() == count && list.isGroupExpanded(count - 1));
    }

    /**
     * A negative child asks for the group header. A group index past the adapter's groups gives
     * null, which waits treat as not yet.
     */
    private static View rowView(ExpandableListView list, int group, int child) {
        if (list.getExpandableListAdapter().getGroupCount() <= group) {
            return null;
        }
        return listRow(list, list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /**
     * setSelection brings the position into view and idling the looper lays it out. The child
     * index is the position minus the first visible one, and getChildAt gives null when that index
     * is out of range.
     */
    private static View listRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the views shown in a row, space separated. */
    private static String texts(View row, int... ids) {
        // Returning null for a missing row lets a wait poll again instead of throwing.
        if (row == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return b.toString();
    }

    private String buttons() {
        String shown = "";
        for (int id : new int[]{R.id.leftBtn, R.id.rightBtn}) {
            // Each visible label is prefixed with a space and the result is trimmed, so both
            // buttons give "A B" and neither gives "".
            shown += view(id).getVisibility() == View.VISIBLE ? " " + texts(fragment().getView(), id) : "";
        }
        return shown.trim();
    }

    private String header(ExpandableListView list, int group) {
        return texts(rowView(list, group, -1), R.id.jidui);
    }

    private String row(ExpandableListView list, int group, int child) {
        return texts(rowView(list, group, child), R.id.textView15, R.id.textView16, R.id.textView17);
    }

    /**
     * Clicks the row at its flat position with the list's item id. The started intent must target
     * ZBDafenActivity with the fixed title extra.
     */
    public static Intent clickRow(ExpandableListView list, int group, int child) {
        View row = rowView(list, group, child);
        int flat = list.getPositionForView(row);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        Intent intent = nextStarted();
        assertEquals(ZBDafenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("支部打分", intent.getStringExtra("title"));
        return intent;
    }

    private static void assertExtras(Intent intent, String zid, int year, int month) {
        // The three extras are compared as one string, so a failure shows all of them at once.
        assertEquals(zid + " " + year + " " + month, intent.getStringExtra("dang_zid") + " "
                + intent.getStringExtra("year") + " " + intent.getStringExtra("month"));
    }

    /** The screen shows the year and the server's ranking of it, row by row. */
    private void assertRanking(ZBPaimingActivity rank, int year) throws Exception {
        assertEquals(year + "年", texts(rank.getWindow().getDecorView(), R.id.riqi_paiming));
        // Reads the expected ranking from the year_rank reply. Each dzbname is paired with its
        // total in reply order, so name A with total 90 becomes "A 90分;".
        Matcher row = Pattern.compile("\"dzbname\":\"([^\"]+)\",\"total\":\"([^\"]+)\"").matcher(http(new Request.Builder()
                .url(BASE + "contend/year_rank").post(new FormBody.Builder().add("token", token()).add("year", "" + year).build())));
        String expected = "";
        while (row.find()) {
            expected += row.group(1) + " " + row.group(2) + "分;";
        }
        ListView lv = rank.findViewById(R.id.listview_paiming);
        String ranking = expected;
        // Rows load asynchronously, so every row is re-read on each poll until the texts match the
        // server's order exactly.
        waitFor("the ranking of " + year, () -> {
            String seen = "";
            for (int i = 0; i < lv.getCount(); i++) {
                seen += texts(listRow(lv, i), R.id.textview_paiming_name, R.id.textview_paiming_fenshu) + ";";
            }
            return ranking.equals(seen);
        });
    }

    /** What the pull gesture ends in: the spinner on and the layout's listener told. */
    private void refresh() throws ReflectiveOperationException {
        SwipeRefreshLayout layout = view(R.id.main_srl1);
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, as the gesture would leave it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static ZBDafenActivity openPage(Intent intent) {
        // setup() brings the activity to the resumed state with this intent's extras.
        return Robolectric.buildActivity(ZBDafenActivity.class, intent).setup().get();
    }

    public static String token() {
        return TokenBean.getSaveToken().getToken();
    }

    /** Fills the page's form as the user would (its hidden fields plus the typed values or files) and posts it. */
    public static String submit(WebView web, Object... typed) throws Exception {
        // Fetches the page again from the WebView's last URL. The form's action is relative to
        // BASE, and an enctype attribute selects a multipart body.
        String page = http(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()));
        Matcher form = Pattern.compile("<form method=post action=\"/([^\"]+)\"( enctype)?").matcher(page);
        assertTrue(page, form.find());
        List<Object> fields = new ArrayList<>();
        // Hidden inputs come first and the typed pairs after them. If both use the same name, both
        // are posted.
        Matcher hidden = Pattern.compile("<input type=hidden name=(\\w+) value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            fields.addAll(Arrays.asList(hidden.group(1), hidden.group(2)));
        }
        fields.addAll(Arrays.asList(typed));
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        FormBody.Builder plain = new FormBody.Builder();
        // Fields alternate name and value, so typed must come in pairs. File values become
        // image/jpeg parts of the multipart body only, while strings go into both builders.
        for (int i = 0; i < fields.size(); i += 2) {
            String name = (String) fields.get(i);
            if (fields.get(i + 1) instanceof File) {
                File file = (File) fields.get(i + 1);
                multipart.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            } else {
                multipart.addFormDataPart(name, (String) fields.get(i + 1));
                plain.add(name, (String) fields.get(i + 1));
            }
        }
        // Only the builder that matches the form's encoding is sent.
        RequestBody body = form.group(2) != null ? multipart.build() : plain.build();
        return http(new Request.Builder().url(BASE + form.group(1)).post(body));
    }

    public static String http(Request.Builder request) throws Exception {
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** Calls the screen's own chrome client as the page's alert(message) would. */
    public static void alert(WebView web, String message) {
        // The result's callback does nothing. The assert requires the client to report that it
        // handled the alert.
        JsResult result = new JsResult(r -> {
        });
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message, result));
    }
}
