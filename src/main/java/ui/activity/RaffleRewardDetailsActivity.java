/*
 * Shows one raffle reward passed as the "SelectedRaffleReward" extra: its name, value unit and
 * digit, prize list, draw date, days remaining, logo and description. onCreate finds the views,
 * sets colours, fills them from the reward and chooses fonts last. Fonts must come last because
 * setFonts picks each view's typeface from the text it currently holds. When no reward is passed,
 * every view keeps its layout defaults.
 */
package ui.activity;

import adapters.RewardPrizeListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.R;

import hirondelle.date4j.DateTime;

import manager.PicassoManager;

import models.RewardDetails;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RaffleRewardDetailsActivity extends BaseActivity implements View.OnClickListener {

    // views
    private ImageView ivBack;
    private TextView tvRaffleRewardTitle;
    private TextView tvRaffleRewardUnit;
    private TextView tvRaffleRewardUnitDigit;
    private TextView tvDrawDate;
    private TextView tvDaysLeft;
    private TextView tvRaffleDetailsPrizesTitle;
    private ImageView ivRaffleRewardIcon;

    // vars
    private RewardDetails rewardDetails = null;
    private RewardPrizeListAdapter rewardPrizeListAdapter = null;
    private ListView lvPrizess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_raffle_reward_details);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("SelectedRaffleReward")) {
                rewardDetails = (RewardDetails) intent.getExtras().get("SelectedRaffleReward");
            }
        }

        initLayout();
        setColors();
        updateRewardDetails();
        // This must follow updateRewardDetails, because the ASCII checks read the text that method
        // has just set.
        setFonts();
    }

    private void setColors() {
        tvRaffleRewardTitle.setTextColor(getResources().getColor(R.color.white));
        tvRaffleRewardUnitDigit.setTextColor(getResources().getColor(R.color.white));
        tvRaffleRewardUnit.setTextColor(getResources().getColor(R.color.white));
        tvDaysLeft.setTextColor(getResources().getColor(R.color.cyan));
        tvDrawDate.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    private void setFonts() {

        // Unlike the other screens, the font is chosen from the displayed text, not the locale:
        // all-ASCII text such as "3 days left" gets a Latin face, and anything else gets an Arabic
        // face.
        if (Utils.isAscii(tvDaysLeft.getText().toString())) {
            tvDaysLeft.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvDaysLeft.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvDrawDate.getText().toString())) {
            tvDrawDate.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvDrawDate.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvRaffleDetailsPrizesTitle.getText().toString())) {
            tvRaffleDetailsPrizesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRaffleDetailsPrizesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvRaffleRewardTitle.getText().toString())) {
            tvRaffleRewardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvRaffleRewardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvRaffleRewardUnit.getText().toString())) {
            tvRaffleRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRaffleRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

        if (Utils.isAscii(tvRaffleRewardUnitDigit.getText().toString())) {
            tvRaffleRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
        } else {
            tvRaffleRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

    }

    private void initLayout() {

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ivRaffleRewardIcon = (ImageView) findViewById(R.id.ivRaffleRewardIcon);

        tvRaffleRewardTitle = (TextView) findViewById(R.id.tvRaffleRewardTitle);
        tvRaffleRewardUnit = (TextView) findViewById(R.id.tvRaffleRewardUnit);
        tvRaffleRewardUnitDigit = (TextView) findViewById(R.id.tvRaffleRewardUnitDigit);
        tvRaffleDetailsPrizesTitle = (TextView) findViewById(R.id.tvRaffleDetailsPrizesTitle);
        tvDaysLeft = (TextView) findViewById(R.id.tvDaysLeft);
        tvDrawDate = (TextView) findViewById(R.id.tvDrawDate);

        lvPrizess = (ListView) findViewById(R.id.lvPrizess);
    }

    private void updateRewardDetails() {

        if (rewardDetails != null) {

            tvRaffleRewardTitle.setText(rewardDetails.getName());
            // getValue() is dereferenced without a check, so a reward with a name must also carry
            // a value.
            tvRaffleRewardUnit.setText(rewardDetails.getValue().getUnit());
            // The digit is converted to a String so that the setText(CharSequence) overload is
            // used; passing the int directly would be treated as a string resource id.
            tvRaffleRewardUnitDigit.setText(String.valueOf(rewardDetails.getValue().getDigit()));

            // updating reward prizes
            if (rewardDetails.getPrizes() != null) {
                rewardPrizeListAdapter = new RewardPrizeListAdapter(this, rewardDetails.getPrizes());
                lvPrizess.setAdapter(rewardPrizeListAdapter);
            }


            if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                // Non-Arabic locales format the date with Utils.formatDate after the localized
                // "draw date" prefix.
                tvDrawDate.setText(getString(R.string.raffle_reward_draw_date_msg) + " " + Utils.formatDate(rewardDetails.getDate()));
            } else {
                // For Arabic, the raw date string is parsed by date4j and formatted with the
                // current locale, so the full month name ("MMMM") comes out localized; getDate
                // must therefore be in a form date4j can parse.
                DateTime dateTime = new DateTime(rewardDetails.getDate());
                String formattedDate = dateTime.format("MMMM DD, YYYY", getResources().getConfiguration().locale);

                tvDrawDate.setText(getString(R.string.raffle_reward_draw_date_msg) + " " + formattedDate);
            }

            // The singular label is used only for exactly 1. Every other count, including 0 or a
            // negative result, uses the plural, so 1 shows "1 " plus day_left and 3 shows "3 "
            // plus days_left_small.
            int daysLeftInt = Utils.getDateDiffInDays(rewardDetails.getDate());
            String daysLeft = String.valueOf(daysLeftInt);
            if (daysLeftInt == 1) {
                tvDaysLeft.setText(daysLeft + " " + getString(R.string.day_left));
            } else {
                tvDaysLeft.setText(daysLeft + " " + getString(R.string.days_left_small));
            }

            // fit() scales the logo to the ImageView's laid-out size, so Picasso waits for layout
            // before loading into it.
            PicassoManager.getInstance().load(rewardDetails.getLogo()).fit().into(ivRaffleRewardIcon);

            // The reward description goes into the view titled for prizes, above the prize list.
            tvRaffleDetailsPrizesTitle.setText(rewardDetails.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        // Only ivBack is registered with this listener.
        switch (v.getId())
        {
            case R.id.ivBack:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // This only delegates, so back behaves the same as the base activity.
        super.onBackPressed();
    }
}
