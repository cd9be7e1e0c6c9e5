/*
 * An id and name pair. Serializable, so a whole entry or list can be put in an intent extra.
 */
package com.fenmelio.employer.model;

import java.io.Serializable;

public class LocationData implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
