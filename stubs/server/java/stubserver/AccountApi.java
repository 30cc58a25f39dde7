// Part of the stand-in for the app's backend: accounts, SMS codes, profile, points summary, badge counts, help, home and articles.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;

/** users/*, smsnotify, user/* (profile side), index/notifyres, dangzhibu/dang_zu, home/slider, document/doc_list. */
final class AccountApi {
    private AccountApi() {
    }

    static final String MOBILE = "1\\d{10}";

    static void register(StubServer s) {
        final State st = s.state;

        s.open("users/login", r -> {
            State.User u = st.userByMobile(r.str("mobile"));
            if (u == null || !u.password.equals(r.str("password"))) {
                return fail("手机号或密码错误");
            }
            return ok(m("token", st.issueToken(u), "user", loginUser(u)));
        });

        s.open("users/check_truename", r -> {
            String name = r.str("truename");
            boolean found = false;
            for (State.Roster e : st.roster) {
                if (e.truename.equals(name)) {
                    found = true;
                    if (registered(st, e.mdata_id) == null) {
                        return ok(m("truename", e.truename, "mdata_id", e.mdata_id));
                    }
                }
            }
            return fail(found ? "该党员已注册，请直接登录" : "党员名册中没有此姓名");
        });

        s.open("users/check_mobile_valid", r -> {
            String phone = r.str("phonenum");
            if (!phone.matches(MOBILE)) {
                return fail("手机号码有误");
            }
            return st.userByMobile(phone) == null ? ok() : fail("该手机号已注册");
        });

        s.open("smsnotify", r -> {
            String phone = r.str("phonenum");
            if (!phone.matches(MOBILE)) {
                return fail("手机号码有误");
            }
            return ok(m("content", st.issueCode(phone)));
        });

        s.open("users/register", r -> {
            String phone = r.str("phonenum");
            String mdataId = r.str("mdata_id");
            State.Roster entry = null;
            for (State.Roster e : st.roster) {
                if (e.mdata_id.equals(mdataId)) {
                    entry = e;
                }
            }
            String zid = r.str("dang_zid");
            State.Group group = st.group(r.str("dang_gid"));
            if (entry == null || !entry.truename.equals(r.str("truename"))) {
                return fail("党员名册中没有此人");
            }
            if (registered(st, mdataId) != null) {
                return fail("该党员已注册");
            }
            if (!phone.matches(MOBILE) || st.userByMobile(phone) != null) {
                return fail("手机号码不可用");
            }
            if (r.str("password").isEmpty()) {
                return fail("请输入密码");
            }
            if (st.branch(zid) == null || group == null || !group.dang_zid.equals(zid)) {
                return fail("所在支部或党小组有误");
            }
            if (!r.str("dang_level").matches("[1-5]0")) {
                return fail("党内职务有误");
            }
            if (!st.takeCode(phone, r.str("code"))) {
                return fail("验证码错误");
            }
            State.User u = new State.User();
            u.uid = st.nextId();
            u.mobile = phone;
            u.password = r.str("password");
            u.truename = entry.truename;
            u.mdata_id = mdataId;
            u.sex = "1".equals(r.str("sex")) ? "1" : "2";
            u.jiguan = r.str("jiguan");
            u.mingzu = r.str("mingzu");
            u.dang_jointime = r.str("dang_jointime");
            u.dang_level = r.str("dang_level");
            u.dang_zid = zid;
            u.dang_gid = group.id;
            u.work_date = r.str("work_date");
            u.work_gangwei = r.str("work_gangwei");
            u.work_xueli = r.str("work_xueli");
            u.work_zhicheng = r.str("work_zhicheng");
            u.is_djgly = "0";
            u.act_permission = "0";
            u.is_branch_admin = "0";
            u.is_cyjf = "1";
            List<byte[]> img = r.uploads("img");
            u.avatar = img.isEmpty() ? "static/avatar_new.png" : st.saveUpload(img.get(0));
            st.users.add(u);
            return ok();
        });

        s.open("user/forget_password", r -> {
            String phone = r.str("mobile");
            State.User u = st.userByMobile(phone);
            String password = r.str("password");
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (password.isEmpty()) {
                return fail("请输入新密码");
            }
            if (!st.takeCode(phone, r.str("code"))) {
                return fail("验证码错误");
            }
            u.password = password;
            return ok();
        });

        s.json("user/change_mobile", r -> {
            String phone = r.str("mobile");
            if (!phone.matches(MOBILE)) {
                return fail("手机号码有误");
            }
            State.User other = st.userByMobile(phone);
            if (other != null && other != r.user) {
                return fail("该手机号已被使用");
            }
            if (!st.takeCode(phone, r.str("code"))) {
                return fail("验证码错误");
            }
            r.user.mobile = phone;
            return ok();
        });

        s.json("user/profile_detail", r -> {
            State.User u = r.str("uid").isEmpty() ? r.user : st.user(r.str("uid"));
            return u == null ? fail("没有用户信息") : ok(profile(st, u));
        });

        s.json("user/update_profile", r -> {
            State.User u = r.str("uid").isEmpty() ? r.user : st.user(r.str("uid"));
            if (u == null) {
                return fail("没有用户信息");
            }
            if (u != r.user) {
                return fail("只能修改自己的信息");
            }
            u.work_gangwei = r.str("work_gangwei");
            u.work_xueli = r.str("work_xueli");
            u.work_zhicheng = r.str("work_zhicheng");
            List<byte[]> img = r.uploads("img");
            if (!img.isEmpty()) {
                u.avatar = st.saveUpload(img.get(0));
            }
            return ok();
        });

        s.json("user/myscore_info", r -> ok(m("score", r.user.score, "rank", st.rank(r.user),
                "signin_days", r.user.signin_days, "is_signed", State.today().equals(r.user.last_signin) ? 1 : 0)));

        s.json("user/day_signin", r -> {
            if (State.today().equals(r.user.last_signin)) {
                return fail("今天已经签到过了");
            }
            r.user.last_signin = State.today();
            r.user.signin_days++;
            st.addPoints(r.user, 0.5, "每日签到", "每日签到", r.user.uid, null);
            return ok();
        });

        s.json("index/notifyres", r -> {
            long since = r.num("timestamp", 0);
            long now = State.now();
            int act1 = 0, act2 = 0, decided = 0, honours = 0, entries = 0;
            for (State.Meeting mt : st.meetings) {
                if (mt.begin_time > now && mt.members.contains(r.user.uid) && !onLeave(mt, r.user.uid)) {
                    if ("1".equals(mt.type)) {
                        act1++;
                    } else {
                        act2++;
                    }
                }
            }
            for (State.Honor h : st.honours) {
                State.User owner = st.user(h.uid);
                if (h.uid.equals(r.user.uid) && !"0".equals(h.status) && h.audit_time >= since) {
                    decided++;
                }
                if ("0".equals(h.status) && owner != null && owner != r.user && st.canAuditHonor(r.user, owner)) {
                    honours++;
                }
            }
            for (State.Score e : st.scores) {
                State.User owner = st.user(e.uid);
                if ("0".equals(e.status) && BranchApi.GRADE.equals(e.kind) && owner != null && owner != r.user
                        && st.canAudit(r.user, owner)) {
                    entries++;
                }
            }
            return ok(m("need_in_act1", act1, "need_in_act2", act2, "honnor_audit", decided,
                    "need_audit_honnor", honours, "need_audit_hdfree", entries));
        });

        s.open("user/help_document", r -> {
            String type = r.str("type", "1");
            for (State.Help h : st.help) {
                if (h.type.equals(type)) {
                    return ok(m("title", h.title, "content", h.content));
                }
            }
            return fail("没有该帮助内容");
        });

        s.open("dangzhibu/dang_zu", r -> {
            String zid = r.str("dang_zid");
            if (st.branch(zid) == null) {
                return fail("没有该党支部");
            }
            List<Object> out = new ArrayList<>();
            for (State.Group g : st.groupsOf(zid)) {
                out.add(m("id", g.id, "name", g.name));
            }
            return ok(out);
        });

        s.open("home/slider", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Slide sl : st.slides) {
                out.add(m("image", State.url(sl.image), "item_id", sl.item_id));
            }
            return ok(out);
        });

        s.json("document/doc_list", r -> {
            String type = r.str("type", "1");
            List<State.Doc> docs = new ArrayList<>();
            for (State.Doc d : st.documents) {
                if (d.type.equals(type)) {
                    docs.add(d);
                }
            }
            docs.sort(Comparator.comparingLong((State.Doc d) -> d.create_time).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Doc d : StubServer.page(docs, r.num("page", 1), 10)) {
                out.add(m("id", d.id, "title", d.title, "description", d.description,
                        "cover", State.url(d.cover), "create_time", String.valueOf(d.create_time),
                        "is_alreadycomm", commented(d, r.user.uid) ? 1 : 0));
            }
            return ok(out);
        });
    }

    static State.User registered(State st, String mdataId) {
        for (State.User u : st.users) {
            if (mdataId.equals(u.mdata_id)) {
                return u;
            }
        }
        return null;
    }

    static boolean onLeave(State.Meeting mt, String uid) {
        for (State.Leave l : mt.leaves) {
            if (l.uid.equals(uid) && "2".equals(l.status)) {
                return true;
            }
        }
        return false;
    }

    static boolean commented(State.Doc d, String uid) {
        for (State.Comment c : d.comments) {
            if (c.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The user saved at login (UserInfoBean). */
    static Map<String, Object> loginUser(State.User u) {
        return m("uid", u.uid, "truename", u.truename, "mobile", u.mobile,
                "dang_level", u.dang_level, "dang_zid", u.dang_zid, "dang_gid", u.dang_gid, "is_djgly", u.is_djgly,
                "act_permission", u.act_permission, "is_branch_admin", u.is_branch_admin);
    }

    /** The full profile (ResponseUser.User). */
    static Map<String, Object> profile(State st, State.User u) {
        State.Group g = st.group(u.dang_gid);
        return m("uid", u.uid, "truename", u.truename, "mobile", u.mobile, "avatar", State.url(u.avatar),
                "dang_level", u.dang_level, "dang_zid", u.dang_zid, "dang_gid", u.dang_gid, "sex", u.sex,
                "jiguan", u.jiguan, "mingzu", u.mingzu, "dang_jointime", u.dang_jointime, "zu_title", g == null ? "" : g.name,
                "work_date", u.work_date, "work_gangwei", u.work_gangwei, "work_xueli", u.work_xueli,
                "work_zhicheng", u.work_zhicheng, "is_cyjf", u.is_cyjf);
    }
}
