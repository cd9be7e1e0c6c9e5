/*
 * Shows one job posting to an employer and manages the people who applied to it. onResume posts
 * the job id to the job-detail endpoint, and the success callback fills the detail text views,
 * rebuilds the skills list and the full candidate list, then calls filterByStatus to copy the
 * matching candidates into filterlist, which the candidate adapter shows. The status tabs, the
 * search box, the email selection mode and the row actions (status, rating, profile) all read and
 * change these shared lists and fields. Each request path first installs its own callback in
 * resultCallback and then builds a new VolleyService with it, so those two steps must stay in that
 * order. A successful status or rating change fetches the detail again.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.CandidateData;
import com.fenmelio.employer.model.DesignationData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.ChangeDateFormat;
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

/**
 * The activity is its own View.OnClickListener, so every header, tab and email-mode view
 * registered in onCreate goes through the single onClick switch further down, which branches on
 * the view id.
 */
public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener
{


    /**
     * The tabs from tvActive to tvNew do two jobs: the detail response sets their text to counts,
     * and a click on one makes it the selected filter tab.
     */
    TextView tvSearchViews,tvJobViews, tvApplication, tvCandidates, tvJobDetail, tvJobTitle, tvDesignation, tvJobDate, tvCategory,tvExpReq,
            tvJobType, tvSalaryRange,tvLocation, tvCompanyName2, tvWebsite, tvRecruiter,tvContact,tvSkills,tvCompanyProfile,tvActive,tvShortList,
            tvInterview,tvOffer,tvAccept,tvNotS,tvTotal1,tvNew,tvEditJob,tvDeleteJob,tvJobDesc;
    ImageView ivCompanyLogo,ivBack;
    RecyclerView rvJobSkills,rvCandidates;
    JobAdapter adapter;
    Context context;
    private Gson gson;
    LinearLayoutManager skillLayoutManager,candidateLayoutManager;
    /**
     * These strings carry values from a tap to a later request. applyId and statusChange feed the
     * status update, and email, subject and message feed the mail request. jobID is replaced in
     * onCreate by the "JOBID" extra, which is null when the launching Intent lacks it.
     */
    String jobID = "", userID = "", applyId = "", fav = "", statusChange = "", filter = "",subject = "", message = "", email = "";
    View jobDetailView,candidateView;
    private VolleyService mVolleyService;
    /**
     * Each init...Callback method overwrites this field, and the request method then passes the
     * current value to a new VolleyService. A callback set up for one request is therefore never
     * reused for a different kind of request.
     */
    private IResult resultCallback = null;
    /**
     * Skills parsed from skills_array. JobAdapter reads this list directly, so it only changes
     * inside the detail callback, which clears it and then refills it.
     */
    ArrayList<DesignationData> data = new ArrayList<>();
    /**
     * The full, unfiltered candidate list from the last detail load. It also holds each
     * candidate's email-selection flag, so ticks survive filtering and searching.
     */
    ArrayList<CandidateData> candidateList = new ArrayList<>();
    /**
     * The raw candidate JSON array, kept from the last response and parsed into candidateList.
     */
    JSONArray candidate;
    TextView tvNoData,tvSendEmail,tvOk,tvCancel;
    LinearLayout llChange,llEmail;
    CandidateAdapter candidateAdapter;
    /**
     * Email selection mode flag: 1 shows the row checkboxes, 0 hides them. CandidateAdapter reads
     * it at bind time, so a change only shows after notifyDataSetChanged.
     */
    int open;
    /**
     * ratings and ratingID are set by the rating dialog and the touched row, and getRatingParams
     * reads them. keyword holds the last searched text.
     */
    String ratings,ratingID,keyword="";
    EditText etSearch;
    /**
     * Kept as a field so the choice listener, which is created before the dialog exists, can
     * dismiss it.
     */
    AlertDialog statusDialog;
    /**
     * The order matters. The index that setSingleChoiceItems reports is mapped by the switch in
     * CreateAlertDialogWithRadioButtonGroup: 0 gives "short_list" and 4 gives "not_suitable".
     * Reordering these labels means changing that switch too.
     */
    final CharSequence[] items = {"Short List","Interview","Offer","Accept","Not Suitable"};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every findViewById call below depends on this layout being set first.
        setContentView(R.layout.activity_job_detail);
        // Passes the root layout ll and this activity to HideKeyboard.setupUI.
        new HideKeyboard().setupUI(findViewById(R.id.ll), JobDetailActivity.this);
        gson = new Gson();
        // Both adapters are created before any data arrives. They read the activity's lists (data
        // and filterlist) directly and keep no copies, so changing those lists and calling
        // notifyDataSetChanged is all a refresh needs.
        adapter = new JobAdapter();
        candidateAdapter = new CandidateAdapter();
        context = this;
        tvSearchViews = findViewById(R.id.tvSearchViews);
        tvJobViews = findViewById(R.id.tvJobViews);
        tvApplication = findViewById(R.id.tvApplication);
        llChange = findViewById(R.id.llChange);
        tvCandidates = findViewById(R.id.tvCandidates);
        tvJobDetail = findViewById(R.id.tvJobDetail);
        tvJobTitle = findViewById(R.id.tvJobTitle);
        tvJobDate = findViewById(R.id.tvJobDate);
        tvEditJob = findViewById(R.id.tvEditJob);
        tvDeleteJob = findViewById(R.id.tvDeleteJob);
        tvJobDesc = findViewById(R.id.tvJobDesc);
        tvCategory = findViewById(R.id.tvCategory);
        tvJobType = findViewById(R.id.tvJobType);
        tvSalaryRange = findViewById(R.id.tvSalaryRange);
        tvExpReq = findViewById(R.id.tvExpReq);
        tvDesignation = findViewById(R.id.tvDesignation);
        tvLocation = findViewById(R.id.tvLocation);
        tvCompanyName2 = findViewById(R.id.tvCompanyName2);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvRecruiter = findViewById(R.id.tvRecruiter);
        tvContact = findViewById(R.id.tvContact);
        tvSkills = findViewById(R.id.tvSkills);
        tvCompanyProfile = findViewById(R.id.tvCompanyProfile);
        tvActive = findViewById(R.id.tvActive);
        tvShortList = findViewById(R.id.tvShortList);
        tvInterview = findViewById(R.id.tvInterview);
        tvOffer = findViewById(R.id.tvOffer);
        tvAccept = findViewById(R.id.tvAccept);
        tvNotS = findViewById(R.id.tvNotS);
        tvNew = findViewById(R.id.tvNew);
        tvTotal1 = findViewById(R.id.tvTotal1);
        ivCompanyLogo = findViewById(R.id.ivCompanyLogo);
        jobDetailView = findViewById(R.id.llJobDetail);
        candidateView = findViewById(R.id.llCandidate);
        ivBack = findViewById(R.id.ivBack);
        tvNoData = findViewById(R.id.tvNoData);
        rvCandidates = findViewById(R.id.rvCandidates);
        // Candidates scroll vertically, while the skills list below uses a horizontal layout
        // manager.
        candidateLayoutManager = new LinearLayoutManager(JobDetailActivity.this);
        rvCandidates.setLayoutManager(candidateLayoutManager);
        rvCandidates.setAdapter(candidateAdapter);
        rvJobSkills = findViewById(R.id.rvJobSkills);
        skillLayoutManager = new LinearLayoutManager(JobDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvJobSkills.setLayoutManager(skillLayoutManager);
        rvJobSkills.setAdapter(adapter);
        tvSendEmail = findViewById(R.id.tvSendEmail);
        llEmail = findViewById(R.id.llEmail);
        tvOk = findViewById(R.id.tvOk);
        tvCancel = findViewById(R.id.tvCancel);
        // Every view registered here sends its clicks to onClick, which branches on v.getId().
        tvActive.setOnClickListener(this);
        tvShortList.setOnClickListener(this);
        tvInterview.setOnClickListener(this);
        tvOffer.setOnClickListener(this);
        tvAccept.setOnClickListener(this);
        tvNotS.setOnClickListener(this);
        tvNew.setOnClickListener(this);
        tvTotal1.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSendEmail.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvCandidates.setOnClickListener(this);
        tvJobDetail.setOnClickListener(this);
        tvDeleteJob.setOnClickListener(this);
        tvEditJob.setOnClickListener(this);
        // jobID is read only once. Later it is sent with the detail, delete and mail requests and
        // passed to CreateJobActivity as "CADID".
        jobID = getIntent().getStringExtra("JOBID");
        etSearch = findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {@Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts filtering. Any other action returns false
            // so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // filter candidates whose name starts with the typed keyword
                keyword = etSearch.getText().toString().trim();
                // With an empty keyword nothing changes: filterlist keeps its current contents and
                // the adapter is not notified.
                if (keyword.length() > 0) {
                    filterlist.clear();
                    // The search runs over candidateList, not filterlist, so it ignores the status
                    // tab chosen before. The match is a case-insensitive prefix test: keyword "an"
                    // matches a full name beginning "Anne" or "ANDRE" but not one that only
                    // contains "an" later on.
                    for (CandidateData item : candidateList) {
                        if (item.getFull_name().toLowerCase().startsWith(keyword.toLowerCase())) {
                            filterlist.add(item);
                        }
                    }
                    if (filterlist.size() == 0) {
                        rvCandidates.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    } else {
                        rvCandidates.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    }
                    candidateAdapter.notifyDataSetChanged();
                }
                // Returning true tells the editor the search action was handled.
                return true;
            }
            return false;
        }});
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading in onResume, not onCreate, refreshes the page each time the user comes back, for
        // example from editing the job or from a candidate profile.
        getJobDetail();
    }

    private void getJobDetail()
    {
        // The callback has to be installed before the VolleyService is built, because the
        // constructor receives whatever resultCallback holds at that moment.
        initJobDetailCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        // The request carries the map from getJobDetailParams and the shared static
        // HomeActivity.TOKEN.
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/users/getJobsDetail", getJobDetailParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getJobDetailParams()
    {
        // Every params builder in this class uses the same body: a single form field "jsonData"
        // whose value is a JSON string, for example {"job_id":"42"}. If jobID is null,
        // JSONObject.put removes the key and the field is just {}.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("job_id", jobID);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObj.toString());
        return params;
    }

    private void initJobDetailCallback()
    {
        resultCallback = new IResult()
        {

            @Override
            public void notifySuccess(String requestTag, String response)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    // response_status and response_msg are required. getString throws
                    // JSONException when either is missing, and the catch below then leaves the
                    // screen unchanged.
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    // The comparison ignores case, so "Success" or "SUCCESS" also counts as
                    // success.
                    if (responseStatus.equalsIgnoreCase("success"))
                    {
                        String string = "";
                        // data is cleared first because this callback runs on every resume, and
                        // without the clear the skills would pile up on each reload.
                        data.clear();
                        JSONObject jobObject = responseObject.getJSONObject("response_data");
                        JSONArray skills = jobObject.getJSONArray("skills_array");
                        // getJSONArray throws if "candidate" is missing. The whole update then
                        // stops at this point, before any text view is set.
                        candidate = jobObject.getJSONArray("candidate");

                        // JSONObject.getString turns numeric values into text, so counts the
                        // server sends as numbers still show as strings.
                        tvSearchViews.setText(jobObject.getString("search_count"));
                        tvJobViews.setText(jobObject.getString("view_count"));
                        tvApplication.setText(jobObject.getString("applications"));
                        tvJobTitle.setText(jobObject.getString("title"));
                        // The date line is the localized post_on_post prefix, a space, then
                        // posted_date as reformatted by ChangeDateFormat.getDateMonthFromDate.
                        tvJobDate.setText(getResources().getString(R.string.post_on_post) + " " + ChangeDateFormat.getDateMonthFromDate(jobObject.getString("posted_date")));
                        // Html.fromHtml turns the HTML in the description into styled text instead
                        // of showing the raw tags.
                        tvJobDesc.setText(Html.fromHtml(jobObject.getString("description")));
                        tvCategory.setText(jobObject.getString("category"));
                        tvJobType.setText(jobObject.getString("job_type"));
                        tvSalaryRange.setText(jobObject.getString("salary"));
                        tvExpReq.setText(jobObject.getString("experience"));
                        tvDesignation.setText(jobObject.getString("designation"));
                        // An empty location string falls back to the localized
                        // location_not_available text.
                        if (!jobObject.getString("location").equals(""))
                        {
                            tvLocation.setText(jobObject.getString("location"));
                        } else
                        {
                            tvLocation.setText(getResources().getString(R.string.location_not_available));
                        }
                        tvCompanyName2.setText(jobObject.getString("company_name"));
                        tvWebsite.setText(jobObject.getString("website"));
                        tvRecruiter.setText(jobObject.getString("contact_name"));
                        tvContact.setText(jobObject.getString("contact_number"));
                        tvCompanyProfile.setText(Html.fromHtml(jobObject.getString("company_profile")));
                        tvActive.setText(jobObject.getString("active_job_count"));
                        tvShortList.setText(jobObject.getString("short_list_job_count"));
                        tvInterview.setText(jobObject.getString("interview_job_count"));
                        tvOffer.setText(jobObject.getString("offer_job_count"));
                        tvAccept.setText(jobObject.getString("accept_job_count"));
                        tvNotS.setText(jobObject.getString("not_suitable"));
                        tvTotal1.setText(jobObject.getString("get_total_candidate"));
                        tvNew.setText(jobObject.getString("get_new_count"));
                        // The job logo comes first, and profile_image is tried only when logo is
                        // empty. If both are empty, Picasso is not called and ivCompanyLogo keeps
                        // whatever image it already shows. A failed load shows ic_company.
                        if (!jobObject.getString("logo").equals(""))
                        {
                            Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/joblogo/" + jobObject.getString("logo")).error(R.drawable.ic_company)
                                    .into(ivCompanyLogo);
                        } else if (!jobObject.getString("profile_image").equals(""))
                        {
                            Picasso.with(context).load("https://www.jobboard.example/app/webroot/files/user/full/" + jobObject.getString("profile_image")).error(R.drawable.ic_company)
                                    .into(ivCompanyLogo);
                        }
                        for (int i = 0; i < skills.length(); i++)
                        {
                            // Each skill object is turned back into a string and parsed with Gson
                            // into DesignationData.
                            DesignationData map = gson.fromJson(skills.getJSONObject(i).toString(), DesignationData.class);
                            data.add(map);
                        }
                        // Joins the skill names. For example, ["Java","SQL"] first becomes "Java,
                        // SQL, ", and the trim below cuts the last two characters to leave "Java,
                        // SQL". With no skills the text stays "".
                        for (DesignationData designation : data) {
                            string += designation.getName() + ", ";
                        }
                        if (string.endsWith(", ")) {

                            string = string.substring(0, string.length() - 2);
                        }
                        tvSkills.setText(string);
                        // Cleared before refilling so a reload replaces the candidates instead of
                        // adding to them. Selection flags start fresh with the newly parsed
                        // objects.
                        candidateList.clear();
                        for (int i = 0; i < candidate.length(); i++)
                        {
                            CandidateData candidateData = gson.fromJson(candidate.getJSONObject(i).toString(), CandidateData.class);
                            candidateList.add(candidateData);
                        }
                        // Only the skills adapter is told to refresh here; the candidate adapter
                        // is refreshed inside filterByStatus.
                        adapter.notifyDataSetChanged();
                        // filterByStatus reapplies the current status filter to the fresh data, so the
                        // tab the user picked stays in force after each reload. It also notifies
                        // the candidate adapter.
                        filterByStatus();
                    } else if(responseMsg.equals("Token is invalid."))
                    {
                        // This branch runs only when the status is not success and the message is
                        // exactly "Token is invalid.". The dialog action clears the static token
                        // and the stored user_id, userDetail and token values, then starts
                        // LoginActivity with NEW_TASK and CLEAR_TASK, so the existing task, this
                        // screen included, is removed.
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeActivity.TOKEN = "";
                                        Preference.getInstance(context).putString("user_id", "");
                                        Preference.getInstance(context).putString("userDetail", "");
                                        Preference.getInstance(context).putString("token", "");
                                        startActivity((new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));

                                    }
                                });
                    } else
                    {
                        // Any other failure shows the server's message as it is.
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e)
                {
                    // A malformed response is only logged, and the screen keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error)
            {
                // Network and HTTP errors are passed to Utils.getErrors as their string form.
                Utils.getErrors(context, error.toString());
            }

        };
    }

    /**
     * filterlist is what the candidate adapter shows. The search box and filterByStatus both rebuild it
     * from candidateList, so candidateList always holds the full set.
     */
    ArrayList<CandidateData> filterlist = new ArrayList<>();

    /**
     * filterByStatus rebuilds filterlist from candidateList. An empty filter keeps every candidate.
     * Otherwise it keeps only candidates whose apply_status matches the filter exactly, such as
     * "short_list".
     */
    private void filterByStatus()
    {
        filterlist.clear();
        // The Active, Total and New tabs all set filter to "", so each of them lists every
        // candidate.
        if (filter.equals(""))
        {
            filterlist.addAll(candidateList);
        } else
        {
            for (CandidateData data : candidateList)
            {
                // The comparison is exact and case-sensitive: a stored "Interview" would not match
                // the "interview" filter.
                if (data.getApply_status().equals(filter))
                    filterlist.add(data);
            }
        }

        // When filterlist is empty, the list is hidden and the tvNoData message takes its place.
        if (filterlist.size() == 0)
        {
            rvCandidates.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);

        } else
        {
            rvCandidates.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
        candidateAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new single-choice dialog on each call. Picking any entry sends the update at once
     * and closes the dialog, with no confirm step.
     */
    public void CreateAlertDialogWithRadioButtonGroup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RadioDialogTheme);

        builder.setTitle(getResources().getString(R.string.select_status));

        // A checked item of -1 means no entry starts selected, whatever the row's current status.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        statusChange = "short_list";
                        // statusChange is set before updateApplyStatus because
                        // getApplyStatusParams reads the field when it builds the request.
                        updateApplyStatus();
                        break;
                    case 1:
                        statusChange = "interview";
                        updateApplyStatus();
                        break;
                    case 2:
                        statusChange = "offer";
                        updateApplyStatus();
                        break;
                    case 3:
                        statusChange = "accept";
                        updateApplyStatus();
                        break;
                    case 4:
                        statusChange = "not_suitable";
                        updateApplyStatus();
                        break;
                }
                // Dismissed after the switch, so the dialog closes on every pick.
                statusDialog.dismiss();
            }
        });
        // statusDialog is assigned before show(), so it is set by the time the choice listener
        // runs.
        statusDialog = builder.create();
        statusDialog.show();
    }

    private void updateApplyStatus()
    {
        // The same two-step order as the detail request: install the callback, then build the
        // service with it.
        initApplyStatusCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/users/updateApplyStatus", getApplyStatusParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getApplyStatusParams()
    {
        // An example body: {"apply_id":"17","apply_status":"offer"}.
        JSONObject jsonObj = new JSONObject();
        try
        {
            // applyId and statusChange are both read from fields at send time, so they must be set
            // before updateApplyStatus runs.
            jsonObj.put("apply_id", applyId);
            jsonObj.put("apply_status", statusChange);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObj.toString());
        return params;
    }

    private void initApplyStatusCallback()
    {
        resultCallback = new IResult()
        {

            @Override
            public void notifySuccess(String requestTag, String response)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success"))
                    {
                        // After a successful change, the message is shown and the detail is loaded
                        // again. The counts and row statuses then come back from the server, and
                        // filterByStatus reapplies the current tab.
                        Utils.dialog(context, responseMsg);
                        getJobDetail();
                    } else if(responseMsg.equals("Token is invalid."))
                    {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeActivity.TOKEN = "";
                                        Preference.getInstance(context).putString("user_id", "");
                                        Preference.getInstance(context).putString("userDetail", "");
                                        Preference.getInstance(context).putString("token", "");
                                        startActivity((new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));

                                    }
                                });
                    } else
                    {
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error)
            {
                Utils.getErrors(context, error.toString());
            }

        };
    }
    /**
     * Sends the rating chosen in the row's rating dialog. ratingID and ratings must both be set
     * before this runs.
     */
    private void submitRating()
    {
        initRatingCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/users/submitReview", getRatingParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getRatingParams()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            // ratings is a float written as text: three and a half stars give "3.5" and four stars
            // give "4.0".
            jsonObj.put("job_applies_id", ratingID);
            jsonObj.put("rating", ratings);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObj.toString());
        return params;
    }

    private void initRatingCallback()
    {
        resultCallback = new IResult()
        {

            @Override
            public void notifySuccess(String requestTag, String response)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success"))
                    {
                        // A successful rating reloads the detail, so each row's bar shows the
                        // rating the server now stores.
                        Utils.dialog(context, responseMsg);
                        getJobDetail();
                    } else if(responseMsg.equals("Token is invalid."))
                    {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeActivity.TOKEN = "";
                                        Preference.getInstance(context).putString("user_id", "");
                                        Preference.getInstance(context).putString("userDetail", "");
                                        Preference.getInstance(context).putString("token", "");
                                        startActivity((new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));

                                    }
                                });
                    } else
                    {
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error)
            {
                Utils.getErrors(context, error.toString());
            }

        };
    }

    @Override
    public void onClick(View v)
    {
        // Each case handles one view that onCreate registered. A click on an id not listed here
        // does nothing.
        switch (v.getId())
        {
            case R.id.ivBack:
                // finish() closes this screen and returns to the one that launched it.
                finish();
                break;

           // Every tab case follows one pattern: the clicked tab gets colorPrimary text on
           // btn_blue_filleround, every other tab gets black text on edit_text_bg, then filter is
           // set, filterByStatus runs and the email bar is hidden.
           case R.id.tvActive:
                tvActive.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvActive.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                // Active uses the empty filter, which keeps every candidate.
                filter = "";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvShortList:
                tvShortList.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                // These filter strings must match both the server's apply_status values and the
                // codes sent from the status dialog.
                filter = "short_list";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvInterview:
                tvInterview.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                filter = "interview";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvOffer:
                tvOffer.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                filter = "offer";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvAccept:
                tvAccept.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                filter = "accept";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvNotS:
                tvNotS.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                filter = "not_suitable";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvTotal1:
                tvTotal1.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNew.setTextColor(getResources().getColor(R.color.black));
                tvNew.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                // Total also clears the filter, so it shows the same full list as Active.
                filter = "";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvNew:
                tvNew.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvNew.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                tvActive.setTextColor(getResources().getColor(R.color.black));
                tvActive.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvInterview.setTextColor(getResources().getColor(R.color.black));
                tvInterview.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvOffer.setTextColor(getResources().getColor(R.color.black));
                tvOffer.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvAccept.setTextColor(getResources().getColor(R.color.black));
                tvAccept.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvNotS.setTextColor(getResources().getColor(R.color.black));
                tvNotS.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvTotal1.setTextColor(getResources().getColor(R.color.black));
                tvTotal1.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                tvShortList.setTextColor(getResources().getColor(R.color.black));
                tvShortList.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                // New also clears the filter, so it lists the same full set as Active and Total.
                filter = "";
                filterByStatus();
                llEmail.setVisibility(View.GONE);
                break;
            case R.id.tvCandidates:
                // The selected header gets white text on solid colorPrimary and the other header
                // gets the outlined style. The candidate panel replaces the detail panel, and
                // email mode is turned off.
                tvCandidates.setTextColor(getResources().getColor(R.color.white));
                tvCandidates.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tvJobDetail.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvJobDetail.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                jobDetailView.setVisibility(View.GONE);
                candidateView.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.GONE);
                open = 0;
                break;
                case R.id.tvEditJob:
                // Opens the job editor with "Type" set to "yes" and the job id under "CADID".
                // onResume reloads this page when the editor closes.
                Intent i = new Intent(context, CreateJobActivity.class);
                i.putExtra("Type", "yes");
                i.putExtra("CADID", jobID);
                startActivity(i);
                break;
            case R.id.tvDeleteJob:
                // The delete request goes out as soon as the button is tapped. No confirmation is
                // asked here.
                deleteJob();
                break;
                case R.id.tvJobDetail:
                tvJobDetail.setTextColor(getResources().getColor(R.color.white));
                tvJobDetail.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tvCandidates.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvCandidates.setBackground(getResources().getDrawable(R.drawable.btn_blue_filleround));
                jobDetailView.setVisibility(View.VISIBLE);
                candidateView.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                open = 0;
                break;
            case R.id.tvSendEmail:
                // The check uses candidateList, the full list, so email mode can open while the
                // current filter shows no rows. With no candidates at all, the mode is switched
                // off instead.
                if(candidateList.size() > 0) {
                    // Setting open to 1 and notifying the adapter makes each bound row show its
                    // checkbox. Each new selection starts with no candidate ticked.
                    if (open == 0) {
                        for (CandidateData data : candidateList) {
                            data.setSelected(false);
                        }
                    }
                    open = 1;
                    candidateAdapter.notifyDataSetChanged();
                    llEmail.setVisibility(View.VISIBLE);
                }
                else{
                    llEmail.setVisibility(View.GONE);
                    open = 0;
                    candidateAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tvCancel:
                // Leaves the selection flags as they are. They are cleared the next time email
                // mode opens from open == 0.
                open = 0;
                llEmail.setVisibility(View.GONE);
                candidateAdapter.notifyDataSetChanged();
                break;
            case R.id.tvOk:
                // This local email hides the field of the same name until this.email is assigned
                // below.
                String email = "";
                // Goes through candidateList, so a candidate ticked under one tab or search is
                // still included after it is filtered out of view.
                for(CandidateData data : candidateList)
                {
                    if(data.isSelected())
                    {
                        // Builds a comma-separated list. With two ticked candidates whose
                        // addresses are A and B it gives "A,B,", and the trim below cuts the final
                        // comma to leave "A,B".
                        email = email + data.getEmail_address()+",";
                    }
                }
                if (email.endsWith(",")) {
                    email = email.substring(0, email.length() - 1);
                }
                    // With nothing ticked, an error is shown and email mode stays open so the user
                    // can tick someone.
                    if (email.equals("")) {
                        Utils.showDialog(context, getResources().getString(R.string.one_candidate_error));
                    } else
                        {
                            open = 0;
                            llEmail.setVisibility(View.GONE);
                            candidateAdapter.notifyDataSetChanged();
                            // The field keeps the joined list so showEmailDialog can prefill it
                            // and getEmailParams can send it.
                            this.email = email;
                            showEmailDialog();
                    }
                break;
        }
    }
    private void showEmailDialog() {
        // Not cancelable, so the back key and taps outside do not close it. Only ivBack or a valid
        // send dismisses it.
        final Dialog dialog = new Dialog(JobDetailActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The screen width is read before showing. After show(), the window is set to (int)(width
        // / 1.1) wide: a 1080 px screen gives (int)(981.8), which is 981 px, and the height wraps
        // the content.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        dialog.setContentView(R.layout.dialog_email);

        ImageView ivBack = dialog.findViewById(R.id.ivBack);

        EditText etSelectEmail = dialog.findViewById(R.id.etSelectEmail);
        // The recipients field is only prefilled. Edits to it are never read back, because the
        // request sends the email field.
        etSelectEmail.setText(email);

        final EditText etSubject = dialog.findViewById(R.id.etSubject);
        final EditText etMessage = dialog.findViewById(R.id.etMessage);
        TextView tvSend = dialog.findViewById(R.id.tvSend);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Subject and message are copied into fields because getEmailParams reads them
                    // from there.
                    subject = etSubject.getText().toString();
                    message = etMessage.getText().toString();
                    // The subject is checked before the message, and both must be non-empty to
                    // send. isEmpty does not trim, so text of only spaces passes.
                    if (subject.isEmpty()) {
                        Utils.showDialog(context, getResources().getString(R.string.write_email_error));
                    } else if (message.isEmpty()) {
                        Utils.showDialog(context, getResources().getString(R.string.write_message_error));
                    } else {
                        sendEmail();
                        // The dialog closes as soon as the request starts, before any response
                        // comes back.
                        dialog.dismiss();
                    }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // setLayout is called after show(), so the 1.1 width ratio applies to the window that is
        // now on screen.
        dialog.getWindow().setLayout((int) (width / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void deleteJob()
    {
        // The same order as the other requests: install the callback, then build the service.
        initDeleteJobCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/users/deleteJob", getDeleteJobParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getDeleteJobParams()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("job_id", jobID);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObj.toString());
        return params;
    }

    private void initDeleteJobCallback()
    {
        resultCallback = new IResult()
        {

            @Override
            public void notifySuccess(String requestTag, String response)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success"))
                    {
                        // On success, the action on the message dialog finishes this activity,
                        // since the job it shows no longer exists.
                        Utils.showDialogAction(context, responseMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if(responseMsg.equals("Token is invalid."))
                    {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeActivity.TOKEN = "";
                                        Preference.getInstance(context).putString("user_id", "");
                                        Preference.getInstance(context).putString("userDetail", "");
                                        Preference.getInstance(context).putString("token", "");
                                        startActivity((new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));

                                    }
                                });
                    } else
                    {
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error)
            {
                Utils.getErrors(context, error.toString());
            }

        };
    }

    private void sendEmail()
    {
        initEmailCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        // Sends the recipients, subject and message that showEmailDialog and the tvOk branch left
        // in the fields.
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/users/sendmail", getEmailParams(), HomeActivity.TOKEN);
    }
    private Map<String, String> getEmailParams()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("job_id", jobID);
            // email is the comma-separated list built in the tvOk branch, for example "A,B".
            jsonObj.put("email_address", email);
            jsonObj.put("subject", subject);
            jsonObj.put("message", message);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObj.toString());
        return params;
    }

    private void initEmailCallback()
    {
        resultCallback = new IResult()
        {

            @Override
            public void notifySuccess(String requestTag, String response)
            {
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success"))
                    {
                        // The success action has an empty body. The activity stays as it is and
                        // nothing is reloaded.
                        Utils.showDialogAction(context, responseMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else if(responseMsg.equals("Token is invalid."))
                    {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeActivity.TOKEN = "";
                                        Preference.getInstance(context).putString("user_id", "");
                                        Preference.getInstance(context).putString("userDetail", "");
                                        Preference.getInstance(context).putString("token", "");
                                        startActivity((new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));

                                    }
                                });
                    } else
                    {
                        Utils.dialog(context, responseMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error)
            {
                Utils.getErrors(context, error.toString());
            }

        };
    }

    /**
     * Shows the job's skill names, one row_skills item per DesignationData in data, in the
     * horizontal rvJobSkills list.
     */
    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder>
    {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skills, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position)
        {
            // position always lies within data, because getItemCount reports data.size().
            final DesignationData clientData = data.get(position);

            holder.tvSkills.setText(clientData.getName());

        }

        @Override
        public int getItemCount()
        {
            return data.size();
        }

        public class Holder extends RecyclerView.ViewHolder
        {
            TextView tvSkills;

            public Holder(View itemView)
            {
                super(itemView);
                tvSkills = itemView.findViewById(R.id.tvSkills);
            }
        }
    }


    /**
     * Binds the rows of filterlist into rvCandidates, and wires each row's status, rating, profile
     * and checkbox actions to that row's candidate.
     */
    private class CandidateAdapter extends RecyclerView.Adapter<CandidateAdapter.Holder>
    {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_candidate, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position)
        {
            // Positions index filterlist, not candidateList, so row numbers refer to the filtered
            // view.
            final CandidateData jobData = filterlist.get(position);
            // The shown name is first plus last name, while the search box matches against
            // getFull_name.
            holder.tvCandidateName.setText(jobData.getFirst_name() + " " + jobData.getLast_name());
            // tvCandidateEmail shows the candidate's contact value.
            holder.tvCandidateEmail.setText(jobData.getContact());
            holder.tvDate.setText(ChangeDateFormat.getNewDateTimeFromDate(jobData.getCreated()));
            // The checkbox is shown only in email selection mode. Its checked state comes from
            // isSelected, so a recycled view shows this row's own choice.
            holder.cbEmail.setChecked(jobData.isSelected());
            if(open == 1)
            {
                holder.cbEmail.setVisibility(View.VISIBLE);
            }else
                {
                    holder.cbEmail.setVisibility(View.GONE);
                }
            // Maps status codes to the same labels the status dialog offers. An empty or unknown
            // status shows the select_status prompt instead.
            if (jobData.getApply_status().equals("short_list"))
            {
                holder.tvStatus.setText("Short List");
            } else if (jobData.getApply_status().equals("interview"))
            {
                holder.tvStatus.setText("Interview");
            } else if (jobData.getApply_status().equals("offer"))
            {
                holder.tvStatus.setText("Offer");
            } else if (jobData.getApply_status().equals("accept"))
            {
                holder.tvStatus.setText("Accept");
            } else if (jobData.getApply_status().equals("not_suitable"))
            {
                holder.tvStatus.setText("Not Suitable");
            } else {
                holder.tvStatus.setText(getResources().getString(R.string.select_status));
            }

            // The rating must be a numeric string: "3.5" shows three and a half stars, while an
            // empty or non-numeric value makes Float.parseFloat throw NumberFormatException.
            holder.ratingbar.setRating(Float.parseFloat(jobData.getRating()));
            // The listeners are set again on every bind so each one captures the candidate now in
            // this recycled row.
            holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateAlertDialogWithRadioButtonGroup();
                    // The status dialog is only shown here, and its choice callback runs on a
                    // later click, so assigning applyId after the show call still sets it before
                    // updateApplyStatus reads it. All rows share this one field, so the last tapped row
                    // decides which application is updated.
                    applyId = jobData.getId();

                }
            });

            // Returning true for every touch event consumes them, so the row's bar never changes
            // under a finger. Ratings change only through the dialog and a reload.
            holder.ratingbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The dialog opens only when the finger lifts. The ACTION_DOWN that comes
                    // first has already set ratingID below, so the ID is in place before Submit
                    // can be pressed.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        final Dialog dialog = new Dialog(JobDetailActivity.this);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                        dialog.setContentView(R.layout.dialog_rating);

                        final RatingBar rbRatings = dialog.findViewById(R.id.rbRatings);
                        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
                        ImageView ivBack = dialog.findViewById(R.id.ivBack);
                        ivBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the dialog's bar when Submit is pressed, then sends it and
                                // closes the dialog.
                                ratings = String.valueOf(rbRatings.getRating());
                                submitRating();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setLayout((int) (width / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    ratingID = jobData.getId();
                    return true;
                }
            });
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen gets the candidate's user_id as "CADID" and the
                    // is_favourite value as "fav".
                    userID = jobData.getUser_id();
                    fav = jobData.getIs_favourite();
                    Intent intent = new Intent(context, CandidateProfileActivity.class);
                    intent.putExtra("CADID", userID);
                    intent.putExtra("fav", fav);
                    startActivity(intent);

                }
            });

            // A click listener is used rather than a checked-change listener, because setChecked
            // during bind does not fire click listeners. Rebinding therefore never changes a
            // selection. Only a tap does, and it then rebinds every row.
            holder.cbEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked()){
                        jobData.setSelected(true);
                        notifyDataSetChanged();
                    }else{
                        jobData.setSelected(false);
                        notifyDataSetChanged();

                    }
                }
            });

        }

        @Override
        public int getItemCount()
        {
            // The count follows filterlist, so every position passed to onBindViewHolder is valid
            // for it.
            return filterlist.size();
        }

        public class Holder extends RecyclerView.ViewHolder
        {
            /**
             * The views are looked up once per holder and reused on each bind.
             */
            TextView tvCandidateName, tvStatus,tvCandidateEmail,tvDate;
            RatingBar ratingbar;
            LinearLayout llMain;
            CheckBox cbEmail;

            public Holder(View itemView)
            {
                super(itemView);
                tvCandidateName = itemView.findViewById(R.id.tvCandidateName);
                tvCandidateEmail = itemView.findViewById(R.id.tvCandidateEmail);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                ratingbar = itemView.findViewById(R.id.ratingbar);
                llMain = itemView.findViewById(R.id.llMain);
                cbEmail = itemView.findViewById(R.id.cbEmail);
            }
        }
    }
}
