/*
 * Models a JSON reply that carries one review under data, with a numeric status and a message
 * beside it. Unlike RatingsAndReview, the data object has no fullName, so this shape cannot carry
 * the reviewer's display name.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no data key; the int fields inside read 0 when their own keys are
     * missing.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("userId")
        @Expose
        private int userId;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("rating")
        @Expose
        private int rating;
        @SerializedName("review")
        @Expose
        private String review;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getDate() {
            return date;
        }

        public int getRating() {
            return rating;
        }

        public String getReview() {
            return review;
        }

    }

}
