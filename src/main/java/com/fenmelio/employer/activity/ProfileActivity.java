/*
 * Displays the current user's profile, fetched from the server each time the screen comes to the
 * front, and links to an edit screen. onResume builds a fresh callback and request; a successful
 * reply is parsed into a UserData, copied into the text views and avatar, and its raw JSON is
 * saved under the userDetail preference. A rejected session token leads to a dialog that clears
 * the stored login and returns to the login screen; other failures show the server message or the
 * network error.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack,ivEdit;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    UserData user;
    private TextView tvEmail, tvWebsite, tvContact, tvNumber, tvName,tvPosition,tvLocation, tvCompanyName, tvAddress;
    private CircleImageView cvImg;

    /**
     * onCreate only finds views and sets listeners; loading happens in onResume so it also runs
     * after returning from EditProfileActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        ivEdit = findViewById(R.id.ivEdit);
        cvImg = findViewById(R.id.cvImg);
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvPosition = findViewById(R.id.tvPosition);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvContact = findViewById(R.id.tvContact);
        tvNumber = findViewById(R.id.tvNumber);
        tvLocation = findViewById(R.id.tvLocation);
        tvAddress = findViewById(R.id.tvAddress);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        ivEdit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        callWS();
    }

    /**
     * Called on every resume, so profile data is refetched each time rather than cached in the
     * activity.
     */
    private void callWS() {

        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://www.employer-portal.example/apps/users/viewprofile", getProfileParams(), HomeActivity.TOKEN);

    }

    /**
     * Empty form: the token passed with the request is what identifies the user.
     */
    private Map<String, String> getProfileParams() {

        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallback() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestTag, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMsg = jsonObject.getString("response_msg");
                    // Status is compared ignoring case; the token message below must match
                    // exactly.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONObject response_data = jsonObject.getJSONObject("response_data");
                        user = gson.fromJson(response_data.toString(), UserData.class);
                        // With no image name the avatar is left untouched, keeping whatever
                        // drawable cvImg already shows; a failed download shows ic_user instead.
                        if (user.getProfile_image() != null && !user.getProfile_image().isEmpty()) {
                            Picasso.with(context).load("https://www.employer-portal.example/app/webroot/files/user/full/" + user.getProfile_image()).error(R.drawable.ic_user).into(cvImg);

                        }
                        // First and last names are joined with one space; "Ana" and "Lee" become
                        // "Ana Lee".
                        tvName.setText(user.getFirst_name() + " " + user.getLast_name());
                        tvEmail.setText(user.getEmail_address());
                        tvWebsite.setText(user.getUrl());
                        tvContact.setText(user.getContact());
                        tvNumber.setText(user.getCompany_contact());
                        tvLocation.setText(user.getLocation_name());
                        tvAddress.setText(user.getAddress());
                        tvCompanyName.setText(user .getCompany_name());
                        tvPosition.setText(user.getPosition());
                        // Saved after the views are filled, so the stored userDetail always
                        // matches the profile just shown.
                        Preference.getInstance(ProfileActivity.this).putString("userDetail", response_data.toString());

                    } else if (responseMsg.equals("Token is invalid.")) {
                        // Session rejected: clear the stored login and go back to the login screen
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Clearing TOKEN and the three stored keys before starting
                                // LoginActivity means no screen keeps the rejected session;
                                // NEW_TASK with CLEAR_TASK also empties the back stack.
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, responseMsg);
                    }


                } catch (JSONException e) {
                    // A malformed reply is only logged; the views keep their previous content and
                    // no dialog appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                // Network and HTTP failures are reported through Utils.getErrors with the Volley
                // error text.
                Utils.getErrors(context, error.toString());
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the editor on top of this screen; returning triggers onResume and a fresh
            // load.
            case R.id.ivEdit:
                startActivity(new Intent(context, EditProfileActivity.class));
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
