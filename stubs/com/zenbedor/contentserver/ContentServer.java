package com.zenbedor.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's content servers (the *.example hosts of its URLs), which can't be had:
 * an HTTP server on 127.0.0.1 that the app reaches through the JVM's HTTP proxy setting
 * (http.proxyHost/http.proxyPort), so the app's URLs stay as written. It keeps its data in
 * memory, loaded from seed.json beside this file, and answers each endpoint in the form the
 * app reads (see RequestUtils): lists paged by pagenum, PAGE_SIZE items a page (or pagesize),
 * searches by key, and for any picture address a small solid-colour PNG made from the address.
 * It also keeps the objects uploaded to OSS (the *.oss.example hosts) and gives them back.
 * <p>
 * Run alone: {@code java -cp target/classes:<compile class path> com.zenbedor.contentserver.ContentServer 8080}.
 */
public class ContentServer {

    public static final int PAGE_SIZE = 10;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SEED = "stubs/com/zenbedor/contentserver/seed.json";

    private final HttpServer server;
    private final JSONObject data;
    /** OSS objects by host and path, as uploaded. */
    private final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

    /** An answer: its status, type and body. */
    static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
        }
    }

    /** A request as the handlers see it. */
    static final class Call {
        final String method;
        final String host;
        final String path;
        final Map<String, String> q;
        final byte[] body;

        Call(String method, String host, String path, Map<String, String> q, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.q = q;
            this.body = body;
        }

        String get(String key) {
            String v = q.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Filter {
        boolean keep(JSONObject item);
    }

    /** Starts on 127.0.0.1 at port (0 for a free one), with the data of the seed file. */
    public ContentServer(int port) throws IOException {
        this(port, new File(System.getProperty("contentserver.seed", SEED)));
    }

    /** The data of the seed file, with the collections of the seed-*.json files beside it added. */
    public ContentServer(int port, File seed) throws IOException {
        data = readSeed(seed);
        File[] more = seed.getAbsoluteFile().getParentFile().listFiles();
        for (int i = 0; more != null && i < more.length; i++) {
            if (more[i].getName().matches("seed-.*\\.json")) {
                addSeed(readSeed(more[i]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Answer a;
                try {
                    a = route(call(ex));
                } catch (Exception e) {
                    a = new Answer(500, "text/plain", String.valueOf(e).getBytes(UTF8));
                }
                ex.getResponseHeaders().add("Content-Type", a.type);
                // OSS clients read these from every answer.
                ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(a.body)) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", "contentserver");
                ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
                OutputStream os = ex.getResponseBody();
                os.write(a.body);
                os.close();
            }
        });
        server.start();
    }

    private static JSONObject readSeed(File f) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), UTF8));
        } catch (JSONException e) {
            throw new IOException("bad seed " + f, e);
        }
    }

    private void addSeed(JSONObject more) throws IOException {
        try {
            java.util.Iterator<String> keys = more.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                JSONArray to = data.optJSONArray(k);
                JSONArray from = more.optJSONArray(k);
                if (to != null && from != null) {
                    for (int i = 0; i < from.length(); i++) {
                        to.put(from.get(i));
                    }
                } else {
                    data.put(k, more.get(k));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer s = args.length > 1 ? new ContentServer(port, new File(args[1])) : new ContentServer(port);
        System.out.println("content server on 127.0.0.1:" + s.getPort());
    }

    private static Call call(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // The Host header names the host asked for (an OSS client sends the bucket's host there).
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host != null ? host.replaceAll(":\\d+$", "") : uri.getHost();
        Map<String, String> q = new HashMap<String, String>();
        parseForm(uri.getRawQuery(), q);
        byte[] body = readAll(ex.getRequestBody());
        return new Call(ex.getRequestMethod(), host, uri.getPath().replaceAll("/+", "/"), q, body);
    }

    static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    Answer route(Call c) throws JSONException {
        String p = c.path;
        if (c.host.endsWith("oss.example")) {
            return oss(c);
        }
        if (p.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return new Answer(200, "image/png", png(c.host + p));
        }
        String act = c.get("act");
        // endpoints of the pictures and comics pages
        Answer pictures = picturesAndComics(c, act);
        if (pictures != null) {
            return pictures;
        }

        // endpoints of the video, wallpaper and music pages

        // endpoints of the login, user, social and story pages

        // endpoints of the start-up, ads, settings and apps pages

        if (p.endsWith("/search.php")) {
            return search(c, act);
        } else if (p.endsWith("/getcomiclist.php")) {
            return comics(c, act);
        } else if (p.endsWith("/getmusiclist.php")) {
            return musics(c, act);
        } else if (p.endsWith("/taptap/gettaplist.php")) {
            return taps(c, act);
        } else if (p.endsWith("/community/social.php")) {
            return social(c, act);
        } else if (p.equals("/fuciyuanphp/setproperty.php")) {
            return act.equals("test") ? feed(c) : page(c, tagged("anims", ""));
        } else if (p.equals("/listphp/getlist.php") && act.equals("getanimarrdetail")) {
            return page(c, byIds("anims", find("animlists", "id", c.get("listid"))));
        } else if (p.equals("/fuciyuanphp/getlist.php")) {
            return lists(c, act);
        }
        return new Answer(404, "text/plain", ("no endpoint " + c.host + p + " act=" + act).getBytes(UTF8));
    }

    /** OSS: a PUT stores the object, a GET gives it back. */
    private Answer oss(Call c) {
        String key = c.host + c.path;
        if (c.method.equals("PUT")) {
            objects.put(key, c.body);
            return new Answer(200, "text/plain", new byte[0]);
        }
        byte[] obj = objects.get(key);
        return obj == null ? new Answer(404, "text/plain", ("no object " + key).getBytes(UTF8))
                : new Answer(200, "application/octet-stream", obj);
    }

    private Answer lists(Call c, String act) throws JSONException {
        switch (act) {
            case "getanimcomments":
            case "getanimhotcomments":
                return page(c, comments("anim", c.get("animid"), act.contains("hot")));
            case "getpiccomments":
            case "getpichotcomments":
                return page(c, comments("pic", c.get("picid"), act.contains("hot")));
            case "getmusiccomments":
                return page(c, comments("music", c.get("musicid"), false));
            case "gethotanimlist":
                return page(c, tagged("anims", "hot"));
            case "getanimclassiclist":
                return page(c, tagged("anims", "classic"));
            case "getwallpaperlist":
                return page(c, tagged("anims", "wallpaper"));
            case "getanimtaglist":
                return page(c, where("anims", "tagid", c.get("tagid")));
            case "getuseranim1":
                return page(c, where("anims", "uid", c.get("userid")));
            case "getanimrecentlist":
            case "getanimlist":
                return page(c, tagged("anims", ""));
            case "getanimarrlist":
                return page(c, tagged("animlists", ""));
            case "getpiclist":
                return page(c, tagged("pics", ""));
            case "gethotpiclist":
                return page(c, tagged("pics", "hot"));
            case "getshortcomiclist":
                return page(c, tagged("pics", "shortcomic"));
            case "getuserpic":
                return page(c, where("pics", "userid", c.get("userid")));
            case "getpictag":
                return page(c, tagged("channels", ""));
            case "getmusiclist":
                return page(c, tagged("musics", ""));
            case "getusermusic":
                return page(c, where("musics", "uid", c.get("userid")));
            case "getusercomments":
                // type 1 pictures, 2 videos, 0 posts
                String on = c.get("type").equals("1") ? "pic" : c.get("type").equals("2") ? "anim" : "feed";
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject cm : where("comments", "uid", c.get("userid"))) {
                    if (on.equals(cm.optString("on"))) {
                        mine.add(cm);
                    }
                }
                return page(c, mine);
            default:
                return new Answer(404, "text/plain", ("no list " + act).getBytes(UTF8));
        }
    }

    /**
     * The pictures and comics pages: picture likes, uploads and comments, the pictures of a comic
     * part (at its sectionurl), comic favourites (per user: loginuid, else did), marks, comic
     * comments, reports and the hot searches. Encrypted requests (a data= field, or a whole body)
     * are read with the AES the app's EasyAES writes. null for any other request.
     */
    private Answer picturesAndComics(Call c, String act) throws JSONException {
        String hp = c.host + c.path;
        String user = c.get("loginuid").isEmpty() || c.get("loginuid").equals("0") ? c.get("did") : c.get("loginuid");
        if (hp.equals("api.example/php/server.php") && act.equals("likepic")) {
            JSONObject pic = find("pics", "id", c.get("rid"));
            if (pic == null) {
                return text("fail");
            }
            pic.put("prefer", pic.optInt("prefer") + 1);
            return text("success");
        } else if (c.host.equals("comic.example") && c.path.matches("/part/[^/]+\\.json")) {
            String partid = c.path.substring(6, c.path.length() - 5);
            for (JSONObject comic : tagged("comics", "")) {
                JSONArray parts = comic.optJSONArray("parts");
                for (int i = 0; parts != null && i < parts.length(); i++) {
                    if (partid.equals(parts.getJSONObject(i).optString("id"))) {
                        JSONArray pics = new JSONArray();
                        for (int n = 0; n < parts.getJSONObject(i).optInt("pagesum"); n++) {
                            pics.put(new JSONObject().put("id", partid + "_" + n)
                                    .put("url", "http://img.example/comic/" + partid + "/" + n + ".jpg"));
                        }
                        return Answer.json(new JSONObject().put("success", "OK").put("result", pics));
                    }
                }
            }
            return fail();
        } else if (hp.equals("api.example/php/getlist.php")) {
            JSONObject favorites = data.optJSONObject("favorites");
            if (favorites == null) {
                data.put("favorites", favorites = new JSONObject());
            }
            JSONArray mine = favorites.optJSONArray(user);
            if (mine == null) {
                favorites.put(user, mine = new JSONArray());
            }
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < mine.length(); i++) {
                ids.add(mine.getString(i));
            }
            List<String> rids = java.util.Arrays.asList(c.get("rids").split("\\|"));
            switch (act) {
                case "getvipsection":
                    return Answer.json(data.getJSONObject("vipsection"));
                case "gethotsearch":
                    return Answer.json(new JSONObject().put("success", "ok").put("result", data.getJSONArray("hotsearch")));
                case "getcomicfavoritelist":
                    // the client's md is the MD5 of its ids joined by |: the same list answers it back
                    String md = md5(String.join("|", ids));
                    return Answer.json(new JSONObject().put("success", "ok").put("result", md.equals(c.get("md")) ? md : new JSONArray(ids)));
                case "addcomicfavorite":
                case "delcomicfavorite":
                    for (String id : rids) {
                        if (act.startsWith("add") && !id.isEmpty() && !ids.contains(id)) {
                            ids.add(id);
                        } else if (act.startsWith("del")) {
                            ids.remove(id);
                        }
                    }
                    favorites.put(user, new JSONArray(ids));
                    return ok(new JSONObject());
                case "getcomicinfofromids":
                    List<JSONObject> comics = new ArrayList<JSONObject>();
                    for (String id : rids) {
                        JSONObject comic = find("comics", "id", id);
                        if (comic != null) {
                            comics.add(comic);
                        }
                    }
                    return page(c, comics);
                default:
                    return null;
            }
        } else if (hp.equals("comic.example/php/server.php") && act.equals("comicmark")) {
            if (find("comics", "id", c.get("cid")) == null) {
                return text("fail");
            }
            data.getJSONArray("marks").put(new JSONObject().put("cid", c.get("cid")).put("score", c.getInt("score", 0)).put("user", user));
            return text("ok");
        } else if ((hp.equals("app.example/php/setproperty.php") && act.equals("reportpic"))
                || (hp.equals("app.example/php/community/social.php") && act.equals("reportcomment"))) {
            data.getJSONArray("reports").put(new JSONObject().put("act", act).put("rid", c.get("rid"))
                    .put("reason", c.get("reason")).put("type", c.get("type")).put("user", user));
            return text("ok");
        } else if (hp.equals("portal.example/commentpublish")) {
            String body = aes(new String(c.body, UTF8));
            Map<String, String> form = form(body == null ? "" : body);
            if (find("comics", "id", form.get("work")) == null || form.get("content") == null) {
                return fail();
            }
            addComment("comic", form.get("work"), form.get("author"), form.get("content"), form.get("reply"));
            return ok(new JSONObject());
        } else if ((hp.equals("server.example/appphp/community/comment.php") && act.equals("postpiccomment"))
                || (hp.equals("upload.example/php/uploadpic.php") && act.equals("uploadpic"))) {
            Map<String, String> form = form(new String(c.body, UTF8));
            String json = aes(form.containsKey("data") ? form.get("data") : "");
            if (json == null) {
                return fail();
            }
            JSONObject d = new JSONObject(json);
            if (act.equals("postpiccomment")) {
                JSONObject pic = find("pics", "id", d.optString("pic"));
                if (pic == null) {
                    return fail();
                }
                addComment("pic", d.optString("pic"), d.optString("uid"), d.optString("content"), d.optString("reply"));
                pic.put("commentnum", pic.optInt("commentnum") + 1);
                return ok(new JSONObject());
            }
            // the picture was put to OSS first, as tmp/pic/<token> in the app's bucket
            String key = null;
            for (String k : objects.keySet()) {
                if (k.endsWith("/tmp/pic/" + d.optString("token"))) {
                    key = k;
                }
            }
            if (key == null) {
                return fail();
            }
            JSONObject u = find("users", "id", d.optString("uid"));
            int id = 0;
            for (JSONObject p : tagged("pics", "")) {
                id = Math.max(id, p.optInt("id"));
            }
            JSONArray pics = new JSONArray().put(new JSONObject().put("id", id + 1).put("rid", "p" + (id + 1))
                    .put("thumb", "http://" + key).put("tags", "").put("childnum", 0).put("commentnum", 0)
                    .put("prefer", 0).put("uploadtime", now("yyyy-MM-dd HH:mm")).put("usercontent", d.optString("des"))
                    .put("userid", d.optInt("uid")).put("username", u == null ? "" : u.optString("name"))
                    .put("userpic", u == null ? "" : u.optString("pic")).put("lists", new JSONArray()));
            // newest first
            JSONArray old = data.getJSONArray("pics");
            for (int i = 0; i < old.length(); i++) {
                pics.put(old.get(i));
            }
            data.put("pics", pics);
            return ok(new JSONObject());
        }
        return null;
    }

    /** A new comment on a picture or comic by the user uid, answering the comment reply if any. */
    private void addComment(String on, String rid, String uid, String content, String reply) throws JSONException {
        JSONArray comments = data.getJSONArray("comments");
        int cid = 0;
        for (int i = 0; i < comments.length(); i++) {
            cid = Math.max(cid, comments.getJSONObject(i).optInt("cid"));
        }
        JSONObject u = find("users", "id", uid);
        JSONObject cm = new JSONObject().put("cid", "" + (cid + 1)).put("rid", rid).put("on", on).put("uid", uid)
                .put("username", u == null ? "" : u.optString("name")).put("userface", u == null ? "" : u.optString("pic"))
                .put("content", content).put("commenttime", now("yyyy-MM-dd HH:mm:ss")).put("favnum", 0)
                .put("lists", new JSONArray());
        JSONObject answered = reply == null || reply.isEmpty() ? null : find("comments", "cid", reply);
        if (answered != null) {
            cm.put("replycontent", answered.optString("content")).put("replyusername", answered.optString("username"));
        }
        comments.put(cm);
    }

    /** The fields of a form body. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        try {
            parseForm(body, form);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    private static Answer text(String s) {
        return new Answer(200, "text/plain", s.getBytes(UTF8));
    }

    private static String now(String format) {
        return new java.text.SimpleDateFormat(format).format(new java.util.Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text the app encrypted with EasyAES (AES/CBC/PKCS5 over UTF-8, as Base64); null if it isn't. */
    private static String aes(String base64) {
        try {
            javax.crypto.Cipher ci = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            ci.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("FuCiYuanXinFu201".getBytes(UTF8), "AES"),
                    new javax.crypto.spec.IvParameterSpec("XinFuFuCiYuan201".getBytes(UTF8)));
            return new String(ci.doFinal(java.util.Base64.getMimeDecoder().decode(base64.trim())), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private Answer comics(Call c, String act) throws JSONException {
        if (act.equals("comicinfo")) {
            JSONObject comic = find("comics", "id", c.get("comicid"));
            return comic == null ? fail() : ok(comic);
        } else if (act.equals("comicupdate")) {
            List<JSONObject> recent = new ArrayList<JSONObject>();
            for (String id : c.get("ids").split(",")) {
                JSONObject comic = find("comics", "id", id);
                if (comic != null) {
                    recent.add(new JSONObject().put("id", id).put("recent", comic.optString("recent")));
                }
            }
            return page(c, recent);
        }
        return page(c, tagged("comics", act));
    }

    private Answer musics(Call c, String act) throws JSONException {
        switch (act) {
            case "getmusichotlist":
                return page(c, tagged("musics", "hot"));
            case "getmusictaglist":
                return page(c, where("musics", "tag", c.get("tag")));
            case "getmusiclyric":
                JSONObject lyric = find("lyrics", "sid", c.get("musicid"));
                return lyric == null ? fail() : ok(lyric);
            default:
                return page(c, tagged("musics", ""));
        }
    }

    private Answer search(Call c, String act) throws JSONException {
        if (act.equals("searchtip")) {
            return Answer.json(new JSONObject().put("success", "ok").put("list", data.getJSONArray("searchtips")));
        }
        String coll = c.get("type") + "s";
        String key = c.get("key").toLowerCase();
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (data.has(coll)) {
            for (JSONObject item : tagged(coll, "")) {
                for (String field : new String[]{"name", "title", "tags", "usercontent", "artist"}) {
                    if (!key.isEmpty() && item.optString(field).toLowerCase().contains(key)) {
                        found.add(item);
                        break;
                    }
                }
            }
        }
        return page(c, found);
    }

    private Answer social(Call c, String act) throws JSONException {
        String uid = c.get("userid");
        List<JSONObject> users = new ArrayList<JSONObject>();
        if (act.equals("getfanuser") || act.equals("getfollowuser")) {
            JSONArray follows = data.getJSONArray("follows");
            for (int i = 0; i < follows.length(); i++) {
                JSONArray pair = follows.getJSONArray(i);
                // each pair is [fan, followed]
                String fan = pair.getString(0);
                String star = pair.getString(1);
                String other = act.equals("getfanuser") ? (star.equals(uid) ? fan : null) : (fan.equals(uid) ? star : null);
                if (other != null) {
                    users.add(find("users", "id", other));
                }
            }
            return page(c, users);
        } else if (act.equals("getvipuser")) {
            return page(c, where("users", "vip", "1"));
        } else if (act.equals("getremindmsg")) {
            return page(c, where("messages", "touid", uid));
        }
        return fail();
    }

    private Answer taps(Call c, String act) throws JSONException {
        switch (act) {
            case "gettaplist":
                return page(c, tagged("taps", ""));
            case "getusertaplist":
                return page(c, where("taps", "uid", c.get("userid")));
            case "gettappart":
                return page(c, parts(c.get("tid")));
            case "gettapinfo":
                List<JSONObject> first = parts(c.get("tid"));
                return first.isEmpty() ? fail() : partText(c, first.get(0));
            case "gettappartinfo":
                for (JSONObject tap : tagged("taps", "")) {
                    for (JSONObject part : parts(tap.optString("id"))) {
                        if (part.optString("id").equals(c.get("pid"))) {
                            return partText(c, part);
                        }
                    }
                }
                return fail();
            case "gettappartcomments":
                return page(c, comments("tappart", c.get("pid"), false));
            default:
                return fail();
        }
    }

    /** The follow feed: posts newer than begin (refresh) or older than end (more), newest first. */
    private Answer feed(Call c) throws JSONException {
        boolean refresh = c.get("op").equals("refresh");
        int begin = c.getInt("begin", 0);
        int end = c.getInt("end", Integer.MAX_VALUE);
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject f : tagged("feed", "")) {
            int id = f.getInt("followid");
            if (refresh ? id > begin : id < end) {
                String coll = f.getInt("type") == 1 ? "pics" : f.getInt("type") == 2 ? "anims" : "taps";
                JSONObject post = new JSONObject(find(coll, "id", f.getString("ref")).toString());
                posts.add(post.put("followid", id).put("type", f.getInt("type")));
            }
        }
        java.util.Collections.sort(posts, (a, b) -> b.optInt("followid") - a.optInt("followid"));
        int size = c.getInt("pagesize", PAGE_SIZE);
        boolean fits = posts.size() <= size;
        List<JSONObject> batch = posts.subList(0, Math.min(size, posts.size()));
        // A refresh joins up with what is shown when all newer posts fit; more is over when none are left.
        JSONObject result = list(batch, 1, posts.size()).put("refresh", refresh ? 1 : 0)
                .put("over", refresh ? (begin > 0 && fits ? 1 : 0) : (fits ? 1 : 0));
        return ok(result);
    }

    private Answer partText(Call c, JSONObject part) throws JSONException {
        JSONArray texts = part.optJSONArray("texts");
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (int i = 0; texts != null && i < texts.length(); i++) {
            lines.add(texts.getJSONObject(i));
        }
        JSONObject result = slice(c, lines).put("textnum", lines.size());
        if (part.has("roles")) {
            result.put("roles", part.getJSONArray("roles"));
        }
        return ok(result);
    }

    private List<JSONObject> parts(String tid) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONObject tap = find("taps", "id", tid);
        JSONArray parts = tap == null ? null : tap.optJSONArray("parts");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = new JSONObject(parts.getJSONObject(i).toString());
            JSONArray texts = part.optJSONArray("texts");
            part.put("partindex", i).put("textnum", texts == null ? 0 : texts.length());
            out.add(part);
        }
        return out;
    }

    private List<JSONObject> comments(String on, String rid, boolean hot) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject cm : tagged("comments", hot ? "hot" : "")) {
            if (on.equals(cm.optString("on")) && rid.equals(cm.optString("rid"))) {
                out.add(cm);
            }
        }
        return out;
    }

    /** The items of a collection in a named list ("" for all). */
    List<JSONObject> tagged(String coll, String list) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray arr = data.optJSONArray(coll);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject item = arr.getJSONObject(i);
            JSONArray lists = item.optJSONArray("lists");
            boolean in = list.isEmpty();
            for (int j = 0; !in && lists != null && j < lists.length(); j++) {
                in = list.equals(lists.getString(j));
            }
            if (in) {
                out.add(item);
            }
        }
        return out;
    }

    List<JSONObject> where(String coll, String field, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject item : tagged(coll, "")) {
            if (item.optString(field).equals(value)) {
                out.add(item);
            }
        }
        return out;
    }

    JSONObject find(String coll, String field, String value) throws JSONException {
        List<JSONObject> found = where(coll, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> byIds(String coll, JSONObject holder) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray ids = holder == null ? null : holder.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject item = find(coll, "id", ids.getString(i));
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    private static JSONObject list(List<JSONObject> items, int total, int num) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject o : items) {
            arr.put(o);
        }
        return new JSONObject().put("total", total).put("num", num).put("list", arr);
    }

    /** Page pagenum of the items, pagesize (or PAGE_SIZE) a page. */
    private static JSONObject slice(Call c, List<JSONObject> items) throws JSONException {
        int size = Math.max(1, c.getInt("pagesize", PAGE_SIZE));
        int page = Math.max(1, c.getInt("pagenum", 1));
        int total = (items.size() + size - 1) / size;
        int from = Math.min(items.size(), (page - 1) * size);
        return list(items.subList(from, Math.min(items.size(), from + size)), total, items.size());
    }

    private static Answer page(Call c, List<JSONObject> items) throws JSONException {
        return ok(slice(c, items));
    }

    private static Answer ok(JSONObject result) throws JSONException {
        return Answer.json(new JSONObject().put("success", "ok").put("result", result));
    }

    private static Answer fail() throws JSONException {
        return Answer.json(new JSONObject().put("success", "fail"));
    }

    /** A 16 by 16 PNG of one colour taken from the text. */
    static byte[] png(String text) {
        int rgb = text.hashCode() & 0xffffff | 0x404040;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[4096];
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(UTF8);
        writeInt(out, body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
