/*
 * Changes only how a picked suggestion is written back into the field. AutoCompleteTextView calls
 * convertSelectionToString on a pick; a map row gives its "description" value, and any other row
 * type falls back to the framework's default text.
 */
package com.fenmelio.employer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Map;

/**
 * AutoCompleteTextView whose adapter rows are HashMaps: picking a row puts its "description"
 * in the field.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // A map with no "description", or with a null one, puts an empty string in the field
        // rather than the text "null".
        if (selectedItem instanceof Map) {
            Object description = ((Map<?, ?>) selectedItem).get("description");
            return description == null ? "" : description.toString();
        }
        return super.convertSelectionToString(selectedItem);
    }
}
