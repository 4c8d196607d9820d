/*
 * Holds the signed-in user's profile, balance, token and address in static fields shared across
 * the app. set fills them from a UserResponse.User, turning null strings into empty ones and a
 * null language into "en". clear resets every field to its starting value. session reports whether
 * enough is present to count as logged in. profileImage and fullName format the name.
 */
package com.nortetix.Class;

import com.nortetix.API.UserResponse;

public class User {
    public static int userId = 0, accountId = 0;
    public static String firstName = "", lastName = "", email = "", language = "en";
    public static Double accountBalance = 0.00;
    public static String token = "";
    public static Address address = new Address();

    public static void clear() {
        userId = 0;
        accountId = 0;
        firstName = "";
        lastName = "";
        email = "";
        language = "en";
        accountBalance = 0.00;
        token = "";
        address = new Address();
    }

    /**
     * The address is built in a local and assigned last. When isSaveToken is false the current
     * token stays as it is; a null isSaveToken throws on unboxing.
     */
    public static void set(UserResponse.User user, Boolean isSaveToken) {
        Address address = new Address();
        address.addressId = user.getAddress().getAddressId();
        address.addressLine1 = (user.getAddress().getAddressLine1() == null)? "" : user.getAddress().getAddressLine1();
        address.addressLine2 = (user.getAddress().getAddressLine2() == null)? "" : user.getAddress().getAddressLine2();
        address.city = (user.getAddress().getCity() == null)? "" : user.getAddress().getCity();
        address.state = (user.getAddress().getState() == null)? "" : user.getAddress().getState();
        address.country = (user.getAddress().getCountry() == null)? "" : user.getAddress().getCountry();
        address.zipCode = (user.getAddress().getZipCode() == null)? "" : user.getAddress().getZipCode();
        address.countryCode = (user.getAddress().getCountryCode() == null)? "" : user.getAddress().getCountryCode();
        address.mobile = (user.getAddress().getPhone() == null)? "" : user.getAddress().getPhone();

        userId = user.getUserId();
        // getAccount, getProfile and getAddress must be non-null; only the string values get null
        // defaults.
        accountId = user.getAccount().getId();
        firstName = (user.getFirstName() == null)? "" : user.getFirstName();
        lastName = (user.getLastName() == null)? "" : user.getLastName();
        email = (user.getEmail() == null)? "" : user.getEmail();
        language = (user.getProfile().getLanguage() == null)? "en" : user.getProfile().getLanguage();

        accountBalance = user.getAccount().getAccountBalance();
        if (isSaveToken) {
            token = user.getToken();
        }

        User.address = address;
    }

    /**
     * True only when token, userId, email and the address mobile are all set. Any exception, such
     * as one from a null field, leaves the result false.
     */
    public static boolean session() {
        boolean isAvailable = false;
        try {
            isAvailable = (token.length() != 0 && userId != 0 && email.length() != 0 && address.mobile.length() != 0);
        } catch (Exception exception) {
        }

        return isAvailable;
    }

    /**
     * Initials from the first letters of the names, upper-cased: "sam" and "lee" give "SL", and an
     * empty last name gives just "S".
     */
    public static String profileImage() {
        String profileImage = "";

        if (firstName.length() > 0) {
            profileImage = firstName.substring(0, 1);
        }

        if (lastName.length() > 0) {
            profileImage += lastName.substring(0, 1);
        }

        return (profileImage == null)? "" : profileImage.toUpperCase();
    }

    /**
     * An empty last name returns the first name with no trailing space.
     */
    public static String fullName() {
        String name = firstName;
        if (lastName.length() > 0) {
            name += " " + lastName;
        }

        return name;
    }
}
