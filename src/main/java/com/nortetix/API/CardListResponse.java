/*
 * Holds a parsed card-list reply: a status code, a message and the saved cards as shared Card
 * objects.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null rather than an empty list when the items key is absent.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<Card> items;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Card> getItems() {
        return items;
    }

}
