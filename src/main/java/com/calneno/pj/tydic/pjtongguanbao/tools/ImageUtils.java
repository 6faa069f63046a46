/*
 * Reads an image scaled down so its longest side is at most about 1280 px, and turns a Bitmap into
 * Base64 JPEG text. compressBitmap decodes twice: first the bounds only, then the pixels at a
 * power-of-two sample size.
 */
package com.calneno.pj.tydic.pjtongguanbao.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片读取压缩与 Base64 编码
 */
public class ImageUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * 按比例缩小读取图片（最长边不超过 1280）；uri 可为文件路径、file:// 或 content://，失败返回 null
     */
    public static Bitmap compressBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass returns no bitmap and just fills outWidth and outHeight; a
            // non-positive size means the stream was not an image.
            decode(context, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int side = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // The sample size doubles until the longest side fits: for 4000×3000 it goes 2, then
            // 4, giving 4000/4 = 1000 and a bitmap of about 1000×750.
            while (side / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return decode(context, uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a fresh stream on each call because the bounds pass used up the first one; a URI
     * without a scheme is read as a plain file path.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * 图片转 JPEG 后的 Base64 文本
     */
    public static String getEncodeBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 100, and NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }
}
