/*
 * Routes calls from a game engine to registered actions by URI. register fills the static map.
 * dispatch first forces KGSession's class to load so that its static registrations exist. It then
 * runs the matching action with the current activity and the params wrapped in an ActionContext.
 * Every outcome, exceptions included, comes back as a KGResult.
 */
package com.teltarix.bridge;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.core.CoreImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridge actions by URI. KGSession's static block registers them; a game engine calls dispatch.
 */
public final class BridgeActions {
    /**
     * Synchronized so that registrations from a static initializer and lookups from engine threads
     * can overlap.
     */
    private static final Map<String, BridgeAction> actions = Collections.synchronizedMap(new HashMap<String, BridgeAction>());

    private BridgeActions() {
    }

    /**
     * A later action for the same URI replaces the earlier one.
     */
    public static void register(String uri, BridgeAction action) {
        actions.put(uri, action);
    }

    /**
     * Runs the action registered for the exact URI with the current activity and the params, and
     * returns its result. An unknown URI gives 4000; an action that throws gives 4001 with the
     * exception text.
     * <p>
     * Runs on the caller's thread and must not be called on the main thread: most actions wait
     * for a callback on the UI thread, and some wait for a server push.
     *
     * @param uri    the action's URI, e.g. "Zinny://Session.request"
     * @param params the action's parameters (numbers as Long or Double, objects as Map, arrays as List)
     * @return the action's result
     */
    public static KGResult<?> dispatch(String uri, Map<String, Object> params) {
        // The forced class load below sits inside the try too, so a failing KGSession initializer
        // gives 4001 rather than escaping; the load happens only once, and later calls only look
        // the class up.
        try {
            // KGSession's static block registers the actions.
            Class.forName(KGSession.class.getName());

            // Lookup is by exact string; a URI differing in case or by trailing text is treated as
            // unknown.
            BridgeAction action = actions.get(uri);
            if (action == null) {
                return KGResult.ofCodeAndDesc(4000, "unknown uri: " + uri);
            }
            return action.execute(CoreImpl.getCurrentActivity(), new ActionContext(params));
        } catch (Exception e) {
            KGLogger.error("BridgeActions", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public interface BridgeAction {
        KGResult<?> execute(Activity activity, ActionContext context);
    }

    public static final class ActionContext {
        /**
         * Holds the caller's map itself, so get and has see any later changes to it, and a null
         * params makes both throw a NullPointerException.
         */
        private final Map<String, Object> params;

        private ActionContext(Map<String, Object> params) {
            this.params = params;
        }

        public Object get(String key) {
            return params.get(key);
        }

        /**
         * Tells an absent key apart from a key mapped to null, which get alone cannot.
         */
        public boolean has(String key) {
            return params.containsKey(key);
        }
    }
}
