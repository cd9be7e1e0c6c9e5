/*
 * Shows candidates returned by a server search and lets the user narrow the list by name while
 * typing. onCreate wires the views and sends the first search. The POST body is built from the
 * public static filter fields plus page, which any class can set. The success callback fills
 * mainList with every returned candidate, then re-applies the search text so the TextWatcher
 * copies the matching entries into candidateList, the list the adapter shows. onResume searches
 * again when the static refresh flag is 1 and swaps the filter icon, and onDestroy resets every
 * static filter field and the flag.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class SearchCandidateActivity extends Activity implements View.OnClickListener {
    Context context;
    RecyclerView rvList;
    ImageView ivBack, ivClose, ivFilter;
    EditText etSearch;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    TextView tvRetry, tvClear;
    /**
     * onResume runs a new search only when this is 1; a successful response and onDestroy both set
     * it back to 0, and it is public so other screens can set it.
     */
    public static int refresh = 0;
    /**
     * Rows the adapter shows: the subset of mainList whose first or last name contains the search
     * text.
     */
    ArrayList<FavoriteData> candidateList = new ArrayList<>();
    /**
     * Full result of the last successful search; the name filter always starts from this list, so
     * typing never sends a new request.
     */
    ArrayList<FavoriteData> mainList = new ArrayList<>();
    int totalRecords;
    CandidateListAdapter candidateAdapter = new CandidateListAdapter();
    /**
     * Sent as the page number; nothing in this class changes it, so each search asks for page 1.
     */
    int page = 1;
    /**
     * KeyWord, Location and Skill are sent as they are, but Experience and Salary only decide the
     * filter icon; ExpId and SalaryID are what reach the server for those two filters.
     */
    public static String KeyWord = "", Location = "", Skill = "", Experience = "", Salary = "", ExpId = "", SalaryID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_candidate);
        context = this;

        HideKeyboard hideKey = new HideKeyboard();
        hideKey.setupUI(findViewById(R.id.ll), this);

        ivBack = findViewById(R.id.ivBack);
        ivClose = findViewById(R.id.ivClose);
        tvRetry = findViewById(R.id.tvRetry);
        rvList = findViewById(R.id.rvList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(candidateAdapter);
        etSearch = findViewById(R.id.etSearch);
        tvClear = findViewById(R.id.tvClear);
        ivFilter = findViewById(R.id.ivFilter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The filter is a case-insensitive substring match on first or last name: typing "an"
            // keeps "Anna Smith" and "John Hanson". Clearing the text copies all of mainList back.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String filterText = etSearch.getText().toString();
                if (filterText.length() > 0) {
                    candidateList.clear();
                    ivClose.setVisibility(View.VISIBLE);
                    // Once text is typed the close icon replaces tvClear.
                    tvClear.setVisibility(View.GONE);
                    for (FavoriteData candidate : mainList) {
                        if (candidate.getFirst_name().toLowerCase().contains(filterText.toLowerCase()) || candidate.getLast_name().toLowerCase().contains(filterText.toLowerCase())) {
                            candidateList.add(candidate);
                        }
                    }
                    candidateAdapter.notifyDataSetChanged();
                } else {
                    // With empty text the whole mainList is shown again and the close icon is
                    // hidden but keeps its space.
                    candidateList.clear();
                    ivClose.setVisibility(View.INVISIBLE);
                    candidateList.addAll(mainList);
                    candidateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // onResume runs right after onCreate, and it searches again only if refresh is already 1,
        // so a first launch normally sends one request.
        searchCandidates();
        tvClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh == 1) {
            searchCandidates();
        }
        // The icon shows "on" when any of the five display filter values is non-empty; ExpId and
        // SalaryID are not checked here.
        if (KeyWord.equals("") && Location.equals("") && Skill.equals("") && Salary.equals("") && Experience.equals("")) {
            ivFilter.setImageResource(R.drawable.ic_filteroff);
        } else {
            ivFilter.setImageResource(R.drawable.ic_filter_on);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ivClose:
                // Setting empty text fires the TextWatcher, which restores the full list and hides
                // this icon.
                etSearch.setText("");
                hideKeyboard(SearchCandidateActivity.this);
                break;
            case R.id.tvClear:
                etSearch.setText("");
                tvClear.setVisibility(View.GONE);
                hideKeyboard(SearchCandidateActivity.this);
                break;
            case R.id.ivFilter:
                // No result is read back; onResume re-checks the static filter fields and the
                // refresh flag when this screen returns.
                intent = new Intent(context, FilterActivity.class);
                startActivity(intent);
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached view is used so the call still has a view to ask
        // for a window token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void searchCandidates() {
        // A new callback and VolleyService are built for each search, and the request carries the
        // login token held in HomeActivity.TOKEN.
        initSearchCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.recruit-portal.example/apps/candidates/searchcandidate", getSearchParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getSearchParams() {
        // With only keyword "java" set, the request carries jsonData =
        // {"keyword":"java","location":"","exp":"","salary":"","skill":"","page":1} as one string
        // parameter.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", KeyWord);
            jsonObject.put("location", Location);
            jsonObject.put("exp", ExpId);
            jsonObject.put("salary", SalaryID);
            jsonObject.put("skill", Skill);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initSearchCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // Both lists are emptied before refilling so a repeated search replaces
                        // rows instead of appending duplicates.
                        candidateList.clear();
                        mainList.clear();
                        JSONObject data = jsonObject.getJSONObject("response_data");
                        JSONArray Array = data.getJSONArray("candidate_array");
                        totalRecords = Integer.parseInt(data.getString("total_records"));
                        // The refresh flag is cleared only after a "success" status, so a failed
                        // search is tried again on the next onResume.
                        refresh = 0;
                        // With no candidates, the adapter is still notified so rows from the
                        // previous search disappear, and the retry text takes the list's place.
                        if (Array.length() == 0) {
                            candidateAdapter.notifyDataSetChanged();
                            tvRetry.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                        } else {
                            tvRetry.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                            for (int i = 0; i < Array.length(); i++) {
                                FavoriteData candidateData = gson.fromJson(Array.getJSONObject(i).toString(), FavoriteData.class);
                                mainList.add(candidateData);
                            }
                            // The name filter runs again over the new list, so the rows match the
                            // text in etSearch.
                            etSearch.setText(etSearch.getText().toString());
                            // setText moves the cursor to the start, so it is put back at the end
                            // of the text.
                            etSearch.setSelection(etSearch.length());
                        }
                    } else {
                        // Only this exact message opens the re-login dialog. Its button clears the
                        // in-memory token and the saved user id, details and token, then starts
                        // LoginActivity with NEW_TASK and CLEAR_TASK, which removes the existing
                        // activities in the task.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Intent intent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Any other failure message is shown in a plain dialog, and the lists
                            // keep their previous contents.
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
     * Reads candidateList directly, so any change to that list must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private class CandidateListAdapter extends RecyclerView.Adapter<CandidateListAdapter.ViewHolder> {

        @Override
        public CandidateListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search_candidate, viewGroup, false);
            return new CandidateListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CandidateListAdapter.ViewHolder holder, int i) {
            final FavoriteData userData = candidateList.get(i);
            holder.tvCandidateName.setText(userData.getFirst_name() + " " + userData.getLast_name());
            holder.tvCandidateEmail.setText(userData.getEmail_address());
            // The contact value is shown in the tvSkill view; an empty contact gets fixed fallback
            // text instead.
            if (!userData.getContact().equals("")) {
                holder.tvSkill.setText(userData.getContact());
            } else {
                holder.tvSkill.setText("Contact not available");
            }
            // A stored image name is appended to the server's user image path. A failed load, like
            // a missing name, shows the ic_user drawable.
            if (userData.getProfile_image() != null && !userData.getProfile_image().isEmpty()) {
                Picasso.with(context).load("https://www.recruit-portal.example/app/webroot/files/user/full/" + userData.getProfile_image()).error(R.drawable.ic_user).into(holder.cvImg2);
            } else {
                Picasso.with(context).load(R.drawable.ic_user).error(R.drawable.ic_user).fit().into(holder.cvImg2);
            }
            // Tapping a row opens the candidate profile with the candidate id under "CADID" and
            // "fav" set to "0".
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CandidateProfileActivity.class);
                    intent.putExtra("CADID", userData.getId());
                    intent.putExtra("fav", "0");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return candidateList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCandidateName, tvCandidateEmail, tvSkill;
            ImageView cvImg2;
            LinearLayout llMain;

            public ViewHolder(View itemView) {
                super(itemView);
                tvCandidateName = itemView.findViewById(R.id.tvCandidateName);
                tvCandidateEmail = itemView.findViewById(R.id.tvCandidateEmail);
                tvSkill = itemView.findViewById(R.id.tvSkill);
                cvImg2 = itemView.findViewById(R.id.cvImg2);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

    /**
     * The filter fields are static and live beyond this activity, so they are cleared here and the
     * next opening of this screen starts unfiltered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyWord = "";
        Skill = "";
        Location = "";
        Experience = "";
        Salary = "";
        ExpId = "";
        SalaryID = "";
        refresh = 0;
    }
}
