/*
 * Turns a picked media Uri into a file path in up to three steps. A file Uri gives its path
 * directly. Otherwise queryDataColumn asks the content resolver for the DATA column, and a
 * readable result is used. Failing that, copyToCache streams the content into a new cache file. A
 * failed query yields null and falls through to copying.
 */
package com.dradefen.cougard.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryUtil {
    private static final String TAG = "GalleryUtil";

    /**
     * File path of a picked gallery item. A content uri without a readable file path is copied
     * into the cache folder and that copy's path is returned; null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        // A path that exists in DATA but cannot be read also falls through to copying.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and a null cursor is skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column.
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.w(TAG, "Query media path failed: " + uri, e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The extension comes from the MIME type, e.g. image/jpeg gives jpg. An unknown type gives
        // a name without an extension.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(),
                "gallery_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; only the len bytes read into each chunk are
            // written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Copy media failed: " + uri, e);
            // Any read or write failure returns null to getPath's caller.
            return null;
        }
    }
}
