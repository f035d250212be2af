// Stand-in for the messenger SDK's ResponseData (an outside SDK no registry serves).
package com.kakao.network.response;

public class ResponseData {
    private final int httpStatusCode;
    private final String stringData;

    public ResponseData(int httpStatusCode, String stringData) {
        this.httpStatusCode = httpStatusCode;
        this.stringData = stringData;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getStringData() {
        return stringData;
    }
}
