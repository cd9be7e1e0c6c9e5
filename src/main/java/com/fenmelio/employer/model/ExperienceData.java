/*
 * One work history entry. The start and end are nested month and year objects rather than dates,
 * and Gson fills each one by its key.
 */
package com.fenmelio.employer.model;

public class ExperienceData {
    private String designation;
    private String company_name;
    /**
     * Either duration stays null when the reply leaves that key out.
     */
    private Duration duration_from;
    private Duration duration_to;

    public String getDesignation() {
        return designation;
    }

    public String getCompany_name() {
        return company_name;
    }

    public Duration getDuration_from() {
        return duration_from;
    }

    public Duration getDuration_to() {
        return duration_to;
    }

    /**
     * A month and year, as in {"month": "Jan", "year": "2018"}.
     */
    public static class Duration {
        /**
         * Month and year stay strings exactly as sent, so ordering or comparing them needs parsing
         * first.
         */
        private String month;
        private String year;

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }
    }
}
