/*
 * Shows a settings menu in which each text item opens WebViewActivity with its own "TYPE" extra,
 * while the back arrow closes the screen. All clicks are handled by the single onClick switch on
 * the view id.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.employer.R;

/**
 * Every row and the back arrow register this activity as their click listener in onCreate, so a
 * new row needs both a setOnClickListener call and a case in onClick.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    TextView tvAbout, tvBlog, tvFaq, tvPrivacy, tvTerms, tvCareerTool, tvCareerResources, tvWorks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;

        ivBack = findViewById(R.id.ivBack);
        tvCareerResources = findViewById(R.id.tvCareerResources);
        tvCareerTool = findViewById(R.id.tvCareerTool);
        tvWorks = findViewById(R.id.tvWorks);
        tvBlog = findViewById(R.id.tvBlog);
        tvAbout = findViewById(R.id.tvAbout);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvTerms = findViewById(R.id.tvTerms);
        tvFaq = findViewById(R.id.tvFaq);

        tvFaq.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCareerResources.setOnClickListener(this);
        tvCareerTool.setOnClickListener(this);
        tvWorks.setOnClickListener(this);
        tvBlog.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case passes a different string code from "1" to "8" under "TYPE", and
        // WebViewActivity uses it to choose what to display. A view id with no case does nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvCareerResources:
                // The codes are strings, not ints, so the receiving side must read the extra as a
                // string.
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "7");
                startActivity(intent);
                break;
            case R.id.tvCareerTool:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "6");
                startActivity(intent);
                break;
            case R.id.tvWorks:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "5");
                startActivity(intent);
                break;
            case R.id.tvBlog:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "1");
                startActivity(intent);
                break;
            case R.id.tvAbout:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "2");
                startActivity(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "3");
                startActivity(intent);
                break;
            case R.id.tvTerms:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "4");
                startActivity(intent);
                break;
            case R.id.tvFaq:
                intent = new Intent(context, WebViewActivity.class).putExtra("TYPE", "8");
                startActivity(intent);
                break;
        }
    }
}
