/*
 * Single shared holder for the result callback that WebActivity reads when it starts.
 */
package com.teltarix.web;

import com.teltarix.ResultCallback;

public class WebAppState
{
    private static final WebAppState INSTANCE = new WebAppState();

    public static WebAppState getInstance()
    {
        return INSTANCE;
    }

    ResultCallback<String> callback = null;

    private WebAppState()
    {
    }
}
