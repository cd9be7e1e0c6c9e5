/*
 * Collects an email and password, validates them locally, and posts them to the login service as a
 * single JSON string. A successful reply is cached in preferences and in the static token on
 * HomeActivity before the dashboard opens as a new task, replacing this screen. The Google and
 * LinkedIn icons only record a login type.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etEmail, etPassword;
    TextView tvForgotPassword, tvSignUp, btn_signin;
    String email = "", password = "", loginType = "";
    private Context context;
    ImageView ivEye, ivFacebook, ivGoogle, ivLink;

    private IResult resultCallback;
    private VolleyService mVolleyService;
    private Gson gson = new Gson();
    /**
     * Whether the password is currently shown as plain text; it starts hidden.
     */
    private boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new HideKeyboard().setupUI(findViewById(R.id.ll), LoginActivity.this);
        context = LoginActivity.this;
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        ivEye = findViewById(R.id.ivEye);
        tvSignUp = findViewById(R.id.tvSignUp);
        btn_signin = findViewById(R.id.btn_signin);
        etPassword = findViewById(R.id.etPassword);
        etEmail = findViewById(R.id.etEmail);
        ivGoogle = findViewById(R.id.ivGoogle);
        ivFacebook = findViewById(R.id.ivFacebook);
        ivFacebook.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        btn_signin.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivLink = findViewById(R.id.ivLink);
        ivLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForgotPassword:
                startActivity(new Intent(getApplicationContext(), ForgotPassActivity.class));
                break;
            case R.id.ivEye:
                // Each tap flips the state and swaps both the transformation method and the eye
                // icon, so the icon always matches what the field shows.
                if (isVisible == false) {
                    isVisible = true;
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setImageResource(R.drawable.ic_show_pass);
                } else if (isVisible) {
                    isVisible = false;
                    ivEye.setImageResource(R.drawable.ic_hide_pass);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.tvSignUp:
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
                break;
            case R.id.btn_signin:
                validate();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivGoogle:
                loginType = "google";
                break;
            case R.id.ivLink:
                loginType = "linkedin";
                break;
        }
    }

    private void validate() {
        email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (email.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (password.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else {
            callWS();
        }
    }

    private void callWS() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, LoginActivity.this);
        // Passes an empty token because no session exists before login.
        mVolleyService.postStringRequest(this, "POST", "https://www.employer-portal.example/apps/users/login", getParamsLogin(), "");
    }

    /**
     * Packs all fields into one JSON object and sends it as the single form field "jsonData". The
     * type "recruiter" and the device fields are fixed values sent with every attempt.
     */
    private Map<String, String> getParamsLogin() {
        JSONObject object = new JSONObject();
        try {
            object.put("email_address", email);
            object.put("password", password);
            object.put("type", "recruiter");
            object.put("device_type", "Android");
            object.put("device_id", "food123");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonData", object.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");
                    // Caches the raw response_data as "userDetail", which HomeActivity parses on
                    // resume, along with the user id and token. If the "token" key is missing,
                    // getString throws after userDetail and user_id are already written, and no
                    // navigation happens.
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONObject jsonObject = object.getJSONObject("response_data");
                        UserData data = gson.fromJson(jsonObject.toString(), UserData.class);
                        Preference.getInstance(LoginActivity.this).putString("userDetail", jsonObject.toString());
                        Preference.getInstance(LoginActivity.this).putString("user_id", data.getUser_id());
                        Preference.getInstance(LoginActivity.this).putString("token", jsonObject.getString("token"));
                        // The static token comes from the parsed model, while the stored "token"
                        // preference comes from the raw JSON.
                        HomeActivity.TOKEN = data.getToken();
                        // NEW_TASK with CLEAR_TASK removes the login screen from the back stack,
                        // so Back from the dashboard does not return here.
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError VolleyError) {
                // Network or HTTP failures are passed to Utils.getErrors as the error's string
                // form.
                Utils.getErrors(context, VolleyError.toString());
            }
        };
    }
}
