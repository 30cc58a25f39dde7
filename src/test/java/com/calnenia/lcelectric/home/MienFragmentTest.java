/*
 * Exercises the article tab of MainActivity under Robolectric against the HTTP server at BASE.
 * Each test logs in, switches to the tab and waits through rows() for a given number of rows. The
 * tests check paging on scroll, the detail page and its share intent, and a pull-to-refresh after
 * a comment is posted to the server with OkHttp. They also check a pull that lands while the next
 * page is still loading. pull() sends the drag as touch events, then calls the layout's refresh
 * listener by reflection.
 */
package com.calnenia.lcelectric.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.mien.MienDetailActivity;
import com.calnenia.lcelectric.model.TokenBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MienFragmentTest {

    /**
     * The detail page URL and the shared text are both built from this base.
     */
    private static final String BASE = "http://127.0.0.1:18080/";

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void readsTheTwoArticleListsPageByPageAndSharesAnArticle() throws IOException {
        final MainActivity main = login(LEVEL10);
        click(main, R.id.id_tab_bottom_contact);
        assertEquals("学习教育", main.getTitle().toString());
        // The first tab must hold a first page of 10 articles.
        final ListView others = rows(main, R.id.listview_mine_list1, 10);
        View first = others.getChildAt(0);
        assertEquals("学习贯彻党的二十大精神的几点体会", text(first, R.id.textview_mien_title));
        assertTrue(text(first, R.id.textview_mien_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The ispinglun mark is visible on the first article and hidden on the second, which is
        // the article commented on in the refresh test.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ispinglun).getVisibility());
        assertEquals(View.GONE, others.getChildAt(1).findViewById(R.id.ispinglun).getVisibility());
        final ImageView cover = (ImageView) first.findViewById(R.id.imageview_mien_icon);
        // The cover loads asynchronously, so the test waits for a 4:3 drawable. For example,
        // 400x300 gives 400*3 == 300*4 (1200 == 1200), while a 100x100 square gives 300 against
        // 400.
        waitFor("the cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's covers are 4:3 pictures; the placeholder is square.
                return cover.getDrawable().getIntrinsicWidth() * 3 == cover.getDrawable().getIntrinsicHeight() * 4;
            }
        });

        // Scrolling to the end loads the next page, which takes the list from 10 rows to 13.
        scrollToEnd(others);
        rows(main, R.id.listview_mine_list1, 13);

        TabHost tabs = (TabHost) main.findViewById(R.id.tab_host_mien);
        // The second tab is found by its tag "two", and its indicator must carry the expected
        // label.
        assertEquals("风采展示", shadowOf(shadowOf(tabs).getSpecByTag("two")).getIndicatorLabel());
        tabs.setCurrentTab(1);
        ListView shows = rows(main, R.id.listview_mine_list2, 4);
        String title = text(shows.getChildAt(0), R.id.textview_mien_title);
        // Tapping the first row opens MienDetailActivity, whose screen title must be that row's
        // title.
        shows.performItemClick(shows.getChildAt(0), 0, 0);
        MienDetailActivity detail = open(MienDetailActivity.class);
        assertEquals(title, detail.getTitle().toString());
        String page = shadowOf((WebView) detail.findViewById(R.id.webview_mien_detail)).getLastLoadedUrl();
        // The WebView's URL carries the row's id and the saved token. Fetching that URL directly
        // must return a page whose h2 is the title.
        assertEquals(BASE + "document/doc_detail?id=14&token=" + TokenBean.getSaveToken().getToken(), page);
        assertTrue(http(new Request.Builder().url(page).build()).contains("<h2>" + title + "</h2>"));
        // Options item 1 is the share entry. Clicking it starts a chooser that wraps an
        // ACTION_SEND intent.
        assertEquals("分享", shadowOf(detail).getOptionsMenu().findItem(1).getTitle().toString());
        shadowOf(detail).clickMenuItem(1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a space, then the detail URL with only the id and no
        // token.
        assertEquals(title + " " + BASE + "document/doc_detail?id=14", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPullToRefreshShowsTheCommentMarkOfAnArticleJustCommented() throws IOException {
        final MainActivity main = login(LEVEL10);
        click(main, R.id.id_tab_bottom_contact);
        ListView others = rows(main, R.id.listview_mine_list1, 10);
        // Before the comment is posted, the second article shows no mark.
        assertEquals(View.GONE, others.getChildAt(1).findViewById(R.id.ispinglun).getVisibility());
        // The comment form of the article's page, posted as the page would.
        String answer = http(new Request.Builder().url(BASE + "document/comment").post(new FormBody.Builder()
                .add("token", TokenBean.getSaveToken().getToken()).add("id", "2").add("content", "学习了").build()).build());
        // A successful post is answered with an alert("1") script. The whole answer serves as the
        // failure message.
        assertTrue(answer, answer.contains("alert(\"1\")"));
        pull((SwipeRefreshLayout) main.findViewById(R.id.main_srl1));
        final ListView list = others;
        // Rows are rebuilt asynchronously after the refresh. The child-count check keeps
        // getChildAt(1) from returning null while the wait polls.
        waitFor("the comment mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 1
                        && list.getChildAt(1).findViewById(R.id.ispinglun).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aPullWhileAPageIsOnItsWayStartsTheListAfresh() throws InterruptedException {
        MainActivity main = login(LEVEL10);
        click(main, R.id.id_tab_bottom_contact);
        ListView others = rows(main, R.id.listview_mine_list1, 10);
        scrollToEnd(others);
        // Leaves time for the page-2 request to be under way before the refresh starts.
        Thread.sleep(1000);
        // the pull ends as in pull(), while page 2's answer waits; the user then drags the list
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.main_srl1);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        // The list is dragged with a DOWN at y 50 and MOVEs at 150, 250 and 350, each timed y ms
        // after t, then released at t + 400.
        long t = SystemClock.uptimeMillis();
        for (int y = 50, action = MotionEvent.ACTION_DOWN; y <= 350; y += 100, action = MotionEvent.ACTION_MOVE) {
            others.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 10, y, 0));
        }
        others.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 350, 0));
        // The list must settle on the first page of 10, headed by the first article, rather than
        // 13 rows from the late page.
        others = rows(main, R.id.listview_mine_list1, 10);
        assertEquals("学习贯彻党的二十大精神的几点体会", text(others.getChildAt(0), R.id.textview_mien_title));
    }

    /**
     * Drags down the middle of the layout from y 10 to y 600 in 20 moves of 30 pixels, then lifts.
     * The assert confirms that this pull left the layout refreshing before the listener is called.
     */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The spinner's settle animation, which then calls the listener, needs frames drawn: call it as it would.
        assertTrue(layout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /**
     * Looks the view up by id on every poll and once more at the end, so a null or late view is
     * waited past. Requiring a laid-out child lets callers use getChildAt(0) straight away.
     */
    private static ListView rows(final MainActivity main, final int id, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(id);
                return list != null && list.getCount() == count && list.getChildCount() > 0;
            }
        });
        return (ListView) main.findViewById(id);
    }

    /**
     * A blocking call that returns the response body as text; the status code is not looked at.
     */
    private static String http(Request request) throws IOException {
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
