/*
 * Locates app image files on disk, turns them into Uri values, resolves Uri values back to paths,
 * and copies files. getFileUri finds the file through getFile, can recreate it empty, and wraps it
 * through getFileFromUri. getFileFromUri uses a FileProvider content Uri only on API 24
 * (VERSION_CODES.N) and up, and only when asked. Below API 24, files live in the public DCIM
 * directory rather than the app's private files folder.
 */
package com.dradefen.cougard.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static Uri getFileUri(String filename, Context context, boolean create, boolean useProvider) {
        Uri result = null;

        File f = getFile(filename, context);
        // With create, any existing file is deleted and a new empty one is made; if that throws,
        // the error is logged and a Uri is still returned. Without create, a missing file gives
        // null.
        if (create) {
            try {
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
            } catch (IOException e) {
                Log.e("FileUtils", "Can not create file: "+ f.getPath(), e);
            }
        } else {
            if (!f.exists()) {
                return result;
            }
        }

        result = getFileFromUri(context, f, useProvider);
        return result;
    }

    public static Uri getFileUri(String filename, Context context, boolean create) {
        return getFileUri(filename, context, create, false);
    }

    public static Uri getFileFromUri(Context context, File f, boolean useProvider) {
        Uri result;
        // The authority string must match a FileProvider declared for the app.
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside its
        // configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && useProvider) {
            result = FileProvider.getUriForFile(context,
                    "com.dradefen.cougard.fileprovider", f);
        } else {
            result = Uri.fromFile(f);
        }
        return result;
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;

        final String scheme = uri.getScheme();
        // No scheme, or a file scheme, uses the Uri path directly, and a content Uri is queried
        // for its DATA column. Any other scheme, an empty cursor or a missing column gives null.
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return path;
    }

    public static File getFile(String filename, Context context) {
        return getFile(filename, "images", context);
    }

    public static File getFile(String filename, String type, Context context) {
        File f;
        // On API 24 and up, the file sits in a type-named subfolder of the private files
        // directory; mkdir creates only that one level, as the files directory itself exists.
        // Below API 24, type is ignored and DCIM is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File dir = new File(context.getFilesDir(), type);
            if (!dir.exists()) {
                dir.mkdir();
            }
            f = new File(dir, filename);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            f = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath(),
                    filename);
        }
        return f;
    }

    public static String getFilePath(File f) {
        if (f == null) return "";
        // The path is prefixed as it is, with no encoding.
        return "file://" + f.getPath();
    }

    public static String getFilePath(String filename) {
        return "file://" + filename;
    }

    public static String getFilename(String fileurl) {
        String result = fileurl;
        // Only a slash after index 0 counts: "dir/a.jpg" gives "a.jpg", while "/a.jpg" comes back
        // unchanged.
        if (fileurl.lastIndexOf("/") > 0) {
            result = fileurl.substring(fileurl.lastIndexOf("/") + 1);
        }
        return result;
    }

    /**
     * Copies in 1 KiB chunks until read signals the end, and an existing dst is overwritten. The
     * nested finally blocks close the output first, and they still close the input when opening
     * the output fails.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

}
