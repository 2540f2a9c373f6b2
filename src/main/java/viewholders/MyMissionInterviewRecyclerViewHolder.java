/*
 * Binds one mission to a list row. It loads three images, builds a time label and formats the
 * reward with coloured spans. The label counts down to the mission's completion time when one is
 * set and counts up since the start otherwise. The constructor finds the views and sets base fonts
 * and colours once, and each call to bindMyMission then rewrites the time, reward, brand and name
 * views. The start date comes from the database. When the database has none, it is derived from
 * the mission's own time and, if parsing succeeds, saved so later binds measure from the same
 * moment. A pre-expiry threshold from the database, or a default of 10 when none is stored,
 * decides when the remaining minutes turn red.
 */
package viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import manager.PicassoManager;

import models.MyMission;
import models.MyMissionsCategory;
import models.PreExpiryData;
import models.Reward;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MyMissionsActivity;

public class MyMissionInterviewRecyclerViewHolder extends BaseMyMissionViewHolder {

    ImageView ivMissionLogo;
    ImageView ivMissionIcon;
    ImageView ivMissionMark;


    TextView tvBrandName;
    TextView tvMissionName;
    TextView tvMissionLeftTime;
    TextView tvMissionReward;
    TextView tvAbandon;
    TextView tvRequestTime;
    LinearLayout llAbandonRequestTime;
    /**
     * Replaced on every non-null bind and never left null there, because a default is substituted
     * when the database has no row.
     */
    private PreExpiryData preExpiryData;

    /**
     * Kept for resource, string and locale lookups during binding and in the helpers below.
     */
    private Context context;

    public MyMissionInterviewRecyclerViewHolder(Context context, View convertView, MyMissionsActivity myMissionsActivity) {
        super(context, convertView, myMissionsActivity);
        // Must be set before inflateView, which reads resources and the locale through this field
        // rather than through the parameter.
        this.context = context;
        inflateView(convertView);
    }

    private void inflateView(View convertView) {

        ivMissionLogo = (ImageView) convertView.findViewById(R.id.ivMissionLogo);
        ivMissionIcon = (ImageView) convertView.findViewById(R.id.ivMissionIcon);
        ivMissionMark = (ImageView) convertView.findViewById(R.id.ivMissionMark);
        tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);
        tvMissionName = (TextView) convertView.findViewById(R.id.tvMissionName);
        tvMissionLeftTime = (TextView) convertView.findViewById(R.id.tvMissionLeftTime);
        tvMissionReward = (TextView) convertView.findViewById(R.id.tvMissionReward);
        tvAbandon = (TextView) convertView.findViewById(R.id.tvAbandon);
        tvRequestTime = (TextView) convertView.findViewById(R.id.tvRequestTime);
        llAbandonRequestTime = (LinearLayout) convertView.findViewById(R.id.llSeeMoreLocations);
        // Under an Arabic UI locale all five labels share one Arabic face. Otherwise bold, news
        // and medium faces separate the brand, the name and time, and the two action labels. Each
        // bind may later override the brand and name faces based on whether their text is ASCII.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));

            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvAbandon.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvRequestTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));

        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(context,
                    TSTypeface.ARABIC_MEDIUM));
            tvMissionName.setTypeface(UIUtils.getTypeface(context,
                    TSTypeface.ARABIC_MEDIUM));
            tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context,
                    TSTypeface.ARABIC_MEDIUM));
            tvAbandon.setTypeface(UIUtils.getTypeface(context,
                    TSTypeface.ARABIC_MEDIUM));
            tvRequestTime.setTypeface(UIUtils.getTypeface(context,
                    TSTypeface.ARABIC_MEDIUM));
        }
        // These colours are fixed for the holder's lifetime, while the time label's colour is
        // reset on each bind.
        tvAbandon.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));

    }

    @Override
    public void bindMyMission(MyMission myMission, MyMissionsCategory missionsCategory) {
    	// A null mission changes nothing, so the row keeps whatever it showed for its previous
    	// item.
    	if(myMission != null)
        {
            // The pre-expiry data is loaded for the bound mission on every bind.
            preExpiryData = DatabaseController.getInstance(context).getPreExpiryData(myMission.getUserMissionId());

            // The default keeps the later getPreExpiryNotification calls from hitting null when
            // the database has no row for this user mission.
            if (preExpiryData == null) {
                preExpiryData = getTempPreExpireData();
            }
            // fit() scales each image to its ImageView's bounds, and the three loads run
            // independently of one another.
            PicassoManager.getInstance().load(myMission.getLogo())
            .fit()
            .into(ivMissionLogo);
            PicassoManager.getInstance().load(myMission.getIcon())
            .fit()
            .into(ivMissionIcon);
            PicassoManager.getInstance().load(myMission.getMark())
            .fit()
            .into(ivMissionMark);

            // Reset on every bind because the red span below is the only other colour applied to
            // this label, and it lives inside the text, not on the view.
            tvMissionLeftTime.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
            SpannableStringBuilder formattedTasksTime = new SpannableStringBuilder("");
            // Stays 0 if neither source yields a start date, which makes the elapsed minutes 0.
            long secondsFrom = 0;
            String missionStartDate = DatabaseController.getInstance(context).getMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()));
            // A stored start date was already converted to the device zone before it was saved
            // below, so it is parsed here with no zone change.
            if (missionStartDate != null && !missionStartDate.isEmpty()) {
                DateTime startDateTime = new DateTime(missionStartDate);
                secondsFrom = startDateTime.numSecondsFrom(DateTime.now(TimeZone.getDefault()));
            } else {
                try {
                    missionStartDate = myMission.getTime();
                    // The mission's own time is read as GMT and shifted to the device's default
                    // zone before the elapsed seconds are measured.
                    DateTime dateTime = new DateTime(missionStartDate).changeTimeZone(TimeZone.getTimeZone("gmt"), TimeZone.getDefault());
                    secondsFrom = dateTime.numSecondsFrom(DateTime.now(TimeZone.getDefault()));
                    // Caching the converted start means later binds take the branch above and
                    // measure from the same moment.
                    DatabaseController.getInstance(context).insertMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()), dateTime.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Integer division truncates before abs is applied, so 119 seconds counts as 1 minute
            // and the sign of the difference never matters.
            long mins = Math.abs(secondsFrom / 60);

            // With no completion time the default "0" makes remainingTime equal minus the elapsed
            // minutes, which the abs below turns into elapsed time.
            String missionTime = "0";

            if (myMission.getCompletionTime() != null) {
                missionTime = myMission.getCompletionTime();
            }
            // The completion time must be a whole number of minutes in string form.
            // Integer.valueOf throws on anything else, and nothing here catches it.
            long remainingTime = Integer.valueOf(missionTime) - mins;

            // Without a completion time the absolute value gives the elapsed duration; with one,
            // an overrun is clamped to zero. For example,
            // completion 120 with 45 elapsed gives 75, which splits into 0 days, 1 hour and 15
            // minutes.
            int minutes = myMission.getCompletionTime() != null ? Math.max((int) remainingTime, 0) : Math.abs((int) remainingTime);
            // Splitting 1500 minutes gives hours 25 and days 1. The hours then become 25 - 24 = 1,
            // and the minutes become 1500 - (60 + 1440) = 0.
            int hours = (minutes / 60);
            int days = (hours / 24);

            hours = hours - (days * 24);
            minutes = minutes - (hours * 60 + (24 * 60) * days);

            Log.v("SolnoVel", "Minutes : " + minutes + " Hours : " + hours + " days :" + days);

            String dayLeftAgo = "";
            String daysLeftAgo = "";

            String hourLeftAgo = "";
            String hoursLeftAgo = "";

            String minLeftAgo = "";
            String minsLeftAgo = "";

            // A countdown uses the "left" strings, and elapsed time uses the "ago" strings.
            if (myMission.getCompletionTime() != null) {
                dayLeftAgo = context.getString(R.string.day_left);
                daysLeftAgo = context.getString(R.string.days_left);

                hourLeftAgo = context.getString(R.string.hour_left);
                hoursLeftAgo = context.getString(R.string.hours_left);

                minLeftAgo = context.getString(R.string.min_left);
                minsLeftAgo = context.getString(R.string.mins_left_small);
            } else {
                dayLeftAgo = context.getString(R.string.day_ago);
                daysLeftAgo = context.getString(R.string.days_ago);

                hourLeftAgo = context.getString(R.string.hour_ago);
                hoursLeftAgo = context.getString(R.string.hours_ago);

                minLeftAgo = context.getString(R.string.min_ago);
                minsLeftAgo = context.getString(R.string.mins_ago);
            }

            // A countdown puts "left" where elapsed time puts "since".
            String sinceOrLeft = context.getString(myMission.getCompletionTime() != null ? R.string.left : R.string.since);
            // Only the largest non-zero unit is shown: days, else hours, else minutes. The Arabic
            // branch uses a single word for a count of exactly one, a dual form for two, one noun
            // for counts above ten and another for three to ten.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                if (days > 0) {
                    if (days == 1) {
                        formattedTasksTime.append(String.valueOf(dayLeftAgo));
                    } else if (days == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_days));
                    } else if (days > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(days) + " " + context.getString(R.string.day));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(days) + " " + context.getString(R.string.days));
                    }
                    formattedTasksTime.append(" ");
                } else if (hours > 0) {
                    if (hours == 1) {
                        formattedTasksTime.append(hourLeftAgo);
                    } else if (hours == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_hours));
                    } else if (hours > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(hours) + " " + context.getString(R.string.hour));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(hours) + " " + context.getString(R.string.hours));
                    }
                    formattedTasksTime.append(" ");
                } else {
                    // Below one minute "just now" is shown. For a countdown this also covers an
                    // overrun, because it was clamped to zero above.
                    if (minutes < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (minutes == 1) {
                        formattedTasksTime.append(minLeftAgo);
                    } else if (minutes == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_mins));
                    } else if (minutes > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(minutes) + " " + context.getString(R.string.min));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(minutes) + " " + context.getString(R.string.mins));
                    }
                    formattedTasksTime.append(" ");

                    // Highlight the remaining time in red once it drops below the pre-expiry threshold
                    if (minutes < preExpiryData.getPreExpiryNotification()){
                        if (myMission.getCompletionTime() != null) {
                            // The span runs from the first space to the trailing space appended
                            // above. It applies only in the minutes branch, so with the default
                            // threshold of 10 only countdowns of 0 to 9 minutes turn red.
                            formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                // Other locales always print the number first, followed by the singular string for
                // a count of one or the plural string otherwise.
                if (days > 0) {
                    if (days == 1) {
                        formattedTasksTime.append(String.valueOf(days) + " " + dayLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(days) + " " + daysLeftAgo);
                    }
                    formattedTasksTime.append(" ");
                } else if (hours > 0) {
                    if (hours == 1) {
                        formattedTasksTime.append(String.valueOf(hours) + " " + hourLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(hours) + " " + hoursLeftAgo);
                    }
                    formattedTasksTime.append(" ");
                } else {
                    if (minutes < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (minutes == 1) {
                        formattedTasksTime.append(String.valueOf(minutes) + " " + minLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(minutes) + " " + minsLeftAgo);
                    }
                    formattedTasksTime.append(" ");

                    // The same threshold rule as the Arabic branch applies, still limited to
                    // countdowns shown in minutes.
                    if (minutes < preExpiryData.getPreExpiryNotification()){
                        if (myMission.getCompletionTime() != null) {
                            formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

            }
            tvMissionLeftTime.setText(formattedTasksTime);

            // Cleared so the same builder can be reused for the reward text.
            formattedTasksTime.clear();

            if (myMission.getReward() != null) {
                Reward mReward = myMission.getReward();

                // Type "0" is rewritten in place on the mission's reward object, so this and any
                // later bind of the same object treat it as type "1" with value "0".
                if (mReward.getType().equals("0")) {
                    mReward.setType("1");
                    mReward.setText(context.getResources().getString(R.string.redemption));
                    mReward.setUnit("AED");
                    mReward.setValue("0");
                }

                // Type "2" shows "value unit" with only the value in cyan, bold and 15 dp. For a
                // value "50" the span runs from index 0 to the space at index 2.
                if (mReward.getType().equals("2")) {
                    formattedTasksTime.append(mReward.getValue())
                    .append(" ").append(mReward.getUnit());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (mReward.getType().equals("1")) {
                    // Type "1" is formatted the same way but is skipped when the value or unit is
                    // null, which leaves the reward view empty.
                    if(mReward.getValue() != null && mReward.getUnit() != null){
                        formattedTasksTime.append(mReward.getValue())
                        .append(" ").append(mReward.getUnit());
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(mReward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (mReward.getType().equals("3")) {
                    // Types "3" and "4" show only the upper-cased unit, all of it in cyan.
                    formattedTasksTime.append(mReward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(mReward.getUnit().toUpperCase()), formattedTasksTime.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (mReward.getType().equals("4")) {
                    formattedTasksTime.append(mReward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(mReward.getUnit().toUpperCase()), formattedTasksTime.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // When there is no reward, no match, or a skipped type "1", the builder is empty and
            // the previous row's reward is cleared.
            tvMissionReward.setText(formattedTasksTime);

            // The face is chosen per bind from the text's content rather than the locale,
            // overriding the defaults set in inflateView.
            if (Utils.isAscii(myMission.getName())) {
                tvMissionName.setTypeface(UIUtils.getTypeface(
                        context, TSTypeface.NEWS));
            } else {
                tvMissionName.setTypeface(UIUtils.getTypeface(context,
                        TSTypeface.ARABIC_MEDIUM));
            }

            if (Utils.isAscii(myMission.getBrandName())) {
                tvBrandName.setTypeface(UIUtils.getTypeface(
                        context, TSTypeface.BOLD));
            } else {
                tvBrandName.setTypeface(UIUtils.getTypeface(context,
                        TSTypeface.ARABIC_MEDIUM));
            }


            // Right alignment is set only under an Arabic locale and is never reset for other
            // locales in this method.
            if (context.getResources().getConfiguration().locale.getLanguage()
                    .equals("ar"))
                tvBrandName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            tvBrandName.setText(myMission.getBrandName());
            tvMissionName.setText(myMission.getName());

        }
    }

    /**
     * Linkify finds the web URLs, but only the first one loses its URLSpan. That link is shown in
     * cyan and can no longer be clicked, while any later links keep their spans.
     */
    public void initStoryUrlSpan(TextView tvStory, String story) {

        SpannableString spannableString = new SpannableString(story);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        URLSpan[] urls = spannableString.getSpans(0, story.length(), URLSpan.class);

        if (urls.length > 0) {

            int urlStart = spannableString.getSpanStart(urls[0]);
            int urlEnd = spannableString.getSpanEnd(urls[0]);

            spannableString.removeSpan(urls[0]);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), urlStart, urlEnd, 0);
        }
        tvStory.setText(spannableString);
    }

    /**
     * Supplies the fallback used when no pre-expiry row exists. Its threshold of 10 is compared
     * with whole minutes during binding, and its two messages are not read in this class.
     */
    private PreExpiryData getTempPreExpireData()
    {
        PreExpiryData preExpiryData = new PreExpiryData();

        preExpiryData.setExpiryMessage("Your mission is about to expire");
        preExpiryData.setPreExpiryMessage("Your mission is about to expire");
        preExpiryData.setPreExpiryNotification(10);

        return preExpiryData;
    }

}
