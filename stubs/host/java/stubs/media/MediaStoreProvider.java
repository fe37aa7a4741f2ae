// Stand-in for the device's media store (authority "media"), which Robolectric lacks: host only.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Deletes the file whose path the "_data=?" selection names and returns the count removed (0 or
 * 1), as the media store does for a row it holds. Register it for the tests and the start command
 * with Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return 0;
        }
        File file = new File(selectionArgs[0]);
        return file.isFile() && file.delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
