// Part of the stand-in for the app's backend: the in-memory state, loaded from seed.json, and the rules every area shares.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Everything the server knows. Seed fields are read by Gson; the transient ones live only while it runs. */
public class State {
    List<User> users;
    List<Branch> branches;
    List<Group> groups;
    List<Roster> roster;
    List<Doc> documents;
    List<Slide> slides;
    List<Plan> plans;
    List<Meeting> meetings;
    List<Question> questions;
    List<Paper> papers;
    List<Contest> contests;
    List<Grade> quarter_grades;
    List<Summary> summaries;
    List<Honor> honours;
    List<Score> scores;
    List<Help> help;

    transient Map<String, String> tokens = new HashMap<>();
    transient Map<String, String> smsCodes = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient int seq = 1000;
    transient SecureRandom random = new SecureRandom();
    transient File seedFile;

    static class User {
        String uid, mobile, password, truename, avatar, sex, jiguan, mingzu, dang_jointime, dang_level, dang_zid, dang_gid;
        String work_date, work_gangwei, work_xueli, work_zhicheng, is_djgly, act_permission, is_branch_admin, is_cyjf, mdata_id;
        String last_signin;
        double score;
        int signin_days;

        int level() {
            return Integer.parseInt(dang_level);
        }
    }

    static class Branch {
        String id, name;
    }

    static class Group {
        String id, dang_zid, name;
    }

    /** A member on the party roster; registering creates the account (a user holds its mdata_id then). */
    static class Roster {
        String mdata_id, truename;
    }

    static class Doc {
        String id, type, title, description, cover, content;
        int days_ago;
        long create_time;
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String uid, content;
        long time;
    }

    static class Slide {
        String image, item_id;
    }

    /** Plan items of one month: dang_zid "0" is the party committee, otherwise a branch. */
    static class Plan {
        String dang_zid;
        int months_ago, year, month;
        List<String> items = new ArrayList<>();
    }

    static class Meeting {
        String id, type, title, location, locx, locy, yaoqiu, contact_name, contact_mobile, uid, dang_zid;
        double begin_offset_hours;
        long begin_time;
        List<String> members = new ArrayList<>();
        List<String> pics = new ArrayList<>();
        List<Leave> leaves = new ArrayList<>();
    }

    /** A leave request: status "1" waiting, "2" approved, "-1" refused. */
    static class Leave {
        String uid, reason, status;
    }

    static class Question {
        String id, q;
        List<String> options;
        int answer;
    }

    static class Paper {
        int id;
        String type, title;
        int days_ago;
        long create_time;
        List<String> questions = new ArrayList<>();
        Map<String, Integer> results = new HashMap<>();
    }

    /** A branch's monthly contest entry: status "0" not submitted, "1" waiting, "2" approved, "-1" rejected. */
    static class Contest {
        String dang_zid, status = "0", score, self_score, content, opinion;
        int months_ago, year, month;
        List<String> pics = new ArrayList<>();
    }

    /** The committee's quarter score for a branch. */
    static class Grade {
        String dang_zid, score, remark;
        int quarters_ago, year, quarter;
    }

    static class Summary {
        String dang_zid, content;
        int months_ago, year, month;
        long create_time;
        List<String> pics = new ArrayList<>();
    }

    /** A submitted honour: status "0" waiting, "1" approved, "-1" rejected. */
    static class Honor {
        String id, uid, type, title, level, beizhu, status;
        int days_ago;
        long create_time, audit_time;
        List<String> pics = new ArrayList<>();
    }

    /** A points entry: status "0" waiting for audit, "1" counted, "-1" rejected. */
    static class Score {
        String id, uid, kind, reason, act_id, operator, status;
        double score;
        int days_ago;
        long create_time;
        List<String> pics = new ArrayList<>();
    }

    static class Help {
        String type, title, content;
    }

    // ---- loading ----

    static State load(File seed) {
        try (Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            State s = StubServer.GSON.fromJson(in, State.class);
            s.init();
            s.seedFile = seed;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + seed.getAbsolutePath(), e);
        }
    }

    /** Back to the seed (for tests); tokens of users that still exist stay valid, ids keep counting up. */
    void reload() {
        State f = load(seedFile);
        users = f.users;
        branches = f.branches;
        groups = f.groups;
        roster = f.roster;
        documents = f.documents;
        slides = f.slides;
        plans = f.plans;
        meetings = f.meetings;
        questions = f.questions;
        papers = f.papers;
        contests = f.contests;
        quarter_grades = f.quarter_grades;
        summaries = f.summaries;
        honours = f.honours;
        scores = f.scores;
        help = f.help;
        tokens.values().removeIf(uid -> user(uid) == null);
        smsCodes.clear();
        uploads.clear();
    }

    /** Turns the seed's relative times (days ago, hours from now, months ago) into absolute ones. */
    private void init() {
        tokens = new HashMap<>();
        smsCodes = new HashMap<>();
        uploads = new HashMap<>();
        seq = 1000;
        random = new SecureRandom();
        long now = now();
        for (Doc d : documents) {
            d.create_time = now - d.days_ago * 86400L - 3600;
            if (d.comments == null) {
                d.comments = new ArrayList<>();
            }
            for (Comment c : d.comments) {
                c.time = d.create_time + 3600;
            }
        }
        for (Meeting m : meetings) {
            m.begin_time = (now + (long) (m.begin_offset_hours * 3600)) / 1800 * 1800;
        }
        for (Plan p : plans) {
            YearMonth ym = YearMonth.now().minusMonths(p.months_ago);
            p.year = ym.getYear();
            p.month = ym.getMonthValue();
        }
        for (Contest c : contests) {
            YearMonth ym = YearMonth.now().minusMonths(c.months_ago);
            c.year = ym.getYear();
            c.month = ym.getMonthValue();
        }
        for (Grade g : quarter_grades) {
            int q = quarterIndex(LocalDate.now().getYear(), quarterOf(LocalDate.now().getMonthValue())) - g.quarters_ago;
            g.year = q / 4;
            g.quarter = q % 4 + 1;
        }
        for (Summary s : summaries) {
            YearMonth ym = YearMonth.now().minusMonths(s.months_ago);
            s.year = ym.getYear();
            s.month = ym.getMonthValue();
            s.create_time = now - s.months_ago * 20 * 86400L;
        }
        for (Honor h : honours) {
            h.create_time = now - h.days_ago * 86400L;
            h.audit_time = "0".equals(h.status) ? 0 : h.create_time + 7200;
        }
        for (Score e : scores) {
            e.create_time = now - e.days_ago * 86400L;
        }
        for (Paper p : papers) {
            p.create_time = now - p.days_ago * 86400L;
            if (p.results == null) {
                p.results = new HashMap<>();
            }
        }
    }

    // ---- time ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The calendar month before this one (the month that branches review and summarise). */
    static YearMonth previousMonth() {
        return YearMonth.now().minusMonths(1);
    }

    static int quarterOf(int month) {
        return (month - 1) / 3 + 1;
    }

    static int quarterIndex(int year, int quarter) {
        return year * 4 + quarter - 1;
    }

    /** The quarter before this one, as {year, quarter}. */
    static int[] previousQuarter() {
        int q = quarterIndex(LocalDate.now().getYear(), quarterOf(LocalDate.now().getMonthValue())) - 1;
        return new int[]{q / 4, q % 4 + 1};
    }

    // ---- look-ups ----

    User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        return token;
    }

    String truename(String uid) {
        User u = user(uid);
        return u == null ? "" : u.truename;
    }

    Branch branch(String id) {
        for (Branch b : branches) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    String branchName(String id) {
        Branch b = branch(id);
        return b == null ? "党委" : b.name;
    }

    Group group(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    List<Group> groupsOf(String dangZid) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups) {
            if (g.dang_zid.equals(dangZid)) {
                out.add(g);
            }
        }
        return out;
    }

    List<User> membersOfBranch(String dangZid) {
        List<User> out = new ArrayList<>();
        for (User u : users) {
            if (u.dang_zid.equals(dangZid)) {
                out.add(u);
            }
        }
        return out;
    }

    Meeting meeting(String id) {
        for (Meeting m : meetings) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Contest contest(String dangZid, int year, int month, boolean create) {
        for (Contest c : contests) {
            if (c.dang_zid.equals(dangZid) && c.year == year && c.month == month) {
                return c;
            }
        }
        if (!create) {
            return null;
        }
        Contest c = new Contest();
        c.dang_zid = dangZid;
        c.year = year;
        c.month = month;
        contests.add(c);
        return c;
    }

    Grade grade(String dangZid, int year, int quarter) {
        for (Grade g : quarter_grades) {
            if (g.dang_zid.equals(dangZid) && g.year == year && g.quarter == quarter) {
                return g;
            }
        }
        return null;
    }

    Summary summary(String dangZid, int year, int month) {
        for (Summary s : summaries) {
            if (s.dang_zid.equals(dangZid) && s.year == year && s.month == month) {
                return s;
            }
        }
        return null;
    }

    // ---- rules ----

    String nextId() {
        return String.valueOf(++seq);
    }

    /** A random six-digit SMS code, remembered for the phone. */
    String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Whether the given code is the one issued for the phone; uses it up. */
    boolean takeCode(String phone, String given) {
        String code = smsCodes.get(phone);
        if (code == null || !given.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** 1 + the members of the same branch with more points. */
    int rank(User u) {
        int rank = 1;
        for (User o : membersOfBranch(u.dang_zid)) {
            if (o.score > u.score) {
                rank++;
            }
        }
        return rank;
    }

    /** Adds counted points to a member and records the entry. */
    Score addPoints(User u, double points, String kind, String reason, String operator, String actId) {
        Score e = new Score();
        e.id = nextId();
        e.uid = u.uid;
        e.kind = kind;
        e.reason = reason;
        e.operator = operator;
        e.act_id = actId;
        e.status = "1";
        e.score = points;
        e.create_time = now();
        scores.add(e);
        u.score += points;
        return e;
    }

    /** May the auditor decide on this member's entries? 50/djgly: anyone; 30/40: own branch; 20: own group. */
    boolean canAudit(User auditor, User member) {
        int level = auditor.level();
        if (level >= 50 || "1".equals(auditor.is_djgly)) {
            return true;
        }
        if (level >= 30) {
            return auditor.dang_zid.equals(member.dang_zid);
        }
        return level >= 20 && auditor.dang_gid.equals(member.dang_gid);
    }

    /** May the auditor decide on this member's honours? 50/djgly: anyone; 30/40: own branch. */
    boolean canAuditHonor(User auditor, User member) {
        return auditor.level() >= 50 || "1".equals(auditor.is_djgly)
                || auditor.level() >= 30 && auditor.dang_zid.equals(member.dang_zid);
    }

    /** Keeps an uploaded image and returns its path (served at BASE + path). */
    String saveUpload(byte[] bytes) {
        String path = "uploads/" + nextId() + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    static String url(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.startsWith("http") ? path : StubServer.BASE + path;
    }

    static List<String> urls(List<String> paths) {
        List<String> out = new ArrayList<>();
        for (String p : paths) {
            out.add(url(p));
        }
        return out;
    }

    /** 12.0 -> "12", 12.5 -> "12.5". */
    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    static double parse(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- seed pictures ----

    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    /** A generated PNG for a seed picture path such as static/slide1.png (a plain colour field with a disc). */
    static byte[] staticImage(String path) {
        if (!path.endsWith(".png")) {
            return null;
        }
        byte[] cached = IMAGES.get(path);
        if (cached != null) {
            return cached;
        }
        int w = 400, h = 300;
        if (path.contains("slide")) {
            w = 750;
            h = 400;
        } else if (path.contains("avatar")) {
            w = 160;
            h = 160;
        }
        int c = path.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x90 + (c & 0x3f), 0x30 + (c >> 8 & 0x7f), 0x30 + (c >> 16 & 0x7f)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 140));
        g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return null;
        }
        IMAGES.put(path, out.toByteArray());
        return out.toByteArray();
    }
}
