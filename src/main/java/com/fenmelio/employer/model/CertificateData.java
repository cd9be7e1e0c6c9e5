/*
 * A document value and its type, kept as strings from the reply.
 */
package com.fenmelio.employer.model;

public class CertificateData {
    private String document;
    private String type;

    public String getDocument() {
        return document;
    }

    public String getType() {
        return type;
    }
}
