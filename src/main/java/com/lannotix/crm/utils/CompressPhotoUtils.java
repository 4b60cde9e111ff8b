/*
 * Prepares photos for upload in two steps: compressPhoto decodes a downsampled bitmap, and
 * saveBitmapFile writes a bitmap to a file as JPEG.
 */
package com.lannotix.crm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class CompressPhotoUtils {
    private static final int MAX_SIDE = 1280;

    /** 按比例缩小读取图片，长边不超过1280像素 */
    public static Bitmap compressPhoto(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, so no pixel memory is allocated while the
        // sample factor is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubling gives power-of-two factors. Example: for 4000x3000, 4000 and then 2000 exceed
        // 1280, so sample 4 yields a 1000x750 bitmap.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 以JPEG（质量80）保存到文件 */
    public static void saveBitmapFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
