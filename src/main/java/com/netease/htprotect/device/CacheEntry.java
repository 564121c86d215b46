package com.netease.htprotect.device;

/**
 * A cached provider value under its key, with its expiry time and status.
 */
public final class CacheEntry {
    public final String key;
    public String value;
    public long expiry;
    public int status;

    public CacheEntry(String key) {
        this.key = key;
    }
}
