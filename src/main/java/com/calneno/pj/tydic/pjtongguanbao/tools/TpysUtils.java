/*
 * Shrinks bitmaps, writes one to a fixed JPEG file on external storage, and reports a file's size
 * in megabytes as text. The three static methods share no state and can be called in any order.
 */
package com.calneno.pj.tydic.pjtongguanbao.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 图片压缩、保存与文件大小
 */
public class TpysUtils {

    private static final int MAX_SIDE = 1024;

    /**
     * 缩小图片（最长边不超过 1024），已够小时原样返回；仅当传入 null 时返回 null
     */
    public static Bitmap comp(Bitmap image) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int side = Math.max(w, h);
        if (side <= MAX_SIDE) {
            return image;
        }
        // Both sides are scaled by the same factor, so the aspect ratio holds. For example, a
        // 3000×2000 image gets scale 1024/3000 and comes out 1024×683.
        float scale = (float) MAX_SIDE / side;
        // Math.max(1, …) keeps a very thin image from rounding a side to 0. For example, 5000×1
        // would otherwise get height 0.
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        return scaled != null ? scaled : image;
    }

    /**
     * 保存为 <外部存储>/myPichgqyfj.jpg
     */
    public static void saveScalePhoto(Bitmap bitmap) {
        // Every call overwrites the same file. Any exception is printed and not rethrown, so the
        // caller cannot tell whether the file was written.
        File file = new File(Environment.getExternalStorageDirectory(), "myPichgqyfj.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件大小（MB，两位小数，不足 1 时无前导 0，如 ".25"；调用处补 "0"）
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        // A directory or a missing path counts as 0 bytes, which formats as ".00".
        long size = file.isFile() ? file.length() : 0;
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // 1048576 is the number of bytes in a megabyte, so a 262144-byte file gives 0.25,
        // formatted ".25". Locale.US keeps the decimal point a '.' whatever the device locale.
        return df.format((double) size / 1048576);
    }
}
