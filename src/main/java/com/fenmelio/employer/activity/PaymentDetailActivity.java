/*
 * Fills the plan name, amount, date and transaction id from the PaymentData in the intent; the
 * back button finishes the screen.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.employer.R;
import com.fenmelio.employer.model.PaymentData;
import com.fenmelio.employer.utils.ChangeDateFormat;

/**
 * Shows one payment, passed whole by PaymentListActivity as the DATA extra.
 */
public class PaymentDetailActivity extends Activity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvPlanName, tvAmount, tvDate, tvTransId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);

        ivBack = findViewById(R.id.ivBack);
        tvPlanName = findViewById(R.id.tvPlanName);
        tvAmount = findViewById(R.id.tvAmount);
        tvDate = findViewById(R.id.tvDate);
        tvTransId = findViewById(R.id.tvTransId);

        ivBack.setOnClickListener(this);

        // Gives null when the extra is missing, and the views then keep whatever the layout
        // defines.
        PaymentData paymentData = (PaymentData) getIntent().getSerializableExtra("DATA");
        if (paymentData != null) {
            // Same text as the list row shows for this payment.
            tvPlanName.setText(paymentData.getPlan_name());
            // The amount is shown as sent, with a dollar sign in front: "49" becomes "$49".
            tvAmount.setText("$" + paymentData.getAmount());
            tvDate.setText(ChangeDateFormat.getNewDateTimeFromDate(paymentData.getCreated()));
            // The txn_id label and the id are joined with one space.
            tvTransId.setText(getResources().getString(R.string.txn_id) + " " + paymentData.getTransaction_id());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
