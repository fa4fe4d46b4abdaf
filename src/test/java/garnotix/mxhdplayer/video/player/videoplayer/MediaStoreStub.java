/*
 * Keeps the media store's video rows in an in-memory SQLite table and serves them as a content
 * provider. It also shadows MediaScannerConnection so each scanned path is answered from that same
 * table. TestSupport.video adds rows through insert, and the app's code reads them back through
 * query. The scanner looks up the "_id" of the row whose "_data" equals the path, so a path must
 * be inserted before it is scanned. query and insert use the one "video" table whatever URI they
 * receive.
 */
package garnotix.mxhdplayer.video.player.videoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-side stand-in for the device's media store ("media" authority) and its media scanner. */
public class MediaStoreStub extends ContentProvider {
    /**
     * Opened in memory by SQLiteDatabase.create(null), so each provider instance that Robolectric
     * registers starts with an empty table.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Columns other than _id have no declared type, so SQLite keeps each value with the type
        // it was put in; _size, for example, arrives as a string from TestSupport.video.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data, bucket_display_name, date_modified, _size)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The URI is not consulted; selection and args pass straight to SQLite, which is how the
        // scanner's "_data = ?" lookup matches a row.
        return db.query("video", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 if the insert fails; the first row inserted on
        // EXTERNAL_CONTENT_URI comes back as that URI with /1 appended.
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The row is chosen by the URI's last segment, so a URI ending in /3 removes _id 3; the
        // count removed is returned, 0 if no row had that id.
        return db.delete("video", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The scanner answers each path with its media store row, as the device's does. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            for (String path : paths) {
                // The lookup goes through the content resolver, so it reaches whichever provider
                // is currently registered for the "media" authority.
                Cursor c = context.getContentResolver().query(media, new String[]{"_id"}, "_data = ?", new String[]{path}, null);
                // The path must already have a row: moveToFirst's result is not checked before
                // getLong reads column 0.
                c.moveToFirst();
                // The listener runs on the caller's thread before scanFile returns; for a row with
                // id 4 it receives EXTERNAL_CONTENT_URI with /4 appended.
                callback.onScanCompleted(path, ContentUris.withAppendedId(media, c.getLong(0)));
                c.close();
            }
        }
    }
}
