/*
 * Body for adding or updating feedback on a charging session.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class FeedbackRequest {
    public int userId = User.userId;
    public int feedbackId = 0;
    public int rating = 0;
    public String sessionId = "";
    public String comment = "";
}
