/*
 * Sends a contact message from the signed-in user. onCreate fills the name and email boxes from
 * the user details cached in Preference. The send button runs validate, which trims and checks the
 * four fields and, when all pass, posts them with the session token. The reply goes through the
 * IResult built in initVolleyCallback: on success it shows the server's message and closes the
 * screen. fullName, email, subject and message are written by validate and read by
 * getMessageParams, so they always hold the values from the latest send tap.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;

    private EditText etEmail,etFullName, etSubject, etMessage;
    private TextView tvSend;
    private String fullName = "", email = "",subject = "",message = "";
    private VolleyService mVolleyService;
    UserData userData;

    private IResult resultCallback;

    /**
     * A single Gson instance, used by setData to turn the cached userDetail JSON into a UserData
     * object.
     */
    Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        new HideKeyboard().setupUI(findViewById(R.id.ll), ContactUsActivity.this);
        context = this;

        etMessage = findViewById(R.id.etMessage);
        etSubject = findViewById(R.id.etSubject);
        etEmail = findViewById(R.id.etEmail);
        etFullName = findViewById(R.id.etFullName);
        tvSend = findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        setData();
    }
    /**
     * If the stored text is not a JSON object, the JSONObject constructor throws JSONException.
     * That is caught here, so both boxes are left blank and the user can type them in.
     */
    private void setData() {
        try {
            JSONObject obj = new JSONObject(Preference.getInstance(this).getString("userDetail"));
            userData = gson.fromJson(obj.toString(), UserData.class);
            // Gson leaves a missing name field null; it counts as empty, so the word "null" never
            // shows in the name box.
            String firstName = userData.getFirst_name() == null ? "" : userData.getFirst_name();
            String lastName = userData.getLast_name() == null ? "" : userData.getLast_name();
            // trim drops the joining space when one part is missing, so first "Ana" with a null
            // last name shows "Ana" rather than "Ana ".
            etFullName.setText((firstName + " " + lastName).trim());
            etEmail.setText(userData.getEmail_address());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvSend) {
            validate();
        }
    }

    /**
     * Each value is trimmed before it is checked, so a box holding only spaces counts as empty,
     * and the trimmed text is what gets sent. Checks stop at the first failure. Email is tested
     * for presence before format, so a blank email box gets the missing-email message rather than
     * the invalid-format one.
     */
    private void validate() {
        email = etEmail.getText().toString().trim();
        fullName = etFullName.getText().toString().trim();
        subject = etSubject.getText().toString().trim();
        message = etMessage.getText().toString().trim();

        if (fullName.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.full_name_error));
        } else if (email.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(this, getResources().getString(R.string.valid_email_error));
        } else if (subject.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.subject_error));
        } else if (message.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.message_error));
        } else {
            // Any exception thrown while building the callback or queuing the request is caught
            // and logged, so the screen stays open and shows no dialog.
            try {
                initVolleyCallback();
                mVolleyService = new VolleyService(resultCallback, context);
                mVolleyService.postStringRequest(context, "GET", "https://www.employer-portal.example/apps/candidates/contactUs", getMessageParams(), HomeActivity.TOKEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the four trimmed fields into one JSON object and sends it as the string value of the
     * single key jsonData. putOpt skips null values, but validate has already ensured none of the
     * four is empty.
     */
    protected Map<String, String> getMessageParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", fullName);
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("subject", subject);
            jsonObject.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonObject.toString());

        return map;
    }

    void initVolleyCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    // Only an exact status of success, ignoring case, closes the screen, and only
                    // once the user taps the dialog's action. No session reset happens here: an
                    // invalid-token reply just shows the server's text.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Only the text of the VolleyError is passed to Utils.getErrors, which decides
                // what the user sees.
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
