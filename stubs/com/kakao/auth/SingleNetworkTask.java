// Stand-in for the messenger SDK's SingleNetworkTask (an outside SDK no registry serves).
package com.kakao.auth;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.network.response.ResponseData;

/**
 * Sends nothing: with no open session every request is answered 401 at once.
 */
public class SingleNetworkTask {
    public ResponseData requestApi(ApiRequest request) {
        return new ResponseData(401, "{\"msg\":\"session not opened\"}");
    }
}
