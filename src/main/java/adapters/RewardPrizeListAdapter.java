/*
 * Shows a flat list of prizes, one row per element, each with a title, a value and an available
 * count. getView inflates a new row on every call, fills the three texts, and then picks each
 * view's typeface from its final text, using Utils.isAscii to choose between NEWS and
 * ARABIC_LIGHT.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.Prize;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RewardPrizeListAdapter extends BaseAdapter
{

    private Context context;

    private ArrayList<Prize> prizes;

    public RewardPrizeListAdapter(Context context, ArrayList<Prize> prizes)
    {
        this.context = context;
        this.prizes = prizes;
    }

    @Override
    public int getCount()
    {
        // The row count is just the list size, so an empty list shows no rows.
        return prizes.size();
    }

    @Override
    public Prize getItem(int position)
    {
        return prizes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row and holder are made on every call; convertView is never reused, so each row
        // that comes into view inflates the layout again.
        final ViewHolder viewHolder = new ViewHolder();

        final View v = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_reward_prize, parent, false);
        inflateView(v, viewHolder);

        v.setTag(viewHolder);

        Prize prize = getItem(position);
        // The dots string is appended straight onto the title, with no separator.
        viewHolder.tvPrizeTitle.setText(prize.getTitle() + context.getString(R.string.dots));
        viewHolder.tvPrizeValue.setText(prize.getValue());

        // The count and the localized keyword are joined by one space; for example, a count of 5
        // shows "5 " followed by the keyword.
        viewHolder.tvPrizeAvailableCount.setText(String.valueOf(prize.getAvailableCount()) + " "
                        + context.getString(R.string.available_keyword));

        viewHolder.tvPrizeTitle.setTextColor(context.getResources()
                        .getColor(R.color.black_222222));
        viewHolder.tvPrizeValue.setTextColor(context.getResources()
                        .getColor(R.color.black_222222));
        viewHolder.tvPrizeAvailableCount.setTextColor(context.getResources()
                        .getColor(R.color.dark_gray));

        // Typefaces are chosen after setText because Utils.isAscii checks the text as displayed,
        // including the appended dots and keyword. Each view is decided on its own.
        if (Utils.isAscii(viewHolder.tvPrizeAvailableCount.getText()
                        .toString()))
        {
            viewHolder.tvPrizeAvailableCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        }
        else
        {
            viewHolder.tvPrizeAvailableCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(viewHolder.tvPrizeTitle.getText()
                        .toString()))
        {
            viewHolder.tvPrizeTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        }
        else
        {
            viewHolder.tvPrizeTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(viewHolder.tvPrizeValue.getText()
                        .toString()))
        {
            viewHolder.tvPrizeValue.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        }
        else
        {
            viewHolder.tvPrizeValue.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
        return v;
    }

    private void inflateView(View convertView, ViewHolder viewHolder)
    {
        viewHolder.tvPrizeTitle = (TextView) convertView.findViewById(R.id.tvPrizeTitle);
        viewHolder.tvPrizeValue = (TextView) convertView.findViewById(R.id.tvPrizeValue);
        viewHolder.tvPrizeAvailableCount = (TextView) convertView.findViewById(R.id.tvPrizeAvailableCount);

    }

    /**
     * Holds the three text views. It is set as the row tag, but getView builds a new one each time
     * and never reads the tag back.
     */
    public static class ViewHolder
    {
        TextView tvPrizeTitle;

        TextView tvPrizeValue;

        TextView tvPrizeAvailableCount;
    }

}
