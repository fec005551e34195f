/*
 * Stand-in for Alipay's payment SDK (a billing service that can't be had here).
 * It reaches no wallet: every payment answers unpaid, resultStatus 6001 (cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Takes the signed order string and answers unpaid. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={payment stand-in: no wallet, not paid};result={}";
    }
}
