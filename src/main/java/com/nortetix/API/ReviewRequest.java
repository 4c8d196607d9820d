/*
 * Holds review fields for a station, with userId copied when the instance is built.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class ReviewRequest {

    public int userId = User.userId;
    public int stationId = 0;
    public int reviewId = 0;
    public int rating = 0;
    public String review = "";
}
