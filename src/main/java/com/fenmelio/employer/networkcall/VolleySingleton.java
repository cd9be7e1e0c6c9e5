package com.fenmelio.employer.networkcall;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one RequestQueue of the application.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // Keying on the application context keeps the static instance from holding an activity.
        // The check below compares against this same context.
        Context appContext = context.getApplicationContext();
        // A new application (a new process or test run) gets a queue of its own.
        if (mInstance == null || mInstance.mContext != appContext) {
            if (mInstance != null) {
                // The old queue is stopped before it is replaced, so its dispatcher threads do not
                // keep running beside the new queue's.
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(appContext);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
