package com.zentetec.android.zentetec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Number parsing for server replies and file helpers for pinned content.
 */
public class DataUtils {

    /** The number in the text, or 0 when it is missing or not a number. */
    public static long safeLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int safeInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Writes the stream to the file, making its folders. */
    public static void saveFile(InputStream in, File dest) throws NetworkRequest.NetworkException {
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            throw new NetworkRequest.NetworkException("Unable to save " + dest + ": " + e);
        }
    }

    /** Unpacks every entry below the folder. */
    public static void unzip(ZipInputStream zis, File destDir) throws NetworkRequest.NetworkException {
        try {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zis, out);
                    }
                }
            }
        } catch (IOException e) {
            throw new NetworkRequest.NetworkException("Unable to unzip into " + destDir + ": " + e);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
