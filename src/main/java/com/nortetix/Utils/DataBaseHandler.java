/*
 * Wraps a Context passed at construction and offers a savePayment(paymentId, status) entry point.
 */
package com.nortetix.Utils;

import android.content.Context;

public class DataBaseHandler {
    private Context context;

    public DataBaseHandler(Context context) {
        this.context = context;
    }

    public void savePayment(String paymentId, String status) {
    }
}
