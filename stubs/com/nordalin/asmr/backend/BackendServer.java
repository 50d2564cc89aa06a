// Stand-in for the app's backend server (the maker's own, which cannot be had): HTTP on 127.0.0.1, answers computed from the in-process cloud store.
package com.nordalin.asmr.backend;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class BackendServer {
    // 首页分组，按列表头的顺序
    private static final String[] MUSIC_CATEGORIES = {"音声", "耳语", "脑波", "I-Doser", "物触", "咀嚼"};
    private static final String[] VIDEO_CATEGORIES = {"耳搔", "指触", "料理", "POV", "游戏", "热舞", "脑波", "动画"};
    // Reply.type → item class and the Reply key pointing at it
    private static final String[] REPLY_CLASSES = {"_Status", "LYMusic", "Video", "Circle"};
    private static final String[] REPLY_KEYS = {"statusList", "musicList", "videoList", "circleList"};
    private static final Pattern NAME = Pattern.compile("[\\p{L}\\p{N}_]+");
    // A signature may also hold punctuation and spaces; symbols such as emoji count as special characters
    private static final Pattern SIGNATURE = Pattern.compile("[\\p{L}\\p{N}\\p{P}\\s]*");
    private static final int RECOMMEND_BATCH = 5;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    // Start of the next batch, per category or per recommended user (handlers run on one thread)
    private final Map<String, Integer> offsets = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BackendServer backend = new BackendServer(http);
            http.createContext("/", backend::handle);
            http.start();
            LocalStore.setFileServer(backend.baseUrl());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] seg = exchange.getRequestURI().getPath().split("/");
        int n = seg.length;
        try {
            if (n > 2 && "files".equals(seg[n - 3])) {
                String path = LocalStore.filePath(seg[n - 2]);
                if (path == null || !new File(path).isFile()) {
                    send(exchange, 404, "text/plain", "no such file");
                } else {
                    String type = URLConnection.guessContentTypeFromName(seg[n - 1]);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(new File(path).toPath()));
                }
                return;
            }
            Object answer = answer(n > 1 ? seg[n - 2] : "", n > 0 ? seg[n - 1] : "", query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found");
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain", answer);
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type.startsWith("text/") || type.endsWith("json") ? type + "; charset=utf-8" : type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    // null: no such endpoint
    private Object answer(String prev, String last, Map<String, String> q) throws AVException {
        switch (prev) {
            case "readMessage":
                for (AVObject reply : new AVQuery<AVObject>("Reply").whereEqualTo("userList", user(last)).whereEqualTo("see", 0).find()) {
                    reply.put("see", 1);
                    reply.save();
                }
                return "1";
            case "videoPlayAmount":
                return increment("Video", last, "playAmount", 1);
            case "lymusicPlayAmount":
                return increment("LYMusic", last, "playAmount", 1);
        }
        switch (last) {
            case "messageReply":
                return reply(Integer.parseInt(q.get("type")), q.get("typeid"), q.get("replyUserId"), q.get("message"));
            case "integral":
                return increment("_User", q.get("userId"), "integral", Integer.parseInt(q.get("integral")));
            case "reduceIntegral.php":
                return buy(q.get("userId"), "Video", q.get("videoId"), "buyVideo");
            case "reduceIntegralMusic.php":
                return buy(q.get("userId"), "LYMusic", q.get("musicId"), "buyMusic");
            case "averagScoreVideo.php":
                return score("ScoreVideo", "Video", "videoId", q);
            case "averagScoreMusic.php":
                return score("ScoreMusic", "LYMusic", "musicId", q);
            case "sign.php":
                return sign(q.get("userId"));
            case "likeCount":
                return increment("StatusCount", q.get("StatusCountId"), "likeCount", 1);
            case "messageCount":
                return increment("StatusCount", q.get("StatusCountId"), "messageCount", 1);
            case "updateUser":
                return rename(q.get("objectId"), q.get("iName"));
            case "signaTure":
                return setIfMatches(q.get("objectId"), "signaTure", q.get("signaTure"), SIGNATURE);
            case "headImage":
                return setImage(q.get("userid"), "headImageUrl", q.get("fileid"));
            case "backgroundImage":
                return setImage(q.get("userid"), "backgroundImageUrl", q.get("fileid"));
            case "MusicCategoryController.php":
                return home("LYMusic", MUSIC_CATEGORIES, 3);
            case "VideoCategoryController.php":
                return home("Video", VIDEO_CATEGORIES, 4);
            case "musicCategoryTag.php":
                return nextBatch("LYMusic", q.get("categoryTag"), 3);
            case "videoCategoryTag.php":
                return nextBatch("Video", q.get("categoryTag"), 4);
            case "recommendMusicLove.php":
                return recommendMusic();
            case "recommendVideoLove.php":
                return recommendVideo(q.get("userid"));
            case "parse":
                return videoAddress(q.get("url"));
            case "encrypt":
                return order(q.get("userId"), q.get("price"), q.get("month"));
            default:
                return null;
        }
    }

    private static AVObject find(String className, String objectId) {
        try {
            return objectId == null ? null : new AVQuery<AVObject>(className).get(objectId);
        } catch (AVException e) {
            return null;
        }
    }

    private static AVObject user(String objectId) {
        return AVObject.createWithoutData("_User", objectId);
    }

    private static String increment(String className, String objectId, String key, int amount) {
        AVObject o = find(className, objectId);
        if (o == null) return "0";
        o.increment(key, amount);
        o.save();
        return "1";
    }

    // 通知内容所有者有人留言（自己给自己的留言不通知）
    private static String reply(int type, String itemId, String replyUserId, String message) {
        AVObject item = find(REPLY_CLASSES[type], itemId);
        AVUser owner = item == null ? null : item.getAVUser(type == 0 ? "source" : "userList");
        if (owner == null || owner.getObjectId().equals(replyUserId)) return "0";
        AVObject reply = new AVObject("Reply");
        reply.put("userList", owner);
        reply.put("replyUserList", user(replyUserId));
        reply.put("message", message);
        reply.put("type", type);
        reply.put("see", 0);
        reply.put(REPLY_KEYS[type], item);
        if (type == 0) reply.put("statusCountId", item.getString("statusCountId"));
        reply.save();
        return "1";
    }

    // The price is the item's own; "2" when the user has too few points
    private static String buy(String userId, String className, String itemId, String relationKey) {
        AVObject user = find("_User", userId);
        AVObject item = find(className, itemId);
        if (user == null || item == null) return "0";
        AVRelation<AVObject> bought = user.getRelation(relationKey);
        if (bought.getQuery().whereEqualTo("objectId", itemId).count() > 0) return "1";
        int price = item.getInt("integral");
        if (user.getInt("integral") < price) return "2";
        user.increment("integral", -price);
        bought.add(item);
        user.save();
        return "1";
    }

    // One score per user and item; the item's score becomes the rounded mean
    private static String score(String scoreClass, String itemClass, String idKey, Map<String, String> q) {
        String userId = q.get("userId");
        String itemId = q.get(idKey);
        AVObject item = find(itemClass, itemId);
        if (item == null) return "0";
        if (new AVQuery<AVObject>(scoreClass).whereEqualTo(idKey, itemId).whereEqualTo("userId", userId).count() > 0) return "2";
        AVObject score = new AVObject(scoreClass);
        score.put("userId", userId);
        score.put(idKey, itemId);
        score.put("score", Integer.parseInt(q.get("score")));
        score.save();
        List<AVObject> scores = new AVQuery<AVObject>(scoreClass).whereEqualTo(idKey, itemId).find();
        int sum = 0;
        for (AVObject s : scores) sum += s.getInt("score");
        item.put("score", Math.round((float) sum / scores.size()));
        item.save();
        return "1";
    }

    // 每人每天签到一次
    private static String sign(String userId) {
        if (find("_User", userId) == null) return "0";
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (new AVQuery<AVObject>("Sign").whereEqualTo("userId", userId).whereEqualTo("day", day).count() > 0) return "0";
        AVObject sign = new AVObject("Sign");
        sign.put("userId", userId);
        sign.put("day", day);
        sign.save();
        return "1";
    }

    // "3" bad characters, "2" another user has the name, "1" set
    private static String rename(String userId, String name) {
        if (name != null && NAME.matcher(name).matches()) {
            for (AVObject other : new AVQuery<AVObject>("_User").whereEqualTo("iName", name).find()) {
                if (!other.getObjectId().equals(userId)) return "2";
            }
        }
        return setIfMatches(userId, "iName", name, NAME);
    }

    private static String setIfMatches(String userId, String key, String value, Pattern allowed) {
        AVObject user = find("_User", userId);
        if (user == null) return "0";
        if (value == null || !allowed.matcher(value).matches()) return "3";
        user.put(key, value);
        user.save();
        return "1";
    }

    private static String setImage(String userId, String key, String fileId) {
        AVObject user = find("_User", userId);
        if (user == null || fileId == null || LocalStore.filePath(fileId) == null) return "0";
        user.put(key, AVObject.createWithoutData("_File", fileId));
        user.save();
        return "1";
    }

    private static List<AVObject> reviewed(String className) {
        return new AVQuery<AVObject>(className).whereEqualTo("review", 1).orderByDescending("createdAt").find();
    }

    // count items of the category from start on, repeated when it has fewer; any items when it has none
    private static List<AVObject> batch(List<AVObject> items, String category, int start, int count) {
        List<AVObject> pool = new ArrayList<>();
        for (AVObject o : items) {
            String tag = o.getString("categoryTag");
            if (tag != null && category != null && tag.contains(category)) pool.add(o);
        }
        if (pool.isEmpty()) pool = items;
        List<AVObject> batch = new ArrayList<>();
        for (int i = 0; i < count && !pool.isEmpty(); i++) batch.add(pool.get((start + i) % pool.size()));
        return batch;
    }

    private List<Map<String, Object>> home(String className, String[] categories, int count) {
        List<AVObject> items = reviewed(className);
        List<AVObject> list = new ArrayList<>();
        for (String category : categories) list.addAll(batch(items, category, 0, count));
        return json(list);
    }

    // 换一批：each call moves on by one batch
    private List<Map<String, Object>> nextBatch(String className, String category, int count) {
        String key = className + "/" + category;
        Integer start = offsets.get(key);
        if (start == null) start = count;
        offsets.put(key, start + count);
        return json(batch(reviewed(className), category, start, count));
    }

    // 猜你喜欢：best rated, most played first
    private static List<Map<String, Object>> recommendMusic() {
        return json(new AVQuery<AVObject>("LYMusic").whereEqualTo("review", 1).addDescendingOrder("score")
                .addDescendingOrder("playAmount").addDescendingOrder("createdAt").limit(30).find());
    }

    // Videos sharing categories with the user's collected and bought ones first, then best rated and most played; each call the next batch
    private List<Map<String, Object>> recommendVideo(String userId) {
        List<AVObject> items = new AVQuery<AVObject>("Video").whereEqualTo("review", 1).addDescendingOrder("score")
                .addDescendingOrder("playAmount").addDescendingOrder("createdAt").find();
        if (userId != null) {
            final Set<String> liked = new HashSet<>();
            for (String key : new String[]{"videoCollection", "buyVideo"}) {
                AVRelation<AVObject> relation = user(userId).getRelation(key);
                for (AVObject video : relation.getQuery().find()) liked.addAll(tags(video));
            }
            Collections.sort(items, (a, b) -> shared(b, liked) - shared(a, liked));
        }
        String key = "love/" + userId;
        Integer start = offsets.get(key);
        if (start == null) start = 0;
        int size = Math.min(RECOMMEND_BATCH, items.size());
        offsets.put(key, start + size);
        List<AVObject> batch = new ArrayList<>();
        for (int i = 0; i < size; i++) batch.add(items.get((start + i) % items.size()));
        return json(batch);
    }

    private static List<String> tags(AVObject o) {
        String tag = o.getString("categoryTag");
        return tag == null ? Collections.<String>emptyList() : Arrays.asList(tag.split("[,，\\s]+"));
    }

    private static int shared(AVObject o, Set<String> liked) {
        int n = 0;
        for (String tag : tags(o)) if (liked.contains(tag)) n++;
        return n;
    }

    // 视频解析：the media is the Video's "videoFile" when it has one, otherwise the page itself
    private static Map<String, Object> videoAddress(String page) {
        AVObject video = page == null ? null : new AVQuery<AVObject>("Video").whereEqualTo("videoUrl", page).getFirst();
        Map<String, Object> j = new LinkedHashMap<>();
        if (video == null) {
            j.put("error", "no video at " + page);
            return j;
        }
        String media = url(video, "videoFile");
        j.put("error", "");
        j.put("siteID", 17);
        j.put("files", Collections.singletonList(Collections.singletonMap("seg",
                Collections.singletonList(Collections.singletonMap("furl", media == null ? page : media)))));
        return j;
    }

    // Billing stand-in: an order string in the payment SDK's key=value form
    private static Map<String, String> order(String userId, String price, String month) {
        String tradeNo = userId + "_" + month + "_" + System.currentTimeMillis();
        return Collections.singletonMap("order", "out_trade_no=\"" + tradeNo + "\"&subject=\"" + month + "个月会员\"&total_fee=\""
                + price + "\"&body=\"userId=" + userId + "\"");
    }

    private static String url(AVObject o, String key) {
        AVFile file = o.getAVFile(key);
        return file == null ? null : file.getUrl();
    }

    // Music and video items in the shape of the app's list beans (one shape for all of them)
    private static List<Map<String, Object>> json(List<AVObject> items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AVObject o : items) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("objectId", o.getObjectId());
            j.put("singerName", o.getString("singerName"));
            j.put("categoryTag", o.getString("categoryTag"));
            j.put("integral", o.getInt("integral"));
            j.put("typeTag", o.getInt("typeTag"));
            j.put("tagType", o.getInt("typeTag"));
            j.put("type", o.getInt("type"));
            j.put("likeCount", o.getInt("likeCount"));
            j.put("playAmount", o.getInt("playAmount"));
            j.put("score", o.getInt("score"));
            j.put("review", o.getInt("review"));
            j.put("createdAt", (int) (o.getCreatedAt().getTime() / 1000));
            j.put("musicName", o.getString("musicName"));
            j.put("musicUrl", url(o, "musicUrl"));
            j.put("coverImageUrl", url(o, "coverImageUrl"));
            j.put("videoName", o.getString("videoName"));
            j.put("videoUrl", o.getString("videoUrl"));
            j.put("videoHTML", o.getString("videoHTML"));
            j.put("videoProfiles", o.getString("videoProfiles"));
            j.put("coverImageFile", url(o, "coverImageFile"));
            AVUser user = o.getAVUser("userList");
            if (user != null) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("objectId", user.getObjectId());
                u.put("iName", user.getString("iName"));
                u.put("identity", user.getInt("identity"));
                u.put("identify", user.getInt("identity"));
                u.put("integral", user.getInt("integral"));
                u.put("headImageUrl", url(user, "headImageUrl"));
                u.put("backgroundImageUrl", url(user, "backgroundImageUrl"));
                u.put("signaTure", user.getString("signaTure"));
                j.put("userList", u);
            }
            list.add(j);
        }
        return list;
    }
}
