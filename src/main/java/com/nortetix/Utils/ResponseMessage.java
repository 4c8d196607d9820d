/*
 * Holds the response message texts as plain string constants, grouped by topic. Among them are
 * record and account lookups, station and port availability, and promo codes. Others cover phone
 * and email conflicts, passwords, payment steps, verification, RFID cards and invalid request
 * parameters. No logic is attached; the class only names these texts for other code to use.
 */
package com.nortetix.Utils;

public class ResponseMessage {

    /**
     * Each value is an exact literal. Changing its text changes what every comparison against the
     * constant matches.
     */
    public static String RECORD_NOT_FOUND = "Record Not Found";
    public static String USER_DISABLED = "User is disabled";
    public static String UNAUTHORIZED_ACCESS = "Unauthorized Access";
    public static String EMAIL_NOT_EXIST = "Email Id Not Exist";
    public static String ACCOUNT_NOT_EXIST = "Account Id Not Exist";
    public static String STATION_ALREADY_INUSE = "Station Already In Use";
    public static String STATION_ID_ALREADY_EXISTS = "Station ID Already Exists";
    public static String STATION_ID_NOT_EXISTS = "Station Id Not Exist";
    public static String INVALID_STATION_ID = "Invalid Station Id";
    public static String INVALID_PROMOCODE = "Invalid PromoCode";
    public static String PROMOCODE_ALREADY_USED = "Promocode Already Used";
    public static String EMAIL_EXIST = "Email Already Exists";
    public static String PHONE_NUMBER_EXIST = "Phone Number Already Exists";
    public static String PHONE_NUMBER_ALREADY_INUSE = "Phone Number Already In Use";
    public static String PHONE_NUMBER_ALREADY_REGISTERED = "Phone Number Already Registered";
    /**
     * The text is kept exactly as written, since any match against it compares the full string.
     */
    public static String INVALID_PASSWORD = "Invaild Password";
    public static String INSUFFICIENT_BALANCE = "Insufficient Balance";
    public static String CARD_EXISTS_IN_AUTO_RELOAD = "Card Exists In AutoReload";
    public static String REVIEW_ALREADY_EXISTS = "Review Already Exists";
    public static String FEEDBACK_ALREADY_EXISTS = "Feedback Already Exists";
    public static String INVALID_ORG_ID = "Invalid OrgId";
    public static String PORT_NOT_AVAILABLE = "Port Not Available";
    public static String PORT_RESERVED = "Port Reserved";
    public static String AMOUNT_REVERSED = "Amount Reversed";
    /**
     * These two texts are whole sentences rather than short codes, so they must match word for
     * word.
     */
    public static String SAME_PASSWORD = "New Password should not be same as Old Password";
    public static String CONFIRM_PASSWORD_DOES_NOT_MATCH = "Confirm Password should match with New Password";
    /**
     * PAYMENT_FAILED, REVERSAL_FAILED, CAPTURE_FAILED and PREAUTHORIZATION_FAILED each name a
     * separate payment step, and each needs its own text match.
     */
    public static String PAYMENT_FAILED = "Payment Failed";
    public static String REVERSAL_FAILED = "Reversal Failed";
    public static String CAPTURE_FAILED = "Capture Failed";
    public static String PREAUTHORIZATION_FAILED = "Preauthorization Failed";
    public static String EMAIL_NOT_VERIFIED = "Email Not Verified";
    public static String USER_ALREADY_VERIFIED = "User Already Verified";
    public static String ADDED_SUCCESSFULLY = "Added Successfully";
    public static String CARD_ALREADY_ACTIVATED = "Card Already Activated";
    public static String INVALID_CARD = "Invalid Card";
    public static String INVALID_OTP = "Invalid OTP";
    public static String RFID_REQUEST_IN_PROCESS = "RFID request is in progress";
    /**
     * Each INVALID_PARAM-style text ends with a request parameter name, such as firstName or
     * mobile. Those names are written exactly as the parameters are spelled.
     */
    public static String INVALID_PARAM_FIRSTNAME = "Invalid parameter firstName";
    public static String INVALID_PARAM_LASTNAME = "Invalid parameter lastName";
    public static String INVALID_OLD_PASSWORD = "Invalid parameter oldPassword";
    public static String INVALID_PHONE_NUMBER = "Invalid parameter mobile";
    public static String INVALID_PARAM_MAKE = "Invalid parameter make";
    public static String INVALID_PARAM_MODEL = "Invalid parameter model";

}
