// Part of the stand-in for the app's backend: the monthly branch contest, quarter scores, yearly ranking, summaries and quizzes.
package stubserver;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;

/** contend/*, summary/branch_summary_list, study/study_paper_list. */
final class ContestApi {
    private ContestApi() {
    }

    static final String[] STATUS_TEXT = {"未提交", "待审核", "审核通过", "被驳回"};

    static void register(StubServer s) {
        final State st = s.state;

        s.open("contend/contend_list", r -> {
            // The months run up to the one under review, the month before this one. The app sends
            // this year first and a year less per page, so in January, when that month is last
            // December, each year sent stands for the year before it.
            YearMonth last = State.previousMonth();
            int year = r.num("year", YearMonth.now().getYear()) - (YearMonth.now().getYear() - last.getYear());
            YearMonth first = YearMonth.of(last.getYear() - 1, 1);
            Map<String, Object> out = new LinkedHashMap<>();
            for (int month = 12; month >= 1; month--) {
                YearMonth ym = YearMonth.of(year, month);
                if (ym.isAfter(last) || ym.isBefore(first)) {
                    continue;
                }
                List<Object> rows = new ArrayList<>();
                for (State.Branch b : st.branches) {
                    State.Contest c = st.contest(b.id, year, month, false);
                    String status = c == null ? "0" : c.status;
                    rows.add(m("dang_zid", b.id, "dzbname", b.name, "year", String.valueOf(year),
                            "month", String.valueOf(month), "quarter", String.valueOf(State.quarterOf(month)),
                            "score", "2".equals(status) ? c.score : "0",
                            "status", status));
                }
                out.put(ym.toString(), rows);
            }
            return ok(out);
        });

        s.json("contend/year_rank", r -> {
            int year = r.num("year", YearMonth.now().getYear());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Branch b : st.branches) {
                double total = 0;
                for (State.Grade g : st.quarter_grades) {
                    if (g.dang_zid.equals(b.id) && g.year == year) {
                        total += State.parse(g.score, 0);
                    }
                }
                rows.add(m("dzbname", b.name, "total", State.fmt(total)));
            }
            rows.sort(Comparator.comparingDouble((Map<String, Object> row) -> -State.parse((String) row.get("total"), 0)));
            return ok(rows);
        });

        s.json("contend/get_dang_grade_list", r -> {
            int[] prev = State.previousQuarter();
            int year = r.num("year", prev[0]);
            int quarter = r.num("quarter", prev[1]);
            List<Object> rows = new ArrayList<>();
            for (State.Branch b : st.branches) {
                State.Grade g = st.grade(b.id, year, quarter);
                rows.add(m("dang_zid", b.id, "dzbname", b.name,
                        "score", g == null ? "0" : g.score, "statusString", g == null ? "未打分" : "已打分"));
            }
            return ok(rows);
        });

        s.json("contend/contend_add_pics", r -> {
            String zid = r.str("dang_zid", r.user.dang_zid);
            int year = r.num("year", 0);
            int month = r.num("month", 0);
            if (st.branch(zid) == null || year == 0 || month < 1 || month > 12) {
                return fail("支部或月份有误");
            }
            if (!zid.equals(r.user.dang_zid) && r.user.level() < 50 && !"1".equals(r.user.is_djgly)) {
                return fail("只能为本支部上传图片");
            }
            List<byte[]> imgs = r.uploads("imgs", "imgs[]");
            if (imgs.isEmpty()) {
                return fail("请选择图片");
            }
            State.Contest c = st.contest(zid, year, month, true);
            for (byte[] b : imgs) {
                c.pics.add(st.saveUpload(b));
            }
            return ok();
        });

        s.json("contend/contend_pics", r -> {
            State.Contest c = st.contest(r.str("dang_zid", r.user.dang_zid), r.num("year", 0), r.num("month", 0), false);
            return ok(c == null ? new ArrayList<String>() : State.urls(c.pics));
        });

        s.json("summary/branch_summary_list", r -> {
            YearMonth prev = State.previousMonth();
            int year = r.num("year", prev.getYear());
            int month = r.num("month", prev.getMonthValue());
            List<Object> rows = new ArrayList<>();
            for (State.Branch b : st.branches) {
                State.Summary sm = st.summary(b.id, year, month);
                rows.add(m("dang_zid", b.id, "dang_zname", b.name, "status", sm == null ? 0 : 1));
            }
            return ok(rows);
        });

        s.json("study/study_paper_list", r -> {
            String type = r.str("type", "1");
            List<State.Paper> rows = new ArrayList<>();
            for (State.Paper p : st.papers) {
                if (p.type.equals(type)) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparingLong((State.Paper p) -> p.create_time).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Paper p : StubServer.page(rows, r.num("page", 1), 20)) {
                out.add(m("id", p.id, "KSTitle", p.title));
            }
            return ok(out);
        });
    }

    static String statusText(String status) {
        switch (status == null ? "0" : status) {
            case "1":
                return STATUS_TEXT[1];
            case "2":
                return STATUS_TEXT[2];
            case "-1":
                return STATUS_TEXT[3];
            default:
                return STATUS_TEXT[0];
        }
    }

    /** Branch managers review and summarise their branch: the branch admin flag or the branch secretary. */
    static boolean manager(State.User u) {
        return "1".equals(u.is_branch_admin) || u.level() == 30;
    }
}
