/*
 * Queries a content URI and returns one named column of the first row. It returns null when there
 * is no cursor or no row, or when the query, the column lookup or the read throws. The cursor is
 * closed in finally on every path.
 */
package com.netease.htprotect.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ProviderReader {

    public static String readProviderValue(Context context) {

        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(Uri.parse(ServiceInfoReader.decode(new char[]{}, "")), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow fails on a missing column; the catch turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(ServiceInfoReader.decode(new char[]{}, "")));
            }

        } catch (Exception e) {
        } finally {
            PackageUtils.closeQuietly(cursor);
        }

        return null;
    }

}
