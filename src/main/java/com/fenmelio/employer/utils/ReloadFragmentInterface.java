package com.fenmelio.employer.utils;

/**
 * Lets a selection dialog tell the screen that opened it that a choice was made.
 */
public interface ReloadFragmentInterface {
    void onFinishDialog(int position);
}
