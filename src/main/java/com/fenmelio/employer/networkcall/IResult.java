package com.fenmelio.employer.networkcall;

import com.android.volley.VolleyError;

/**
 * Receives the reply or the failure of a request made through VolleyService.
 */
public interface IResult {
    /**
     * requestType is the string the caller gave to postStringRequest, handed back unchanged.
     */
    void notifySuccess(String requestType, String response);

    void notifyError(String requestType, VolleyError error);
}
