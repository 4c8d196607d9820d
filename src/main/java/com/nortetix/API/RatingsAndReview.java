/*
 * Holds one rating-and-review entry as Gson maps it from JSON by the @SerializedName keys. It has
 * getters only, so callers read values after parsing and cannot change them.
 * StationDetailsResponse.Data holds a list of these.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingsAndReview {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    /**
     * date stays the raw string from the server, with no parsing here.
     */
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

    public String getFullName() {
        return fullName;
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
