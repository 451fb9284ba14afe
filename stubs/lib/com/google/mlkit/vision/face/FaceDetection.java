package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's FaceDetection (ML Kit needs Google Play services).
 */
public class FaceDetection {

    /** The platform detector used has no options to apply. */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
