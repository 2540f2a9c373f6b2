/*
 * Supplies list rows for a list of abandon reasons, one row per AbandonReason, each showing the
 * reason's value in a dark text colour. Every call to getView inflates a fresh row and picks a
 * Latin or Arabic light typeface from the text that row shows.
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

import models.AbandonReason;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class AbandonReasonsAdapter extends BaseAdapter {
    private final ArrayList<AbandonReason> abandonReasons;
    private final Context context;

    /**
     * The list is held as given, not copied, so changes to it appear after the owning list is told
     * its data changed.
     */
    public AbandonReasonsAdapter(Context context, ArrayList<AbandonReason> abandonReasons) {
        this.context = context;
        this.abandonReasons = abandonReasons;
    }

    @Override
    public int getCount() {
        return abandonReasons.size();
    }

    @Override
    public Object getItem(int position) {
        return abandonReasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row is a newly inflated view and no colour or typeface
        // carries over from an earlier row.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_abandon_reason, parent, false);
        TextView tvReason = (TextView) view.findViewById(R.id.tvReason);
        tvReason.setTextColor(context.getResources().getColor(R.color.black_222222));
        AbandonReason abandonReason = abandonReasons.get(position);
        tvReason.setText(abandonReason.getValue());

        // The typeface follows the shown text, not the locale: text that Utils.isAscii accepts
        // gets NEWS, any other text gets ARABIC_LIGHT.
        if (Utils.isAscii(tvReason.getText().toString())) {
            tvReason.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvReason.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        return view;
    }
}
