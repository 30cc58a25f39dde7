/*
 * Robolectric tests of the meeting detail screen against StubServer. They open a meeting from the
 * home list or from the creator's own list, upload images, and use the creator's menu to review
 * leave requests, grade members, edit and delete. Effects are checked on the screens and through
 * post and mine from ManagerMeetingActivityTest, which read with the token of the last login.
 * Helpers from MeMettingActivityTest reach the creator's meetings.
 */
package com.calnenia.lcelectric.home;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.me.EditMettingActivity;
import com.calnenia.lcelectric.me.MeMettingActivity;
import com.calnenia.lcelectric.me.QjShenheActivity;
import com.calnenia.lcelectric.model.ActivityBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.calnenia.lcelectric.Screens.*;
import static com.calnenia.lcelectric.home.ManagerMeetingActivityTest.*;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.created;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.menuTitles;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.myMeetings;
import static com.calnenia.lcelectric.me.MeMettingActivityTest.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingDetailActivityTest {

    /**
     * The shared meeting, which the server-side checks address as act_id "1".
     */
    private static final String MEETING1 = "综合党支部12月党员大会";

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void showsAMeetingOfTheHomeListWithItsImagesAndTakesOneMore() throws Exception {
        MainActivity main = login(LEVEL10);
        ExpandableListView home = main.findViewById(R.id.home_list);
        // Group 2 holds the meetings; the test waits until it has children before searching them.
        waitFor("the meetings", () -> home.getExpandableListAdapter().getChildrenCount(2) > 0);
        int child = 0;
        // A linear search for the meeting's child index; if the title is absent, getChild goes
        // past the end.
        while (!MEETING1.equals(((ActivityBean) home.getExpandableListAdapter().getChild(2, child)).getTitle())) {
            child++;
        }
        // A child's packed position must be converted to a flat list position before it can be
        // clicked.
        home.performItemClick(null, home.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child)), 0);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class);
        assertEquals(MEETING1, text(detail, R.id.textview_meeting_detail_title));
        assertEquals("地点：公司三楼会议室", text(detail, R.id.textview_meeting_detail_location));
        assertEquals("联系人：李明 13800000030", text(detail, R.id.textview_meeting_detail_contact));
        // A level 10 viewer gets an empty options menu.
        assertEquals("[]", menuTitles(detail));

        GridView images = detail.findViewById(R.id.gridview_meeting_detail_images);
        addImage(detail, images);
        waitForToast("上传成功");
        // The grid then holds the uploaded image plus the add cell, and the server lists one
        // picture for act_id "1".
        waitFor("the new image", () -> images.getChildCount() == 2);
        assertEquals(1, post("activity/activity_pic", "act_id", "1").getAsJsonArray("data").size());
    }

    @Test
    public void theCreatorReviewsLeaveAndGradesMembersForTheAuditor() throws Exception {
        // Opens the meeting from the meetings that the level 30 user created.
        MeetingDetailActivity detail = created(myMeetings(login(LEVEL30), 1), MEETING1);
        // an HTTP error from the backend is a failure, not a crash
        StubServer.failNext("activity/leave_list");
        menuItem(detail, "请假审核");
        waitForToast("网络异常");
        StubServer.failNext("activity/inmembers");
        menuItem(detail, "打分");
        waitForToast("获取参会人员失败");
        menuItem(detail, "请假审核");
        QjShenheActivity leave = open(QjShenheActivity.class);
        ListView requests = leave.findViewById(R.id.listview_qingjia);
        // Three leave requests are expected; row 2 is already approved.
        waitFor("the leave requests", () -> requests.getChildCount() == 3);
        assertEquals("刘洋", rowText(requests, 0, R.id.qingjia_name));
        assertEquals("请假已通过", rowText(requests, 2, R.id.qingjia_jieguo));
        requests.getChildAt(0).findViewById(R.id.qingjia_tongguo).performClick();
        waitForToast("操作成功");
        waitFor("the approval", () -> "请假已通过".equals(rowText(requests, 0, R.id.qingjia_jieguo)));
        // Approving row 0 is stored on the server as status "2".
        assertEquals("2", post("activity/leave_list", "act_id", "1").getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());

        menuItem(detail, "打分");
        SelectPeopleActivity people = open(SelectPeopleActivity.class);
        assertEquals("选择打分人员", people.getTitle().toString());
        ListView members = people.findViewById(R.id.listView_select_people);
        // Grading lists all seven members of the meeting.
        assertEquals(7, members.getCount());
        check(members, "张伟");
        menu(people, -101);
        giveBack(detail, people);
        GradeActivity grade = open(GradeActivity.class);
        type(grade, R.id.edittext_dafen_fenshu, "2");
        type(grade, R.id.edittext_dafen_yiju, "会上作交流发言");
        click(grade, R.id.button_dafen_tijiao);
        // A score and reason alone are refused until a proof image has been added.
        waitForToast("请上传材料");
        GridView proof = grade.findViewById(R.id.gridview_addrongyu_image);
        addImage(grade, proof);
        waitFor("the proof", () -> proof.getChildCount() == 2);
        click(grade, R.id.button_dafen_tijiao);
        waitForToast("打分成功！");
        assertTrue(grade.isFinishing());

        // Logging in at level 50 switches the saved token, so the next post reads the audit list
        // as the auditor.
        login(LEVEL50);
        JsonObject entry = post("user/audit_activity").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("会上作交流发言", entry.get("reason").getAsString());
        assertEquals("张伟", entry.get("uname").getAsString());
        assertEquals("2", entry.get("score").getAsString());
        assertEquals(MEETING1, entry.getAsJsonObject("actInfo").get("title").getAsString());
        // The grade entry carries the reason, the graded member, the score, the meeting and the
        // one proof image.
        assertEquals(1, entry.getAsJsonArray("pics").size());
    }

    @Test
    public void editingKeepsTheLongitudeInLocxAndDeletingRemovesTheMeeting() throws Exception {
        MeMettingActivity meetings = myMeetings(login(LEVEL30), 1);
        ListView mine = meetings.findViewById(R.id.listview_MeMetting_list2);
        MeetingDetailActivity detail = created(meetings, MEETING1);
        menuItem(detail, "编辑");
        EditMettingActivity edit = open(EditMettingActivity.class);
        GridView members = edit.findViewById(R.id.gridview_meeting_detail_qiandao);
        // Waits until all seven members have loaded before editing, so the save does not run with
        // a partial list.
        waitFor("the members", () -> members.getCount() == 7);
        click(edit, R.id.textView_metting_detail_time_str);
        TimePickerDialog time = (TimePickerDialog) dialog(edit, "SELECT_TIME_MEETING");
        time.updateTime(15, 0);
        time.getButton(BUTTON_POSITIVE).performClick();
        type(edit, R.id.textview_metting__detail_location, "公司五楼会议室");
        click(edit, R.id.button_metting_edit_xiugai);
        waitForToast("修改成功");
        giveBack(detail, edit);
        // The edit result makes the detail screen finish as well.
        assertTrue(detail.isFinishing());
        // back on 我发起的, the row shows the meeting as it now is
        getInstrumentation().callActivityOnStart(meetings);
        waitFor("the edited row", () -> "公司五楼会议室".equals(
                ((ActivityBean) mine.getItemAtPosition(titles(mine).indexOf(MEETING1))).getLocation()));
        JsonObject meeting = mine("1", MEETING1);
        assertEquals("公司五楼会议室", meeting.get("location").getAsString());
        // The edit changed only the place name. The stored coordinates keep longitude in locx and
        // latitude in locy.
        assertEquals("112.9388", meeting.get("locx").getAsString());
        assertEquals("28.2282", meeting.get("locy").getAsString());
        Calendar begin = Calendar.getInstance();
        // begin_time is in seconds; × 1000 gives the milliseconds Calendar needs, and the hour
        // must be the 15 that was picked.
        begin.setTimeInMillis(meeting.get("begin_time").getAsLong() * 1000);
        assertEquals(15, begin.get(Calendar.HOUR_OF_DAY));

        detail = created(meetings, "11月支部委员会");
        menuItem(detail, "编辑");
        edit = open(EditMettingActivity.class);
        click(edit, R.id.button_metting_edit_shanchu);
        waitForToast("删除成功");
        giveBack(detail, edit);
        assertTrue(detail.isFinishing());
        getInstrumentation().callActivityOnStart(meetings);
        // After the delete, the row disappears from the list and mine finds nothing, so it returns
        // null.
        waitFor("the row gone", () -> !titles(mine).contains("11月支部委员会"));
        assertNull(mine("1", "11月支部委员会"));
    }

    /** Clicks the grid's add cell and picks a photo from the gallery. */
    private static void addImage(Activity screen, GridView grid) throws Exception {
        waitFor("the add cell", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.select_image).performClick();
        if (screen instanceof GradeActivity) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt takes an index among visible children, so this reads only rows that are
        // currently on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void menuItem(Activity a, String title) {
        // Finds the first options-menu item with that exact title and triggers it. If no item
        // matches, the test fails.
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        fail("no menu item " + title);
    }
}
