/*
 * Builds message-box requests and sends each through ServerClient.request over whichever transport
 * is active. Every request starts from createRequest, so the app and logged-in player ids are read
 * from CoreManager at call time, and each call then adds its own body fields. Results are wrapped
 * with KGResult.ofResult. The unread count is the exception: its content is unpacked on success.
 */
package com.teltarix.message;

import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.delivery.DeliveryService;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.util.json.JSONObject;

import java.util.List;

/**
 * Message box requests for KGMessage, which checks the feature, login and input first and catches
 * what these throw. The server's code, desc and content come back as they are.
 */
public class MessageApi {

    /**
     * @return content with "messages", "nextPageKey" and optionally "maxCount" and "totalCount"
     */
    public static KGResult<JSONObject> loadMessages(String messageBoxId, int count, long pageKey, List<String> states) {
        // The URI is read from DeliveryService.urls on each call, so a replaced URL takes effect
        // at the next request.
        ServerRequest request = createRequest(DeliveryService.urls.getMessagesUrl);
        request.putBody("messageBoxId", messageBoxId);
        request.putBody("count", count);
        request.putBody("pageKey", pageKey);
        request.putBody("states", states);
        return KGResult.ofResult(ServerClient.request(request));
    }

    /**
     * The count is read from the content field "count".
     */
    public static KGResult<Integer> loadUnreadMessageCount(String messageBoxId) {
        ServerRequest request = createRequest(DeliveryService.urls.getUnreadMessageCountUrl);
        request.putBody("messageBoxId", messageBoxId);
        ServerResult result = ServerClient.request(request);
        // A failed call keeps the server's code and desc and never touches the content, which may
        // hold no "count".
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }
        // Casting to Number accepts whichever numeric type the JSON parser produced; intValue then
        // truncates, so 7.0 gives 7.
        return KGResult.successWith(((Number) result.getContent().get("count")).intValue());
    }

    public static KGResult<Void> markAsReadMessages(List<String> messageIds) {
        ServerRequest request = createRequest(DeliveryService.urls.markAsReadUrl);
        request.putBody("messageIds", messageIds);
        return KGResult.ofResult(ServerClient.request(request));
    }

    public static KGResult<Void> deleteMessages(List<String> messageIds) {
        ServerRequest request = createRequest(DeliveryService.urls.deleteMessagesUrl);
        request.putBody("messageIds", messageIds);
        return KGResult.ofResult(ServerClient.request(request));
    }

    private static ServerRequest createRequest(String uri) {
        ServerRequest request = new ServerRequest(uri);
        request.putBody("appId", CoreManager.getInstance().getAppId());
        request.putBody("playerId", CoreManager.getInstance().getPlayerId());
        return request;
    }
}
