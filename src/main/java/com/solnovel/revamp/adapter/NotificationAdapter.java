/*
 * Binds a list of notifications to RecyclerView rows, each showing a title, a message, a relative
 * age and a background that marks whether it was opened. The list is held by reference, so the
 * owner can append to it and notify the inserted range. A row tap goes from its view holder to a
 * ViewHolderClicks listener, together with the holder's adapter position. The listener must be set
 * before rows are created, because each holder keeps the listener it was given.
 */
package com.solnovel.revamp.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;
import com.solnovel.databinding.ItemNotificationActivityBinding;
import com.solnovel.revamp.model.setting.NotificationData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<NotificationData> mItems;
    private ViewHolderClicks mClicksListener;

    public void setmClicksListener(ViewHolderClicks mClicksListener) {
        this.mClicksListener = mClicksListener;
    }

    public NotificationAdapter(List<NotificationData> items, Context context) {
        this.mItems = items;
        this.context = context;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ItemNotificationActivityBinding viewDataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.item_notification_activity, parent, false);
        return new CustomViewHolder(viewDataBinding, mClicksListener, context);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        if (mItems == null || mItems.size() == 0) {
            return;
        }

        // The divider is hidden only on the last row; for example, with 5 items, position 4 gets
        // no line.
        boolean showLine = true;

        //hide line for last item
        if (mItems.size() - 1 == position)
            showLine = false;

        holder.setItem(mItems.get(position), showLine);

    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void updateList(List<NotificationData> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Requires mItems to be non-null, and refreshes every row rather than only the added range.
     */
    public void addToList(List<NotificationData> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        ViewHolderClicks clicksListener;
        ItemNotificationActivityBinding mBinding;
        Context context;

        public CustomViewHolder(ItemNotificationActivityBinding viewDataBinding, ViewHolderClicks clicksListenerParam, Context context) {
            super(viewDataBinding.getRoot());
            mBinding = viewDataBinding;
            this.clicksListener = clicksListenerParam;
            this.context = context;
            // getAdapterPosition is read at tap time, so the position reflects inserts made after
            // the row was bound.
            viewDataBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicksListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void setItem(NotificationData notificationData, boolean showLine) {

            if (showLine)
                mBinding.viewLine.setVisibility(View.VISIBLE);
            else
                mBinding.viewLine.setVisibility(View.GONE);

            if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                mBinding.notificationDesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                mBinding.notificationTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                mBinding.notificationTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            } else {
                mBinding.notificationDesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                mBinding.notificationTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                mBinding.notificationTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }

            mBinding.notificationDesc.setText(notificationData.getMessage());
            mBinding.notificationTitle.setText(notificationData.getTitle());

            // The date is parsed in the device's default time zone. If parsing fails, the time
            // text is cleared so that a recycled view does not show the previous item's value.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date input = inputFormat.parse(notificationData.getDate());
                long diff = new Date().getTime() - input.getTime();
                // Both values are truncated to whole units. A 50-hour difference gives 2 days and
                // shows "days ago", while 5 hours gives 0 days and shows 5 hours.
                int diffInDays = (int) (diff / (1000 * 60 * 60 * 24));
                int hours = (int) (diff / (1000 * 60 * 60));
                String timePosted;

                if (diffInDays > 0)
                    timePosted = String.valueOf(diffInDays) + "" + " " + context.getResources().getString(R.string.days_ago);
                else
                    timePosted = String.valueOf(hours) + "" + " " + context.getResources().getString(R.string.hour_ago);

                mBinding.notificationTime.setText(timePosted);
            } catch (ParseException e) {
                e.printStackTrace();
                mBinding.notificationTime.setText("");
            }

            // Opened items get a white background and unopened ones a very light cyan one; both
            // cases are set so recycled views are always overwritten.
            if (notificationData.isOpened())
                mBinding.relativeLayoutItemContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            else
                mBinding.relativeLayoutItemContent.setBackgroundColor(context.getResources().getColor(R.color.very_light_cyan));
        }
    }

    public interface ViewHolderClicks {
        void onItemClick(View v, final int position);
    }

}
