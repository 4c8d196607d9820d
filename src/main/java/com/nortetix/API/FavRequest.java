/*
 * Body for favourite: the current User.userId and a station id.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class FavRequest {
    public int userId = User.userId;
    public int stationId = 0;
}
