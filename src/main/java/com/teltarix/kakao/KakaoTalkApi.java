/*
 * Posts KakaoTalk profile feeds and badges, and uploads images, through the Kakao SDK's
 * SingleNetworkTask, then turns each response into a KGResult. Each public method logs its input
 * and starts a Stopwatch. It then builds an ApiRequest subclass, runs it, and sorts the outcome. A
 * non-200 HTTP status becomes a result carrying that status as its code. A 200 response is read
 * for status_code, where 0 or 1 means success. Any exception becomes code 4001, and a finally
 * block records every call's result and elapsed time through KGResultUtil.writeClientApiCall.
 * postBadge and updateBadge share requestBadge, and UpdateBadgeRequest reuses PostBadgeRequest's
 * parameters with only a different URL.
 */
package com.teltarix.kakao;

import android.text.TextUtils;

import com.kakao.auth.SingleNetworkTask;
import com.kakao.auth.network.request.ApiRequest;
import com.kakao.auth.network.response.ApiResponse;
import com.kakao.auth.network.response.JSONObjectResponse;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.KGResultUtil;
import com.teltarix.util.Stopwatch;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @file KakaoTalkAPI
 *   - KakaoTalk API 기능들을 제공하는 클래스입니다.
 */

public class KakaoTalkApi {

    /**
     * 카카오톡 피드를 등록합니다.
     * 성공하면 응답의 feed_id 값을 반환합니다.
     */
    public static KGResult<String> postFeed(String feedId, String title, String description, String imageUrl,
                                            Map<String, String> execParams, String webUrl, Map<String, String> extras) {
        KGLogger.info("KakaoTalkAPI {", "postFeed: " + feedId + " : " + title + " : " + description + " : " + imageUrl + " : " + execParams + " : " + webUrl + " : " + extras);

        // The stopwatch starts before the try so the finally block can always stop it and report;
        // each path through try or catch sets result before that report.
        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.postFeed");
        KGResult<String> result = null;
        try {
            FeedRequest request = new FeedRequest(feedId, title, description, imageUrl, execParams, webUrl, extras);

            KGLogger.info("KakaoTalkAPI {", "requestFeed: " + request);
            SingleNetworkTask task = new SingleNetworkTask();
            // requestApi returns the ResponseData once the call completes; anything it throws goes
            // to the catch below and becomes 4001.
            ResponseData responseData = task.requestApi(request);

            KGLogger.info("KakaoTalkAPI {", "result: " + responseData.getStringData());

            KGResult<String> feedResult;
            // A non-200 status becomes the result code as it is, for example 401 gives code 401,
            // with the raw body in the description.
            if (responseData.getHttpStatusCode() != 200) {
                feedResult = KGResult.ofCodeAndDesc(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
            } else {
                // Building FeedResponse parses the body and can throw ResponseBodyException or
                // ApiResponseStatusError, which end up as 4001.
                FeedResponse feedResponse = new FeedResponse(responseData);
                // status_code 0, 1은 성공으로 처리
                if (feedResponse.getStatusCode() == 0 || feedResponse.getStatusCode() == 1) {
                    feedResult = KGResult.successWith(feedResponse.getFeedId());
                } else {
                    feedResult = KGResult.ofCodeAndDesc(feedResponse.getStatusCode(), responseData.getStringData());
                }
            }
            // Rewraps feedResult: a failure is copied with ofResult, and a success keeps the same
            // feed id as its content.
            if (!feedResult.isSuccess()) {
                result = KGResult.ofResult(feedResult);
            } else {
                result = KGResult.successWith(feedResult.getContent());
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            // Every exception in this method, whether from building the request, the network or
            // parsing, becomes code 4001 with the exception text.
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            // Runs on every exit, so each call is recorded with its final result and its timing.
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
        return result;
    }

    /**
     * 카카오톡 배지를 발급합니다.
     */
    public static KGResult<Void> postBadge(String badgeId, String title, String subTitle, Map<String, String> badgeImages,
                                           Map<String, String> execParams, String webUrl, Map<String, String> extras) {
        KGLogger.info("KakaoTalkAPI {", "postBadge: " + title + " : " + subTitle + " : " + badgeImages + " : " + execParams + " : " + webUrl + " : " + extras);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.postBadge");
        KGResult<Void> result = null;
        try {
            // The constructor can throw while serializing maps with JsonUtils.toJson; that is
            // reported as 4001 below.
            PostBadgeRequest request = new PostBadgeRequest(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);

            // requestBadge makes the HTTP call and checks status_code; a success carries no
            // content.
            KGResult<Void> badgeResult = requestBadge(request);

            if (!badgeResult.isSuccess()) {
                result = KGResult.ofResult(badgeResult);
            } else {
                result = KGResult.success();
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
        return result;
    }


    /**
     * 카카오톡 배지를 업데이트합니다.
     */
    public static KGResult<Void> updateBadge(String badgeId, String title, String subTitle, Map<String, String> badgeImages,
                                           Map<String, String> execParams, String webUrl, Map<String, String> extras) {
        KGLogger.info("KakaoTalkAPI {", "updateBadge " + title + " : " + subTitle + " : " + badgeImages + " : " + execParams + " : " + webUrl + " : " + extras);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.updateBadge");
        KGResult<Void> result = null;
        try {
            // Same flow as postBadge; only the request type changes, which selects the update
            // endpoint URL.
            UpdateBadgeRequest request = new UpdateBadgeRequest(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);

            KGResult<Void> badgeResult = requestBadge(request);

            if (!badgeResult.isSuccess()) {
                result = KGResult.ofResult(badgeResult);
            } else {
                result = KGResult.success();
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
        return result;
    }

    /**
     * 이미지 파일을 카카오에 업로드합니다.
     * 성공하면 응답의 images 중 첫 번째 이미지 URL을 반환합니다.
     */
    public static KGResult<String> uploadKageImage(String imageType, File imageFile) {
        KGLogger.info("KakaoTalkAPI {", "uploadKageImage " + imageType + " : " + imageFile);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.uploadKageImage");
        KGResult<String> result = null;
        try {
            // Validation failures return 4000 from inside the try, so the finally block still
            // records them with the stopwatch.
            if (TextUtils.isEmpty(imageType)) {
                result = KGResult.ofCodeAndDesc(4000, "imageType is null");
                return result;
            }
            // A null imageFile throws here, and the catch reports it as 4001.
            if (!imageFile.exists()) {
                result = KGResult.ofCodeAndDesc(4000, "imageFile is not exist: " + imageFile);
                return result;
            }
            KageImageUploadRequest request = new KageImageUploadRequest(imageType, imageFile);

            SingleNetworkTask task = new SingleNetworkTask();
            ResponseData responseData = task.requestApi(request);

            KGLogger.info("KakaoTalkAPI {", "KageImageUploadRequest: " + responseData.getStringData());

            if (responseData.getHttpStatusCode() != 200) {
                result = KGResult.ofCodeAndDesc(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
            } else {
                // The whole body is parsed with JsonUtils; a top-level value that is not an object
                // fails the cast and becomes 4001.
                JSONObject jsonObject = (JSONObject)JsonUtils.parse(responseData.getStringData());
                if (jsonObject.containsKey("images")) {
                    // "images" is expected to be a map whose values are image URL strings; its
                    // keys are not used.
                    Map<?, ?> images = (Map) jsonObject.get("images");
                    KGLogger.info("KakaoTalkAPI {", "images: " + images);

                    // The values are copied into a list to take the first one, so "first" follows
                    // the map's own iteration order.
                    List<String> values = new ArrayList<>((Collection<String>) images.values());
                    if (values.isEmpty()) {
                        // Both an empty images map and a missing "images" key give code 2003 with
                        // the raw body.
                        result = KGResult.ofCodeAndDesc(2003, responseData.getStringData());
                    } else {
                        String imageUrl = values.get(0);
                        result = KGResult.successWith(imageUrl);
                    }
                } else {
                    result = KGResult.ofCodeAndDesc(2003, responseData.getStringData());
                }
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
        }
        return result;
    }

    /**
     * Shared by postBadge and updateBadge; since UpdateBadgeRequest is a PostBadgeRequest, one
     * signature serves both. It uses the same HTTP and status_code rules as postFeed. Network and
     * parse failures are thrown, and the callers turn them into 4001.
     */
    private static KGResult<Void> requestBadge(PostBadgeRequest request) throws Exception {
        KGLogger.info("KakaoTalkAPI {", "requestBadge: " + request);

        SingleNetworkTask task = new SingleNetworkTask();
        ResponseData responseData = task.requestApi(request);

        KGLogger.info("KakaoTalkAPI {", "result: " + responseData.getStringData());

        if (responseData.getHttpStatusCode() != 200) {
            return KGResult.ofCodeAndDesc(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
        } else {
            BadgeResponse badgeResponse = new BadgeResponse(responseData);
            // status_code 0, 1은 성공으로 처리
            if (badgeResponse.getStatusCode() == 0 || badgeResponse.getStatusCode() == 1) {
                return KGResult.success();
            }
            return KGResult.ofCodeAndDesc(badgeResponse.getStatusCode(), responseData.getStringData());
        }
    }

    /**
     * Form parameters are built once in the constructor, and getParams hands back that same map
     * each time.
     */
    static class FeedRequest extends ApiRequest  {

        private final Map<String, String> params = new HashMap<>();

        public FeedRequest(String feedId, String title, String description, String imageUrl,
                           Map<String, String> execParams, String webUrl, Map<String, String> extras) throws Exception {
            // The four core fields are always put, even when null. Optional fields are added only
            // when non-null, and maps are sent as JSON strings.
            params.put("feed_id", feedId);
            params.put("title", title);
            params.put("description", description);
            params.put("image", imageUrl);
            if (execParams != null) {
                params.put("exec_params", JsonUtils.toJson(execParams));
            }
            if (webUrl != null) {
                params.put("web_url", webUrl);
            }
            if (extras != null) {
                params.put("extras", JsonUtils.toJson(extras));
            }
        }

        @Override
        public String getUrl() {
            // createBaseURL, from ApiRequest, builds the endpoint from host and path.
            return createBaseURL("kapi.kakao.com", "v1/api/talk/profile/post/feed");
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            // This text is what the requestFeed log line prints.
            return "KakaoTalkFeedRequest [getMethod()=" + getMethod() + ", getUrl()="
                    + getUrl() + ", getParams()=" + getParams() + "]";
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * JSONObjectResponse parses the response body when constructed; the getters below read
     * this.body.
     */
    static class FeedResponse extends JSONObjectResponse {

        protected FeedResponse(ResponseData responseData) throws ResponseBody.ResponseBodyException, ApiResponse.ApiResponseStatusError {
            super(responseData);
        }

        /**
         * A missing feed_id gives an empty string, so a successful postFeed can carry "" as its
         * content.
         */
        final String getFeedId() {
            try {
                return this.body.getString("feed_id");
            } catch (ResponseBody.ResponseBodyException e) {
                return "";
            }
        }

        /**
         * A missing status_code gives 2003, which is neither 0 nor 1, so the call is treated as
         * failing with code 2003.
         */
        final int getStatusCode() {
            try {
                return this.body.getInt("status_code");
            } catch (ResponseBody.ResponseBodyException e) {
                return 2003;
            }
        }
    }

    /**
     * Holds the badge form parameters; UpdateBadgeRequest inherits them unchanged.
     */
    static class PostBadgeRequest extends ApiRequest  {

        private final Map<String, String> params = new HashMap<>();

        public PostBadgeRequest(String badgeId, String title, String subTitle, Map<String, String> badgeImages,
                                Map<String, String> execParams, String webUrl, Map<String, String> extras) throws Exception {
            params.put("badge_id", badgeId);
            params.put("title", title);
            // sub_title is left out when null or empty, while title and badge_id are always put.
            if (!TextUtils.isEmpty(subTitle)) {
                params.put("sub_title", subTitle);
            }
            // badge_images is always included, serialized to a JSON string.
            params.put("badge_images", JsonUtils.toJson(badgeImages));

            if (execParams != null) {
                params.put("exec_params", JsonUtils.toJson(execParams));
            }
            if (webUrl != null) {
                params.put("web_url", webUrl);
            }
            if (extras != null) {
                params.put("extras", JsonUtils.toJson(extras));
            }
        }

        @Override
        public String getUrl() {
            return createBaseURL("kapi.kakao.com", "v1/api/talk/profile/post/badge");
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "KakaoTalkBadgeRequest [getMethod()=" + getMethod() + ", getUrl()="
                    + getUrl() + ", getParams()=" + getParams() + "]";
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Sends the same parameters as PostBadgeRequest; only the endpoint path differs.
     */
    static class UpdateBadgeRequest extends PostBadgeRequest {

        public UpdateBadgeRequest(String badgeId, String title, String subTitle, Map<String, String> badgeImages,
                       Map<String, String> execParams, String webUrl, Map<String, String> extras) throws Exception {
            super(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
        }

        @Override
        public String getUrl() {
            return createBaseURL("kapi.kakao.com", "v1/api/talk/profile/update/badge");
        }
    }

    /**
     * Reads status_code the same way FeedResponse does, with 2003 when the field is missing.
     */
    static class BadgeResponse extends JSONObjectResponse {

        protected BadgeResponse(ResponseData responseData) throws ResponseBody.ResponseBodyException, ApiResponse.ApiResponseStatusError {
            super(responseData);
        }

        final int getStatusCode() {
            try {
                return this.body.getInt("status_code");
            } catch (ResponseBody.ResponseBodyException e) {
                return 2003;
            }
        }
    }

    /**
     * Builds a multipart upload with one file part named "file". Its form parameter map stays
     * empty, and the image type travels in the query string instead.
     */
    static class KageImageUploadRequest extends ApiRequest  {

        private final Map<String, String> params = new HashMap<>();
        private final List<Part> parts = new ArrayList<>();
        private final String imageType;

        public KageImageUploadRequest(String imageType, File imageFile) {
            this.parts.add(new FilePart("file", imageFile));
            this.imageType = imageType;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = super.getHeaders();
            // Sets Content-Type on the map returned by super.getHeaders() before returning it.
            headers.put("Content-Type", "form-data");
            return headers;
        }

        @Override
        public String getUrl() {
            // Uses an absolute URL on a different host rather than createBaseURL; imageType is
            // appended as given, without encoding.
            return "https://game-api.kakao.com/playgame/v2/kage/upload?image_type=" + this.imageType;
        }

        @Override
        public Map<String, String> getParams() {
            return this.params;
        }

        @Override
        public List<Part> getMultiPartList() {
            return this.parts;
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }
}
