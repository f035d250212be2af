/*
 * Wraps message records held as property maps and runs the message service calls for loading,
 * counting, marking read and deleting. Each static operation checks in turn that the delivery
 * feature is supported (else 5001), that a user is logged in (else 3002) and that its input is
 * usable (else 4000), then calls MessageApi and turns any thrown exception into 4001. Mark and
 * delete change each message's local 'state' only after the service call succeeds. registerApis
 * maps bridge URIs onto these operations, converting context values into states and KGMessage
 * objects and results back into maps. Every operation records its timing and result in a finally
 * block.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.message.MessageApi;
import com.teltarix.util.Stopwatch;
import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 메시지 Object
 */
public class KGMessage extends KGObject {

    /**
     * One loaded page: the messages, the nextPageKey read from the response, and maxCount and
     * totalCount, each -1 when the response lacks it.
     */
    public static class MessagePage {
        final List<KGMessage> messages;
        final long nextPageKey;
        final int maxCount;
        final int totalCount;
        private MessagePage(List<KGMessage> messages, long nextPageKey, int maxCount, int totalCount) {
            this.messages = messages;
            this.nextPageKey = nextPageKey;
            this.maxCount = maxCount;
            this.totalCount = totalCount;
        }
    }

    /**
     * Each state carries the lowercase name sent to MessageApi and written under 'state'; the
     * bridge matches incoming strings against it ignoring case, so 'Read' maps to READ.
     */
    public enum KGMessageState {
        /**
         * 안 읽음
         */
        UNREAD("unread"),

        /**
         * 읽음
         */
        READ("read"),

        /**
         * 수신 기간 만료
         */
        EXPIRED("expired"),

        /**
         * 삭제
         */
        DELETED("deleted");

        KGMessageState(String stateName) {
            this.stateName = stateName;
        }
        /**
         * Wire name of the state; setState stores this string, not the enum, in the property map.
         */
        String stateName;
    }

    private static final long serialVersionUID = 4331202737815627514L;

    KGMessage(Map<String, Object> properties) {
        super(properties);
    }

    /**
     * Reads "messageId" from the nested "message" object and returns null when that object is
     * absent. The object is a Map, as loaded (JSONObject) or as passed in through the bridge.
     */
    private String getMessageId() {
        // A non-Map value under 'message' throws ClassCastException, which markAsRead and delete
        // turn into 4001.
        Map<String, Object> message = (Map<String, Object>)getValue("message");
        if (message == null) {
            return null;
        }

        return (String) message.get("messageId");
    }

    /**
     * Marks the given messages read through the service, then sets each one's local state to
     * 'read'; the list must be non-empty.
     */
    private static KGResult<Void> markAsRead(List<KGMessage> messages) {
        KGLogger.debug("KGMessage", "markAsReadMessages: " + messages);
        Stopwatch sw = Stopwatch.start("Message.markAsReadMessages");
        KGResult<Void> result = null;
        try {
            if( ! FeatureManager.isFeatureSupported(FeatureManager.Feature.delivery) ) {
                result = KGResult.ofCode(5001);
                return result;
            }

            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCode(3002);
                return result;
            }

            if (messages == null || messages.isEmpty()) {
                result = KGResult.ofCodeAndDesc(4000, "messages is null: " + messages);
                return result;
            }

            // A message without a nested 'message' map contributes a null id; the id list keeps
            // the input order and length.
            final List<String> messageIds = new ArrayList<String>();
            for (KGMessage message : messages) {
                messageIds.add(message.getMessageId());
            }

            KGResult<Void> apiResult = MessageApi.markAsReadMessages(messageIds);
            // On service failure the local states stay as they were and the failure is passed on
            // through ofResult.
            if (!apiResult.isSuccess()) {
                result = KGResult.ofResult(apiResult);
                return result;
            }

            // setState writes into each message's own property map, which for bridge calls is the
            // map taken from the context, since KGObject keeps the map it is given.
            for (KGMessage message : messages) {
                message.setState(KGMessageState.READ);
            }

            result = KGResult.success();
            return result;
        } catch (Exception e) {
            KGLogger.error("KGMessage", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * Same flow as markAsRead, but calls deleteMessages and sets the local state to 'deleted' on
     * success.
     */
    private static KGResult<Void> delete(List<KGMessage> messages) {
        KGLogger.debug("KGMessage", "deleteMessages: " + messages);
        Stopwatch sw = Stopwatch.start("Message.deleteMessages");
        KGResult<Void> result = null;
        try {
            if( ! FeatureManager.isFeatureSupported(FeatureManager.Feature.delivery) ) {
                result = KGResult.ofCode(5001);
                return result;
            }

            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCode(3002);
                return result;
            }

            if (messages == null || messages.isEmpty()) {
                result = KGResult.ofCodeAndDesc(4000, "messages is null: " + messages);
                return result;
            }

            final List<String> messageIds = new ArrayList<String>();
            for (KGMessage message : messages) {
                messageIds.add(message.getMessageId());
            }

            KGResult<Void> apiResult = MessageApi.deleteMessages(messageIds);
            if (!apiResult.isSuccess()) {
                result = KGResult.ofResult(apiResult);
                return result;
            }

            for (KGMessage message : messages) {
                message.setState(KGMessageState.DELETED);
            }

            result = KGResult.success();
            return result;
        } catch (Exception e) {
            KGLogger.error("KGMessage", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * 메시지를 로드한다.
     *
     * @param messageBoxId 메시지 박스 식별자
     * @param states 로드할 상태 목록
     * @param pageKey 페이지 키
     * @param count 로드할 메시지 수
     * @return 로드된 메시지
     */
    static KGResult<MessagePage> loadMessages(String messageBoxId, List<KGMessageState> states, long pageKey, int count) {
        KGLogger.debug("KGMessage", "loadMessages: " + messageBoxId + " : " + states + " : " + pageKey + " : " + count);
        Stopwatch sw = Stopwatch.start("Message.loadMessages");
        KGResult<MessagePage> result = null;
        try {
            if( ! FeatureManager.isFeatureSupported(FeatureManager.Feature.delivery) ) {
                result = KGResult.ofCode(5001);
                return result;
            }

            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCode(3002);
                return result;
            }

            // Only the box id and the states list are validated; pageKey and count go to the
            // service as given, so a count of 0 or less is left to MessageApi.
            if (TextUtils.isEmpty(messageBoxId)) {
                result = KGResult.ofCodeAndDesc(4000, "messageBoxId is null: " + messageBoxId);
                return result;
            }

            if (states == null || states.isEmpty()) {
                result = KGResult.ofCodeAndDesc(4000, "states is invalid: " + states);
                return result;
            }

            // Converts to wire names, e.g. [UNREAD, READ] becomes ['unread', 'read'], keeping
            // order and any duplicates.
            List<String> stateStrings = new ArrayList<String>();
            for (KGMessageState state : states) {
                stateStrings.add(state.stateName);
            }

            KGResult<JSONObject> apiResult = MessageApi.loadMessages(messageBoxId, count, pageKey, stateStrings);
            if (!apiResult.isSuccess()) {
                result = KGResult.ofResult(apiResult);
                return result;
            }

            JSONObject json = apiResult.getContent();
            // Unboxing needs 'nextPageKey' present and stored as a Long; a missing key gives
            // NullPointerException and another numeric type gives ClassCastException, both caught
            // below as 4001.
            long nextPageKey = (Long)json.get("nextPageKey");

            List<KGMessage> messages = new ArrayList<KGMessage>();
            JSONArray messagesJson = (JSONArray)json.get("messages");
            // Each element must be a JSONObject; it becomes the message's property map directly,
            // since KGMessage keeps the map it is given.
            for (Object element : messagesJson) {
                JSONObject messageJson = (JSONObject)element;
                KGMessage message = new KGMessage(messageJson);
                messages.add(message);
            }

            // Reading through Number lets a Long or an Integer both work, e.g. 50L gives 50; -1
            // marks the key as absent from the response.
            int maxCount = -1;
            if(json.containsKey("maxCount")) {
                maxCount = ((Number)json.get("maxCount")).intValue();
            }

            int totalCount = -1;
            if(json.containsKey("totalCount")) {
                totalCount = ((Number)json.get("totalCount")).intValue();
            }

            MessagePage messagePage = new MessagePage(messages, nextPageKey, maxCount, totalCount);

            result = KGResult.successWith(messagePage);
            return result;
        } catch (Exception e) {
            KGLogger.error("KGMessage", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * 읽지 않은 메시지 수
     *
     * @param messageBoxId 메시지 박스 식별자
     * @return 결과
     */
    static KGResult<Integer> loadUnreadMessageCount(String messageBoxId) {
        KGLogger.debug("KGMessage", "loadUnreadMessageCount: " + messageBoxId);
        Stopwatch sw = Stopwatch.start("Message.loadUnreadMessageCount");
        KGResult<Integer> result = null;
        try {
            if( ! FeatureManager.isFeatureSupported(FeatureManager.Feature.delivery) ) {
                result = KGResult.ofCode(5001);
                return result;
            }

            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCode(3002);
                return result;
            }

            if (TextUtils.isEmpty(messageBoxId)) {
                result = KGResult.ofCodeAndDesc(4000, "messageBoxId is null: " + messageBoxId);
                return result;
            }

            KGResult<Integer> apiResult = MessageApi.loadUnreadMessageCount(messageBoxId);
            if (!apiResult.isSuccess()) {
                result = KGResult.ofResult(apiResult);
                return result;
            }

            // Unboxing a null count throws NullPointerException, which becomes 4001; a non-null
            // count is re-wrapped as a new success result.
            int count = (apiResult.getContent());

            result = KGResult.successWith(count);
            return result;
        } catch (Exception e) {
            KGLogger.error("KGMessage", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    private void setState(KGMessageState state) {
        // Stores the string name, e.g. READ puts 'read' under 'state', the same string form
        // loadMessages sends.
        this.putValue("state", state.stateName);
    }

    /**
     * API 레지스터
     */
    static void registerApis() {
        // Converts the context into typed arguments; pageKey and count may be any Number type,
        // e.g. 20.0 as a Double becomes count 20.
        BridgeActions.register("Zinny://Message.loadMessages", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                String messageBoxId = (String)context.get("messageBoxId");

                List<String> stateStrings = (List<String>)context.get("states");
                long pageKey = ((Number)context.get("pageKey")).longValue();
                int count = ((Number)context.get("count")).intValue();

                List<KGMessageState> states = new ArrayList<KGMessageState>();
                // The first unknown name aborts the whole request with 4000 before any service
                // call, e.g. ['unread', 'archived'] returns 'Invalid state string: archived'.
                for(String stateString : stateStrings) {
                    KGMessageState state = null;
                    for(KGMessageState messageState : KGMessageState.values()) {
                        if(messageState.stateName.equalsIgnoreCase(stateString) ) {
                            state = messageState;
                            break;
                        }
                    }
                    if( state != null ) {
                        states.add(state);
                    } else {
                        return KGResult.ofCodeAndDesc(4000, "Invalid state string: " + stateString);
                    }
                }

                // Leaves the remaining validation to loadMessages; its failure code, such as 3002
                // when logged out, is passed through.
                KGResult<KGMessage.MessagePage> apiResult = KGMessage.loadMessages(messageBoxId, states, pageKey, count);

                if( ! apiResult.isSuccess() ) {
                    return KGResult.ofResult(apiResult);
                }

                MessagePage messagePage = apiResult.getContent();
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                // The KGMessage objects themselves go under 'messages', not their property maps,
                // together with the page key and counts, where -1 means the response had no such
                // count.
                result.put("messages", messagePage.messages);
                result.put("nextPageKey", messagePage.nextPageKey);
                result.put("maxCount", messagePage.maxCount);
                result.put("totalCount", messagePage.totalCount);
                return KGResult.successWith(result);
            }
        });

        BridgeActions.register("Zinny://Message.loadUnreadMessageCount", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                String messageBoxId = (String)context.get("messageBoxId");

                // A failure is passed on; on success the count is returned under 'count'.
                KGResult<Integer> apiResult = KGMessage.loadUnreadMessageCount(messageBoxId);
                if( ! apiResult.isSuccess() ) {
                    return KGResult.ofResult(apiResult);
                }

                Integer count = apiResult.getContent();

                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("count", count);
                return KGResult.successWith(result);
            }

        });

        BridgeActions.register("Zinny://Message.markAsReadMessages", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                // Each incoming map is wrapped as a KGMessage without copying, so the later state
                // change lands in these maps; only their nested 'message' id is sent to the
                // service.
                List<Map<String, Object>> targetMessages = (List<Map<String, Object>>)context.get("messages");
                List<KGMessage> messages = new ArrayList<KGMessage>();
                for(Map<String, Object> targetMessage : targetMessages) {
                    messages.add(new KGMessage(targetMessage));
                }

                KGResult<Void> apiResult = KGMessage.markAsRead(messages);
                if( ! apiResult.isSuccess() ) {
                    return KGResult.ofResult(apiResult);
                }

                // Returns a fresh success with no content rather than the inner result.
                return KGResult.success();
            }
        });

        BridgeActions.register("Zinny://Message.deleteMessages", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                // Same conversion as the mark-as-read action; a successful delete writes 'deleted'
                // into each incoming map.
                List<Map<String, Object>> targetMessages = (List<Map<String, Object>>)context.get("messages");
                List<KGMessage> messages = new ArrayList<KGMessage>();
                for(Map<String, Object> targetMessage : targetMessages) {
                    messages.add(new KGMessage(targetMessage));
                }

                KGResult<Void> apiResult = KGMessage.delete(messages);
                if( ! apiResult.isSuccess() ) {
                    return KGResult.ofResult(apiResult);
                }

                return KGResult.success();
            }
        });
    }
}
