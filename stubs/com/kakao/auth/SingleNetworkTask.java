// Stand-in for the messenger SDK's SingleNetworkTask (an outside SDK no registry serves).
package com.kakao.auth;

import android.net.Uri;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ResponseData;
import com.kakao.usermgmt.UserManagement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends nothing: answers each request at once by its URL path and params, for the test user. With no open
 * session 401. A talk feed: 200 with the feed_id sent; a badge post: 200, the badge_id kept; a badge
 * update: 200 for a kept badge_id. A talk post has status_code 0, or NOT_EXIST_KAKAOTALK_USER_CODE for a user
 * with no talk account, or INVALID_PARAM_CODE for a badge never posted. An image upload: 200 with
 * "images" holding a URL made of the image_type and the name of the existing file in part "file", else
 * 400. Any other path: 404.
 */
public class SingleNetworkTask {
    /**
     * Posted badge ids are static and never cleared, so they outlive each instance and carry over
     * across tests in one JVM; the real SDK sends the request, and the server keeps the badges.
     */
    private static final Set<String> badgeIds = new HashSet<>();

    public ResponseData requestApi(ApiRequest request) {
        if (!Session.getCurrentSession().isOpened()) {
            return new ResponseData(401, "{\"msg\":\"session not opened\"}");
        }
        Uri url = Uri.parse(request.getUrl());
        String path = url.getPath();
        try {
            JSONObject body = new JSONObject();
            if (path.endsWith("/kage/upload")) {
                for (Part part : request.getMultiPartList()) {
                    FilePart file = (FilePart) part;
                    if ("file".equals(file.getName()) && file.getFile().isFile()) {
                        String image = "https://" + url.getHost() + "/dn/" + url.getQueryParameter("image_type") + "/" + file.getFile().getName();
                        return new ResponseData(200, body.put("images", new JSONObject().put("original", image)).toString());
                    }
                }
                return new ResponseData(400, "{\"msg\":\"no file\"}");
            }
            String badgeId = request.getParams().get("badge_id");
            int statusCode = !UserManagement.talkUser ? ErrorCode.NOT_EXIST_KAKAOTALK_USER_CODE.getErrorCode() : 0;
            if (path.endsWith("/talk/profile/post/feed")) {
                body.put("feed_id", request.getParams().get("feed_id"));
            } else if (path.endsWith("/talk/profile/post/badge")) {
                if (statusCode == 0) {
                    badgeIds.add(badgeId);
                }
            } else if (path.endsWith("/talk/profile/update/badge")) {
                if (!badgeIds.contains(badgeId)) {
                    statusCode = ErrorCode.INVALID_PARAM_CODE.getErrorCode();
                }
            } else {
                return new ResponseData(404, "{\"msg\":\"unknown path\"}");
            }
            return new ResponseData(200, body.put("status_code", statusCode).toString());
        } catch (JSONException e) {
            return new ResponseData(500, "{\"msg\":\"" + e + "\"}");
        }
    }
}
