/*
 * Lets a signed-in user change their password. The update button runs validate, which checks the
 * three fields in order. Only when every check passes does callWS post the old and new password to
 * the change-password endpoint, together with the session token held in HomeActivity. The reply
 * comes back through the IResult built in initCallback. On success it shows the server's message
 * and closes the screen; if the server reports the token as invalid, it clears the stored session
 * and opens LoginActivity. oldPass and newPass are fields written by validate and read later by
 * getPasswordParams, so validate has to run before the request is built.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmelio.employer.R;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWordActivity extends Activity implements View.OnClickListener {
    ImageView ivBack;
    Context context;
    EditText etOldPass;
    EditText etNewPass;
    TextView tvUpdate;
    EditText etConfirmPass;
    /**
     * Both stay empty until the first tap on update, when validate copies the text boxes into
     * them.
     */
    String oldPass = "";
    String newPass = "";
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        new HideKeyboard().setupUI(findViewById(R.id.ll), ChangePassWordActivity.this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvUpdate = findViewById(R.id.tvUpdate);
        etOldPass = findViewById(R.id.etOldPass);
        etNewPass = findViewById(R.id.etNewPass);
        etConfirmPass = findViewById(R.id.etConfirmPass);

        tvUpdate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvUpdate) {
            validate();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * dialog. Example: old "abc", new "pass123" (7 chars) fails the length rule, and the confirm
     * box is never looked at. The old password is only checked for being non-empty, and no field
     * is trimmed.
     */
    private void validate() {
        oldPass = etOldPass.getText().toString();
        newPass = etNewPass.getText().toString();
        String confPass = etConfirmPass.getText().toString();

        if (oldPass.isEmpty()) {
            Utils.dialog(context, getResources().getString(R.string.old_password_error));
        } else if (newPass.isEmpty()) {
            Utils.dialog(context, getResources().getString(R.string.new_password_error));
        } else if (newPass.length() < 8) {
            Utils.showDialog(context, getResources().getString(R.string.pass_length_error));
        } else if (confPass.isEmpty()) {
            Utils.dialog(context, getResources().getString(R.string.confirm_pass_error));
        } else if (!newPass.equals(confPass)) {
            Utils.dialog(context, getResources().getString(R.string.confrim_new_error));
        } else {
            callWS();
        }
    }

    /**
     * Each tap that passes validation builds a new callback and a new VolleyService before
     * sending, replacing the ones from any earlier tap.
     */
    private void callWS() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(ChangePassWordActivity.this, "POST", "https://www.employer-portal.example/apps/users/changepassword", getPasswordParams(), HomeActivity.TOKEN);

    }


    /**
     * Both passwords travel as one JSON object holding old_password and new_password, serialized
     * into the string value of the single form key jsonData.
     */
    private Map<String, String> getPasswordParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("old_password", oldPass);
            jsonObject.put("new_password", newPass);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonObject.toString());

        return map;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // getString throws JSONException if either key is absent, and that exception
                    // is caught below, so such a reply is only logged.
                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    // The status comparison ignores case, so "Success" and "SUCCESS" are both
                    // treated as success.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }

                        });
                    } else {
                        // The invalid-token text must match exactly, including case and the final
                        // period; any other failure text is shown in a plain dialog.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The in-memory token and the three stored session values are
                                    // cleared before login opens. The clear-task flag empties the
                                    // back stack, so Back cannot return here.
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, response_msg);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Failures that VolleyService reports arrive here, and only the error's text is
                // passed on to Utils.getErrors.
                Utils.getErrors(context, error.toString());

            }
        };
    }
}
