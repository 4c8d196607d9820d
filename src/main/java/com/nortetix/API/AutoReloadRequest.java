/*
 * Body for the POST autoReload call; accountId and userId are copied from User when the object is
 * constructed, not when it is sent.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class AutoReloadRequest {
    public int id = 0;
    public Double amount = 0.00;
    public Double recurringAmount = 0.00;
    public String cardNo = "";
    public Boolean flag = true;
    public String paymentId = "";
    public int accountId = User.accountId;
    public int userId = User.userId;
}
