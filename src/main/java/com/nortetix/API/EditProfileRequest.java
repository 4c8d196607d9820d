/*
 * Body for the PUT userDetails call; the constructor creates empty UserInfo and Address parts to
 * be filled.
 */
package com.nortetix.API;

import com.nortetix.Class.Address;
import com.nortetix.Class.UserInfo;

public class EditProfileRequest {
    public UserInfo userInfo;
    public Address address;

    public EditProfileRequest() {
        userInfo = new UserInfo();
        address = new Address();
    }
}
