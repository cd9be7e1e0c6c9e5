package com.fenmelio.employer.model;

public class LocationData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
