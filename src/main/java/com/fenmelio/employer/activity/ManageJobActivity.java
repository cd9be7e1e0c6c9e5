/*
 * Fetches the employer's jobs each time the screen comes to the front or is pulled down, and shows
 * them in a RecyclerView. getJobList builds a new IResult and VolleyService for each request. On
 * success the callback refills jobList and tells JobListAdapter to redraw. If the reply has no
 * jobs, the callback shows the retry text in place of the list. A rejected token opens a dialog
 * that clears the saved session and restarts at the login screen, and other server messages appear
 * as dialogs. jobList is shared: the callback writes it, and the adapter reads it by position.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fenmelio.employer.R;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.ChangeDateFormat;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in employer's own jobs, newest first. A row opens the job's detail screen.
 */
public class ManageJobActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreate to this activity. The callback and the adapter use it for dialogs,
     * preferences and intents.
     */
    private Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvList;
    TextView tvRetry;
    ImageView ivBack;
    private VolleyService mVolleyService;
    private IResult resultCallback;

    /**
     * Rows are kept as the server's JSON objects ({id, title, location, posted_date,
     * applications}); there is no job model.
     */
    ArrayList<JSONObject> jobList = new ArrayList<>();
    /**
     * Reads jobList directly, so every change to the list must be followed by a notify call before
     * the RecyclerView next lays out.
     */
    JobListAdapter jobAdapter = new JobListAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_job);
        new HideKeyboard().setupUI(findViewById(R.id.ll), ManageJobActivity.this);
        context = ManageJobActivity.this;
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ivBack = findViewById(R.id.ivBack);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvRetry = findViewById(R.id.tvRetry);
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        // Attached while still empty; rows appear when the first reply calls notifyDataSetChanged.
        rvList.setAdapter(jobAdapter);
        ivBack.setOnClickListener(this);
    }

    /**
     * Loaded on every return to the front, so a job edited or deleted on the detail screen shows
     * as it is now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getJobList();
    }

    @Override
    public void onRefresh() {
        // Stops the pull indicator at once instead of waiting for the reply; the success path also
        // stops it.
        swipeRefreshLayout.setRefreshing(false);
        getJobList();
    }

    /**
     * Each call replaces mVolleyService and resultCallback. If calls overlap, as with onResume and
     * a pull, each reply clears and refills jobList, so the last reply to arrive decides what
     * shows.
     */
    private void getJobList() {
        initJobListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-portal.example/apps/users/getjoblist", getJobListParams(), HomeActivity.TOKEN);
    }

    /**
     * The server finds the employer from the token, so the body is an empty map.
     */
    private Map<String, String> getJobListParams() {
        return new HashMap<>();
    }

    private void initJobListCallback() {

        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    // "success" in any letter case counts as success. Any other status is an
                    // error, and its message decides which dialog opens.
                    if (response_status.equalsIgnoreCase("success")) {
                        // Cleared first so a reload replaces the rows instead of appending to
                        // them.
                        jobList.clear();

                        JSONArray array = obj.getJSONArray("response_data");
                        // Empty reply: the adapter is still notified so old rows disappear, and
                        // the retry text takes the list's place.
                        if (array.length() == 0) {
                            swipeRefreshLayout.setRefreshing(false);
                            jobAdapter.notifyDataSetChanged();
                            tvRetry.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                        } else {
                            tvRetry.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array.length(); i++) {
                                jobList.add(array.getJSONObject(i));
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            jobAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Exact, case-sensitive match on the server's message; any other wording
                        // falls through to the generic dialog.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the in-memory token and the three saved session
                                    // values. The new-task and clear-task flags then drop this
                                    // screen and the rest of the back stack behind the login
                                    // screen.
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
                    // A reply that is not JSON, or that lacks response_status, response_msg or
                    // response_data, is only logged and no dialog appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures and timeouts arrive here and are shown by Utils.getErrors from
                // the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }


    private class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_job, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // final so the click listener below captures this row's job. Holders are reused, so
            // the listener is set again on every bind.
            final JSONObject job = jobList.get(position);

            holder.tvJobTitle.setText(job.optString("title"));
            holder.tvLocation.setText(job.optString("location"));
            // The posted_date is reformatted by ChangeDateFormat and joined to the post_on_post
            // string with one space.
            holder.tvDate.setText(getResources().getString(R.string.post_on_post) + " " + ChangeDateFormat.getDateMonthFromDate(job.optString("posted_date")));
            // Falls back to "0" when the applications key is absent, so such a row reads the
            // applications label followed by " 0".
            holder.tvApplications.setText(getResources().getString(R.string.applications) + " " + job.optString("applications", "0"));

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JobDetailActivity.class);
                    // JobDetailActivity reads the id with getStringExtra("JOBID").
                    intent.putExtra("JOBID", job.optString("id"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobList.size();
        }


        /**
         * Looks up the row's views once, so each bind only sets text and the listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvJobTitle, tvLocation, tvDate, tvApplications;
            LinearLayout llMain;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvJobTitle = itemView.findViewById(R.id.tvJobTitle);
                tvLocation = itemView.findViewById(R.id.tvLocation);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvApplications = itemView.findViewById(R.id.tvApplications);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

}
