/*
 * Requests the plans once, when the screen is created, and fills a ViewPager with them through
 * CarouselPagerAdapter, which also listens for page changes. Gson parses the reply's response_data
 * array into MembershipPlanData objects, and the list's size goes into COUNT. Errors go the same
 * way as on the other screens. A rejected token clears the saved session and restarts at login.
 * Other messages show as a dialog, and Volley failures go to Utils.getErrors.
 */
package com.fenmelio.employer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmelio.employer.R;
import com.fenmelio.employer.carousellayout.CarouselPagerAdapter;
import com.fenmelio.employer.model.MembershipPlanData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server's membership plans in a carousel; the page in focus is drawn full size and its
 * neighbours smaller. The account's current plan is marked by ItemFragment. Nothing here buys a
 * plan.
 */
public class MembershipPlan extends FragmentActivity implements View.OnClickListener {

    /**
     * Read by CarouselPagerAdapter: FIRST_PAGE is the page shown at full size first, COUNT the
     * number of plans (and of pages).
     */
    public final static int FIRST_PAGE = 0;
    /**
     * Static, so it keeps the size of the last list any instance loaded until the next successful
     * reply overwrites it.
     */
    public static int COUNT = 0;

    public ViewPager pager;
    ImageView ivBack;
    private Context context;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    /**
     * One Gson instance is used for parsing. With no naming policy set, MembershipPlanData's field
     * names must equal the reply's keys.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_plan);
        context = this;
        pager = findViewById(R.id.pager);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // Called only from onCreate, so returning to this screen does not fetch the plans again.
        getPlanList();
    }

    private void getPlanList() {
        initPlanListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-portal.example/apps/users/getmembershipplan", new HashMap<String, String>(), HomeActivity.TOKEN);
    }

    private void initPlanListCallback() {

        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // The TypeToken keeps the element type, so Gson builds MembershipPlanData
                        // objects rather than maps. An empty array gives COUNT 0 and an empty
                        // pager.
                        ArrayList<MembershipPlanData> planList = gson.fromJson(obj.getJSONArray("response_data").toString(),
                                new TypeToken<ArrayList<MembershipPlanData>>() {
                                }.getType());
                        // COUNT must be set before the adapter is attached: getCount reads it.
                        COUNT = planList.size();
                        CarouselPagerAdapter adapter = new CarouselPagerAdapter(MembershipPlan.this, getSupportFragmentManager(), planList);
                        pager.setAdapter(adapter);
                        // Registering the adapter as a listener means it hears of each scroll and
                        // page selection.
                        pager.addOnPageChangeListener(adapter);
                        pager.setCurrentItem(FIRST_PAGE);
                        // Keeps up to three built pages on each side of the current one, so nearby
                        // cards stay built while swiping.
                        pager.setOffscreenPageLimit(3);
                        // Pull the neighbouring pages in so their edges show beside the page in
                        // focus (the pager also has side padding with clipToPadding off).
                        pager.setPageMargin(-(int) (32 * getResources().getDisplayMetrics().density));
                    } else {
                        // Exact, case-sensitive match; other messages go to the generic dialog.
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
                    // A reply lacking a key, or not JSON, is only logged, and the pager stays
                    // empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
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
}
