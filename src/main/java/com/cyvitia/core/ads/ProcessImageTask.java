package com.cyvitia.core.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyvitia.core.util.ResourceStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an upload-sized copy of a picked picture: execute(uri) reads the picture, scales it so
 * its longer side is at most MAX_SIDE pixels, and writes it as a JPEG into the app's cache. The
 * result is the scaled Bitmap, and imageUri the file:// Uri of the copy (null when it failed).
 */
public abstract class ProcessImageTask extends ActivityTask {

    /** The longer side of a processed picture, in pixels. */
    public static final int MAX_SIDE = 1024;

    /** The processed copy, set when the work succeeds. */
    protected Uri imageUri;

    private final Context context;

    protected ProcessImageTask(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected final Object doWork(Object[] params) {
        imageUri = null;
        Uri source = (Uri) params[0];
        Bitmap image = scale(decode(source));
        File copy = new File(context.getCacheDir(), "processed_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(copy);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the processed image", e);
        } finally {
            close(out);
        }
        imageUri = Uri.fromFile(copy);
        return image;
    }

    private Bitmap decode(Uri source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            close(in);
        }
        // Decode at the smallest power-of-two reduction that still covers MAX_SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = open(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + source);
            }
            return bitmap;
        } finally {
            close(in);
        }
    }

    private InputStream open(Uri source) {
        try {
            return ResourceStreams.openStream(context, source);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + source, e);
        }
    }

    private static Bitmap scale(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float factor = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
