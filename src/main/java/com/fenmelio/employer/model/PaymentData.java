/*
 * A past payment. Serializable, so the whole object fits in an intent extra. created is a date
 * string that screens reformat with ChangeDateFormat.
 */
package com.fenmelio.employer.model;

import java.io.Serializable;

public class PaymentData implements Serializable {
    private String plan_name;
    private String amount;
    private String created;
    private String transaction_id;

    public String getPlan_name() {
        return plan_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreated() {
        return created;
    }

    public String getTransaction_id() {
        return transaction_id;
    }
}
