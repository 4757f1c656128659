/*
 * Shows one of three static pages (privacy policy, terms and conditions, how it works) in a
 * WebView with a progress bar. The heading comes from which of the "privacy", "terms" or
 * "howitworks" extras is present. The page to load comes separately from the value of the
 * "request" extra, so callers must set both to match. Every navigation stays inside the WebView,
 * load errors appear in a dialog, and the progress bar tracks loading until it reaches 100.
 */
package com.fenrino.staticpages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;

public class WebViewActivity extends BaseActivity {

    WebView webview;
    ProgressBar progress_bar_horiz;
    Context context;
    FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.webview_activity);

        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
        webview = (WebView) findViewById(R.id.webView);
        frame = (FrameLayout) findViewById(R.id.frame);
        backclick("");

        // A fully transparent ARGB value lets the activity background show behind the page.
        webview.setBackgroundColor(0x00000000);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("privacy")) {
            // The padding is in pixels, not dp, and only the privacy and terms pages get it.
            frame.setPadding(30, 30, 30, 30);
            setHeading(getResources().getString(R.string.privacy_policy));
        } else if (getIntent().hasExtra("terms")) {
            frame.setPadding(30, 30, 30, 30);
            setHeading(getResources().getString(R.string.terms_and_conditions));
        } else if (getIntent().hasExtra("howitworks")) {
            setHeading(getResources().getString(R.string.howItWorks));
        }
        // One dialog is created up front and reused for every load error, so repeated errors
        // update the same dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps every navigation inside
                // the activity instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress_bar_horiz.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The button's listener does nothing, so pressing it only dismisses the dialog.
                alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Utils.SOP("===progress" + progress);
                // The bar is made visible on every progress step and hidden at 100, so a new
                // navigation shows it again; onPageFinished hides it as well.
                progress_bar_horiz.setVisibility(View.VISIBLE);
                progress_bar_horiz.setProgress(progress);
                if (progress == 100) {
                    progress_bar_horiz.setVisibility(View.GONE);
                }
            }
        });

        // equalsIgnoreCase returns false for a missing extra, so when "request" matches none of
        // the three values nothing is loaded. Each URL gets "?request=application" appended.
        if ("terms".equalsIgnoreCase(getIntent().getStringExtra("request"))) {
            webview.loadUrl(Constants.TERMSANDCONDITIONS + "?request=application");
        } else if ("privacy".equalsIgnoreCase(getIntent().getStringExtra("request"))) {
            webview.loadUrl(Constants.PRIVACYPOLICY + "?request=application");
        } else if ("howitworks".equalsIgnoreCase(getIntent().getStringExtra("request"))) {
            webview.loadUrl(Constants.faqUrl + "?request=application");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
