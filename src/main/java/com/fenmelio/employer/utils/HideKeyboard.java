/*
 * Walks a view tree once from the given root and attaches a touch listener to each view that is
 * not an EditText. Each touch then asks the input method service to hide the keyboard from
 * whichever view holds focus.
 */
package com.fenmelio.employer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Closes the soft keyboard when the user touches anything that is not an input field.
 */
public class HideKeyboard {

    /**
     * Only views present when this runs get a listener, so it belongs after the layout is set. A
     * child added later gets nothing, and a null root returns at once.
     */
    public void setupUI(View view, final Activity activity) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            // This replaces any touch listener the view already had, since a view holds only one.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Not consumed, so clicks still reach the view.
                    return false;
                }
            });
        }
        // A ViewGroup that is not an EditText gets the listener itself and is still descended
        // into. Its EditText children are skipped but their siblings are covered.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
