/*
 * Binds a list of TimelineStory items to recycled rows, each showing an icon, an optional photo, a
 * title, a story text, a reward, an age label and a share button. getView hands off to
 * displayTimelineStories, which inflates a row and caches its child views in a ViewHolder on first
 * use, then fills every view from the item at that position. The story text is coloured in one of
 * two ways: by stripping a single "<a>…</a>" marker, or through initStoryUrlSpan for the first web
 * URL found. setFonts runs last because it picks each view's typeface from the text just set: an
 * ASCII-only text gets a Latin face, anything else gets an Arabic one.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.CircleTransform;
import manager.PicassoManager;

import models.TimelineStory;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class TimelineListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so getCount and getView always read the caller's current list; the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<TimelineStory> timelineStories;
    /**
     * Used to inflate rows, read colours, load typefaces and start the share activity.
     */
    private Context context;

    public TimelineListAdapter(Context ctx, ArrayList<TimelineStory> timelineStories) {
        this.context = ctx;
        this.timelineStories = timelineStories;
    }

    @Override
    public int getCount() {
        return timelineStories.size();
    }

    @Override
    public Object getItem(int position) {
        return timelineStories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return displayTimelineStories(convertView, parent, position);
    }

    private View displayTimelineStories(View convertView, ViewGroup parent, int position) {
        final ViewHolder viewHolder;

        // A row is inflated and its views are looked up only once; a recycled row gets its
        // ViewHolder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_timeline, parent, false);
            inflateView(convertView, viewHolder);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When the item is null, the row comes back with whatever an earlier binding left in it.
        final TimelineStory timelineStory = timelineStories.get(position);

        if (timelineStory != null) {

            // The share value must be non-null, because equals is called on it; an empty string
            // hides the icon.
            if (timelineStory.getShare().equals("")) {
                //we hide the share icon if there is no url
                viewHolder.ivTimelineShare.setVisibility(View.GONE);
            } else {
                viewHolder.ivTimelineShare.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled row shares the story it
            // currently shows and not an older one.
            viewHolder.ivTimelineShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, timelineStory.getShare());
                    sendIntent.setType("text/plain");
                    // Starts any activity that handles ACTION_SEND for text/plain, using the
                    // adapter's context.
                    context.startActivity(sendIntent);
                }
            });

            //Set Timeline Icon
            PicassoManager.getInstance().load(timelineStory.getIcon()).fit().transform(new CircleTransform()).into(viewHolder.ivTimelineIcon);

            //Set story photo
            if (timelineStory.getStoryPhoto() != null) {
                // Visibility is set in both branches so a recycled row never keeps showing an
                // earlier story's photo.
                PicassoManager.getInstance().load(timelineStory.getStoryPhoto()).fit().transform(new CircleTransform()).into(viewHolder.ivTimelineStoryPhoto);
                viewHolder.ivTimelineStoryPhoto.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivTimelineStoryPhoto.setVisibility(View.GONE);
            }

            //Set Timeline Title
            viewHolder.tvTimelineTitle.setText(timelineStory.getTitle());

            //Set Timeline Story
            if (timelineStory.getStory().contains("<a>")) {
                //get the start and end index of the link
                int start = timelineStory.getStory().indexOf("<a>");
                // The end offset is measured after the 3-character "<a>" is removed; for "Go
                // <a>here</a> now", start is 3 and the "</a>" index is 10, so end is 7, which
                // matches "here" in "Go here now". Only the first marker pair is used.
                int end = timelineStory.getStory().indexOf("</a>") - 3;

                //get the story without the <a></a> tag
                String story = timelineStory.getStory().replace("<a>", "").replace("</a>", "");

                SpannableString spannableString = new SpannableString(story);
                // This only colours the text; no clickable span is added, so the marked text is
                // not a link.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), start, end, 0);

                viewHolder.tvTimelineStory.setText(spannableString);
            }
            //Linkify timeline stories that do not have <a></a>
            else {
                // Without a marker, only the first web URL Linkify finds gets coloured.
                initStoryUrlSpan(viewHolder.tvTimelineStory, timelineStory.getStory());
            }

            //Set Timeline Reward
            if (timelineStory.getReward() != null && !timelineStory.getReward().isEmpty()) {
                // The reward view is shown only when there is reward text.
                viewHolder.tvTimelineReward.setText(timelineStory.getReward());
                viewHolder.tvTimelineReward.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text stops a recycled row from showing the reward of an earlier
                // story.
                viewHolder.tvTimelineReward.setText("");
            }

            //Set Timeline Date
            int numOfDays = Utils.getDateDiffInDays(timelineStory.getTime(), true);

            // An age of one day or more shows the day count next to the prefix label; under a day,
            // the item's own "since" text is shown and the prefix is hidden.
            if (numOfDays > 0) {
                viewHolder.tvStoryDate.setText(String.valueOf(numOfDays));
                viewHolder.tvStoryDatePrefix.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvStoryDate.setText(timelineStory.getSince());
                viewHolder.tvStoryDatePrefix.setVisibility(View.GONE);
            }

            //Hightlight unread stories
            if (!timelineStory.isRead()) {
                // Unread stories get a solid dim colour; read ones get the drawable background,
                // which replaces the colour a recycled row may still have.
                viewHolder.flTimelineItem.setBackgroundColor(context.getResources().getColor(R.color.dim_item));
            } else {
                viewHolder.flTimelineItem.setBackgroundResource(R.drawable.tab_unselected);
            }

            //Set the views font
            setFonts(viewHolder);

        }

        return convertView;
    }

    private void inflateView(View convertView, ViewHolder viewHolder) {
        // Called once per newly inflated row; these lookups are what the ViewHolder caches.
        viewHolder.ivTimelineIcon = (ImageView) convertView.findViewById(R.id.ivTimelineIcon);
        viewHolder.ivTimelineShare = (ImageView) convertView.findViewById(R.id.ivTimelineShare);
        viewHolder.ivTimelineStoryPhoto = (ImageView) convertView.findViewById(R.id.ivTimelineStoryPhoto);

        viewHolder.tvTimelineTitle = (TextView) convertView.findViewById(R.id.tvTimelineTitle);
        viewHolder.tvTimelineReward = (TextView) convertView.findViewById(R.id.tvTimelineReward);
        viewHolder.tvTimelineStory = (TextView) convertView.findViewById(R.id.tvTimelineStory);
        viewHolder.tvStoryDate = (TextView) convertView.findViewById(R.id.tvStoryDate);
        viewHolder.flTimelineItem = (FrameLayout) convertView.findViewById(R.id.flTimelineItem);
        viewHolder.tvStoryDatePrefix = (TextView) convertView.findViewById(R.id.tvStoryDatePrefix);
        viewHolder.llVerticalLine = (LinearLayout) convertView.findViewById(R.id.llVerticalLine);

        // These colours are the same for every item, so they are set once at inflation rather than
        // on each bind.
        viewHolder.tvTimelineTitle.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvTimelineStory.setTextColor(context.getResources().getColor(R.color.gray_99999));
        viewHolder.tvStoryDate.setTextColor(context.getResources().getColor(R.color.fb_gray));
        viewHolder.tvStoryDatePrefix.setTextColor(context.getResources().getColor(R.color.dark_gray));
    }

    private void setFonts(ViewHolder viewHolder) {
        // Each view's typeface depends on its current text, so this must run after all texts are
        // set.
        if (Utils.isAscii(viewHolder.tvStoryDatePrefix.getText().toString()))
            viewHolder.tvStoryDatePrefix.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else {
            viewHolder.tvStoryDatePrefix.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(viewHolder.tvStoryDate.getText().toString()))
            viewHolder.tvStoryDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else {
            viewHolder.tvStoryDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(viewHolder.tvTimelineStory.getText().toString()))
            viewHolder.tvTimelineStory.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else {
            viewHolder.tvTimelineStory.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(viewHolder.tvTimelineTitle.getText().toString()))
            viewHolder.tvTimelineTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            viewHolder.tvTimelineTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        // The reward uses the medium weights, while the other texts use the news and light faces.
        if (Utils.isAscii(viewHolder.tvTimelineReward.getText().toString()))
            viewHolder.tvTimelineReward.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            viewHolder.tvTimelineReward.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
    }

    /**
     * Colours the first web URL in the story and leaves it unclickable: Linkify adds URLSpans,
     * then the first one is swapped for a cyan ForegroundColorSpan over the same range.
     */
    public void initStoryUrlSpan(TextView tvStory, String story) {
        SpannableString spannableString = new SpannableString(story);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        URLSpan[] urlSpans = spannableString.getSpans(0, story.length(), URLSpan.class);
        // If no URL is found, the text is set as it is; any URLs after the first keep their
        // URLSpans.
        if (urlSpans.length > 0) {
            int start = spannableString.getSpanStart(urlSpans[0]);
            int end = spannableString.getSpanEnd(urlSpans[0]);
            // The URLSpan is removed before the colour is added, so the first URL is only coloured
            // and does nothing when tapped.
            spannableString.removeSpan(urlSpans[0]);

            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cyan)), start, end, 0);
        }

        tvStory.setText(spannableString);
    }

    /**
     * Holds the views looked up once per inflated row, so rebinding needs no findViewById calls.
     */
    public static class ViewHolder {
        ImageView ivTimelineIcon;
        ImageView ivTimelineShare;
        ImageView ivTimelineStoryPhoto;

        TextView tvTimelineTitle;
        TextView tvTimelineReward;
        TextView tvTimelineStory;
        TextView tvStoryDate;
        TextView tvStoryDatePrefix;

        LinearLayout llVerticalLine;
        FrameLayout flTimelineItem;
    }
}
