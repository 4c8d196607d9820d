/*
 * Models a user reply: status and message, then under data a User with names, email, a token, an
 * enabled flag and four nested objects for role, profile, address and account. Each nested JSON
 * object maps to its own static class, so Gson can build the whole tree by reflection from the
 * @SerializedName keys. Nothing can be set after parsing; values change only when a new reply is
 * parsed.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private User data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User getData() {
        return data;
    }

    public static class User {

        /**
         * userId is a primitive int and reads 0 when the key is missing.
         */
        @SerializedName("userId")
        @Expose
        private int userId;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        @SerializedName("lastName")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * token is kept as the raw string from the JSON; nothing here checks it.
         */
        @SerializedName("token")
        @Expose
        private String token;
        /**
         * enabled is a boxed Boolean; unboxing it, for example with == true, throws when the key
         * is absent and the value is null.
         */
        @SerializedName("enabled")
        @Expose
        private Boolean enabled;
        /**
         * Role, Profile, Address and Account are each null when their key is missing, so a chain
         * such as getRole().getName() needs a null check at each step.
         */
        @SerializedName("role")
        @Expose
        private Role role;
        @SerializedName("profile")
        @Expose
        private Profile profile;
        @SerializedName("address")
        @Expose
        private Address address;
        @SerializedName("account")
        @Expose
        private Account account;

        public int getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getToken() {
            return token;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public Role getRole() {
            return role;
        }

        public Profile getProfile() {
            return profile;
        }

        public Address getAddress() {
            return address;
        }

        public Account getAccount() {
            return account;
        }

        public static class Role {

            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }

        }

        public static class Profile {

            /**
             * Profile.status is a string, separate from the numeric status of the reply envelope.
             */
            @SerializedName("status")
            @Expose
            private String status;
            @SerializedName("language")
            @Expose
            private String language;

            public String getStatus() {
                return status;
            }

            public String getLanguage() {
                return language;
            }

        }

        public static class Address {

            @SerializedName("addressId")
            @Expose
            private int addressId;
            @SerializedName("addressLine1")
            @Expose
            private String addressLine1;
            /**
             * addressLine2 is null if its key is absent, as is every string field here.
             */
            @SerializedName("addressLine2")
            @Expose
            private String addressLine2;
            @SerializedName("city")
            @Expose
            private String city;
            @SerializedName("state")
            @Expose
            private String state;
            @SerializedName("country")
            @Expose
            private String country;
            /**
             * zipCode, countryCode and phone are strings, which keeps leading zeros and symbols
             * such as a plus sign intact.
             */
            @SerializedName("zipCode")
            @Expose
            private String zipCode;
            @SerializedName("countryCode")
            @Expose
            private String countryCode;
            @SerializedName("phone")
            @Expose
            private String phone;

            public int getAddressId() {
                return addressId;
            }

            public String getAddressLine1() {
                return addressLine1;
            }

            public String getAddressLine2() {
                return addressLine2;
            }

            public String getCity() {
                return city;
            }

            public String getState() {
                return state;
            }

            public String getCountry() {
                return country;
            }

            public String getZipCode() {
                return zipCode;
            }

            public String getCountryCode() {
                return countryCode;
            }

            public String getPhone() {
                return phone;
            }

        }

        public static class Account {

            /**
             * Account.id is a primitive int and reads 0 if missing.
             */
            @SerializedName("id")
            @Expose
            private int id;
            /**
             * accountBalance is a boxed Double, so an absent balance is null rather than 0.0 and
             * must be checked before any arithmetic.
             */
            @SerializedName("accountBalance")
            @Expose
            private Double accountBalance;

            public int getId() {
                return id;
            }

            public Double getAccountBalance() {
                return accountBalance;
            }

        }

    }

}
