/*
 * A plain holder that Gson fills from the reply. Every field is a string, and any key the reply
 * lacks stays null.
 */
package com.fenmelio.employer.model;

/**
 * A candidate row of the favourites list and of the candidate search.
 */
public class FavoriteData {
    /**
     * id and candidate_id are separate keys with separate getters, and nothing here requires them
     * to match.
     */
    private String id;
    private String candidate_id;
    private String first_name;
    private String last_name;
    private String email_address;
    private String contact;
    private String profile_image;

    public String getId() {
        return id;
    }

    public String getCandidate_id() {
        return candidate_id;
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

    public String getContact() {
        return contact;
    }

    public String getProfile_image() {
        return profile_image;
    }
}
