// Stand-in for the messenger SDK's JSONObjectResponse (an outside SDK no registry serves).
package com.kakao.auth.network.response;

import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;

public abstract class JSONObjectResponse extends ApiResponse {
    protected final ResponseBody body;

    protected JSONObjectResponse(ResponseData responseData) throws ResponseBody.ResponseBodyException, ApiResponse.ApiResponseStatusError {
        this.body = new ResponseBody(responseData.getStringData());
    }
}
