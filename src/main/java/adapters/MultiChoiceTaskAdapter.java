/*
 * Builds the rows of a list of task options. Rows use a radio-button layout when the adapter is
 * created for multiple choices and a check-box layout otherwise. Each row's button carries the
 * option text, the option id as its tag and the option's stored checked state, and it reports
 * check changes straight to the owning TaskMultiChoicesFragment. Because the layout choice is
 * fixed at construction, every recycled view already holds the matching widget, so getView
 * inflates only when no view is offered and then always rebinds the current option.
 */
package adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solnovel.R;

import java.util.ArrayList;

import models.Option;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.tasks.TaskMultiChoicesFragment;

/**
 * @description adapter representing Multi choices tasks.
 */
public class MultiChoiceTaskAdapter extends BaseAdapter {

    private final TaskMultiChoicesFragment taskMultiChoicesFragment;
    private final ArrayList<Option> taskOptions;
    /**
     * Final, so all rows of one adapter use the same widget, and only the matching field of
     * ViewHolder is ever filled.
     */
    private final boolean isMultipleChoices;

    public MultiChoiceTaskAdapter(TaskMultiChoicesFragment taskMultiChoicesFragment, ArrayList<Option> taskOptions,
            boolean isMultipleChoices) {
        this.taskMultiChoicesFragment = taskMultiChoicesFragment;
        this.taskOptions = taskOptions;
        this.isMultipleChoices = isMultipleChoices;

    }

    @Override
    public int getCount() {
        return taskOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return taskOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflation, listener wiring, text colour and alignment happen once per created view.
        // Alignment follows the fragment's locale: right for Arabic ("ar") and left for any other
        // language.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isMultipleChoices) {
                convertView = LayoutInflater.from(taskMultiChoicesFragment.getActivity()).inflate(R.layout.list_item_multiple_choices, parent,
                        false);// inflate the layout for multiple choices so we can use radio buttons for selection.

                viewHolder.rbQuestionChoice = (RadioButton) convertView.findViewById(R.id.rbQuestionChoice);
                viewHolder.rbQuestionChoice.setTextColor(taskMultiChoicesFragment.getResources().getColor(R.color.dark_gray));
                // The fragment receives every check change of this button and can tell which
                // option changed from the id tag set during binding.
                viewHolder.rbQuestionChoice.setOnCheckedChangeListener(taskMultiChoicesFragment);

                if (!taskMultiChoicesFragment.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    viewHolder.rbQuestionChoice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    viewHolder.rbQuestionChoice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

            } else {

                convertView = LayoutInflater.from(taskMultiChoicesFragment.getActivity()).inflate(R.layout.list_item_product_availability,
                        parent, false);// inflate the layout for single choice so we can use check boxes for selection.

                viewHolder.cbQuestionChoice = (CheckBox) convertView.findViewById(R.id.cbQuestionChoice);
                viewHolder.cbQuestionChoice.setTextColor(taskMultiChoicesFragment.getResources().getColor(R.color.dark_gray));
                viewHolder.cbQuestionChoice.setOnCheckedChangeListener(taskMultiChoicesFragment);

                if (!taskMultiChoicesFragment.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    viewHolder.cbQuestionChoice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    viewHolder.cbQuestionChoice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled views alike, so each field below is
        // overwritten for the current option.
        Option option = taskOptions.get(position);

        if (isMultipleChoices) {
            // The typeface follows the option text: values that Utils.isAscii accepts use NEWS,
            // anything else uses ARABIC_LIGHT.
            if (Utils.isAscii(option.getValue())) {
                viewHolder.rbQuestionChoice.setTypeface(UIUtils.getTypeface(taskMultiChoicesFragment.getActivity(), TSTypeface.NEWS)); // set the type face to News as its a normal text
            } else {
                viewHolder.rbQuestionChoice.setTypeface(UIUtils.getTypeface(taskMultiChoicesFragment.getActivity(), TSTypeface.ARABIC_LIGHT)); // set the type face to Arabic Light as its an Arabic text
            }

            viewHolder.rbQuestionChoice.setText(option.getValue());
            // The id tag is set before the checked state, so if setChecked changes the state and
            // fires the fragment's listener, the tag already names this option rather than the
            // row's previous one.
            viewHolder.rbQuestionChoice.setTag(option.getId());

            // if option was checked then check the radio button.
            if (option.getIsChecked()) {
                viewHolder.rbQuestionChoice.setChecked(true);
            } else {
                viewHolder.rbQuestionChoice.setChecked(false);
            }

        } else {

            if (Utils.isAscii(option.getValue())) {
                viewHolder.cbQuestionChoice.setTypeface(UIUtils.getTypeface(taskMultiChoicesFragment.getActivity(), TSTypeface.NEWS)); // set the type face to News as its a normal text
            } else {
                viewHolder.cbQuestionChoice.setTypeface(UIUtils.getTypeface(taskMultiChoicesFragment.getActivity(), TSTypeface.ARABIC_LIGHT)); // set the type face to Arabic Light as its an Arabic text
            }

            viewHolder.cbQuestionChoice.setText(option.getValue());
            viewHolder.cbQuestionChoice.setTag(option.getId());
            // Writing the stored state, true or false, clears any check left on a recycled row by
            // an earlier option.
            viewHolder.cbQuestionChoice.setChecked(option.getIsChecked());// to get if the option was checked or not.

        }

        return convertView;
    }

    /**
     * Per view, only the field matching isMultipleChoices is assigned; the other stays null.
     */
    private class ViewHolder {

        public RadioButton rbQuestionChoice;
        public CheckBox cbQuestionChoice;
    }
}
