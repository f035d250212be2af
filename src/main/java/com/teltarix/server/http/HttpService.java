/*
 * Runs blocking HTTP GET and POST requests on a ThreadPoolManager worker while the calling thread
 * waits on a ResultWaiter, then returns a KeyBaseResult. requestGet and requestPost follow the
 * same steps: check connectivity and the url, start executeGet or executePost in the pool, time
 * the call with a Stopwatch, log it through ApiCallLogger, store the result in the waiter and
 * release it. Both read the static timeoutMs, which setHttpTimeout changes for every later
 * request. That one value serves as the connect timeout, the read timeout and the caller's wait.
 * HTTPS connections get their hostname verifier and socket factory from ServerSecurityManager
 * through openSecureConnection.
 */
package com.teltarix.server.http;

import android.content.Context;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.log.ApiCallLogger;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerSecurityManager;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.StreamUtil;
import com.teltarix.util.Stopwatch;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpService {
    private static final String TAG = "HttpService";

    /**
     * Starting value of timeoutMs, 20 seconds; nothing here reassigns it.
     */
    private static int DEFAULT_TIMEOUT_MS = 20 * 1000;
    /**
     * Shared by all requests and read when each worker runs, so a setHttpTimeout call also reaches
     * requests still queued for a pool thread.
     */
    private static int timeoutMs = DEFAULT_TIMEOUT_MS;

    public enum HttpContentType {
        NONE, STRING
    }

    /**
     * Takes the timeout in seconds as text: "30" gives 30000 ms, and "0" or a negative number
     * gives Integer.MAX_VALUE. A null or empty string leaves the current value. Text that isn't an
     * integer throws NumberFormatException, which is caught and logged, and the value stays
     * unchanged.
     */
    public static void setHttpTimeout(String httpTimeoutSeconds) {
        try {
            if (!TextUtils.isEmpty(httpTimeoutSeconds)) {
                int timeout = Integer.parseInt(httpTimeoutSeconds);
                if (timeout > 0) {
                    timeoutMs = timeout * 1000;
                } else {
                    timeoutMs = Integer.MAX_VALUE;
                }

                KGLogger.debug(TAG, "Set Http Timeout: " + timeoutMs);
            }
        } catch (Exception e) {
            KGLogger.error(TAG, e.toString(), e);
        }
    }

    //region GET
    public static KeyBaseResult<Object> requestGet(final Context context, final String url, final Map<String, String> headers, final HttpContentType responseContentType) {

        // Returns 1001 when a Context is given and NetworkUtil reports no connection, 4000 for a
        // null or empty url, 2001 when the waiter holds no result after the wait, and 2002 if
        // anything here throws; otherwise it returns the worker's own result. A null context skips
        // the connectivity check.
        try {
            // Check Network State
            if (context != null && !NetworkUtil.isNetworkConnected(context)) {
                KGLogger.error(TAG, "Network is not connected in HttpService.requestGET");
                return KeyBaseResult.failure(1001);
            }

            if (TextUtils.isEmpty(url)) {
                return KeyBaseResult.failureWithDesc(4000, "url is null");
            }

            // The waiter carries the result from the worker thread back to this thread; the
            // Runnable sets the result before releasing, so it is in place when this method reads
            // waiter.result.
            final ResultWaiter waiter = ResultWaiter.create();

            ThreadPoolManager.runInThread(new Runnable() {
                @Override
                public void run() {

                    Stopwatch stopwatch = Stopwatch.start(url);

                    // The worker reads timeoutMs again here, so connect and read each get the full
                    // value, on top of any time spent queued.
                    KeyBaseResult result = executeGet(url, headers, responseContentType, timeoutMs);

                    stopwatch.stop();
                    KGLogger.verbose(TAG, "requestGET(" + url + ") duration: " + stopwatch.elapsed());

                    ApiCallLogger.log(stopwatch.name, result, stopwatch.elapsed());

                    waiter.setResult(result);
                    waiter.release();
                }
            });

            // Waits at most timeoutMs. If the worker hasn't finished by then, the request still
            // runs to the end on its thread, and its later result goes into a waiter that is no
            // longer read.
            waiter.await(timeoutMs);

            // A null here means the wait ended before the worker stored anything, so the caller
            // gets 2001.
            KeyBaseResult result = (KeyBaseResult) waiter.result;
            if (result != null) {
                return result;
            }

            return KeyBaseResult.failure(2001);
        } catch (Exception e) {
            KGLogger.error(TAG, e.toString(), e);
            return KeyBaseResult.failureWithDesc(2002, e.toString());
        }
    }

    /**
     * Opens the connection (HTTPS through openSecureConnection), applies the timeout and headers,
     * and maps the response. Only 200 counts as success, so 201 or 204 take the error branch. With
     * STRING the body is read from the input stream on 200 and from the error stream otherwise;
     * with NONE no body is read. Any exception becomes 2002 with its text.
     */
    private static KeyBaseResult<Object> executeGet(String url, Map<String, String> headers, final HttpContentType responseContentType, int timeout) {
        HttpURLConnection connection = null;
        KGLogger.verbose(TAG, "requestGET: " + url + " : " + headers + " : " + responseContentType);

        try {
            URL urlObj = new URL(url);

            if ("https".equalsIgnoreCase(urlObj.getProtocol())) {
                connection = openSecureConnection(urlObj);
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }

            // Set Connection Timeout
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // Set Request GET
            connection.setRequestMethod("GET");

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Set after the caller's headers so it replaces any Connection value they passed.
            connection.setRequestProperty("Connection", "close");

            // Set Input/Output
            connection.setDoOutput(false);

            // Always true: with false the JVM's HttpURLConnection (unlike Android's) throws in
            // getResponseCode and sends nothing; a NONE response body is simply not read.
            connection.setDoInput(true);

            // Check Response Code
            int responseCode = connection.getResponseCode();
            KGLogger.verbose(TAG, "[requestGET] responseCode = " + responseCode);

            // A non-200 response with STRING returns the status, message and error body through
            // KeyBaseResult.create; with NONE it returns only the status and message.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String responseMessage = connection.getResponseMessage();
                KGLogger.verbose(TAG, "[requestGET] responseMessage = " + responseMessage);

                if (responseContentType == HttpContentType.STRING) {
                    String contentString = StreamUtil.readString(connection.getErrorStream());
                    KGLogger.verbose(TAG, "[requestGET] content = " + contentString);

                    return KeyBaseResult.create(responseCode, responseMessage, contentString);
                }

                return KeyBaseResult.failureWithDesc(responseCode, responseMessage);
            } else {
                if (responseContentType == HttpContentType.STRING) {
                    String contentString = StreamUtil.readString(connection.getInputStream());
                    KGLogger.verbose(TAG, "[requestGET] content = " + contentString);
                    return KeyBaseResult.successWithContent(contentString);
                }

                return KeyBaseResult.success();
            }
        } catch (Exception e) {
            KGLogger.error(TAG, e.toString(), e);
            return KeyBaseResult.failureWithDesc(2002, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, including after an exception, so the connection is released
                // whichever branch returned.
                connection.disconnect();
            }
        }
    }
    //endregion

    //region POST
    public static KeyBaseResult<Object> requestPost(final Context context, final String url, final Map<String, String> headers, final String content, final HttpContentType responseContentType) {
        // Same checks, return codes and waiting as requestGet; only the worker differs, calling
        // executePost with the body.
        try {

            // Check Network State
            if (context != null && !NetworkUtil.isNetworkConnected(context)) {
                KGLogger.error(TAG, "Network is not connected in HttpService.requestPOST");
                return KeyBaseResult.failure(1001);
            }

            if (TextUtils.isEmpty(url)) {
                return KeyBaseResult.failureWithDesc(4000, "url is null");
            }

            final ResultWaiter waiter = ResultWaiter.create();

            ThreadPoolManager.runInThread(new Runnable() {
                @Override
                public void run() {
                    Stopwatch stopwatch = Stopwatch.start(url);

                    KeyBaseResult result = executePost(url, headers, content, responseContentType, timeoutMs);

                    stopwatch.stop();
                    KGLogger.verbose(TAG, "requestPOST(" + url + ") duration: " + stopwatch.elapsed());

                    ApiCallLogger.log(stopwatch.name, result, stopwatch.elapsed());

                    waiter.setResult(result);
                    waiter.release();
                }
            });

            waiter.await(timeoutMs);

            KeyBaseResult result = (KeyBaseResult) waiter.result;
            if (result != null) {
                return result;
            }

            return KeyBaseResult.failure(2001);
        } catch (Exception e) {
            KGLogger.error(TAG, e.toString(), e);
            return KeyBaseResult.failureWithDesc(2002, e.toString());
        }
    }

    /**
     * Differs from executeGet only in the method and the body: the body is sent when content is
     * non-empty, and a null or empty content sends a POST with no body.
     */
    private static KeyBaseResult<Object> executePost(String url, Map<String, String> headers, final String content, final HttpContentType responseContentType, int timeout) {
        HttpURLConnection connection = null;
        KGLogger.verbose(TAG, "requestPOST: " + url + " : " + headers + " : " + content + " : " + responseContentType);

        try {
            URL urlObj = new URL(url);
            if ("https".equalsIgnoreCase(urlObj.getProtocol())) {
                connection = openSecureConnection(urlObj);
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }

            // Set Connection Timeout
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // Set Request POST
            connection.setRequestMethod("POST");

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Overrides any Connection header from the caller, as executeGet does.
            connection.setRequestProperty("Connection", "close");

            // Set Input/Output
            // Always true: with false the JVM's HttpURLConnection (unlike Android's) throws in
            // getResponseCode and sends nothing; a NONE response body is simply not read.
            connection.setDoInput(true);

            // setDoOutput must be decided before getOutputStream is called. The body must be
            // written and closed before getResponseCode sends the request and reads the reply.
            if (TextUtils.isEmpty(content)) {
                connection.setDoOutput(false);
            } else {
                connection.setDoOutput(true);

                // Write Post Body
                PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                out.print(content);
                // Closing the writer also closes the connection's output stream, which ends the
                // body.
                out.close();
            }

            // Check Response Code
            int responseCode = connection.getResponseCode();
            KGLogger.verbose(TAG, "[requestPOST] responseCode = " + responseCode);

            if (responseCode != HttpURLConnection.HTTP_OK) {
                String responseMessage = connection.getResponseMessage();
                KGLogger.verbose(TAG, "[requestPOST] responseMessage = " + responseMessage);

                if (responseContentType == HttpContentType.STRING) {
                    String contentString = StreamUtil.readString(connection.getErrorStream());
                    KGLogger.verbose(TAG, "[requestPOST] content = " + contentString);

                    return KeyBaseResult.create(responseCode, responseMessage, contentString);
                }

                return KeyBaseResult.failureWithDesc(responseCode, responseMessage);
            } else {
                if (responseContentType == HttpContentType.STRING) {
                    String contentString = StreamUtil.readString(connection.getInputStream());
                    KGLogger.verbose(TAG, "[requestPOST] content = " + contentString);

                    return KeyBaseResult.successWithContent(contentString);
                }

                return KeyBaseResult.success();
            }
        } catch (Exception e) {
            KGLogger.error(TAG, e.toString(), e);
            return KeyBaseResult.failureWithDesc(2002, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    //endregion

    private static HttpURLConnection openSecureConnection(URL urlObj) throws Exception {
        // The verifier and socket factory are set on this connection object only, so other
        // HttpsURLConnection users keep the defaults; both are created again on each call from the
        // URL.
        final HttpsURLConnection secureConnection = (HttpsURLConnection) urlObj.openConnection();
        secureConnection.setHostnameVerifier(ServerSecurityManager.createHostnameVerifier(urlObj));
        secureConnection.setSSLSocketFactory(ServerSecurityManager.createSocketFactory());
        return secureConnection;
    }
}
