/*
 * Shows the current session's payment history as a scrollable list whose rows open a detail
 * screen. onCreate wires the views and starts the first fetch, and pull-to-refresh repeats it.
 * Each fetch posts an empty form with HomeActivity.TOKEN. The response callback rebuilds
 * paymentList, which the inner adapter reads by position, then tells the adapter to redraw. A
 * failed status either offers a fresh login, when the server rejects the token, or shows the
 * server's message.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.model.PaymentData;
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

public class PaymentListActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    ImageView ivBack;
    TextView tvRetry;
    RecyclerView rvList;
    SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    LinearLayoutManager layoutManager;
    /**
     * Single source of rows for the adapter; only the success branch of the response callback
     * changes it, so non-success replies leave the previous rows on screen.
     */
    ArrayList<PaymentData> paymentList=new ArrayList<>();
    /**
     * Created at field initialisation so it can be attached to the RecyclerView in onCreate before
     * any data arrives; it reads paymentList directly.
     */
    PaymentListAdapter paymentAdapter=new PaymentListAdapter();
    /**
     * Views must be found and the adapter attached before getPaymentList runs, because the
     * callback touches rvList, tvRetry and swipeRefreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ivBack = findViewById(R.id.ivBack);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvRetry = findViewById(R.id.tvRetry);
        rvList = findViewById(R.id.rvList);
        layoutManager=new LinearLayoutManager(context);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(paymentAdapter);

        ivBack.setOnClickListener(this);
        getPaymentList();
    }

    /**
     * The spinner is stopped at once rather than when the reply arrives, so a slow or failed
     * request leaves no spinner running.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);

        getPaymentList();
    }

    /**
     * Each call replaces resultCallback and mVolleyService, so the most recent request gets its
     * own fresh callback; overlapping refreshes each rebuild the same list on arrival.
     */
    private void getPaymentList() {

        initPaymentListCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.employer-portal.example/apps/users/getpaymenthistory", getPaymentListParams(), HomeActivity.TOKEN);

    }

    /**
     * The server needs no form fields here; the user is identified only by the token passed
     * alongside.
     */
    private Map<String, String> getPaymentListParams() {
        Map<String, String> params;

        params = new HashMap<>();
        return params;
    }

    private void initPaymentListCallback() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestTag, String response) {
                try {
                    // A response that is not JSON, or lacks response_status or response_msg,
                    // throws JSONException, which shows the failure message.
                    JSONObject jsonObjectmain = new JSONObject(response);

                    String responseStatus = jsonObjectmain.getString("response_status");
                    String responseMsg = jsonObjectmain.getString("response_msg");



                    // Status is matched ignoring case, so "Success" and "SUCCESS" also count.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // Clearing before parsing means a JSONException partway through the loop
                        // leaves only the rows parsed so far, which the catch shows.
                        paymentList.clear();

                        JSONArray response_data = jsonObjectmain.getJSONArray("response_data");
                        // An empty array hides the list and shows tvRetry in its place; after the
                        // clear above, getItemCount is 0.
                        if (response_data.length() == 0) {
                            swipeRefreshLayout.setRefreshing(false);

                            paymentAdapter.notifyDataSetChanged();
                            rvList.setVisibility(View.GONE);
                            tvRetry.setVisibility(View.VISIBLE);
                        } else {
                            rvList.setVisibility(View.VISIBLE);
                            tvRetry.setVisibility(View.GONE);
                            for (int i = 0; i < response_data.length(); i++) {
                                JSONObject object = response_data.getJSONObject(i);

                                PaymentData paymentData = gson.fromJson(object.toString(), PaymentData.class);
                                paymentList.add(paymentData);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            paymentAdapter.notifyDataSetChanged();
                        }
                    }  else if (responseMsg.equals("Token is invalid.")) {
                        // Session rejected: clear the stored login and go back to the login screen
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again),new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other non-success reply, including other token errors whose text
                        // differs from the exact message above, only shows the server text.
                        Utils.dialog(context, responseMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may have been cleared or partly refilled: show what it holds now.
                    swipeRefreshLayout.setRefreshing(false);
                    paymentAdapter.notifyDataSetChanged();
                    Utils.getErrors(context, e.toString());
                }
            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                // Network or HTTP failures leave paymentList and the views as they were.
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
        }
    }
    /**
     * Inner (non-static) class so it can read paymentList and start activities through the
     * enclosing Activity.
     */
    private class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> {



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment_list, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position is within range because getItemCount returns paymentList.size() and every
            // change to the list is followed by notifyDataSetChanged.
            final PaymentData userData = paymentList.get(position);
            holder.tvPlanName.setText(userData.getPlan_name());
            // The amount is shown as sent, with a dollar sign in front; for an amount of 25 the
            // row reads "$25".
            holder.tvAmount.setText("$"+userData.getAmount());
            holder.tvDate.setText(ChangeDateFormat.getNewDateTimeFromDate(userData.getCreated()));
            holder.tvTransId.setText(getResources().getString(R.string.txn_id)+" "+userData.getTransaction_id());
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
// Passing the row object as an extra requires PaymentData to be Serializable or Parcelable; the
// detail screen receives it under the key "DATA".
startActivity(new Intent(context,PaymentDetailActivity.class).putExtra("DATA",userData));                }
            });

        }

        @Override
        public int getItemCount() {
            return paymentList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvPlanName,tvAmount,tvDate,tvTransId;
            LinearLayout ll_main;

            public ViewHolder(View view) {
                super(view);
                tvPlanName = view.findViewById(R.id.tvPlanName);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvDate = view.findViewById(R.id.tvDate);
                tvTransId = view.findViewById(R.id.tvTransId);

                // Looked up inside the row view, so this finds the row layout's R.id.ll, not the
                // activity's.
                ll_main = view.findViewById(R.id.ll);

            }
        }

    }
}
