/*
 * Gives each install a fixed random identifier. The first call ever writes a random UUID into a
 * file in the app's private files folder. Every process reads that file once and then caches the
 * text in a static field, and synchronization keeps concurrent first calls from racing.
 */
package com.zentetec.android.zentetec.gcm;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made at the first call and kept in the app's files: the same for the whole install.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    try (FileOutputStream out = new FileOutputStream(installation)) {
                        out.write(UUID.randomUUID().toString().getBytes());
                    }
                }
                try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
                    byte[] bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                    sID = new String(bytes);
                }
            } catch (IOException e) {
                // I/O failures become unchecked exceptions, and because sID stays null, the next
                // call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
