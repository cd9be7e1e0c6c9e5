/*
 * One education entry. passed_in is kept as the string sent, not parsed as a date or number.
 */
package com.fenmelio.employer.model;

public class EducationData {
    private String university;
    private String course_name;
    private String passed_in;

    public String getUniversity() {
        return university;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getPassed_in() {
        return passed_in;
    }
}
