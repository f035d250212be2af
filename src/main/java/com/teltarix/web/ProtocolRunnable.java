/*
 * Runs a protocol handler for a URI on whichever thread executes this runnable. The result is then
 * posted to the UI thread, so the callback always runs there.
 */
package com.teltarix.web;

import android.net.Uri;
import android.webkit.WebView;

import com.teltarix.KGResult;
import com.teltarix.core.UiThreadManager;
import com.teltarix.web.protocol.ProtocolHandler;

class ProtocolRunnable implements Runnable
{
    final WebAppHandlerManager manager;
    final ProtocolHandler handler;
    final WebView webView;
    final Uri uri;
    final WebAppHandlerManager.Callback callback;

    ProtocolRunnable(WebAppHandlerManager manager, ProtocolHandler handler, WebView webView, Uri uri, WebAppHandlerManager.Callback callback)
    {
        this.manager = manager;
        this.handler = handler;
        this.webView = webView;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // The result is held in a final local so that the inner Runnable can deliver it later.
        final KGResult<String> result = handler.handle(webView, uri);

        UiThreadManager.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(result);
            }
        });
    }
}
