/*
 * Abstract base that gives task fragments the shared social-share views. A subclass calls
 * getShareViewsById with its inflated view to bind the share icons and labels to one click
 * listener and to size the share row from the screen width. It later calls setShareButtonsEnabled
 * to toggle them. The view fields stay null until getShareViewsById has run.
 */
package ui.fragments;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import models.TaskDetails;

import solnovel.utils.Utils;

import ui.dialogs.SocialShareDialog;

/**
 *  tasks social base abstract fragment
 */
public abstract class TasksSocialBaseFragment extends TasksBaseFragment {

    // UI components
    protected LinearLayout llShareOnTwitter, llShareOnFacebook, llShareButtons;
    protected ImageView ivShareOnTwitter, ivShareOnFacebook;
    protected TextView tvShareOnTwitter, tvShareOnFacebook, tvViewSocial;

    // Parameters
    protected SocialShareDialog socialShareDialog;
    protected TaskDetails taskDetails;

    /**
     * Method that used for initializing the reused components for all tasks type
     *
     * @param rootView Fragment View
     * @param onClickListener on click
     */
    protected void getShareViewsById(View rootView, View.OnClickListener onClickListener) {
        //Share Buttons
        ivShareOnTwitter = (ImageView) rootView.findViewById(R.id.ivShareOnTwitter);
        ivShareOnFacebook = (ImageView) rootView.findViewById(R.id.ivShareOnFacebook);
        tvShareOnTwitter = (TextView) rootView.findViewById(R.id.tvShareOnTwitter);
        tvShareOnFacebook = (TextView) rootView.findViewById(R.id.tvShareOnFacebook);
        llShareButtons = (LinearLayout) rootView.findViewById(R.id.llShareButtons);
        llShareOnFacebook = (LinearLayout) rootView.findViewById(R.id.llShareOnFacebook);
        llShareOnTwitter = (LinearLayout) rootView.findViewById(R.id.llShareOnTwitter);
        // All four share views report to the same listener, so that listener must tell them apart
        // by view id.
        ivShareOnTwitter.setOnClickListener(onClickListener);
        ivShareOnFacebook.setOnClickListener(onClickListener);
        tvShareOnTwitter.setOnClickListener(onClickListener);
        tvShareOnFacebook.setOnClickListener(onClickListener);
        tvViewSocial = (TextView) rootView.findViewById(R.id.tvViewSocial);

        //Setting Height of Share Layout
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Needs an attached activity, so this must run after the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llShareButtons.getLayoutParams();
        // Height is half the screen width in pixels minus Utils.dbToPx for 20, cast to int; for
        // example, a 1080 px wide screen gives 540 minus that value. The cast above requires
        // llShareButtons to sit inside a RelativeLayout.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);
        llShareButtons.setLayoutParams(lp);
    }

    /**
     * Method that used to set enable/disable  share buttons
     *
     * @param enabled boolean
     */
    protected void setShareButtonsEnabled(boolean enabled) {
        ivShareOnFacebook.setEnabled(enabled);
        tvShareOnFacebook.setEnabled(enabled);
        ivShareOnTwitter.setEnabled(enabled);
        tvShareOnTwitter.setEnabled(enabled);
        // Enabled state and icons change together: enabled shows the circle icons, and disabled
        // shows the greyed icons for both share buttons.
        if(enabled){
            ivShareOnFacebook.setImageResource(R.drawable.fb_circle_enabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_circle_enabled);
        }else{
            ivShareOnFacebook.setImageResource(R.drawable.fb_disabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
        }
    }
}
