/*
 * Holds the JPush message permission name as one string constant for code to reference.
 */
package com.calneno.pj.tydic.pjtongguanbao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calneno.pj.tydic.pjtongguanbao.permission.JPUSH_MESSAGE";
    }
}
