/*
 * Covers the honours list opened from row 3 of the Me tab and the form that adds an honour with
 * pictures: levels per type, field checks, adding and removing pictures, paging, server errors and
 * an expired login. The form is opened either from the list's menu or directly by form with a type
 * code. addPicture walks through the "+" cell, the chooser dialog and the picker result.
 * latestHeld reads page 1 of the user's honours from the server with the saved token, so what was
 * stored can be checked apart from the screens.
 */
package com.calnenia.lcelectric.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.model.TokenBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.MultipartBody;
import stubserver.StubServer;

import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.MeFragmentTest.*;
import static com.calnenia.lcelectric.me.EditUserInfoActivityTest.comeBack;
import static com.calnenia.lcelectric.me.EditUserInfoActivityTest.picture;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.waitForServerError;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J11: my honours, adding one with its images, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class MeRongyuActivityTest {

    @Before
    public void setUp() {
        freshServer();
    }

    private static ResponseRongyu.RongyuBean latestHeld() {
        // Sends token and page as multipart form fields and blocks for the first emission; item 0
        // is what the tests treat as the newest honour.
        return AllApi.getRetrofit().create(MeRongyuActivity.Api.class).getCell(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("page", "1").build()).blockingFirst().getData().get(0);
    }

    private static void waitForRows(ListView list, int rows) {
        waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
    }

    private static AddRongyuActivity form(int type) {
        // setup() takes the form through create, start and resume, so it is ready without the
        // list's menu; the type code decides which rows the form shows.
        return Robolectric.buildActivity(AddRongyuActivity.class,
                AddRongyuActivity.createIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Taps the "+" cell of the grid, picks 拍照 and takes a picture. */
    private static void addPicture(AddRongyuActivity add) {
        addPicture(add, 1, new Intent().putExtra("data", picture()));
    }

    /** Taps the "+" cell of the grid, picks 选择照片 (0) or 拍照 (1) and answers the picker. */
    private static void addPicture(AddRongyuActivity add, int item, Intent answer) {
        GridView grid = (GridView) add.findViewById(R.id.gridview_addrongyu_image);
        // The last grid cell is taken as the "+" cell, so getCount() - 1 is tapped whatever
        // pictures come before it.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.select_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        // Hands RESULT_OK and the answer back to the form as the started picker's result.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void addsAContestAwardWithAPictureAndReadsItBack() {
        // Row 3 of the Me tab opens the honours list, where this user starts with two honours.
        meTab(login(LEVEL10), "刘洋").performItemClick(null, 3, 3);
        MeRongyuActivity mine = open(MeRongyuActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listview_merongyu);
        waitForRows(list, 2);
        assertEquals("优秀共产党员", text(row(list, 1), R.id.textview_rongyu_title));
        assertEquals("审核通过", text(row(list, 1), R.id.textview_rongyu_status));

        shadowOf(mine).clickMenuItem(R.id.rongyu_add_2);
        AddRongyuActivity add = open(AddRongyuActivity.class);
        assertEquals("添加比赛奖项", add.getTitle().toString());
        assertEquals("比赛名称", text(add, R.id.textView0));
        Spinner levels = (Spinner) add.findViewById(R.id.textView3);
        assertEquals(18, levels.getCount());
        // Index 6 of the 18 levels is stored as 市公司级第一名, as the held honour shows.
        levels.setSelection(6);
        type(add, R.id.textView1, "市公司安全知识竞赛");
        type(add, R.id.edittext_shenhehuiyi_yiju, "获市公司安全知识竞赛第一名");
        addPicture(add);
        click(add, R.id.button_shenhehuiyi_tongguo);
        waitForToast("操作成功！");
        assertTrue(add.isFinishing());
        ResponseRongyu.RongyuBean held = latestHeld();
        assertEquals("市公司级第一名", held.getLevel());
        assertEquals(1, held.getPics().size());

        comeBack(mine);
        // After comeBack the new honour makes three rows and sits first, still 待审核.
        waitForRows(list, 3);
        assertEquals("待审核", text(row(list, 0), R.id.textview_rongyu_status));
        list.performItemClick(null, 0, 0);
        RongyuDetailActivity detail = open(RongyuDetailActivity.class);
        assertEquals("比赛奖项", text(detail, R.id.textView6));
        assertEquals("市公司安全知识竞赛", text(detail, R.id.textView7));
        assertEquals("市公司级第一名", text(detail, R.id.textView9));
        assertEquals("奖项等级", text(detail, R.id.textView10));
        assertEquals("未审核", text(detail, R.id.textView14));
        GridView pics = (GridView) detail.findViewById(R.id.gridview_rongyu_image);
        // The detail's image adapter lists exactly the pictures the server stored.
        assertEquals(held.getPics(), ((RongyuImageApapter) pics.getAdapter()).getBitmaps());
    }

    @Test
    public void theFormChecksItsFieldsTheListPagesAndRefusalsShowTheServersMessage() {
        login(LEVEL10);
        AddRongyuActivity add = form(0);
        // The form for type 0 hides the title row.
        assertEquals(View.GONE, add.findViewById(R.id.add_rongyu_title).getVisibility());
        click(add, R.id.button_shenhehuiyi_tongguo);
        waitForToast("请填入备注");
        type(add, R.id.edittext_shenhehuiyi_yiju, "取得高级职称");
        // an album picture that cannot be read adds nothing
        addPicture(add, 0, new Intent().setData(Uri.fromFile(new File("gone.jpg"))));
        click(add, R.id.button_shenhehuiyi_tongguo);
        waitForToast("请上传材料");
        // an HTTP error answer shows its status and keeps the form
        addPicture(add);
        // Only this submit fails with HTTP 500; the toast shows the status message and the form
        // stays open.
        StubServer.failNext("user/add_honor");
        click(add, R.id.button_shenhehuiyi_tongguo);
        waitForServerError();
        assertFalse(add.isFinishing());

        // 其他事项: no level row; two pictures, one taken back; the title falls back to the type
        for (int i = 0; i < 11; i++) {
            // Eleven successful submissions plus the two honours the user started with give 13;
            // the failed submit above stored nothing.
            add = form(6);
            assertEquals(View.GONE, add.findViewById(R.id.dengji).getVisibility());
            type(add, R.id.edittext_shenhehuiyi_yiju, "志愿服务" + i);
            addPicture(add);
            addPicture(add);
            GridView grid = (GridView) add.findViewById(R.id.gridview_addrongyu_image);
            // Closing cell 0 drops the first of the two pictures, so one picture is stored.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.select_image_close).performClick();
            // Clears earlier toasts so that only this iteration's own 操作成功！ can end the wait.
            ShadowToast.reset();
            click(add, R.id.button_shenhehuiyi_tongguo);
            waitForToast("操作成功！");
        }
        ResponseRongyu.RongyuBean held = latestHeld();
        assertEquals("其他事项", held.getTitle());
        assertNull(held.getLevel());
        assertEquals(1, held.getPics().size());

        // 13 honours: ten, then the rest once the list is scrolled to its end
        MeRongyuActivity mine = Robolectric.buildActivity(MeRongyuActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listview_merongyu);
        waitForRows(list, 10);
        list.setSelection(9);
        waitFor("the last row", () -> list.getLastVisiblePosition() == 9);
        mine.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 rows on page one plus 3 on page two make 13.
        waitForRows(list, 13);

        expireToken();
        comeBack(mine);
        // The reload on resume fails with the expiry toast, yet all 13 rows stay and row 12 still
        // opens its detail.
        waitForToast("登录已过期，请重新登录");
        // the reload failed, and the rows shown still open
        list.performItemClick(null, 12, 12);
        open(RongyuDetailActivity.class);
        add = form(3);
        type(add, R.id.edittext_shenhehuiyi_yiju, "年度先进");
        addPicture(add);
        // The reset ensures the expiry toast waited for comes from this submit and not from the
        // earlier reload.
        ShadowToast.reset();
        click(add, R.id.button_shenhehuiyi_tongguo);
        waitForToast("登录已过期，请重新登录");
    }
}
