/*
 * Flattens a list of mission categories into one Android list: each non-empty category among the
 * first three gets a header row, followed by its missions. getCount computes the row total and
 * stores it in a field, and isCompleted reads that field, so the row count must be computed before
 * positions are classified. The position checks isHeader, isLive, isInReview and isCompleted
 * choose the view type, and getMyMission turns a row position into an index inside the matching
 * category. Mission rows show a countdown or elapsed-time label, reward text, images and
 * locale-dependent typefaces.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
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

import utils.CoreUtils;

/**
 * Treats categories 0, 1 and 2 as live, in review and completed. Outside of getCount, the position
 * checks index these three categories without size checks, so the list must hold all three
 * whenever any row beyond position 0 is requested.
 */
public class MyMissionsListAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_PROGRESS_BAR = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_LIVE = 3;
    private static final int VIEW_TYPE_INREVIEW = 4;
    private static final int VIEW_TYPE_COMPLETED = 5;
    private static final float BULLET_SIZE = 8;
    /**
     * Must be greater than the largest view type returned (5), because the list recycles views by
     * type and expects every type to fall below this count.
     */
    private static final int VIEW_TYPE_COUNT = 6;
    /**
     * Supplied from outside through setCompletedCount and shown in the completed header in place
     * of that category's list size.
     */
    private int completedCount;
    /**
     * Rebuilt by getCount on every call and read by isCompleted as the upper bound of the
     * completed rows.
     */
    private int myMissionsCount;
    /**
     * Loaded lazily by the first mission row bound and then reused for every later row, so only
     * the first row's user mission id is looked up.
     */
    private PreExpiryData preExpiryData;
    private Context context;
    private ArrayList<MyMissionsCategory> missions;

    public MyMissionsListAdapter(Context context, ArrayList<MyMissionsCategory> missions) {
        this.context = context;
        this.missions = missions;
    }

    /**
     * Adds each category's list size to myMissionsCount one item at a time, including categories
     * past index 2. It does not reset the field first.
     */
    private void getMyMissionsCount() {
        for (int i = 0; i < missions.size(); i++) {
            MyMissionsCategory myMissionsCategory = missions.get(i);
            for (int j = 0; j < myMissionsCategory.getList().size(); j++)
                myMissionsCount++;
        }
    }

    @Override
    public int getCount() {
        // Reset first because getMyMissionsCount adds onto the current value, so each call would
        // otherwise keep growing the total.
        myMissionsCount = 0;
        getMyMissionsCount();
        // Adds one header row for each of the first three categories that has items. For example,
        // live 2, in review 1 and completed 3 gives 6 items plus 3 headers, for 9 rows.
        if (missions.size() > 0) {
            if (missions.get(0).getList().size() > 0) {
                myMissionsCount += 1;
            }
        }
        if (missions.size() > 1) {
            if (missions.get(1).getList().size() > 0) {
                myMissionsCount += 1;
            }
        }

        if (missions.size() > 2) {
            if (missions.get(2).getList().size() > 0) {
                myMissionsCount += 1;
            }
        }
        return myMissionsCount > 0 ? myMissionsCount : myMissionsCount;
    }

    /**
     * Header wins over the category checks because isLive also returns true for position 0.
     * Positions matching none of the checks get -1, which Android treats as a type it does not
     * recycle.
     */
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : isLive(position) ? VIEW_TYPE_LIVE
                : isInReview(position) ? VIEW_TYPE_INREVIEW
                : isCompleted(position) ? VIEW_TYPE_COMPLETED : -1;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public MyMissionsCategory getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row layout for the example with live 2, in review 1 and completed 3: row 0 is a header,
        // rows 1-2 are live, row 3 is a header, row 4 is in review, row 5 is a header and rows 6-8
        // are completed.
        return displayMissionDetails(convertView, parent, position);
    }

    /**
     * For any view type other than the four handled ones, the incoming convertView is returned
     * untouched.
     */
    private View displayMissionDetails(View convertView, ViewGroup parent, int position) {
        ViewHolder viewHolder;
        MyMission mission = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // Header rows are inflated fresh every time, ignoring any recycled view, and are
                // disabled so they cannot be clicked.
                convertView = inflateMissionsCategoryHeader(parent, position);
                convertView.setEnabled(false);
                break;
            case VIEW_TYPE_LIVE:
            case VIEW_TYPE_INREVIEW:
            case VIEW_TYPE_COMPLETED:
                // Live, in-review and completed rows share one layout but have separate view
                // types. A recycled view therefore only comes from the same category, which keeps
                // the per-category visibility changes made in getMyMission from leaking across
                // categories.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions, parent, false);
                    inflateView(convertView, viewHolder);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Runs before binding so the live-row controls and the completed mark are set up
                // on the same recycled view.
                mission = getMyMission(convertView, position);
                displayMyMissionData(viewHolder, mission);
                break;
        }
        return convertView;
    }

    /**
     * Position 0 is always a header, because the first non-empty category starts the list. For
     * later positions the method computes where the next headers fall from the category sizes.
     * With live 2, in review 1 and completed 3, it returns true at 3 (2+1) and at 5 (2+1+2).
     */
    public boolean isHeader(int position) {
        boolean isHeader = false;
        if (position == 0) {
            isHeader = true;
        } else {
            if (missions.get(0).getList().size() > 0) {
                // The row right after the live block is a header only when a later category has
                // items to follow it.
                if (position == (missions.get(0).getList().size() + 1)) {
                    if (missions.get(1).getList().size() > 0) {
                        isHeader = true;
                    } else if (missions.get(2).getList().size() > 0) {
                        isHeader = true;
                    }
                } else if (missions.get(1).getList().size() > 0) {
                    // Position of the completed header after both the live and in-review blocks:
                    // the live size plus the in-review size plus the two earlier headers.
                    int size = missions.get(1).getList().size();
                    if (position == (missions.get(0).getList().size() + size + 2))
                        isHeader = true;
                }
            } else {
                // When there are no live missions, the in-review header sits at 0. The completed
                // header then follows at in-review size + 1, but only if completed has items.
                if (missions.get(1).getList().size() > 0) {
                    if (position == (missions.get(1).getList().size() + 1)) {
                        if (missions.get(2).getList().size() > 0) {
                            isHeader = true;
                        }
                    }
                }
            }
        }
        return isHeader;
    }

    /**
     * Binds one mission into the holder's views. It builds a time label from the stored start date
     * and the completion time, then a styled reward string, then sets typefaces by script. A null
     * mission leaves the recycled view's previous contents in place.
     */
    private void displayMyMissionData(ViewHolder viewHolder, MyMission mission) {
        if (mission != null) {
            final String brandLogoImage = mission.getLogo();
            final String picMissionIcon = mission.getIcon();
            final String picActiveOrNot = mission.getMark();

            // The database is tried first; the built-in defaults are used only if it returns
            // nothing.
            if (preExpiryData == null)
                preExpiryData = DatabaseController.getInstance(context).getPreExpiryData(mission.getUserMissionId());

            if (preExpiryData == null)
                preExpiryData = getTempPreExpireData();

            // Loads the logo, the icon and the mark image into the holder through the shared
            // Picasso manager, with each image fitted to its view.
            PicassoManager.getInstance().load(brandLogoImage).fit().into(viewHolder.ivMissionLogo);
            PicassoManager.getInstance().load(picMissionIcon).fit().into(viewHolder.ivMissionIcon);
            PicassoManager.getInstance().load(picActiveOrNot).fit().into(viewHolder.ivMissionMark);

            viewHolder.tvMissionLeftTime.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
            SpannableStringBuilder formattedTasksTime = new SpannableStringBuilder("");
            DateTime missionStartTime;
            long numSecondsMissionSinceStartDate = 0;
            // The start date is cached in the database per mission id and user mission id. The
            // first bind parses it from the mission and stores it, and later binds reuse the
            // stored local-time value.
            String missionStartDate = DatabaseController.getInstance(context).getMissionStartDate(mission.getId(), String.valueOf(mission.getUserMissionId()));
            if (null == missionStartDate || missionStartDate.isEmpty()) {
                try {
                    missionStartDate = mission.getTime();
                    // The mission time is read as GMT and converted to the device zone before it
                    // is stored. Any parse or database failure is only printed, leaving the
                    // elapsed seconds at 0.
                    missionStartTime = new DateTime(missionStartDate).changeTimeZone(TimeZone.getTimeZone("gmt"), TimeZone.getDefault());
                    // Seconds from the start to now, which is positive when the start lies in the
                    // past.
                    numSecondsMissionSinceStartDate = missionStartTime.numSecondsFrom(DateTime.now(TimeZone.getDefault()));
                    DatabaseController.getInstance(context).insertMissionStartDate(mission.getId(), String.valueOf(mission.getUserMissionId()), missionStartTime.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                missionStartTime = new DateTime(missionStartDate);
                numSecondsMissionSinceStartDate = missionStartTime.numSecondsFrom(DateTime.now(TimeZone.getDefault()));
            }
            // Whole minutes elapsed. The absolute value makes a start time in the future count the
            // same as one in the past.
            long missionTimeSinceStartDate = Math.abs(numSecondsMissionSinceStartDate / 60);
            long minutes;
            int days, hours, minutesLeft;
            // Without a completion time the budget is "0", so minutesLeft becomes minus the
            // elapsed minutes and the label describes time since the start. The completion time
            // must parse as an integer number of minutes.
            String completionTime = "0";
            if (mission.getCompletionTime() != null) {
                completionTime = mission.getCompletionTime();
            }
            minutesLeft = Integer.valueOf(completionTime) - (int) missionTimeSinceStartDate;

            int absoluteMinutesLeft;
            String dayLeft;
            String daysLeft;
            String hourLeft;
            String hoursLeft;
            String minLeft;
            String minsLeft;
            // Splits the absolute minutes into days, leftover hours and leftover minutes. For
            // example, completion "1500" with 30 elapsed gives 1470, which splits into 1 day, 0
            // hours and 30 minutes.
            absoluteMinutesLeft = Math.abs(minutesLeft);

            days = absoluteMinutesLeft / 60 / 24;
            hours = (absoluteMinutesLeft / 60) - (days * 24);
            minutes = absoluteMinutesLeft - ((hours * 60) + (days * 24 * 60));
            Log.v("SolnoVel", "Minutes : " + minutes + " Hours : " + hours + " days :" + days);

            if (mission.getCompletionTime() != null) {
                //for positive time
                dayLeft = context.getString(R.string.day_left);
                // Strings for a countdown ("left") when the mission has a completion time.
                // Otherwise the "ago" strings further down are used.
                daysLeft = context.getString(R.string.days_left);
                hourLeft = context.getString(R.string.hour_left);
                hoursLeft = context.getString(R.string.hours_left);
                minLeft = context.getString(R.string.min_left);
                minsLeft = context.getString(R.string.mins_left_small);
            } else {
                //for negative time
                dayLeft = context.getString(R.string.day_ago);
                daysLeft = context.getString(R.string.days_ago);
                hourLeft = context.getString(R.string.hour_ago);
                hoursLeft = context.getString(R.string.hours_ago);
                minLeft = context.getString(R.string.min_ago);
                minsLeft = context.getString(R.string.mins_ago);
            }

            // A countdown puts "left" where elapsed time puts "since".
            String sinceOrLeft = context.getString(mission.getCompletionTime() != null ? R.string.left : R.string.since);
            // Arabic labels use only the largest non-zero unit and choose the wording by count. A
            // count of 1 uses the single-unit string, 2 uses the dual string, 3-10 use the plural
            // word and above 10 use the singular word after the number.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                if (days > 0) {
                    if (days == 1) {
                        formattedTasksTime.append(String.valueOf(dayLeft));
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
                        formattedTasksTime.append(hourLeft);
                    } else if (hours == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_hours));
                    } else if (hours > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(hours) + " " + context.getString(R.string.hour));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(hours) + " " + context.getString(R.string.hours));
                    }
                    formattedTasksTime.append(" ");

                } else {
                    // Only reached with 0 days and 0 hours, so under an hour remains; less than
                    // one minute shows "just now".
                    if (minutes < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (minutes == 1) {
                        formattedTasksTime.append(minLeft);
                    } else if (minutes == 2) {
                        formattedTasksTime.append(sinceOrLeft + " " + context.getString(R.string.two_mins));
                    } else if (minutes > 10) {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(minutes) + " " + context.getString(R.string.min));
                    } else {
                        formattedTasksTime.append(sinceOrLeft + " " + String.valueOf(minutes) + " " + context.getString(R.string.mins));
                    }
                    formattedTasksTime.append(" ");
                    // The pre-expiry check runs only in the under-an-hour branch and only for
                    // countdowns. The span covers the range from the first space to the last space
                    // of the label.
                    if (minutes < preExpiryData.getPreExpiryNotification()) {
                        if (mission.getCompletionTime() != null)
                            formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Non-Arabic labels also show only the largest non-zero unit, as a number plus the
                // singular or plural string, so "1 day 5 hours" displays as the day part alone.
                if (days > 0) {
                    if (days == 1) {
                        formattedTasksTime.append(String.valueOf(days) + " " + dayLeft);
                    } else {
                        formattedTasksTime.append(String.valueOf(days) + " " + daysLeft);
                    }
                    formattedTasksTime.append(" ");

                } else if (hours > 0) {
                    if (hours == 1) {
                        formattedTasksTime.append(String.valueOf(hours) + " " + hourLeft);
                    } else {
                        formattedTasksTime.append(String.valueOf(hours) + " " + hoursLeft);
                    }

                    formattedTasksTime.append(" ");
                } else {
                    if (minutes < 1) {
                        formattedTasksTime.append(context.getString(R.string.just_now));
                    } else if (minutes == 1) {
                        formattedTasksTime.append(String.valueOf(minutes) + " " + minLeft);
                    } else {
                        formattedTasksTime.append(String.valueOf(minutes) + " " + minsLeft);
                    }
                    formattedTasksTime.append(" ");
                    // Same pre-expiry range as in the Arabic branch, with the default threshold of
                    // 10 compared against the leftover minutes.
                    if (minutes < preExpiryData.getPreExpiryNotification())
                        if (mission.getCompletionTime() != null)
                            formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_rate_red)), formattedTasksTime.toString().indexOf(" "), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            viewHolder.tvMissionLeftTime.setText(formattedTasksTime.toString());

            // The same builder is cleared and reused for the reward text, which is why the time
            // label was copied out as a String first.
            formattedTasksTime.clear();
            if (mission.getReward() != null) {
                Reward reward = mission.getReward();
                // Type "0" is rewritten on the mission's own Reward object into a type "1" reward
                // of value "0" in AED. Later binds of the same mission therefore see type "1".
                if (reward.getType().equals("0")) {
                    reward.setType("1");
                    reward.setText("AED");
                    reward.setUnit("AED");
                    reward.setValue("0");
                }
                // Types "2" and "1" render as "value unit", with cyan, bold and 15-unit size spans
                // running from the value's start to the last space. For example, "50 AED" styles
                // the range [0, 2). Type "1" skips the text when the value or unit is null.
                if (reward.getType().equals("2")) {
                    formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (reward.getType().equals("1")) {
                    if (reward.getValue() != null && reward.getUnit() != null) {
                        formattedTasksTime.append(reward.getValue()).append(" ").append(reward.getUnit());
                        formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new StyleSpan(Typeface.BOLD), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        formattedTasksTime.setSpan(new AbsoluteSizeSpan((int) Utils.dbToPx(context, 15)), formattedTasksTime.toString().lastIndexOf(reward.getValue()), formattedTasksTime.toString().lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (reward.getType().equals("3")) {
                    // Types "3" and "4" show only the unit in upper case, with cyan from its start
                    // to the end. Any other type leaves the reward text empty.
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (reward.getType().equals("4")) {
                    formattedTasksTime.append(reward.getUnit().toUpperCase());
                    formattedTasksTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), formattedTasksTime.toString().lastIndexOf(reward.getUnit().toUpperCase()), formattedTasksTime.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Passes the builder itself rather than a String, so the reward spans are kept.
            viewHolder.tvMissionReward.setText(formattedTasksTime);


            // Picks a Latin typeface when the text is all ASCII and the Arabic face otherwise.
            // This is decided per string, so a brand and a mission name can differ.
            if (Utils.isAscii(mission.getName())) {
                viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }

            if (Utils.isAscii(mission.getBrandName())) {
                viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            } else {
                viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }
            // Gravity is only ever set here, for the Arabic locale. Recycled views never need
            // resetting because the locale is read from the same configuration for every row.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                viewHolder.tvBrandName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            viewHolder.tvBrandName.setText(mission.getBrandName());
            viewHolder.tvMissionName.setText(mission.getName());
        }
    }

    /**
     * Fallback used when the database has no pre-expiry data for the mission.
     */
    private PreExpiryData getTempPreExpireData() {
        PreExpiryData preExpiryData = new PreExpiryData();
        preExpiryData.setExpiryMessage("Your mission is about to expire");
        preExpiryData.setPreExpiryMessage("Your mission is about to expire");
        // Compared in displayMyMissionData against the leftover minutes, so countdowns under 10
        // minutes reach the pre-expiry span.
        preExpiryData.setPreExpiryNotification(10);
        return preExpiryData;
    }

    /**
     * Maps a list position to its mission by subtracting the rows that come before it in the flat
     * list. The same checks also adjust the recycled view: live rows get their action controls and
     * completed rows show the mark. Returns null when the position matches no category.
     */
    public MyMission getMyMission(View convertView, int position) {
        MyMissionsCategory missionCategory;
        MyMission mission = null;
        int index;
        if (isLive(position)) {
            // Position 0 belongs to isLive as well; the clamp keeps the index at 0 instead of -1.
            if (position < 1)
                position = 1;

            missionCategory = missions.get(0);
            mission = missionCategory.getList().get(position - 1);
            if (convertView != null) {
                final LinearLayout llAbandonRequestTime = (LinearLayout) convertView.findViewById(R.id.llAbandonRequestTime);
                // Tags the row with the live flag and its position so code reading these tags can
                // identify it.
                convertView.setTag(R.id.is_live, true);
                convertView.setTag(R.id.position, position);
                llAbandonRequestTime.setVisibility(View.VISIBLE);
                final TextView tvAbandon = (TextView) convertView.findViewById(R.id.tvAbandon);
                final TextView tvRequestTime = (TextView) convertView.findViewById(R.id.tvRequestTime);
                // Both buttons carry "userMissionId,id" as a tag so one click handler can tell
                // which participation was tapped.
                String participationInfo = mission.getUserMissionId() + "," + mission.getId();
                tvRequestTime.setTag(participationInfo);
                tvAbandon.setTag(participationInfo);
                // The context must be a MyMissionsActivity, because it is cast to serve as the
                // click listener.
                tvAbandon.setOnClickListener((MyMissionsActivity) context);
                tvRequestTime.setOnClickListener((MyMissionsActivity) context);
            }
        } else if (isInReview(position)) {
            missionCategory = missions.get(1);
            CoreUtils.printLog("SolnoVel", "In Review " + position);
            // Subtracts the live rows, then both headers when live has items or only the in-review
            // header when it does not. In the example with live 2, position 4 gives 4 - 2 - 2 = 0.
            index = position - missions.get(0).getList().size();
            if (missions.get(0).getList().size() > 0)
                index = index - 2;
            else
                index = index - 1;
            mission = missionCategory.getList().get(index);
        } else if (isCompleted(position)) {
            // Shows the mark image; the view type split keeps this visibility out of live and
            // in-review rows.
            missionCategory = missions.get(2);
            if (convertView != null) {
                ImageView ivMissionMark = (ImageView) convertView.findViewById(R.id.ivMissionMark);
                ivMissionMark.setVisibility(View.VISIBLE);
            }
            // Subtracts both earlier blocks, then one header for each non-empty earlier category
            // and one for the completed header. In the example, position 6 gives 6 - 1 - 2 - 1 - 1
            // - 1 = 0. Negative results are clamped to 0.
            index = position - ((missions.get(1).getList().size())) - missions.get(0).getList().size();
            if (missions.get(0).getList().size() > 0) {
                index = index - 1;
            }
            if (missions.get(1).getList().size() > 0) {
                index = index - 1;
            }
            index = index - 1;
            if (index < 0) {
                index = 0;
            }
            mission = missionCategory.getList().get(index);
        }
        return mission;
    }

    /**
     * Completed rows start after the live and in-review blocks, each counted with its header, and
     * end before the stored row total. The result is only correct once getCount has run.
     */
    public boolean isCompleted(int position) {
        int itemsCount = 0;
        if (missions.get(0).getList().size() > 0) {
            itemsCount = itemsCount + (missions.get(0).getList().size() + 1);
        }
        if (missions.get(1).getList().size() > 0) {
            itemsCount = itemsCount + (missions.get(1).getList().size() + 1);
        }
        // Relies on myMissionsCount from the latest getCount, so the check reads stale bounds if
        // the categories changed since then.
        return position >= itemsCount && position < myMissionsCount;
    }

    /**
     * In-review rows run from the block's header through its last item. The range starts just
     * after the live block when live has items and at 0 when it does not. The header position is
     * matched too, which lets header inflation identify the category.
     */
    public boolean isInReview(int position) {
        int itemsCount = 0;
        if (missions.get(0).getList().size() > 0) {
            itemsCount = itemsCount + (missions.get(0).getList().size() + 1);
        }
        return position >= itemsCount && position <= itemsCount + missions.get(1).getList().size() && missions.get(1).getList().size() > 0;
    }

    /**
     * Covers the live header at 0 through the last live item, and only when live has items.
     */
    public boolean isLive(int position) {
        return position >= 0 && position <= missions.get(0).getList().size() && missions.get(0).getList().size() > 0;
    }

    /**
     * Picks the header's category by reusing the row checks. The header position falls inside the
     * live or in-review range, and anything else is taken as completed.
     */
    private View inflateMissionsCategoryHeader(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions_group_header, parent, false);
        TextView tvMyMissionsStatus = (TextView) convertView.findViewById(R.id.tvMyMissionsStatus);
        TextView tvMyMissionsStatusCount = (TextView) convertView.findViewById(R.id.tvMyMissionsStatusCount);
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMyMissionsStatusCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvMyMissionsStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            tvMyMissionsStatusCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMyMissionsStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        MyMissionsCategory myMissionsCategory;
        if (isLive(position)) {
            myMissionsCategory = missions.get(0);
        } else if (isInReview(position)) {
            myMissionsCategory = missions.get(1);
        } else {
            myMissionsCategory = missions.get(2);
        }
        tvMyMissionsStatus.setText(myMissionsCategory.getTitle());
        tvMyMissionsStatus.setTextColor(context.getResources().getColor(R.color.gray_99999));
        tvMyMissionsStatusCount.setTextColor(context.getResources().getColor(R.color.gray_99999));
        // The completed header shows the externally set completedCount instead of the list size;
        // the match is on the exact title text "COMPLETED".
        if (myMissionsCategory.getTitle().equals("COMPLETED")) {
            tvMyMissionsStatusCount.setText(String.valueOf(completedCount));
        } else {
            tvMyMissionsStatusCount.setText(String.valueOf(myMissionsCategory.getList().size()));
        }
        return convertView;
    }

    /**
     * Fills the holder from a freshly inflated row and applies typefaces and colours that stay
     * fixed for the view's lifetime. Per-mission typefaces are then overridden in
     * displayMyMissionData.
     */
    private void inflateView(View convertView, ViewHolder viewHolder) {
        viewHolder.ivMissionLogo = (ImageView) convertView.findViewById(R.id.ivMissionLogo);
        viewHolder.ivMissionIcon = (ImageView) convertView.findViewById(R.id.ivMissionIcon);
        viewHolder.ivMissionMark = (ImageView) convertView.findViewById(R.id.ivMissionMark);
        viewHolder.tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);
        viewHolder.tvMissionName = (TextView) convertView.findViewById(R.id.tvMissionName);
        viewHolder.tvMissionLeftTime = (TextView) convertView.findViewById(R.id.tvMissionLeftTime);
        viewHolder.tvMissionReward = (TextView) convertView.findViewById(R.id.tvMissionReward);
        viewHolder.tvAbandon = (TextView) convertView.findViewById(R.id.tvAbandon);
        viewHolder.tvRequestTime = (TextView) convertView.findViewById(R.id.tvRequestTime);
        viewHolder.llAbandonRequestTime = (LinearLayout) convertView.findViewById(R.id.llSeeMoreLocations);

        // Latin typefaces outside the Arabic locale, and the Arabic medium face for every text
        // field when the locale is Arabic.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvAbandon.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvRequestTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));

        } else {
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvMissionLeftTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvAbandon.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvRequestTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        viewHolder.tvAbandon.setTextColor(context.getResources().getColor(R.color.cyan));
        viewHolder.tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        viewHolder.tvRequestTime.setTextColor(context.getResources().getColor(R.color.cyan));
        viewHolder.tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        viewHolder.tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        viewHolder.tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));
    }

    /**
     * Must be called before the completed header is drawn, or that header shows 0.
     */
    public void setCompletedCount(int completedCount) {

        this.completedCount = completedCount;
    }

    /**
     * Caches the row's child views in the view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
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
    }
}
