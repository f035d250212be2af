/*
 * A full-screen dialog that loads a page in a WebView and reacts to the links the page follows.
 * prepare builds the WebView once, with JavaScript on, and starts a GET or a POST. Its
 * WebViewClient lets http and https load in place. It runs a registered ProtocolHandler on a pool
 * thread, and any other link ends the dialog with that link as resultValue. onCreate calls
 * prepare, so showing the dialog is enough to load the page.
 */
package com.teltarix.web;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.web.protocol.ProtocolHandler;

/**
 * A full-screen dialog holding a WebView. http and https links stay in the page, links registered
 * with WebAppHandlerManager go to their handler, and any other link becomes resultValue and
 * closes the dialog. Back closes it with an empty resultValue.
 */
public class WebDialog extends Dialog {

    public static class WebDialogOptions {
        boolean flag;

        public static class Builder {
            public final WebDialogOptions options = new WebDialogOptions();

            public Builder setFlag(boolean flag) {
                options.flag = flag;
                return this;
            }
        }
    }

    /**
     * Loaded by GET when postData is null, otherwise POSTed with postData as the body.
     */
    final String url;
    final byte[] postData;
    WebView webView;
    /**
     * Stays "" unless a link ends the dialog, so an empty value means no link was chosen.
     */
    String resultValue = "";

    public WebDialog(Activity activity, String url) {
        this(activity, url, null);
    }

    public WebDialog(Activity activity, String url, byte[] postData) {
        this(activity, url, postData, new WebDialogOptions());
    }

    /**
     * A full-screen black theme without a title bar, so the WebView fills the screen.
     */
    public WebDialog(Activity activity, String url, byte[] postData, WebDialogOptions options) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
        this.postData = postData;
    }

    /**
     * Builds the WebView and starts loading; a POST when postData is set. Runs on the UI thread, at
     * the latest when the dialog is first shown.
     */
    void prepare() {
        // Makes the call idempotent: calling it before show and again from onCreate keeps one
        // WebView and one load.
        if (webView != null) {
            return;
        }

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                String scheme = uri.getScheme();
                // Returning false lets the WebView load web links itself, so normal navigation
                // stays inside the dialog.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }

                ProtocolHandler handler;
                synchronized (WebAppHandlerManager.handlers) {
                    // The handler is keyed by scheme and host only, so the path and query of the
                    // link don't affect which handler runs.
                    handler = WebAppHandlerManager.handlers.get(WebAppHandlerManager.buildKey(scheme, uri.getHost()));
                }

                if (handler != null) {
                    // Run on a pool thread, since handlers run off the UI thread. The dialog stays
                    // open, and the handler's result is only logged.
                    ThreadPoolManager.runInThread(new ProtocolRunnable(null, handler, view, uri, new WebAppHandlerManager.Callback() {
                        @Override
                        public void onResult(KGResult<String> result) {
                            KGLogger.debug("WebDialog", "protocol result: " + result);
                        }
                    }));
                } else {
                    // The link is stored before dismiss, so code reacting to the dismissal can
                    // read it.
                    resultValue = link;
                    dismiss();
                }
                // True stops the WebView from loading any non-web link itself.
                return true;
            }
        });

        if (postData != null) {
            // postUrl sends postData as the request body of a POST.
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url);
        }
        setContentView(webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Showing the dialog is enough to build and load the page if prepare was not called
        // before.
        prepare();
    }
}
