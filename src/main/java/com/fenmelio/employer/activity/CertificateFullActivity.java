/*
 * Shows one certificate full screen, taking the file name from the Data extra and its kind from
 * the type extra. For type "image" the file is loaded with Picasso into ivPreview and the WebView
 * is hidden. For any other type, including the case where no extras bundle arrives and type stays
 * empty, the file's URL is opened in the Google Docs viewer inside the WebView.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenmelio.employer.R;
import com.squareup.picasso.Picasso;

public class CertificateFullActivity extends Activity implements View.OnClickListener {

    Context context;

    ImageView ivPreview, ivBack;

    WebView wvCertificate;

    String img = "";
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_full);

        context = this;

        ivPreview = findViewById(R.id.ivPreview);
        wvCertificate = findViewById(R.id.wvCertificate);
        ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);

        WebSettings settings = wvCertificate.getSettings();
        WebViewClient webViewClientForPdf = new WebViewClient();
        // A plain WebViewClient keeps pages the viewer navigates to inside this WebView instead of
        // handing them to an external browser; JavaScript is enabled for the viewer page.
        wvCertificate.setWebViewClient(webViewClientForPdf);
        settings.setJavaScriptEnabled(true);

        if (getIntent().getExtras() != null) {

            img = getIntent().getStringExtra("Data");

            type = getIntent().getStringExtra("type");
        }

        if (type.equals("image")) {
            wvCertificate.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
            if (img != null && !img.isEmpty()) {
                Picasso.with(context)
                        .load("https://www.hiring-site.example/app/webroot/files/certificates/" + img)
                        .error(R.drawable.ic_jpg)
                        .fit()
                        .into(ivPreview);
            }
        }else{
            wvCertificate.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
            // Uri.encode escapes the whole file URL so that its slashes and colon travel as one
            // url parameter value.
            wvCertificate.loadUrl("https://drive.google.com/gview?embedded=true&url=" + Uri.encode("https://www.hiring-site.example/app/webroot/files/certificates/" + img));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
