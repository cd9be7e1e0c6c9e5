/*
 * Registers a new recruiter account from a form of company, first name, last name, email and
 * password. validate checks the fields in a fixed order and shows only the first problem. When
 * every check passes, callWS posts the values as one JSON string under "jsonData", with an empty
 * token. A success reply shows the server message in a dialog whose button closes this screen, and
 * any other reply shows the message in a plain dialog.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Context context;
    private Gson gson = new Gson();
    EditText etCompanyName, etFirstName, etLastName, etEmail, etPassword;
    TextView btn_signin, tvLogIn;
    LinearLayout llBack;
    /**
     * type and loginType are fixed and sent unchanged with every signup.
     */
    String company = "", firstName = "", lastName = "", email = "", password = "", type = "recruiter", loginType = "normal";
    ImageView ivEye;
    /**
     * Tracks the eye toggle. It starts false, so the first tap takes the "true" branch.
     */
    private boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        HideKeyboard hideKey = new HideKeyboard();
        hideKey.setupUI(findViewById(R.id.ll), this);
        context = this;
        etCompanyName = findViewById(R.id.etCompanyName);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etPassword = findViewById(R.id.etPassword);
        etEmail = findViewById(R.id.etEmail);
        ivEye = findViewById(R.id.ivEye);
        btn_signin = findViewById(R.id.btn_signin);
        llBack = findViewById(R.id.llBack);
        tvLogIn = findViewById(R.id.tvLogIn);

        tvLogIn.setOnClickListener(this);
        llBack.setOnClickListener(this);
        btn_signin.setOnClickListener(this);
        ivEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signin:
                validate();
                break;
            case R.id.ivEye:
                // The first tap applies PasswordTransformationMethod, which masks the password,
                // and shows ic_hide_pass. The next tap switches to
                // HideReturnsTransformationMethod, which shows plain text, and ic_show_pass. Which
                // state appears first on screen depends on the layout's input type.
                if (!isVisible) {
                    isVisible = true;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setImageResource(R.drawable.ic_hide_pass);

                } else {
                    isVisible = false;
                    ivEye.setImageResource(R.drawable.ic_show_pass);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.llBack:
            // Both the back area and the log-in link just finish, returning to whichever screen
            // opened signup.
            case R.id.tvLogIn:
                finish();
                break;
        }
    }

    private void validate() {
        // Every value is trimmed, so a field of only spaces counts as empty. The password is
        // trimmed too, so " abc12345 " is checked and sent as "abc12345".
        company = etCompanyName.getText().toString().trim();
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        // Checks stop at the first failure. For example, a valid form with password "abc1234" (7
        // characters) gets only the length error, and no request is sent.
        if (company.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.company_name_error));
        } else if (firstName.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.first_error));
        } else if (lastName.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.last_error));
        } else if (email.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (password.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else if (password.length() < 8) {
            Utils.showDialog(context, getResources().getString(R.string.pass_length_error));
        } else {
            callWS();
        }
    }

    private void callWS() {
        initCallback();
        // A new callback and service are created for each attempt, so repeated taps each send
        // their own request.
        mVolleyService = new VolleyService(resultCallback, this);
        // An empty token is passed because no user is logged in yet.
        mVolleyService.postStringRequest(this, "POST", "https://www.recruit-portal.example/apps/users/signup", getSignUpParams(), "");
    }

    private Map<String, String> getSignUpParams() {
        JSONObject jsonRegister = new JSONObject();
        try {
            jsonRegister.put("login_type", loginType);
            jsonRegister.put("company_name", company);
            jsonRegister.put("first_name", firstName);
            jsonRegister.put("last_name", lastName);
            jsonRegister.put("type", type);
            jsonRegister.put("email_address", email);
            jsonRegister.put("password", password);
            // The two device fields are fixed literals written into every request, not read from
            // the device.
            jsonRegister.put("device_type", "Android");
            jsonRegister.put("device_id", "food123");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonRegister.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");
                    // The raw server reply is written to the debug log.
                    Log.d("getJsonRegisterRes", response);
                    if (response_status.equalsIgnoreCase("success")) {
                        // On success the server's message is shown, and closing the dialog through
                        // its button finishes this screen.
                        Utils.showDialogAction(SignUpActivity.this, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.getErrors(context, e.toString());
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures from Volley are passed to the same error display as a
                // string.
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
