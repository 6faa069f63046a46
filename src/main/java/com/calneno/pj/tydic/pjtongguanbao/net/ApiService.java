/*
 * Holds the service address and the operation names used by the SOAP calls. Each name is sent as
 * the request element and joined with NAMESPACE to form the SOAPAction. With "Result" appended, it
 * also names the reply element, so each name must match the server's operation exactly, case
 * included.
 */
package com.calneno.pj.tydic.pjtongguanbao.net;

/**
 * 接口地址与方法名
 */
public class ApiService {

    /** 服务地址，可由系统属性 pjtgb.service.url 指定 */
    public static String URL = System.getProperty("pjtgb.service.url",
            "http://127.0.0.1:8089/PJHGServices.svc");

    /**
     * Used both as the XML namespace of the request element and as the start of the SOAPAction
     * header.
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    // 用户与首页
    public static final String Login = "Login";
    public static final String IsBDICK = "IsBDICK";
    public static final String queryYZM = "queryYZM";
    public static final String FindPassword = "FindPassword";
    public static final String getDBTZ = "getDBTZ";
    public static final String getDBTZXX = "getDBTZXX";

    // 业务查询
    public static final String getSHGDTD = "getSHGDTD";
    public static final String QueryEntryByEntryId = "QueryEntryByEntryId";
    public static final String getEntryUnarrivedAfterDeclare = "getEntryUnarrivedAfterDeclare";

    // 业务办理
    public static final String PaperApply = "PaperApply";
    public static final String getPaperApply = "getPaperApply";
    public static final String SHGDYS_APPLY = "SHGDYS_APPLY";
    public static final String getSHGDYS_APPLY = "getSHGDYS_APPLY";
    public static final String getDATA_FILE = "getDATA_FILE";
    public static final String DZYYFK_List = "DZYYFK_List";
    public static final String DZYYFK_INFO = "DZYYFK_INFO";
    public static final String AddEntryAll = "AddEntryAll";
    public static final String SeachEntry = "SeachEntry";
    public static final String SeachEntryNew = "SeachEntryNew";
    public static final String EntryQS = "EntryQS";
    public static final String getENTRYID = "getENTRYID";

    // 关企互动
    public static final String getGQJHMX = "getGQJHMX";
    public static final String UpdateGQJHMX = "UpdateGQJHMX";
    public static final String AddGQJHQYSQ = "AddGQJHQYSQ";
    public static final String getGQJHQYSQ = "getGQJHQYSQ";
    public static final String getDZQS = "getDZQS";
    public static final String AddDZQS = "AddDZQS";
    public static final String AddSDzqs = "AddSDzqs";

    // 预约排队
    public static final String getYYSJ = "getYYSJ";
    public static final String AddPDYY = "AddPDYY";
    public static final String getPDYY = "getPDYY";
    public static final String getQDBGD = "getQDBGD";
    public static final String updatePDYY = "updatePDYY";
}
