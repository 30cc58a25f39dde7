/*
 * Follows a study quiz from the study tab's menu through the lists of weekly and monthly papers
 * into the quiz web page, then answers the page's form over HTTP and replays the page's alert into
 * the screen's WebChromeClient. The alert text decides the outcome: "1" finishes the quiz screen
 * with a result code, while the refusal message tested here is shown as a toast and keeps the
 * screen open. The stub server keeps the submitted answers, so reloading the paper URL shows the
 * score afterwards. A second test covers an incomplete submission and a list loaded with a
 * rejected token.
 */
package com.calnenia.lcelectric.mien;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.TokenBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KSViewActivityTest {

    /**
     * The stub server's address; the paper URL the quiz loads is checked against it and the form
     * is posted to it directly.
     */
    private static final String BASE = "http://127.0.0.1:18080/";

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void takesTheMonthlyQuizFromTheStudyTabAndThePageReportsTheScore() throws IOException {
        MainActivity main = login(LEVEL10);
        // Menu item 459 is absent right after login and appears once the study tab is picked,
        // hence the wait below.
        assertNull(shadowOf(main).getOptionsMenu().findItem(459));
        click(main, R.id.id_tab_bottom_contact);
        waitFor("the study menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).getOptionsMenu().findItem(459) != null;
            }
        });
        assertEquals("学习考试", shadowOf(main).getOptionsMenu().findItem(459).getTitle().toString());
        shadowOf(main).clickMenuItem(459);
        KSListActivity list = open(KSListActivity.class);
        // The weekly list first shows 20 rows; scrolling to the end loads more until it holds 23.
        ListView weekly = rows(list, R.id.listview_plan_list, 20);
        assertEquals("第23期每周一答", text(weekly.getChildAt(0), R.id.tx_tt));
        assertEquals("开始答题", text(weekly.getChildAt(0), R.id.tx_stt));
        scrollToEnd(weekly);
        rows(list, R.id.listview_plan_list, 23);

        // The second tab carries the tag two; index 1 selects it.
        assertEquals("每月一考", shadowOf(shadowOf(list.tabHostMien).getSpecByTag("two")).getIndicatorLabel());
        list.tabHostMien.setCurrentTab(1);
        ListView monthly = rows(list, R.id.listview_plan_list_other, 3);
        assertEquals("11月每月一考", text(monthly.getChildAt(0), R.id.tx_tt));
        monthly.performItemClick(monthly.getChildAt(0), 0, 0);
        KSViewActivity quiz = open(KSViewActivity.class);
        // The tapped row's title becomes the quiz screen's title.
        assertEquals("11月每月一考", quiz.getTitle().toString());
        WebView web = (WebView) quiz.findViewById(R.id.webView_ks);
        String url = shadowOf(web).getLastLoadedUrl();
        String token = TokenBean.getSaveToken().getToken();
        // The quiz page is loaded with paper id 101 and the saved login token in its query.
        assertEquals(BASE + "study/get_paper_detail?paper_id=101&token=" + token, url);

        // The page's form: every question answered with its first option (right for questions 1, 5 and 9).
        String page = http(new Request.Builder().url(url).build());
        FormBody.Builder form = new FormBody.Builder().add("token", token).add("paper_id", "101");
        // Each question's first option is a radio input named q plus a number with value 0; one
        // form field per match answers every question with option 0.
        Matcher radio = Pattern.compile("name=(q\\d+) value=0>").matcher(page);
        int questions = 0;
        while (radio.find()) {
            form.add(radio.group(1), "0");
            questions++;
        }
        // Five questions with three of them right gives the 60 points checked at the end.
        assertEquals(5, questions);
        String done = http(new Request.Builder().url(BASE + "study/paper_submit").post(form.build()).build());
        assertTrue(done, done.contains("alert(\"1\")"));
        // The submit reply makes the page alert 1; handing that message to the screen finishes it
        // with result code 101.
        alert(web, "1");
        assertTrue(quiz.isFinishing());
        assertEquals(101, shadowOf(quiz).getResultCode());
        assertTrue(http(new Request.Builder().url(url).build()).contains("你已完成本次答题，得分：<b>60</b> 分"));
    }

    @Test
    public void anUnfinishedQuizIsRefusedWithAToastAndAnExpiredTokenIsToldOnTheList() throws IOException {
        login(LEVEL10);
        String token = TokenBean.getSaveToken().getToken();
        KSViewActivity quiz = Robolectric.buildActivity(KSViewActivity.class,
                KSViewActivity.creatIntent(RuntimeEnvironment.getApplication(), 101, "11月每月一考")).setup().get();
        // Only q1 is answered, so the server refuses the paper.
        String refused = http(new Request.Builder().url(BASE + "study/paper_submit").post(new FormBody.Builder()
                .add("token", token).add("paper_id", "101").add("q1", "0").build()).build());
        assertTrue(refused, refused.contains("alert(\"请完成所有题目\")"));
        alert((WebView) quiz.findViewById(R.id.webView_ks), "请完成所有题目");
        assertEquals("请完成所有题目", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());
        // The refused attempt is not recorded, so the paper page still offers the quiz.
        assertFalse(http(new Request.Builder().url(BASE + "study/get_paper_detail?paper_id=101&token=" + token).build())
                .contains("你已完成本次答题"));

        // With the saved token replaced by one the server rejects, the list screen shows the
        // expiry toast and keeps zero rows.
        TokenBean.save(new Gson().fromJson("{\"token\":\"expired\"}", TokenBean.class));
        KSListActivity list = Robolectric.buildActivity(KSListActivity.class).setup().get();
        waitForToast("登录已过期，请重新登录");
        assertEquals(0, ((ListView) list.findViewById(R.id.listview_plan_list)).getCount());
    }

    /** What the page's alert(...) does in a browser: the screen's own WebChromeClient gets it. */
    private static void alert(WebView web, String message) {
        // The JsResult's receiver does nothing, since nothing here waits on the dialog being
        // confirmed or cancelled.
        shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message,
                new JsResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
    }

    private static String http(Request request) throws IOException {
        // A synchronous call on a fresh client; body().string() reads the whole reply into memory.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static ListView rows(final KSListActivity list, final int id, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView view = (ListView) list.findViewById(id);
                // Requiring a child view as well as the count makes sure rows are laid out, so
                // getChildAt(0) is not null for the caller.
                return view.getCount() == count && view.getChildCount() > 0;
            }
        });
        return (ListView) list.findViewById(id);
    }

    /**
     * The row comes from getChildAt, so only rows that are laid out can be read this way.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
