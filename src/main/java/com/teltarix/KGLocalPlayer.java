/*
 * Exposes the logged-in player as a property-map object and lets the bridge read it and save
 * custom properties. getCurrentPlayer builds a fresh KGLocalPlayer from the core manager's player
 * on each call and adds the identity-provider profile and online flags, so saves act on that fresh
 * instance. Saving one pair funnels into saveCustomProperties, which checks login, sends the map
 * to LocalPlayerManager.updatePlayer and, on success, merges the entries into the instance. Both
 * save methods record their timing and result in finally, and registerApis wires four bridge URIs
 * to these methods.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.player.LocalPlayer;
import com.teltarix.player.LocalPlayerManager;
import com.teltarix.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 로컬 플레이어 클래스.
 *
 */
public class KGLocalPlayer extends KGPlayer {

    private static final long serialVersionUID = 2212447869967575942L;

    /**
     * Private, so instances come only from getCurrentPlayer, which adds the derived keys after
     * wrapping the core player's map.
     */
    private KGLocalPlayer(Map<String, Object> properties) {
        super(properties);
    }

    /**
     * 현재 로그인한 플레이어. 로그인 상태가 아닌 경우 null 리턴.
     *
     * @return 현재 플레이어
     */
    public static KGLocalPlayer getCurrentPlayer() {
        try {
            // A missing core player is treated as logged out and gives null.
            LocalPlayer player = CoreManager.getInstance().localPlayer;
            if (player != null) {
                KGLocalPlayer currentPlayer = new KGLocalPlayer(player.getProperties());
                // The profile gets the player's id copied in so it can be read on its own; any
                // exception while building, here or below, falls to the catch and the caller sees
                // null just as when logged out.
                KGIdpProfile idpProfile = KGIdpProfile.getCurrentProfile();
                idpProfile.putValue("playerId", currentPlayer.getPlayerId());
                currentPlayer.putValue("idpProfile", idpProfile);
                // Both 'online' and 'isOnline' are set, so a reader of the map finds true under
                // either key.
                currentPlayer.putValue("online", true);
                currentPlayer.putValue("isOnline", true);
                return currentPlayer;
            } else {
                return null;
            }
        } catch (Exception e) {
            KGLogger.error("KGLocalPlayer", e.toString(), e);
            return null;
        }
    }

    /**
     * 현재 로그인한 플레이어의 멤버키를 가져옵니다.
     *
     * @return 멤버키
     */
    public final String getMemberKey() {
        try {
            // A non-String value under 'memberKey' throws ClassCastException, which is logged and
            // turned into null; an absent key also gives null.
            return (String)this.getValue("memberKey");
        } catch (Exception e) {
            KGLogger.error("KGLocalPlayer", e.toString(), e);
            return null;
        }
    }

    /**
     * 커스텀 프로퍼티 저장한다.
     *
     * @param key 키
     * @param value 값
     * @return 결과
     */
    private KGResult<Void> saveCustomProperty(String key, String value) {
        KGLogger.debug("KGLocalPlayer", "saveCustomProperty: " + key + " : " + value);
        // This stopwatch wraps the one in saveCustomProperties, so a single-pair save writes two
        // client API call records, one per method.
        Stopwatch sw = Stopwatch.start("LocalPlayer.saveCustomProperty");
        KGResult<Void> result = null;
        try {

            // Checks run in the order login, key, value, so a logged-out call with an empty key
            // reports 3002 rather than 4000.
            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCodeAndDesc(3002, "Not Authorized");
                return result;
            }

            if (TextUtils.isEmpty(key)) {
                result = KGResult.ofCodeAndDesc(4000, "key is null");
                return result;
            }

            // An empty string value passes; only null is refused here, while the key must be
            // non-empty.
            if (value == null) {
                result = KGResult.ofCodeAndDesc(4000, "value is null");
                return result;
            }

            // Wraps the pair in a one-entry map, e.g. ('level', '12') becomes {level=12}, and
            // reuses the batch path so both share the same update and local merge.
            Map<String, String> customProperty = new LinkedHashMap<String, String>();
            customProperty.put(key, value);

            result = KGResult.ofResult(this.saveCustomProperties(customProperty));
            return result;
        } catch (Exception e) {
            KGLogger.error("KGLocalPlayer", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            // Runs on every return, including early validation failures and the exception path, so
            // the result is logged whatever code it carries.
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * 커스텀 프로퍼티들을 모두 저장한다.
     *
     * @param properties 추가할 프로퍼티들
     * @return 결과
     */
    private KGResult<Void> saveCustomProperties(Map<String, String> properties) {
        KGLogger.debug("KGLocalPlayer", "saveCustomProperties: " + properties);
        Stopwatch sw = Stopwatch.start("NZLocalPlayer.saveCustomProperties");
        KGResult<Void> result = null;
        try {
            if (CoreManager.getInstance().isLoggedIn() == false) {
                result = KGResult.ofCodeAndDesc(3002, "Not Authorized");
                return result;
            }

            // An empty map is refused with 4000 just like null, before any request is made.
            if(properties == null || properties.isEmpty()) {
                result = KGResult.ofCodeAndDesc(4000, "properties is null: " + properties);
                return result;
            }

            KGLogger.debug("LocalPlayerService", "updateCustomProperty: " + properties);

            KGResult<Void> updated;
            if (properties == null || properties.isEmpty()) {
                updated = KGResult.ofCode(4000);
            } else {
                // The entries go under the single 'customProperty' key, so updatePlayer receives
                // {customProperty={...}} rather than the pairs at top level.
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("customProperty", properties);

                updated = LocalPlayerManager.updatePlayer(data);
            }

            // The local map changes only after the update succeeds; on failure the instance keeps
            // its old custom properties and the failure is passed on through ofResult.
            if (updated.isSuccess()) {
                // Existing entries are merged, with new values replacing old ones for the same
                // key; when none exist the caller's map itself is stored, so later changes to it
                // show through this instance.
                Map<String, Object> customProperty = (Map)getValue("customProperty");
                if (customProperty != null) {
                    customProperty.putAll(properties);
                } else {
                    putValue("customProperty", properties);
                }
            }

            result = KGResult.ofResult(updated);
            return result;
        } catch (Exception e) {
            KGLogger.error("KGLocalPlayer", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
            return result;
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * API 레지스터
     */
    static void registerApis() {

        // Returns success even when logged out, with 'player' mapped to null, so callers test the
        // value rather than the result code.
        BridgeActions.register("Zinny://LocalPlayer.getCurrentPlayer", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("player", (player != null) ? player.getProperties() : null);
                return KGResult.successWith(result);
            }
        });

        BridgeActions.register("Zinny://LocalPlayer.getMemberKey", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                String memberKey;
                // A missing player or a missing member key both become an empty string, so the
                // response always carries a String under 'memberKey'.
                if( player != null ) {
                    memberKey = player.getMemberKey();
                    if( memberKey == null ) {
                        memberKey = "";
                    }
                } else {
                    memberKey = "";
                }
                result.put("memberKey", memberKey);
                return KGResult.successWith(result);
            }
        });

        BridgeActions.register("Zinny://LocalPlayer.saveCustomProperty", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                // Refuses with 3002 before reading the context, so a logged-out request never
                // reaches the save method's own checks.
                if(player == null) {
                    return KGResult.ofCodeAndDesc(3002, "local player is null");
                }

                // A null key or value is rejected inside saveCustomProperty with 4000.
                String key = (String) context.get("key");
                String value = (String) context.get("value");
                return KGLocalPlayer.getCurrentPlayer().saveCustomProperty(key, value);
            }
        });

        BridgeActions.register("Zinny://LocalPlayer.saveCustomProperties", new BridgeActions.BridgeAction() {
            @Override
            public KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                if(player == null) {
                    return KGResult.ofCodeAndDesc(3002, "local player is null");
                }

                Map<String, String> properties = (Map<String, String>)context.get("properties");
                return KGLocalPlayer.getCurrentPlayer().saveCustomProperties(properties);
            }
        });
    }
}
