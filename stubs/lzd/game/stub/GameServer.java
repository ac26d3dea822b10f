/*
 * A plain stand-in for the game's web server, for tests and the start command; not the real
 * server. It answers the tasks the app sends (see lzd.game.tool.Web and lzd.game.dat) from state
 * held in memory: players, their points with the time they were earned, and stars per level.
 * Questions come from questions.txt beside this class.
 */
package lzd.game.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameServer {
    private static final String BASE = "/safeEden/r/p/d/", KN = "/safeEden/r/cj/kn/", IMG = "/safeEden/r/img/zz.png";
    private static final int PER_LEVEL = 5;
    private static final long HALF_YEAR_MS = 183L * 24 * 3600 * 1000;

    /** A player; points holds {time in ms, points} per award, stars the best stars per level. */
    private static class Player {
        int uid, shour, slval = 1;
        String uzh, uname, upass, company;
        final List<long[]> points = new ArrayList<>();
        final Map<Integer, Integer> stars = new TreeMap<>();
    }

    private final HttpServer http;
    private final List<String[]> bank = new ArrayList<>(); // question, answers..., right index
    private final Map<String, Player> players = new LinkedHashMap<>(); // by account, in uid order

    private GameServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                GameServer.class.getResourceAsStream("questions.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; )
                if (!line.isBlank() && !line.startsWith("#")) bank.add(line.trim().split("\\|"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public String urlHeader() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.urlHeader()); // the server thread keeps the JVM running
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().normalize().getPath();
            Map<String, String> p = params(ex);
            Object r = path.startsWith(BASE) ? task(path.substring(BASE.length()), p)
                    : path.equals(IMG) ? png(drawImage(160, 48, "ZZ", "Sponsor"))
                    : path.startsWith(KN) && path.substring(KN.length()).equals("kn2.pdf") ? pdf() : null;
            if (r instanceof Map) send(ex, 200, "application/json; charset=UTF-8", json(r).getBytes(StandardCharsets.UTF_8));
            else if (r instanceof byte[]) send(ex, 200, path.startsWith(KN) ? "application/pdf" : "image/png", (byte[]) r);
            else if (r instanceof Integer) send(ex, (Integer) r, "text/plain", "bad request".getBytes());
            else send(ex, 404, "text/plain", "not found".getBytes());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query string and form-encoded body, parsed the same way. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---- tasks ----

    private Object task(String name, Map<String, String> p) {
        switch (name) {
            case "getnotice.d": return notice(num(p.get("type")));
            case "usr/companys.d": return obj("companys", new ArrayList<>(companies()));
            case "usr/reg.d": return reg(p);
            case "usr/login.d": {
                Player u = account(p);
                return u == null ? msg("账号或密码错误") : fields(u);
            }
            case "usr/usr_chg.d": {
                Player u = account(p);
                if (u == null) return msg("账号或密码错误");
                if (!p.getOrDefault("company", "").isBlank()) u.company = p.get("company").trim();
                if (!p.getOrDefault("npass", "").isEmpty()) u.upass = p.get("npass");
                return fields(u);
            }
            case "usr/gkinfo.d": {
                Player u = byUid(p.get("Uid"));
                return u == null ? msg("没有该用户") : obj("gk", stageResults(u, num(p.get("Glval"))));
            }
            case "usr/upminfo.d": return ranking(num(p.get("month")) == 6, num(p.get("type")) == 1);
            case "usr/xszm.d":
            case "xszm.d": {
                Player u = byUid(p.get("uid"));
                String sfz = p.getOrDefault("sfz", "");
                if (u == null || !sfz.matches("\\d{14}(\\d{3})?[\\dXx]")) return 400;
                return png(drawImage(300, 200, "学习证明  " + u.uname, "学时: " + u.shour));
            }
            case "ugetquest.d": {
                Player u = byUid(p.get("uid"));
                int level = num(p.get("slval"));
                if (u == null || level < 1) return msg(u == null ? "没有该用户" : "没有该关卡");
                List<Object> qs = new ArrayList<>();
                for (String[] q : questions(level))
                    qs.add(obj("quest", q[0], "daan", List.of(q).subList(1, q.length - 1)));
                return obj("quest", qs);
            }
            case "uans.d": return answer(p);
            case "knInfo.p": return knInfo(p.get("knid"));
            default: return null;
        }
    }

    private Map<String, Object> notice(int type) {
        String port = String.valueOf(http.getAddress().getPort());
        switch (type) {
            case 1: return obj("notice", "<html><body><h3>欢迎参加安全知识闯关答题！</h3>"
                    + "<p>Welcome to the safety quiz. 答对题目即可获得学分并解锁下一关。</p></body></html>");
            case 2: return obj("notice", "<img src=\"http://127.0.0.1:" + port + IMG + "\"><br/>荣誉赞助单位：安全生产示范单位");
            case 3: return obj("notice", "<html><body><h3>赞助单位联系方式</h3><p>安全生产示范单位</p>"
                    + "<p>电话：010-00000000</p></body></html>");
            default: return msg("没有该公告");
        }
    }

    private LinkedHashSet<String> companies() {
        LinkedHashSet<String> c = new LinkedHashSet<>(List.of("安全生产监督局", "城建集团", "电力公司", "化工厂"));
        for (Player u : players.values()) c.add(u.company);
        return c;
    }

    private Map<String, Object> reg(Map<String, String> p) {
        Player u = new Player();
        u.uzh = p.getOrDefault("uzh", "").trim();
        u.uname = p.getOrDefault("uname", "").trim();
        u.upass = p.getOrDefault("upass", "");
        u.company = p.getOrDefault("company", "").trim();
        if (u.uzh.isEmpty() || u.uname.isEmpty() || u.upass.isEmpty() || u.company.isEmpty()) return msg("请填写完整");
        if (players.containsKey(u.uzh)) return msg("账号已存在");
        u.uid = players.size() + 1;
        players.put(u.uzh, u);
        return fields(u);
    }

    private Map<String, Object> answer(Map<String, String> p) {
        Player u = byUid(p.get("uid"));
        int level = num(p.get("slval"));
        if (u == null || level < 1) return msg(u == null ? "没有该用户" : "没有该关卡");
        List<String[]> qs = questions(level);
        String[] ans = p.getOrDefault("ans", "").split(",", -1);
        int right = 0, total = qs.size();
        for (int i = 0; i < total; i++)
            if (i < ans.length && !ans[i].isBlank() && num(ans[i]) == num(qs.get(i)[qs.get(i).length - 1])) right++;
        double share = (double) right / total;
        int star = right == total ? 3 : share >= 0.8 ? 2 : share >= 0.6 ? 1 : 0;
        u.points.add(new long[] {System.currentTimeMillis(), right * 10L});
        u.shour += total * 100;
        u.stars.merge(level, star, Math::max);
        if (star > 0 && level == u.slval) u.slval++;
        Map<String, Object> r = fields(u);
        r.put("star", star);
        r.put("tip", "答对" + right + "/" + total + "题\n" + (star == 3 ? "全部答对，继续保持！"
                : star > 0 ? "已过关，复习答错的题目可得更多星。" : "未过关，请复习安全知识后再试。"));
        return r;
    }

    private Map<String, Object> ranking(boolean halfYear, boolean byCompany) {
        long since = halfYear ? System.currentTimeMillis() - HALF_YEAR_MS : 0;
        List<Map<String, Object>> pm = new ArrayList<>();
        if (byCompany) {
            for (String c : companies()) {
                long sum = 0;
                boolean has = false;
                for (Player u : players.values())
                    if (u.company.equals(c)) { has = true; sum += points(u, since); }
                if (has) pm.add(obj("company", c, "score", sum));
            }
        } else {
            for (Player u : players.values())
                pm.add(obj("uname", u.uname, "score", points(u, since),
                        "yearScore", points(u, Math.max(since, yearStart())), "company", u.company));
        }
        String key = byCompany ? "score" : "yearScore";
        pm.sort((a, b) -> Long.compare((Long) b.get(key), (Long) a.get(key)));
        List<Object> jls = List.of(obj("dj", "一等奖", "jq", 1000), obj("dj", "二等奖", "jq", 500),
                obj("dj", "三等奖", "jq", 200), obj("dj", "鼓励奖", "jq", 50));
        return obj("pm", pm, "djs", "<font color='#FF8888'>共" + pm.size() + (byCompany ? "个单位" : "名选手")
                + "，统计" + (halfYear ? "近6个月" : "全部") + "学分</font>", "jls", jls);
    }

    private Map<String, Object> knInfo(String knid) {
        if ("1".equals(knid)) return obj("err", "", "dat", obj("title", "用电安全常识", "minr", 3, "ktype", 1,
                "cnt", "<h3>用电安全常识</h3><p>不用湿手触摸电器，不私拉乱接电线。</p>", "path", ""));
        if ("2".equals(knid)) return obj("err", "", "dat", obj("title", "消防安全手册", "minr", 10, "ktype", 5,
                "cnt", "", "path", "kn2.pdf"));
        if ("3".equals(knid)) return obj("err", "", "dat", obj("title", "已撤下的手册", "minr", 5, "ktype", 5,
                "cnt", "", "path", "kn3.pdf"));
        if ("4".equals(knid)) return obj("err", "", "dat", obj("title", "高处作业", "minr", 5, "ktype", 5,
                "cnt", "", "path", "高处 作业.pdf"));
        return obj("err", "没有该资料");
    }

    // ---- players ----

    /** The fields UiArg.refresh reads. */
    private Map<String, Object> fields(Player u) {
        long score = points(u, 0);
        int pm = 1, cpm = 1;
        for (Player o : players.values())
            if (points(o, 0) > score) {
                pm++;
                if (o.company.equals(u.company)) cpm++;
            }
        return obj("uname", u.uname, "company", u.company, "uid", u.uid, "shour", u.shour, "score", score,
                "yearScore", points(u, yearStart()), "slval", u.slval, "pm", pm, "cpm", cpm,
                "gk", stageResults(u, (u.slval - 1) / 15 + 1));
    }

    private List<Object> stageResults(Player u, int stage) {
        List<Object> gk = new ArrayList<>();
        u.stars.forEach((level, star) -> {
            if ((level - 1) / 15 + 1 == stage) gk.add(obj("slid", level, "rval", star));
        });
        return gk;
    }

    private static long points(Player u, long since) {
        long sum = 0;
        for (long[] award : u.points) if (award[0] >= since) sum += award[1];
        return sum;
    }

    private static long yearStart() {
        return LocalDate.now().withDayOfYear(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private Player account(Map<String, String> p) {
        Player u = players.get(p.getOrDefault("uzh", ""));
        return u != null && u.upass.equals(p.get("upass")) ? u : null;
    }

    private Player byUid(String uid) {
        for (Player u : players.values()) if (String.valueOf(u.uid).equals(uid)) return u;
        return null;
    }

    /** The questions of a level: PER_LEVEL from the bank in turn, starting at ((level-1)*PER_LEVEL) % size. */
    private List<String[]> questions(int level) {
        List<String[]> qs = new ArrayList<>();
        for (int i = 0; i < PER_LEVEL; i++) qs.add(bank.get(((level - 1) * PER_LEVEL + i) % bank.size()));
        return qs;
    }

    // ---- files ----

    private static BufferedImage drawImage(int w, int h, String line1, String line2) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(255, 244, 214));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(200, 40, 40));
        g.drawRect(2, 2, w - 5, h - 5);
        try {
            g.drawString(line1, 10, h / 2 - 4);
            g.drawString(line2, 10, h / 2 + 14);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the image, without its text
        }
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF with one line of text, its cross-reference offsets computed. */
    private static byte[] pdf() {
        String text = "BT /F1 18 Tf 72 720 Td (Fire safety handbook - stand-in) Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> msg(String text) {
        return obj("msg", text);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        b.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20 || c == 0x7f) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
