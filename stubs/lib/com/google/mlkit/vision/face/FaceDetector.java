package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's FaceDetector (ML Kit needs Google Play services): finds faces with the
 * platform's on-device android.media.FaceDetector, which has no performance modes. The work is done
 * on the calling thread; the returned task is already complete.
 */
public class FaceDetector {
    private static final int MAX_SIDE = 1024;
    private static final int MAX_FACES = 5;

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap bitmap = toDetectorBitmap(image.getBitmapInternal());
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES)
                    .findFaces(bitmap, found);
            List<Face> faces = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                faces.add(new Face());
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(new Exception("Face detection failed", e));
        }
    }

    /** The platform detector needs an RGB_565 bitmap of even width; large images are scaled down. */
    private static Bitmap toDetectorBitmap(Bitmap source) {
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(2, Math.round(source.getWidth() * scale) & ~1);
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }
}
