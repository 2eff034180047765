package com.ixlerel.dev16586.app793250;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up a live stream on its server's status page, 7.html beside the stream, whose body is one
 * line: current listeners, status, peak listeners, max listeners, unique listeners, bitrate and
 * the song title, separated by commas. Gives LookupResult.empty() when that fails.
 */
public class TrackLookup extends MetadataFetchTask<String> {

    /**
     * Told on the main thread: onError first when the lookup failed, with -1 when the server
     * cannot be reached, -2 when it gives no status page and -3 when its page is not one; then
     * onResult, with LookupResult.empty() after an error.
     */
    public interface ResultListener {
        void onResult(LookupResult result);

        void onError(String message, int code);
    }

    private final ResultListener listener;
    private String errorMessage;
    private int errorCode;

    public TrackLookup(MetadataFetchCallback callback) {
        super(callback);
        this.listener = null;
    }

    public TrackLookup(final ResultListener listener) {
        super(new MetadataFetchCallback() {
            @Override
            public void metadataFetchFinished(String url, LookupResult result) {
                listener.onResult(result);
            }
        });
        this.listener = listener;
    }

    @Override
    protected LookupResult doInBackground(String... urls) {
        url = urls[0];
        String page = url;
        try {
            final URL statusPage = new URL(new URL(url), "/7.html");
            page = statusPage.toString();
            final HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
            // the servers give their status page to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return fail("HTTP " + connection.getResponseCode() + " from " + page, -2);
                }
                final StringBuilder body = new StringBuilder();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                } finally {
                    reader.close();
                }
                final LookupResult result = parse(body.toString());
                return (result != null) ? result : fail("Not a status page: " + page, -3);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return fail("Unable to connect to " + page + ": " + e.getMessage(), -1);
        }
    }

    private LookupResult fail(String message, int code) {
        errorMessage = message;
        errorCode = code;
        return LookupResult.empty();
    }

    @Override
    protected void onPostExecute(LookupResult result) {
        if ((listener != null) && (errorMessage != null)) {
            listener.onError(errorMessage, errorCode);
        }
        super.onPostExecute(result);
    }

    /**
     * Null when the page is not a status page.
     */
    private static LookupResult parse(String page) {
        // the song title comes last and may hold commas itself
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            final LookupResult result = new LookupResult();
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            result.songTitle = fields[6].trim();
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
