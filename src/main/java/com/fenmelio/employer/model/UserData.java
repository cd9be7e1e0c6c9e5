/*
 * Gson fills each field by name from the reply, so a field name must equal its JSON key. Keys the
 * reply lacks stay null.
 */
package com.fenmelio.employer.model;

import java.io.Serializable;

/**
 * The signed-in employer's account as the server sends it (login, viewprofile).
 */
public class UserData implements Serializable {
    private String user_id;
    /**
     * The session token the server issues; VolleyService sends a non-empty token as a request
     * header.
     */
    private String token;
    private String first_name;
    private String last_name;
    private String email_address;
    private String profile_image;
    private String url;
    private String contact;
    private String company_contact;
    private String company_name;
    private String company_about;
    private String position;
    private String address;
    /**
     * location has no getter here, so only location_name can be read through this class.
     */
    private String location;
    private String location_name;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getUrl() {
        return url;
    }

    public String getContact() {
        return contact;
    }

    public String getCompany_contact() {
        return company_contact;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_about() {
        return company_about;
    }

    public String getPosition() {
        return position;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation_name() {
        return location_name;
    }
}
