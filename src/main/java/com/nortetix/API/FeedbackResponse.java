/*
 * Holds a parsed reply to a feedback submission: a status code, a message and a feedback object
 * with the id of the saved entry.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("feedback")
    @Expose
    private Feedback feedback;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public static class Feedback {

        /**
         * A primitive int, so a missing id reads 0 and looks the same as an id of 0.
         */
        @SerializedName("id")
        @Expose
        private int id;

        public int getId() {
            return id;
        }

    }

}
