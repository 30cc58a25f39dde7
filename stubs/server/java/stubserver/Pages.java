// Part of the stand-in for the app's backend: the web pages the app opens in its WebViews, and the forms they post back.
package stubserver;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.done;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.html;
import static stubserver.StubServer.refused;

/** Pages: articles, contest self-review and committee review, quarter score, work summaries, points detail, quizzes. */
final class Pages {
    private Pages() {
    }

    static void register(StubServer s) {
        final State st = s.state;

        s.openPage("document/doc_detail", r -> {
            State.Doc d = doc(st, r.str("id"));
            if (d == null) {
                return html("文章", "<p class=warn>文章不存在</p>");
            }
            StringBuilder b = new StringBuilder("<p class=muted>" + date(d.create_time) + "　"
                    + ("1".equals(d.type) ? "他山之石" : "风采展示") + "</p><img class=pic style=\"max-width:100%\" src=\""
                    + State.url(d.cover) + "\">" + paragraphs(d.content) + "<h3>评论（" + d.comments.size() + "）</h3>");
            for (State.Comment c : d.comments) {
                b.append("<p><b>").append(esc(st.truename(c.uid))).append("</b>：").append(esc(c.content))
                        .append(" <span class=muted>").append(date(c.time)).append("</span></p>");
            }
            if (r.user != null) {
                b.append(form("/document/comment", false, r.str("token"), "id", d.id))
                        .append("<label>我的评论<textarea name=content rows=3></textarea></label>")
                        .append("<button type=submit>发表评论</button></form>");
            }
            return html(d.title, b.toString());
        });

        s.page("document/comment", r -> {
            State.Doc d = doc(st, r.str("id"));
            if (d == null) {
                return refused("文章不存在");
            }
            if (r.str("content").isEmpty()) {
                return refused("请输入评论内容");
            }
            State.Comment c = new State.Comment();
            c.uid = r.user.uid;
            c.content = r.str("content");
            c.time = State.now();
            d.comments.add(c);
            return done("评论已发表");
        });

        s.page("contend/contend", r -> {
            YearMonth ym = State.previousMonth();
            String zid = r.str("dang_zid");
            State.User me = r.user;
            if (zid.isEmpty()) {
                String title = st.branchName(me.dang_zid) + ym.getYear() + "年" + ym.getMonthValue() + "月支部自评";
                if (!ContestApi.manager(me)) {
                    return html(title, "<p class=warn>只有支部管理员可以进行支部自评</p>");
                }
                State.Contest c = st.contest(me.dang_zid, ym.getYear(), ym.getMonthValue(), false);
                if (c != null && ("1".equals(c.status) || "2".equals(c.status))) {
                    return html(title, entry(c) + "<p class=muted>本月自评已提交，不能重复提交</p>");
                }
                String before = c != null && "-1".equals(c.status) ? entry(c) + "<p class=warn>上次自评被驳回，请修改后重新提交</p>" : "";
                return html(title, before + form("/contend/contend_submit", true, r.str("token"),
                        "year", String.valueOf(ym.getYear()), "month", String.valueOf(ym.getMonthValue()))
                        + "<label>本月工作完成情况<textarea name=content rows=6>" + esc(c == null ? "" : c.content) + "</textarea></label>"
                        + "<label>自评分（0-100）<input type=number name=self_score min=0 max=100 step=0.5></label>"
                        + "<label>佐证材料<input type=file name=img accept=\"image/*\"></label>"
                        + "<button type=submit>提交自评</button></form>");
            }
            String title = st.branchName(zid) + ym.getYear() + "年" + ym.getMonthValue() + "月党委审核";
            if (me.level() < 50 && !"1".equals(me.is_djgly)) {
                return html(title, "<p class=warn>只有党委书记可以审核支部自评</p>");
            }
            if (st.branch(zid) == null) {
                return html(title, "<p class=warn>没有该党支部</p>");
            }
            State.Contest c = st.contest(zid, ym.getYear(), ym.getMonthValue(), false);
            if (c == null || !"1".equals(c.status)) {
                return html(title, (c == null ? "" : entry(c)) + "<p class=muted>当前状态：" + ContestApi.statusText(c == null ? "0" : c.status)
                        + "，没有待审核的自评</p>");
            }
            return html(title, entry(c) + form("/contend/contend_review", false, r.str("token"), "dang_zid", zid,
                    "year", String.valueOf(c.year), "month", String.valueOf(c.month))
                    + "<label><input type=radio name=status value=2 checked> 通过</label>"
                    + "<label><input type=radio name=status value=-1> 驳回</label>"
                    + "<label>党委评分（0-100，通过时填写）<input type=number name=score min=0 max=100 step=0.5></label>"
                    + "<label>审核意见<textarea name=opinion rows=3></textarea></label>"
                    + "<button type=submit>提交审核</button></form>");
        });

        s.page("contend/contend_submit", r -> {
            State.User me = r.user;
            YearMonth ym = State.previousMonth();
            if (!ContestApi.manager(me)) {
                return refused("只有支部管理员可以进行支部自评");
            }
            if (r.num("year", 0) != ym.getYear() || r.num("month", 0) != ym.getMonthValue()) {
                return refused("只能提交上月的支部自评");
            }
            State.Contest c = st.contest(me.dang_zid, ym.getYear(), ym.getMonthValue(), true);
            double self = State.parse(r.str("self_score"), -1);
            if ("1".equals(c.status) || "2".equals(c.status)) {
                return refused("本月自评已提交");
            }
            if (r.str("content").isEmpty()) {
                return refused("请填写本月工作完成情况");
            }
            if (self < 0 || self > 100) {
                return refused("请填写0到100之间的自评分");
            }
            for (byte[] b : r.uploads("img")) {
                c.pics.add(st.saveUpload(b));
            }
            c.content = r.str("content");
            c.self_score = State.fmt(self);
            c.status = "1";
            return done("支部自评已提交，等待党委审核");
        });

        s.page("contend/contend_review", r -> {
            if (r.user.level() < 50 && !"1".equals(r.user.is_djgly)) {
                return refused("只有党委书记可以审核支部自评");
            }
            State.Contest c = st.contest(r.str("dang_zid"), r.num("year", 0), r.num("month", 0), false);
            String status = r.str("status");
            double score = State.parse(r.str("score"), -1);
            if (c == null || !"1".equals(c.status)) {
                return refused("没有待审核的自评");
            }
            if ("2".equals(status) && (score < 0 || score > 100)) {
                return refused("请填写0到100之间的评分");
            }
            if ("-1".equals(status) && r.str("opinion").isEmpty()) {
                return refused("驳回时请填写审核意见");
            }
            if (!"2".equals(status) && !"-1".equals(status)) {
                return refused("请选择通过或驳回");
            }
            c.status = status;
            c.score = "2".equals(status) ? State.fmt(score) : null;
            c.opinion = r.str("opinion");
            return done("2".equals(status) ? "审核通过" : "已驳回");
        });

        s.page("contend/contend_detail", r -> {
            String zid = r.str("dang_zid", r.user.dang_zid);
            int year = r.num("year", YearMonth.now().getYear());
            int quarter = r.num("quarter", State.quarterOf(YearMonth.now().getMonthValue()));
            return html(st.branchName(zid) + year + "年第" + quarter + "季度", quarterView(st, zid, year, quarter));
        });

        s.page("contend/branch_grade", r -> {
            int[] prev = State.previousQuarter();
            String zid = r.str("dang_zid");
            int year = r.num("year", prev[0]);
            int quarter = r.num("quarter", prev[1]);
            String title = st.branchName(zid) + year + "年第" + quarter + "季度党委打分";
            if (r.user.level() < 50 && !"1".equals(r.user.is_djgly)) {
                return html(title, "<p class=warn>只有党委书记可以打分</p>");
            }
            if (st.branch(zid) == null) {
                return html(title, "<p class=warn>没有该党支部</p>");
            }
            State.Grade g = st.grade(zid, year, quarter);
            return html(title, quarterView(st, zid, year, quarter)
                    + form("/contend/branch_grade_submit", false, r.str("token"), "dang_zid", zid,
                    "year", String.valueOf(year), "quarter", String.valueOf(quarter))
                    + "<label>季度评分（0-100）<input type=number name=score min=0 max=100 step=0.5 value=\""
                    + (g == null ? "" : esc(g.score)) + "\"></label>"
                    + "<label>评语<textarea name=remark rows=3>" + (g == null ? "" : esc(g.remark)) + "</textarea></label>"
                    + "<button type=submit>提交评分</button></form>");
        });

        s.page("contend/branch_grade_submit", r -> {
            String zid = r.str("dang_zid");
            int year = r.num("year", 0);
            int quarter = r.num("quarter", 0);
            double score = State.parse(r.str("score"), -1);
            if (r.user.level() < 50 && !"1".equals(r.user.is_djgly)) {
                return refused("只有党委书记可以打分");
            }
            if (st.branch(zid) == null || year == 0 || quarter < 1 || quarter > 4) {
                return refused("支部或季度有误");
            }
            if (score < 0 || score > 100) {
                return refused("请填写0到100之间的评分");
            }
            State.Grade g = st.grade(zid, year, quarter);
            if (g == null) {
                g = new State.Grade();
                g.dang_zid = zid;
                g.year = year;
                g.quarter = quarter;
                st.quarter_grades.add(g);
            }
            g.score = State.fmt(score);
            g.remark = r.str("remark");
            return done("季度评分已保存");
        });

        s.page("summary/get_work_summary_page", r -> {
            YearMonth ym = State.previousMonth();
            State.User me = r.user;
            String title = st.branchName(me.dang_zid) + ym.getYear() + "年" + ym.getMonthValue() + "月工作总结";
            if (!ContestApi.manager(me)) {
                return html(title, "<p class=warn>只有支部管理员可以提交工作总结</p>");
            }
            State.Summary sm = st.summary(me.dang_zid, ym.getYear(), ym.getMonthValue());
            return html(title, (sm == null ? "" : "<p class=muted>已于" + date(sm.create_time) + "提交，可修改后重新提交</p>" + pics(sm.pics))
                    + form("/summary/work_summary_submit", true, r.str("token"), "year", String.valueOf(ym.getYear()),
                    "month", String.valueOf(ym.getMonthValue()))
                    + "<label>工作总结<textarea name=content rows=8>" + esc(sm == null ? "" : sm.content) + "</textarea></label>"
                    + "<label>附件图片<input type=file name=img accept=\"image/*\"></label>"
                    + "<button type=submit>提交总结</button></form>");
        });

        s.page("summary/work_summary_submit", r -> {
            State.User me = r.user;
            YearMonth ym = State.previousMonth();
            if (!ContestApi.manager(me)) {
                return refused("只有支部管理员可以提交工作总结");
            }
            if (r.num("year", 0) != ym.getYear() || r.num("month", 0) != ym.getMonthValue()) {
                return refused("只能提交上月的工作总结");
            }
            if (r.str("content").isEmpty()) {
                return refused("请填写工作总结");
            }
            State.Summary sm = st.summary(me.dang_zid, ym.getYear(), ym.getMonthValue());
            if (sm == null) {
                sm = new State.Summary();
                sm.dang_zid = me.dang_zid;
                sm.year = ym.getYear();
                sm.month = ym.getMonthValue();
                st.summaries.add(sm);
            }
            sm.content = r.str("content");
            sm.create_time = State.now();
            for (byte[] b : r.uploads("img")) {
                sm.pics.add(st.saveUpload(b));
            }
            return done("工作总结已提交");
        });

        s.page("summary/get_summary_detail", r -> {
            String zid = r.str("dang_zid", r.user.dang_zid);
            int year = r.num("year", 0);
            int month = r.num("month", 0);
            State.Summary sm = st.summary(zid, year, month);
            String title = st.branchName(zid) + year + "年" + month + "月工作总结";
            if (sm == null) {
                return html(title, "<p class=muted>该支部尚未提交本月工作总结</p>");
            }
            return html(title, "<p class=muted>提交时间：" + date(sm.create_time) + "</p>" + paragraphs(sm.content) + pics(sm.pics));
        });

        s.page("score/score_detail", r -> {
            State.User u = r.str("uid").isEmpty() ? r.user : st.user(r.str("uid"));
            if (u == null) {
                return html("积分明细", "<p class=warn>没有该党员</p>");
            }
            List<State.Score> rows = new ArrayList<>();
            for (State.Score e : st.scores) {
                if (e.uid.equals(u.uid)) {
                    rows.add(e);
                }
            }
            rows.sort(Comparator.comparingLong((State.Score e) -> e.create_time).reversed());
            StringBuilder b = new StringBuilder("<p>" + esc(u.truename) + "　" + esc(st.branchName(u.dang_zid))
                    + "</p><p>总积分：<b>" + State.fmt(u.score) + "</b>　支部排名：第" + st.rank(u) + "名</p>"
                    + "<table><tr><th>日期</th><th>类别</th><th>事由</th><th>分数</th><th>状态</th></tr>");
            for (State.Score e : rows) {
                b.append("<tr><td>").append(date(e.create_time).substring(0, 10)).append("</td><td>").append(esc(e.kind))
                        .append("</td><td>").append(esc(e.reason)).append("</td><td>").append(e.score > 0 ? "+" : "")
                        .append(State.fmt(e.score)).append("</td><td>")
                        .append("1".equals(e.status) ? "已计入" : "0".equals(e.status) ? "待审核" : "未通过").append("</td></tr>");
            }
            if (rows.isEmpty()) {
                b.append("<tr><td colspan=5 class=muted>暂无积分记录</td></tr>");
            }
            return html("积分明细", b.append("</table>").toString());
        });

        s.page("study/get_paper_detail", r -> {
            State.Paper p = paper(st, r.num("paper_id", -1));
            if (p == null) {
                return html("答题", "<p class=warn>试卷不存在</p>");
            }
            Integer mine = p.results.get(r.user.uid);
            StringBuilder b = new StringBuilder();
            if (mine != null) {
                b.append("<p>你已完成本次答题，得分：<b>").append(mine).append("</b> 分。可以再次作答。</p>");
            }
            b.append(form("/study/paper_submit", false, r.str("token"), "paper_id", String.valueOf(p.id)));
            int n = 1;
            for (String qid : p.questions) {
                State.Question q = question(st, qid);
                b.append("<p><b>").append(n++).append(". ").append(esc(q.q)).append("</b></p>");
                for (int i = 0; i < q.options.size(); i++) {
                    b.append("<label><input type=radio name=q").append(q.id).append(" value=").append(i).append("> ")
                            .append((char) ('A' + i)).append(". ").append(esc(q.options.get(i))).append("</label>");
                }
            }
            return html(p.title, b.append("<button type=submit>交卷</button></form>").toString());
        });

        s.page("study/paper_submit", r -> {
            State.Paper p = paper(st, r.num("paper_id", -1));
            if (p == null) {
                return refused("试卷不存在");
            }
            int right = 0;
            for (String qid : p.questions) {
                State.Question q = question(st, qid);
                int answer = r.num("q" + q.id, -1);
                if (answer < 0) {
                    return refused("请完成所有题目");
                }
                if (answer == q.answer) {
                    right++;
                }
            }
            int score = Math.round(100f * right / p.questions.size());
            p.results.put(r.user.uid, score);
            return done("交卷成功，答对" + right + "题，得分" + score + "分");
        });
    }

    static State.Doc doc(State st, String id) {
        for (State.Doc d : st.documents) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    static State.Paper paper(State st, int id) {
        for (State.Paper p : st.papers) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    static State.Question question(State st, String id) {
        for (State.Question q : st.questions) {
            if (q.id.equals(id)) {
                return q;
            }
        }
        throw new IllegalStateException("seed paper names a missing question " + id);
    }

    /** A quarter's three months (status, scores, self-review, opinion, evidence) and the committee's quarter score. */
    static String quarterView(State st, String zid, int year, int quarter) {
        State.Grade g = st.grade(zid, year, quarter);
        StringBuilder b = new StringBuilder("<p>党委季度评分：<b>" + (g == null ? "未打分" : esc(g.score) + " 分") + "</b>"
                + (g == null || g.remark == null || g.remark.isEmpty() ? "" : "　" + esc(g.remark)) + "</p>"
                + "<table><tr><th>月份</th><th>状态</th><th>自评分</th><th>党委评分</th></tr>");
        List<State.Contest> entries = new ArrayList<>();
        for (int month = quarter * 3 - 2; month <= quarter * 3; month++) {
            State.Contest c = st.contest(zid, year, month, false);
            b.append("<tr><td>").append(month).append("月</td><td>").append(ContestApi.statusText(c == null ? "0" : c.status))
                    .append("</td><td>").append(c == null || c.self_score == null ? "-" : esc(c.self_score))
                    .append("</td><td>").append(c == null || c.score == null ? "-" : esc(c.score)).append("</td></tr>");
            if (c != null && c.content != null) {
                entries.add(c);
            }
        }
        b.append("</table>");
        for (State.Contest c : entries) {
            b.append("<h3>").append(c.month).append("月自评</h3>").append(entry(c));
        }
        return b.toString();
    }

    /** One month's self-review as submitted, with the committee's opinion. */
    static String entry(State.Contest c) {
        return "<p class=muted>状态：" + ContestApi.statusText(c.status)
                + (c.self_score == null ? "" : "　自评分：" + esc(c.self_score))
                + (c.score == null ? "" : "　党委评分：" + esc(c.score)) + "</p>" + paragraphs(c.content)
                + (c.opinion == null || c.opinion.isEmpty() ? "" : "<p>审核意见：" + esc(c.opinion) + "</p>") + pics(c.pics);
    }

    /** The opening form tag with the token and the given hidden fields. */
    static String form(String action, boolean files, String token, String... hidden) {
        StringBuilder b = new StringBuilder("<form method=post action=\"" + action + "\""
                + (files ? " enctype=\"multipart/form-data\"" : "") + ">"
                + "<input type=hidden name=token value=\"" + esc(token) + "\">");
        for (int i = 0; i < hidden.length; i += 2) {
            b.append("<input type=hidden name=").append(hidden[i]).append(" value=\"").append(esc(hidden[i + 1])).append("\">");
        }
        return b.toString();
    }

    static String paragraphs(String text) {
        StringBuilder b = new StringBuilder();
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    b.append("<p>").append(esc(line.trim())).append("</p>");
                }
            }
        }
        return b.toString();
    }

    static String pics(List<String> paths) {
        StringBuilder b = new StringBuilder();
        for (String p : paths) {
            b.append("<img class=pic src=\"").append(State.url(p)).append("\">");
        }
        return b.toString();
    }

    static String date(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(epochSeconds * 1000));
    }
}
