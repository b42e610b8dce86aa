/*
 * Stand-in for the app's content server http://hq2.cms.example (class.php, the section file, api_v2.php,
 * article.php, /upload images) and for its push/weibo host http://push.cms.example (/wb/...: account binding,
 * weibo timeline, comments, forwards, shares). Neither server can be had, so this JDK-only program serves the
 * data in stubs/data/ (read at start; another folder with -Dcms.data=...) and keeps what clients post in memory.
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18089): requests carry the
 * absolute URI and a Host header; plain paths are accepted too. Query and urlencoded form parameters are merged.
 * Run: java stubs/server/cms/CmsServer.java [port]   (default port 18089)
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class CmsServer {
    static final String MAIN = "http://hq2.cms.example", PUSH = "http://push.cms.example";
    static final Map<String, String> ACCOUNTS = Map.of("sina", "新浪微博", "qq", "腾讯微博");

    final Path dir;
    final List<Map<String, Object>> sections, articles, covers, sets, statuses;
    final Map<String, Object> seedComments;
    final String lastupdate;
    // state kept in memory
    final Map<String, List<Map<String, Object>>> comments = new HashMap<>(), wbComments = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), forwards = new ArrayList<>(), shares = new ArrayList<>(),
            apptimes = new ArrayList<>();
    final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();
    final Map<String, String> bindings = new HashMap<>(); // uid + "/" + sname -> account name
    final Map<String, Integer> shortIds = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    CmsServer(Path dir) throws IOException {
        this.dir = dir;
        sections = (List<Map<String, Object>>) read("class/sections.json");
        articles = (List<Map<String, Object>>) read("articles.json");
        covers = (List<Map<String, Object>>) read("covers.json");
        sets = (List<Map<String, Object>>) read("pics.json");
        Map<String, Object> wb = (Map<String, Object>) read("weibo.json");
        statuses = (List<Map<String, Object>>) wb.get("statuses");
        seedComments = (Map<String, Object>) wb.get("comments");
        lastupdate = s((Map<String, Object>) read("site.json"), "lastupdate");
    }

    Object read(String name) throws IOException {
        return new Json(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).value();
    }

    public static HttpServer start(int port) throws IOException {
        CmsServer cms = new CmsServer(Paths.get(System.getProperty("cms.data", "stubs/data")));
        System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms wait on kept-alive connections
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", cms::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("CmsServer listening on 127.0.0.1:" + port);
    }

    /** A request that cannot be served: answered with code 0 and msg. */
    static class Bad extends RuntimeException {
        Bad(String msg) { super(msg); }
    }

    static class Reply {
        int status = 200; String type; byte[] body = new byte[0]; String location;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body.getBytes(StandardCharsets.UTF_8); }
        Reply(String type, byte[] body) { this.type = type; this.body = body; }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) { r = route(ex); }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    Reply route(HttpExchange ex) throws IOException {
        URI u = ex.getRequestURI();
        String host = u.getHost(); // null for a plain path: then both hosts' paths are served
        Map<String, String> p = new HashMap<>();
        params(p, u.getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (ct == null || ct.contains("x-www-form-urlencoded")))
            params(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = u.getPath() == null ? "/" : u.getPath();
        boolean push = "push.cms.example".equals(host), main = "hq2.cms.example".equals(host);
        if (host != null && !push && !main) return notFound();
        if (path.startsWith("/wb/") && !main) return weibo(path.substring(4), p);
        if (push) return notFound();
        if (path.equals("/class.php")) return json(map("code", 1, "class_file", "class/sections.json", "lastupdate", lastupdate));
        if (path.equals("/api_v2.php")) return api(p);
        if (path.equals("/article.php")) return article(p.getOrDefault("id", ""));
        if (path.startsWith("/s/")) {
            for (Map.Entry<String, Integer> e : shortIds.entrySet())
                if (path.equals("/s/" + e.getValue())) return redirect(MAIN + "/article.php?id=" + e.getKey());
            return notFound();
        }
        if (path.startsWith("/class/")) return file("class", path.substring(7));
        if (path.startsWith("/upload/")) return file("upload", path.substring(8));
        return notFound();
    }

    static void params(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- api_v2.php

    Reply api(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (action.equals("wzpl")) return json(postComment(p)); // its code is a String
        try {
            switch (action) {
                case "list": return json(list(p));
                case "newlist": return json(map("code", 1, "list", newest(p)));
                case "drawlist": return json(drawList(p));
                case "drawcontent": return json(pictures(p.getOrDefault("gid", "")));
                case "picture": {
                    List<Map<String, Object>> all = pictures(p.getOrDefault("gid", ""));
                    if (all.isEmpty()) throw new Bad("图集不存在");
                    return json(map("code", 1, "count", "" + all.size(), "list", page(all, p, 20)));
                }
                case "fminfo": return json(fmInfo(p.getOrDefault("id", "")));
                case "commentlist": {
                    List<Map<String, Object>> all = comments(need(p, "id"));
                    return json(map("code", 1, "count", "" + all.size(), "list", page(all, p, 10)));
                }
                case "commentcount": return json(map("code", 1, "count", "" + comments(need(p, "id")).size()));
                case "client": {
                    String uid = "" + (10001 + clients.size());
                    clients.put(uid, map("model", need(p, "model"), "w", p.getOrDefault("w", ""), "h", p.getOrDefault("h", "")));
                    return json(map("code", 1, "uid", uid));
                }
                case "feedback": {
                    feedback.add(map("uid", p.getOrDefault("uid", ""), "email", p.getOrDefault("email", ""),
                            "content", need(p, "content", "反馈内容不能为空"), "time", now()));
                    return json(map("code", 1, "msg", "反馈已收到（第" + feedback.size() + "条），谢谢！"));
                }
                case "shortid": {
                    String id = need(p, "id");
                    if (find(articles, "id", id) == null) throw new Bad("文章不存在");
                    if (!shortIds.containsKey(id)) shortIds.put(id, shortIds.size() + 1);
                    return json(map("code", 1, "url", MAIN + "/s/" + shortIds.get(id)));
                }
                case "apptime": {
                    Map<String, Object> t = new LinkedHashMap<>();
                    for (String k : new String[] {"uid", "kind", "id", "source", "start", "end", "state"})
                        t.put(k, k.equals("kind") || k.equals("id") ? need(p, k) : p.getOrDefault(k, ""));
                    apptimes.add(t);
                    long n = apptimes.stream().filter(a -> a.get("uid").equals(t.get("uid"))).count();
                    return json(map("code", 1, "count", "" + n));
                }
                default: throw new Bad("未知的 action: " + action);
            }
        } catch (Bad b) {
            return json(map("code", 0, "msg", b.getMessage()));
        }
    }

    Map<String, Object> section(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), part = p.getOrDefault("part", "");
        int i = part.lastIndexOf('_');
        Map<String, Object> sec = find(sections, "sa", type);
        if (sec == null) sec = find(sections, "sa", i > 0 ? part.substring(0, i) : part);
        if (sec == null) throw new Bad("未知栏目: " + type);
        return sec;
    }

    Map<String, Object> list(Map<String, String> p) {
        Map<String, Object> sec = section(p);
        String sa = s(sec, "sa");
        if (sa.equals("fengmian")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : covers) rows.add(pick(c, "id", "title", "des", "icon", "adddate", "other", "author"));
            return map("code", 1, "list", page(rows, p, 20));
        }
        if (!"list".equals(s(sec, "type"))) throw new Bad("栏目 " + sa + " 没有文章列表");
        List<Map<String, Object>> heads = new ArrayList<>(), rows = new ArrayList<>();
        for (Map<String, Object> a : byDate(articles)) {
            if (!sa.equals(a.get("section"))) continue;
            if (Boolean.TRUE.equals(a.get("head"))) heads.add(pick(a, "id", "title", "des", "icon"));
            else {
                Map<String, Object> row = pick(a, "id", "title", "des", "icon", "adddate");
                row.put("from", a.get("author"));
                rows.add(row);
            }
        }
        Map<String, Object> r = map("code", 1, "list", page(rows, p, 20));
        if (num(p, "offset", 0) == 0 && !heads.isEmpty()) r.put("head", heads);
        return r;
    }

    /** The newest articles of all list sections, newest first, with their comment counts. */
    List<Map<String, Object>> newest(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : byDate(articles)) {
            Map<String, Object> sec = find(sections, "sa", s(a, "section"));
            if (sec == null || !"list".equals(sec.get("type"))) continue;
            Map<String, Object> row = pick(a, "id", "title", "des", "icon", "adddate");
            row.put("count", "" + comments(s(a, "id")).size());
            rows.add(row);
        }
        return page(rows, p, 30);
    }

    Map<String, Object> drawList(Map<String, String> p) {
        Map<String, Object> sec = section(p);
        if (!"piclist".equals(s(sec, "type"))) throw new Bad("栏目 " + s(sec, "sa") + " 不是图集栏目");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : byDate(sets)) {
            if (!sec.get("sa").equals(g.get("section"))) continue;
            List<?> pics = (List<?>) g.get("pictures");
            Map<String, Object> row = pick(g, "gid", "title");
            row.put("icon", ((Map<?, ?>) pics.get(0)).get("icon"));
            row.putAll(pick(g, "des"));
            row.put("count", "" + pics.size());
            row.putAll(pick(g, "adddate"));
            rows.add(row);
        }
        return map("code", 1, "list", page(rows, p, 30));
    }

    /** The pictures of set gid as {id,icon,title,des,adddate,author}; empty for an unknown set. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> pictures(String gid) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> g = find(sets, "gid", gid);
        if (g == null) return out;
        for (Map<String, Object> pic : (List<Map<String, Object>>) g.get("pictures")) {
            Map<String, Object> row = pick(pic, "id", "icon", "title", "des");
            row.put("adddate", g.get("adddate"));
            row.putAll(pick(pic, "author"));
            out.add(row);
        }
        return out;
    }

    Map<String, Object> fmInfo(String id) {
        Map<String, Object> c = find(covers, "id", id);
        if (c == null) throw new Bad("封面不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object aid : (List<?>) c.get("articles"))
            rows.add(pick(find(articles, "id", (String) aid), "id", "title", "icon", "des", "adddate", "author"));
        return map("code", 1, "list", rows);
    }

    boolean known(String id) {
        if (find(articles, "id", id) != null || find(sets, "gid", id) != null || find(covers, "id", id) != null) return true;
        for (Map<String, Object> g : sets) if (find(pictures(s(g, "gid")), "id", id) != null) return true;
        return false;
    }

    /** Comments of an article (or picture set), newest first. */
    List<Map<String, Object>> comments(String id) {
        if (!known(id)) throw new Bad("文章不存在: " + id);
        return comments.computeIfAbsent(id, k -> new ArrayList<>());
    }

    Map<String, Object> postComment(Map<String, String> p) {
        String id = p.getOrDefault("id", ""), content = p.getOrDefault("content", "").trim(), name = p.getOrDefault("name", "").trim();
        String err = !known(id) ? "文章不存在" : content.isEmpty() ? "评论内容不能为空"
                : content.codePointCount(0, content.length()) > 500 ? "评论内容不能超过500字" : null;
        if (err != null) return map("code", "0", "msg", err);
        comments(id).add(0, map("name", name.isEmpty() ? "游客" : name, "content", content, "adddate", now()));
        return map("code", "1", "msg", "评论成功");
    }

    // ---------------------------------------------------------------- article page

    Reply article(String id) {
        Map<String, Object> a = find(articles, "id", id);
        if (a == null) return new Reply(404, "text/html; charset=utf-8", "<html><body><p>文章不存在</p></body></html>");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(h(s(a, "title")))
                .append("</title><style>body{margin:12px;background:#fff;color:#222;font-size:17px}"
                        + "body.night{background:#1e1e1e;color:#aaa}body.fs-s{font-size:14px}body.fs-b{font-size:20px}"
                        + "h1{font-size:1.3em}.meta{color:#888;font-size:.8em}img{max-width:100%}body.nopic img{display:none}"
                        + "</style></head><body>\n<h1>").append(h(s(a, "title"))).append("</h1>\n<p class=\"meta\">")
                .append(h(s(a, "author"))).append(" ").append(h(s(a, "adddate"))).append("</p>\n");
        if (!s(a, "icon").isEmpty())
            b.append("<p><img src=\"").append(h(s(a, "icon"))).append("\" alt=\"").append(h(s(a, "title"))).append("\"></p>\n");
        for (Object para : (List<?>) a.get("body")) b.append("<p>").append(h(String.valueOf(para))).append("</p>\n");
        b.append("<script>\n"
                + "function q(k){var m=new RegExp('[?&]'+k+'=([^&#]*)').exec(location.href);return m?decodeURIComponent(m[1]):'';}\n"
                + "var st={mode:q('mode'),pic:q('picMode'),size:q('fontsize')};\n"
                + "function apply(){document.body.className=(st.size?'fs-'+st.size:'')+(st.mode=='night'?' night':'')+(st.pic=='hide'?' nopic':'');}\n"
                + "function dayMode(m){st.mode=(m=='night')?'night':'day';apply();}\n"
                + "function nightMode(){dayMode('night');}\n"
                + "function picMode(m){st.pic=(m=='hide')?'hide':'show';apply();}\n"
                + "apply();\n"
                + "var imgs=document.getElementsByTagName('img');\n"
                + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){if(window.app)window.app.showImage(this.getAttribute('src'),this.getAttribute('alt'));};}\n"
                + "window.onload=function(){var y=parseInt(q('scrolly'),10);if(y>0)window.scrollTo(0,y);};\n"
                + "</script>\n</body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", b.toString());
    }

    static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- push.cms.example/wb/

    Reply weibo(String name, Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", ""), sname = p.getOrDefault("sname", "");
        try {
            switch (name) {
                case "bind_v2.php": return bindPage(p, uid, sname);
                case "bind_result.php": {
                    boolean bound = bindings.entrySet().stream().anyMatch(
                            e -> e.getKey().endsWith("/" + sname) && e.getValue().equals(p.getOrDefault("name", "")));
                    return html(bound && "1".equals(p.get("state")) ? "已绑定 " + h(p.get("name")) : "未绑定");
                }
                case "unbind.php":
                    if (bindings.remove(uid + "/" + sname) == null) throw new Bad("未绑定");
                    return json(map("code", 1, "msg", "已解除绑定"));
                case "timeline.php": {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (Map<String, Object> st : statuses) if (uid.equals(st.get("uid"))) rows.add(status(st));
                    if (rows.isEmpty()) throw new Bad("用户不存在");
                    rows.sort((x, y) -> s(y, "created_at").compareTo(s(x, "created_at")));
                    return json(map("code", 1, "list", page(rows, p, 20)));
                }
                case "show.php": return json(status(findStatus(p.getOrDefault("id", ""))));
                case "comments.php": return json(map("code", 1, "list", page(wbComments(findStatus(p.getOrDefault("id", ""))), p, 20)));
                case "comment.php": case "forward.php": case "share.php": return json(post(name, p, uid, sname));
                default:
                    if (name.matches("avatar/[^/]+/\\d+") && bindings.keySet().stream().anyMatch(k -> k.startsWith(name.split("/")[1] + "/")))
                        return file("upload", "avatar.png");
                    return notFound();
            }
        } catch (Bad b) {
            return json(map("code", 0, "msg", b.getMessage()));
        }
    }

    Reply bindPage(Map<String, String> p, String uid, String sname) {
        if (uid.isEmpty() || !ACCOUNTS.containsKey(sname)) return new Reply(400, "text/html; charset=utf-8", "<html><body>参数错误</body></html>");
        String account = p.getOrDefault("name", "").isEmpty() ? "读者" + uid : p.get("name");
        String q = "pid=" + enc(p.getOrDefault("pid", "")) + "&cid=" + enc(p.getOrDefault("cid", "")) + "&uid=" + enc(uid) + "&sname=" + enc(sname);
        if (!"1".equals(p.get("confirm")))
            return html("<h3>" + ACCOUNTS.get(sname) + " 登录（替身页面）</h3><p>账号：" + h(account) + "</p>"
                    + "<p><a id=\"confirm\" href=\"bind_v2.php?" + h(q) + "&amp;confirm=1\">授权并绑定</a></p>");
        bindings.put(uid + "/" + sname, account);
        return redirect(PUSH + "/wb/bind_result.php?state=1&sname=" + enc(sname) + "&name=" + enc(account)
                + "&image=" + enc(PUSH + "/wb/avatar/" + uid));
    }

    Map<String, Object> findStatus(String id) {
        Map<String, Object> st = find(statuses, "id", id);
        if (st == null) throw new Bad("微博不存在");
        return st;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> wbComments(Map<String, Object> st) {
        return wbComments.computeIfAbsent(s(st, "id"), k -> {
            List<Map<String, Object>> seed = new ArrayList<>();
            Object l = seedComments.get(k);
            if (l != null) for (Object c : (List<Object>) l) seed.add(new LinkedHashMap<>((Map<String, Object>) c));
            return seed;
        });
    }

    Map<String, Object> status(Map<String, Object> st) {
        long fw = forwards.stream().filter(f -> f.get("id").equals(st.get("id"))).count();
        Map<?, ?> user = (Map<?, ?>) st.get("user");
        Map<String, Object> o = map("id", st.get("id"), "text", st.get("text"), "created_at", st.get("created_at"),
                "source", st.get("source"), "user", map("name", user.get("name"), "profile_image_url", abs(user.get("profile_image_url"))),
                "reposts_count", ((Number) st.get("reposts_count")).longValue() + fw, "comments_count", wbComments(st).size(),
                "thumbnail_pic", abs(st.get("thumbnail_pic")), "bmiddle_pic", abs(st.get("bmiddle_pic")));
        if (st.get("retweeted") != null) o.put("retweeted_status", status(findStatus(s(st, "retweeted"))));
        return o;
    }

    static String abs(Object path) {
        String s = path == null ? "" : path.toString();
        return s.isEmpty() || s.startsWith("http") ? s : MAIN + s;
    }

    /** comment.php / forward.php / share.php: 10000 done, 10001 account not bound, 10002 refused. */
    Map<String, Object> post(String name, Map<String, String> p, String uid, String sname) {
        String account = bindings.get(uid + "/" + sname), content = p.getOrDefault("content", "").trim();
        if (account == null) return map("code", 10001, "msg", "账号未绑定");
        Map<String, Object> st = name.equals("share.php") ? null : find(statuses, "id", p.getOrDefault("id", ""));
        String err = !name.equals("share.php") && st == null ? "微博不存在" : content.isEmpty() && !name.equals("forward.php") ? "内容不能为空"
                : content.codePointCount(0, content.length()) > 140 ? "内容不能超过140字" : null;
        if (err != null) return map("code", 10002, "msg", err);
        if (name.equals("comment.php")) {
            wbComments(st).add(0, map("name", account, "text", content, "created_at", now()));
            return map("code", 10000, "msg", "评论成功");
        }
        if (name.equals("forward.php")) {
            forwards.add(map("id", st.get("id"), "uid", uid, "sname", sname, "name", account, "content", content, "time", now()));
            return map("code", 10000, "msg", "转发成功");
        }
        shares.add(map("uid", uid, "sname", sname, "name", account, "content", content,
                "aid", p.getOrDefault("aid", ""), "pic", p.getOrDefault("pic", ""), "time", now()));
        return map("code", 10000, "msg", "分享成功（" + ACCOUNTS.get(sname) + "）");
    }

    // ---------------------------------------------------------------- helpers

    /** A file of stubs/data/<folder>/; anything outside that folder or missing is 404. */
    Reply file(String folder, String name) throws IOException {
        Path base = dir.resolve(folder).normalize(), f = base.resolve(name).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) return notFound();
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        return new Reply(type, Files.readAllBytes(f));
    }

    static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "not found"); }

    static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", Json.write(o)); }

    static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    static Reply redirect(String to) { Reply r = new Reply(302, null, ""); r.location = to; return r; }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static String s(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : v.toString(); }

    static String need(Map<String, String> p, String k) { return need(p, k, "缺少参数 " + k); }
    static String need(Map<String, String> p, String k, String msg) {
        String v = p.getOrDefault(k, "").trim();
        if (v.isEmpty()) throw new Bad(msg);
        return v;
    }

    static int num(Map<String, String> p, String k, int def) {
        String v = p.getOrDefault(k, "");
        try {
            int n = v.isEmpty() ? def : Integer.parseInt(v.trim());
            if (n < 0) throw new Bad("参数 " + k + " 不能为负数");
            return n;
        } catch (NumberFormatException e) {
            throw new Bad("参数 " + k + " 不是数字");
        }
    }

    static <T> List<T> page(List<T> all, Map<String, String> p, int defCount) {
        int off = Math.min(num(p, "offset", 0), all.size());
        return new ArrayList<>(all.subList(off, Math.min(all.size(), off + num(p, "count", defCount))));
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        for (Map<String, Object> m : l) if (v.equals(m.get(k))) return m;
        return null;
    }

    /** Newest first by "adddate" (stable). */
    static List<Map<String, Object>> byDate(List<Map<String, Object>> l) {
        List<Map<String, Object>> c = new ArrayList<>(l);
        c.sort((x, y) -> s(y, "adddate").compareTo(s(x, "adddate")));
        return c;
    }

    static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : keys) if (m.containsKey(k)) o.put(k, m.get(k));
        return o;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A minimal JSON reader (objects → LinkedHashMap, arrays → ArrayList, numbers → Long/Double) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                for (;;) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                    if (s.charAt(i - 1) != ',') throw error();
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                for (;;) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                    if (s.charAt(i - 1) != ',') throw error();
                }
            }
            if (c == '"') return string();
            int st = i;
            while (i < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
            String w = s.substring(st, i);
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            if (w.equals("null")) return null;
            try {
                return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"';) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                int k = "ntrbf".indexOf(c);
                if (k >= 0) b.append("\n\t\r\b\f".charAt(k));
                else if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(c);
            }
            return b.toString();
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        void expect(char c) { if (s.charAt(i++) != c) throw error(); }

        IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }

        static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

        static void write(StringBuilder b, Object o) {
            String sep = "";
            if (o instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    write(b.append(':'), e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                for (Object e : (Collection<?>) o) { write(b.append(sep), e); sep = ","; }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
