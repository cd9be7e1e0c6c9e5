package com.fenmelio.employer.model;

/**
 * One entry of a server list (category, work type, experience, salary): its id and label.
 */
public class ConstantData {
    private String id;
    private String val;

    public String getId() {
        return id;
    }

    public String getVal() {
        return val;
    }
}
