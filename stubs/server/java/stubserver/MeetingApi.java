// Part of the stand-in for the app's backend: meetings and activities, their members, leave, pictures, and the month plans.
package stubserver;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;

/** activity/* */
final class MeetingApi {
    private MeetingApi() {
    }

    static void register(StubServer s) {
        final State st = s.state;

        s.json("activity/activity_list", r -> {
            State.User me = r.user;
            String type = r.str("type");
            List<State.Meeting> rows = new ArrayList<>();
            for (State.Meeting mt : st.meetings) {
                boolean keep = (type.isEmpty() || type.equals(mt.type))
                        && (!r.flag("is_mydang") || mt.dang_zid.equals(me.dang_zid))
                        && (!r.flag("is_otherdang") || !mt.dang_zid.equals(me.dang_zid))
                        && (!r.flag("is_myjoin") || mt.members.contains(me.uid))
                        && (!r.flag("is_mycreate") || mt.uid.equals(me.uid));
                if (keep) {
                    rows.add(mt);
                }
            }
            rows.sort(Comparator.comparingLong((State.Meeting mt) -> mt.begin_time).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Meeting mt : StubServer.page(rows, r.num("page", 1), 10)) {
                out.add(bean(mt));
            }
            return ok(out);
        });

        s.json("activity/add_activity", r -> {
            State.User me = r.user;
            if (me.level() < 20 && !"1".equals(me.is_djgly) && !"1".equals(me.act_permission)) {
                return fail("没有创建权限");
            }
            String problem = check(r.str("title"), r.str("begin_time"), r.str("location"));
            if (problem != null) {
                return fail(problem);
            }
            State.Meeting mt = new State.Meeting();
            mt.id = st.nextId();
            mt.type = "2".equals(r.str("type")) ? "2" : "1";
            mt.title = r.str("title");
            mt.begin_time = Long.parseLong(r.str("begin_time"));
            mt.location = r.str("location");
            mt.locx = r.str("locx", null);
            mt.locy = r.str("locy", null);
            mt.yaoqiu = r.str("yaoqiu");
            mt.contact_name = r.str("contact_name");
            mt.contact_mobile = r.str("contact_mobile");
            mt.uid = me.uid;
            boolean committee = r.flag("is_allin") && (me.level() >= 40 || "1".equals(me.is_djgly));
            mt.dang_zid = committee ? "0" : me.dang_zid;
            Set<String> members = new LinkedHashSet<>();
            if (!r.str("in_uids").isEmpty()) {
                for (String uid : r.str("in_uids").split(",")) {
                    if (st.user(uid.trim()) != null) {
                        members.add(uid.trim());
                    }
                }
            }
            for (State.User u : st.users) {
                boolean in = committee
                        || r.flag("is_allin") && u.dang_zid.equals(me.dang_zid)
                        || u.dang_zid.equals(r.str("in_dang_zid"))
                        || r.flag("in_dzbwy") && u.dang_zid.equals(me.dang_zid) && (u.level() >= 20 || "1".equals(u.is_branch_admin))
                        || u.dang_gid.equals(r.str("in_dang_gid"));
                if (in) {
                    members.add(u.uid);
                }
            }
            if (members.isEmpty()) {
                return fail("请选择参与人员");
            }
            mt.members = new ArrayList<>(members);
            st.meetings.add(mt);
            return ok();
        });

        s.json("activity/edit_activity", r -> {
            State.Meeting mt = st.meeting(r.str("id"));
            if (mt == null) {
                return fail("活动不存在");
            }
            if (!mayManage(mt, r.user)) {
                return fail("只有发起人可以修改");
            }
            String problem = check(mt.title, r.str("begin_time"), r.str("location"));
            if (problem != null) {
                return fail(problem);
            }
            mt.begin_time = Long.parseLong(r.str("begin_time"));
            mt.location = r.str("location");
            if (!r.str("locx").isEmpty() && !r.str("locy").isEmpty()) {
                mt.locx = r.str("locx");
                mt.locy = r.str("locy");
            }
            return ok();
        });

        s.json("activity/delete_activity", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            if (mt == null) {
                return fail("活动不存在");
            }
            if (!mayManage(mt, r.user)) {
                return fail("只有发起人可以删除");
            }
            st.meetings.remove(mt);
            return ok();
        });

        s.json("activity/inmembers", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            if (mt == null) {
                return fail("活动不存在");
            }
            List<Object> out = new ArrayList<>();
            for (String uid : mt.members) {
                State.User u = st.user(uid);
                if (u != null) {
                    out.add(person(u));
                }
            }
            return ok(out);
        });

        s.json("activity/members_list", r -> {
            List<Object> out = new ArrayList<>();
            for (State.User u : st.users) {
                out.add(person(u));
            }
            return ok(out);
        });

        s.json("activity/leave_list", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            if (mt == null) {
                return fail("活动不存在");
            }
            List<Object> out = new ArrayList<>();
            for (State.Leave l : mt.leaves) {
                out.add(m("act_id", mt.id, "uid", l.uid, "truename", st.truename(l.uid), "reason", l.reason,
                        "status", l.status));
            }
            return ok(out);
        });

        s.json("activity/leave_approve", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            String status = r.str("status");
            if (mt == null) {
                return fail("活动不存在");
            }
            if (!mayManage(mt, r.user) && !(r.user.level() >= 30 && r.user.dang_zid.equals(mt.dang_zid))) {
                return fail("没有审核权限");
            }
            if (!"2".equals(status) && !"-1".equals(status)) {
                return fail("审核状态有误");
            }
            for (State.Leave l : mt.leaves) {
                if (l.uid.equals(r.str("uid"))) {
                    if (!"1".equals(l.status)) {
                        return fail("该请假已审核");
                    }
                    l.status = status;
                    return ok();
                }
            }
            return fail("没有该请假申请");
        });

        s.json("activity/activity_pic", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            return mt == null ? fail("活动不存在") : ok(State.urls(mt.pics));
        });

        s.json("activity/upload_activity_pic", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            if (mt == null) {
                return fail("活动不存在");
            }
            if (!mayManage(mt, r.user) && !mt.members.contains(r.user.uid)) {
                return fail("只有参与人员可以上传图片");
            }
            List<byte[]> imgs = r.uploads("img");
            if (imgs.isEmpty()) {
                return fail("请选择图片");
            }
            for (byte[] b : imgs) {
                mt.pics.add(st.saveUpload(b));
            }
            return ok();
        });

        StubServer.Handler committeeMonths = r -> ok(months(st, "0", true, 1, Integer.MAX_VALUE));
        s.open("activity/plan_month", committeeMonths);

        s.open("activity/plan_month_list", r -> {
            List<Object> out = new ArrayList<>();
            for (String item : StubServer.page(items(st, "0", true, r.num("year", 0), r.num("month", 0)), r.num("page", 1), 10)) {
                out.add(m("content", item));
            }
            return ok(out);
        });

        s.json("activity/branch_month_plan", r -> {
            int size = r.num("page_count", 10);
            return ok(months(st, r.user.dang_zid, !"2".equals(r.str("type")), r.num("page", 1), size > 0 ? size : 10));
        });

        s.json("activity/branch_plan_month_list", r -> {
            List<Object> out = new ArrayList<>();
            for (String item : items(st, r.user.dang_zid, !"2".equals(r.str("type")), r.num("year", 0), r.num("month", 0))) {
                out.add(m("content", item));
            }
            return ok(out);
        });
    }

    /** Meeting rows as ActivityBean. */
    static Map<String, Object> bean(State.Meeting mt) {
        return m("id", mt.id, "title", mt.title, "begin_time", String.valueOf(mt.begin_time),
                "location", mt.location, "locx", mt.locx, "locy", mt.locy, "yaoqiu", mt.yaoqiu,
                "contact_name", mt.contact_name, "contact_mobile", mt.contact_mobile);
    }

    /** A member as PeopleBean. */
    static Map<String, Object> person(State.User u) {
        return m("uid", u.uid, "truename", u.truename, "dang_zid", u.dang_zid);
    }

    static boolean mayManage(State.Meeting mt, State.User u) {
        return mt.uid.equals(u.uid) || u.level() >= 50 || "1".equals(u.is_djgly);
    }

    static String check(String title, String beginTime, String location) {
        if (title == null || title.isEmpty()) {
            return "请输入主题";
        }
        if (!beginTime.matches("\\d{9,11}")) {
            return "请选择日期和时间";
        }
        return location.isEmpty() ? "请输入位置" : null;
    }

    /** Months that have plans (own = that branch, or committee when zid is "0"; otherwise the other branches), newest first. */
    static List<Object> months(State st, String zid, boolean own, int page, int size) {
        List<YearMonth> found = new ArrayList<>();
        for (State.Plan p : st.plans) {
            YearMonth ym = YearMonth.of(p.year, p.month);
            boolean match = own ? p.dang_zid.equals(zid) : !p.dang_zid.equals(zid) && !"0".equals(p.dang_zid);
            if (match && !p.items.isEmpty() && !found.contains(ym)) {
                found.add(ym);
            }
        }
        found.sort(Comparator.reverseOrder());
        List<Object> out = new ArrayList<>();
        for (YearMonth ym : StubServer.page(found, page, size)) {
            out.add(m("year", String.valueOf(ym.getYear()), "month", String.valueOf(ym.getMonthValue())));
        }
        return out;
    }

    /** Plan items of one month; other branches' items carry the branch name. */
    static List<String> items(State st, String zid, boolean own, int year, int month) {
        List<String> out = new ArrayList<>();
        for (State.Plan p : st.plans) {
            boolean match = own ? p.dang_zid.equals(zid) : !p.dang_zid.equals(zid) && !"0".equals(p.dang_zid);
            if (match && p.year == year && p.month == month) {
                for (String item : p.items) {
                    out.add(own ? item : "【" + st.branchName(p.dang_zid) + "】" + item);
                }
            }
        }
        return out;
    }

    static List<String> split(String csv) {
        return csv.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(csv.split(",")));
    }
}
