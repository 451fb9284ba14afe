package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's Face (ML Kit needs Google Play services): one face found in an image.
 */
public class Face {

    Face() {
    }
}
