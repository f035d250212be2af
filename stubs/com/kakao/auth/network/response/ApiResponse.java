// Stand-in for the messenger SDK's ApiResponse (an outside SDK no registry serves).
package com.kakao.auth.network.response;

public abstract class ApiResponse {
    public static class ApiResponseStatusError extends Exception {
    }
}
