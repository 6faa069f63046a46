/*
 * Sends one SOAP 1.1 request per connect call and keeps the reply. connect builds the envelope
 * from METHOD_NAME and the key/value pairs, then posts it to ApiService.URL with the SOAPAction
 * header. It scans the reply for the first element named METHOD_NAME plus "Result", and that
 * element's text becomes result. setMETHOD_NAME and setSOAP_ACTION must be called first.
 */
package com.calneno.pj.tydic.pjtongguanbao.net;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * SOAP 1.1 调用：把参数发往 ApiService.URL，取回 <方法名Result> 的文本
 */
public class Webservice {

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    private String METHOD_NAME;
    private String SOAP_ACTION;
    private Object result;

    public void setMETHOD_NAME(String METHOD_NAME) {
        this.METHOD_NAME = METHOD_NAME;
    }

    public void setSOAP_ACTION(String SOAP_ACTION) {
        this.SOAP_ACTION = SOAP_ACTION;
    }

    public Object getResult() {
        return result;
    }

    /**
     * 调用接口，成功取回结果时返回 true
     */
    public boolean connect(String[] keys, Object[] values) {
        // Cleared first so a failed call never leaves the previous call's result behind.
        result = null;
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            body.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
            body.append('<').append(METHOD_NAME).append(" xmlns=\"").append(ApiService.NAMESPACE).append("\">");
            for (int i = 0; i < keys.length; i++) {
                // A key with no matching value gets an empty element, and extra values are
                // ignored. Keys go in unescaped, so they must be valid element names.
                Object value = i < values.length ? values[i] : null;
                body.append('<').append(keys[i]).append('>');
                if (value != null) {
                    body.append(escape(value.toString()));
                }
                body.append("</").append(keys[i]).append('>');
            }
            body.append("</").append(METHOD_NAME).append("></s:Body></s:Envelope>");
            // The byte length, not the char count, is needed for fixed-length streaming, because
            // non-ASCII characters take several bytes in UTF-8.
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new java.net.URL(ApiService.URL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + SOAP_ACTION + "\"");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces on, getName returns the local name, so the match works whatever
                // prefix the server uses.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, "UTF-8");
                String resultTag = METHOD_NAME + "Result";
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && resultTag.equals(parser.getName())) {
                        // Only the first matching element is read; nextText returns its text
                        // content.
                        result = parser.nextText();
                        return true;
                    }
                }
            } finally {
                in.close();
            }
            // Reached when the reply contains no result element.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Escapes the five XML special characters so that values cannot break the envelope; "a<b & c"
     * becomes "a&lt;b &amp; c".
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
