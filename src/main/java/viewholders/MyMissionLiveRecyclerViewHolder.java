/*
 * Binds one live mission row in a RecyclerView. The constructor looks up the row's views once and
 * sets fonts and colors by device language, and bindMyMission then fills them for each mission
 * shown. On each bind it reads the mission's pre-expiry threshold and saved start time through
 * DatabaseController. From these it works out minutes left (when there is a completion time) or
 * minutes elapsed (when there is none), and shows only the largest nonzero unit as a localized
 * phrase. Arabic builds that phrase with its own forms for two and for larger counts, while other
 * languages put the number first. The same SpannableStringBuilder is then cleared and reused for
 * the styled reward text.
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

/**
 * Extends BaseMyMissionViewHolder, which receives the same context, view and activity. The time
 * and reward text are rebuilt from scratch on every bind.
 */
public class MyMissionLiveRecyclerViewHolder extends BaseMyMissionViewHolder {

    ImageView ivMissionLogo, ivMissionIcon, ivMissionMark;
    TextView tvBrandName, tvMissionName, tvMissionLeftTime, tvMissionReward, tvAbandon, tvRequestTime;
    LinearLayout llAbandonRequestTime;
    /**
     * Threshold in minutes for red highlighting. It is replaced on every bind, either from the
     * database or from the built-in default of 10.
     */
    private PreExpiryData preExpiryData;
    /**
     * Used for resources and cast to MyMissionsActivity in bindMyMission, so the holder must be
     * created with that activity as its context.
     */
    private Context context;

    public MyMissionLiveRecyclerViewHolder(Context context, View convertView, MyMissionsActivity myMissionsActivity) {
        super(context, convertView, myMissionsActivity);
        this.context = context;
        // Views are resolved once per holder, so each bind only updates them.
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
        llAbandonRequestTime = (LinearLayout) convertView.findViewById(R.id.llAbandonRequestTime);

        // These fonts depend only on the device language. bindMyMission later overrides the brand
        // and mission name fonts based on the characters in each string.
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

        tvAbandon.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));
    }

    @Override
    public void bindMyMission(MyMission myMission, MyMissionsCategory myMissionsCategory) {

        // A null mission leaves the row as the previous bind left it.
        if (myMission != null) {
            llAbandonRequestTime.setVisibility(View.VISIBLE);
            // Both buttons share a tag made of the user mission id and mission id joined by a
            // comma, for example "42,7". This lets the activity's click handler tell which mission
            // was tapped.
            String requestAbandonTag = myMission.getUserMissionId() + "," + myMission.getId();
            tvRequestTime.setTag(requestAbandonTag);
            tvAbandon.setTag(requestAbandonTag);

            // The cast requires the context to be a MyMissionsActivity; any other context throws
            // ClassCastException here.
            tvAbandon.setOnClickListener((MyMissionsActivity) context);
            tvRequestTime.setOnClickListener((MyMissionsActivity) context);

            // The value is loaded on every bind for the mission the holder then shows.
            preExpiryData = DatabaseController.getInstance(context).getPreExpiryData(myMission.getUserMissionId());

            // With no database row for this user mission, a built-in default with a 10-minute
            // threshold is used, so the red check below always has a value.
            if (preExpiryData == null)
                preExpiryData = getTempPreExpireData();

            // fit() sizes each image to its ImageView's bounds and defers the load until the view
            // has been measured.
            PicassoManager.getInstance().load(myMission.getLogo()).fit().into(ivMissionLogo);
            PicassoManager.getInstance().load(myMission.getIcon()).fit().into(ivMissionIcon);
            PicassoManager.getInstance().load(myMission.getMark()).fit().into(ivMissionMark);
            tvMissionLeftTime.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
            SpannableStringBuilder formattedTasksTime = new SpannableStringBuilder("");
            long totalSecLeftTime = 0;
            // A start time saved by an earlier bind is preferred, so the GMT conversion below runs
            // only the first time a mission is shown.
            String startedDateTime = DatabaseController.getInstance(context).getMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()));
            if (startedDateTime == null || startedDateTime.isEmpty()) {
                // The mission time is read as GMT, moved into the device time zone, and saved, so
                // later binds read it back already converted. A parse failure is printed and
                // swallowed; elapsed seconds stay 0 and nothing is saved, so the conversion is
                // retried on the next bind.
                try {
                    startedDateTime = myMission.getTime();
                    DateTime startDateTime = new DateTime(startedDateTime);
                    startDateTime = startDateTime.changeTimeZone(java.util.TimeZone.getTimeZone("gmt"), java.util.TimeZone.getDefault());
                    DateTime endDateTime = DateTime.now(java.util.TimeZone.getDefault());
                    totalSecLeftTime = startDateTime.numSecondsFrom(endDateTime);
                    DatabaseController.getInstance(context).insertMissionStartDate(myMission.getId(), String.valueOf(myMission.getUserMissionId()), startDateTime.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DateTime startDateTime = new DateTime(startedDateTime);
                DateTime endDateTime = DateTime.now(java.util.TimeZone.getDefault());
                totalSecLeftTime = startDateTime.numSecondsFrom(endDateTime);
            }
            // Integer division truncates, so 119 seconds count as 1 minute. Taking the absolute
            // value makes the result independent of which direction numSecondsFrom measures.
            long totalMinLeftTime = totalSecLeftTime / 60;
            totalMinLeftTime = Math.abs(totalMinLeftTime);

            // A null completion time is treated as "0", and the null check itself switches the
            // rest of the method into elapsed-time mode.
            String totalMissionCompletionTime = "0";
            if (myMission.getCompletionTime() != null)
                totalMissionCompletionTime = myMission.getCompletionTime();

            // Remaining minutes are the completion time minus the elapsed minutes, and an overrun
            // is clamped to zero. With no completion time this is 0 minus elapsed, made positive,
            // so it becomes the elapsed count shown with the "ago" strings. For example, completion
            // "90" and 30 elapsed gives 60, which is 1 hour. Integer.valueOf throws
            // NumberFormatException on a non-numeric completion time.
            int minutesLeft = Integer.valueOf(totalMissionCompletionTime) - (int) totalMinLeftTime;
            minutesLeft = myMission.getCompletionTime() != null ? Math.max(minutesLeft, 0) : Math.abs(minutesLeft);
            // Splits the total into whole days, leftover hours and leftover minutes. For 1530
            // minutes: days = 1530 / 60 / 24 = 1, hours = 25 - 24 = 1, minutes = 1530 - 60 - 1440
            // = 30. The text then shows only the day part.
            int days = minutesLeft / 60 / 24;
            int hours = minutesLeft / 60 - days * 24;
            int minutes = minutesLeft - hours * 60 - days * 24 * 60;
            Log.v("SolnoVel", "Minutes : " + minutes + " Hours : " + hours + " days :" + days);

            String dayLeftAgo;
            String daysLeftAgo;
            String hourLeftAgo;
            String hoursLeftAgo;
            String minLeftAgo;
            String minsLeftAgo;

            // The same counts read as time remaining when a completion time exists and as time
            // elapsed otherwise; only the resource strings differ.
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
            // In Arabic, a count of 1 uses the single-unit phrase resource and 2 uses a dedicated
            // two-unit resource. Counts of 3 to 10 use the plural noun and counts above 10 the
            // singular noun, each after the since/left word. For example, 15 hours gives the left
            // word, "15" and R.string.hour.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                // Only the largest nonzero unit is shown: days take priority over hours, and
                // minutes appear only when days and hours are both zero.
                if (days > 0) {
                    if (days == 1) {
                        formattedTasksTime.append(dayLeftAgo);
                    } else if (days == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_days));
                    } else if (days > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(days) + " " + context.getString(R.string.day));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(days) + " " + context.getString(R.string.days));
                    }
                    // Each branch ends with a space so that lastIndexOf(" ") in the red-span step
                    // has an end point.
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
                    // Zero minutes, including a countdown clamped to 0, shows the just-now string
                    // instead of a count.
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
                    // Red marks near expiry only for a countdown, and this check is reached only
                    // when no days or hours remain. With the default threshold of 10, 7 minutes
                    // left turns red. The span runs from the first space to the trailing space.
                    if (minutes < preExpiryData.getPreExpiryNotification() && myMission.getCompletionTime() != null) {
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Other languages put the number before the unit phrase, using the singular for
                // exactly 1 and the plural otherwise, for example "3 " + hoursLeftAgo.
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
                    // Same near-expiry rule as the Arabic branch. Here the leading number comes
                    // before the first space, so it stays uncolored.
                    if (minutes < preExpiryData.getPreExpiryNotification() && myMission.getCompletionTime() != null) {
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            tvMissionLeftTime.setText(formattedTasksTime);
            // The builder is emptied and reused for the reward line, so the reward span offsets
            // count from 0.
            formattedTasksTime.clear();
            if (myMission.getReward() != null) {
                Reward reward = myMission.getReward();
                // A type "0" reward is rewritten in place on the mission's own Reward object into
                // type "1" with value "0" and unit "AED". It then displays through the type "1"
                // branch below, and later binds see it as type "1".
                if (reward.getType().equals("0")) {
                    reward.setType("1");
                    reward.setText(context.getResources().getString(R.string.aed));
                    reward.setUnit("AED");
                    reward.setValue("0");
                }

                // For types "2" and "1" the text is value, space, unit, and only the value is
                // styled cyan, bold and sized by Utils.dbToPx(context, 15). For "50 AED" the spans
                // cover indices 0 to 2, which is the "50".
                if (reward.getType().equals("2")) {
                    formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (reward.getType().equals("1")) {
                    // Type "1" shows nothing when value or unit is null, leaving the reward line
                    // empty.
                    if (reward.getValue() != null && reward.getUnit() != null) {
                        formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (reward.getType().equals("3")) {
                    // Types "3" and "4" show only the upper-cased unit, colored cyan in full. Any
                    // type not matched here leaves the reward line empty.
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (reward.getType().equals("4")) {
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set on every bind; no reward clears the line.
            tvMissionReward.setText(formattedTasksTime);

            // The font follows the text itself: ASCII names get the Latin font and anything else
            // the Arabic one, whatever the device language.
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

            // Arabic aligns the brand name to the right; other languages keep the layout's
            // gravity.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                tvBrandName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            tvBrandName.setText(myMission.getBrandName());
            tvMissionName.setText(myMission.getName());
        }
    }

    /**
     * Linkify marks web URLs. The first URL span is then swapped for a cyan color span over the
     * same range, so that link is colored but no longer carries a URLSpan; any later URLs keep
     * their URLSpans.
     */
    public void initStoryUrlSpan(TextView tvStory, String quest) {
        SpannableString spannableString = new SpannableString(quest);

        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        URLSpan[] urlSpans = spannableString.getSpans(0, quest.length(), URLSpan.class);
        if (urlSpans.length > 0) {
            int start = spannableString.getSpanStart(urlSpans[0]);
            int end = spannableString.getSpanEnd(urlSpans[0]);
            spannableString.removeSpan(urlSpans[0]);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), start, end, 0);
        }
        tvStory.setText(spannableString);
    }

    /**
     * Fallback used when the database has no pre-expiry row. Both messages are the same fixed
     * English text, and the threshold is 10 minutes, which bindMyMission compares against the
     * minutes left.
     */
    private PreExpiryData getTempPreExpireData() {
        PreExpiryData preExpiryData = new PreExpiryData();
        preExpiryData.setExpiryMessage("Your mission is about to expire");
        preExpiryData.setPreExpiryMessage("Your mission is about to expire");
        preExpiryData.setPreExpiryNotification(10);

        return preExpiryData;
    }
}
