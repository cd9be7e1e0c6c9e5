/*
 * Reads and writes strings in one private preferences file, named by PREF_NAME and reached through
 * the application context.
 */
package com.fenmelio.employer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper over the app's SharedPreferences. A key that was never written reads as "".
 */
public class Preference {
    private static final String PREF_NAME = "employer_pref";
    private SharedPreferences preferences;

    private Preference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but every wrapper opens the same named file, so a value put
     * through one is read through another.
     */
    public static Preference getInstance(Context context) {
        return new Preference(context);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while a getString right after already sees the
        // new value in memory.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
