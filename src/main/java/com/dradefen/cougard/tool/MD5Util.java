/*
 * Computes MD5 hex digests with a single static method.
 */
package com.dradefen.cougard.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits.
     */
    public static String getMD5_32(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a byte non-negative, e.g. -1 becomes 255 and prints as
                // ff. %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps a checked exception that
            // should not occur.
            throw new IllegalStateException(e);
        }
    }
}
