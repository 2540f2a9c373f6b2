/*
 * Shows a full-screen list of choices that the user narrows by typing a prefix: radio buttons for
 * one choice, check boxes for several. The caller puts the list, title, current selection and
 * multi-select flag in a Bundle via setArguments before showing. onShow reads that bundle, and
 * fillSuggestions builds one button plus one separator per item into rgSuggestion. Each keystroke
 * runs performFiltering, which rebuilds the buttons from the full list, and OK walks the buttons
 * in order against currentList to collect the checked items. That result replaces the same
 * arguments field, which Cancel and Back set to null, so the caller reads getArguments after
 * dismissal.
 */
package ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.HolderItem;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import utils.CoreUtils;

/**
 * Custom layout for editing select option in dialog box.
 * 
 */
public class AutoCompleteTextDialog extends BaseDialog implements
		View.OnClickListener, DialogInterface.OnShowListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	private EditText etTypedValue;
	private Button btnOk;
	private Button btnCancel;
	private String title;
	private TextView tvTextTitle;
	private RadioGroup rgSuggestion;
	/**
	 * Carries both input and output: it holds the caller's keys until OK overwrites it with the
	 * result or a cancel nulls it, so a fresh bundle must be set before each show.
	 */
	private Bundle arguments;
	/**
	 * The items whose buttons are on screen, in the same order, because
	 * dismissAndGetSelectedValues indexes it by button position.
	 */
	private ArrayList<HolderItem> currentList;
	/**
	 * The full list from the caller. Filtering always starts from it, so deleting typed characters
	 * widens the matches again.
	 */
	private ArrayList<HolderItem> filteredList;
	/**
	 * The caller's current value; in multi-select mode it is a comma-separated list of values.
	 */
	private String selectedItem = null;
	private boolean multiSelectFlag;
	private ImageView ivClear;
	private Context context;

	/**
	 * Instantiates a new auto complete dialog.
	 * 
	 * @param context
	 *            the context of the current activity.
	 */
	public AutoCompleteTextDialog(Context context) {
		super(context, R.style.Theme_TSTheme);
		this.context = context;
	}

	/** Invoked when the dialog is first created. **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(
				R.style.dialog_animation_slide_style);
		// Comes before setContentView, because the platform only accepts window features before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_auto_complete_text);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initLayout();
		setOnShowListener(this);
	}

	/**
	 * Initialize layout attributes
	 */
	private void initLayout() {
		tvTextTitle = (TextView) findViewById(R.id.tvTextTitle);
		// title is only assigned in onShow, so on the first creation this sets no text and onShow
		// fills in the title later.
		tvTextTitle.setText(title);
		tvTextTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
		etTypedValue = (EditText) findViewById(R.id.etTypedValue);
		rgSuggestion = (RadioGroup) findViewById(R.id.rgSuggestions);
		etTypedValue.setOnTouchListener(this);
		etTypedValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		String locale = getContext().getResources().getConfiguration().locale
				.getLanguage();
		if (!locale.equals("ar")) {
			etTypedValue.setTypeface(UIUtils.getTypeface(context,TSTypeface.NEWS));
			btnCancel.setTypeface(UIUtils.getTypeface(context,TSTypeface.NEWS));
			btnOk.setTypeface(UIUtils.getTypeface(context,TSTypeface.NEWS));
		} else {
			etTypedValue.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_LIGHT));
			btnCancel.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_LIGHT));
			btnOk.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_LIGHT));
		}
		btnCancel.setTextColor(getContext().getResources().getColor(R.color.cyan));
		btnOk.setTextColor(getContext().getResources().getColor(R.color.cyan));
	}

	/**
	 * Filter the suggestion list & display value.
	 * 
	 * @param constraint
	 *            the character entered in edit text
	 */
	protected void performFiltering(CharSequence constraint) {
		// Matching is a case-insensitive prefix test using the default locale. Typing 'ap' keeps
		// 'Apple' and 'apricot' but drops 'Grape', and an empty string matches every item.
		String filterString = constraint.toString().toLowerCase();

		ArrayList<HolderItem> localListCopy = filteredList;

		int count = localListCopy.size();

		// A new list is made rather than clearing the old one, because after onShow currentList is
		// the same object as filteredList, and clearing it would empty the full list.
		currentList = new ArrayList<HolderItem>();

		for (int i = 0; i < count; i++) {
			String filterableString = localListCopy.get(i).getValue();
			if (filterableString.toLowerCase().startsWith(filterString)) {
				currentList.add(localListCopy.get(i));
			}
		}

		// Rebuilding replaces every button, so boxes checked before typing lose their state, and
		// only the caller's selectedItem is applied again.
		fillSuggestions(currentList);

	}

	/** Listener for clicks on dialog options. **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// A null bundle is how the caller tells Cancel apart from OK.
			arguments = null;
			dismiss();
			break;
		case R.id.btnOk:
			dismissAndGetSelectedValues();
			break;
		default:
			break;
		}

	}

	private void dismissAndGetSelectedValues() {
		ArrayList<HolderItem> selectedItems = new ArrayList<HolderItem>();
		HolderItem item;
		int count = 0;
		// Children alternate between button and separator, so instanceof skips the separators and
		// count tracks the button index. With children [A, line, B, line], i = 0 reads
		// currentList[0] and i = 2 reads currentList[1].
		for (int i = 0; i < rgSuggestion.getChildCount(); i++) {
			if (rgSuggestion.getChildAt(i) instanceof CompoundButton) {
				item = currentList.get(count);
				CompoundButton compoundButton = (CompoundButton) rgSuggestion
						.getChildAt(i);
				// Only buttons now on screen are read, so an item hidden by the typed prefix is
				// left out of the result even if it was preselected. If currentList holds an item
				// twice, the contains checks keep it once, and a later unchecked copy removes it.
				if (compoundButton.isChecked()) {
					if (!selectedItems.contains(item)) {
						selectedItems.add(item);
					}
				} else {
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
					}
				}
				count = count + 1;
			}
		}
		// The result reuses the key 'selectListValues' that carried the input list. It replaces
		// the caller's bundle, so the title, selection and flag are no longer in it.
		Bundle args = new Bundle();
		args.putSerializable("selectListValues", selectedItems);
		this.setArguments(args);
		dismiss();
	}

	/** Back, like btnCancel, is a cancel: the caller must not read the input bundle as a choice. */
	@Override
	public void cancel() {
		arguments = null;
		super.cancel();
	}

	public Bundle getArguments() {
		return arguments;
	}

	/**
	 * Keys read by onShow are 'selectListValues' (an ArrayList of HolderItem, needed before the
	 * first show since fillSuggestions iterates it), 'selectListTitle', 'selectedItem' and
	 * 'multiSelect'.
	 */
	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		UIUtils.hideKeyboard(context, etTypedValue);
		
		// Each key is optional. An absent key keeps the value from the previous show, so title,
		// selectedItem and multiSelectFlag carry over unless they are overwritten.
		if (arguments != null
				&& arguments.containsKey("selectListValues")) {
			filteredList = (ArrayList<HolderItem>) arguments
					.get("selectListValues");
			CoreUtils.printLog(" selected list ", filteredList.size()+" ");
		}

		if (arguments != null
				&& arguments.containsKey("selectListTitle")) {
			title = arguments.getString("selectListTitle");
			tvTextTitle.setText(title);
		}
		if (arguments != null
				&& arguments.containsKey("selectedItem")) {
			selectedItem = arguments.getString("selectedItem");
			CoreUtils.printLog("init selected Item ", selectedItem);
		}
		if (arguments != null && arguments.containsKey("multiSelect")) {
			multiSelectFlag = arguments.getBoolean("multiSelect",
					false);
		}
		fillSuggestions(filteredList);
		// Clearing the field fires performFiltering with an empty prefix, which matches every item
		// and rebuilds the full list.
		etTypedValue.setText("");
	}

	private void fillSuggestions(ArrayList<HolderItem> filteredList) {
		// The parameter hides the field of the same name. Whichever list is passed, filtered or
		// full, becomes both what is on screen and currentList.
		currentList = filteredList;
		rgSuggestion.removeAllViews();
		int paddingInDp = 10;
		// 10 and 30 are converted with Utils.dbToPx, for the button padding and the gap between
		// the check mark and the text.
		int padding = (int) Utils.dbToPx(context, paddingInDp);
		int drawablePadding = (int) Utils.dbToPx(context, 30);
		String[] selectedItems = null;
		// Single-select matches selectedItem as a whole. Multi-select also splits it on commas
		// without trimming, so 'Red,Blue' checks Red and Blue, while 'Red, Blue' yields ' Blue'
		// and checks only Red.
		if (multiSelectFlag && (selectedItem != null)) {
			selectedItems = selectedItem.split(",");
		}
		for (HolderItem item : filteredList) {
			CoreUtils.printLog("value ", item.getValue());
			CompoundButton compoundButton;
			if (multiSelectFlag) {
				compoundButton = new CheckBox(context);
				compoundButton
						.setButtonDrawable(R.drawable.product_availability_checkbox_state_selector);
			} else {
				compoundButton = new RadioButton(context);
				compoundButton
						.setButtonDrawable(R.drawable.multi_choice_radio_state_selector);
			}
			// The item id becomes the view id, which rgSuggestion.check records as the group's
			// checked button.
			compoundButton.setId(Integer.valueOf(item.getId()));
			compoundButton.setText(item.getValue());
			compoundButton.setPadding(padding, padding, padding, padding);
			compoundButton.setCompoundDrawablePadding(drawablePadding);
			String locale = context.getResources().getConfiguration().locale
					.getLanguage();
			if (!locale.equals("ar")) {
				compoundButton.setTypeface(UIUtils.getTypeface(context,TSTypeface.NEWS));
			} else {
				compoundButton.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_MEDIUM));
			}
			if (item.getValue().equals(selectedItem)) {
				CoreUtils.printLog("value selected ", selectedItem);
				compoundButton.setChecked(true);
				rgSuggestion.check(compoundButton.getId());
			}
			if (multiSelectFlag && (selectedItems != null)) {
				for (String s : selectedItems) {
					if (item.getValue().equals(s)) {
						compoundButton.setChecked(true);
						rgSuggestion.check(compoundButton.getId());
					}
				}
			}
			rgSuggestion.addView(compoundButton);
			rgSuggestion.setOnCheckedChangeListener(this);
			// SEPARATOR
			LinearLayout llSeparator = new LinearLayout(context);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, (int) Utils.dbToPx(context, 1));
			lp.leftMargin = (int) Utils.dbToPx(context, 30);
			llSeparator.setLayoutParams(lp);
			llSeparator.setBackgroundResource(R.drawable.horizontal_line);
			rgSuggestion.addView(llSeparator);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the field's own handling, so focus and the keyboard
		// behave as usual.
		return false;
	}
}
