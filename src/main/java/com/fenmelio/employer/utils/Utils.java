package com.fenmelio.employer.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.fenmelio.employer.R;

/**
 * Message dialogs and small checks shared by the screens.
 */
public class Utils {

    /**
     * Shows a message with an OK button that closes it.
     */
    public static void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Every dialog shown here has the app name as its title.
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() returns before the user answers. Code after a call runs while the dialog is still
        // up.
        builder.show();
    }

    /**
     * Shows a message from the server with an OK button that closes it.
     */
    public static void dialog(Context context, String message) {
        // This is the same dialog as showDialog, and the message is shown exactly as given.
        showDialog(context, message);
    }

    /**
     * Shows a message whose OK closes the dialog and then runs listener with the OK button as the
     * view. It cannot be cancelled, so the action always runs.
     */
    public static void showDialogAction(Context context, String message, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button is read from the dialog so the listener gets the real OK view and not
                // null.
                View button = ((AlertDialog) dialog).getButton(which);
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(button);
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a readable message for a failed request, from the VolleyError's toString text.
     */
    public static void getErrors(Context context, String error) {
        String message;
        if (error == null) {
            message = "Network request failed. Please try again.";
        } else if (error.contains("TimeoutError")) {
            message = "The request timed out. Please try again.";
        } else if (error.contains("NoConnectionError")) {
            message = "No internet connection. Please check your connection and try again.";
        } else if (error.contains("ServerError")) {
            message = "Server error. Please try again later.";
        } else {
            message = "Network request failed. Please try again.";
        }
        showDialog(context, message);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null and empty are invalid. The pattern must match the whole text, so a trailing space
        // fails.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * A waiting dialog that the caller shows and hides; it cannot be cancelled by the user.
     */
    public static ProgressDialog progressDialog(Context context) {
        // The caller must dismiss it. Because the user cannot cancel it, a missed dismiss leaves
        // the screen blocked.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
