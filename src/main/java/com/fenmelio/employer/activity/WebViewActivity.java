/*
 * Shows either an embedded web page or a server-supplied static page, chosen by the "TYPE" string
 * extra. Type "1" loads a fixed address into the WebView, while types "2" through "8" each set a
 * slug and call callWS. callWS posts that slug together with the shared HomeActivity.TOKEN, and
 * the callback built in initCallback fills the title and body text from the reply. Each branch
 * shows one of the two views and hides the other. A reply saying the token is invalid clears the
 * stored login and restarts at the login screen.
 */
package com.fenmelio.employer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmelio.employer.R;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener{

    Context context;
    private ImageView ivBack;
    private TextView tvTitle,tvPageDetail;

    /**
     * Used for type "1"; svWeb with tvPageDetail holds pages fetched from the server.
     */
    private WebView wvWebView;
    /**
     * slug must be set before callWS runs, because getPageParams reads the field when the request
     * is built.
     */
    String type = "",slug = "";
    ScrollView svWeb;

    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_web_view);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);

        ivBack.setOnClickListener(this);
        wvWebView = findViewById(R.id.wvWebView);
        WebSettings webSettings = wvWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        svWeb = findViewById(R.id.svWeb);
        tvPageDetail = findViewById(R.id.tvPageDetail);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing the address to another app.
        WebViewClient webViewClient=new WebViewClient();
        wvWebView.setWebViewClient(webViewClient);

        // With no extras nothing is loaded, and both views keep whatever visibility the layout
        // gives them.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("TYPE");
            if (type.equals("1")) {
                wvWebView.setVisibility(View.VISIBLE);
                svWeb.setVisibility(View.GONE);
                wvWebView.loadUrl("https://www.employer-portal.example/blog");
                tvTitle.setText(getResources().getString(R.string.our_blog));
            }else {
                svWeb.setVisibility(View.VISIBLE);
                wvWebView.setVisibility(View.GONE);
                // A type outside "2" to "8" leaves slug empty and makes no request, so the page
                // text is never set.
                switch (type) {
                    case "2":
                        slug = "about-us";
                        callWS();
                        break;
                    case "3":
                        slug = "privacy-policy";
                        callWS();
                        break;
                    case "4":
                        slug = "terms-and-conditions";
                        callWS();
                        break;
                    case "5":
                        slug = "how-it-works";
                        callWS();
                        break;
                    case "6":
                        slug = "career-tools";
                        callWS();
                        break;
                    case "7":
                        slug = "career-resources";
                        callWS();
                        break;
                    case "8":
                        slug = "faq";
                        callWS();
                        break;
                }
            }
        }
    }
    //get Page API Call
    private void callWS() {
        // initCallback must run first because VolleyService is constructed with resultCallback;
        // each call builds a fresh callback and service.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://www.employer-portal.example/apps/candidates/getpagedetail", getPageParams(), HomeActivity.TOKEN);
    }

    //get Page API JSON Obj
    private Map<String, String> getPageParams() {
        // The request body is one form field, "jsonData", holding JSON text; for example, slug
        // "faq" gives {"slug":"faq"}.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("slug", slug);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonObject.toString());
        Log.d("getPageJson", jsonObject.toString());

        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String TAG, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("getPageJsonRes", jsonObject.toString());
                    // getString throws JSONException when a key is missing, which skips every
                    // branch and shows the failure message.
                    String response_status = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Html.fromHtml turns the HTML description into styled text that the
                        // TextView can show.
                        JSONObject mObject = jsonObject.getJSONObject("response_data");
                        tvTitle.setText(mObject.getString("static_page_title"));
                        tvPageDetail.setText(Html.fromHtml(mObject.getString("static_page_description")));
                    }else if (response_msg.equals("Token is invalid.")){
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the static token and the three stored login values before
                                // leaving. The flags clear the task, so pressing back will not
                                // return to this screen.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("userDetail", "");
                                Preference.getInstance(context).putString("token", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    }else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON and keys missing from response_data also end up here.
                    e.printStackTrace();
                    Utils.getErrors(context, e.toString());
                }
            }

            @Override
            public void notifyError(String TAG, VolleyError error) {
                // Network and server failures are reported using the error's string form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack){
            finish();
        }
    }
}
