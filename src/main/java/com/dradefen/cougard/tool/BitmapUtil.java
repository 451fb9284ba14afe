/*
 * Decodes image files into bitmaps near a requested size, undoes EXIF rotation, re-encodes bitmaps
 * as JPEG over a file, and runs ML Kit face detection. The upload path first reads only the image
 * bounds. It then picks a target size and sample factor, decodes, optionally rescales, and hands
 * the bitmap to compressToFile, which overwrites the source file. rotateBitmapFile and
 * readPublicUri both turn the EXIF orientation tag into degrees with getImageOrientation and
 * rotate with rotateBitmap. faceDetect(File) decodes the file and delegates to
 * faceDetect(InputImage), which reports through a JsonCallBack.
 */
package com.dradefen.cougard.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dradefen.cougard.JsonCallBack;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapUtil {
    private static final String TAG = "BitmapUtils";

    /**
     * Default bounds used by the one-argument compressBitmapFileForUpload.
     */
    public static final int MAX_BITMAP_WIDTH = 750;
    public static final int MAX_BITMAP_HEIGHT = 1334;

    public static void compressBitmapFileForUpload(File source) {
        compressBitmapFileForUpload(source, MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT);
    }

    /**
     * Scales by the larger of the two overshoot ratios, so both sides fit and the aspect is kept.
     * Example: 3000x2000 with bounds 750x1334 gives ratioW 4.0 and ratioH about 1.5. The ratio is
     * 4.0, the target 750x500 and inSampleSize 5, which the decoder rounds down to 4, decoding
     * straight to 750x500. An image already within bounds keeps ratio 0 and inSampleSize 1.
     */
    public static void compressBitmapFileForUpload(
            File source, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            Log.i(TAG, "source width: " + srcWidth + " height: " + srcHeight);

            double ratio = 0.0;
            if (srcWidth > maxWidth || srcHeight > maxHeight) {
                double ratioW = srcWidth * 1.0 / maxWidth;
                double ratioH = srcHeight * 1.0 / maxHeight;
                ratio = ratioW > ratioH ? ratioW : ratioH;
                srcHeight = (int) (srcHeight / ratio);
                srcWidth = (int) (srcWidth / ratio);
            }

            options.inJustDecodeBounds = false;
            options.outHeight = srcHeight;
            options.outWidth = srcWidth;
            options.inSampleSize = (int) ratio + 1;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(),
                    options);
            // The power-of-two sample can land above or below the target, and only a bitmap still
            // wider than the target is rescaled. For 1000x800, target 750x600 with sample 2
            // decodes to 500x400, which is kept as is.
            if (bitmap != null && bitmap.getWidth() > srcWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, srcWidth, srcHeight, true);
            }

            // write output with compress.
            compressToFile(bitmap, source);
        } catch (Exception e) {
            // Any failure is only logged. This includes a null decode, which makes compressToFile
            // throw before the file is opened, so the source file stays unchanged.
            Log.e(TAG, "Compress bitmap failed: " + e.getMessage());
        }
    }

    /**
     * Decodes with a sample factor one above the larger ratio and returns that bitmap without
     * further scaling, so the result only approximates reqWidth by reqHeight. Example: 3000x2000
     * with 300x300 gives ratio 10 and inSampleSize 11, rounded down to 8, which yields 375x250.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap compressBitmapFileToBitmap(
            File source, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        double ratioW = srcWidth * 1.0 / reqWidth;
        double ratioH = srcHeight * 1.0 / reqHeight;
        double ratio = Math.max(ratioW, ratioH);
        options.inJustDecodeBounds = false;
        options.outHeight = reqWidth;
        options.outWidth = reqHeight;
        options.inSampleSize = (int) ratio + 1;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(),
                options);

        return bitmap;
    }

    /**
     * Leaves the file untouched when EXIF can't be read or reports no rotation. Otherwise it
     * decodes the full image, rotates it and overwrites the file as JPEG, so the rotation ends up
     * in the pixels.
     */
    public static void rotateBitmapFile(File source) {
        // get image orientation.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(source.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rotate = getImageOrientation(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rotate != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            bitmap = rotateBitmap(bitmap, rotate);
            compressToFile(bitmap, source);
        }
    }

    /**
     * Rotates the bitmap by the given degrees.
     *
     * @param img  input bitmap.
     * @param rotate Degree of Rotation.
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap img, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Filtering is on for smoother resampling. A 90 or 270 degree turn swaps the sides, so
        // 400x300 becomes 300x400.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(),
                matrix, true);
    }

    /**
     * Opens the content URI read-only, decodes it, and reads EXIF from the same descriptor,
     * rotating when needed. Returns null if the URI can't be opened or decoded. The descriptor is
     * closed in finally on every path that opened it.
     */
    public static Bitmap readPublicUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);

                try {
                    ExifInterface exifInterface = new ExifInterface(fileDescriptor);
                    int orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotate = getImageOrientation(orientation);

                    if (rotate != 0) {
                        bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Encodes at JPEG quality 90 into memory first, then writes all bytes to target, replacing its
     * contents; a write failure is only printed.
     */
    public static void compressToFile(Bitmap bitmap, File target) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] uploadBytes = bos.toByteArray();

        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                out.write(uploadBytes);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh accurate-mode detector for each call and closes it in both listeners. The
     * callback gets result true with the face count when faces are found, and result false with
     * faces 0 when none are. On failure it gets result false with faces -1, so -1 separates an
     * error from an image without faces.
     */
    public static void faceDetect(InputImage image, final JsonCallBack callBack) {
        // High-accuracy face detection
        FaceDetectorOptions highAccuracyOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .build();

        final FaceDetector detector = FaceDetection.getClient(highAccuracyOpts);

        detector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // Task completed successfully
                                detector.close();
                                if (callBack != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("result", faces.size() > 0);
                                        jsonObject.put("faces", faces.size());
                                        callBack.process(jsonObject);
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Task failed with an exception
                                detector.close();
                                if (callBack != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("result", false);
                                        jsonObject.put("faces", -1);
                                        callBack.process(jsonObject);
                                    } catch (JSONException ee) {
                                    }
                                }
                            }
                        });
    }

    /**
     * A file that can't be decoded yields only result false, with no faces key, and detection is
     * skipped. Rotation 0 tells the detector the pixels are already upright, so EXIF orientation
     * is not applied here.
     */
    public static void faceDetect(File source, final JsonCallBack callBack) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());

        if (bitmap == null) {
            if (callBack != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", false);
                    callBack.process(jsonObject);
                } catch (JSONException e) {
                    Log.e(TAG, "Face detect error", e);
                }
            }

            return;
        }

        InputImage image = InputImage.fromBitmap(bitmap, 0);
        faceDetect(image, callBack);
    }

    /**
     * Maps the EXIF tag to degrees; normal, undefined and mirrored orientations all give 0, so
     * callers skip rotation for them.
     */
    public static int getImageOrientation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
