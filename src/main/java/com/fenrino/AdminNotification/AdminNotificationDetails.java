/*
 * Shows an admin notification in a WebView that is rebuilt on each init. onCreate sets the heading
 * from the intent, wires the horizontal progress bar and calls webViewInit. webViewInit builds a
 * fresh WebView whose clients report load errors in one shared dialog and drive the progress bar.
 * It then loads the intent's notification URL, but only when its scheme is http or https. A nested
 * task posts form fields to a URL, parses a status/message JSON reply and, on success, renders the
 * returned HTML in a new WebView, stores the notification count and may replace the heading.
 */
package com.fenrino.AdminNotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdminNotificationDetails extends BaseActivity {
    Activity mActivity;
    AsyncTask mAsyncTask;
    LinearLayout loadWebView;
    ProgressBar progress_bar_horiz;
    WebView webView;
    String uniqueID = "";
    /**
     * Created once in onCreate and reused by every load error, so each error overwrites the
     * previous title and message.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_notification_details);
        // Built before webViewInit so that the error callback always has a dialog to reuse.
        alertDialog = new AlertDialog.Builder(this, R.style.AboutDialog).create();
        mActivity = this;
        backclick("");
        // Without the extra, the heading is set to an empty string rather than left as the layout
        // default.
        if (getIntent().hasExtra("notification_header")) {
            setHeading(getIntent().getStringExtra("notification_header"));
        } else {
            setHeading("");
        }
        loadWebView = (LinearLayout) findViewById(R.id.loadWebView);
        // The id is resolved through the square camera library's generated R class, not this app's
        // R.
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz,mActivity,true);
        webViewInit();
    }



    /**
     * Each call removes the old view and creates a new WebView, so page history and content are
     * discarded and the webView field always points at the newest one.
     */
    void webViewInit() {
        loadWebView.removeAllViews();
        webView = new WebView(mActivity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFitsSystemWindows(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true stops the system from
                // handing it to another app, whatever its scheme.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The button has no extra action; pressing it only dismisses the dialog.
                alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress runs from 0 to 100. The bar is shown on every update and hidden only at
            // 100, so 40 shows it at 40 and 100 hides it.
            public void onProgressChanged(WebView view, int progress) {
                Utils.SOP("===progress" + progress);
                progress_bar_horiz.setVisibility(View.VISIBLE);
                progress_bar_horiz.setProgress(progress);
                if (progress == 100) {
                    progress_bar_horiz.setVisibility(View.GONE);
                }
            }
        });
        loadWebView.addView(webView);
        // If the extra is missing or fails isWebUrl, nothing is loaded and the view stays blank.
        if (getIntent().hasExtra("notification_url")) {
            String notificationUrl = getIntent().getStringExtra("notification_url");
            if (isWebUrl(notificationUrl)) {
                webView.loadUrl(notificationUrl);
            }
        }

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private class GetDetailsAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL, action;

        public GetDetailsAsyncTask(Context mContext, String mURL, String mAction) {
            super();
            URL = mURL;
            action = mAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            try {
                // Only spaces are escaped; every other character in the URL is sent as given.
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<>();

                // Only Integer, Long and String values become form fields; other types are
                // dropped. A call with no bundle throws here and ends in the null return below.
                for (String key : params[0].keySet()) {
                    Object object = params[0].get(key);

                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) object));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // After the reply arrives, the loop sleeps DELAY_MS and publishes each index from
                // 0 to SETMAX inclusive. With SETMAX 4 and DELAY_MS 10 that gives five updates and
                // about 50 ms before the result is delivered.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // A null return reaches onPostExecute, where parsing is skipped.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The published loop index is used directly as the bar's progress value.
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result >>>>" + result);
            progress_bar_horiz.setProgress(0);
            progress_bar_horiz.setVisibility(View.GONE);
            // Parsing runs only for a non-null reply that matches neither the SMTP-error nor the
            // timeout sentinel. Any JSON failure is caught below.
            if (result != null && !(result.equals(Constants.Error_SMTP) || (result.equals(Constants.ConnectionTimeOut)))) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when the key is absent, so a reply without status or
                    // message is ignored as a whole.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status is matched case-insensitively; any value other than failed or success
                    // does nothing.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // Rebuilding first makes the HTML go into a new view with empty
                            // history.
                            webViewInit();
                            // The first style caps images at the container width and stretches
                            // iframes. The head style forces white text on the body and every
                            // descendant, over the transparent background.
                            String htmlData = "<style>img{max-width: 100%;}iframe {width:100%;}</style>"
                                    + "<html><head><style type=\"text/css\">body,body *{color: #fff !important;}</style></head><body>"
                                    + data.getString("msg")
                                    + "</body></html>";
                            // Empty base and history URLs are passed, so the content has no origin
                            // URL of its own.
                            webView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8",
                                    "");
                            // An empty count is saved as "0", while a missing key leaves the
                            // stored count untouched.
                            if (jsonObject.has("notification_count")) {
                                if (!jsonObject.getString("notification_count").equalsIgnoreCase("")) {
                                    Utils.saveNewsFeedCount(mActivity, jsonObject.getString("notification_count"));
                                } else {
                                    Utils.saveNewsFeedCount(mActivity, "0");
                                }
                            }
                            if (data.has("notification_header")) {
                                setHeading(data.getString("notification_header"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history and only falls through to the default
        // when no page is left. After a rebuild the history starts over.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
