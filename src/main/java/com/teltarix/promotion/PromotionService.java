package com.teltarix.promotion;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.util.DeviceUtil;
import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PromotionService {
    /**
     * Public, static and non-final, so these addresses can be replaced at runtime; each method
     * reads its field when it is called.
     */
    public static class PromotionUrls {
        public static String initializeUrl = "promotion://v2/initialize";
        public static String startingPopupUrl = "promotion://v2/getStartingPopupPromotions";
        public static String endingPopupUrl = "promotion://v2/getEndingPopupPromotion";
        public static String hiddenPromotionsUrl = "promotion://v2/getHiddenPromotions";
        public static String applyPromotionUrl = "promotion://v2/applyPromotion";
        public static String urlPromotionCheckUrl = "promotion://v2/url_promotion/check";

        public static String countChildrenUrl = "promotion://v3/invitation/countChildren";
        public static String isChildUrl = "promotion://v3/invitation/isChild";
        public static String removeUserUrl = "promotion://v3/invitation/removeUser";
    }

    public static KGResult<List<KGPromotionData>> getStartingPopupPromotions() {
        try {
            ServerRequest req = new ServerRequest(PromotionUrls.startingPopupUrl);
            req.putBody("appId", CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());
            req.putBody("market", CoreManager.getInstance().config.getMarket());
            req.putBody("deviceId", SystemInfo.getDeviceGuid());
            // adid is put in the body only when the advertising id is not the empty string;
            // otherwise the key is omitted.
            if(!DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity).equals("")) {
                req.putBody("adid", DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity));
            }

            ServerResult result = ServerClient.request(req);

            // Server-side failures pass through with their own code, before any content is parsed.
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }

            List<KGPromotionData> list = new ArrayList<>();

            // The content must be a JSON object; a missing "promotions" key yields an empty list,
            // and a value that is not an array throws and ends as 4001. For example,
            // {"promotions":[{...},{...}]} gives a list of two KGPromotionData.
            JSONArray dataList = (JSONArray) ((JSONObject) result.getContent()).get("promotions");
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    list.add(new KGPromotionData((JSONObject) dataList.get(i)));
                }
            }

            return KGResult.successWith(list);

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<KGPromotionData> getEndingPopupPromotion() {
        try {
            ServerRequest req = new ServerRequest(PromotionUrls.endingPopupUrl);
            req.putBody("appId", CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());
            req.putBody("market", CoreManager.getInstance().config.getMarket());
            req.putBody("deviceId", SystemInfo.getDeviceGuid());
            if(!DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity).equals("")) {
                req.putBody("adid", DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity));
            }

            ServerResult result = ServerClient.request(req);

            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }

            JSONObject promotion = (JSONObject) ((JSONObject) result.getContent()).get("promotion");
            // A missing "promotion" key is still a success, carrying null, so callers must treat a
            // null value as having no ending promotion.
            return KGResult.successWith(promotion != null ? new KGPromotionData(promotion) : null);

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<List<KGPromotionData>> getHiddenPromotions() {
        try {
            ServerRequest req = new ServerRequest(PromotionUrls.hiddenPromotionsUrl);
            req.putBody("appId", CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());
            req.putBody("market", CoreManager.getInstance().config.getMarket());
            req.putBody("deviceId", SystemInfo.getDeviceGuid());
            if(!DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity).equals("")) {
                req.putBody("adid", DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity));
            }

            ServerResult result = ServerClient.request(req);

            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }

            List<KGPromotionData> list = new ArrayList<>();

            JSONArray dataList = (JSONArray) ((JSONObject) result.getContent()).get("promotions");
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    list.add(new KGPromotionData((JSONObject) dataList.get(i)));
                }
            }

            return KGResult.successWith(list);

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * seq picks the promotion to apply; success carries no value, and any server failure comes
     * back through ofResult.
     */
    public static KGResult<Void> applyPromotion(int seq) {
        try {
            ServerRequest req = new ServerRequest(PromotionUrls.applyPromotionUrl);
            req.putBody("appId", CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());
            req.putBody("market", CoreManager.getInstance().config.getMarket());
            req.putBody("deviceId", SystemInfo.getDeviceGuid());
            req.putBody("seq", seq);

            if(!DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity).equals("")) {
                req.putBody("adid", DeviceUtil.getAdvertisingId(CoreManager.getInstance().activity));
            }

            ServerResult result = ServerClient.request(req);

            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }

            return KGResult.success();

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Sends only appId, playerId and the referrer; there is no market, device or adid here.
     */
    public static KGResult<String> checkUrlPromotion(String referrer) {
        try {

            ServerRequest req = new ServerRequest(PromotionUrls.urlPromotionCheckUrl);
            req.putBody("appId",CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());
            req.putBody("referrer", referrer);

            ServerResult sr = ServerClient.request(req);
            if (!sr.isSuccess()) {
                return KGResult.ofResult(sr);
            }

            JSONObject content = (JSONObject) sr.getContent();
            // Null content is reported as code 2003 rather than success.
            if(content == null) {
                return KGResult.ofCodeAndDesc(2003,"content is null");
            }

            // A missing "result" key gives success with a null string; a non-string value throws
            // and ends as 4001.
            return KGResult.successWith((String) content.get("result"));

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<Long> countChildren() {
        try {

            ServerRequest req = new ServerRequest(PromotionUrls.countChildrenUrl);

            req.putBody("appId",CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());

            ServerResult sr = ServerClient.request(req);
            if (!sr.isSuccess()) {
                return KGResult.ofResult(sr);
            }

            JSONObject content = (JSONObject) sr.getContent();
            if(content == null) {
                return KGResult.ofCodeAndDesc(2003,"content is null");
            }

            // "count" must arrive as a Long: {"count":3} gives 3, a missing key throws on unboxing
            // and another numeric type fails the cast, both ending as 4001.
            return KGResult.successWith(Long.valueOf(((Long) content.get("count")).longValue()));


        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<Boolean> isChild() {

        try {
            ServerRequest req = new ServerRequest(PromotionUrls.isChildUrl);
            req.putBody("appId",CoreManager.getInstance().config.getAppId());
            req.putBody("playerId", CoreManager.getInstance().getPlayerId());

            ServerResult sr = ServerClient.request(req);
            if (!sr.isSuccess()) {
                return KGResult.ofResult(sr);
            }

            JSONObject content = (JSONObject) sr.getContent();
            if(content == null) {
                return KGResult.ofCodeAndDesc(2003,"content is null");
            }

            // "child" must be a Boolean; a missing key or any other type throws and ends as 4001.
            return KGResult.successWith(Boolean.valueOf(((Boolean) content.get("child")).booleanValue()));

        } catch (Exception e) {
            KGLogger.error("PromotionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
