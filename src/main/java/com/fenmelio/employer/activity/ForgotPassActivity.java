/*
 * Sends a password-reset request for an entered email address. A tap on the button validates
 * first: an empty field and then a badly formed address each show a dialog and stop. Only a valid
 * address reaches callWS, which builds the callback and then posts the address as a JSON string
 * under "jsonData" with an empty token. On success the server's message is shown and dismissing it
 * closes the screen; any other message is shown as is, or leads to the login reset.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class ForgotPassActivity extends AppCompatActivity implements View.OnClickListener {

    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Context context;
    TextView btn_signin;
    /**
     * Holds the address captured at validation time. getForgotPasswordParams reads this field, not the
     * EditText.
     */
    String email = "";
    EditText etEmail;
    ImageView ivBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        new HideKeyboard().setupUI(findViewById(R.id.ll), ForgotPassActivity.this);
        context = ForgotPassActivity.this;
        btn_signin = findViewById(R.id.btn_signin);
        etEmail = findViewById(R.id.etEmail);
        ivBack = findViewById(R.id.ivBack);

        btn_signin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.btn_signin:
                validate();
                break;
        }
    }

    private void validate() {
        // The text is not trimmed, so surrounding spaces reach isValidEmail and the request
        // exactly as typed.
        email = etEmail.getText().toString();

        if (email.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else {
            callWS();
        }
    }

    private void callWS() {
        // The callback must be created before the service, because VolleyService takes it in its
        // constructor.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, ForgotPassActivity.this);
        // The empty token string lets the request go out without a logged-in session.
        mVolleyService.postStringRequest(ForgotPassActivity.this, "POST", "https://www.jobportal.example/apps/users/forgotPassword", getForgotPasswordParams(), "");
    }

    private Map<String, String> getForgotPasswordParams() {
        // The body becomes {"email_address":"..."} serialized to a string and sent as the single
        // form field jsonData.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email_address", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap();
        params.put("jsonData", jsonObject.toString());

        return params;

    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String mStatus = jsonObject.getString("response_status");
                    String mMsg = jsonObject.getString("response_msg");
                    if (mStatus.equalsIgnoreCase("success")) {
                        // The screen closes only when the success dialog's action is tapped, not
                        // when the reply arrives.
                        Utils.showDialogAction(context, mMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else if (mMsg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the in-memory token and the stored user entries before
                                // opening login with a cleared task, so no earlier screen stays on
                                // the back stack.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, mMsg);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, so the user sees nothing and
                    // stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and server failures go to Utils.getErrors as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }


}
