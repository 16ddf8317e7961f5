package com.mivorio.dev230101.app279706;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache: a map from key to CacheItem, kept in one of the app's private files as a JSON
 * object with an object for each key.
 */
public class AudioCacheMap {
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

    /**
     * Reads the map from the app's private file. A missing file throws FileNotFoundException and a
     * malformed one IOException. Once the handle is cancelled it stops and leaves the map as it was.
     */
    public void loadFromFile(Context context, String filename, CancelHandle cancelHandle) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[4096];
            int count;
            while (!cancelHandle.isCancelled() && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (cancelHandle.isCancelled()) {
            return;
        }

        Map<String, CacheItem> loaded = new HashMap<String, CacheItem>();
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.path = entry.optString("path", null);
                item.cached = entry.getBoolean("cached");
                if (!entry.isNull("downloadState")) {
                    item.downloadState = CacheItem.DownloadState.valueOf(entry.getString("downloadState"));
                }
                loaded.put(key, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("malformed audio cache file " + filename, e);
        }
        items.putAll(loaded);
    }

    /**
     * Writes the whole map to the app's private file, unless the handle is cancelled first.
     */
    public void saveToFile(Context context, String filename, CancelHandle cancelHandle) throws IOException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                JSONObject itemJson = new JSONObject();
                itemJson.put("path", item.path);
                itemJson.put("cached", item.cached);
                itemJson.put("downloadState", item.downloadState);
                json.put(entry.getKey(), itemJson);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (cancelHandle.isCancelled()) {
            return;
        }

        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public void setPath(String key, String path) {
        getItem(key).path = path;
    }

    public void setCached(String key, boolean cached) {
        getItem(key).cached = cached;
    }

    public void setDownloadState(String key, CacheItem.DownloadState downloadState) {
        getItem(key).downloadState = downloadState;
    }

    private CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }
}
