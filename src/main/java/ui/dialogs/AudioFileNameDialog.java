/*
 * Asks the user for an audio file name and hands the result back through two getters rather than a
 * callback. onShow clears the field and both results on every showing, onTextChanged keeps OK
 * disabled while the field is empty, and onClick stores the typed text and an OK flag before
 * dismissing. A caller therefore reads isOkClicked and getFileName after the dialog is dismissed
 * and before it is shown again, since the next show resets them.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

/**
 * 
 * Dialog box for giving name to audio task
 * 
 */
public class AudioFileNameDialog extends Dialog implements
		android.view.View.OnClickListener, TextWatcher,
		DialogInterface.OnShowListener {

	private Button btnOk;
	private Button btnCancel;
	private TextView tvTitle;
	private EditText etAudioFileName;
	/**
	 * True only when this showing ended through OK; Cancel, Back and each new show leave it false.
	 */
	private boolean okClicked;
	/**
	 * Null until OK is pressed during the current showing; holds the field text captured at that moment.
	 */
	private String fileName;

	public AudioFileNameDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before setContentView, because the platform only accepts window features before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(
				R.style.dialog_animation_fading_style);
		// Resize mode shrinks the window to fit above the soft keyboard that initLayout opens, so
		// the buttons stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.dialog_audio_file_name);
		// Outside touches do not close the dialog, but Back still does, and then okClicked stays
		// false from onShow.
		setCanceledOnTouchOutside(false);
		setOnShowListener(this);
		initLayout();
		setFonts();
	}

	/**
	 * Initialize layout attributes.
	 */
	private void initLayout() {
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		etAudioFileName = (EditText) findViewById(R.id.etAudioFileName);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etAudioFileName.addTextChangedListener(this);
		etAudioFileName.requestFocus();
		
		// Display keyboard.
		etAudioFileName.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIUtils.showKeyboard(getContext(), etAudioFileName);
			}
		}, 50);
		
		tvTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
		etAudioFileName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
		btnCancel.setTextColor(getContext().getResources().getColor(R.color.cyan));
		btnOk.setTextColor(getContext().getResources().getColor(R.color.cyan));
	}

	/**
	 * Set fonts for particular language.
	 */
	private void setFonts() {
		String locale = getContext().getResources().getConfiguration().locale.getLanguage();
		// Only the language code is compared, so any Arabic locale gets the Arabic typefaces and
		// every other language gets MEDIUM and NEWS.
		if (!locale.equals("ar")) {
			tvTitle.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.MEDIUM));
			etAudioFileName.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.NEWS));
			btnOk.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.MEDIUM));
			btnCancel.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.MEDIUM));
		} else {
			tvTitle.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.ARABIC_MEDIUM));
			etAudioFileName.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.ARABIC_LIGHT));
			btnOk.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.ARABIC_MEDIUM));
			btnCancel.setTypeface(UIUtils.getTypeface(getContext(),TSTypeface.ARABIC_MEDIUM));
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			setOkClicked(false);
			dismiss();
			break;
		case R.id.btnOk:
			// The keyboard is hidden before dismiss. The text is captured as typed, without
			// trimming.
			UIUtils.hideKeyboard(getContext(), etAudioFileName);
			setFileName(etAudioFileName.getText().toString());
			setOkClicked(true);
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty field, as after onShow clears it, disables OK and greys it. Typing one
		// character, e.g. 'a', re-enables it in cyan.
		if(etAudioFileName.getText().toString().isEmpty()) {
			btnOk.setEnabled(false);
			btnOk.setTextColor(getContext().getResources().getColor(R.color.gray_66666));
		}else {
			btnOk.setEnabled(true);
			btnOk.setTextColor(getContext().getResources().getColor(R.color.cyan));
		}
			
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}


	/**
	 * @param okClicked the okClicked to set
	 */
	public void setOkClicked(boolean okClicked) {
		this.okClicked = okClicked;
	}

	/**
	 * @return the okClicked
	 */
	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		// Clearing the text passes through onTextChanged and disables OK. The two resets then drop
		// any result from an earlier showing, so a reused instance starts with no result.
		etAudioFileName.setText("");
		setOkClicked(false);
		setFileName(null);
	}
}
