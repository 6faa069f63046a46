package com.calneno.pj.tydic.pjtongguanbao.entity;

/**
 * 页面间共用的数据
 */
public class Constants {
    /** 与IC卡不符的报关单号 */
    public static String[] CWDH;
    /** 查询到的报关单号 */
    public static String[] CXBGD;
    /** 预约时间 */
    public static String[] data_yysj;
}
