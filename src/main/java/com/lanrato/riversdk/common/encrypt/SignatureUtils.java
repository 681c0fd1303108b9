package com.lanrato.riversdk.common.encrypt;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sign input of a request: the fields except "sign", sorted by name, as name=value joined by
 * "&", followed directly by the secret key. Callers hash the result with Md5Encrypt.
 */
public class SignatureUtils {

    public static String sign(Map<String, String> params, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.append(secretKey == null ? "" : secretKey).toString();
    }
}
