/*
 * WebDialog calls handle on a pool thread with its WebView and the link the page followed, and
 * only logs the result.
 */
package com.teltarix.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.teltarix.KGResult;

/**
 * Handles an in-page URI whose scheme and host were registered with WebAppHandlerManager. It runs
 * off the UI thread.
 */
public interface ProtocolHandler
{
    KGResult<String> handle(WebView webView, Uri uri);
}
