/*
 * Supplies a HostnameVerifier that rejects empty hostnames and every host in a fixed list. All
 * other hosts go to the default HttpsURLConnection verifier.
 */
package com.dalteto.ocr.util;

import android.text.TextUtils;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CloudHostnameVerifier {

    // 不予通过校验的地址集合
    private static String[] blockedHosts = {"www.service-host.example"};

    /**
     * 返回主机名校验器
     */
    public static HostnameVerifier getHostnameVerifier() {
        // Each call returns a new verifier, and blockedHosts is read on every verify.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Null and empty hostnames both fail.
                if(TextUtils.isEmpty(hostname)) {
                    return false;
                }
                // 排除集合中的地址，其余主机名交由系统默认校验器校验
                return !Arrays.asList(blockedHosts).contains(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
