/*
 * Reads an Alipay auth response map. It keeps resultStatus as given and splits "result" on '&' and
 * then on the first '=' to pull out result_code and auth_code.
 */
package com.nordalin.asmr.alipay;

import java.util.Map;

/**
 * 支付宝授权结果：result 为 key=value&key=value 形式，含 result_code 与 auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 是否去掉值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // With no "result" entry, both codes stay null.
        if (result == null) {
            return;
        }
        // Example: with removeBrackets set, result_code="x"&auth_code="y" gives resultCode x and
        // authCode y.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            // Pieces without '=' are skipped.
            if (index < 0) {
                continue;
            }
            String value = pair.substring(index + 1);
            // The length check leaves a lone quote untouched.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Other keys are ignored; if a key repeats, the last one wins.
            switch (pair.substring(0, index)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
