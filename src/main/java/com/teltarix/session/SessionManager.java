/*
 * Keeps one WebSocket connection and runs request/answer exchanges over it. send files a
 * ResultWaiter under the request's txNo in pending, and the socket it used in sentOn, before
 * writing the frame. waitFor then blocks on that waiter, removes both entries and turns what the
 * waiter holds into a ServerResult. The socket callbacks built in createClient fill the waiters:
 * onMessage with the parsed response, and onClose with 2004 for requests sent on that socket.
 * connect opens the socket and sends all of its requests before waiting on any, so the waits
 * overlap. The listener is called from those callbacks without a null check, so it has to be set
 * before connect.
 */
package com.teltarix.session;

import com.teltarix.KGLogger;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResponse;
import com.teltarix.server.ServerResult;
import com.teltarix.util.ResultWaiter;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket session: one JSON text frame [uri, header{txNo}, body] per message. An answer is
 * matched to its request by txNo; a frame with no pending txNo goes to listener.onServerMessage.
 * Codes: 2001 no answer in time, 2002 socket or I/O error, 2004 socket closed before the answer.
 */
public class SessionManager {
    /**
     * Called from the socket callbacks in createClient. onConnected fires when the socket opens.
     * onDisconnected fires only when the closed socket is still the current connection.
     * onServerMessage gets every frame whose txNo has no waiter, including answers that arrive
     * after their wait timed out.
     */
    public interface Listener {
        void onConnected();
        void onDisconnected();
        void onServerMessage(ServerResponse message);
    }

    /**
     * Read on every socket callback without a null check.
     */
    public Listener listener;
    public final String tag;
    /**
     * Replaced by connect whenever it is not open. An old socket's onClose compares itself with
     * this field to decide whether to report a disconnect.
     */
    public WebSocketClient connection;

    private final String url;
    /**
     * Maps txNo to the waiter of a request in flight. It is concurrent because the caller's thread
     * fills it and the socket thread empties it. Whichever of onMessage, onClose, a failed send or
     * waitFor comes first takes the entry, and the later removals find nothing. A second request
     * with the same txNo overwrites the earlier waiter, which then ends only by timeout as 2001.
     */
    private final Map<Integer, ResultWaiter<Object>> pending = new ConcurrentHashMap<>();
    /** The socket each pending request went out on. */
    private final Map<Integer, WebSocketClient> sentOn = new ConcurrentHashMap<>();

    /**
     * The url is only parsed when createClient runs, so a malformed url shows up in connect as a
     * 2002 failure rather than here.
     */
    public SessionManager(String url, String tag) {
        this.url = url;
        this.tag = tag;
    }

    /**
     * False before the first connect and after the socket has closed.
     */
    public boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    /**
     * The connection field keeps pointing at the closed socket, so its onClose passes the
     * current-connection check and calls listener.onDisconnected. Requests still waiting on it end
     * with 2004.
     */
    public void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Sends a frame with an empty body; no answer is waited for.
     */
    public void sendMessage(String requestUri) {
        // Nothing is filed in pending, so any answer to this frame reaches
        // listener.onServerMessage. The method needs a socket made by connect.
        connection.send(new ServerRequest(requestUri).toJson());
    }

    /**
     * Opens the socket unless it is open, then sends the connect requests and the auto requests
     * (may be null) and waits for each. The code and desc are those of the first failed connect
     * request; the content maps every request to its result, or is null when the socket did not open.
     */
    public KeyBaseResult connect(List<ServerRequest> connectRequests, List<ServerRequest> autoRequests, long timeoutMillis) {
        // Only opening the socket is guarded. Failures in the sends and waits below are reported
        // per request instead.
        try {
            // One socket is opened at a time: a second caller finds it open.
            synchronized (this) {
                if (!isConnected()) {
                    // A socket that is not open is never reused; a new client takes its place, and
                    // the old one's pending requests are failed by its own onClose.
                    connection = createClient();
                    // connectBlocking waits up to timeoutMillis for the handshake and returns
                    // false on timeout or refusal. The result content is then null.
                    if (!connection.connectBlocking(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        connection.close();
                        return KeyBaseResult.failureWithDesc(2002, "cannot open " + url);
                    }
                }
            }
        } catch (Exception e) {
            KGLogger.error(tag, e.toString(), e);
            // Covers, for example, a url that URI.create rejects or an interrupted
            // connectBlocking. Both become 2002.
            return KeyBaseResult.failureWithDesc(2002, e.toString());
        }

        // Insertion order is kept, so the results come back in send order with the connect
        // requests first.
        Map<ServerRequest, ResultWaiter<Object>> waiters = new LinkedHashMap<>();
        // All requests go out before any wait starts. Answers that arrive meanwhile make their
        // waits return at once, and only unanswered requests cost a full timeout each. For
        // example, three silent requests at 1000 ms take about 3000 ms in total.
        for (ServerRequest request : connectRequests) {
            waiters.put(request, send(request));
        }
        if (autoRequests != null) {
            for (ServerRequest request : autoRequests) {
                waiters.put(request, send(request));
            }
        }

        Map<ServerRequest, ServerResult> results = new LinkedHashMap<>();
        ServerResult failure = null;
        // Every request is waited for, even after a failure, so the content always holds one
        // result per request.
        for (Map.Entry<ServerRequest, ResultWaiter<Object>> entry : waiters.entrySet()) {
            ServerResult result = waitFor(entry.getKey(), entry.getValue(), timeoutMillis);
            results.put(entry.getKey(), result);
            // Only connect requests can fail the whole call. A failed auto request shows up only
            // in the content.
            if (failure == null && !result.isSuccess() && connectRequests.contains(entry.getKey())) {
                failure = result;
            }
        }

        if (failure != null) {
            // For example, connect results ok, 2001 and 2004 give code 2001 with that result's
            // desc, and the content still holds all three.
            return KeyBaseResult.create(failure.getCode(), failure.getDesc(), results);
        }
        return KeyBaseResult.successWithContent(results);
    }

    /**
     * Sends on the current connection and blocks up to timeoutMillis, where a negative value waits
     * without limit. A reply in time gives the server's result; otherwise the code is 2001, 2002
     * or 2004.
     */
    public ServerResult request(ServerRequest request, long timeoutMillis) {
        return waitFor(request, send(request), timeoutMillis);
    }

    private ResultWaiter<Object> send(ServerRequest request) {
        ResultWaiter<Object> waiter = ResultWaiter.create();
        // The socket is read once, so sentOn records the same socket the frame goes out on even if
        // connect swaps the connection meanwhile.
        WebSocketClient socket = connection;
        // Registration comes before the send because an answer can arrive on the socket thread
        // before send returns. Registered afterwards, that answer would go to onServerMessage and
        // this waiter would time out.
        pending.put(request.getTransactionNo(), waiter);
        sentOn.put(request.getTransactionNo(), socket);
        try {
            // A failed send is logged. Its entries are removed, and the waiter is released at once
            // holding 2002, so waitFor returns without waiting.
            socket.send(request.toJson());
        } catch (Exception e) {
            KGLogger.error(tag, e.toString(), e);
            pending.remove(request.getTransactionNo());
            sentOn.remove(request.getTransactionNo());
            waiter.setResult(2002);
            waiter.release();
        }
        return waiter;
    }

    /**
     * The waiter holds the ServerResponse, or the code 2002/2004; nothing after the timeout is 2001.
     */
    private ServerResult waitFor(ServerRequest request, ResultWaiter<Object> waiter, long timeoutMillis) {
        // Returns at once if the waiter was already released by onMessage, onClose or a failed
        // send.
        waiter.await(timeoutMillis);
        // After a timeout nothing else has removed these entries. Once they are gone, a late
        // answer finds no waiter and goes to the listener.
        pending.remove(request.getTransactionNo());
        sentOn.remove(request.getTransactionNo());

        Object result = waiter.result;
        if (result instanceof ServerResponse) {
            return ServerResult.fromResponse(request, (ServerResponse) result);
        }
        // An Integer is the code set by a failed send (2002) or by onClose (2004). A null result
        // means nothing arrived in time, which gives 2001.
        return ServerResult.fromResultWithRequest(KeyBaseResult.failure(result instanceof Integer ? (Integer) result : 2001), request);
    }

    private WebSocketClient createClient() {
        // Inside this anonymous client, this is the socket itself, which onClose compares with
        // sentOn entries and with the connection field.
        return new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                KGLogger.debug(tag, "onOpen: " + url);
                listener.onConnected();
            }

            @Override
            public void onMessage(String message) {
                // The response's txNo decides between a waiting request and the listener.
                ServerResponse response = ServerResponse.parseArrayResponse(message);
                // Taking the waiter out here means onClose and waitFor can no longer claim it, so
                // each waiter gets exactly one answer.
                ResultWaiter<Object> waiter = pending.remove(response.getTransactionNo());
                sentOn.remove(response.getTransactionNo());
                if (waiter != null) {
                    waiter.setResult(response);
                    waiter.release();
                } else {
                    // Server pushes, and answers whose wait already ended.
                    listener.onServerMessage(response);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                KGLogger.debug(tag, "onClose: " + code + " " + reason);
                // Only the requests sent on this socket fail; a newer socket's requests are left alone.
                for (Integer txNo : pending.keySet()) {
                    // Entries already removed give null and are skipped, as are those sent on a
                    // newer socket.
                    if (sentOn.get(txNo) != this) continue;
                    sentOn.remove(txNo);
                    // Can be null when onMessage or waitFor took the entry between the two
                    // lookups.
                    ResultWaiter<Object> waiter = pending.remove(txNo);
                    if (waiter != null) {
                        waiter.setResult(2004);
                        waiter.release();
                    }
                }
                // A late close of a replaced socket must not report the newer connection as lost.
                if (connection != this) return;
                listener.onDisconnected();
            }

            @Override
            public void onError(Exception e) {
                // Only logged here. Waiting requests are ended by onClose, a failed send or their
                // timeout.
                KGLogger.error(tag, e.toString(), e);
            }
        };
    }
}
