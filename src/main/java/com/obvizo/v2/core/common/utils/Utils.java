/*
 * Static helpers for string checks and blocking HTTP requests.
 */
package com.obvizo.v2.core.common.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Utils {

    public static boolean isStringValid(String string) {
        // Null, empty and whitespace-only strings such as "  " are invalid.
        return string != null && !string.trim().isEmpty();
    }

    /** Posts the JSON body (or gets, when null) and returns the answer; one that isn't 2xx throws. */
    public static String http(String url, String json) throws IOException {
        // Blocks the calling thread; DataManager calls it from its background executor.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps the status class: 204/100 is 2 and passes, 404/100 is 4 and
            // throws.
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException(url + " answered " + connection.getResponseCode());
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Runs on every path, including after a thrown exception, so the connection is always
            // closed.
            connection.disconnect();
        }
    }
}
