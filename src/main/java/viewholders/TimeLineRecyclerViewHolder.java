/*
 * Fills one timeline row with a story: title, story text with one link range coloured cyan,
 * optional photo, optional reward, a day count or "since" text, and a background that differs for
 * read and unread stories. The constructor looks up the views, sets fixed colours and
 * locale-dependent typefaces, and sends row clicks to the TimelineActivity. bindTimeLine is then
 * called on each reuse of the holder. It sets every view again, so a recycled row does not keep
 * the previous story's state. The share button starts a plain-text send intent carrying the
 * story's share text.
 */
package viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import manager.CircleTransform;
import manager.PicassoManager;

import models.TimelineStory;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TimelineActivity;

public class TimeLineRecyclerViewHolder extends RecyclerView.ViewHolder {

    ImageView ivTimelineIcon;
    ImageView ivTimelineShare;
    ImageView ivTimelineStoryPhoto;
    TextView tvTimelineTitle;
    TextView tvTimelineStory;
    TextView tvStoryDatePrefix;
    TextView tvStoryDate;
    TextView tvTimelineReward;
    FrameLayout flTimelineItem;
    LinearLayout llVerticalLine;
    private Context context;
    private TimelineActivity timelineActivity;

    public TimeLineRecyclerViewHolder(Context context, View itemView, TimelineActivity timelineActivity) {
        super(itemView);
        // The context must be stored before inflateView runs, because that method reads colours
        // and typefaces through it. timelineActivity can be assigned afterwards, since the row
        // listener reads the field only when a click arrives.
        this.context = context;
        inflateView(itemView);
        this.timelineActivity = timelineActivity;
    }

    private void inflateView(View convertView) {


        ivTimelineIcon = (ImageView) convertView.findViewById(R.id.ivTimelineIcon);
        ivTimelineShare = (ImageView) convertView.findViewById(R.id.ivTimelineShare);
        ivTimelineStoryPhoto = (ImageView) convertView.findViewById(R.id.ivTimelineStoryPhoto);
        tvTimelineTitle = (TextView) convertView.findViewById(R.id.tvTimelineTitle);
        tvTimelineReward = (TextView) convertView.findViewById(R.id.tvTimelineReward);
        tvTimelineStory = (TextView) convertView.findViewById(R.id.tvTimelineStory);
        tvStoryDate = (TextView) convertView.findViewById(R.id.tvStoryDate);
        flTimelineItem = (FrameLayout) convertView.findViewById(R.id.flTimelineItem);
        tvStoryDatePrefix = (TextView) convertView.findViewById(R.id.tvStoryDatePrefix);
        llVerticalLine = (LinearLayout) convertView.findViewById(R.id.llVerticalLine);

        tvTimelineTitle.setTextColor(context.getResources().getColor(R.color.black_222222));
        tvTimelineStory.setTextColor(context.getResources().getColor(R.color.gray_99999));
        tvStoryDate.setTextColor(context.getResources().getColor(R.color.fb_gray));
        tvStoryDatePrefix.setTextColor(context.getResources().getColor(R.color.dark_gray));

        // A click anywhere on the row goes to the activity's onClick, with the row view itself as
        // the argument.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timelineActivity.onClick(v);
            }
        });

        setFonts();

    }

    /**
     * Each text view gets a typeface chosen by the device locale's language. "ar" picks the Arabic
     * faces and every other language picks NEWS or MEDIUM. The reward is the only view set in the
     * medium weight. This runs once per holder, at construction, not on each bind.
     */
    private void setFonts() {
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvStoryDatePrefix.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvStoryDatePrefix.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvStoryDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvStoryDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvTimelineStory.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvTimelineStory.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvTimelineTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvTimelineTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));


        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvTimelineReward.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            tvTimelineReward.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));

    }

    /**
     * A null story returns without touching any view, so the row keeps whatever was bound before.
     */
    public void bindTimeLine(final TimelineStory timelineStory) {

        if (timelineStory != null) {
            // An empty share string hides the share button. Any other value shows it.
            if (timelineStory.getShare().equals("")) {
                ivTimelineShare.setVisibility(View.GONE);
            } else {
                ivTimelineShare.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so it always captures the story currently
            // bound. ACTION_SEND with type text/plain hands the share text to any app that accepts
            // plain text.
            ivTimelineShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, timelineStory.getShare());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });

            // The icon is always loaded and cropped to a circle. The story photo is loaded only
            // when non-empty and is otherwise hidden, so a reused row does not show an old photo.
            PicassoManager.getInstance().load(timelineStory.getIcon()).fit().transform(new CircleTransform()).into(ivTimelineIcon);
            if (timelineStory.getStoryPhoto() != null && !timelineStory.getStoryPhoto().isEmpty()) {
                PicassoManager.getInstance().load(timelineStory.getStoryPhoto()).fit().transform(new CircleTransform()).into(ivTimelineStoryPhoto);
                ivTimelineStoryPhoto.setVisibility(View.VISIBLE);
            } else {
                ivTimelineStoryPhoto.setVisibility(View.GONE);
            }
            tvTimelineTitle.setText(timelineStory.getTitle());
            // The tags mark a link range. The end index subtracts the three characters of "<a>",
            // because the span is applied to the text after the tags are removed. For "Tap
            // <a>here</a> now", start is 4 and indexOf("</a>") is 11, so end is 8. The stripped
            // text "Tap here now" is then coloured from 4 to 8, which covers "here".
            if (timelineStory.getStory().contains("<a>")) {
                int start = timelineStory.getStory().indexOf("<a>");
                int end = timelineStory.getStory().indexOf("</a>") - 3;
                // The stripped text is kept apart from the model, so binding the same story again
                // colours the link again.
                String story = timelineStory.getStory().replace("<a>", "").replace("</a>", "");
                SpannableString spannableString = new SpannableString(story);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), start, end, 0);
                tvTimelineStory.setText(spannableString);
            } else {
                // Story text without tags has its first web URL coloured instead.
                initStoryUrlSpan(tvTimelineStory, timelineStory.getStory());
            }

            // A non-empty reward is shown. Otherwise the reward text is blanked.
            if (timelineStory.getReward() != null && !timelineStory.getReward().isEmpty()) {
                tvTimelineReward.setText(timelineStory.getReward());
                tvTimelineReward.setVisibility(View.VISIBLE);
            } else
                tvTimelineReward.setText("");

            // A positive day count is shown with its prefix label. Zero or a negative value hides
            // the prefix and shows the story's "since" text instead.
            int numOfDays = Utils.getDateDiffInDays(timelineStory.getTime(), true);
            if (numOfDays > 0) {
                tvStoryDate.setText(String.valueOf(numOfDays));
                tvStoryDatePrefix.setVisibility(View.VISIBLE);

            } else {
                tvStoryDatePrefix.setVisibility(View.GONE);
                tvStoryDate.setText(timelineStory.getSince());
            }

            // Both branches set a background, so unread rows get the dim colour and read rows get
            // the drawable on every bind.
            if (!timelineStory.isRead())
                flTimelineItem.setBackgroundColor(context.getResources().getColor(R.color.dim_item));

            else
                flTimelineItem.setBackgroundResource(R.drawable.tab_unselected);
        }
    }

    /**
     * Linkify marks web URLs as URLSpans. Only the first span returned is swapped for a cyan
     * colour span, so that range is coloured but no longer a clickable link. Any further URLs stay
     * as URLSpans, and text with no URL is set unchanged.
     */
    public void initStoryUrlSpan(TextView tvStory, String story) {
        SpannableString spannableString = new SpannableString(story);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urlSpans = spannableString.getSpans(0, story.length(), URLSpan.class);
        if (urlSpans.length > 0) {
            int start = spannableString.getSpanStart(urlSpans[0]);
            int end = spannableString.getSpanEnd(urlSpans[0]);
            spannableString.removeSpan(urlSpans[0]);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), start, end, 0);

        }
        tvStory.setText(spannableString);
    }

}
