/*
 * Shows an Instagram sign-in page in a dialog-hosted WebView and hands the sign-in redirect back
 * to the hosting activity. onCreate binds the views, hides the bottom bar and calls initWebView.
 * That method installs a client that keeps every navigation inside the view and a chrome client
 * that drives the progress bar, then passes the WebView to InstagramController's login. When a
 * navigation matches isAuthCallback, the dialog closes, a progress dialog appears and the URL goes
 * to InstagramController's onLogin for whichever of three activity types hosts it.
 */
package ui.dialogs;

import Controllers.InstagramController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.UIUtils;

import ui.activity.LinkedProfilesActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.TasksListActivity;

public class InstagramAuthDialog extends BaseDialog implements View.OnClickListener {
    private WebView webView;
    private ImageView ivClose;
    private TextView tvUrl;
    private ProgressBar pbPageLoading;
    private Activity activity;
    private ProgressDialog progressDialog;
    private RelativeLayout rlBottomBar;

    public InstagramAuthDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_webview);
        webView = (WebView) findViewById(R.id.webView);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvUrl = (TextView) findViewById(R.id.tvUrl);
        pbPageLoading = (ProgressBar) findViewById(R.id.pbPageLoading);
        ivClose.setOnClickListener(this);
        rlBottomBar = (RelativeLayout) findViewById(R.id.rlBottomBar);
        rlBottomBar.setVisibility(View.GONE);
        initWebView();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page title, not the URL, is what tvUrl shows.
                tvUrl.setText(view.getTitle());
                // Dismisses the progress dialog created in the callback branch, if one was shown.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the OAuth redirect carries the login result; hand it over instead of loading it
                if (isAuthCallback(url)) {
                    // The WebView dialog is closed first, and the progress dialog is kept in the
                    // field so onPageFinished can dismiss it.
                    dismiss();
                    progressDialog = UIUtils.showProgressDialog(activity);
                    // onLogin is called with the activity cast to its concrete type, and a host of
                    // any other type gets no onLogin call.
                    if (activity instanceof LinkedProfilesActivity)
                        InstagramController.getInstance(activity).onLogin(((LinkedProfilesActivity) activity), url);
                    else if (activity instanceof TasksListActivity)
                        InstagramController.getInstance(activity).onLogin(((TasksListActivity) activity), url);
                    else if (activity instanceof MissionDetailsActivity)
                        InstagramController.getInstance(activity).onLogin(((MissionDetailsActivity) activity), url);
                } else
                    webView.loadUrl(url);
                // Returning true in both branches means the WebView never navigates on its own:
                // callback URLs are never loaded, and other URLs load through the explicit
                // loadUrl.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress runs from 0 to 100 and is copied straight into the bar.
                pbPageLoading.setProgress(progress);
            }
        });
        InstagramController.getInstance(activity).login(webView);
    }

    private static boolean isAuthCallback(String url) {
        if (url == null)
            return false;
        Uri uri = Uri.parse(url);
        // An http URL on the callback host matches with any path or query, because scheme and host
        // are compared ignoring case. The same host over https does not match, and a null URL
        // returns false before parsing.
        return "http".equalsIgnoreCase(uri.getScheme())
                && "redirect.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Halts any page load still in progress before the dialog closes.
                webView.stopLoading();
                dismiss();
                break;
            default:
                break;
        }
    }
}
