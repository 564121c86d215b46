package com.netease.htprotect.device;

/**
 * One row read from the provider: value, status and expiry time.
 */
final class CursorRecord {
    String value;
    int status;
    long expiry;
}
