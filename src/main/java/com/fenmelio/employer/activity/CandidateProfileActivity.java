/*
 * Shows one candidate's profile to an employer and lets the employer add or remove that candidate
 * as a favourite. onCreate reads the candidate id and favourite flag from the intent, attaches
 * four RecyclerViews to inner adapters, then posts a profile request. That request's success
 * callback fills the header views and the four backing lists, which the adapters read directly.
 * The favourite icon sends an add or remove request chosen by the current flag, and only a
 * successful reply flips the flag and the icon. All three requests share the resultCallback and
 * mVolleyService fields, so each request must build its callback before it creates the service.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.CertificateData;
import com.fenmelio.employer.model.EducationData;
import com.fenmelio.employer.model.ExperienceData;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandidateProfileActivity extends Activity implements View.OnClickListener {

    Context context;

    ImageView ivBack, ivFav, cvImg;

    TextView tvCadName, tvCadGender, tvCadNumber, tvCadLocation;

    LinearLayoutManager educationLayoutManager, experienceLayoutManager, skillLayoutManager, documentLayoutManager;

    RecyclerView rvEducation, rvExperience, rvSkills, rvDocuments;

    /**
     * Replaced by each init*Callback method; a request's reply goes to whichever callback was
     * stored here when its VolleyService was constructed.
     */
    private IResult resultCallback;

    private VolleyService mVolleyService;

    private Gson gson = new Gson();

    private UserData user;

    /**
     * Candidate id from the CADID extra; sent as user_id when loading the profile and as
     * candidate_id for favourite changes.
     */
    String cadId = "";

    /**
     * "1" when the candidate is a favourite and "0" when not; it picks the icon in onCreate and
     * the action in onClick, and it is rewritten only after the server confirms a change.
     */
    String fav = "";

    /**
     * Backing lists read directly by the inner adapters; they are cleared and refilled only on a
     * successful profile reply, each followed by notifyDataSetChanged on the matching adapter.
     */
    ArrayList<EducationData> eduList = new ArrayList<>();

    ArrayList<ExperienceData> expList = new ArrayList<>();

    ArrayList<String> skillList = new ArrayList<>();

    ArrayList<CertificateData> certificateList = new ArrayList<>();

    /**
     * Created with the activity so they can be attached in onCreate before any data arrives; they
     * report zero rows until their lists are filled.
     */
    EducationAdapter educationAdapter = new EducationAdapter();

    ExperienceAdapter experienceAdapter = new ExperienceAdapter();

    SkillAdapter skillAdapter = new SkillAdapter();

    CertificateAdapter certificateAdapter = new CertificateAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_profile);

        new HideKeyboard().setupUI(findViewById(R.id.ll), this);

        context = this;

        cadId = getIntent().getStringExtra("CADID");

        fav = getIntent().getStringExtra("fav");

        ivBack = findViewById(R.id.ivBack);
        ivFav = findViewById(R.id.ivFav);
        cvImg = findViewById(R.id.cvImg);
        tvCadName = findViewById(R.id.tvCadName);
        tvCadGender = findViewById(R.id.tvCadGender);
        tvCadNumber = findViewById(R.id.tvCadNumber);
        tvCadLocation = findViewById(R.id.tvCadLocation);

        educationLayoutManager = new LinearLayoutManager(this);
        experienceLayoutManager = new LinearLayoutManager(this);
        skillLayoutManager = new LinearLayoutManager(this);
        // Only the certificate list scrolls horizontally; the other three lists stack vertically.
        documentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        rvEducation = findViewById(R.id.rvEducation);
        rvEducation.setLayoutManager(educationLayoutManager);
        rvEducation.setAdapter(educationAdapter);

        rvExperience = findViewById(R.id.rvExperience);
        rvExperience.setLayoutManager(experienceLayoutManager);
        rvExperience.setAdapter(experienceAdapter);

        rvSkills = findViewById(R.id.rvSkills);
        rvSkills.setLayoutManager(skillLayoutManager);
        rvSkills.setAdapter(skillAdapter);

        rvDocuments = findViewById(R.id.rvDocuments);
        rvDocuments.setLayoutManager(documentLayoutManager);
        rvDocuments.setAdapter(certificateAdapter);

        ivBack.setOnClickListener(this);
        ivFav.setOnClickListener(this);

        // Any value other than "1" shows the not-favourite icon.
        if (fav.equals("1")) {
            ivFav.setImageResource(R.drawable.ic_favyes);
        } else {
            ivFav.setImageResource(R.drawable.ic_favno);
        }

        // Called last so every view and adapter that the callback touches already exists.
        callWS();
    }

    private void callWS() {
        // Must run before the VolleyService is built, because the constructor receives the current
        // value of resultCallback; skipping it would pass an old callback or null.
        initCallback();

        String url = "https://www.hiring-site.example/apps/candidates/viewprofile";

        mVolleyService = new VolleyService(resultCallback, this);
        // HomeActivity.TOKEN is the shared session token; the token-invalid branch in each
        // callback blanks it.
        mVolleyService.postStringRequest(this, "POST", url, getProfileParams(), HomeActivity.TOKEN);
    }

    /**
     * Wraps the id in a JSON object and sends its text as the single form field jsonData, for
     * example id 42 gives jsonData={"user_id":"42"}.
     */
    private Map<String, String> getProfileParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing CADID extra
            // produces a body of {}.
            jsonObject.put("user_id", cadId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());

        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if either key is missing; the catch at the end only prints
                    // the trace, so nothing on screen changes.
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {

                        // Cleared before refilling so that a repeated successful reply does not
                        // append duplicate rows.
                        certificateList.clear();
                        eduList.clear();
                        expList.clear();
                        skillList.clear();

                        JSONObject response_data = jsonObject.getJSONObject("response_data");

                        // The whole response_data object is also mapped to UserData, which is used
                        // here only for the profile image name.
                        user = gson.fromJson(response_data.toString(), UserData.class);

                        // All four arrays are read before any view text is set, so a missing array
                        // key jumps to the catch before any header text is changed.
                        JSONArray educations = response_data.getJSONArray("educations");
                        JSONArray experience = response_data.getJSONArray("experience");
                        JSONArray skills = response_data.getJSONArray("skills");
                        JSONArray certificates = response_data.getJSONArray("certificates");

                        // contact is written without an empty check, so an empty value leaves the
                        // number line blank.
                        tvCadNumber.setText(response_data.getString("contact"));

                        // With a gender, the name line is first name, a space, last name, then the
                        // gender in parentheses with no space before it; with an empty gender only
                        // the two names are shown.
                        if (!response_data.getString("gender").equals("")) {
                            tvCadName.setText(response_data.getString("first_name") + " " + response_data.getString("last_name") + "(" + response_data.getString("gender") + ")");
                        } else {
                            tvCadName.setText(response_data.getString("first_name") + " " + response_data.getString("last_name"));
                        }

                        // The email address is written into tvCadGender, and only when it is
                        // non-empty; otherwise that view keeps its layout text.
                        if (!response_data.getString("email_address").equals("")) {
                            tvCadGender.setText(response_data.getString("email_address"));
                        }
                        // An empty location shows the location_not_available string instead.
                        if (!response_data.getString("location").equals("")) {
                            tvCadLocation.setText(response_data.getString("location"));
                        } else {
                            tvCadLocation.setText(getResources().getString(R.string.location_not_available));
                        }
                        // The image is fetched only when a file name is present; the name is
                        // appended to the full-size user files path, and ic_user is shown if
                        // loading fails.
                        if (user.getProfile_image() != null && !user.getProfile_image().isEmpty()) {
                            Picasso.with(context)
                                    .load("https://www.hiring-site.example/app/webroot/files/user/full/" + user.getProfile_image())
                                    .error(R.drawable.ic_user)
                                    .into(cvImg);
                        }

                        for (int i = 0; i < educations.length(); i++) {

                            // Each element is turned back into text and mapped by Gson, so the
                            // fields of EducationData decide which keys are read.
                            EducationData educationData = gson.fromJson(educations.getJSONObject(i).toString(), EducationData.class);
                            eduList.add(educationData);

                        }
                        educationAdapter.notifyDataSetChanged();

                        for (int i = 0; i < experience.length(); i++) {

                            ExperienceData experienceData = gson.fromJson(experience.getJSONObject(i).toString(), ExperienceData.class);
                            expList.add(experienceData);

                        }
                        experienceAdapter.notifyDataSetChanged();

                        // Skills arrive as plain strings, so they are copied without Gson.
                        for (int i = 0; i < skills.length(); i++) {
                            skillList.add(skills.getString(i));
                        }
                        skillAdapter.notifyDataSetChanged();

                        // Certificates are filled last; each mapped entry carries the document
                        // name and type that the certificate rows use.
                        for (int i = 0; i < certificates.length(); i++) {

                            CertificateData certificateData = gson.fromJson(certificates.getJSONObject(i).toString(), CertificateData.class);
                            certificateList.add(certificateData);
                        }
                        certificateAdapter.notifyDataSetChanged();

                    } else if (message.equals("Token is invalid.")) {
                        // Reached only when the status is not success and the message matches this
                        // exact text; any other failure message is shown as-is by the dialog
                        // below.
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On confirmation, the in-memory token and the stored user id,
                                // user details and token are blanked. LoginActivity then starts
                                // with NEW_TASK and CLEAR_TASK, which drops the existing back
                                // stack so this screen cannot be returned to.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures arrive here instead of notifySuccess; the error's text
                // form is passed to Utils.getErrors.
                Utils.getErrors(context, error.toString());

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivFav:
                // A flag value other than "0" or "1" makes the tap do nothing.
                if (fav.equals("0")) {
                    addFavourite();
                } else if (fav.equals("1")) {
                    removeFavourite();
                }
                break;
        }
    }

    /**
     * Adds the candidate to favourites.
     */
    private void addFavourite() {
        // Replaces the profile callback so that this request's reply goes to the add-favourite
        // handler.
        initAddFavouriteCallback();

        String URL = "https://www.hiring-site.example/apps/users/addtofavourite";

        // context is the activity itself, assigned in onCreate.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", URL, getAddFavouriteParams(), HomeActivity.TOKEN);
    }

    /**
     * Uses the same jsonData wrapping as the profile request, but under the key candidate_id.
     */
    private Map<String, String> getAddFavouriteParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("candidate_id", cadId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());

        return params;
    }

    private void initAddFavouriteCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    // The icon and flag change only after the server reports success; after a
                    // failed call the candidate still shows as not favourite, and the next tap
                    // sends another add.
                    if (response_status.equalsIgnoreCase("success")) {

                        Utils.dialog(context, getString(R.string.added_to_favorite_jobseeker_list));
                        ivFav.setImageResource(R.drawable.ic_favyes);
                        fav = "1";

                    } else if (message.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());

            }
        };
    }

    //    Remove favourite

    private void removeFavourite() {
        // Swaps in the remove handler before the request is built, for the same reason as in
        // addFavourite.
        initRemoveFavouriteCallback();

        String URL = "https://www.hiring-site.example/apps/users/removetofavourite";

        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", URL, getRemoveFavouriteParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getRemoveFavouriteParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("candidate_id", cadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());

        return params;
    }

    private void initRemoveFavouriteCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    // Mirrors the add handler: on success the icon and flag return to the
                    // not-favourite state, so the next tap sends an add request.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.dialog(CandidateProfileActivity.this, getString(R.string.removed_from_favorite));
                        ivFav.setImageResource(R.drawable.ic_favno);
                        fav = "0";


                    } else if (message.equals("Token is invalid.")) {
                        // Same re-login handling as in the profile callback.
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class) .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }

        };
    }

    //                Education Adapter


    private class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_education, parent, false);

            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            EducationData data = eduList.get(position);

            holder.tvUniversity.setText(data.getUniversity());
            holder.tvCourseName.setText(data.getCourse_name());
            // Shows the completed_in string, a space, then the passed_in value of the education
            // record.
            holder.tvCourseYear.setText(getResources().getString(R.string.completed_in) + " " + data.getPassed_in());

        }

        @Override
        public int getItemCount() {
            // The row count follows the list size, so a list must be refilled before its adapter
            // is notified.
            return eduList.size();
        }

        /**
         * Looks up the row's views once per inflated row, so each bind only sets text.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView tvUniversity, tvCourseName, tvCourseYear;

            public Holder(View itemView) {
                super(itemView);

                tvUniversity = itemView.findViewById(R.id.tvUniversity);
                tvCourseName = itemView.findViewById(R.id.tvCourseName);
                tvCourseYear = itemView.findViewById(R.id.tvCourseYear);
            }
        }
    }

    //                Experience Adapter


    private class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_experience, parent, false);

            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            ExperienceData data = expList.get(position);

            holder.tvDesignation.setText(data.getDesignation());
            holder.tvCompanyName.setText(data.getCompany_name());
            // Joins the start and end dates as month, space, year, a dash, then month, space,
            // year; for example month M1 and year Y1 to M2 and Y2 gives "M1 Y1 - M2 Y2".
            holder.tvYear.setText(data.getDuration_from().getMonth() + " " + data.getDuration_from().getYear() + " - " + data.getDuration_to().getMonth() + " " + data.getDuration_to().getYear());
        }

        @Override
        public int getItemCount() {
            return expList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvDesignation, tvCompanyName, tvYear;

            public Holder(View itemView) {
                super(itemView);

                tvDesignation = itemView.findViewById(R.id.tvDesignation);
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
                tvYear = itemView.findViewById(R.id.tvYear);
            }
        }
    }

    //                Skill Adapter


    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skills_data, parent, false);

            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            holder.tvSkillName.setText(skillList.get(position));

        }

        @Override
        public int getItemCount() {
            return skillList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvSkillName;

            public Holder(View itemView) {
                super(itemView);

                tvSkillName = itemView.findViewById(R.id.tvSkillName);
            }
        }
    }

    //                Certificate Adapter


    private class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_certificate, parent, false);

            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            CertificateData jobData = certificateList.get(position);

            // The document name is appended to the certificates path; CertificateFullActivity
            // rebuilds the same path for the full view.
            String img = "https://www.hiring-site.example/app/webroot/files/certificates/" + jobData.getDocument();

            // Only type "image" downloads the file as a thumbnail, with ic_jpg shown on failure;
            // every other type shows the local ic_doc icon and nothing is downloaded.
            if (jobData.getType().equals("image")) {
                if (!img.isEmpty()) {
                    Picasso.with(context)
                            .load(img)
                            .error(R.drawable.ic_jpg)
                            .fit()
                            .into(holder.ivCertificate);
                }
            } else {
                if (!img.isEmpty()) {
                    Picasso.with(context)
                            .load(R.drawable.ic_doc)
                            .error(R.drawable.ic_doc)
                            .fit()
                            .into(holder.ivCertificate);
                }
            }

            // The listener is set on every bind because rows are recycled. It passes the document
            // name and type under the Data and type keys that CertificateFullActivity reads.
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CertificateFullActivity.class);
                    intent.putExtra("Data", jobData.getDocument());
                    intent.putExtra("type", jobData.getType());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return certificateList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            ImageView ivCertificate;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);

                ivCertificate = itemView.findViewById(R.id.ivCertificate);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
