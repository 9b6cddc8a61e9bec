package com.telsalia.contacts.bean;

import java.util.Map;

/**
 * The result map of the Alipay PayTask.payV2: resultStatus "9000" = paid, memo = the reason shown otherwise.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
