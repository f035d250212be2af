package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreImpl;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.server.session.SessionService;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.Stopwatch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session entry points and registration of the bridge actions.
 */
public class KGSession {
    /**
     * Static fields run before the static block below it, so this instance already exists when it
     * is added as a listener at the end of that block.
     */
    private static final OnlineMessageQueue onlineMessageQueue = new OnlineMessageQueue();

    static {
        BridgeActions.register("Zinny://AppOption.isInReview", new IsInReviewAction());
        BridgeActions.register("Zinny://AppOption.getGameServerAddress", new GetGameServerAddressAction());
        BridgeActions.register("Zinny://AppOption.getCDNAddress", new GetCdnAddressAction());
        BridgeActions.register("Zinny://AppOption.getValue", new GetAppOptionValueAction());
        BridgeActions.register("Zinny://AppOption.getAppOption", new GetAppOptionAction());
        BridgeActions.register("Zinny://AppOption.showUpdateRecommendedPopup", new ShowUpdateRecommendedPopupAction());
        BridgeActions.register("Zinny://Coupon.showCouponPopup", new CouponPopupHandler());
        BridgeActions.register("Zinny://FriendLeaderboard.loadFriendRankings", new LoadFriendRankingsAction());
        BridgeActions.register("Zinny://FriendLeaderboard.loadLastSeasonFriendRankings", new LoadLastSeasonFriendRankingsAction());
        BridgeActions.register("Zinny://FriendLeaderboard.loadPlayersRankings", new LoadPlayersRankingsAction());
        BridgeActions.register("Zinny://FriendLeaderboard.loadLastSeasonPlayersRankings", new LoadLastSeasonPlayersRankingsAction());
        BridgeActions.register("Zinny://Leaderboard.accumulateScore", new AccumulateScoreAction());
        BridgeActions.register("Zinny://Leaderboard.reportScore", new ReportScoreAction());
        BridgeActions.register("Zinny://Leaderboard.loadMyRanking", new LoadMyRankingAction());
        BridgeActions.register("Zinny://Leaderboard.loadLastSeasonMyRanking", new LoadLastSeasonMyRankingAction());
        BridgeActions.register("Zinny://Leaderboard.loadRankings", new LoadRankingsAction());
        BridgeActions.register("Zinny://Leaderboard.loadLastSeasonRankings", new LoadLastSeasonRankingsAction());
        BridgeActions.register("Zinny://Leaderboard.saveRankingProperty", new SaveRankingPropertyAction());
        BridgeActions.register("Zinny://Leaderboard.saveRankingProperties", new SaveRankingPropertiesAction());
        // Other classes register their own actions from inside this block, so their actions exist
        // only once KGSession has been initialized.
        KGLocalPlayer.registerApis();
        BridgeActions.register("Zinny://Log.writeItemLog", new ItemLogHandler());
        BridgeActions.register("Zinny://Log.writeResourceLog", new ResourceLogHandler());
        BridgeActions.register("Zinny://Log.writeActionLog", new ActionLogHandler());
        BridgeActions.register("Zinny://Log.writeNetworkLog", new NetworkLogHandler());
        BridgeActions.register("Zinny://Log.writeRoundLog", new RoundLogHandler());
        BridgeActions.register("Zinny://Log.startLatencyCheck", new LatencyStartHandler());
        BridgeActions.register("Zinny://Log.stopLatencyCheck", new LatencyStopHandler());
        BridgeActions.register("Zinny://Log.accumulateValue", new AccumulateValueHandler());
        KGMessage.registerApis();
        KGPlayer.registerApis();
        PlayerGameData.registerBridges();
        BridgeActions.register("Zinny://Promotion.showStartingPromotionPopups", new KGPromotionUI.ShowStartingPopupsAction());
        BridgeActions.register("Zinny://Promotion.showEndingPromotionPopup", new KGPromotionUI.ShowEndingPopupAction());
        BridgeActions.register("Zinny://Push.isEnablePush", new IsPushEnabledAction());
        BridgeActions.register("Zinny://Push.enablePush", new EnablePushAction());
        BridgeActions.register("Zinny://Support.showCSView", new CustomerServiceAction());
        BridgeActions.register("Zinny://Support.showNoticeView", new NoticeAction());
        BridgeActions.register("Zinny://Support.showNoticeViewForOneDay", new DailyNoticeAction());
        BridgeActions.register("Zinny://Support.showEventWinningResultView", new NoticeViewAction());
        BridgeActions.register("Zinny://Support.showInAppWebView", new OpenUrlAction());
        BridgeActions.register("Zinny://Support.showCommunityView", new CommunityViewAction());
        BridgeActions.register("Zinny://Support.openExternalBrowser", new OpenExternalBrowserAction());
        BridgeActions.register("Zinny://Support.showGachaOddsView", new DeepLinkUrlAction());
        KGIdpProfile.registerApis();
        BridgeActions.register("Zinny://Invitation.showShareView", new ShowShareViewAction());
        BridgeActions.register("Zinny://Invitation.showRewardView", new ShowRewardViewAction());
        BridgeActions.register("Zinny://Invitation.loadBadgeInfo", new LoadInvitationBadgeInfoAction());

        // These classes are loaded by name, so the program still starts when one is absent:
        // initializeClass catches the failure and only logs a warning.
        for (String typeName : new String[]{
                "com.teltarix.KGFacebook",
                "com.teltarix.KGGoogleGames",
                "com.teltarix.KGKakaoProfile",
        }) {
            initializeClass(typeName);
        }

        BridgeActions.register("Zinny://Session.request", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                // A missing "timeout" is passed as 0, which keeps the request's default. Any number
                // type is taken.
                String uri = (String) context.get("uri");
                // These casts sit outside request's try block, so a value of another type throws
                // ClassCastException out of execute instead of becoming a 4001 result.
                Map<String, Object> header = (Map<String, Object>) context.get("header");
                Map<String, Object> body = (Map<String, Object>) context.get("body");
                Number timeout = (Number) context.get("timeout");

                // longValue drops any fraction, so a timeout of 2.7 becomes 2 and anything below 1
                // keeps the default.
                KGResult<Map<String, Object>> result = request(uri, header, body, timeout != null ? timeout.longValue() : 0);
                if (result.isSuccess()) {
                    Map<String, Object> content = new LinkedHashMap<>();
                    // The server content is wrapped under "response"; a failed result is returned
                    // unchanged.
                    content.put("response", result.getContent());

                    return KGResult.successWith(content);
                }
                return result;
            }
        });

        BridgeActions.register("Zinny://Session.getOnlineNotificationMessage", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                Map<String, Object> message = null;
                // takeOnlineMessage waits while the queue is empty, so this action holds its
                // thread until a message is pushed and must not be run on the UI thread.
                do {
                    message = OnlineMessageQueue.takeOnlineMessage();
                } while (message == null);

                Map<String, Map<String, Object>> content = new LinkedHashMap<>();
                content.put("message", message);
                return KGResult.successWith(content);
            }
        });

        // Added after all registrations, so messages are queued only once the action that reads
        // them exists.
        SessionService.addListener(onlineMessageQueue);
    }

    /**
     * Is Logged in or not.
     *
     * @return the boolean
     */
    public static boolean isLoggedIn() {
        // An exception from CoreManager is logged and reported as false, not thrown.
        try {
            boolean isLoggedIn = CoreManager.getInstance().isLoggedIn();
            KGLogger.info("KGSession", "[isLoggedIn]: " + (isLoggedIn ? "true" : "false"));
            return isLoggedIn;
        } catch (Exception e) {
            KGLogger.error("KGSession", e.toString(), e);
        }
        return false;
    }

    /**
     * Get Access Token
     *
     * @return the access Token
     */
    public static String getAccessToken() {
        String accessToken = CoreManager.getInstance().getAccessToken();
        // Only whether the token is null is logged, never its value; there is no catch here, so
        // CoreManager exceptions reach the caller.
        KGLogger.info("KGSession", "[getAccessToken]: " + (accessToken == null ? "null" : "(hidden)"));
        return accessToken;
    }

    /**
     * Starts the session in the background and passes the result to the callback.
     *
     * @param activity the activity
     * @param callback the callback
     */
    public static void start(final Activity activity, final ResultCallback<Void> callback) {
        KGLogger.info("KGSession", "[start]");
        // A null activity is reported with code 4000 on the calling thread, and no task is
        // started.
        if (activity == null) {
            notifyCallback(callback, KGResult.ofCodeAndDesc(4000, "'activity' is null."));
            return;
        }

        AsyncTaskHelper.execute(new AsyncTask<Void, Void, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Void... voids) {
                // Runs on a background thread; the result reaches the callback from onPostExecute
                // on the UI thread.
                return CoreImpl.start(activity);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                KGLogger.info("KGSession", "[start]: callback: " + result);
                notifyCallback(callback, result);
            }
        });
    }

    /**
     * Resumes the session in the background and passes the result to the callback.
     *
     * @param activity the activity
     * @param callback the callback
     */
    public static void resume(final Activity activity, final ResultCallback<Void> callback) {
        KGLogger.info("KGSession", "[resume]");
        if (activity == null) {
            notifyCallback(callback, KGResult.ofCodeAndDesc(4000, "'activity' is null."));
            return;
        }

        AsyncTaskHelper.execute(new AsyncTask<Void, Void, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Void... voids) {
                return CoreImpl.resume(activity);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                KGLogger.info("KGSession", "[resume]: callback: " + result);
                notifyCallback(callback, result);
            }
        });
    }

    /**
     * Pauses the session in the background and passes the result to the callback.
     *
     * @param activity the activity
     * @param callback the callback
     */
    public static void pause(final Activity activity, final ResultCallback<Void> callback) {
        KGLogger.info("KGSession", "[pause]");
        if (activity == null) {
            notifyCallback(callback, KGResult.ofCodeAndDesc(4000, "'activity' is null."));
            return;
        }

        AsyncTaskHelper.execute(new AsyncTask<Void, Void, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Void... voids) {
                // The activity is only checked for null; CoreImpl.pause does not take it.
                return CoreImpl.pause();
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                KGLogger.info("KGSession", "[pause]: callback: " + result);
                notifyCallback(callback, result);
            }
        });
    }

    /**
     * Sends a request to the game server for the logged-in player.
     *
     * @param uri     the uri
     * @param header  the header
     * @param body    the body
     * @param timeout the timeout, used only when greater than 0
     * @return the kg result
     */
    private static KGResult<Map<String, Object>> request(String uri, Map<String, Object> header, Map<String, Object> body, long timeout) {
        KGLogger.debug("KGSession", "request: " + uri + " : " + header + " : " + body + " : " + timeout);
        Stopwatch stopwatch = Stopwatch.start("KGSession.request");
        // Declared outside the try so the finally block can log it; each return path assigns it
        // before returning.
        KGResult<Map<String, Object>> result = null;
        try {
            // The login check runs before the uri check, so a logged-out call with an empty uri
            // gets 3002, not 4000.
            if (!CoreManager.getInstance().isLoggedIn()) {
                result = KGResult.ofCode(3002);
                return result;
            }

            if (TextUtils.isEmpty(uri)) {
                result = KGResult.ofCodeAndDesc(4000, "uri is null");
                return result;
            }

            ServerRequest request = new ServerRequest(uri);
            if (header != null) {
                if (header != null) {
                    request.header.putAll(header);
                }
            }

            if (body != null) {
                request.putAllBody(body);
            }

            // These two fields are put after the caller's body is copied, so for the same keys
            // they are the last values written.
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());

            // Zero or a negative value leaves the request's own timeout in place.
            if (timeout > 0) {
                request.timeout = timeout;
            }

            ServerResult serverResult = ServerClient.request(request);

            KGLogger.debug("KGSession", "serverResult: " + serverResult);
            result = KGResult.ofResult(serverResult);
            return result;

        } catch (Exception e) {
            KGLogger.error("KGSession", e.toString(), e);
            // Any exception while building or sending the request becomes code 4001 with the
            // exception text.
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;

        } finally {
            // Runs on every path, including the early returns, so each call is timed and logged
            // along with its result.
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
    }

    /**
     * A null callback is skipped, so the public methods accept one.
     */
    private static <T> void notifyCallback(ResultCallback<T> callback, KGResult<T> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static void initializeClass(String typeName) {
        Method initialize = null;
        try {
            Class<?> classType = Class.forName(typeName);
            // Only a no-argument method named "initialize" is looked up, and it is invoked with a
            // null receiver, so it must be static; any failure here is logged as a warning.
            initialize = classType.getDeclaredMethod("initialize");
            initialize.invoke(null);

            KGLogger.info("KGSession", typeName + "." + initialize + " is invoked");
        } catch (Exception e) {
            KGLogger.warn("KGSession", e.toString(), e);
        }
    }

    /**
     * Only one instance is created, in the outer class's field; all of its state is static.
     */
    static class OnlineMessageQueue implements SessionService.SessionListener {
        /**
         * Compared case-insensitively against the uri of each session message; other uris are
         * ignored.
         */
        private static String pushUri = "push://v2/online/onMessage";
        /**
         * Its monitor guards both the list and the wait/notify handshake between enqueueMessage
         * and takeOnlineMessage.
         */
        private static final List<Map<String, Object>> messages = new ArrayList<>();
        private static final Set<Object> listeners = new LinkedHashSet<>();

        private OnlineMessageQueue() {
        }

        @Override
        public void onMessage(String uri, Map<String, Object> message) {
            // Exceptions are logged here so they do not propagate into SessionService.
            try {
                if (pushUri.equalsIgnoreCase(uri)) {
                    enqueueMessage(message);
                }
            } catch (Exception e) {
                KGLogger.error("KGSession", e.toString(), e);
            }
        }

        // Blocks until a message is queued.
        private static Map<String, Object> takeOnlineMessage() {
            synchronized (messages) {
                // The emptiness check is repeated after each wakeup, because another taker may
                // have removed the message first.
                while (messages.isEmpty()) {
                    try {
                        KGLogger.debug("KGSession", "waitOnlinePushMessage");
                        messages.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!messages.isEmpty()) {
                    // Removing index 0 hands messages out in arrival order.
                    return messages.remove(0);
                }
                return null;
            }
        }

        // Keeps at most 100 messages, dropping the oldest.
        private static void enqueueMessage(Map<String, Object> message) {
            KGLogger.debug("KGSession", "notifyMessage: " + message);

            synchronized (messages) {
                // With 100 queued, a new message removes the oldest first, so the size stays at
                // 100.
                if (messages.size() >= 100) {
                    messages.remove(0);
                }

                messages.add(message);
                // notifyAll wakes every waiting taker; each rechecks the list, so one message goes
                // to only one of them.
                messages.notifyAll();
            }

            synchronized (listeners) {
                for (Object listener : listeners) {
                }
            }
        }
    }
}
