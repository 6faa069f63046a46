/*
 * Decodes Base64 bytes through Android's Base64 with default flags.
 */
package com.calneno.pj.tydic.pjtongguanbao.tools;

/**
 * Base64 解码
 */
public class Base64 {

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
