package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's FaceDetector (ML Kit needs Google Play services): finds frontal faces
 * with the LBP cascade of {@link FrontalFaceCascade}, in plain Java, so it works wherever the
 * bitmap's pixels can be read. It has no performance modes. The work is done on the calling
 * thread; the returned task is already complete.
 */
public class FaceDetector {

    FaceDetector() {
    }

    /** Nothing to release: the stand-in detector holds no native resources. */
    public void close() {
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap bitmap = image.getBitmapInternal();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int count = FrontalFaceCascade.countFaces(pixels, width, height);
            List<Face> faces = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                faces.add(new Face());
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(new Exception("Face detection failed", e));
        }
    }
}
