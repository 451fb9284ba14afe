package com.dradefen.cougard.presentation.photo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class PhotoUtils {
    private static final String TAG = "PhotoUtils";
    private static final String DEFAULT_API_URL = "https://api.dating-service.example/v1/";

    /**
     * Full URL of a server media file: {media url}{mediaType}/{ownerId}/{path}, for example
     * ".../media/1/123/abc.jpg" for user 123's photo "abc.jpg". Media types: 1 avatar or album
     * photo, 4 voice intro, 5 video, 7 chat photo, 8 moment image. Absolute URLs and local paths
     * are returned as they are, an empty path as "".
     */
    public static String getMediaUrl(String path, int mediaType, String ownerId) {
        if (CommonUtil.empty(path)) {
            return "";
        }
        if (isAbsolute(path)) {
            return path;
        }
        return getMediaBaseUrl() + mediaType + "/" + ownerId + "/" + path;
    }

    /**
     * Full URL of an image attached to a feedback: {media url}feedback/{image}.
     */
    public static String getFeedbackImageUrl(String image) {
        if (CommonUtil.empty(image)) {
            return "";
        }
        if (isAbsolute(image)) {
            return image;
        }
        return getMediaBaseUrl() + "feedback/" + image;
    }

    public static String getOwnAvatar() {
        Profile profile = UserInfoHolder.getInstance().getProfile();
        return getMediaUrl(profile.getHeadImage(), 1, profile.getId());
    }

    /**
     * Copies the image behind the uri into the app's file named targetFileName, replacing any
     * earlier one, and returns its path; null when the image cannot be read or written.
     */
    public static String parseImageUri(Context context, Uri uri, String targetFileName) {
        if (uri == null) {
            return null;
        }
        File target = FileUtils.getFile(targetFileName, context);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Copy image failed: " + uri, e);
            return null;
        }
        return target.getPath();
    }

    /**
     * The media URL comes from the system property "cougard.media.url"; without it, it is
     * "/media/" on the API host ("cougard.api.url", as NetworkService uses it). It always ends
     * with a slash.
     */
    private static String getMediaBaseUrl() {
        String url = System.getProperty("cougard.media.url");
        if (url == null) {
            URI api = URI.create(System.getProperty("cougard.api.url", DEFAULT_API_URL));
            url = api.getScheme() + "://" + api.getRawAuthority() + "/media/";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static boolean isAbsolute(String path) {
        return path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("file://") || path.startsWith("content://")
                || path.startsWith("/");
    }
}
