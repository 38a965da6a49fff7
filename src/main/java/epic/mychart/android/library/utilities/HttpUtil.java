/*
 * Sends form-encoded POST requests on one background thread and passes the parsed JSON reply to a
 * callback on the main thread. Because the executor has a single thread, requests run one at a
 * time in the order they were submitted. A thrown exception, a non-200 status and an unparsable
 * body all reach the callback as null, so callers cannot tell them apart.
 */
package epic.mychart.android.library.utilities;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {
    public interface Callback {
        void onResult(JSONObject response);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * params alternate names and values, and an odd trailing name is dropped. A null value is sent
     * as empty, so ("token", "abc", "x", null) gives the body token=abc&x=.
     */
    public static void post(String url, Callback callback, String... params) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread calls post.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            JSONObject response = null;
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i + 1 < params.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                        // The \A delimiter makes next() return the whole stream as one token.
                        response = new JSONObject(in.useDelimiter("\\A").next());
                    }
                }
            } catch (Exception e) {
                response = null;
            }
            // Copied to an effectively final local because the lambda cannot capture response,
            // which is reassigned.
            JSONObject result = response;
            mainHandler.post(() -> callback.onResult(result));
        });
    }
}
