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

    public TrackLookup(MetadataFetchCallback callback) {
        super(callback);
    }

    @Override
    protected LookupResult doInBackground(String... urls) {
        url = urls[0];
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // the servers give their status page to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return LookupResult.empty();
                }
                final StringBuilder page = new StringBuilder();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        page.append(line);
                    }
                } finally {
                    reader.close();
                }
                return parse(page.toString());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return LookupResult.empty();
        }
    }

    private static LookupResult parse(String page) {
        // the song title comes last and may hold commas itself
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return LookupResult.empty();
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
            return LookupResult.empty();
        }
    }
}
