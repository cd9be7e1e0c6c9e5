/*
 * One plan as MembershipPlan's Gson parse builds it. Serializable, so it can travel in an intent
 * or fragment argument. Every field, including the amount and the limits, is a string as sent.
 */
package com.fenmelio.employer.model;

import java.io.Serializable;

public class MembershipPlanData implements Serializable {
    private String slug;
    private String amount;
    private String type_value;
    private String type;
    private String job_post;
    private String resume_download;
    /**
     * Camel case, unlike the other fields, so it only matches a reply key of exactly this
     * spelling.
     */
    private String accessCandidateSearching;
    /**
     * A string flag, not a boolean; its values are whatever the server sends.
     */
    private String is_active;

    public String getSlug() {
        return slug;
    }

    public String getAmount() {
        return amount;
    }

    public String getType_value() {
        return type_value;
    }

    public String getType() {
        return type;
    }

    public String getJob_post() {
        return job_post;
    }

    public String getResume_download() {
        return resume_download;
    }

    public String getAccessCandidateSearching() {
        return accessCandidateSearching;
    }

    public String getIs_active() {
        return is_active;
    }
}
