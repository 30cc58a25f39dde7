// Part of the stand-in for the app's backend: a branch's groups and points, scoring, honours and their audits.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;

/** score/dang/members, score/spring_score, score/activity_grade, user/audit_activity(+_operation), user/*honor*. */
final class BranchApi {
    private BranchApi() {
    }

    static final String GRADE = "活动打分";

    static void register(StubServer s) {
        final State st = s.state;

        s.json("score/dang/members", r -> {
            String zid = r.str("dang_zid", r.user.dang_zid);
            if (st.branch(zid) == null) {
                return fail("没有该党支部");
            }
            List<Object> out = new ArrayList<>();
            for (State.Group g : st.groupsOf(zid)) {
                List<Object> members = new ArrayList<>();
                for (State.User u : st.users) {
                    if (u.dang_gid.equals(g.id)) {
                        members.add(m("uid", u.uid, "truename", u.truename, "mobile", u.mobile,
                                "total_score", State.fmt(u.score)));
                    }
                }
                out.add(m("id", g.id, "name", g.name, "members", members));
            }
            return ok(out);
        });

        s.json("score/spring_score", r -> {
            State.User target = st.user(r.str("uid"));
            double points = State.parse(r.str("score"), 0);
            if (target == null) {
                return fail("没有该党员");
            }
            if (r.user.level() < 30 && !"1".equals(r.user.is_djgly)
                    || r.user.level() < 50 && !"1".equals(r.user.is_djgly) && !r.user.dang_zid.equals(target.dang_zid)) {
                return fail("没有打分权限");
            }
            if (points == 0) {
                return fail("请输入分数");
            }
            if (r.str("reason").isEmpty()) {
                return fail("请输入原因");
            }
            st.addPoints(target, points, "弹性打分", r.str("reason"), r.user.uid, null);
            return ok();
        });

        s.json("score/activity_grade", r -> {
            State.Meeting mt = st.meeting(r.str("act_id"));
            double points = State.parse(r.str("score"), 0);
            if (mt == null) {
                return fail("活动不存在");
            }
            if (!mt.uid.equals(r.user.uid) && r.user.level() < 30 && !"1".equals(r.user.is_djgly)) {
                return fail("没有打分权限");
            }
            List<State.User> targets = new ArrayList<>();
            for (String uid : MeetingApi.split(r.str("uid"))) {
                State.User u = st.user(uid.trim());
                if (u == null) {
                    return fail("没有该党员: " + uid);
                }
                targets.add(u);
            }
            if (targets.isEmpty()) {
                return fail("请选择打分人员");
            }
            if (points == 0) {
                return fail("请输入分数");
            }
            if (r.str("reason").isEmpty()) {
                return fail("请输入依据");
            }
            List<String> pics = new ArrayList<>();
            for (byte[] b : r.uploads("img", "img[]")) {
                pics.add(st.saveUpload(b));
            }
            if (pics.isEmpty()) {
                return fail("请上传材料");
            }
            for (State.User u : targets) {
                State.Score e = new State.Score();
                e.id = st.nextId();
                e.uid = u.uid;
                e.kind = GRADE;
                e.reason = r.str("reason");
                e.act_id = mt.id;
                e.operator = r.user.uid;
                e.status = "0";
                e.score = points;
                e.create_time = State.now();
                e.pics = pics;
                st.scores.add(e);
            }
            return ok();
        });

        s.json("user/audit_activity", r -> {
            if (r.user.level() < 20 && !"1".equals(r.user.is_djgly)) {
                return fail("没有审核权限");
            }
            String gid = r.str("dang_gid");
            List<State.Score> rows = new ArrayList<>();
            for (State.Score e : st.scores) {
                State.User owner = st.user(e.uid);
                if (GRADE.equals(e.kind) && owner != null && owner != r.user && st.canAudit(r.user, owner)
                        && (gid.isEmpty() || gid.equals(owner.dang_gid))) {
                    rows.add(e);
                }
            }
            rows.sort(Comparator.comparing((State.Score e) -> !"0".equals(e.status))
                    .thenComparing(Comparator.comparingLong((State.Score e) -> e.create_time).reversed()));
            List<Object> out = new ArrayList<>();
            for (State.Score e : StubServer.page(rows, r.num("page", 1), 10)) {
                State.Meeting mt = st.meeting(e.act_id);
                State.User owner = st.user(e.uid);
                out.add(m("id", e.id, "uname", owner.truename,
                        "score", State.fmt(e.score), "reason", e.reason, "operator_name", st.truename(e.operator),
                        "status", e.status, "pics", State.urls(e.pics),
                        "actInfo", m("title", mt == null ? "（活动已删除）" : mt.title)));
            }
            return ok(out);
        });

        s.json("user/audit_activity_operation", r -> {
            State.Score e = null;
            for (State.Score x : st.scores) {
                if (x.id.equals(r.str("score_id")) && GRADE.equals(x.kind)) {
                    e = x;
                }
            }
            String status = r.str("status");
            if (e == null) {
                return fail("没有该打分记录");
            }
            State.User owner = st.user(e.uid);
            if (owner == null || owner == r.user || !st.canAudit(r.user, owner)) {
                return fail("没有审核权限");
            }
            if (!"0".equals(e.status)) {
                return fail("该记录已审核");
            }
            if (!"1".equals(status) && !"-1".equals(status)) {
                return fail("审核状态有误");
            }
            e.status = status;
            if ("1".equals(status)) {
                owner.score += e.score;
            }
            return ok();
        });

        s.json("user/add_honor", r -> {
            if (r.str("type").isEmpty()) {
                return fail("请选择加分类型");
            }
            if (r.str("beizhu").isEmpty()) {
                return fail("请填入备注");
            }
            List<String> pics = new ArrayList<>();
            for (byte[] b : r.uploads("img")) {
                pics.add(st.saveUpload(b));
            }
            if (pics.isEmpty()) {
                return fail("请上传材料");
            }
            State.Honor h = new State.Honor();
            h.id = st.nextId();
            h.uid = r.user.uid;
            h.type = r.str("type");
            h.title = r.str("title", h.type);
            h.level = r.str("level");
            h.beizhu = r.str("beizhu");
            h.status = "0";
            h.create_time = State.now();
            h.pics = pics;
            st.honours.add(h);
            return ok();
        });

        s.json("user/myhonor", r -> {
            List<State.Honor> rows = new ArrayList<>();
            for (State.Honor h : st.honours) {
                if (h.uid.equals(r.user.uid)) {
                    rows.add(h);
                }
            }
            rows.sort(Comparator.comparingLong((State.Honor h) -> h.create_time).reversed());
            return ok(honours(st, StubServer.page(rows, r.num("page", 1), 10)));
        });

        s.json("user/audit_honor", r -> {
            if (r.user.level() < 30 && !"1".equals(r.user.is_djgly)) {
                return fail("没有审核权限");
            }
            List<State.Honor> rows = new ArrayList<>();
            for (State.Honor h : st.honours) {
                State.User owner = st.user(h.uid);
                if (owner != null && owner != r.user && st.canAuditHonor(r.user, owner)) {
                    rows.add(h);
                }
            }
            rows.sort(Comparator.comparing((State.Honor h) -> !"0".equals(h.status))
                    .thenComparing(Comparator.comparingLong((State.Honor h) -> h.create_time).reversed()));
            return ok(honours(st, StubServer.page(rows, r.num("page", 1), 10)));
        });

        s.json("user/audit_honor_operation", r -> {
            State.Honor h = null;
            for (State.Honor x : st.honours) {
                if (x.id.equals(r.str("id"))) {
                    h = x;
                }
            }
            String status = r.str("status");
            double points = State.parse(r.str("score"), -1);
            if (h == null) {
                return fail("没有该加分申请");
            }
            State.User owner = st.user(h.uid);
            if (owner == null || owner == r.user || !st.canAuditHonor(r.user, owner)) {
                return fail("没有审核权限");
            }
            if (!"0".equals(h.status)) {
                return fail("该申请已审核");
            }
            if (!"1".equals(status) && !"-1".equals(status)) {
                return fail("审核状态有误");
            }
            if ("1".equals(status) && points < 0) {
                return fail("分数有误");
            }
            h.status = status;
            h.audit_time = State.now();
            if ("1".equals(status)) {
                st.addPoints(owner, points, "荣誉加分", h.type + "：" + h.title, r.user.uid, null);
            }
            return ok();
        });
    }

    /** Honours as RongyuBean. */
    static List<Object> honours(State st, List<State.Honor> rows) {
        List<Object> out = new ArrayList<>();
        for (State.Honor h : rows) {
            Map<String, Object> b = m("id", h.id, "uname", st.truename(h.uid), "type", h.type,
                    "title", h.title, "level", h.level, "beizhu", h.beizhu, "status", h.status,
                    "create_time", String.valueOf(h.create_time), "pics", State.urls(h.pics));
            out.add(b);
        }
        return out;
    }
}
