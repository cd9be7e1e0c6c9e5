/*
 * Holds one application as Gson fills it from the reply. Every value is the string as sent,
 * including rating, apply_status and is_favourite, and any key the reply lacks stays null.
 */
package com.fenmelio.employer.model;

/**
 * An application to a job. id is the application's id, user_id the candidate's.
 */
public class CandidateData {
    private String id;
    private String user_id;
    private String first_name;
    private String last_name;
    private String full_name;
    private String email_address;
    private String contact;
    private String created;
    private String apply_status;
    private String rating;
    /**
     * A flag kept as the server's string, not converted to a boolean.
     */
    private String is_favourite;
    /**
     * Ticked for the email to applicants; not part of the reply.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getContact() {
        return contact;
    }

    public String getCreated() {
        return created;
    }

    public String getApply_status() {
        return apply_status;
    }

    public String getRating() {
        return rating;
    }

    public String getIs_favourite() {
        return is_favourite;
    }

    /**
     * False for every freshly parsed object: Gson skips transient fields, so the default stays
     * until setSelected is called.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
