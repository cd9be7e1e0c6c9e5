/*
 * Shows the employer dashboard: each time the screen resumes it posts to the dashboard service
 * with the shared session token, and it reads the cached user profile from preferences for the
 * greeting and avatar. The dashboard reply fills the job, favourite and plan counters and stores
 * plan flags in string fields. The click handler checks those flags before opening job creation or
 * candidate search, so both stay blocked until a successful reply has arrived. A side drawer holds
 * navigation entries that mirror the dashboard cards. Logout, or a reply saying the token is
 * invalid, wipes the stored session and restarts at the login screen as a fresh task.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    CardView cvFavCandi, cvCreateJob, cvUpgratePlan, cvManageJob;
    ImageView ivMenu;
    LinearLayout slideMenu, llPaymentHistory, llChangePassword, llContactUs, llLogout, llSearch, llMore, llProfile, llCreateJob, llFavorite, llManageJob;
    DrawerLayout dlMain;
    /**
     * Session token shared across screens: the login screen sets it on success, logout and the
     * invalid-token path reset it to empty, and every dashboard request sends it.
     */
    public static String TOKEN = "";
    ActionBarDrawerToggle toggle;
    FrameLayout main_layout;
    Context context;
    int currentHour;
    UserData user;
    private CircleImageView cvImg;
    private Gson gson = new Gson();
    private VolleyService mVolleyService;
    private IResult resultCallback;
    /**
     * Flags copied as strings ("1" or "0") from the dashboard reply. They start empty, so the job
     * and search gates show the purchase dialog until a successful reply sets them.
     */
    String plan = "", expire = "", search = "", jobPlan = "";
    private TextView tvJobCount, tvFavCount, tvPlanCount, tvUserName, tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        new HideKeyboard().setupUI(findViewById(R.id.ll), HomeActivity.this);
        context = this;
        findViews();
    }

    private void findViews() {
        cvImg = findViewById(R.id.cvImg);
        cvCreateJob = findViewById(R.id.cvCreateJob);
        cvManageJob = findViewById(R.id.cvManageJob);
        cvFavCandi = findViewById(R.id.cvFavCandi);
        cvUpgratePlan = findViewById(R.id.cvUpgratePlan);
        tvName = findViewById(R.id.tvName);
        tvJobCount = findViewById(R.id.tvJobCount);
        tvFavCount = findViewById(R.id.tvFavCount);
        tvPlanCount = findViewById(R.id.tvPlanCount);
        tvUserName = findViewById(R.id.tvUserName);
        ivMenu = findViewById(R.id.ivMenu);
        llSearch = findViewById(R.id.llSearch);
        llProfile = findViewById(R.id.llProfile);
        llCreateJob = findViewById(R.id.llCreateJob);
        llFavorite = findViewById(R.id.llFavorite);
        llManageJob = findViewById(R.id.llManageJob);
        llPaymentHistory = findViewById(R.id.llPaymentHistory);
        llLogout = findViewById(R.id.llLogout);
        llChangePassword = findViewById(R.id.llChangePassword);
        llContactUs = findViewById(R.id.llContactUs);
        llMore = findViewById(R.id.llMore);

        dlMain = findViewById(R.id.dlMain);
        slideMenu = findViewById(R.id.slideMenu);
        main_layout = findViewById(R.id.main_layout);
        // The toggle is only registered as a drawer listener. Its slide override pushes the main
        // content sideways by the open fraction of the drawer: a 300 px drawer at slideOffset 0.5
        // moves the content 150 px right, and at 1.0 it moves it the full 300 px.
        toggle = new ActionBarDrawerToggle(HomeActivity.this, dlMain, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Move the main content together with the drawer
                float slideX = drawerView.getWidth() * slideOffset;
                main_layout.setTranslationX(slideX);
                // Moving the drawer view to the front keeps it drawn above the shifted content,
                // and requestLayout applies the new child order.
                dlMain.bringChildToFront(drawerView);
                dlMain.requestLayout();
            }
        };
        dlMain.addDrawerListener(toggle);
        // Hour of day in the range 0–23, read once when the views are set up.
        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        llLogout.setOnClickListener(this);
        llPaymentHistory.setOnClickListener(this);
        llManageJob.setOnClickListener(this);
        llFavorite.setOnClickListener(this);
        llCreateJob.setOnClickListener(this);
        llProfile.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llContactUs.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llMore.setOnClickListener(this);
        cvCreateJob.setOnClickListener(this);
        cvManageJob.setOnClickListener(this);
        cvFavCandi.setOnClickListener(this);
        cvUpgratePlan.setOnClickListener(this);
        cvImg.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both steps run on every resume, so counts, plan flags, greeting and avatar refresh after
        // returning from another screen. The request is asynchronous, so the name is set before
        // the counters arrive.
        callWS();
        setUserName();
    }

    private void setUserName() {
        try {
            // Parses the JSON the login screen cached under "userDetail". After logout that value
            // is empty, the parse throws, and the catch leaves the greeting and the user field as
            // they were. That means the user field stays null if no earlier parse succeeded.
            String userDetail = Preference.getInstance(HomeActivity.this).getString("userDetail");
            JSONObject userJson = new JSONObject(userDetail);
            UserData data = gson.fromJson(userJson.toString(), UserData.class);
            // The profile screen is handed this same user.
            user = data;
            tvUserName.setText("Welcome " + data.getFirst_name());
            tvName.setText("Welcome " + data.getFirst_name());
            // Only a non-empty file name is appended to the server's image folder. A failed load
            // falls back to the ic_user drawable.
            if (!data.getProfile_image().equals("")) {
                Picasso.with(context).load("https://www.employer-portal.example/app/webroot/files/user/full/" + data.getProfile_image()).error(R.drawable.ic_user).into(cvImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Drawer entries close the drawer after acting, while the dashboard cards, which are used
        // with the drawer shut, do not close it.
        switch (view.getId()) {
            case R.id.ivMenu:
                dlMain.openDrawer(slideMenu);
                break;
            case R.id.llProfile:
                // The profile screen receives whatever setUserName last parsed, which is null if
                // no parse has succeeded yet.
                startActivity(new Intent(context, ProfileActivity.class).putExtra("USER_DATA", user));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llCreateJob:
                // Job creation opens only when the last dashboard reply had is_job_post equal to
                // "1"; any other value, including the initial empty string, shows the purchase
                // dialog.
                if (jobPlan.equals("1")) {
                    startActivity(new Intent(context, CreateJobActivity.class));
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.purchase_plan_job_msg));
                }
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llManageJob:
                startActivity(new Intent(context, ManageJobActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llSearch:
                dlMain.closeDrawer(slideMenu);
                // Search needs all three flags at once. For example, is_plan "1" with is_expire
                // "1" still shows the purchase dialog because the plan has expired.
                if (plan.equals("1") && expire.equals("0") && search.equals("1")) {
                    startActivity(new Intent(context, SearchCandidateActivity.class));
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.purchase_plan_search_msg));
                }
                break;
            case R.id.llFavorite:
                startActivity(new Intent(context, FavoriteActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llPaymentHistory:
                startActivity(new Intent(context, PaymentListActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llContactUs:
                startActivity(new Intent(context, ContactUsActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llMore:
                startActivity(new Intent(context, SettingActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llChangePassword:
                startActivity(new Intent(context, ChangePassWordActivity.class));
                dlMain.closeDrawer(slideMenu);
                break;
            case R.id.llLogout:
                dlMain.closeDrawer(slideMenu);
                logout();
                break;
            case R.id.cvImg:
                startActivity(new Intent(context, ProfileActivity.class).putExtra("USER_DATA", user));
                break;
            case R.id.cvCreateJob:
                if (jobPlan.equals("1")) {
                    startActivity(new Intent(context, CreateJobActivity.class));
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.purchase_plan_job_msg));
                }
                break;
            case R.id.cvManageJob:
                startActivity(new Intent(context, ManageJobActivity.class));
                break;
            case R.id.cvFavCandi:
                startActivity(new Intent(context, FavoriteActivity.class));
                break;
            case R.id.cvUpgratePlan:
                startActivity(new Intent(context, MembershipPlan.class));
                break;
        }
    }

    /**
     * Asks for confirmation first. "Yes" clears the static token and the three stored session
     * keys, then starts login with NEW_TASK and CLEAR_TASK so the whole task, this screen
     * included, is removed and Back cannot return here.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.logout_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TOKEN = "";
                Preference.getInstance(HomeActivity.this).putString("user_id", "");
                Preference.getInstance(HomeActivity.this).putString("userDetail", "");
                Preference.getInstance(HomeActivity.this).putString("token", "");
                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds a new callback and service on each call, then posts with TOKEN passed as the final
     * argument.
     */
    private void callWS() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, HomeActivity.this);
        mVolleyService.postStringRequest(this, "POST", "https://www.employer-portal.example/apps/users/dashboard", getDashboardParams(), TOKEN);
    }

    /**
     * The request sends an empty map, so the token is the only thing in it that identifies the
     * caller.
     */
    private Map<String, String> getDashboardParams() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Expects a reply with response_status and response_msg, plus response_data on success. Each
     * getString throws when its key is missing, and the catch then stops the remaining
     * assignments. If plan_name is absent, for instance, the job and favourite counts and jobPlan
     * are already set but plan, expire and search keep their old values.
     */
    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONObject jsonObject = object.getJSONObject("response_data");
                        tvJobCount.setText(jsonObject.getString("job_count"));
                        tvFavCount.setText(jsonObject.getString("favorite_count"));
                        jobPlan = jsonObject.getString("is_job_post");
                        tvPlanCount.setText(jsonObject.getString("plan_name"));
                        plan = jsonObject.getString("is_plan");
                        expire = jsonObject.getString("is_expire");
                        search = jsonObject.getString("is_search_candidate");
                    } else if (response_msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other non-success reply shows the server's message as it is.
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError VolleyError) {
                // Network or HTTP failures reach Utils.getErrors as the error's string form.
                Utils.getErrors(context, VolleyError.toString());
            }
        };
    }

}
