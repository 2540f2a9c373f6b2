/*
 * Shows a Twitter sign-in page in a WebView inside a dialog and hands the resulting callback URL
 * to the login controller. A background thread asks the controller to start login into the
 * WebView, while the WebViewClient set up alongside watches each navigation. Ordinary URLs load in
 * the same WebView, but a URL on the app's oauth callback scheme closes the dialog, shows a
 * progress dialog and passes the URL to the controller's onLogin overload that matches the host
 * activity's type. Login failures reach the host through its SocialNetworkInterface on the main
 * thread.
 */
package ui.dialogs;

import Controllers.TwitterController;

import android.app.Activity;
import android.app.ProgressDialog;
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

import interfaces.SocialNetworkInterface;

import solnovel.utils.UIUtils;

import twitter4j.TwitterException;

import ui.activity.LinkedProfilesActivity;
import ui.activity.LoginActivity;
import ui.activity.MainActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.TasksListActivity;

public class TwitterAuthDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Created only when the callback URL is intercepted, and dismissed in onPageFinished if it
     * exists.
     */
    private ProgressDialog progressDialog;
    private ImageView ivClose;
    private TextView tvUrl;
    private RelativeLayout rlBottomBar;
    private WebView webView;
    /**
     * Host kept so the matching onLogin overload can be picked and exception callbacks can run on
     * its UI thread.
     */
    private Activity activity;
    private ProgressBar pbPageLoading;

    public TwitterAuthDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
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
        // Passing true also drops cached files on disk, so the sign-in page is fetched fresh each
        // time.
        webView.clearCache(true);
        // Runs after every view is bound, because the clients set up there use webView, tvUrl and
        // pbPageLoading.
        initWebView();
    }

    private void initWebView() {

        // Login runs on its own thread. An exception there reaches the host on the main thread,
        // as a login does, and the dialog stays open with whatever the WebView shows.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    TwitterController.getInstance(activity).login(webView);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    if (activity instanceof SocialNetworkInterface) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SocialNetworkInterface) activity).onException(ex);
                            }
                        });
                    }
                }
            }
        }).start();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the page title, not the URL, in the header text view.
                tvUrl.setText(view.getTitle());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    // Only the callback redirect is handled here; any other URL goes to the else
                    // branch.
                    if (url.startsWith("oauth://SOLNOVEL")) {
                        dismiss();
                        progressDialog = UIUtils.showProgressDialog(activity);
                        // If the host is none of these activity types, the dialog still closes and
                        // the progress dialog still shows, but onLogin is not called.
                        if (activity instanceof LoginActivity) {
                            TwitterController.getInstance(activity).onLogin((LoginActivity) activity, url);
                        } else if (activity instanceof TasksListActivity) {
                            TwitterController.getInstance(activity).onLogin((TasksListActivity) activity, url);
                        } else if (activity instanceof MainActivity) {
                            TwitterController.getInstance(activity).onLogin((MainActivity) activity, url);
                        } else if (activity instanceof LinkedProfilesActivity) {
                            TwitterController.getInstance(activity).onLogin((LinkedProfilesActivity) activity, url);
                        } else if (activity instanceof MissionDetailsActivity) {
                            TwitterController.getInstance(activity).onLogin((MissionDetailsActivity) activity, url);
                        }
                    } else {
                        // Loads the URL inside this WebView so navigation does not leave for an
                        // external browser.
                        webView.loadUrl(url);
                    }
                } catch (TwitterException e) {
                    // A TwitterException from onLogin is only logged.
                    e.printStackTrace();
                }

                // Returns true on every path because each branch has already handled the load
                // itself.
                return true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebChromeClient reports progress from 0 to 100, which feeds the page-loading bar
                // directly.
                pbPageLoading.setProgress(newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Stops any load in progress before the dialog closes.
                webView.stopLoading();
                dismiss();
                break;
        }
    }
}
