/*
 * Reads settings from the shared infodesk map held by CoreManager and turns them into typed values
 * for callers. Every lookup fetches the map again from CoreManager, falls back to a default or
 * false when the map is null, and finds keys case-insensitively by walking the key set, stopping
 * at the first match. Strings are cast directly, numbers are accepted either as Number or as
 * numeric String, and an array of version/level objects becomes a map. The enums translate the
 * wire codes for service status, connection type and update status.
 */
package com.teltarix.infodesk;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.core.CoreManager;
import com.teltarix.util.AppVersionUtil;
import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The type Infodesk helper.
 */
public class InfodeskHelper {

    /**
     * The enum Infodesk app service status.
     */
    public enum InfodeskAppServiceStatus{
        /**
         * Each constant carries its lowercase wire code, which getCode returns instead of the
         * constant name.
         */
        READY("ready"), OPEN("open"), CLOSE("close");

        private final String code;
        InfodeskAppServiceStatus(String code){
            this.code = code;
        }

        public static String getCode(InfodeskAppServiceStatus status) { return status.code; }
    }

    /**
     * The enum Server connection type.
     */
    public enum ServerConnectionType{
        /**
         * Constant names are matched case-insensitively against the stored text, so "WSS" or
         * "Https" still resolve.
         */
        wss, https
    }

    /**
     * The enum Infodesk app update status.
     */
    public enum InfodeskAppUpdateStatus{
        /**
         * Codes are compared case-insensitively in getAppUpdateStatus, and LATEST's code doubles
         * as the default when the key is absent.
         */
        LATEST("noNeedToUpdate"), UPDATE_RECOMMEND("updateRecommended"), UPDATE_REQUIRED("updateRequired");
        private final String code;
        InfodeskAppUpdateStatus(String code){
            this.code = code;
        }
    }

    /**
     * Callers must pass at least one key, since keys[0] is read for every stored key; only the
     * key's presence counts, so a stored value of false still yields true.
     */
    public static boolean hasKey(String... keys) {
        boolean hasKey = false;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data == null) {
            return hasKey;
        }

        Set<String> infodeskKeys = data.keySet();
        for (String infodeskKey : infodeskKeys) {
            // only the first key is checked
            if (infodeskKey.equalsIgnoreCase(keys[0])) {
                hasKey = true;
                break;
            }
        }

        return hasKey;
    }

    /**
     * Is kakao publisher boolean.
     *
     * @return the boolean
     */
    public static boolean isKakaoPublisher() {
        // Any exception raised by the lookup, such as a ClassCastException when publisherId holds
        // a non-string value, is swallowed and reported as false.
        try {
            String publisherId = getPublisherId();
            if (publisherId == null) {
                return false;
            }
            return "kakao".equalsIgnoreCase(publisherId);
        }catch (Exception ignore){
        }
        return false;
    }

    /**
     * Is google game used boolean.
     *
     * @return the boolean
     */
    public static boolean isGoogleGameUsed(){
        boolean isUsed = false;
        // Only the text "true", in any letter case, enables it; an absent key or any other text
        // gives false.
        String googleGameStatus = getString("useGoogleGame", "false");
        if("true".equalsIgnoreCase(googleGameStatus)){
            isUsed = true;
        }
        return isUsed;
    }
    /**
     * use server connection type
     *
     * @return server connection type.
     */
    public static ServerConnectionType getServerConnectionType() {
        ServerConnectionType type = null;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data == null) {
            return type;
        }

        // A missing key leaves typeTxt null, which equalsIgnoreCase never matches, so the method
        // returns null instead of a default type.
        String typeTxt = (String) data.get("serverConnectionType");
        ServerConnectionType[] types = ServerConnectionType.values();
        for (ServerConnectionType aType : types) {
            if (aType.name().equalsIgnoreCase(typeTxt)) {
                type = aType;
                break;
            }
        }

        return type;
    }

    /**
     * app version update status
     *
     * @return status
     */
    public static InfodeskAppUpdateStatus getAppUpdateStatus(){
        // Unknown codes also fall back to LATEST: "UPDATEREQUIRED" maps to UPDATE_REQUIRED, while
        // an unrecognised code or an absent key maps to LATEST.
        String status = getString("appVerStatus", InfodeskAppUpdateStatus.LATEST.code);
        InfodeskAppUpdateStatus[] statusArray = InfodeskAppUpdateStatus.values();

        for(InfodeskAppUpdateStatus appUpdateStatus : statusArray){
            if(appUpdateStatus.code.equalsIgnoreCase(status)){
                return appUpdateStatus;
            }
        }
        return InfodeskAppUpdateStatus.LATEST;
    }

    /**
     * Http heartbeat 사용 유무
     */
    public static boolean isUseHttpHeartbeat() {
        // True whenever the key exists, whatever value it holds.
        return hasKey("useHttpHeartbeat");
    }

    /**
     * player online 사용 유무
     */
    public static boolean isUsePlayerOnline() {
        return hasKey("usePlayerOnline");
    }

    /**
     * 화이트리스트 여부
     */
    public static boolean isWhitelist() {

        boolean isWhiteList = false;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data == null) {
            return isWhiteList;
        }

        Set<String> infodeskKeys = data.keySet();
        for (String infodeskKey : infodeskKeys) {
            // Unlike hasKey, the stored value itself decides, so it must be a non-null Boolean for
            // the cast and unboxing to succeed.
            if (infodeskKey.equalsIgnoreCase("isWhitelist")) {
                return (Boolean) data.get(infodeskKey);
            }
        }

        return isWhiteList;
    }

    /**
     * Gets app market url. Default market url on Google Play is 'market://details?id=packageName'
     *
     * @return the app market url id
     */
    public static String getMarketUrl(){
        String marketUrl = getString("marketUrl", null);
        if(TextUtils.isEmpty(marketUrl)){
            Activity currentActivity = CoreManager.getInstance().activity;
            if(currentActivity != null){
                if("googlePlay".equalsIgnoreCase(CoreManager.getInstance().config.getMarket())) {
                    String packageName = AppVersionUtil.getPackageName(currentActivity);
                    marketUrl = "market://details?id=" + packageName;
                }
            }
        }
        return marketUrl;
    }
    /**
     * Gets cs email.
     *
     * @return the cs email
     */
    public static String getCsEmail() {
        return getString("csEmail", null);
    }

    /**
     * Gets sns share url.
     *
     * @return the sns share url
     */
    public static String getSnsShareUrl(){
        return getString("snsShareUrl", null);
    }

    /**
     * 리치보드를 사용하는 경우 여기에서 체크해서 처리합니다.
     */
    public static boolean isGamesRichBoard(){
        // The default "Games" never equals "Games_Rich_Board", so a missing appCategory means
        // false.
        return "Games_Rich_Board".equalsIgnoreCase(getString("appCategory", "Games"));
    }

    /**
     * 앱 이용 연령
     */
    public static int getAgeLimit(){
        // Returns 0 when the key is missing or its value cannot be read as an integer.
        return getInt("ageLimit", 0);
    }

    /**
     * 퍼블리셔 Id
     */
    public static String getPublisherId(){
        return getString("publisherId", null);
    }

    /**
     * 개인정보 처리방침 버전
     */
    public static String getPolicyVer(){
        return getString("policyVer", null);
    }

    /**
     * 공지사항 페이지
     */
    public static String getNoticeUrl() {
        return getString("noticeUrl", null);
    }

    /**
     * 확률 정보 페이지
     */
    public static String getGachaOddsUrl() {
        return getString("gachaOddsUrl", null);
    }

    /**
     * 이벤트 당첨자 소식 페이지
     */
    public static String getEventWinnerUrl(){
        return getString("eventWinnerUrl", null);
    }

    /**
     * 이용약관 버전
     * */
    public static String getTermsOfServiceVer(){
        return getString("termsOfServiceVer", null);
    }

    /**
     * 이용약관 페이지
     */
    public static String getTermsOfServiceUrl() {
        return getString("termsOfServiceUrl", null);
    }

    /**
     * 약관 동의 페이지
     * */
    public static String getAgreementUrl() {
        return getString("agreementUrl", null);
    }


    /**
     * Returns the value of the first case-insensitive key match cast to String, so a key that is
     * present with a null value yields null rather than the default, and a non-string value makes
     * the cast throw.
     */
    public static String getString(String key, String defaultValue){
        String returnValue = defaultValue;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data != null) {
            Set<String> infodeskKeys = data.keySet();
            for (String infodeskKey : infodeskKeys) {
                if (infodeskKey.equalsIgnoreCase(key)) {
                    return (String)data.get(infodeskKey);
                }
            }
        }

        return returnValue;
    }

    /**
     * A Number is truncated by intValue (12.9 gives 12), a String is parsed with Integer.parseInt
     * ("12.5" fails and keeps the default), and any other type keeps the default; the first
     * matching key ends the search either way.
     */
    public static int getInt(String key, int defaultValue) {
        int returnValue = defaultValue;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data != null) {
            Set<String> infodeskKeys = data.keySet();
            for (String infodeskKey : infodeskKeys) {
                if (infodeskKey.equalsIgnoreCase(key)) {
                    Object objectValue = data.get(infodeskKey);
                    if(objectValue instanceof Number){
                        returnValue = ((Number) objectValue).intValue();
                    }else if (objectValue instanceof String){
                        try{
                            returnValue = Integer.parseInt((String) objectValue);
                        }catch(NumberFormatException ignore){
                        }
                    }
                    return returnValue;
                }
            }
        }
        return returnValue;
    }

    /**
     * Reads the value like getInt but as a long, then clamps it into min..max; with min 10 and max
     * 60, "5" gives 10, 100 gives 60, and "abc" with default 30 gives 30. Clamping happens only
     * when the key is found, so an absent key returns the default unclamped.
     */
    public static long getLongInRange(String key, long defaultValue, long min, long max) {
        long returnValue = defaultValue;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data != null) {
            Set<String> infodeskKeys = data.keySet();
            for (String infodeskKey : infodeskKeys) {
                if (infodeskKey.equalsIgnoreCase(key)) {
                    Object objectValue = data.get(infodeskKey);
                    if(objectValue instanceof Number){
                        returnValue = ((Number) objectValue).longValue();
                    }else if (objectValue instanceof String){
                        try{
                            returnValue = Long.parseLong((String) objectValue);
                        }catch(NumberFormatException ignore){
                        }
                    }

                    // The lower bound is tested first, so when min exceeds max a value below min
                    // becomes min and is never compared with max.
                    if (returnValue < min) {
                        returnValue = min;
                    } else if (returnValue > max) {
                        returnValue = max;
                    }
                    return returnValue;
                }
            }
        }
        return returnValue;
    }

    /**
     * Version level map.
     *
     * @param key the key
     * @return the map
     */
    public static Map<String, Long> getVersionLevels(String key){

        // Stays null when the map or key is missing or the value is not a JSONArray; an array with
        // no objects yields an empty map.
        Map<String, Long> levelMap = null;

        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data != null) {
            Set<String> infodeskKeys = data.keySet();
            for (String infodeskKey : infodeskKeys) {
                if (infodeskKey.equalsIgnoreCase(key)) {

                    Object infodeskValue = data.get(infodeskKey);
                    if(infodeskValue instanceof JSONArray){

                        levelMap = new HashMap<>();
                        JSONArray levelArray = (JSONArray) infodeskValue;
                        for(Object levelObject : levelArray){
                            if(levelObject instanceof JSONObject){
                                JSONObject levelJSONObject = (JSONObject) levelObject;
                                // Entries that are not JSON objects are skipped, and a later entry
                                // with the same version overwrites an earlier one. For example,
                                // [{"version":"1.2","level":3},{"version":"1.3"}] gives {1.2=3,
                                // 1.3=0}.
                                String version = (String)levelJSONObject.get("version");
                                long level = 0;
                                if(levelJSONObject.containsKey("level")){
                                    // A present level must be a Long for this cast; only a missing
                                    // level key falls back to 0.
                                    level = (Long) levelJSONObject.get("level");
                                }
                                levelMap.put(version, level);
                            }
                        }
                    }
                    // Returns on the first matching key even when its value was not an array, so
                    // later keys differing only in case are never examined.
                    return levelMap;
                }
            }
        }
        return levelMap;
    }
}
