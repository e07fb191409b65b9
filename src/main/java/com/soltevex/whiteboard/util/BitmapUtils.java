/*
 * Loads image files as bitmaps. calculateInSampleSize picks a downsampling factor from measured
 * bounds, decodeSampledBitmapFromFile measures the file and then decodes it with that factor, and
 * rotateImageIfRequired turns a decoded bitmap upright using the file's EXIF orientation.
 */
package com.soltevex.whiteboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public final class BitmapUtils {
    /**
     * Uses the smaller of the rounded height and width ratios, so neither side shrinks far below
     * its request: 4000 x 3000 against 1000 x 1000 gives ratios 4 and 3, so 3. Images already
     * within both limits get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads dimensions into options; the second uses fresh options so
        // inJustDecodeBounds is off.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }

    public static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap,
                                               String bitmapPath) {
        int rotation = getRotation(context, bitmapPath);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // The source bitmap is recycled once the rotated copy exists, so callers must use
                // only the returned bitmap.
                bitmap.recycle();
                return rotatedBitmap;
            } catch (OutOfMemoryError ex) {
                Log.e("WB", "Out of memory while rotating image", ex);
            }
        }
        return bitmap;
    }

    private static int getRotation(Context context, String bitmapPath) {
        try {
            ExifInterface exif = new ExifInterface(bitmapPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Flipped, transposed, normal or missing orientations all map to 0, as does a read
            // failure.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException ex) {
            Log.e("WB", "Unable to determine image rotation", ex);
        }
        return 0;
    }
}
