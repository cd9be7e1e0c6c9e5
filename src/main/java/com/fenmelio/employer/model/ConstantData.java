package com.fenmelio.employer.model;

import java.io.Serializable;

/**
 * One entry of a server list (category, work type, experience, salary): its id and label.
 */
public class ConstantData implements Serializable {
    /**
     * Serializable, so entries can be put in an Intent or Bundle as extras.
     */
    private String id;
    private String val;

    public String getId() {
        return id;
    }

    public String getVal() {
        return val;
    }
}
