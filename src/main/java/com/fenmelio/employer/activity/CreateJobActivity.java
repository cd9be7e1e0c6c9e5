/*
 * Builds a job posting, either new or an edit of an existing one, and sends it to the server as a
 * multipart request. onCreate starts independent requests for categories, constants (work types,
 * experience, salary) and designations, plus the job detail in edit mode; each callback only
 * stores its data in fields. The show methods turn that stored data into option labels for a
 * selection dialog, and onFinishDialog maps the chosen index back to the visible text and the id
 * that will be sent. The location field feeds a Places autocomplete lookup through two chained
 * AsyncTasks, and the logo comes from camera or gallery into cvImg1, whose drawable is what gets
 * uploaded. validate snapshots and checks the fields before saveJob posts them, and an
 * invalid-token reply clears the stored session and opens the login screen.
 */
package com.fenmelio.employer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.dialog.DialogSelectJob;
import com.fenmelio.employer.model.ConstantData;
import com.fenmelio.employer.model.DesignationData;
import com.fenmelio.employer.model.SkillData;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.networkcall.AppHelper;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyMultipartRequest;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.networkcall.VolleySingleton;
import com.fenmelio.employer.utils.CustomAutoCompleteTextView;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.PlaceJSONParser;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.ReloadFragmentInterface;
import com.fenmelio.employer.utils.UtilCalender;
import com.fenmelio.employer.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateJobActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    Context context;
    ImageView ivBack, cvImg1;
    TextView tvTitle, tvUpdate;
    EditText etJobTitle, etJobCategory, etJobDescription, etJobType, etDesignation, etSkills, etExperience, etAnnualSalary;
    CustomAutoCompleteTextView etJobLocation;
    EditText etJobExpire, etCompanyLogo, etCompanyName, etCompanyWebsite, etContactPerson, etContactNumber, etCompanyProfile;
    CheckBox cbProfileLogo;
    Calendar myCalendar;
    /**
     * Entries behind whichever category, work type, experience or salary dialog was built last;
     * onFinishDialog indexes into it, so it must still match the options of the dialog that just
     * closed.
     */
    ArrayList<ConstantData> userStatusList = new ArrayList<>();
    private DatePickerDialog picker_date;
    /**
     * Labels handed to the selection dialog, rebuilt by every show method in the same order as the
     * list it was built from.
     */
    private String options[];
    /**
     * Filled by the designation callback and read by showDesignations and by onFinishDialog for
     * type 5; it is not part of userStatusList.
     */
    ArrayList<DesignationData> designationData = new ArrayList<>();

    /* web service */
    private VolleyService mVolleyService;
    /**
     * Reassigned by each init*Callback method. Every VolleyService is built right after, receiving
     * the object current at that moment, so a later reassignment does not change the callback of a
     * request already built.
     */
    private IResult resultCallback;
    private UserData userData;
    ArrayList<SkillData> skillData = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Constants object from getConstants. It starts empty, so getJSONArray throws until the reply
     * arrives, which the show methods treat as "no list yet".
     */
    private JSONObject responseData = new JSONObject();
    /**
     * Form values copied from the fields in validate; getParams reads these copies, not the
     * fields, when the request body is built.
     */
    String title = "", category = "", description = "", jobType = "", designation = "";
    String skills = "", experience = "", salary = "", location = "", expire_time = "";
    String name = "", website = "", person = "", number = "", profile = "";
    /**
     * Raw category array, null until the category request succeeds; showCategories converts it
     * afresh on each opening.
     */
    JSONArray jsonArrayResponseData;
    private Bitmap bitmap;
    //  load device image with this request code
    private static final int PERMISSION_REQUEST_STORAGE = 99;
    private static final int PERMISSION_REQUEST_CAMERA = 999;
    /**
     * JPEG bytes of the last camera or gallery image, set together with bitmap in
     * onActivityResult.
     */
    public byte buffer[];
    /**
     * Server ids for the chosen entries. onFinishDialog, the job detail callback and the skills
     * result set them, and getParams sends them instead of the visible text.
     */
    String catID = "", expID = "", salaryId = "", workTypeId = "", desiId = "", skillId = "";
    /**
     * logo is "" until a choice is made, which validate rejects; "1" means the profile logo
     * checkbox is used and "0" means an own image. editing becomes "yes" only from the intent,
     * which selects the update endpoint; jobID comes from the "CADID" extra.
     */
    String logo = "", editing = "No", jobID = "";
    /**
     * Index chosen in each selection dialog, read by onFinishDialog. These are static, so they
     * outlive this activity instance, which is why onCreate sets them back to -1.
     */
    public static int experiencePosition = -1;
    public static int salaryPosition = -1;
    public static int workTypePosition = -1;
    public static int categoryPosition = -1;
    public static int designationPosition = -1;
    /**
     * Code of the list whose dialog is being opened: 1 experience, 2 salary, 3 work type, 4
     * category, 5 designation. The dialog gets it, and onFinishDialog receives it negated.
     */
    int type;
    private PlacesTask placesTask;
    /**
     * Request code for the skills screen, kept apart from 1 (camera) and 2 (gallery) so
     * onActivityResult can tell the results apart.
     */
    private int REQUEST_SKILLS = 123;
    /**
     * Place suggestions behind the location adapter; the "description" entry of each map is the
     * text shown.
     */
    ArrayList<HashMap<String, String>> al_data = new ArrayList<HashMap<String, String>>();

    /*
     * set layout
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job);
        // A selection dialog the system rebuilds still indexes the list it was opened with.
        if (savedInstanceState != null) {
            // The restored list replaces the empty one, so indexes coming back from a re-created
            // dialog still point at the same entries.
            userStatusList = (ArrayList<ConstantData>) savedInstanceState.getSerializable("userStatusList");
        }

        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        tvUpdate = findViewById(R.id.tvUpdate);
        cvImg1 = findViewById(R.id.cvImg1);
        etJobTitle = findViewById(R.id.etJobTitle);
        etJobCategory = findViewById(R.id.etJobCategory);
        etJobDescription = findViewById(R.id.etJobDescription);
        etJobType = findViewById(R.id.etJobType);
        etDesignation = findViewById(R.id.etDesignation);
        etSkills = findViewById(R.id.etSkills);
        etExperience = findViewById(R.id.etExperience);
        etAnnualSalary = findViewById(R.id.etAnnualSalary);
        etJobLocation = findViewById(R.id.etJobLocation);
        etCompanyLogo = findViewById(R.id.etCompanyLogo);
        etCompanyName = findViewById(R.id.etCompanyName);
        etCompanyWebsite = findViewById(R.id.etCompanyWebsite);
        etContactPerson = findViewById(R.id.etContactPerson);
        etContactNumber = findViewById(R.id.etContactNumber);
        etCompanyProfile = findViewById(R.id.etCompanyProfile);
        etJobExpire = findViewById(R.id.etJobExpire);
        cbProfileLogo = findViewById(R.id.cbProfileLogo);

        ivBack.setOnClickListener(this);
        etJobExpire.setOnClickListener(this);
        etJobCategory.setOnClickListener(this);
        etJobType.setOnClickListener(this);
        etDesignation.setOnClickListener(this);
        etSkills.setOnClickListener(this);
        etExperience.setOnClickListener(this);
        etAnnualSalary.setOnClickListener(this);
        etCompanyLogo.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        // Ticking the box picks the profile logo ("1"), and unticking asks for an own image ("0").
        // Choosing an image later unticks it and sets "0" again.
        cbProfileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    logo = "1";
                } else {
                    logo = "0";
                }
            }
        });

        // Only a "Type" extra equal to "yes" switches the titles to update wording and loads the
        // stored job. Any other value keeps the create wording, and without extras editing stays
        // "No" and the layout's title stays.
        if (getIntent().getExtras() != null) {
            editing = getIntent().getStringExtra("Type");
            jobID = getIntent().getStringExtra("CADID");
            if (editing != null) {
                if (editing.equals("yes")) {
                    tvTitle.setText(getResources().getString(R.string.update_job));
                    tvUpdate.setText(getResources().getString(R.string.update_job));
                    getJobDetail();
                } else {
                    tvTitle.setText(getResources().getString(R.string.create_job));
                    tvUpdate.setText(getResources().getString(R.string.create_job));

                }
            }
        }


        // setData fills the company fields from the stored profile. In edit mode the job detail
        // reply, once it arrives, overwrites them with the job's own values. The three list
        // requests run independently, and each picker does nothing until its own data are in.
        setData();
        getCategoryList();
        getConstants();
        getDesignationList();
        // Clears selections remembered in the static fields from an earlier screen, so no dialog
        // starts with an index taken from another job's lists.
        experiencePosition = -1;
        salaryPosition = -1;
        workTypePosition = -1;
        categoryPosition = -1;
        designationPosition = -1;

        /* fetch place suggestions while typing */
        etJobLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit, including one that empties the field, starts a new lookup, and its
                // result replaces the adapter's suggestions.
                placesTask = new PlacesTask();
                placesTask.execute(s.toString());
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the restore in onCreate can hand a re-created dialog the list it indexes.
        outState.putSerializable("userStatusList", userStatusList);
    }

    /**
     * Runs the autocomplete lookup off the main thread and passes the raw JSON text to
     * ParserAutoTask; the text is empty when the download failed.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";
            String input = "";

            try {
                // URL-encodes the typed text so spaces and symbols survive in the query. If
                // encoding threw, input would stay "" and the parameter string would start with
                // "&".
                input = "input=" + URLEncoder.encode(place[0], "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Sensor enabled
            String sensor = "sensor=true";

            // Building the parameters to the web service
            String key = "key=" + "YOUR_GOOGLE_MAPS_API_KEY";
            String location1 = "location=0.000000,0.000000";

            // Joins the parts with "&" into one query string, for example
            // "input=abc&sensor=true&key=...&location=0.000000,0.000000".
            String parameters = input + "&" + sensor + "&" + key + "&" + location1;

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;
            try {
                // Fetching the data from web service
                data = downloadUrl(url);
            } catch (Exception e) {
                // A failed download is only logged; data stays "", and parsing that text fails in
                // ParserAutoTask.
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs in a second task so JSON work also stays off the main thread; its
            // onPostExecute then updates the adapter on the main thread.
            ParserAutoTask parserTask = new ParserAutoTask();

            parserTask.execute(result);
        }

    }

    /**
     * Reads the whole response body line by line and joins the lines with no separator, which
     * keeps JSON intact because raw line breaks there are only whitespace. An exception inside the
     * try is logged, and the empty data is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.d("Exception in url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Turns the autocomplete JSON into a list of maps through PlaceJSONParser. It returns null
     * when the text is not JSON, for example the empty string from a failed download.
     */
    private class ParserAutoTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                // new JSONObject("") throws, so a failed download ends here with places still
                // null.
                jObject = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */
                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            try {
                // A new list each time, so the new adapter never shares its data with the previous
                // one. addAll(null) throws a NullPointerException, which the catch absorbs, and
                // the previous adapter stays in place.
                al_data = new ArrayList<HashMap<String, String>>();
                al_data.addAll(result);

                // Binds each map's "description" value to text1 of the built-in one-line row
                // layout.
                String[] from = new String[]{"description"};
                int[] to = new int[]{android.R.id.text1};

                // Creating a SimpleAdapter for the AutoCompleteTextView
                SimpleAdapter adapter = new SimpleAdapter(CreateJobActivity.this, al_data, android.R.layout.simple_list_item_1, from, to);

                etJobLocation.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefills company name, website, contact number and profile from the "userDetail" JSON kept
     * in Preference. If that value is empty or not JSON, the JSONException is caught and the
     * fields stay blank; the contact person is never prefilled.
     */
    private void setData() {
        try {
            JSONObject userDetail = new JSONObject(Preference.getInstance(this).getString("userDetail"));
            userData = gson.fromJson(userDetail.toString(), UserData.class);
            etCompanyName.setText(userData.getCompany_name());
            etCompanyWebsite.setText(userData.getUrl());
            etContactNumber.setText(userData.getCompany_contact());
            etCompanyProfile.setText(userData.getCompany_about());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * get job detail
     * */
    private void getJobDetail() {
        // The callback must be set first because VolleyService takes it when constructed. The
        // token comes from the static HomeActivity.TOKEN.
        initJobDetailCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobportal.example/apps/users/getJobsDetail", getJobDetailParams(), HomeActivity.TOKEN);
    }

    /**
     * Wraps the id in one form field named "jsonData" holding JSON text, the same shape saveJob
     * uses. Example: jobID "42" gives jsonData={"job_id":"42"}.
     */
    private Map<String, String> getJobDetailParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("job_id", jobID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    /**
     * On success, copies every value and id of response_data into the form, so submitting
     * unchanged sends the same ids back. On failure it shows the message, or the login prompt when
     * the token is rejected.
     */
    private void initJobDetailCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String response_status = jsonObjectData.getString("response_status");
                    String response_msg = jsonObjectData.getString("response_msg");
                    Log.d("getJobDetails", jsonObjectData.toString());
                    if (response_status.equalsIgnoreCase("success")) {

                        // Cleared before refilling, so a second detail load cannot duplicate
                        // skills.
                        skillData.clear();
                        JSONObject job = jsonObjectData.getJSONObject("response_data");
                        JSONArray skillsArray = job.getJSONArray("skills_array");
                        etJobTitle.setText(job.getString("title"));
                        etJobCategory.setText(job.getString("category"));
                        catID = job.getString("category_id");

                        // The description arrives as HTML; fromHtml shows it as formatted text,
                        // and validate later reads the field through toString.
                        etJobDescription.setText(Html.fromHtml(job.getString("description")));

                        etJobType.setText(job.getString("job_type"));
                        workTypeId = job.getString("job_type_id");

                        etDesignation.setText(job.getString("designation"));
                        desiId = job.getString("designation_id");


                        etExperience.setText(job.getString("experience"));
                        expID = job.getString("experience_id");

                        etAnnualSalary.setText(job.getString("salary"));
                        salaryId = job.getString("salary_id");

                        etJobExpire.setText(job.getString("expire_time"));

                        etJobLocation.setText(job.getString("location"));
                        etCompanyName.setText(job.getString("company_name"));
                        etCompanyWebsite.setText(job.getString("website"));
                        etContactPerson.setText(job.getString("contact_name"));
                        etContactNumber.setText(job.getString("contact_number"));
                        etCompanyProfile.setText(job.getString("company_profile"));

                        // Both checks run in turn, and the logo check below comes second, so it
                        // sets the final logo value and checkbox state.
                        if (!job.getString("profile_image").equals("")) {
                            logo = "1";
                            cbProfileLogo.setChecked(true);
                        } else {
                            logo = "0";
                            cbProfileLogo.setChecked(false);
                        }

                        // A stored job logo is loaded into cvImg1 with logo "0"; no logo gives "1"
                        // with the box ticked. Because saveJob uploads cvImg1's drawable, the
                        // loaded image, or the error drawable if loading fails, is what a later
                        // save sends.
                        if (!job.getString("logo").equals("")) {
                            logo = "0";
                            cbProfileLogo.setChecked(false);
                            Picasso.with(context).load("https://www.jobportal.example/app/webroot/files/joblogo/" +
                                    job.getString("logo")).error(R.drawable.ic_jpg).into(cvImg1);
                            etCompanyLogo.setText(getResources().getString(R.string.image_select));
                        } else {
                            logo = "1";
                            cbProfileLogo.setChecked(true);

                        }

                        // Each skill is parsed on its own; an entry that cannot be read is logged
                        // and skipped, and the rest are kept.
                        for (int i = 0; i < skillsArray.length(); i++) {

                            try {
                                SkillData userStatusData = gson.fromJson(skillsArray.getJSONObject
                                        (i).toString(), SkillData.class);
                                skillData.add(userStatusData);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Joins ids and names with commas. Example: skills {3, "Java"} and {7,
                        // "SQL"} give "3,7," and "Java,SQL,", and the trims below make them "3,7"
                        // and "Java,SQL".
                        String skillIds = "";
                        String skillNames = "";
                        for (int i = 0; i < skillData.size(); i++) {
                            SkillData skill = skillData.get(i);
                            skillIds = skillIds + skill.getId() + ",";
                            skillNames = skillNames + skill.getName() + ",";

                        }

                        // Drops the trailing comma; with no skills both strings stay "" and
                        // nothing is cut.
                        if (skillIds.endsWith(",")) {

                            skillIds = skillIds.substring(0, skillIds.length() - 1);

                        }

                        if (skillNames.endsWith(",")) {

                            skillNames = skillNames.substring(0, skillNames.length() - 1);

                        }
                        skillId = skillIds;
                        etSkills.setText(skillNames);

                    } else {
                        // A rejected token opens a dialog whose action clears the static token and
                        // the three stored session values, then starts LoginActivity with NEW_TASK
                        // and CLEAR_TASK, which removes this screen from the task so Back cannot
                        // return to it.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                }
                            });

                        } else {

                            // Any other failure message from the server is shown as it is.
                            Utils.dialog(context, response_msg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network-level failures go to Utils.getErrors with the error text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each picker click sets type before its show method runs, because the dialog and
        // onFinishDialog use that code to know which list was open.
        int id = v.getId();
        switch (id) {
            case R.id.etAnnualSalary:

                type = 2;
                showSalaries();
                break;
            case R.id.etCompanyLogo:

                selectImage();
                break;
            case R.id.etDesignation:
                type = 5;
                showDesignations();

                break;
            case R.id.etExperience:
                type = 1;
                showExperiences();
                break;
            case R.id.etJobCategory:
                type = 4;
                showCategories();
                break;
            case R.id.etJobExpire:
                getDatePicker();
                break;
            case R.id.etJobType:
                type = 3;
                showWorkTypes();
                break;
            case R.id.etSkills:
                // Skills are edited on a separate screen. The current list is passed in and the
                // result returns through onActivityResult with REQUEST_SKILLS.
                Intent intent = new Intent(context, AddSkillsActivity.class);
                intent.putExtra("id", "");
                intent.putExtra("name", "");
                intent.putExtra("list", skillData);
                startActivityForResult(intent, REQUEST_SKILLS);
                break;
            case R.id.ivBack:
                // Leaves without saving; the form contents are lost.
                finish();
                break;
            case R.id.tvUpdate:
                validate();
                break;

        }
    }

    private void getDatePicker() {
        // The dialog opens on today's date.
        myCalendar = Calendar.getInstance();
        picker_date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                try {
                    picker_date.getDatePicker().setCalendarViewShown(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Calendar myCalendar1 = Calendar.getInstance();
                // DatePicker months start at 0 like Calendar's, so they pass straight through.
                // Example: picking 5 March gives monthOfYear 2, and set(year, 2, 5) is 5 March.
                myCalendar1.set(year, monthOfYear, dayOfMonth);

                // The text written here is exactly what validate later reads and sends as
                // expire_time.
                etJobExpire.setText(UtilCalender.sdf.format(myCalendar1.getTime()));

            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        try {
            // Days before now are blocked, so only today or later can be picked.
            picker_date.getDatePicker().setMinDate(System.currentTimeMillis());
            picker_date.getDatePicker().setCalendarViewShown(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        picker_date.show();
    }

    private void validate() {
        // Copies every field into the member strings that getParams sends, so the request carries
        // the values as they were at tap time.
        title = etJobTitle.getText().toString();
        category = etJobCategory.getText().toString();
        description = etJobDescription.getText().toString();
        jobType = etJobType.getText().toString();
        designation = etDesignation.getText().toString();
        skills = etSkills.getText().toString();
        experience = etExperience.getText().toString();
        salary = etAnnualSalary.getText().toString();
        location = etJobLocation.getText().toString();
        expire_time = etJobExpire.getText().toString();
        name = etCompanyName.getText().toString();
        website = etCompanyWebsite.getText().toString();
        person = etContactPerson.getText().toString();
        number = etContactNumber.getText().toString();
        profile = etCompanyProfile.getText().toString();

        // Checks run top to bottom, and only the first empty value is reported, one dialog at a
        // time. logo is checked as a flag rather than as a field.
        if (title.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.title_error));
        } else if (category.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.cat_error));
        } else if (description.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.des_error));
        } else if (jobType.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.job_type_error));
        } else if (designation.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.designation_error));
        } else if (skills.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.skills_error));
        } else if (experience.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.exp_error));
        } else if (salary.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.annual_salary_error));
        } else if (location.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.job_location_error));
        } else if (expire_time.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.job_expire_error));
        } else if (logo.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.logo_error));
        } else if (name.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.company_name_error));
        } else if (person.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.contact_person_error));
        } else if (number.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.contact_person_number_error));
        } else if (profile.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.company_profile_error));
        } else {

            // The website is optional and is checked only when filled. It is lower-cased before
            // being matched against WEB_URL, so mixed case does not make it fail.
            if (!website.equals("")) {
                if (!Patterns.WEB_URL.matcher(website.toLowerCase()).matches())
                    Utils.showDialog(context, getResources().getString(R.string.url_error));
                else
                    saveJob(HomeActivity.TOKEN);

            } else {

                saveJob(HomeActivity.TOKEN);
            }

        }

    }

    /*
     * upload image
     * */
    private void selectImage() {
        // The click handler matches items by these exact labels, so renaming a label here needs
        // the same change in the comparisons below.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {


                    // Without camera permission it only asks for it and returns; nothing is
                    // launched on this tap.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreateJobActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                        return;
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size result to temp.jpg in external storage, and
                    // onActivityResult reads it back from that same path. The camera app gets a
                    // content uri for it from the app's FileProvider, with leave to write it.
                    File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, getPackageName() + ".provider", f));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Request code 1 is what onActivityResult checks for a camera result.
                    startActivityForResult(intent, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    // Without read permission it only asks for it and returns without opening the
                    // gallery.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreateJobActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                        return;
                    }


                    final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 marks a gallery result in onActivityResult.
                    startActivityForResult(galleryIntent, 2);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The skills screen returns the joined ids, the display text and the full list; the ids go
        // to skillId, which getParams sends as "skill".
        if (requestCode == REQUEST_SKILLS && resultCode == Activity.RESULT_OK) {
            skillData.clear();
            skillId = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            if (data.getExtras() != null) {
                // The returned list replaces skillData, so the next visit to the skills screen
                // starts from it.
                skillData = (ArrayList<SkillData>) data.getSerializableExtra("list");
            }
            etSkills.setText(name);


        }
        // Image results are handled here; REQUEST_SKILLS (123) matches neither 1 nor 2, so a
        // skills result is not handled twice.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {

                File f = new File(Environment.getExternalStorageDirectory().toString());
                // The listing is null when the storage folder cannot be read.
                File[] files = f.listFiles();
                if (files != null) {
                    for (File temp : files) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Decodes the file the camera wrote. A null bitmap, when the file is missing
                    // or unreadable, shows a message and leaves the current logo unchanged.
                    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg", bitmapOptions);// try to decode the images now
                    if (bitmap == null) {
                        Utils.showDialog(context, "Image path is not available");
                        return;
                    }
                    // Landscape shots are turned 90 degrees so the stored image is upright in
                    // portrait. Example: 4000x3000 becomes 3000x4000.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // Scales only when both sides exceed 500, and the result is always 500x500, so
                    // the aspect ratio is not kept. Example: 3000x4000 becomes 500x500, while
                    // 400x800 is left alone because one side is 500 or less.
                    if (bitmap.getHeight() > 500 && bitmap.getWidth() > 500)
                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);

                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    // Encodes at JPEG quality 80 into buffer. The preview in cvImg1 is also the
                    // image the upload later reads.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
                    buffer = byteArrayBitmapStream.toByteArray();
                    byteArrayBitmapStream.close();
                    cvImg1.setImageBitmap(bitmap);
                    // An own image sets logo "0" and unticks the profile logo box, so both agree
                    // with what is sent.
                    logo = "0";
                    etCompanyLogo.setText(getResources().getString(R.string.image_select));
                    cbProfileLogo.setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    Uri selectedImageUri = data.getData();
                    // A file built from the returned uri's path. When no such file exists and no
                    // media row matches, getImageContentUri returns null and the picked uri itself
                    // is queried below.
                    File f = new File(selectedImageUri.getPath());

                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Uri contenturi = getImageContentUri(this, f);
                    Cursor c = null;
                    if (contenturi != null) {
                        c = getContentResolver().query(contenturi, filePath, null, null, null);
                    } else
                        c = getContentResolver().query(selectedImageUri, filePath, null, null, null);

                    // Reads the DATA column, the image's file path, from the first row; the bitmap
                    // is then decoded from that path.
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String imagePath = c.getString(columnIndex);
                    c.close();
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        Utils.showDialog(context, "Image path is not available.");
                        return;
                    }
                    // Gallery images are not rotated, and are reduced to 1000x1000 only when both
                    // sides exceed 1000. Example: 3000x2000 becomes 1000x1000, while 800x3000
                    // stays as it is.
                    if (bitmap.getHeight() > 1000 && bitmap.getWidth() > 1000)
                        bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, false);
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
                    buffer = byteArrayBitmapStream.toByteArray();
                    byteArrayBitmapStream.close();
                    cvImg1.setImageBitmap(bitmap);
                    etCompanyLogo.setText(getResources().getString(R.string.image_select));
                    logo = "0";
                    cbProfileLogo.setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /*
     * create or update job
     * */

    private void saveJob(final String token) {
        // The progress dialog is shown before the request is queued and is dismissed by both the
        // success and the error listener.
        final ProgressDialog pDialog = Utils.progressDialog(context);
        pDialog.show();
        String url = "";
        // Update and create use separate endpoints; only an update adds "id" to the body in
        // getParams.
        if (editing.equals("yes")) {
            url = "https://www.jobportal.example/apps/users/updateJob";
        } else {
            url = "https://www.jobportal.example/apps/users/createJob";
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The reply bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObjectData = new JSONObject(resultResponse);
                            String response_status = jsonObjectData.getString("response_status");
                            String response_msg = jsonObjectData.getString("response_msg");
                            if (response_status.equals("success")) {
                                // Success shows the server's message, and its action closes this
                                // screen.
                                Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else {
                                // The expired-token text comes in response_msg.
                                String response_status1 = jsonObjectData.getString("response_msg");
                                if (response_status1.equals("Token is invalid.")) {
                                    Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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
                        // Runs after the try-catch, so the progress dialog also closes when the
                        // reply cannot be parsed.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no HTTP response, only exact TimeoutError and NoConnectionError classes get
                // their own text, since getClass().equals does not match subclasses; anything else
                // keeps "Unknown error".
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        // The body must hold both "status" and "message". If either is missing,
                        // getString throws and the message stays "Unknown error".
                        response.getString("status");
                        String message = response.getString("message");
                        // Maps four status codes to text built from the server message; other
                        // codes keep "Unknown error". Example: 401 with message "Expired" shows
                        // "Expired Please login again".
                        if (networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utils.showDialog(context, errorMessage);
                error.printStackTrace();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();

                try {
                    if (editing.equals("yes")) {
                        jsonObject.put("id", jobID);
                    }
                    jsonObject.put("title", title);
                    jsonObject.put("category_id", catID);
                    jsonObject.put("description", description);
                    jsonObject.put("company_name", name);
                    jsonObject.put("work_type", workTypeId);
                    jsonObject.put("contact_name", person);
                    jsonObject.put("contact_number", number);
                    jsonObject.put("url", website);
                    jsonObject.put("designation", desiId);
                    jsonObject.put("job_city", location);
                    jsonObject.put("salary", salaryId);
                    // Sends "1" for the profile logo or "0" for an own image; validate has already
                    // rejected "".
                    jsonObject.put("job_logo_check", logo);
                    jsonObject.put("exp", expID);
                    jsonObject.put("skill", skillId);
                    jsonObject.put("expire_time", expire_time);
                    jsonObject.put("brief_abtcomp", profile);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("jsonData", jsonObject.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("key", "YOUR_API_KEY");
                if (!token.equals("")) {
                    headers.put("token", token);
                }
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("logo", new DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), cvImg1.getDrawable()), "image/jpeg"));
                return params;
            }
        };

        // A 10-second timeout and one retry. With backoff multiplier 1.0, Volley adds timeout
        // times multiplier, so the retry waits up to 20 seconds.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        //adding the request to volley
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /*
     * get call category data
     */
    private void getCategoryList() {
        // Same pattern as the other loads: the callback is set first, then a new VolleyService is
        // built with it.
        initCategoryListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobportal.example/apps/candidates/getcategorylist", getCategoryListParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getCategoryListParams() {
        // This request sends no form fields; only the token reaches the server.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Stores the category list as raw JSON. showCategories turns it into entries each time its dialog
     * opens.
     */
    private void initCategoryListCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String response_status = jsonObjectData.getString("response_status");
                    String response_msg = jsonObjectData.getString("response_msg");


                    if (response_status.equalsIgnoreCase("success")) {
                        // userStatusList stays: it may belong to a picker that is open now.
                        jsonArrayResponseData = jsonObjectData.getJSONArray("response_data");

                    } else {
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /*
     * get constant data
     * */

    private void getConstants() {
        // The reply carries the work type, experience and salary lists together in one object.
        initConstantCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobportal.example/apps/candidates/getconstant", getConstantParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getConstantParams() {
        // No form fields are sent for the constants.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initConstantCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String response_status = jsonObjectData.getString("response_status");
                    String response_msg = jsonObjectData.getString("response_msg");


                    if (response_status.equalsIgnoreCase("success")) {
                        // The whole object is kept; showWorkTypes, showExperiences and
                        // showSalaries each read their own array, "worktype", "experience" or
                        // "salary", from it.
                        responseData = jsonObjectData.getJSONObject("response_data");


                    } else {
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Each show method below rebuilds the shared userStatusList for its own list. The index that
     * comes back in onFinishDialog therefore refers to the list of the dialog that was just open.
     */
    private void showCategories() {

        // The category list has not arrived (or its request failed): no list to show yet.
        if (jsonArrayResponseData == null) {
            return;
        }
        // Cleared only after the data check, so when the categories are still missing, the list of
        // any earlier dialog stays untouched.
        userStatusList.clear();

        for (int i = 0; i < jsonArrayResponseData.length(); i++) {

            try {
                // An entry that cannot be read is logged and skipped, so later indexes shift down
                // by one.
                ConstantData userStatusData = gson.fromJson(jsonArrayResponseData.getJSONObject
                        (i).toString(), ConstantData.class);
                userStatusList.add(userStatusData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Labels are built in list order, so option i names userStatusList.get(i), which
        // onFinishDialog relies on.
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            ConstantData userStatusData = userStatusList.get(i);
            options[i] = userStatusData.getVal();
        }

        // Passes the remembered index so a reopened dialog can mark the earlier choice, and type 4
        // so it reports back with -4.
        DialogSelectJob selectDialog = new DialogSelectJob(options, categoryPosition, type, this);
        selectDialog.show(getFragmentManager(), "Data");
    }

    private void showWorkTypes() {

        // This local shadows the category field of the same name and holds only the work type
        // array.
        JSONArray jsonArrayResponseData = null;

        // Cleared before the lookup, so when the constants are missing the list is left empty and
        // no dialog opens.
        userStatusList.clear();

        try {
            jsonArrayResponseData = responseData.getJSONArray("worktype");
        } catch (JSONException e) {
            // The constants have not arrived (or their request failed): no list to show yet.
            e.printStackTrace();
            return;
        }

        for (int i = 0; i < jsonArrayResponseData.length(); i++) {

            try {
                ConstantData userStatusData = gson.fromJson(jsonArrayResponseData.getJSONObject
                        (i).toString(), ConstantData.class);
                userStatusList.add(userStatusData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Label i matches userStatusList.get(i), the entry onFinishDialog reads for -3.
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            ConstantData userStatusData = userStatusList.get(i);
            options[i] = userStatusData.getVal();
        }

        // Opens with the remembered work type index and type 3.
        DialogSelectJob selectDialog = new DialogSelectJob(options, workTypePosition, type, this);
        selectDialog.show(getFragmentManager(), "Data");
    }

    private void showExperiences() {

        JSONArray jsonArrayResponseData = null;

        userStatusList.clear();

        try {
            // Throws while responseData is still the empty starting object, which ends the method
            // below.
            jsonArrayResponseData = responseData.getJSONArray("experience");
        } catch (JSONException e) {
            // The constants have not arrived (or their request failed): no list to show yet.
            e.printStackTrace();
            return;
        }

        for (int i = 0; i < jsonArrayResponseData.length(); i++) {

            try {
                ConstantData userStatusData = gson.fromJson(jsonArrayResponseData.getJSONObject
                        (i).toString(), ConstantData.class);
                userStatusList.add(userStatusData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Labels follow list order, so index i maps back to the same experience entry in
        // onFinishDialog.
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            ConstantData userStatusData = userStatusList.get(i);
            options[i] = userStatusData.getVal();
        }

        // Opens with the remembered experience index and type 1.
        DialogSelectJob selectDialog = new DialogSelectJob(options, experiencePosition, type, this);
        selectDialog.show(getFragmentManager(), "Data");
    }

    private void showSalaries() {

        JSONArray jsonArrayResponseData = null;

        userStatusList.clear();

        try {
            // Reads the salary array from the shared constants object; it throws until the
            // constants arrive.
            jsonArrayResponseData = responseData.getJSONArray("salary");
        } catch (JSONException e) {
            // The constants have not arrived (or their request failed): no list to show yet.
            e.printStackTrace();
            return;
        }

        for (int i = 0; i < jsonArrayResponseData.length(); i++) {

            try {
                ConstantData userStatusData = gson.fromJson(jsonArrayResponseData.getJSONObject
                        (i).toString(), ConstantData.class);
                userStatusList.add(userStatusData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Labels follow list order, so the returned index maps to the same salary entry.
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            ConstantData userStatusData = userStatusList.get(i);
            options[i] = userStatusData.getVal();
        }

        // Opens with the remembered salary index and type 2.
        DialogSelectJob selectDialog = new DialogSelectJob(options, salaryPosition, type, this);
        selectDialog.show(getFragmentManager(), "Data");
    }

    private void showDesignations() {

        // There is no readiness check; before the designations arrive this builds an empty array,
        // and the dialog opens with nothing to pick.
        options = new String[designationData.size()];
        for (int i = 0; i < designationData.size(); i++) {
            DesignationData userStatusData = designationData.get(i);
            options[i] = userStatusData.getName();
        }

        // Designation uses its own list, so userStatusList is left as it was.
        DialogSelectJob selectDialog = new DialogSelectJob(options, designationPosition, type, this);
        selectDialog.show(getFragmentManager(), "Data");
    }

    /**
     * position carries the negated type code of the closed dialog. The chosen index is read from
     * the static position field of that list, which holds the selection made in that dialog.
     */
    @Override
    public void onFinishDialog(int position) {
        // Example: the experience dialog opens with type 1 and closes with -1; if
        // experiencePosition is 2, the third entry's val becomes the text and its id becomes
        // expID. An index outside the list would throw here.
        if (position == -1) {
            etExperience.setText(userStatusList.get(experiencePosition).getVal());
            expID = userStatusList.get(experiencePosition).getId();
        } else if (position == -2) {
            etAnnualSalary.setText(userStatusList.get(salaryPosition).getVal());
            salaryId = userStatusList.get(salaryPosition).getId();
        } else if (position == -3) {
            etJobType.setText(userStatusList.get(workTypePosition).getVal());
            workTypeId = userStatusList.get(workTypePosition).getId();
        } else if (position == -4) {
            etJobCategory.setText(userStatusList.get(categoryPosition).getVal());
            catID = userStatusList.get(categoryPosition).getId();
        } else if (position == -5) {
            // Type 5 reads designationData rather than userStatusList, matching the labels
            // showDesignations built.
            etDesignation.setText(designationData.get(designationPosition).getName());
            desiId = designationData.get(designationPosition).getId();
        }
    }

    /*
     * get call designation data
     */
    private void getDesignationList() {
        // The callback is set before the service that takes it is constructed.
        initDesignationListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobportal.example/apps/candidates/getDesignationList", getDesignationListParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getDesignationListParams() {
        // The designation request sends no form fields.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initDesignationListCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    String response_status = jsonObjectData.getString("response_status");
                    String response_msg = jsonObjectData.getString("response_msg");


                    if (response_status.equalsIgnoreCase("success")) {
                        // Cleared and refilled on success only, so a failed reload keeps the
                        // earlier designations. A malformed entry throws out of the loop to the
                        // outer catch, which leaves the entries read before it.
                        designationData.clear();
                        JSONArray jsonArrayResponseData = jsonObjectData.getJSONArray("response_data");
                        for (int i = 0; i < jsonArrayResponseData.length(); i++) {

                            DesignationData userStatusData = gson.fromJson(jsonArrayResponseData.getJSONObject
                                    (i).toString(), DesignationData.class);
                            designationData.add(userStatusData);
                        }

                    } else {
                        // The same session reset as the other loads: clear the token and stored
                        // user, then start a fresh login task.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                }
                            });

                        } else {

                            // Other failure messages from the server are shown as they are.
                            Utils.dialog(context, response_msg);
                        }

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

}
