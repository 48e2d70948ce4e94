/*
 * A ContentProvider over one in-memory SQLite database that each test fills with its own tables,
 * registered by Robolectric under whatever authority the test names. query records every cursor it
 * hands out, call adds a row to a media table, and the write methods change nothing.
 */
package com.lorvimex.androidplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a device provider (contacts, media) in tests: the Uri's last word names a table in
 * an in-memory database, and a trailing number selects that _id of the table named before it.
 */
public class TableProvider extends ContentProvider {
    /**
     * Created in onCreate; tests make tables and rows on it directly before running the code under
     * test.
     */
    public SQLiteDatabase db;
    /** Every cursor that query has handed out, so a test can see that each was closed. */
    public final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        // Example: a Uri ending in /emails reads the whole emails table with the caller's
        // selection and sort, while one ending in /media/5 ignores both and returns the media row
        // with _id 5.
        Cursor cursor = TextUtils.isDigitsOnly(last)
                ? db.query(segments.get(segments.size() - 2), projection, "_id = ?", new String[] {last}, null, null, null)
                : db.query(last, projection, selection, args, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    /** The media scanner: the file gets a row in "media" and comes back as its content Uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        Bundle out = new Bundle();
        // The media table must exist; insert returns -1 on failure, which then becomes the Uri's
        // last segment.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + db.insert("media", null, values)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
