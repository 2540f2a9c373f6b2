/*
 * Shows a web page inside a dialog with a toolbar for close, back, forward, refresh and
 * open-in-browser. The caller passes the address under the "Link" key through setArguments before
 * show(), because onCreate reads it right after binding the views. After each page finishes, a
 * WebViewClient updates the title and the back/forward button states, while a WebChromeClient
 * drives the progress bar.
 */
package ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovel.R;

public class WebViewDialog extends BaseDialog implements View.OnClickListener {
    private Bundle arguments;
    private WebView webView;
    private ProgressBar pbPageLoading;
    private ImageView ivClose;
    private ImageView ivBackward;
    private ImageView ivForward;
    private ImageView ivOpenInBrowser;
    private ImageView ivRefresh;
    private TextView tvUrl;
    /**
     * Set once in loadUrl and not updated on navigation, so open-in-browser always sends this
     * first link rather than the page currently shown.
     */
    private String url;

    public WebViewDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);

        setContentView(R.layout.dialog_webview);

        initLayout();
        loadUrl();
    }

    private void initLayout() {
        webView = (WebView) findViewById(R.id.webView);
        tvUrl = (TextView) findViewById(R.id.tvUrl);

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        ivBackward = (ImageView) findViewById(R.id.ivBackward);
        ivForward = (ImageView) findViewById(R.id.ivForward);

        ivOpenInBrowser = (ImageView) findViewById(R.id.ivOpenInBrowser);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        ivBackward.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivOpenInBrowser.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);

        pbPageLoading = (ProgressBar) findViewById(R.id.pbPageLoading);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // tvUrl shows the page title, not the address.
                tvUrl.setText(view.getTitle());

                // Back and forward are enabled only when the history allows it; disabled buttons
                // are shown at half opacity.
                if (webView.canGoBack()) {
                    ivBackward.setEnabled(true);
                    ivBackward.setAlpha(1f);
                } else {
                    ivBackward.setEnabled(false);
                    ivBackward.setAlpha(0.5f);
                }

                if (webView.canGoForward()) {
                    ivForward.setEnabled(true);
                    ivForward.setAlpha(1f);
                } else {
                    ivForward.setEnabled(false);
                    ivForward.setAlpha(0.5f);
                }

                super.onPageFinished(view, url);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress is a 0–100 percentage that is passed straight to the bar.
                pbPageLoading.setProgress(newProgress);
            }
        });


    }

    /**
     * Without arguments or the "Link" key, nothing is loaded and url stays null, which also makes
     * open-in-browser do nothing.
     */
    private void loadUrl() {
        Bundle args = arguments;
        if (args != null && args.containsKey("Link")) {
            url = args.getString("Link");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler closes the dialog; loading is then stopped and the WebView is left on
        // an empty page.
        super.onBackPressed();
        stopLoading();
    }

    private void stopLoading() {
        webView.stopLoading();
        webView.loadUrl("");
        webView.loadUrl("about:blank");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivClose:
                stopLoading();
                dismiss();
                break;
            case R.id.ivBackward:
                webView.goBack();
                break;
            case R.id.ivForward:
                webView.goForward();
                break;
            case R.id.ivOpenInBrowser:
                openInBrowser();
                break;
            case R.id.ivRefresh:
                webView.reload();
                break;
        }
    }

    private void openInBrowser() {
        // Hands the link to whichever app handles ACTION_VIEW for it; a null or empty url does
        // nothing.
        if (url != null && !url.isEmpty()) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(url));
            getContext().startActivity(myIntent);
        }
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
