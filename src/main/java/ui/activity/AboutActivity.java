/*
 * About screen that shows the version and a title, links to the terms and privacy pages, and has a
 * back arrow. onCreate binds and colours the views and makes the activity itself their click
 * listener. It then applies locale-based fonts and records any deep link the activity was opened
 * with. onClick sends each tap to the right action by comparing the tapped view with the stored
 * fields.
 */
package ui.activity;

import Controllers.ConnectionController;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private TextView terms_and_conditions_tv;
    private TextView privacy_policy_tv;
    private TextView version_num_txt, tvAboutTitle;

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_about);

        version_num_txt = (TextView) findViewById(R.id.version_num_tv);
        version_num_txt.setTextColor(getResources().getColor(R.color.white));

        tvAboutTitle = (TextView) findViewById(R.id.tvAboutTitle);
        tvAboutTitle.setTextColor(getResources().getColor(R.color.white));

        terms_and_conditions_tv = (TextView) findViewById(R.id.terms_conditions_tv);
        terms_and_conditions_tv.setTextColor(getResources().getColor(R.color.black_222222));
        terms_and_conditions_tv.setOnClickListener(this);

        privacy_policy_tv = (TextView) findViewById(R.id.privacy_policy_tv);
        privacy_policy_tv.setTextColor(getResources().getColor(R.color.black_222222));
        privacy_policy_tv.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        setFonts();
        handleDeepLink();
    }

    /**
     * Saves the launching intent's data URI as the current deep link when one is present. The
     * intent is passed to Utils.checkAndSaveLog only while a connection is reported; offline, this
     * method makes no log call.
     */
    private void handleDeepLink() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            Utils.setCurrentDeepLink(uri.toString());
        }
        if (ConnectionController.isInternetConnected(this)) {
            Utils.checkAndSaveLog(this, getIntent());
        }
    }

    private void setFonts() {
        // An "ar" locale uses ARABIC_LIGHT for the version and title and ARABIC_MEDIUM for the two
        // links; every other locale uses NEWS for all four.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            privacy_policy_tv.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            terms_and_conditions_tv.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            version_num_txt.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvAboutTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            privacy_policy_tv.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            terms_and_conditions_tv.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            version_num_txt.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvAboutTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    public void onClick(View view) {
        Log.v("SolnoVel", "AboutActivity 1");
        // equals on the stored fields identifies which of the three registered views was tapped;
        // any other view does nothing beyond the log line.
        if(terms_and_conditions_tv.equals(view)){
            Log.v("SolnoVel", "AboutActivity 2");
            startTermsActivity();
        } else if(privacy_policy_tv.equals(view)){
            startPrivacyPolicyActivity();
        } else if (ivBack.equals(view)) {
            onBackPressed();
        }
    }

    private void startTermsActivity(){
        Intent intent = new Intent(this, TermsAndPrivacyActivity.class);
        intent.putExtra("IsTerms", true);
        intent.putExtra("BackToLogin", false);
        startActivity(intent);
    }

    private void startPrivacyPolicyActivity(){
        Intent intent = new Intent(this, TermsAndPrivacyActivity.class);
        // No "BackToLogin" extra is added here, unlike startTermsActivity, which sets it to false.
        intent.putExtra("IsTerms", false);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
