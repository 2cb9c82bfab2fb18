// Stand-in for the bundled game-stream client's box-art provider (the client itself is another product).
package com.limelight;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/** Serves content://poster.com.qiyi.video.cn/boxart/<uuid>/<appId>; the stand-in has no box art. */
public class PosterContentProvider extends ContentProvider {
    /**
     * Matches only boxart/<uuid>/<numeric id> URIs, and only to report their image/png type; query
     * gives null, and every insert, delete or update throws.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("poster.com.qiyi.video.cn", "boxart/*/#", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == 1 ? "image/png" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
