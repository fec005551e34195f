/*
 * Replacement for the result parser of Alipay's demo code: splits
 * "resultStatus={..};memo={..};result={..}" into its three parts.
 */
package com.alipay.sdk.pay.demo;

public class PayResult {

    /**
     * The memo part is parsed past and dropped; this class has no getter for it.
     */
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, open).trim();
            String value = part.substring(open + 2, part.length() - 1);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
