/*
 * Fills one row of a missions list from a MyMission: the constructor finds the child views and
 * sets typefaces and colours by device locale, then bindMyMission writes the logo, icon, mark,
 * name, brand, a time line and a reward line. The mission start time is read from the database by
 * mission id and user mission id. If none is stored, it is taken from the mission's GMT time and
 * stored, so later binds reuse it. The time line shows time left before the completion time, or
 * time elapsed when there is none, in the largest whole unit, with separate Arabic wording. A
 * pre-expiry threshold from the database, or a built-in default, decides when a countdown turns
 * red.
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

public class MyMissionCompletedRecyclerViewHolder extends BaseMyMissionViewHolder {

    /**
     * Used for resources, typefaces and the DatabaseController and PicassoManager calls on every
     * bind.
     */
    private Context context;

    ImageView ivMissionLogo;
    ImageView ivMissionIcon;
    ImageView ivMissionMark;
    TextView tvBrandName;
    TextView tvMissionName;
    TextView tvMissionLeftTime;
    TextView tvMissionReward;
    TextView tvAbandon , tvRequestTime;
    /**
     * Bound to the view with id llSeeMoreLocations.
     */
    LinearLayout llAbandonRequestTime;
    /**
     * Looked up again on every bind for the mission being bound.
     */
    private PreExpiryData preExpiryData;
    /**
     * The child views are looked up once here; bindMyMission only fills them, so it depends on
     * inflateView having run first.
     */
    public MyMissionCompletedRecyclerViewHolder(Context context, View view, MyMissionsActivity myMissionsActivity) {
        super(context, view, myMissionsActivity);
        this.context = context;
        inflateView(view);
    }

    /**
     * The locale language "ar" gets the Arabic medium face on every label; other languages get a
     * bold, news or medium face per label. bindMyMission later replaces the name and brand faces
     * according to the text itself.
     */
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
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvAbandon.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvRequestTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvAbandon.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvRequestTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        // Only these label colours are set once; the time label gets its base colour again on
        // every bind.
        tvAbandon.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));

    }

    @Override
    public void bindMyMission(MyMission myMission, MyMissionsCategory myMissionsCategory) {
        // A null mission changes nothing, so the row keeps whatever an earlier bind put in it.
        if (myMission != null) {
            ivMissionMark.setVisibility(View.VISIBLE);

            // Looked up by user mission id. The default from getTempPreExpireData covers missions
            // with no stored row, so the red-colour checks below can call getPreExpiryNotification
            // without a null check.
            preExpiryData = DatabaseController.getInstance(context).getPreExpiryData(myMission.getUserMissionId());

            if (preExpiryData == null) {
                preExpiryData = getTempPreExpireData();
            }

            PicassoManager.getInstance().load(myMission.getLogo()).fit().into(ivMissionLogo);
            PicassoManager.getInstance().load(myMission.getIcon()).fit().into(ivMissionIcon);
            PicassoManager.getInstance().load(myMission.getMark()).fit().into(ivMissionMark);
            tvMissionLeftTime.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
            // One builder serves the time line first and then, after clear(), the reward line.
            SpannableStringBuilder formattedTasksTime = new SpannableStringBuilder("");
            // Stays 0 if the start time cannot be read. With a completion time this shows the full
            // completion time as left; without one it shows just now.
            long numSeconds = 0;
            String missionStartDate = DatabaseController.getInstance(context).getMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()));
            DateTime missionStartTime;
            // A start time stored by an earlier bind is used first, so the countdown is measured
            // from the same instant on each bind.
            if (missionStartDate != null && !missionStartDate.isEmpty()) {
                missionStartTime = new DateTime(missionStartDate);
                // numSecondsFrom gives the seconds from the start time to now, positive once the
                // start lies in the past.
                numSeconds = missionStartTime.numSecondsFrom(DateTime.now(TimeZone.getDefault())); // in secs
            } else {
                try {
                    missionStartDate = myMission.getTime();
                    // Mission time is given in GMT; convert it to the local time zone before comparing with now
                    missionStartTime = new DateTime(missionStartDate).changeTimeZone(TimeZone.getTimeZone("gmt"), TimeZone.getDefault());
                    numSeconds = missionStartTime.numSecondsFrom(DateTime.now(TimeZone.getDefault())); // in secs
                    // store the mission start time for later binds
                    DatabaseController.getInstance(context).insertMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()), missionStartTime.toString());
                } catch (Exception e) {
                    // Any failure to parse or store the time is printed and skipped, leaving
                    // numSeconds at 0.
                    e.printStackTrace();
                }
            }

            // abs counts a start time in the future the same as a past one. Integer division drops
            // partial minutes: 125 seconds gives 2.
            long numMins = Math.abs(numSeconds / 60);
            String missionTime = "0";
            // With no completion time the value stays "0", so minutesLeft below is minus the
            // elapsed minutes.
            if (myMission.getCompletionTime() != null) {
                missionTime = myMission.getCompletionTime();
            }
            // The completion time is parsed as a whole number of minutes: "90" with 30 elapsed
            // minutes gives 60 left.
            long minutesLeft = Integer.valueOf(missionTime) - numMins;
            // An overrun is clamped to zero. Without a completion time, abs gives the elapsed
            // minutes.
            int lefTime = myMission.getCompletionTime() != null ? Math.max((int) minutesLeft, 0) : Math.abs((int) minutesLeft);
            // Splits the minutes into days, hours and the rest: 1530 gives 1 day, 1 hour and 30
            // minutes. Only the largest non-zero unit is printed below.
            int numOfDays = lefTime / 60 / 24;
            int numOfHours = (lefTime / 60) - (numOfDays * 24);
            int numOfMins = lefTime - (numOfHours * 60) - (numOfDays * 24 * 60);
            Log.v("SolnoVel", "Minutes : " + numOfMins + " Hours : "+ numOfHours + " days :" + numOfDays);
            String dayLeftAgo;
            String daysLeftAgo;
            String hourLeftAgo;
            String hoursLeftAgo;
            String minLeftAgo;
            String minsLeftAgo;

            // The left strings serve a countdown and the ago strings serve elapsed time, matching
            // the choice made for lefTime above.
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
            // Arabic wording depends on the count. Exactly 1 uses the single-unit phrase alone,
            // and exactly 2 uses a dual word. Above 10 the number is followed by a singular noun,
            // and 3 to 10 by a plural noun.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                if (numOfDays > 0) {
                    if (numOfDays == 1) {
                        formattedTasksTime.append(String.valueOf(dayLeftAgo));
                    } else if (numOfDays == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_days));
                    } else if (numOfDays > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfDays) + " " + context.getString(R.string.day));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfDays) + " " + context.getString(R.string.days));
                    }
                    formattedTasksTime.append(" ");
                } else if (numOfHours > 0) {
                    if (numOfHours == 1) {
                        formattedTasksTime.append(hourLeftAgo);
                    } else if (numOfHours == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_hours));
                    } else if (numOfHours > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfHours) + " " + context.getString(R.string.hour));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfHours) + " " + context.getString(R.string.hours));
                    }
                    formattedTasksTime.append(" ");
                } else {
                    // Under one minute reads as just now. So does a countdown clamped at zero.
                    if (numOfMins < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (numOfMins == 1) {
                        formattedTasksTime.append(minLeftAgo);
                    } else if (numOfMins == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_mins));
                    } else if (numOfMins > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfMins) + " " + context.getString(R.string.min));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(numOfMins) + " " + context.getString(R.string.mins));
                    }
                    // The trailing space marks the end of the text, so lastIndexOf(" ") below
                    // finds the end of the red span.
                    formattedTasksTime.append(" ");
                    // Red appears only in this minutes branch, where days and hours are both zero.
                    // A countdown turns red once fewer than preExpiryNotification minutes are
                    // left, 10 by default. The span runs from the first space to the trailing
                    // space.
                    if (numOfMins < preExpiryData.getPreExpiryNotification() && myMission.getCompletionTime() != null) {
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Other languages put the number first, followed by the singular word for exactly
                // 1 and the plural word otherwise.
                if (numOfDays > 0) {
                    if (numOfDays == 1) {
                        formattedTasksTime.append(String.valueOf(numOfDays) + " " + dayLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(numOfDays) + " " + daysLeftAgo);
                    }
                    formattedTasksTime.append(" ");
                } else if (numOfHours > 0) {
                    if (numOfHours == 1) {
                        formattedTasksTime.append(String.valueOf(numOfHours) + " " + hourLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(numOfHours) + " " + hoursLeftAgo);
                    }
                    formattedTasksTime.append(" ");
                } else {
                    if (numOfMins < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (numOfMins == 1) {
                        formattedTasksTime.append(String.valueOf(numOfMins) + " " + minLeftAgo);
                    } else {
                        formattedTasksTime.append(String.valueOf(numOfMins) + " " + minsLeftAgo);
                    }
                    formattedTasksTime.append(" ");
                    // Same red rule as the Arabic branch: for 5 minutes left, the span starts
                    // right after "5" and stops before the trailing space.
                    if (numOfMins < preExpiryData.getPreExpiryNotification() && myMission.getCompletionTime() != null) {
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            tvMissionLeftTime.setText(formattedTasksTime);
            formattedTasksTime.clear();

            if (myMission.getReward() != null) {
                Reward reward = myMission.getReward();
                // Type "0" is rewritten on the Reward object itself into type "1" with value "0",
                // so it then falls into the type "1" branch below.
                if (reward.getType().equals("0")) {
                    reward.setType("1");
                    reward.setText(context.getResources().getString(R.string.aed));
                    reward.setUnit("AED");
                    reward.setValue("0");
                }
                // Types "2" and "1" show "value unit". The value part is made cyan, bold and sized
                // from Utils.dbToPx(context, 15). For example, "50" and "AED" give "50 AED", with
                // spans from index 0 to 2 covering "50".
                if (reward.getType().equals("2")) {
                    formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.cyan)),
                            formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()),
                            formattedTasksTime.toString().lastIndexOf(" "),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (reward.getType().equals("1")) {
                    // Type "1" shows nothing unless both value and unit are set.
                    if (reward.getValue() != null && reward.getUnit() != null) {
                        formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                        formattedTasksTime.setSpan(new ForegroundColorSpan(
                                        context.getResources().getColor(R.color.cyan)),
                                formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()),
                                formattedTasksTime.toString().lastIndexOf(" "),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (reward.getType().equals("3")) {
                    // Types "3" and "4" show only the upper-cased unit, coloured cyan up to the
                    // end of the text.
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.cyan)),
                            formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                } else if (reward.getType().equals("4")) {
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(
                                    context.getResources().getColor(R.color.cyan)),
                            formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                }
            }
            // Any other type, or no reward, leaves the builder empty and clears the reward line.
            tvMissionReward.setText(formattedTasksTime);
            // These faces follow the characters of the name and brand rather than the locale,
            // replacing the faces set in inflateView.
            if (Utils.isAscii(myMission.getName())) {
                tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }

            if (Utils.isAscii(myMission.getBrandName())) {
                tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            } else {
                tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }

            // Right-align the brand name for the Arabic locale
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                // Gravity is set only for Arabic; other locales keep the gravity from the layout.
                tvBrandName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
            tvBrandName.setText(myMission.getBrandName());
            tvMissionName.setText(myMission.getName());
        }
    }

    /**
     * Only the first web URL found gets the cyan colour. Its URLSpan is removed, so the text
     * carries the colour but no link span. story must be non-null.
     */
    public void initStoryUrlSpan(TextView tvStory, String story) {
        SpannableString spannableString = new SpannableString(story);
        // Linkify marks each web URL with a URLSpan. Only the first is recoloured below, so any
        // further URLs keep their link spans.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urlsSpans = spannableString.getSpans(0, story.length(), URLSpan.class);

        if (urlsSpans.length > 0) {
            int urlStart = spannableString.getSpanStart(urlsSpans[0]);
            int urlEnd = spannableString.getSpanEnd(urlsSpans[0]);
            spannableString.removeSpan(urlsSpans[0]); // removes prior any underlying span
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), urlStart, urlEnd, 0);
        }
        tvStory.setText(spannableString);
    }

    /**
     * Default used when the database has no pre-expiry row for the mission. Its 10-minute
     * threshold decides the red countdown in bindMyMission. A new object is built on each call.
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
