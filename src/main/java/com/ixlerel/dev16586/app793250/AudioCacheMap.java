/*
 * Keeps each URL's CacheItem in a LinkedHashMap and guards every read and write with the map's own
 * lock, except createFilePath and getDirectory, which read no state. Getters fall back to
 * CacheItem.empty() for an unknown URL. Setters create the item through obtainItem, so any setter
 * can grow the map and evict an older entry. Status changes reach statusListener only through
 * fireStatusChanged, and only when the status really changes. load rebuilds a map by calling the
 * same setters that callers use.
 */
package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache's items by URL. It holds at most capacity items: adding one more drops the oldest,
 * whose stored file is deleted and reported to deleteListener. Saved to and loaded from a JSON
 * file in the app's private files.
 */
public class AudioCacheMap {

    public interface CacheDeleteListener {
        void onFileDeleted(String url, String path, boolean success);
    }

    /**
     * With capacity 0, each put pushes the size to 1, which is above 0, so removeEldestEntry drops
     * the new item at once and this map stays empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * The constructor never sets this, and load leaves it unset, so whoever owns the map has to
     * assign it to hear of status changes.
     */
    public AudioCacheManager.CacheStatusListener statusListener;
    public CacheDeleteListener deleteListener;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(int capacity, CacheDeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        // The default LinkedHashMap keeps insertion order, and putting a new value for an existing
        // key keeps that key's place, so eviction goes by first insertion, not by last use; e.g.
        // with capacity 2, putting a, b, c makes size 3, above 2, and a is dropped.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() > AudioCacheMap.this.capacity) {
                    // The file deletion is started before the entry leaves the map; the CacheItem
                    // still holds the path that deleteStoredFile read.
                    deleteStoredFile(eldest.getKey(), eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Only items marked stored with a non-empty path get a FileDeleteTask. deleteListener is read
     * when the task reports, so a listener assigned later still hears of the deletion.
     */
    private void deleteStoredFile(final String url, CacheItem item) {
        final String path = item.filePath;
        if (item.stored && path.length() > 0) {
            new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                @Override
                public final void onDeleteFinished(boolean deleted) {
                    if (deleteListener != null) {
                        deleteListener.onFileDeleted(url, path, deleted);
                    }
                }
            }).execute(path);
        }
    }

    /**
     * A URL seen for the first time gets a fresh item through put, which can evict the eldest
     * entry when the map is full.
     */
    private CacheItem obtainItem(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    private void fireStatusChanged(String url, CacheItem.CacheStatus before, CacheItem.CacheStatus after) {
        if (before != after && statusListener != null) {
            statusListener.onStatusChanged(url, after);
        }
    }

    /**
     * Takes in the other map's items. An item of the other map replaces this map's item for the
     * same URL, except that a stored item is not replaced by one that is not stored, so a
     * downloaded file is not forgotten.
     */
    public synchronized void merge(AudioCacheMap other) {
        // The entries are copied while holding other's lock, so other cannot change during the
        // copy. The CacheItem objects themselves are not copied, so after the merge both maps hold
        // the same instances.
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        for (Map.Entry<String, CacheItem> entry : entries) {
            CacheItem item = items.get(entry.getKey());
            // Stored here and not stored there: this map's item is kept. Not stored here, or
            // stored in both: the other map's item wins.
            if (item == null || !item.stored || entry.getValue().stored) {
                items.put(entry.getKey(), entry.getValue());
                // A URL that is new to this map is compared against NONE, so it is reported unless
                // the incoming status is NONE.
                fireStatusChanged(entry.getKey(), item != null ? item.status : CacheItem.CacheStatus.NONE, entry.getValue().status);
            }
        }
    }

    public synchronized boolean contains(String url) {
        return items.containsKey(url);
    }

    public synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return item != null && item.stored;
    }

    public synchronized void setCached(String url, boolean cached) {
        obtainItem(url).stored = cached;
    }

    /**
     * This is the live item, not a copy, so changes made through it skip the lock and
     * statusListener.
     */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheStatus getStatus(String url) {
        return getItem(url).status;
    }

    /**
     * Tells statusListener when the status changes.
     */
    public synchronized void setStatus(String url, CacheItem.CacheStatus status) {
        CacheItem item = obtainItem(url);
        // The old status is captured first so the listener is told only when the value differs.
        CacheItem.CacheStatus before = item.status;
        item.status = status;
        fireStatusChanged(url, before, status);
    }

    public synchronized String getFilePath(String url) {
        return getItem(url).filePath;
    }

    public synchronized void setFilePath(String url, String filePath) {
        CacheItem item = obtainItem(url);
        item.filePath = filePath;
        // fileName is always derived from the new path, so the two fields cannot drift apart.
        item.fileName = AudioCacheService.getFileName(filePath);
    }

    public synchronized String getFileName(String url) {
        return getItem(url).fileName;
    }

    public synchronized void setDownloadId(String url, int downloadId) {
        obtainItem(url).downloadId = downloadId;
    }

    public synchronized void setDownloadIdAndStatus(String url, int downloadId, CacheItem.CacheStatus status) {
        // The id is set before the status, so a listener that reacts to the status change already
        // sees the new id; the lock is reentrant, so the nested calls are fine.
        setDownloadId(url, downloadId);
        setStatus(url, status);
    }

    public synchronized void setPosition(String url, int position) {
        obtainItem(url).position = position;
    }

    /**
     * The file's path in getDirectory(): the name the URL gives, after the hash of the whole URL
     * so that two URLs ending in the same name do not share a file.
     */
    public String createFilePath(String url) {
        // guessFileName is given no Content-Disposition or MIME type, so it works the name out
        // from the URL alone.
        String name = Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    /**
     * The app's cache folder on external storage.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev16586.app793250/cache").getAbsolutePath();
    }

    /**
     * Writes the items to filename in the app's private files.
     */
    public synchronized void save(Context context, String filename) throws IOException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                json.put(entry.getKey(), new JSONObject()
                        .put("stored", item.stored)
                        .put("status", item.status.name())
                        .put("path", item.filePath)
                        .put("downloadId", item.downloadId)
                        .put("position", item.position));
            }
        } catch (JSONException e) {
            // JSON errors are wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier contents of the file.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads a map that save wrote, with no listeners; a missing file throws FileNotFoundException.
     */
    public static AudioCacheMap load(Context context, String filename) throws IOException {
        // The whole file is read into memory before parsing, so a truncated read never reaches the
        // JSON parser.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // The loaded map uses the default capacity, not the saved item count, so if the file holds
        // more entries than that, the earliest ones are evicted while loading, and their stored
        // files are deleted, with no listener to tell.
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Iterator<String> urls = json.keys();
            while (urls.hasNext()) {
                String url = urls.next();
                JSONObject fields = json.getJSONObject(url);
                // setCached comes first, so obtainItem creates the item before the other fields
                // are filled in; statusListener is still null here, so setStatus fires nothing.
                cacheMap.setCached(url, fields.getBoolean("stored"));
                cacheMap.setStatus(url, CacheItem.CacheStatus.valueOf(fields.getString("status")));
                cacheMap.setFilePath(url, fields.getString("path"));
                cacheMap.setDownloadId(url, fields.getInt("downloadId"));
                cacheMap.setPosition(url, fields.getInt("position"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return cacheMap;
    }
}
