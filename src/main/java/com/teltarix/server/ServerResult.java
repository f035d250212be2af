/*
 * Attaches the originating request and response to a KeyBaseResult whose content is a JSONObject,
 * copying the given result's code, desc and content into a new map.
 */
package com.teltarix.server;

import com.teltarix.util.json.JSONObject;

public class ServerResult extends KeyBaseResult<JSONObject>
{
    private static final long serialVersionUID = -5054750715583937284L;

    public ServerRequest request;
    public ServerResponse response;

    private ServerResult(KeyBaseResult<?> result, ServerRequest request, ServerResponse response) {
        super(result);

        this.request = request;
        this.response = response;

        // On failure, desc is replaced by the string forms of request and response. A failure
        // built by fromResult therefore reads "null : null".
        if(!result.isSuccess())
            putValue("desc", this.request + " : " + this.response);
    }

    public static ServerResult fromResponse(ServerRequest request, ServerResponse response) {
        // response must be non-null, since its result field is read before construction.
        return new ServerResult(response.result, request, response);
    }

    public static ServerResult fromResult(KeyBaseResult<?> result) {
        return new ServerResult(result, null, null);
    }

    public static ServerResult fromResultWithRequest(KeyBaseResult<?> result, ServerRequest request) {
        return new ServerResult(result, request, null);
    }

    @Override
    public String toString() {
        if(isSuccess())
            return "ServerResult [request=" + (request != null ? request.requestUri : null) + "]";

        return "ServerResult [request=" + request + " ,toString()=" + super.toString() + "]";
    }
}
