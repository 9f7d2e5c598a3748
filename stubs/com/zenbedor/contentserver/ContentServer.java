/*
 * An HTTP handler on every path turns each exchange into a Call through call: the Host header with
 * any port cut off, the decoded query and the raw body. route answers OSS hosts (those ending
 * oss.example) from the objects map before it looks at extensions, so an uploaded .png comes back
 * as it was stored. Other picture paths get a generated PNG. Everything else goes in turn to
 * picturesAndComics, media, users and startup, and the first non-null answer wins before the
 * path-and-act dispatch at the end. All handlers read and change one JSONObject built at
 * construction and the objects map, so uploads, likes, follows and comments show in later answers
 * while the server runs, and any exception becomes a 500 carrying its text.
 */
package com.zenbedor.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.zenbedor.base.utils.EasyAES;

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
                // Every answer carries the same fixed request id here, unlike OSS, which gives
                // each request its own.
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
        Answer media = media(c, act);
        if (media != null) {
            return media;
        }

        // endpoints of the login, user, social and story pages
        Answer user = users(c, act);
        if (user != null) {
            return user;
        }

        // endpoints of the start-up, ads, settings and apps pages
        Answer start = startup(c, act);
        if (start != null) {
            return start;
        }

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

    /**
     * The video, wallpaper and music pages: media files, more videos, one post, likes and deletes,
     * video tags, music tags, posted comments and their likes, lyrics and uploads (kept in
     * "uploads" for review). Null for any other request.
     */
    private Answer media(Call c, String act) throws JSONException {
        String p = c.path;
        if (p.matches(".*\\.(mp4|mp3)$")) {
            return new Answer(200, p.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", mediaBytes(p.endsWith(".mp3")));
        }
        if (p.equals("/php/getlist.php") && act.equals("getmoreanim")) {
            List<JSONObject> all = tagged("anims", "");
            int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = (Math.max(1, c.getInt("para", 1)) - 1) % pages;
            return ok(list(all.subList(page * PAGE_SIZE, Math.min(all.size(), page * PAGE_SIZE + PAGE_SIZE)), pages, all.size()));
        }
        if (p.endsWith("/community/social.php") && act.equals("getonecontent")) {
            int type = c.getInt("type", 0);
            String coll = type == 1 ? "pics" : type == 2 ? "anims" : type == 4 ? "taps" : "";
            JSONObject item = coll.isEmpty() ? null : find(coll, "id", c.get("rid"));
            return ok(item == null ? new JSONObject().put("type", -1) : new JSONObject(item.toString()).put("type", type));
        }
        if (p.equals("/php/server.php") && act.matches("likeanim|likemusic")) {
            JSONObject item = find(act.equals("likeanim") ? "anims" : "musics", "id", c.get("rid"));
            if (item == null) {
                return text("fail");
            }
            item.put("prefer", item.optInt("prefer") + 1);
            return text("success");
        }
        if (p.equals("/php/server.php") && act.matches("delanim1|delmusic")) {
            JSONObject d = decrypt(c.get("data"));
            JSONArray arr = data.getJSONArray(act.equals("delanim1") ? "anims" : "musics");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                if (item.optString("id").equals(d.optString("rid")) && item.optString("uid").equals(d.optString("uid"))) {
                    arr.remove(i);
                    return text("ok");
                }
            }
            return text("fail");
        }
        if (c.host.equals("app.example") && p.equals("/php/setproperty.php") && act.equals("reportanim")) {
            data.getJSONArray("reports").put(new JSONObject().put("act", act).put("rid", c.get("rid")).put("reason", c.get("reason")));
            return text("ok");
        }
        if (p.equals("/app/getlist.php") && act.equals("getanimtag")) {
            return ok(list(tagged("animtags", ""), 1, data.getJSONArray("animtags").length()));
        }
        if (p.equals("/app/server.php") && act.equals("taganim")) {
            JSONObject d = decrypt(c.get("data"));
            JSONObject anim = find("anims", "id", d.optString("animid"));
            if (anim == null || find("animtags", "id", d.optString("tagid")) == null) {
                return text("fail");
            }
            anim.put("tagid", d.getInt("tagid"));
            return text("success");
        }
        if (p.equals("/servicephp/getlist.php") && act.equals("getmusictags")) {
            return Answer.json(new JSONObject().put("success", "ok").put("result", data.getJSONArray("musictags")));
        }
        if (p.equals("/servicephp/uploaddata.php") && act.equals("uploadlyric")) {
            Map<String, String> f = form(c);
            if (find("musics", "id", f.get("sid")) == null || f.get("lyric") == null) {
                return fail();
            }
            data.getJSONArray("uploads").put(new JSONObject(f).put("kind", "lyric"));
            return Answer.json(new JSONObject().put("success", "ok"));
        }
        if (c.host.equals("upload.example") && act.matches("uploadmusic|uploadanim|uploadanimarr")) {
            JSONObject d = decrypt(form(c).get("data"));
            if (d.length() == 0 || !act.equals("uploadanimarr") && !hasObject((act.equals("uploadmusic") ? "/tmp/music/" : "/tmp/anim/")
                    + d.optString("token") + "." + d.optString("filetype"))) {
                return fail();
            }
            data.getJSONArray("uploads").put(d.put("kind", act.substring(6)));
            return Answer.json(new JSONObject().put("success", "ok"));
        }
        if (p.equals("/fuciyuanphp/server.php") && act.matches("likeanimcomment|likemusiccomment")) {
            JSONObject comment = find("comments", "rid", c.get("rid"));
            if (comment == null) {
                return text("fail");
            }
            comment.put("favnum", comment.optInt("favnum") + 1);
            return text("success");
        }
        return null;
    }

    private static Answer text(String body) {
        return new Answer(200, "text/plain; charset=utf-8", body.getBytes(UTF8));
    }

    /** Whether an OSS object ending with this path was uploaded. */
    private boolean hasObject(String path) {
        for (String key : objects.keySet()) {
            if (key.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /** A small media file: twenty silent MP3 frames (128 kbit/s, 44.1 kHz, mono), or an MP4 header. */
    static byte[] mediaBytes(boolean mp3) {
        if (!mp3) {
            return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        }
        byte[] out = new byte[20 * 417];
        for (int i = 0; i < out.length; i += 417) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xFB;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** OSS: a PUT stores the object, a GET gives it back. */
    private Answer oss(Call c) {
        String key = c.host + c.path;
        if (c.method.equals("PUT")) {
            objects.put(key, c.body);
            return new Answer(200, "text/plain", new byte[0]);
        }
        byte[] obj = objects.get(key);
        // A missing object gets a plain-text 404 here, unlike OSS, which answers with an XML error
        // body.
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
                    // FavoriteMgr reads a removal's answer as the plain word ok
                    return act.startsWith("del") ? text("ok") : ok(new JSONObject());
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
                || (c.path.endsWith("/community/social.php") && act.equals("reportcomment"))) {
            data.getJSONArray("reports").put(new JSONObject().put("act", act).put("rid", c.get("rid"))
                    .put("reason", c.get("reason")).put("type", c.get("type")).put("user", user));
            return text("ok");
        } else if (hp.equals("upload.example/php/uploadpic.php") && act.equals("uploadpic")) {
            JSONObject d = decrypt(form(c).get("data"));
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
                // newest first; the reader shows them the other way up
                List<JSONObject> newest = comments("tappart", c.get("pid"), false);
                java.util.Collections.reverse(newest);
                return page(c, newest);
            default:
                return fail();
        }
    }

    /** The ad control settings, the ad-version switch, the apps list, their downloads and the log upload. */
    private Answer startup(Call c, String act) throws JSONException {
        if (c.host.equals("json.example") && c.path.equals("/config/adcontrol_xinfu.json")) {
            return Answer.json(data.getJSONObject("adcontrol"));
        } else if (c.host.equals("api.example") && c.path.equals("/php/server.php") && act.equals("isversionad")) {
            return new Answer(200, "text/plain", data.getString("isversionad").getBytes(UTF8));
        } else if (c.host.equals("apps.example") && act.equals("getapplist")) {
            return Answer.json(new JSONObject().put("success", "ok").put("list", data.getJSONArray("apps")));
        } else if (c.host.equals("download.example") && c.path.endsWith(".apk")) {
            // the package's bytes; no installer runs on the host
            return new Answer(200, "application/vnd.android.package-archive", ("apk " + c.path).getBytes(UTF8));
        } else if (c.host.equals("log.example") && c.path.equals("/uplog")) {
            return new Answer(200, "text/plain", "ok".getBytes(UTF8));
        }
        return null;
    }

    // ---- the login, user, social and story pages ----

    /** Verification codes sent, by phone; the stand-in of the SMS gateway prints them. */
    private final Map<String, String> smsCodes = new HashMap<String, String>();

    /**
     * Sign-in by phone and automatic sign-in, users' pages, follows, scores, reminders, the VIP
     * check (never VIP) and orders (never paid), the admins' calls, story uploads and likes,
     * comments and their likes; null for the calls of other pages.
     */
    private Answer users(Call c, String act) throws JSONException {
        String p = c.path;
        Map<String, String> f = form(c);
        if (p.endsWith("/login.php")) {
            return phoneLogin(f, act);
        } else if (c.host.equals("account.service.example") && p.equals("/login")) {
            JSONObject u = find("users", "id", f.get("loginuid"));
            return u == null ? fail() : Answer.json(new JSONObject().put("success", "ok").put("result", new JSONArray().put(u)));
        } else if (p.endsWith("/community/social.php")) {
            return userSocial(f, act);
        } else if (c.host.equals("api.service.example")) {
            return billing(f, act, p);
        } else if (p.equals("/php/getlist.php") && act.equals("getvipgoods")) {
            return Answer.json(new JSONObject().put("success", "ok").put("list", data.getJSONArray("vipgoods")));
        } else if (p.equals("/uploaddata.php") && act.equals("uploaduserface")) {
            JSONObject d = decrypt(f.get("data"));
            JSONObject u = find("users", "id", d.optString("uid"));
            if (u == null) {
                return fail();
            }
            u.put("pic", ossUrl("tmp/userpic/" + d.optString("token")));
            return Answer.json(new JSONObject().put("success", "ok").put("url", u.getString("pic")));
        } else if (p.endsWith("/taptap/uploadtap.php")) {
            return tapUpload(f, act);
        } else if (p.endsWith("/taptap/gettaplist.php") && act.equals("getnexttappartid")) {
            List<JSONObject> parts = parts(f.get("tid"));
            List<JSONObject> next = new ArrayList<JSONObject>();
            for (int i = 0; i + 1 < parts.size(); i++) {
                if (parts.get(i).optString("id").equals(f.get("curpid"))) {
                    next.add(parts.get(i + 1));
                }
            }
            return page(c, next);
        } else if (p.endsWith("/comment.php") || p.endsWith("commentpublish")) {
            return postComment(f, act, p);
        } else if (p.equals("/fuciyuanphp/server.php")) {
            return commentLike(f, act);
        }
        return null;
    }

    private Answer phoneLogin(Map<String, String> f, String act) throws JSONException {
        String phone = act.equals("phonelogin") ? decrypt(f.get("data")).optString("phone") : f.get("phone");
        JSONObject bound = find("phones", "phone", phone);
        if (act.equals("phone") && "send".equals(f.get("type"))) {
            boolean login = "1".equals(f.get("log"));
            if (login == (bound == null)) {
                return Answer.json(new JSONObject().put("Message", login ? "nouser" : "alreadybind"));
            }
            String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            smsCodes.put(phone, code);
            System.out.println("contentserver: sms to " + phone + ": " + code);
            return Answer.json(new JSONObject().put("Message", "OK"));
        } else if (act.equals("phone")) {
            boolean ok = f.get("code") != null && f.get("code").equals(smsCodes.get(phone));
            if (ok) {
                smsCodes.remove(phone);
            }
            return Answer.json(new JSONObject().put("RetCode", ok ? "200" : "400").put("Msg", ok ? "" : "验证码错误"));
        } else if (act.equals("bindphone")) {
            if (bound != null) {
                return Answer.json(new JSONObject().put("success", "already"));
            }
            data.getJSONArray("phones").put(new JSONObject().put("phone", phone).put("uid", f.get("userid")));
            return Answer.json(new JSONObject().put("success", "OK"));
        } else if (act.equals("phonelogin")) {
            JSONObject u = bound == null ? null : find("users", "id", bound.optString("uid"));
            if (u == null) {
                return Answer.json(new JSONObject().put("success", "noexist"));
            }
            return ok(new JSONObject().put("id", u.get("id")).put("uname", u.optString("name"))
                    .put("pic", u.optString("pic")).put("type", 2).put("phone", phone));
        }
        return fail();
    }

    private Answer userSocial(Map<String, String> f, String act) throws JSONException {
        JSONObject d = decrypt(f.get("data"));
        JSONArray follows = data.getJSONArray("follows");
        switch (act) {
            case "getuserinfo":
                JSONObject u = find("users", "id", f.get("userid"));
                if (u == null) {
                    return fail();
                }
                int fans = 0;
                int stars = 0;
                for (int i = 0; i < follows.length(); i++) {
                    fans += follows.getJSONArray(i).getString(1).equals(f.get("userid")) ? 1 : 0;
                    stars += follows.getJSONArray(i).getString(0).equals(f.get("userid")) ? 1 : 0;
                }
                return ok(new JSONObject(u.toString()).put("fannum", fans).put("follownum", stars));
            case "getfowllowstatus":
                return text(followIndex(f.get("from"), f.get("to")) < 0 ? "0" : "1");
            case "followuser":
            case "cancelfollow":
                int at = followIndex(d.optString("from"), d.optString("to"));
                if (act.equals("followuser") && at < 0) {
                    follows.put(new JSONArray().put(d.getInt("from")).put(d.getInt("to")));
                } else if (act.equals("cancelfollow") && at >= 0) {
                    follows.remove(at);
                }
                return text("success");
            case "reportuser":
                data.getJSONArray("reports").put(new JSONObject().put("act", act).put("rid", d.optString("to"))
                        .put("reason", d.optString("reason")).put("para", d.optString("para")).put("user", d.optString("from")));
                return text("success");
            case "getrecentmsgidv1":
                int recent = 0;
                for (JSONObject m : where("messages", "touid", f.get("userid"))) {
                    recent = Math.max(recent, m.optInt("msgid"));
                }
                return Answer.json(new JSONObject().put("success", "ok").put("data", recent));
            case "delremind":
                return Answer.json(new JSONObject().put("success", remove("messages", "msgid", d.optString("rid")) ? "ok" : "fail"));
            case "addscore":
                JSONObject scorer = find("users", "id", d.optString("uid"));
                if (scorer == null) {
                    return fail();
                }
                scorer.put("score", scorer.optInt("score") + d.optInt("score"));
                return Answer.json(new JSONObject().put("success", "ok").put("score", d.optInt("score")));
            case "changeusername":
                JSONObject named = find("users", "id", d.optString("uid"));
                // the rename costs 50 coins, which the app then takes through addscore
                if (named == null || named.optInt("score") < 50 || d.optString("name").isEmpty()) {
                    return fail();
                }
                named.put("name", d.optString("name"));
                return Answer.json(new JSONObject().put("success", "ok"));
            case "getonecontent":
                String type = f.get("type");
                String coll = "1".equals(type) ? "pics" : "2".equals(type) ? "anims" : "4".equals(type) ? "taps" : "";
                JSONObject item = coll.isEmpty() ? null : find(coll, "id", f.get("rid"));
                return ok(item == null ? new JSONObject().put("type", -1) : new JSONObject(item.toString()).put("type", type));
            default:
                return null;
        }
    }

    /** The VIP check answers not VIP and an order is never made: billing answers unpaid. */
    private Answer billing(Map<String, String> f, String act, String p) throws JSONException {
        JSONObject me = find("users", "id", f.get("loginuid"));
        if (act.equals("isvip")) {
            return text(EasyAES.encryptString(new JSONObject().put("retCode", "198").toString()));
        } else if (act.equals("order")) {
            return text(EasyAES.encryptString(new JSONObject().put("retCode", "403").toString()));
        } else if (act.equals("admintype")) {
            return text(String.valueOf(me == null ? 0 : me.optInt("admin")));
        } else if (act.equals("getremoveadgoods")) {
            return Answer.json(new JSONObject().put("success", "ok").put("list", data.getJSONArray("removeadgoods")));
        } else if (!p.equals("/php/admin.php")) {
            return null;
        }
        // the admins' calls, from a signed-in admin only
        boolean done = me != null && me.optInt("admin") > 0;
        if (done && act.equals("delanim")) {
            done = remove("anims", "id", f.get("id"));
        } else if (done && act.equals("forbiduser")) {
            JSONObject u = find("users", "id", f.get("uid"));
            done = u != null;
            if (done) {
                java.util.Calendar end = java.util.Calendar.getInstance();
                end.add(java.util.Calendar.DATE, Integer.parseInt(f.get("days")));
                u.put("stat", 1).put("forbdeadline", String.format("%tF", end));
            }
        }
        return done ? Answer.json(new JSONObject().put("success", "ok")) : fail();
    }

    private Answer tapUpload(Map<String, String> f, String act) throws JSONException {
        JSONObject d = decrypt(f.get("data"));
        String tid = act.equals("uploadtappart") ? EasyAES.decryptString(f.get("tid"))
                : act.equals("delTapPart") ? d.optString("tid") : d.optString("rid");
        JSONObject tap = find("taps", "id", tid);
        JSONObject me = find("users", "id", f.get("loginuid"));
        if (act.equals("uploadtap")) {
            JSONObject u = find("users", "id", d.optString("uid"));
            if (u == null) {
                return fail();
            }
            int id = 1 + maxOf("taps", "id");
            data.getJSONArray("taps").put(new JSONObject().put("id", id).put("title", "").put("des", d.optString("des"))
                    .put("thumb", ossUrl("tmp/tap/thumb/" + d.optString("token"))).put("tag", d.optString("tag"))
                    .put("uid", u.get("id")).put("uname", u.optString("name")).put("upic", u.optString("pic"))
                    .put("pubtime", String.format("%tF %<tT", new java.util.Date())).put("tw", d.optInt("tx"))
                    .put("th", d.optInt("ty")).put("tapnum", 0).put("prefer", 0).put("partnum", 0).put("parts", new JSONArray()));
            return Answer.json(new JSONObject().put("success", "ok").put("tid", id));
        } else if (tap == null) {
            return act.equals("liketap") ? text("fail") : fail();
        } else if (act.equals("uploadtappart")) {
            JSONArray parts = tap.getJSONArray("parts");
            JSONArray roles = new JSONArray(f.get("role"));
            JSONArray texts = new JSONArray(f.get("texts"));
            JSONArray partroles = new JSONArray();
            for (int i = 0; i < roles.length(); i++) {
                JSONObject r = roles.getJSONObject(i);
                String token = r.optString("t");
                // a face not uploaded again stays the one the character had in the last chapter
                String face = token.isEmpty() || token.equals("null") ? lastFace(parts, r.optInt("id"))
                        : ossUrl("tap/role/" + token.replace("_", "/") + ".jpg");
                partroles.put(new JSONObject().put("id", r.optInt("id")).put("name", r.optString("n")).put("faceurl", face));
            }
            JSONArray lines = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                lines.put(new JSONObject().put("roleid", texts.getJSONObject(i).optInt("r")).put("text", texts.getJSONObject(i).optString("t")));
            }
            int id = 1;
            for (JSONObject t : tagged("taps", "")) {
                for (int i = 0; t.has("parts") && i < t.getJSONArray("parts").length(); i++) {
                    id = Math.max(id, t.getJSONArray("parts").getJSONObject(i).optInt("id") + 1);
                }
            }
            parts.put(new JSONObject().put("id", id).put("commentnum", 0).put("roles", partroles).put("texts", lines));
            tap.put("partnum", parts.length()).put("tapnum", tap.optInt("tapnum") + lines.length());
            return Answer.json(new JSONObject().put("success", "ok"));
        } else if (act.equals("liketap")) {
            tap.put("prefer", tap.optInt("prefer") + 1);
            return text("success");
        } else if (me == null || !(me.optString("id").equals(tap.optString("uid")) || me.optInt("admin") == 2)) {
            // only the author or the super-admin deletes
            return text("fail");
        } else if (act.equals("delTap")) {
            remove("taps", "id", tap.optString("id"));
        } else if (act.equals("delTapPart")) {
            JSONArray parts = tap.getJSONArray("parts");
            for (int i = parts.length() - 1; i >= 0; i--) {
                if (parts.getJSONObject(i).optString("id").equals(d.optString("pid"))) {
                    parts.remove(i);
                }
            }
            tap.put("partnum", parts.length());
        }
        return text("ok");
    }

    /** A posted comment, kept like the seed's: "rid" is its own id and "cid" what it is on. */
    private Answer postComment(Map<String, String> f, String act, String p) throws JSONException {
        JSONObject d = f.containsKey("data") ? decrypt(f.get("data")) : new JSONObject(f);
        // the portal posts name the author; their uid field is the device's
        String uid = d.has("author") ? d.optString("author") : d.optString("uid");
        String on;
        String rid;
        if (act.equals("posttappartcomment")) {
            on = "tappart";
            rid = d.optString("tappart");
        } else if (act.equals("postpiccomment")) {
            on = "pic";
            rid = d.optString("pic");
        } else if (p.endsWith("/animcommentpublish")) {
            on = "anim";
            rid = d.optString("anim");
        } else if (p.endsWith("/musiccommentpublish")) {
            on = "music";
            rid = d.optString("music");
        } else if (p.endsWith("/commentpublish")) {
            on = "comic";
            rid = d.optString("work");
        } else {
            return null;
        }
        JSONObject u = find("users", "id", uid);
        if (u == null || d.optString("content").isEmpty()) {
            return fail();
        }
        JSONObject cm = new JSONObject().put("rid", String.valueOf(1 + maxOf("comments", "rid"))).put("cid", rid)
                .put("on", on).put("uid", u.get("id")).put("username", u.optString("name"))
                .put("userface", u.optString("pic")).put("content", d.optString("content")).put("favnum", 0)
                .put("commenttime", String.format("%tF %<tT", new java.util.Date()));
        JSONObject replied = find("comments", "rid", d.optString("reply"));
        if (replied != null) {
            cm.put("replyusername", replied.optString("username")).put("replycontent", replied.optString("content"));
        }
        data.getJSONArray("comments").put(cm);
        JSONObject item = find(on + "s", "id", rid);
        if (item != null) {
            item.put("commentnum", item.optInt("commentnum") + 1);
        }
        for (JSONObject tap : on.equals("tappart") ? tagged("taps", "") : new ArrayList<JSONObject>()) {
            for (int i = 0; tap.has("parts") && i < tap.getJSONArray("parts").length(); i++) {
                JSONObject part = tap.getJSONArray("parts").getJSONObject(i);
                if (part.optString("id").equals(rid)) {
                    part.put("commentnum", part.optInt("commentnum") + 1);
                }
            }
        }
        return Answer.json(new JSONObject().put("success", "ok"));
    }

    /** Likes and deletes of comments; rid names the comment. */
    private Answer commentLike(Map<String, String> f, String act) throws JSONException {
        if (act.equals("delcomment")) {
            String rid = decrypt(f.get("data")).optString("rid");
            return Answer.json(new JSONObject().put("success", remove("comments", "rid", rid) ? "ok" : "already"));
        } else if (!act.matches("like(pic|anim|feed|music)comment")) {
            return null;
        }
        JSONObject cm = find("comments", "rid", f.get("rid"));
        if (cm == null) {
            return text("fail");
        }
        cm.put("favnum", cm.optInt("favnum") + 1);
        return text("success");
    }

    /** The call's query and form, the form decrypted first when it was sent encrypted. */
    private static Map<String, String> form(Call c) {
        Map<String, String> f = new HashMap<String, String>(c.q);
        String body = new String(c.body, UTF8);
        String plain = EasyAES.decryptString(body);
        try {
            parseForm(plain != null ? plain : body, f);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // not a form: the query alone
        }
        return f;
    }

    /** The JSON object of an encrypted data parameter; empty when there is none. */
    private static JSONObject decrypt(String enc) throws JSONException {
        String json = enc == null ? null : EasyAES.decryptString(enc);
        return json == null ? new JSONObject() : new JSONObject(json);
    }

    /** Where [from, to] stands in the follows, or -1. */
    private int followIndex(String from, String to) throws JSONException {
        JSONArray follows = data.getJSONArray("follows");
        for (int i = 0; i < follows.length(); i++) {
            if (follows.getJSONArray(i).getString(0).equals(from) && follows.getJSONArray(i).getString(1).equals(to)) {
                return i;
            }
        }
        return -1;
    }

    private boolean remove(String coll, String field, String value) throws JSONException {
        JSONArray arr = data.getJSONArray(coll);
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).optString(field).equals(value)) {
                arr.remove(i);
                return true;
            }
        }
        return false;
    }

    private int maxOf(String coll, String field) throws JSONException {
        int max = 0;
        for (JSONObject item : tagged(coll, "")) {
            max = Math.max(max, item.optInt(field));
        }
        return max;
    }

    /** The address of an uploaded OSS object by its key, on the bucket's host it was put to. */
    private String ossUrl(String key) {
        for (String stored : objects.keySet()) {
            if (stored.endsWith("/" + key)) {
                return "http://" + stored;
            }
        }
        return "http://oss.example/" + key;
    }

    private static String lastFace(JSONArray parts, int roleid) throws JSONException {
        for (int i = parts.length() - 1; i >= 0; i--) {
            JSONArray roles = parts.getJSONObject(i).optJSONArray("roles");
            for (int j = 0; roles != null && j < roles.length(); j++) {
                if (roles.getJSONObject(j).optInt("id") == roleid) {
                    return roles.getJSONObject(j).optString("faceurl");
                }
            }
        }
        return "";
    }

    /** The follow feed: posts newer than begin (refresh) or older than end (more), newest first. */
    private Answer feed(Call c) throws JSONException {
        boolean refresh = c.get("op").equals("refresh");
        int begin = c.getInt("begin", 0);
        int end = c.getInt("end", Integer.MAX_VALUE);
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject f : tagged("feed", "")) {
            int id = f.getInt("followid");
            // the follow list shows picture and video posts (types 1 and 2) alone
            if ((refresh ? id > begin : id < end) && f.getInt("type") <= 2) {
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
        JSONObject result = slice(c, lines).put("textnum", lines.size()).put("id", part.get("id"))
                .put("partindex", part.optInt("partindex")).put("commentnum", part.optInt("commentnum"));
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
            if (on.equals(cm.optString("on")) && rid.equals(cm.optString("cid"))) {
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
