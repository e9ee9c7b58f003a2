/*
 * Saves a bitmap as a full-quality PNG file at a path, logging instead of throwing when the file
 * can't be opened or written.
 */
package com.bravano.vvportal.viewer.pdf.thumbnail;

import android.graphics.Bitmap;

import com.bravano.vvportal.logs.ErrorLogger;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ThumbnailWriter {

    private ThumbnailWriter() {
    }

    /**
     * Writes the bitmap as PNG at path; a null bitmap writes nothing.
     */
    public static void write(String path, Bitmap bitmap, String token) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 doesn't change the output; try-with-resources
            // closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }
}
