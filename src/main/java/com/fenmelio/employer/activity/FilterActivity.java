/*
 * Edits the candidate search filter held in SearchCandidateActivity's static fields. onCreate
 * copies those fields into the form, and Done writes the edited text and the chosen experience and
 * salary ids back, sets refresh to 1 and closes. The choices come from a constants request sent on
 * create, whose response_data object is kept. Each picker tap parses one of its arrays into
 * userStatusList and shows the display values in DialogSelectFilter. The result comes back through
 * onFinishDialog, which indexes userStatusList by the static position field for that picker, so
 * the list must still hold what the last picker built.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.dialog.DialogSelectFilter;
import com.fenmelio.employer.model.ConstantData;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.ReloadFragmentInterface;
import com.fenmelio.employer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    ImageView ivBack;
    TextView tvDone;
    EditText etKeyword, etLocation, etSelectExp, etSelectSalary, etSkills;
    TextView tvReset;
    /**
     * Selected index in the experience list, or -1 for none. Being static, it outlives this
     * activity, so a reopened filter hands the earlier choice to the dialog again.
     */
    public static int experiencePosition = -1;
    /**
     * Selected index in the salary list, or -1 for none. It has the same static lifetime as
     * experiencePosition.
     */
    public static int salaryPosition = -1;

    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    /**
     * Rebuilt by whichever picker opened last, so at any moment it holds either experience or
     * salary entries, not both. onFinishDialog and the saved instance state both depend on it.
     */
    ArrayList<ConstantData> userStatusList = new ArrayList<>();
    /**
     * Stays an empty object until the constants request succeeds. A picker tapped before then
     * finds no array to read and does not open.
     */
    private JSONObject responseData = new JSONObject();

    /**
     * Display strings kept parallel to userStatusList: options[i] is the val of
     * userStatusList.get(i).
     */
    private String[] options;
    Context context;
    /**
     * Ids of the chosen experience and salary entries, "" when none is chosen. They reach
     * SearchCandidateActivity only when Done is tapped.
     */
    String expId = "";
    String salaryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // A selection dialog the system rebuilds still indexes the list it was opened with.
        if (savedInstanceState != null) {
            userStatusList = (ArrayList<ConstantData>) savedInstanceState.getSerializable("userStatusList");
        }

        new HideKeyboard().setupUI(findViewById(R.id.ll), FilterActivity.this);
        context = FilterActivity.this;
        ivBack = findViewById(R.id.ivBack);
        tvDone = findViewById(R.id.tvDone);
        etKeyword = findViewById(R.id.etKeyword);
        etLocation = findViewById(R.id.etLocation);
        etSelectExp = findViewById(R.id.etSelectExp);
        etSelectSalary = findViewById(R.id.etSelectSalary);
        etSkills = findViewById(R.id.etSkills);
        tvReset = findViewById(R.id.tvReset);

        // The ids are copied along with the texts, so tapping Done without opening a picker keeps
        // the earlier selection instead of blanking it.
        etKeyword.setText(SearchCandidateActivity.KeyWord);
        etLocation.setText(SearchCandidateActivity.Location);
        etSelectExp.setText(SearchCandidateActivity.Experience);
        etSelectSalary.setText(SearchCandidateActivity.Salary);
        etSkills.setText(SearchCandidateActivity.Skill);
        salaryId = SearchCandidateActivity.SalaryID;
        expId = SearchCandidateActivity.ExpId;

        tvReset.setOnClickListener(this);
        etSkills.setOnClickListener(this);
        etSelectSalary.setOnClickListener(this);
        etSelectExp.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The reply arrives later through resultCallback, so the pickers stay inert until then.
        getConstants();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. The list goes into the bundle as a Serializable, so
        // ConstantData entries must be serializable for the restore to work.
        outState.putSerializable("userStatusList", userStatusList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etSelectExp:
                showExperiences();
                break;
            case R.id.etSelectSalary:
                showSalaries();
                break;
            case R.id.tvDone:
                // Texts are read from the views at tap time, so typed but unsaved edits are taken
                // as they stand.
                SearchCandidateActivity.KeyWord = etKeyword.getText().toString();
                SearchCandidateActivity.Skill = etSkills.getText().toString();
                SearchCandidateActivity.Location = etLocation.getText().toString();
                SearchCandidateActivity.Experience = etSelectExp.getText().toString();
                SearchCandidateActivity.Salary = etSelectSalary.getText().toString();
                SearchCandidateActivity.ExpId = expId;
                SearchCandidateActivity.SalaryID = salaryId;
                // A value of 1 tells SearchCandidateActivity that its filter fields have changed.
                SearchCandidateActivity.refresh = 1;
                finish();
                break;

            // Reset only clears this screen and the two static positions. SearchCandidateActivity
            // keeps its old values unless Done follows, but the cleared positions stay cleared
            // even if the user leaves with back.
            case R.id.tvReset:
                etKeyword.setText("");
                etLocation.setText("");
                etSelectExp.setText("");
                etSelectSalary.setText("");
                etSkills.setText("");
                expId = "";
                salaryId = "";
                experiencePosition = -1;
                salaryPosition = -1;
                break;
        }
    }

    @Override
    public void onFinishDialog(int num) {
        if (num == -1) {
            etSelectExp.setText(userStatusList.get(experiencePosition).getVal());
            expId = userStatusList.get(experiencePosition).getId();
        } else if (num == -2) {
            etSelectSalary.setText(userStatusList.get(salaryPosition).getVal());
            salaryId = userStatusList.get(salaryPosition).getId();
        }
    }


    private void getConstants() {
        // The callback has to exist before VolleyService is built, because the service is
        // constructed with it.
        initConstantCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobportal.example/apps/candidates/getconstant", getConstantParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getConstantParams() {
        // The constants request sends no form fields; only HomeActivity.TOKEN goes with it.
        Map<String, String> params = new HashMap();
        return params;
    }

    private void initConstantCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String mStatus = jsonObject.getString("response_status");
                    String mMsg = jsonObject.getString("response_msg");
                    if (mStatus.equalsIgnoreCase("success")) {
                        // Only a success status replaces responseData. A failure leaves the
                        // previous object, which starts empty, so the pickers keep their earlier
                        // state.
                        responseData = jsonObject.getJSONObject("response_data");

                    } else if (mMsg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the token in memory and the stored user entries before
                                // opening login. NEW_TASK together with CLEAR_TASK drops the back
                                // stack, so this screen cannot be returned to.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                startActivity(new Intent(context, LoginActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, mMsg);
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is only logged. No dialog appears and
                    // responseData is unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void showExperiences() {
        // Clearing first keeps repeated taps from appending. Without it, three entries opened
        // twice would give six rows.
        userStatusList.clear();
        JSONArray array = null;
        try {
            array = responseData.getJSONArray("experience");

        } catch (JSONException e) {
            // The constants have not arrived (or their request failed): no list to show yet.
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // An entry that fails to read is skipped, so later rows shift down one place against
            // the JSON array and positions index the list, not the array.
            try {
                ConstantData itinerary = gson.fromJson(array.getJSONObject(i).toString(), ConstantData.class);
                userStatusList.add(itinerary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            options[i] = userStatusList.get(i).getVal();
        }

        // Passes the stored position and tag 1, the experience tag; showSalaries passes tag 2.
        DialogSelectFilter filterDialog = new DialogSelectFilter(options, experiencePosition, 1, FilterActivity.this);
        filterDialog.show(getFragmentManager(), "Data");

    }

    /**
     * The same as showExperiences, but for the salary array. It passes tag 2 and uses its own saved
     * position.
     */
    private void showSalaries() {
        userStatusList.clear();
        JSONArray array = null;
        try {
            array = responseData.getJSONArray("salary");

        } catch (JSONException e) {
            // The constants have not arrived (or their request failed): no list to show yet.
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                ConstantData itinerary = gson.fromJson(array.getJSONObject(i).toString(), ConstantData.class);
                userStatusList.add(itinerary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        options = new String[userStatusList.size()];
        for (int i = 0; i < userStatusList.size(); i++) {
            options[i] = userStatusList.get(i).getVal();
        }

        DialogSelectFilter filterDialog = new DialogSelectFilter(options, salaryPosition, 2, FilterActivity.this);
        filterDialog.show(getFragmentManager(), "Data");
    }

}
