/*
 * Robolectric tests that drive the meeting and activity creation form end to end against
 * StubServer, then read the stored result straight from the server. Each test logs in at some
 * level, picks a menu item on the home screen, and fills the form field by field, opening the
 * date, time, map and people pickers on the way. Results from sub-screens come back to the form
 * through giveBack. The server is queried through post, which reuses the token saved by the most
 * recent login, so any read-back must follow the login of the user whose data it should see.
 */
package com.calnenia.lcelectric.home;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.PeopleBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.VeDate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.calnenia.lcelectric.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerMeetingActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from what freshServer sets up rather than
        // from what an earlier test created.
        freshServer();
        // granted before (the form asks at each start)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void createsAMeetingOfACustomTypeForChosenMembers() throws Exception {
        MainActivity main = login(LEVEL30);
        menu(main, R.id.home_add_meeting);
        ManagerMeetingActivity form = open(ManagerMeetingActivity.class);
        assertEquals("创建会议", form.getTitle().toString());
        assertEquals(Arrays.asList("请选择类型", "支部党员大会", "支部委员会", "党小组会", "自定义"), types(form));
        assertEquals("李明", text(form, R.id.editText_manager_metting_linkman_name));
        ((Spinner) form.findViewById(R.id.spinner_manager_meeting_type)).setSelection(4);
        // The custom-name field appears only after the spinner selection has been handled, so the
        // test polls for it instead of typing at once.
        waitFor("the custom name", () -> form.findViewById(R.id.edittext_manager_metting_zdy).getVisibility() == View.VISIBLE);
        // Submitting with the custom name still empty must give the custom-name toast, which shows
        // that this check runs before the theme check.
        submit(form, "请输入自定义名称");
        type(form, R.id.edittext_manager_metting_zdy, "主题学习会");
        type(form, R.id.editText_manager_metting_theme, "学习新党章");

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        click(form, R.id.button_manager_metting_date);
        DatePickerDialog date = (DatePickerDialog) dialog(form, "SELECT_DATE_MEETING");
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        click(form, R.id.button_manager_metting_time);
        TimePickerDialog time = (TimePickerDialog) dialog(form, "SELECT_TIME_MEETING");
        // 9 and 30 must come back zero-padded as "09:30" on the time button.
        time.updateTime(9, 30);
        time.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(String.format("%tF", day), text(form, R.id.button_manager_metting_date));
        assertEquals("09:30", text(form, R.id.button_manager_metting_time));

        type(form, R.id.editText_manager_metting_location, "公司三楼会议室");
        click(form, R.id.button_manager_metting_location);
        MapLocationActivity map = open(MapLocationActivity.class);
        type(map, R.id.edittext_map_latitude, "28.2");
        type(map, R.id.edittext_map_longitude, "112.9");
        click(map, R.id.button_map_ok);
        // Hands the map screen's result code and intent back to the form, as if the map had
        // returned on its own.
        giveBack(form, map);
        type(form, R.id.editText_manager_metting_require, "带好党章");

        SelectPeopleActivity people = pickPeople(form);
        assertEquals("选择参会人员", people.getTitle().toString());
        ListView list = people.findViewById(R.id.listView_select_people);
        ((SearchView) people.findViewById(R.id.searchView)).setQuery("zh", false);
        assertEquals(Arrays.asList("张伟", "赵磊", "周强"), names(list));
        // the index bar: the Zs start at row 0
        View bar = people.findViewById(R.id.find_main_ly_indexes);
        // The y coordinate is height × 26.5/27, the middle of the last of 27 equal bands, which
        // the next lines expect to show and jump to the "Z" letter at row 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 27, 0));
        assertEquals("Z", text(people, R.id.find_main_tv_indexviewer));
        assertEquals(0, list.getSelectedItemPosition());
        check(list, "张伟");
        // Menu id 2 switches the picker to one branch: the title changes and the list shrinks to
        // that branch's members.
        menu(people, 2);
        assertEquals("生产党支部", people.getTitle().toString());
        assertEquals(Arrays.asList("周强"), names(list));
        check(list, "周强");
        // Id -101 confirms the picker; both checked names survive the branch switch and come back
        // joined by a comma.
        menu(people, -101);
        giveBack(form, people);
        assertEquals("张伟,周强", text(form, R.id.textView_manager_meeting_people_select));

        submit(form, "创建成功");
        assertTrue(form.isFinishing());
        // Type "1" limits the search to meetings the logged-in user created.
        JsonObject made = mine("1", "学习新党章");
        assertEquals("112.9", made.get("locx").getAsString());
        assertEquals("28.2", made.get("locy").getAsString());
        // The stored begin_time is turned back into text by VeDate.getDateStr1 and must match the
        // chosen day at 09:30.
        assertEquals(String.format("%tF 09:30", day), VeDate.getDateStr1(made.get("begin_time").getAsString()));
        // The member uids of the two checked people, in server order.
        assertEquals("[3, 8]", members(made));

        // and it leads the branch's upcoming meetings
        ExpandableListView home = main.findViewById(R.id.home_list);
        // Group 2 of the home list opens the branch's upcoming meetings.
        home.performItemClick(null, home.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
        MettingListActivity upcoming = open(MettingListActivity.class);
        ListView mine = upcoming.findViewById(R.id.listview_metting_list1);
        waitFor("the branch's meetings", () -> mine.getCount() > 0);
        // The new meeting is expected at row 0, ahead of the older ones.
        assertEquals("学习新党章", ((ActivityBean) mine.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void offersTheTypesOfTheUsersRightsAndChecksEachFieldInOrder() throws Exception {
        // A level 10 user gets no add item at all.
        assertNull(shadowOf(login(LEVEL10)).getOptionsMenu().findItem(R.id.home_add_item_only));
        menu(login(LEVEL20), R.id.home_add_item_only);
        // an HTTP error for the member list (or, below, for the creation) is a failure, not a crash
        StubServer.failNext("activity/members_list");
        // Level 20 is offered only the placeholder and one preset type.
        assertEquals(Arrays.asList("请选择类型", "党小组会"), types(open(ManagerMeetingActivity.class)));
        menu(login(LEVEL50), R.id.home_add_meeting);
        assertEquals(Arrays.asList("请选择类型", "全体党员大会", "党委中心组理论学习会议", "支部党员大会", "支部委员会", "党小组会", "自定义"),
                types(open(ManagerMeetingActivity.class)));
        // a member who may start meetings names his own type, which position 0 no longer refuses
        menu(login("13800000012"), R.id.home_add_item_only);
        ManagerMeetingActivity custom = open(ManagerMeetingActivity.class);
        assertEquals(Arrays.asList("请选择类型", "自定义"), types(custom));
        ((Spinner) custom.findViewById(R.id.spinner_manager_meeting_type)).setSelection(1);
        type(custom, R.id.edittext_manager_metting_zdy, "读书会");
        // With a custom name typed, validation moves past the type and stops at the theme.
        submit(custom, "请输入主题");
        // a committee member (level 40) has no preset types: only the placeholder
        menu(login("13800000040"), R.id.home_add_meeting);
        ManagerMeetingActivity none = open(ManagerMeetingActivity.class);
        assertEquals(Arrays.asList("请选择类型"), types(none));
        // With only the placeholder available, submitting always stops at the type check.
        submit(none, "请选择类型");

        menu(login(LEVEL30), R.id.home_add_activity);
        ManagerMeetingActivity form = open(ManagerMeetingActivity.class);
        assertEquals("创建活动", form.getTitle().toString());
        assertEquals(Arrays.asList("请选择类型", "志愿服务", "主题党日", "学习活动", "文体活动", "其他活动"), types(form));
        // The checks below run in a fixed order: type, theme, location, requirement, contact,
        // participants. Each submit fills just the field the last toast asked for.
        submit(form, "请选择类型");
        ((Spinner) form.findViewById(R.id.spinner_manager_meeting_type)).setSelection(1);
        submit(form, "请输入主题");
        type(form, R.id.editText_manager_metting_theme, "社区义务维修");
        submit(form, "请输入位置");
        type(form, R.id.editText_manager_metting_location, "东湖社区");
        submit(form, "请输入要求");
        type(form, R.id.editText_manager_metting_require, "带好工具");
        // Clearing the prefilled contact mobile makes the contact check fail.
        type(form, R.id.editText_manager_metting_linkman_mobile, "");
        submit(form, "请输入联系人姓名和电话");
        type(form, R.id.editText_manager_metting_linkman_mobile, "13800000030");
        // Opening the picker and closing it without a result leaves no participants chosen.
        pickPeople(form).finish();
        submit(form, "请选择参与人员");
        click(form, R.id.radiobutton_manager_meeting_people_all);
        // The first create request fails and the second succeeds, so a failed create must leave
        // the form usable for a retry.
        StubServer.failNext("activity/add_activity");
        submit(form, "创建失败");
        submit(form, "创建成功");

        JsonObject made = mine("2", "社区义务维修");
        // The "all members" choice enrolls uids 1 through 7.
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", members(made));
    }

    private static void submit(Activity form, String toast) {
        // Every submit must produce exactly the given toast; waitForToast fails the test
        // otherwise.
        click(form, R.id.button_manager_metting_submit);
        waitForToast(toast);
    }

    private static SelectPeopleActivity pickPeople(Activity form) {
        // until the member list has come, the choice only shows a toast
        waitFor("the member list", () -> {
            click(form, R.id.radiobutton_manager_meeting_people_zdy);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return open(SelectPeopleActivity.class);
    }

    private static List<String> types(Activity form) {
        // Reads the spinner's entries straight from its adapter, including the placeholder at
        // index 0.
        Adapter a = ((Spinner) form.findViewById(R.id.spinner_manager_meeting_type)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((String) a.getItem(i));
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the display name of every adapter row, not only the rows on screen.
            out.add(((PeopleBean) list.getItemAtPosition(i)).getTruename());
        }
        return out;
    }

    static void check(ListView list, String name) {
        // The row index is an adapter position, while getChildAt takes an index among the visible
        // children. The method therefore waits for layout to finish and for child row -
        // firstVisible to exist. For example, row 5 with first visible 3 is child 2.
        int row = names(list).indexOf(name);
        waitFor("row " + name, () -> !list.isLayoutRequested() && list.getChildCount() > row - list.getFirstVisiblePosition());
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.checkbox_operate_data).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a menu item the screen shows. */
    static void menu(Activity a, int id) {
        // Fails the test if the item is missing, rather than letting performIdentifierAction do
        // nothing.
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(id));
        shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0);
    }

    static void giveBack(Activity caller, Activity done) {
        // The finished screen must already be finishing; its result code and intent are delivered
        // to the caller with the intent that started it.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static Dialog dialog(FragmentActivity a, String tag) {
        // The dialog fragment is added asynchronously, so the method waits for its tag before
        // reading the Dialog.
        waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The caller's own meeting (type "1") or activity ("2") of that title on the server, or null. */
    static JsonObject mine(String type, String title) throws Exception {
        // is_mycreate "1" keeps only the caller's own items. The first item whose title matches is
        // returned, and null is returned when none matches.
        for (JsonElement e : post("activity/activity_list", "is_mycreate", "1", "type", type).getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String members(JsonObject meeting) throws Exception {
        List<String> out = new ArrayList<>();
        // Lists the uid of each member of the meeting, rendered through List.toString, e.g. "[3,
        // 8]".
        for (JsonElement e : post("activity/inmembers", "act_id", meeting.get("id").getAsString()).getAsJsonArray("data")) {
            out.add(e.getAsJsonObject().get("uid").getAsString());
        }
        return out.toString();
    }

    /** Asks the server directly, with the logged-in user's token. */
    public static JsonObject post(String path, String... fields) throws Exception {
        // Builds a form-encoded body: token=T, then &key=value for each pair, with only the values
        // URL-encoded. post("activity/inmembers", "act_id", "1") sends token=T&act_id=1. Fields
        // must come in pairs.
        StringBuilder body = new StringBuilder("token=" + TokenBean.getSaveToken().getToken());
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        JsonObject answer = new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        // Any answer whose status is not 1 fails the test, and the whole JSON answer becomes the
        // message.
        assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
        return answer;
    }
}
