package com.fenmelio.employer.networkcall;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends form requests and hands the reply or the error to the IResult given at construction,
 * together with the caller's requestType.
 */
public class VolleyService {
    private IResult mResultCallback;
    private Context mContext;

    /**
     * The callback is fixed here and receives the replies of every request this service sends.
     */
    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Always a POST of params as a form body, whatever requestType says, since every server call
     * reads its jsonData field from the body. The headers carry the API key and, when there is
     * one, the session token.
     */
    public void postStringRequest(Context context, final String requestType, String url, final Map<String, String> params, final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null callback drops the reply silently.
                if (mResultCallback != null)
                    mResultCallback.notifySuccess(requestType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null)
                    mResultCallback.notifyError(requestType, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Null params send an empty form body.
                return params != null ? params : new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The key header is sent on every request.
                headers.put("key", "YOUR_API_KEY");
                // A null or empty token sends no token header, so calls made before sign-in go
                // without one.
                if (token != null && !token.equals(""))
                    headers.put("token", token);
                return headers;
            }
        };
        // 10 second timeout and no retry, so a slow reply never sends the same form twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is taken from the call's context, or from the constructor's context when that
        // is null.
        VolleySingleton.getInstance(context != null ? context : mContext).addToRequestQueue(request);
    }
}
