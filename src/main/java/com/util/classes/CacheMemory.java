package com.util.classes;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps kept in memory by name, the least recently used dropped first once the limit
 * is reached.
 */
public class CacheMemory {

    public enum MemoryLimit {
        MEMORY64(64); // megabytes

        final int megabytes;

        MemoryLimit(int megabytes) { this.megabytes = megabytes; }
    }

    private final LruCache<String, Bitmap> cache;

    public CacheMemory(MemoryLimit limit) {
        cache = new LruCache<String, Bitmap>(limit.megabytes * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount() / 1024; }
        };
    }

    public void put(Bitmap bitmap, String name) {
        if (bitmap != null && name != null) cache.put(name, bitmap);
    }

    public Bitmap getBitmap(String name) {
        return name == null ? null : cache.get(name);
    }
}
