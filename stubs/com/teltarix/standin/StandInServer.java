/*
 * A stand-in for the game's servers, for running and testing the SDK on this machine. It is not a game
 * server: it listens on 127.0.0.1 only and answers the SDK's requests from memory, over both transports:
 *   session  ws://127.0.0.1:<sessionPort>/session      frames [uri, {"txNo": n}, body]
 *   Open API http://127.0.0.1:<httpPort>/service/<path> body JSON, playerId/zat/appId in HTTP headers
 * Both answer {"status": code, "desc": text, "content": {...}} from one handler. Tiny HTML pages for the
 * web views (support, notice, ...) are served under http://127.0.0.1:<httpPort>/page/. The infodesk is
 * answered for profile://v2/app/get, v3/app/getInfo and the bare http://127.0.0.1:<httpPort>/ (infodeskUrl).
 * Run: java com.teltarix.standin.StandInServer [path/to/teltarix_config.json]
 * (the ports are taken from serverInfo sessionUrl and openApiUrl; port 0 picks a free one).
 */
package com.teltarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StandInServer {
    public static final String PUSH_URI = "push://v2/online/onMessage";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] PAGES = {"customerServiceUrl", "noticeUrl", "eventUrl", "eventWinnerUrl", "gachaOddsUrl",
            "supportUrl", "teltarixCommunityUrl", "termsOfServiceUrl", "agreementUrl",
            "snsShareUrl", "invitationRewardUrl"};

    /**
     * The infodesk answered to the SDK. Tests may change it (appVerStatus, supportedFeatures with "maintenance",
     * serverConnectionType "https", serverTime, termsOfServiceVer and policyVer: terms to agree, none by default,
     * ...). start() adds the page URLs that are not set.
     */
    public final Map<String, Object> infodesk = new JSONObject();
    /** Answered as the starting popup promotions; tests may add some (each with a "seq"). */
    public final List<Map<String, Object>> promotions = new ArrayList<>();
    /** Answered as the ending popup promotion; none until a test sets one. */
    public Map<String, Object> endingPromotion;
    /** When a test sets it, auto logins (loginType "auto") answer 20011. */
    public volatile boolean refuseAutoLogin;
    /**
     * What the SDK sent to log/*, writeSdkBasicLog, writeSummaryLog, player/updateGameData and zat/refreshToken:
     * each body with its "uri".
     */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** Players a test restricts: playerId -> restrReason, restrMessage, restrEndTime, restrDay. Their logins answer 461. */
    public final Map<String, Map<String, Object>> restricted = new ConcurrentHashMap<>();
    /** Players a test puts up for removal: their logins answer 463 until v3/player/cancelForRemove restores them. */
    public final Set<String> pendingRemoval = ConcurrentHashMap.newKeySet();
    /** Session request uris a test names here close their connection instead of answering, as a failing server would. */
    public final Set<String> closeOn = ConcurrentHashMap.newKeySet();

    private final Map<String, JSONObject> players = new HashMap<>();               // playerId -> player
    private final Map<String, String> idps = new HashMap<>();                      // idpId -> playerId
    private final Map<String, String> zats = new HashMap<>();                      // playerId -> zat
    private final Map<String, List<JSONObject>> messages = new HashMap<>();        // playerId -> messages (each with its messageBoxId)
    private final Map<String, Map<String, JSONObject>> boards = new HashMap<>();   // leaderboardId -> playerId -> entry
    private final Map<String, JSONObject> agreements = new HashMap<>();            // playerId -> agreement
    private final Set<String> used = new HashSet<>();                              // coupons, referrers, promotions
    private int sessionPort;
    private int httpPort;
    private WebSocketServer ws;
    private HttpServer http;
    private ExecutorService pool;

    public StandInServer(int sessionPort, int httpPort) {
        this.sessionPort = sessionPort;
        this.httpPort = httpPort;
        infodesk.put("serverConnectionType", "wss");
        infodesk.put("heartbeatInterval", 120000L);
        infodesk.put("appVerStatus", "noNeedToUpdate");
        infodesk.put("supportedFeatures", new ArrayList<>(Arrays.asList("push", "delivery", "promotion", "coupon", "leaderboard", "notice")));
    }

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "src/main/assets/teltarix_config.json";
        Object config = JsonUtils.parse(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        StandInServer server = new StandInServer(URI.create((String) find(config, "sessionUrl")).getPort(),
                URI.create((String) find(config, "openApiUrl")).getPort());
        server.start();
        System.out.println("Stand-in game server: ws://127.0.0.1:" + server.getSessionPort() + "/session and http://127.0.0.1:"
                + server.getHttpPort() + "/service/");
    }

    public void start() throws Exception {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.setExecutor(pool);
        http.start();
        httpPort = http.getAddress().getPort();
        for (String page : PAGES) {
            if (!infodesk.containsKey(page)) {
                infodesk.put(page, "http://127.0.0.1:" + httpPort + "/page/" + page);
            }
        }

        final CountDownLatch started = new CountDownLatch(1);
        final Exception[] failure = {null};
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", sessionPort)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!conn.getResourceDescriptor().startsWith("/session")) {
                    conn.close();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                serveFrame(conn, text);
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                if (conn == null) {
                    failure[0] = e;
                    started.countDown();
                }
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        started.await(10, TimeUnit.SECONDS);
        if (failure[0] != null) {
            stop();
            throw failure[0];
        }
        sessionPort = ws.getPort();
    }

    public void stop() throws InterruptedException {
        if (ws != null) {
            ws.stop(1000);
        }
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public int getSessionPort() {
        return sessionPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Sends [PUSH_URI, {}, message] to the sessions logged in as playerId (every session when null).
     * Returns how many sessions it was sent to.
     */
    public int push(String playerId, Map<String, Object> message) {
        String frame = JsonUtils.toJson(Arrays.asList(PUSH_URI, new JSONObject(), message));
        int sent = 0;
        for (WebSocket conn : ws.getConnections()) {
            if (conn.isOpen() && (playerId == null || playerId.equals(conn.getAttachment()))) {
                conn.send(frame);
                sent++;
            }
        }
        return sent;
    }

    /** Closes the session connections logged in as playerId, as a dropped network would. Returns how many. */
    public int drop(String playerId) {
        int dropped = 0;
        for (WebSocket conn : ws.getConnections()) {
            if (playerId.equals(conn.getAttachment())) {
                conn.closeConnection(1006, "dropped");
                dropped++;
            }
        }
        return dropped;
    }

    /** Delivers a message (it must hold "messageId") to one of a player's message boxes, unread. */
    public synchronized void addMessage(String playerId, String messageBoxId, Map<String, Object> message) {
        JSONObject entry = new JSONObject();
        entry.put("message", message);
        entry.put("state", "unread");
        entry.put("messageBoxId", messageBoxId);
        messagesOf(playerId).add(entry);
    }

    /** What the stand-in holds for a player (pushToken, referrer, ...), or null; for tests to see what the SDK sent. */
    public synchronized Map<String, Object> player(String playerId) {
        return players.get(playerId);
    }

    /** Whether a player has used a "coupon", "referrer" or "promotion" (by code, referrer or seq). */
    public synchronized boolean hasUsed(String playerId, String kind, Object value) {
        return used.contains(playerId + "\n" + kind + "\n" + value);
    }

    @SuppressWarnings("unchecked")
    private void serveFrame(WebSocket conn, String text) {
        try {
            List<Object> frame = (List<Object>) JsonUtils.parse(text);
            if (closeOn.contains(frame.get(0))) {
                conn.close();
                return;
            }
            String[] who = {conn.<String>getAttachment()};
            JSONObject answer = handle((String) frame.get(0), (Map<String, Object>) frame.get(2), who);
            conn.setAttachment(who[0]);
            if (answer != null) {
                JSONObject header = new JSONObject();
                header.put("txNo", ((Map<String, Object>) frame.get(1)).get("txNo"));
                conn.send(JsonUtils.toJson(Arrays.asList(frame.get(0), header, answer)));
            }
        } catch (Exception e) {
            System.err.println("StandInServer: bad frame " + text + ": " + e);
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String type = "application/json;charset=UTF-8";
            byte[] out;
            if (path.startsWith("/page/")) {
                type = "text/html;charset=UTF-8";
                out = ("<html><body><h1>" + path.substring(6) + "</h1><p>Stand-in page.</p></body></html>").getBytes("UTF-8");
            } else {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String text = scanner.hasNext() ? scanner.next() : "";
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : (JSONObject) JsonUtils.parse(text);
                for (String name : new String[]{"appId", "playerId", "zat"}) {
                    String value = exchange.getRequestHeaders().getFirst(name);
                    if (value != null && str(body.get(name)).isEmpty()) {
                        body.put(name, value);
                    }
                }
                JSONObject answer = handle(path, body, new String[1]);
                boolean skip = "y".equals(exchange.getRequestHeaders().getFirst("skipResponse"));
                out = answer == null || skip ? new byte[0] : JsonUtils.toJson(answer).getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The one handler of both transports. The request is keyed on its path without scheme and version
     * ("auth://v3/zat/login" and "/service/v3/zat/login" both give "auth/zat/login" / "zat/login"), so a
     * session URI and its Open API path reach the same branch. who[0] is the session's player (set on login).
     * Returns the answer body, or null when none is sent (heartbeat).
     */
    @SuppressWarnings("unchecked")
    synchronized JSONObject handle(String uri, Map<String, Object> body, String[] who) {
        String k = uri.replaceFirst("^/?(service/)?", "").replace("://", "/").replaceAll("(^|/)v\\d+/", "$1");
        String pid = str(body.get("playerId"));
        if (pid.isEmpty() && who[0] != null) {
            pid = who[0];
        }
        JSONObject player = players.get(pid);
        JSONObject c = new JSONObject();

        if (k.contains("heartbeat")) {
            return null;
        } else if (k.endsWith("country/get")) {
            c.put("country", "kr");
        } else if (k.endsWith("app/get") || k.endsWith("app/getInfo") || k.contains("infodesk") || k.isEmpty()) {
            c.putAll(infodesk);
            if (!c.containsKey("serverTime")) {
                c.put("serverTime", System.currentTimeMillis());
            }
        } else if (refuseAutoLogin && "auto".equals(body.get("loginType"))) {
            return answer(20011, "auto login refused", null);
        } else if (k.endsWith("zat/login")) {
            if (player == null || !str(body.get("zat")).equals(zats.get(pid))) {
                return answer(401, "invalid zat", null);
            }
            return login(player, null, false, who);
        } else if (k.contains("auth/login")) {
            String idpId = str(body.get("idpId"));
            if (idpId.isEmpty()) {
                return answer(400, "idpId is missing", null);
            }
            String id = idps.get(idpId);
            if (id == null) {
                id = "p" + (players.size() + 1);
                JSONObject created = new JSONObject();
                created.put("playerId", id);
                created.put("nickname", "Player " + id);
                created.put("memberKey", UUID.randomUUID().toString());
                created.put("lang", str(body.get("lang")));
                created.put("customProperty", new JSONObject());
                players.put(id, created);
                idps.put(idpId, id);
                return login(keepReferrer(created, body), idpId, true, who);
            }
            return login(keepReferrer(players.get(id), body), idpId, false, who);
        } else if (k.endsWith("zat/refreshToken") || k.endsWith("zat/refresh")) {
            keep(k, body);
            if (player == null || !str(body.get("zat")).equals(zats.get(pid))) {
                return answer(406, "login again", null);
            }
            return login(player, null, false, who);
        } else if (k.endsWith("zat/logout")) {
            zats.remove(pid);
            who[0] = null;
        } else if (k.contains("agreement/set") || k.endsWith("setAgreement")) {
            Map<String, Object> values = body.get("agreement") instanceof Map ? (Map<String, Object>) body.get("agreement") : body;
            JSONObject agreement = agreementOf(pid);
            agreement.putAll(values);
            agreement.keySet().removeAll(Arrays.asList("appId", "appSecret", "playerId", "zat"));
        } else if (k.contains("agreement/get") || k.endsWith("getAgreement")) {
            String id = k.endsWith("getForLogin") ? idps.get(str(body.get("idpId"))) : pid;
            c.put("agreement", id == null ? new JSONObject() : agreementOf(id));
        } else if (k.contains("/connect")) {
            String idpId = str(body.get("idpId"));
            if (player == null || idpId.isEmpty()) {
                return answer(400, "player or idpId is missing", null);
            }
            if (idps.containsKey(idpId) && !pid.equals(idps.get(idpId))) {
                return answer(409, "idpId belongs to another player", null);
            }
            idps.put(idpId, pid);
        } else if (k.endsWith("getListWithIdpId")) {
            List<JSONObject> list = new ArrayList<>();
            for (Object idpId : body.get("idpIds") instanceof List ? (List<Object>) body.get("idpIds") : new ArrayList<>()) {
                if (idps.containsKey(str(idpId))) {
                    JSONObject entry = new JSONObject();
                    entry.put("playerId", idps.get(str(idpId)));
                    entry.put("idpId", idpId);
                    list.add(entry);
                }
            }
            c.put("players", list);
        } else if (k.contains("capri")) {
            c.put("kakaoAppUserId", (long) Math.abs(str(body.get("accessToken")).hashCode()));
        } else if (k.endsWith("player/cancelForRemove")) {
            if (!pendingRemoval.remove(pid)) {
                return answer(404, "no removal pending: " + pid, null);
            }
        } else if (player == null && (k.contains("getLocal") || k.endsWith("player/update") || k.endsWith("token/register"))) {
            return answer(404, "unknown player: " + pid, null);
        } else if (k.contains("getLocal")) {
            c.putAll(player);
        } else if (k.endsWith("player/update")) {
            for (Map.Entry<String, Object> e : body.entrySet()) {
                if (e.getValue() instanceof Map && player.get(e.getKey()) instanceof Map) {
                    ((Map<String, Object>) player.get(e.getKey())).putAll((Map<String, Object>) e.getValue());
                } else if (!Arrays.asList("appId", "appSecret", "playerId", "zat").contains(e.getKey())) {
                    player.put(e.getKey(), e.getValue());
                }
            }
        } else if (k.endsWith("token/register")) {
            player.put("pushToken", body.get("pushToken"));
        } else if (k.startsWith("log/") || k.endsWith("player/updateGameData")) {
            keep(k, body);
        } else if (k.endsWith("getMessages") || k.endsWith("message/getList")) {
            List<Object> states = body.get("states") instanceof List ? (List<Object>) body.get("states") : new ArrayList<>();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : messagesOf(pid)) {
                if ((states.isEmpty() || states.contains(m.get("state"))) && str(m.get("messageBoxId")).equals(str(body.get("messageBoxId")))) {
                    list.add(m);
                }
            }
            int from = (int) Math.min(num(body.get("pageKey"), 0), list.size());
            long count = num(body.get("count"), 0);
            int to = count > 0 ? (int) Math.min(list.size(), from + count) : list.size();
            c.put("messages", new ArrayList<>(list.subList(from, to)));
            c.put("nextPageKey", to < list.size() ? (long) to : -1L);
            c.put("totalCount", (long) list.size());
        } else if (k.contains("message/getUnread")) {
            long unread = 0;
            for (JSONObject m : messagesOf(pid)) {
                unread += "unread".equals(m.get("state")) && str(m.get("messageBoxId")).equals(str(body.get("messageBoxId"))) ? 1 : 0;
            }
            c.put("count", unread);
        } else if (k.endsWith("message/markAsRead") || k.endsWith("message/finish") || k.endsWith("deleteMessages")) {
            List<Object> ids = body.get("messageIds") instanceof List ? (List<Object>) body.get("messageIds") : new ArrayList<>();
            for (JSONObject m : messagesOf(pid)) {
                if (ids.contains(((Map<String, Object>) m.get("message")).get("messageId"))) {
                    m.put("state", k.endsWith("markAsRead") ? "read" : "deleted");
                }
            }
        } else if (k.endsWith("score/report") || k.endsWith("score/accumulate") || k.endsWith("putProperty")) {
            Map<String, JSONObject> board = boardOf(body);
            JSONObject entry = board.get(pid);
            if (entry == null) {
                entry = new JSONObject();
                entry.put("playerId", pid);
                entry.put("score", 0L);
                entry.put("properties", new JSONObject());
                board.put(pid, entry);
            }
            long old = num(entry.get("score"), 0);
            long score = num(body.get("score"), 0);
            if (k.endsWith("putProperty")) {
                JSONObject properties = (JSONObject) entry.get("properties");
                if (body.get("properties") instanceof Map) {
                    properties.putAll((Map<String, Object>) body.get("properties"));
                } else {
                    properties.put(str(body.get("key")), body.get("value"));
                }
            } else {
                entry.put("score", k.endsWith("accumulate") ? old + score : Math.max(old, score));
            }
        } else if (k.endsWith("rank/get")) {
            for (JSONObject entry : ranked(body)) {
                if (pid.equals(entry.get("playerId"))) {
                    c.put("ranking", entry);
                }
            }
        } else if (k.endsWith("rank/getList")) {
            List<JSONObject> list = ranked(body);
            int from = (int) Math.min(Math.max(num(body.get("start"), 1) - 1, 0), list.size());
            long count = num(body.get("count"), list.size());
            c.put("rankings", new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + count))));
        } else if (k.endsWith("score/getList")) {
            Object ids = body.get("playerIds");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject entry : ranked(body)) {
                if (ids instanceof List && ((List<Object>) ids).contains(entry.get("playerId"))) {
                    list.add(entry);
                }
            }
            c.put("rankings", list);
        } else if (k.contains("coupon")) {
            String code = str(body.containsKey("couponCode") ? body.get("couponCode") : body.get("code"));
            if (code.isEmpty()) {
                return answer(400, "coupon code is missing", null);
            }
            if (!used.add(pid + "\ncoupon\n" + code)) {
                return answer(409, "coupon already used", null);
            }
        } else if (k.endsWith("getStartingPopupPromotions") || k.endsWith("getStartingPopups")) {
            c.put("promotions", new ArrayList<>(promotions));
        } else if (k.endsWith("getEndingPopupPromotion") || k.endsWith("getEndingPopup")) {
            c.put("promotion", endingPromotion);
        } else if (k.endsWith("getHiddenPromotions") || k.endsWith("getHiddenList")) {
            c.put("promotions", new ArrayList<>());
        } else if (k.endsWith("applyPromotion") || k.endsWith("promotion/apply")) {
            boolean known = endingPromotion != null && num(endingPromotion.get("seq"), -1) == num(body.get("seq"), -2);
            for (Map<String, Object> promotion : promotions) {
                known |= num(promotion.get("seq"), -1) == num(body.get("seq"), -2);
            }
            if (!known) {
                return answer(404, "no such promotion", null);
            }
            used.add(pid + "\npromotion\n" + body.get("seq"));
        } else if (k.endsWith("url_promotion/check") || k.endsWith("checkUrlPromotion")) {
            String referrer = str(body.get("referrer"));
            c.put("result", referrer.isEmpty() ? "NO_PROMOTION" : used.add(pid + "\nreferrer\n" + referrer) ? "ACHIEVED" : "ALREADY_RECEIVED");
        } else if (k.endsWith("invitation/countChildren")) {
            long count = 0;
            for (JSONObject child : players.values()) {
                count += ("kgi" + pid).equals(child.get("referrer")) ? 1 : 0;
            }
            c.put("count", count);
        } else if (k.endsWith("invitation/isChild")) {
            String referrer = player == null ? "" : str(player.get("referrer"));
            c.put("child", referrer.startsWith("kgi") && players.containsKey(referrer.substring(3)));
        }
        return answer(200, "Success", c);
    }

    /**
     * Keeps the first referrer a player logs in with. An invitation referrer is "kgi" + the inviting
     * player's id; countChildren and isChild are counted from these.
     */
    private static JSONObject keepReferrer(JSONObject player, Map<String, Object> body) {
        if (!str(body.get("referrer")).isEmpty()) {
            player.putIfAbsent("referrer", body.get("referrer"));
        }
        return player;
    }

    private JSONObject login(JSONObject player, String idpId, boolean first, String[] who) {
        String id = (String) player.get("playerId");
        if (restricted.containsKey(id) || pendingRemoval.contains(id)) {
            JSONObject c = new JSONObject();
            c.putAll(restricted.getOrDefault(id, new JSONObject()));
            c.put("player", player);
            return restricted.containsKey(id) ? answer(461, "restricted player", c) : answer(463, "player pending removal", c);
        }
        String zat = UUID.randomUUID().toString();
        zats.put(id, zat);
        who[0] = id;
        JSONObject c = new JSONObject();
        c.put("player", player);
        c.put("zat", zat);
        c.put("zatExpiryTime", System.currentTimeMillis() + DAY);
        if (idpId != null) {
            c.put("idpId", idpId);
        }
        c.put("firstLogin", first);
        return answer(200, "Success", c);
    }

    private void keep(String k, Map<String, Object> body) {
        JSONObject kept = new JSONObject();
        kept.putAll(body);
        kept.put("uri", k);
        logs.add(kept);
    }

    private static JSONObject answer(int status, String desc, JSONObject content) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("desc", desc);
        answer.put("content", content);
        return answer;
    }

    private List<JSONObject> messagesOf(String playerId) {
        if (!messages.containsKey(playerId)) {
            messages.put(playerId, new ArrayList<JSONObject>());
        }
        return messages.get(playerId);
    }

    /** What the player has agreed to: the values setAgreement sent (the agreement lookups answer it). */
    public synchronized JSONObject agreementOf(String playerId) {
        if (!agreements.containsKey(playerId)) {
            agreements.put(playerId, new JSONObject());
        }
        return agreements.get(playerId);
    }

    private Map<String, JSONObject> boardOf(Map<String, Object> body) {
        String id = str(body.get("leaderboardId"));
        if (!boards.containsKey(id)) {
            boards.put(id, new HashMap<String, JSONObject>());
        }
        return boards.get(id);
    }

    /**
     * The board's entries by score, highest first, each a copy with its "rank" (1 = first). Seasons never end
     * here, so the last season ("lastSeason": true) is empty.
     */
    private List<JSONObject> ranked(Map<String, Object> body) {
        List<JSONObject> list = new ArrayList<>();
        if (Boolean.TRUE.equals(body.get("lastSeason"))) {
            return list;
        }
        for (JSONObject entry : boardOf(body).values()) {
            list.add((JSONObject) entry.clone());
        }
        list.sort((a, b) -> Long.compare(num(b.get("score"), 0), num(a.get("score"), 0)));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("rank", (long) i + 1);
        }
        return list;
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long num(Object value, long defaultValue) {
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    private static Object find(Object node, String key) {
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            if (map.containsKey(key)) {
                return map.get(key);
            }
            node = map.values();
        }
        if (node instanceof Collection) {
            for (Object child : (Collection<?>) node) {
                Object value = find(child, key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
