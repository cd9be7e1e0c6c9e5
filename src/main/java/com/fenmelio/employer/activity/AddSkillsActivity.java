/*
 * Lets the user build a list of skills by picking them one at a time from a server-supplied list
 * and returns the result to the caller. On start it asks the server for every skill and keeps only
 * the ones not already chosen in skillData, the pick list. Skills already chosen sit in
 * selectedSkills, which is the only list the RecyclerView shows. The static skillPosition is the
 * index of the current pick in skillData and is -1 when nothing is picked; showSkills,
 * onFinishDialog and the add button all read or reset it. Save joins the chosen ids and names with
 * commas, sets RESULT_OK and finishes.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.dialog.DialogSelectLocation;
import com.fenmelio.employer.model.SkillData;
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

public class AddSkillsActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    /**
     * Static, so it outlives any one instance. It is always an index into skillData, never into
     * selectedSkills, and -1 means nothing is picked.
     */
    public static int skillPosition = -1;
    Context context;
    EditText etSkill;
    ImageView ivBack;
    TextView tvSave, tvAddSkill;
    RecyclerView rvCoverLetter;
    TextView tvNoData;
    LinearLayoutManager layoutManager;
    private Gson gson = new Gson();
    /**
     * Pick list: server skills not yet chosen. It shrinks when a skill is added and grows when one
     * is removed from the rows.
     */
    ArrayList<SkillData> skillData = new ArrayList<>();
    /**
     * Chosen skills, in the order shown in the rows and joined on save.
     */
    ArrayList<SkillData> selectedSkills = new ArrayList<>();
    SkillAdapter skillAdapter = new SkillAdapter();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_skills);
        new HideKeyboard().setupUI(findViewById(R.id.ll), AddSkillsActivity.this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvSave = findViewById(R.id.tvSave);
        tvNoData = findViewById(R.id.tvNoData);
        rvCoverLetter = findViewById(R.id.rvCoverLetter);

        layoutManager = new LinearLayoutManager(this);
        rvCoverLetter.setLayoutManager(layoutManager);
        rvCoverLetter.setAdapter(skillAdapter);
        getSkillList();
        // Reset after each launch because skillPosition is static and would otherwise carry a
        // selection over from a previous screen.
        skillPosition = -1;
        etSkill = findViewById(R.id.etSkill);
        tvAddSkill = findViewById(R.id.tvAddSkill);

        etSkill.setOnClickListener(this);

        tvAddSkill.setOnClickListener(this);

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            // The list passed in replaces the empty default, so skills chosen earlier show up
            // again; if the extra is missing but other extras exist, selectedSkills becomes null and
            // the adapter would fail.
            selectedSkills = (ArrayList<SkillData>) getIntent().getSerializableExtra("list");
        }
    }

    private void getSkillList() {
        // The callback must exist before VolleyService is built, because the constructor receives
        // the current resultCallback reference.
        initSkillListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        // The request sends an empty parameter map and the shared HomeActivity.TOKEN. The reply is
        // handled by resultCallback, where isSelected reads selectedSkills at that point, so
        // filtering depends on the intent's list already being in place.
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-app.example/apps/users/getskillslist", getSkillListParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getSkillListParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initSkillListCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String response_status, response_msg;
                    // getString throws if either key is missing. The outer catch then drops the
                    // whole reply, leaving skillData unchanged.
                    response_status = object.getString("response_status");
                    response_msg = object.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // Clearing first keeps a repeated fetch from duplicating entries. No
                        // adapter refresh is needed afterwards, since the rows show selectedSkills
                        // and not skillData.
                        skillData.clear();
                        JSONArray jsonArray = object.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SkillData data;
                            try {
                                data = gson.fromJson(jsonArray.getJSONObject(i).toString(), SkillData.class);
                                // Skills already selected (passed in as "list") are not offered again.
                                if (!isSelected(data)) {
                                    skillData.add(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Only this exact message starts the re-login path. Any other failure
                        // message is simply shown in a dialog.
                        if (response_msg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Clears the in-memory token and the stored user id, details
                                    // and token. It then opens LoginActivity as a fresh task, so
                                    // Back cannot return to this screen.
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
     * Linear scan matching by id with equals, not by object identity, so a freshly parsed copy of
     * a passed-in skill still counts as selected.
     */
    private boolean isSelected(SkillData skill) {
        for (SkillData selected : selectedSkills) {
            if (selected.getId().equals(skill.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFinishDialog(int req) {
        // Only the positive button copies the picked name into the field. Any other result leaves
        // the field and skillPosition as they were, and this method expects skillPosition to be a
        // valid skillData index by then.
        if (req == DialogInterface.BUTTON_POSITIVE) {
            etSkill.setText(skillData.get(skillPosition).getName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etSkill:
                showSkills();
                break;

            case R.id.tvAddSkill:
                // An empty field shows the one_skill message instead of adding anything.
                if (!etSkill.getText().toString().equals("")) {
                    // Text alone is not enough: a skill is only added when one was picked from the
                    // dialog, since skillPosition stays -1 otherwise.
                    if (skillPosition != -1) {
                        selectedSkills.add(skillData.get(skillPosition));
                        // The chosen skill moves from the pick list to the selected list, so it
                        // cannot be offered or added twice; the pick is then spent, since its
                        // index no longer refers to the same skill.
                        skillData.remove(skillPosition);
                        skillPosition = -1;
                        skillAdapter.notifyDataSetChanged();
                        etSkill.setText("");
                    }
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.one_skill));
                }
                break;

            case R.id.tvSave:
                // Builds comma-joined ids and names in selectedSkills order, e.g. ids 3 and 7 give
                // "3,7"; with an empty list both stay "".
                String skillIds = "", skillNames = "";
                for (int i = 0; i < selectedSkills.size(); i++) {
                    SkillData skill = selectedSkills.get(i);
                    skillIds = skillIds + skill.getId() + ",";
                    skillNames = skillNames + skill.getName() + ",";
                }
                // Removes the trailing separator the loop always leaves, e.g. "3,7," becomes
                // "3,7". An empty string has no comma, so it is left as is.
                if (skillIds.endsWith(",")) {
                    skillIds = skillIds.substring(0, skillIds.length() - 1);
                }
                if (skillNames.endsWith(",")) {
                    skillNames = skillNames.substring(0, skillNames.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("id", skillIds);
                intent.putExtra("name", skillNames);
                // Returns the full list under "list", the same extra onCreate reads, so the chosen
                // skills can be passed back in on a later launch.
                intent.putExtra("list", selectedSkills);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    /**
     * Binds one row per entry in selectedSkills. Each row has a name and a cross that removes it.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_skill_new, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // Rows show the selected skills (selectedSkills), not the full list fetched from the
            // server.
            final SkillData skill = selectedSkills.get(position);
            holder.tvCoverLetter.setText(skill.getName());

            holder.ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the row was bound. notifyDataSetChanged then
                    // rebinds every row, so each listener gets the new positions after a removal.
                    selectedSkills.remove(position);
                    // The removed skill goes back to the end of the pick list.
                    skillData.add(skill);
                    skillAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return selectedSkills.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvCoverLetter;
            ImageView ivCross;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);
                tvCoverLetter = itemView.findViewById(R.id.tvCoverLetter);
                ivCross = itemView.findViewById(R.id.ivCross);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

    private void showSkills() {
        // Resets the pick so a name left over from an earlier dialog cannot be added without
        // choosing again.
        skillPosition = -1;
        // Names are built in skillData order, so index i in the dialog matches skillData.get(i),
        // which is how skillPosition is later used.
        String[] skillNames = new String[skillData.size()];
        for (int i = 0; i < skillData.size(); i++) {
            skillNames[i] = skillData.get(i).getName();
        }
        // Opens with -1 as the current selection. This activity is passed as the
        // ReloadFragmentInterface whose onFinishDialog handles the BUTTON_POSITIVE result.
        DialogSelectLocation skillDialog = new DialogSelectLocation(skillNames, skillPosition, AddSkillsActivity.this);
        skillDialog.show(getFragmentManager(), "Data");
    }

}
