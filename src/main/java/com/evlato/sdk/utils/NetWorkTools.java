/*
 * Sends every SDK HTTP POST on one daemon thread, so requests leave in the order they were
 * enqueued and never block the caller. enqueue hands the request to send. send opens the
 * connection, pointing it at the stored "server" setting when that setting exists. It then writes
 * the content type, headers and body, reads the status and body, and posts the matching callback
 * to the main looper. There is one instance per process, bound to the application context of the
 * first caller.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlato.sdk.core.SdkManager;
import com.evlato.sdk.http.HttpRequest;
import com.evlato.sdk.http.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests, one at a time and in order, on one background thread; callbacks run on
 * the main thread.
 */
public class NetWorkTools {
    /**
     * Used for both the connect phase and the read phase. A stalled request can therefore hold the
     * single thread for about 15 s in each phase before the next queued request starts.
     */
    private static final int TIMEOUT_MS = 15000;
    private static NetWorkTools instance;
    private final Context context;
    /**
     * With a single thread, each request finishes before the next one starts. Making the thread a
     * daemon means it does not keep the process's JVM alive on its own.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "evlato-net");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetWorkTools(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized ensures only one instance is created across threads. The context of the first
     * call is the one kept, and contexts passed later are ignored.
     */
    public static synchronized NetWorkTools getInstance(Context context) {
        if (instance == null) {
            instance = new NetWorkTools(context);
        }
        return instance;
    }

    /**
     * Returns false both when no network is active and when the active network is not connected.
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** POSTs the request; 2xx -> onSuccess(body), other status -> onError(message, status), I/O failure -> onError(message, -1). */
    public void enqueue(HttpRequest request, ResponseCallback callback) {
        // Returns at once; the request waits behind any earlier requests still queued on the
        // thread.
        executor.execute(() -> send(request, callback));
    }

    private void send(HttpRequest request, ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target(request.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Content-Type is set before the header map. A map entry with the same name replaces
            // it, because setRequestProperty overwrites.
            if (request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // doOutput is set only when there is a body. getOutputStream throws when doOutput is
            // false, and a POST without a body sends no content.
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone out yet, then blocks until the
            // status line arrives or the read timeout expires.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                String body = read(connection.getInputStream());
                deliver(callback, () -> callback.onSuccess(body));
            } else {
                // The error stream may be null or empty, and the status line's reason phrase is
                // used instead. For example, a 404 with no body may report "Not Found".
                String error = read(connection.getErrorStream());
                String message = TextUtils.isEmpty(error) ? connection.getResponseMessage() : error;
                deliver(callback, () -> callback.onError(message, status));
            }
        } catch (IOException e) {
            // Connection, timeout and stream failures all report status -1, which is not a valid
            // HTTP status. An exception without a message is reported by its class name.
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
            deliver(callback, () -> callback.onError(message, -1));
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, after the callback has only been posted;
                // the callback itself runs later on the main thread.
                connection.disconnect();
            }
        }
    }

    /** The request URL, sent to the "server" setting's scheme, host and port when that is set. */
    private URL target(String url) throws IOException {
        // The request URL is parsed first, so a malformed one fails as an IOException whatever the
        // setting holds.
        URL original = new URL(url);
        String server = SdkManager.getSetting(context, "server");
        if (TextUtils.isEmpty(server)) {
            return original;
        }
        URL base = new URL(server);
        // Only the scheme, host and port come from the setting; getFile keeps the path and query
        // of the request. For example, /v2/events?x=1 sent to host A with a setting of http, host
        // B, port 8080 goes to http on B, port 8080, path /v2/events?x=1. A path in the setting is
        // dropped, and a setting without a port gives -1, meaning the scheme's default port.
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), original.getFile());
    }

    /**
     * A null callback discards the result. Otherwise the call runs on the main thread after send
     * has finished and disconnected.
     */
    private void deliver(ResponseCallback callback, Runnable call) {
        if (callback != null) {
            mainHandler.post(call);
        }
    }

    /**
     * Reads the whole stream, decodes it as UTF-8 and closes it. A null stream gives null, which
     * send's error branch treats as an empty body.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream. Each chunk of up to 4096 bytes is appended as
            // it arrives.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
