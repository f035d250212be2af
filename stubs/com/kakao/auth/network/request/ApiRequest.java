// Stand-in for the messenger SDK's ApiRequest (an outside SDK no registry serves).
package com.kakao.auth.network.request;

import com.kakao.network.multipart.Part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest {
    public abstract String getUrl();

    public abstract String getMethod();

    public abstract Map<String, String> getParams();

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public List<Part> getMultiPartList() {
        return new ArrayList<>();
    }

    protected static String createBaseURL(String authority, String path) {
        return "https://" + authority + "/" + path;
    }
}
