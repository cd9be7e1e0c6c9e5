/*
 * Shows the candidates the employer has marked as favourites, in a list the user can pull to
 * refresh. Tapping a row opens the candidate's profile, and the delete icon removes the candidate
 * from favourites. getFavoriteList posts an empty parameter map with the session token, and its
 * callback rebuilds favoriteList and notifies the adapter. It runs on every onResume and every
 * swipe, so coming back from a profile reloads the list. removeFavourite posts the candidate id
 * held in canId and, on success, calls getFavoriteList again. Both requests share the
 * resultCallback and mVolleyService fields, and each call replaces them before sending.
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
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.FavoriteData;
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

public class FavoriteActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvList;
    TextView tvRetry;
    ImageView ivBack;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();

    /**
     * Backing data for favoriteAdapter; getItemCount and onBindViewHolder read it directly. It is
     * cleared and refilled only by the list callback, each time followed by notifyDataSetChanged.
     */
    ArrayList<FavoriteData> favoriteList = new ArrayList<>();
    /**
     * An inner class, so it can read favoriteList, context, canId and fav of this activity;
     * onCreate attaches it to rvList.
     */
    FavoriteListAdapter favoriteAdapter = new FavoriteListAdapter();

    /**
     * Candidate id of the row tapped last. It is set just before opening a profile or removing a
     * favourite, and getRemoveFavouriteParams reads it from here.
     */
    private String canId = "";
    /**
     * Never changed in this class; it is passed to CandidateProfileActivity under the key fav.
     */
    private String fav = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);
        new HideKeyboard().setupUI(findViewById(R.id.ll), FavoriteActivity.this);
        context = FavoriteActivity.this;
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ivBack = findViewById(R.id.ivBack);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvRetry = findViewById(R.id.tvRetry);
        rvList = findViewById(R.id.rvList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(favoriteAdapter);
        ivBack.setOnClickListener(this);
    }

    /**
     * Loading in onResume rather than onCreate makes the list load when the screen first shows and
     * again each time the user returns, such as after leaving CandidateProfileActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFavoriteList();
    }

    @Override
    public void onRefresh() {
        // The pull spinner is stopped at once instead of waiting for the reply; the success
        // callback also stops it.
        swipeRefreshLayout.setRefreshing(false);
        getFavoriteList();
    }

    /**
     * Each load builds a fresh list callback first, so a reply is handled by the list code even if
     * a removal ran just before.
     */
    private void getFavoriteList() {
        initFavoriteListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-portal.example/apps/users/getfavouritellist", getFavoriteListParams(), HomeActivity.TOKEN);
    }

    /**
     * The list request carries no body fields; only the token goes with it.
     */
    private Map<String, String> getFavoriteListParams() {
        return new HashMap<>();
    }


    private void initFavoriteListCallback() {

        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // The list is cleared before the array is read, so a refresh replaces the
                        // rows instead of adding the new ones after the old.
                        favoriteList.clear();

                        JSONArray array = obj.getJSONArray("response_data");
                        // Even for an empty result the adapter must be notified, because the rows
                        // shown earlier were just cleared. The empty-state text then takes the
                        // list's place.
                        if (array.length() == 0) {
                            swipeRefreshLayout.setRefreshing(false);
                            favoriteAdapter.notifyDataSetChanged();
                            tvRetry.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                        } else {
                            tvRetry.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                            // Each array item is parsed by Gson into a FavoriteData, and fields
                            // missing from the JSON stay null. The adapter is notified once, after
                            // the whole loop.
                            for (int i = 0; i < array.length(); i++) {
                                FavoriteData favoriteData = gson.fromJson(array.getJSONObject(i).toString(), FavoriteData.class);
                                favoriteList.add(favoriteData);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            favoriteAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Same session reset as on the other screens: on the invalid-token
                        // message, the dialog's action clears the token and the stored user
                        // values, then restarts at LoginActivity with an empty back stack.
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

            // Failures VolleyService reports are turned into a message by Utils.getErrors; the
            // list keeps whatever rows it showed before.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * Must run after canId is set; the delete icon's listener sets it just before calling this.
     */
    private void removeFavourite() {
        initRemoveFavouriteCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-portal.example/apps/users/removetofavourite", getRemoveFavouriteParams(), HomeActivity.TOKEN);
    }


    /**
     * Wraps canId as candidate_id in a JSON object, sent as the string value of the single key
     * jsonData, the same shape the other requests use.
     */
    private Map<String, String> getRemoveFavouriteParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("candidate_id", canId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonObject.toString());

        return map;
    }


    private void initRemoveFavouriteCallback() {

        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String tag, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String response_status = obj.getString("response_status");
                    String response_msg = obj.getString("response_msg");
                    // On success the whole list is fetched again from the server rather than the
                    // row being dropped locally, so the rows shown come from the server's reply.
                    if (response_status.equalsIgnoreCase("success")) {
                        getFavoriteList();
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
     * Only the back arrow is registered with this listener; row taps use their own listeners in
     * the adapter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        }
    }


    private class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fav_list, parent, false);
            return new FavoriteListAdapter.ViewHolder(v);
        }

        /**
         * Rows are bound by position from favoriteList. The row's FavoriteData is captured as a
         * final local, so both listeners act on this row's candidate whatever canId holds at the
         * moment.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final FavoriteData userData = favoriteList.get(position);

            holder.tvCandidateName.setText(userData.getFirst_name()+" "+userData.getLast_name());
            holder.tvCandidateEmail.setText(userData.getEmail_address());

            // Rows with no image show the default user icon, so a recycled view does not keep the
            // previous row's picture.
            if (userData.getProfile_image() != null && !userData.getProfile_image().isEmpty()) {
                // The image path is the stored file name appended to the server's image folder,
                // and a failed load falls back to the default user icon.
                Picasso.with(context)
                        .load("https://www.employer-portal.example/app/webroot/files/user/full/" + userData.getProfile_image())
                        .error(R.drawable.ic_user)
                        .into(holder.cvImg2);
            } else {
                Picasso.with(context).load(R.drawable.ic_user).error(R.drawable.ic_user).fit().into(holder.cvImg2);
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile gets the candidate id under CADID, along with fav. canId is also
                    // updated, so it names the candidate opened last.
                    canId = userData.getCandidate_id();
                    Intent intent = new Intent(context,CandidateProfileActivity.class);
                    intent.putExtra("CADID",canId);
                    intent.putExtra("fav",fav);
                    startActivity(intent);
                }
            });

            holder.ivDeleteJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id goes into the shared field because getRemoveFavouriteParams reads
                    // canId rather than taking an argument.
                    canId = userData.getCandidate_id();
                    removeFavourite();
                }
            });
        }

        /**
         * Reads the list size directly, so the count is right only after each change to
         * favoriteList is followed by a notify call.
         */
        @Override
        public int getItemCount() {
            return favoriteList.size();
        }


        /**
         * Each holder looks up the row's views once, when it is created, so binding only sets the
         * text, the image and the listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvCandidateName, tvCandidateEmail;

            ImageView cvImg2, ivDeleteJob;
            LinearLayout llMain;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvCandidateName = itemView.findViewById(R.id.tvCandidateName);
                tvCandidateEmail = itemView.findViewById(R.id.tvCandidateEmail);
                cvImg2 = itemView.findViewById(R.id.cvImg2);
                ivDeleteJob = itemView.findViewById(R.id.ivDeleteJob);
                llMain = itemView.findViewById(R.id.llMain);


            }
        }
    }

}
