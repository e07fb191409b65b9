/*
 * Copies a slice of a byte array, throwing if the range runs past its end.
 */
package com.soltevex.whiteboard.util;

public final class DataUtils {
    public static byte[] bytesInRange(byte[] bytes, int fromIndex, int length) {
        byte[] newBytes = new byte[length];
        for (int i = 0; i < length; i++) {
            newBytes[i] = bytes[i + fromIndex];
        }
        return newBytes;
    }
}
