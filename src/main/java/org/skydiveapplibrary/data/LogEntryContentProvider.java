package org.skydiveapplibrary.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.logbook2.JumpDao;

/**
 * Read-only provider of the jump summary rows shown in the jumps list. Every query returns
 * JumpDao.queryJumpSummaries; projection, selection and sort order are ignored.
 */
public class LogEntryContentProvider extends ContentProvider {
    /**
     * Must equal the authority declared for this provider in the manifest.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://org.skydiveapplibrary.data.logentrycontentprovider");

    /**
     * Kept for the provider's life: the summary cursor keeps its database open, so one helper
     * serves every query instead of a new connection per load.
     */
    private JumpDao jumpDao;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (jumpDao == null) {
            jumpDao = new JumpDao(getContext());
        }
        return jumpDao.queryJumpSummaries();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}
