/*
 * Feeds a filterable dropdown of Option values using case-insensitive substring matching. The
 * constructor snapshots the full option list into tempItems; performFiltering always searches that
 * snapshot, and publishResults replaces the adapter's contents with the matches. Because matching
 * never reads the adapter's current contents, clearing and refilling them on one keystroke does
 * not shrink what the next keystroke can match. getView reads items, the same list object handed
 * to the ArrayAdapter superclass, so rows show the current filtered contents with each option's
 * value as text and its id as the label's tag.
 */
package com.solnovel.revamp.adapter.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;
import java.util.List;

import models.Option;

public class SearchAutoCompleteAdapter extends ArrayAdapter<Option> {

    Context context;
    int resource;
    int textViewResourceId;
    List<Option> items = null;
    List<Option> tempItems;
    List<Option> suggestions;

    public SearchAutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<Option> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        // keep a separate copy of all options so filtering is not affected when the adapter is cleared
        tempItems = new ArrayList<Option>(items);
        suggestions = new ArrayList<Option>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates row_search only when no recycled view is offered; a reused view keeps its
        // layout and only gets new text and tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_search, parent, false);
        }
        Option option = items.get(position);
        if (option != null) {
            TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
            if (lblName != null) {
                lblName.setText(option.getValue());
                // The option id rides along as the label's tag so code holding only the view can
                // read it back with getTag.
                lblName.setTag(option.getId());
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Converts a chosen result to the option's value rather than to the object's toString.
            return ((Option) resultValue).getValue();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // A fresh suggestions list is built on every pass, and is then
                // published as the result values.
                List<Option> suggestions = new ArrayList<Option>();
                for (Option option : tempItems) {
                    // Both sides are lower-cased with the default locale, so typing "app" matches
                    // a value such as "Big Apple".
                    if (option.getValue().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(option);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }else{
                // A null constraint yields empty results with a count of 0, which publishResults
                // does not apply.
                filterResults = new FilterResults();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Option> filterList=(ArrayList<Option>) results.values;
            // Only a non-empty result replaces the contents; when nothing matches, the previous
            // list stays as it was.
            if(results != null && results.count > 0) {
                clear();
                addAll(filterList);
                notifyDataSetChanged();
            }
        }
    };
}
