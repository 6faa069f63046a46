/*
 * Runs one SOAP call by method name and returns the reply text, or null on any failure.
 */
package com.calneno.pj.tydic.pjtongguanbao.net;

/**
 * 调用接口并返回结果 JSON 文本
 */
public class WebServiceUtils {

    /**
     * @return 接口返回的 JSON 文本，失败时为 null
     */
    public static String getWebSertviceJson(String method, String[] keys, Object[] values) {
        Webservice util = new Webservice();
        util.setMETHOD_NAME(method);
        util.setSOAP_ACTION(ApiService.NAMESPACE + "IPJHGServices/" + method);
        // Both setters must run before connect, which reads them.
        if (util.connect(keys, values) && util.getResult() != null) {
            return util.getResult().toString();
        }
        return null;
    }
}
