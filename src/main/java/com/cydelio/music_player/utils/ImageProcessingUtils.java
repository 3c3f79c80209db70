/*
 * Turns an image stream into a downscaled Bitmap in two decodes: the first reads only the bounds,
 * and the second decodes with the chosen sample size. The stream is read to its end but not closed
 * here. Any failure returns null.
 */
package com.cydelio.music_player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageProcessingUtils {

    /**
     * Decodes the stream, sub-sampled by a power of two so that it stays at least width by height.
     */
    public static Bitmap decodePortraitBitmap(InputStream inputStream, int width, int height) {
        try {
            // The bytes are held in memory because both decodes need the same data and a stream
            // cannot be read twice.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // The size doubles while the next step still keeps both sides at least the target. For
            // a 4000x3000 image and a 1000x700 target, it stops at 4 because 4000/8 is 500, below
            // 1000, so decoding gives 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
