package com.rentatix.aurasmaplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.rentatix.skinned.templateapp4.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for the saved screenshots and videos.
 */
public final class ImageUtils {

    /**
     * Copies the source file to the target file, replacing the target.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream in = new FileInputStream(source);
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Draws the watermark drawable (0 = the default one, -1 = none) in the bottom right corner of a copy of the bitmap.
     */
    public static Bitmap watermark(Context context, Bitmap bitmap, int resId) {
        if (resId == -1) {
            return bitmap;
        }
        Drawable mark = context.getResources().getDrawable(resId == 0 ? R.drawable.rentatix_watermark : resId);
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mark.setBounds(result.getWidth() - mark.getIntrinsicWidth(), result.getHeight() - mark.getIntrinsicHeight(),
                result.getWidth(), result.getHeight());
        mark.draw(new Canvas(result));
        return result;
    }
}
