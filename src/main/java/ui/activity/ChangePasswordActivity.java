/*
 * Screen for changing the password, with old, new and confirm fields. Any edit to any field reruns
 * areValidPasswords. Submit is enabled only when all three values pass Utils.isValidPassword and
 * the new value equals the confirmation. Tapping submit hides the inline error banner and checks
 * the new password again. changePassword then sends a change_password request carrying the API
 * key, the access token and both passwords. The server's message appears in an OK dialog; on
 * success, confirming it opens SettingsActivity.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.ChangePasswordAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpResponse;

import models.ChangePasswordParams;
import models.ErrorResponse;
import models.RegisterDeviceResponse;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private ImageView ivBack, ivChangePassword, ivCloseToast;
	private TextView tvChangePassTitle, tvOldPassword, tvNewPassword, tvRePassword,
					tvToastNotification;
	private EditText etOldPassword, etNewPassword, etConfirmPassword;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Inline error banner. showErrorToast reveals it; the close icon or a new submit hides it.
	 */
	private RelativeLayout rlToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		initLayout();
		setColors();
		// The log is saved whenever the device is online, whether or not the intent carries a URI.
		// Only the deep-link string depends on one being present.
		handleDeepLink();
	}

	private void setColors() {
		tvChangePassTitle.setTextColor(getResources().getColor(R.color.white));
		tvToastNotification.setTextColor(getResources().getColor(R.color.white));
		tvOldPassword.setTextColor(getResources().getColor(R.color.cyan));
		tvNewPassword.setTextColor(getResources().getColor(R.color.cyan));
		tvRePassword.setTextColor(getResources().getColor(R.color.cyan));
		etOldPassword.setTextColor(getResources().getColor(R.color.cyan));

		etOldPassword.setTextColor(getResources().getColor(R.color.gray_login));
		etNewPassword.setHintTextColor(getResources().getColor(R.color.gray_signup));
		etNewPassword.setTextColor(getResources().getColor(R.color.gray_login));
		etConfirmPassword.setHintTextColor(getResources().getColor(R.color.gray_signup));
		etConfirmPassword.setTextColor(getResources().getColor(R.color.gray_login));
	}

	private void handleDeepLink() {
		Uri data = this.getIntent().getData();

		if (data != null) {
			Utils.setCurrentDeepLink(data.toString());
		}
		if (ConnectionController.isInternetConnected(this))
			Utils.checkAndSaveLog(this, getIntent());
	}

	private void initLayout() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvChangePassTitle = (TextView) findViewById(R.id.tvChangePassTitle);
		tvOldPassword = (TextView) findViewById(R.id.tvOldPassword);
		tvNewPassword = (TextView) findViewById(R.id.tvNewPassword);
		tvRePassword = (TextView) findViewById(R.id.tvRePassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		ivChangePassword = (ImageView) findViewById(R.id.ivChangePassword);
		ivChangePassword.setOnClickListener(this);
		// Submit starts disabled and is enabled by onTextChanged once all fields validate.
		ivChangePassword.setEnabled(false);
		rlToast = (RelativeLayout) findViewById(R.id.rlToast);
		tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
		ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
		ivCloseToast.setOnClickListener(this);

		// One watcher serves all three fields, so a change in any of them re-evaluates the whole
		// form.
		etConfirmPassword.addTextChangedListener(this);
		etOldPassword.addTextChangedListener(this);
		etNewPassword.addTextChangedListener(this);

		setFonts();
		etOldPassword.requestFocus();
		// The keyboard is requested 100 ms after focus, so the field is laid out and focused
		// before it opens.
		etOldPassword.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIUtils.showKeyboard(ChangePasswordActivity.this, etOldPassword);
			}
		}, 100);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	}

	private void setFonts(){
		if (!getResources().getConfiguration().locale.getLanguage().equals("ar")){
			tvChangePassTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
			tvOldPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
			tvNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
			tvRePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

			etNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
			etOldPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
			etConfirmPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
		}else {
			tvChangePassTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
			tvOldPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
			tvNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
			tvRePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

			etNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
			etOldPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
			etConfirmPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
		}
	}

	private boolean areValidPasswords() {
		// All three fields must pass the shared rule and new must equal confirm. If new and
		// confirm are both valid but differ by one character, the result is false and submit stays
		// gray.
		return (Utils.isValidPassword(etOldPassword.getText().toString()) &&
				Utils.isValidPassword(etNewPassword.getText().toString()) &&
				Utils.isValidPassword(etConfirmPassword.getText().toString())) &&
				((etNewPassword.getText().toString()).equals(etConfirmPassword.getText().toString()));
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the current text of all three fields rather than s, because the watcher cannot
		// tell which field changed.
		if (areValidPasswords()) {
			setSubmitEnabled(true);
		} else {
			setSubmitEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Icon and enabled state change together, so the gray icon always means taps are ignored.
	 */
	private void setSubmitEnabled(boolean isEnabled) {
		if (isEnabled) {
			ivChangePassword.setImageResource(R.drawable.start);
		} else {
			ivChangePassword.setImageResource(R.drawable.start_gray);
		}
		ivChangePassword.setEnabled(isEnabled);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;

			case R.id.ivChangePassword:
				// The banner is hidden first, so an earlier mismatch message does not linger over
				// a new attempt.
				rlToast.setVisibility(View.GONE);
				validatePassword();
				break;

			case R.id.ivCloseToast:
				rlToast.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	private void validatePassword() {
		// Checks only the new and confirm fields. An invalid new password gets an alert listing
		// the rules, while a mismatch shows the inline banner instead.
		if (!Utils.isValidPassword(etNewPassword.getText().toString())) {
			UIUtils.showAlertDialog(this, getString(R.string.solnovel), getString(R.string.please_enter_valid_password) + "\n" + getString(R.string.password_validation_rules));
		} else if ((etNewPassword.getText().toString()).equals(etConfirmPassword.getText().toString())) {
			changePassword();
		} else {
			showErrorToast(getString(R.string.password_match_message));
		}
	}

	private void changePassword() {
		DeviceController.getInstance(this);
		final RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

		// Without registration data nothing is sent and no message or navigation follows.
		if(registerDeviceResponse != null){
			final String apiKey = registerDeviceResponse.getApiKey();

			ChangePasswordParams changePasswordParams = new ChangePasswordParams();
			changePasswordParams.setStart(0);
			changePasswordParams.setApiKey(apiKey);
			changePasswordParams.setEndPoint("change_password");
			changePasswordParams.setNewPassword(etNewPassword.getText().toString());
			changePasswordParams.setOldPassword(etOldPassword.getText().toString());
			changePasswordParams.setAccessToken(UserController.getUser(ChangePasswordActivity.this).getAccessToken());

			if (ConnectionController.isInternetConnected(this)) {
				ProgressDialog pd = UIUtils.showProgressDialog(this);
				new ChangePasswordAsyncTask(this, pd) {
					@Override
					public void onResult(HttpResponse<ErrorResponse> response) {
						Log.i(getClass().getSimpleName(), "change password Response " + response.getResult());

						// Both outcomes read the same ErrorResponse type: its alert message on
						// success and its error message otherwise.
						if (response.getResult().equals("success")) {
							UIUtils.showOkAlertDialog(ChangePasswordActivity.this, getString(R.string.password_changed), response.getData().getAlertMessage(), new MaterialDialog.SimpleCallback() {
								@Override
								public void onPositive(MaterialDialog materialDialog) {
									// Confirming the success dialog opens SettingsActivity; only
									// the failure dialog is dismissed explicitly.
									NavigationManager.openActivity(ChangePasswordActivity.this, SettingsActivity.class);
								}
							});
						} else {
							UIUtils.showOkAlertDialog(ChangePasswordActivity.this, getString(R.string.password_not_changed), response.getData().getErrorMessage(), new MaterialDialog.SimpleCallback() {
								@Override
								public void onPositive(MaterialDialog materialDialog) {
									materialDialog.dismiss();
								}
							});
						}
					}
				}.execute(changePasswordParams);
			} else {
				// Offline, a snackbar reports it and the form keeps its entered values for another
				// try.
				UIUtils.showSnackBar(ChangePasswordActivity.this, coordinatorLayout, R.string.no_connection, R.string.ok);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showErrorToast(String msg) {
		// The banner is made visible before its text is set, and both happen in the same UI pass.
		rlToast.setVisibility(View.VISIBLE);
		tvToastNotification.setText(msg);
	}
}
