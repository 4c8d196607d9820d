/*
 * Holds a parsed account-balance reply: Gson fills the status code, message and nested user object
 * from the JSON keys named in each @SerializedName, and callers read them only through getters.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountBalanceResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user")
    @Expose
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        @SerializedName("accountBalance")
        @Expose
        private Double accountBalance;

        public Double getAccountBalance() {
            return accountBalance;
        }

    }

}
