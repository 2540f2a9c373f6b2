/*
 * Lists task options in rank order, each row showing its one-based position and the option's
 * value, with the option's id kept in the rank text's tag. Rows are recycled through a ViewHolder
 * held in the view's tag.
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

import models.Option;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class ForcedRanksAdapter extends BaseAdapter {
    private ArrayList<Option> taskOptionsList;
    private Context context;

    public ForcedRanksAdapter(Context context, ArrayList<Option> taskOptionsList) {
        this.taskOptionsList = taskOptionsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return taskOptionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_forced_rank, parent, false);
            viewHolder.tvRowNo = (TextView) convertView.findViewById(R.id.tvRowNo);
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);

            // The typeface is chosen only when a row is first inflated, from the option at that
            // position. A recycled row keeps that typeface even when it later shows an option
            // whose text Utils.isAscii would judge differently.
            if (Utils.isAscii(taskOptionsList.get(position).getValue())) {
                viewHolder.tvRank.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                viewHolder.tvRowNo.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                viewHolder.tvRank.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                viewHolder.tvRowNo.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row number is the position plus one, so the first option shows 1 and the fifth shows
        // 5.
        viewHolder.tvRowNo.setText(String.valueOf(position + 1));
        viewHolder.tvRank.setText(taskOptionsList.get(position).getValue());
        // The tag is rewritten on every bind, so whoever reads it from the view gets the id of the
        // option the row now shows.
        viewHolder.tvRank.setTag(taskOptionsList.get(position).getId());
        return convertView;
    }

    class ViewHolder {
        TextView tvRank;
        TextView tvRowNo;
    }
}
