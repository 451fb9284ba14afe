package com.dradefen.cougard.tool;

public class Version {

    /**
     * True when dotted version a is strictly newer than b, comparing the numbers part by part
     * ("1.10" is newer than "1.9"; a part counts by its leading digits, missing parts count as 0).
     */
    public static boolean compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            long numA = i < partsA.length ? toNumber(partsA[i]) : 0;
            long numB = i < partsB.length ? toNumber(partsB[i]) : 0;
            if (numA != numB) return numA > numB;
        }
        return false;
    }

    private static long toNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
        if (end == 0) return 0;
        try {
            return Long.parseLong(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
