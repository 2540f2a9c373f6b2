/*
 * Base for the app's background HTTP tasks: each subclass runs one controller call in
 * doInBackground and receives the outcome through onResult on the UI thread. onPostExecute
 * dismisses the caller's progress dialog and then sorts the result. Successful payloads go to
 * onResult, missing responses or data show a connection or general-error toast, and server error
 * codes go to handleErrors. handleErrors maps each code to a screen, a dialog, a re-login flow, an
 * alert or onResult. The result is kept in a field so handleErrors can still forward it.
 */
package asynctasks;

import Controllers.FacebookControllerNew;
import Controllers.GooglePlusController;
import Controllers.UserController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpResponse;

import models.ErrorResponse;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.ComingSoonActivity;
import ui.activity.CountryCheckActivity;
import ui.activity.FailedKnowCountryActivity;
import ui.activity.LoginActivity;
import ui.activity.NotAvailableCountryActivity;
import ui.dialogs.TwitterAuthDialog;

import utils.Constants;

/**
 * Parent class for AsyncTasks This base class must be used for each other
 * AsyncTask used in project
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Supplied by the caller and may be null; it is dismissed in onPostExecute only while context
	 * is an Activity that is not finishing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so handleErrors, which receives only the ErrorResponse, can still pass the full result
	 * to onResult; it is set before handleErrors runs.
	 */
	private Result result;
	/**
	 * Used for strings, toasts and starting screens; several error handlers cast it to Activity,
	 * so those paths need an Activity context.
	 */
	protected Context context;
	/**
	 * When false, an error code with no branch of its own goes to onResult instead of an OK alert;
	 * ChangePasswordAsyncTask, ClaimRewardAsyncTask and DeactivateAccountAsyncTask clear it.
	 */
	protected boolean showErrorDialog = true;

	protected BaseAsyncTask(Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * The cast below is unchecked, so a payload of another type fails only when getErrorCode reads
	 * it, which sends control to the catch block; a result that is not an HttpResponse fails at
	 * the cast itself, leaving response null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		this.result = result;
		// Dismiss is skipped for a finishing activity, and any exception it throws is swallowed so
		// result handling still runs.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		HttpResponse<ErrorResponse> response = null;
		try {
			if (result == null)
				response = null;
			else
				response = (HttpResponse<ErrorResponse>) result;
			// An ErrorResponse whose code is -1 counts as success and goes to onResult on the next
			// branch; any other code, for example 412, goes to handleErrors.
			if (response != null && response.getData() != null && response.getData().getErrorCode() != -1) {
				ErrorResponse errorResponse = response.getData();
				handleErrors(errorResponse);
			} else if (response != null && response.getData() != null) {
				onResult(result);
			} else {
				// Null response or null data: the mission-list flag is cleared, and only if some
				// activity is current a toast is shown, with the no-connection text when the
				// result string is error_connection and the general text otherwise; onResult is
				// not called.
				Utils.setIsGettingMissionList(false);
				if (Utils.getCurrentActivity() != null) {
					if (response != null && response.getResult() != null
							&& response.getResult().equals("error_connection")) {
						UIUtils.showToast(context, context.getResources().getString(R.string.no_connection));
					} else {
						UIUtils.showToast(context, context.getResources().getString(R.string.general_error_msg));
					}
				}
			}

		} catch (ClassCastException e) { // response data is not an ErrorResponse
			// Reached when the payload is not an ErrorResponse: a result string of success sends
			// it to onResult, while any other string ends in the same toasts as above unless the
			// data is an ErrorResponse.
			if (response != null && response.getResult() != null && response.getResult().equals("success")) {
				onResult(result);
			} else {
				if (response != null && ((HttpResponse<?>) response).getData() instanceof ErrorResponse) {
					ErrorResponse errorResponse = response.getData();
					handleErrors(errorResponse);
				} else {
					Utils.setIsGettingMissionList(false);
					if (Utils.getCurrentActivity() != null) {
						if (response != null && response.getResult() != null
								&& response.getResult().equals("error_connection")) {
							UIUtils.showToast(context, context.getResources().getString(R.string.no_connection));
						} else {
							UIUtils.showToast(context, context.getResources().getString(R.string.general_error_msg));
						}
					}
				}
			}

		}

	}

	/**
	 * Called on the UI thread with the unmodified result; it is never called for a null response
	 * or null data, or when handleErrors opens a screen, dialog, alert or login flow instead.
	 */
	public abstract void onResult(Result result);

	/**
	 * Handle errors
	 */
	private void handleErrors(final ErrorResponse errorResponse) {
		Log.v("SolnoVel", "handleErrors " + errorResponse.getErrorCode());
		// Cleared for every error code before dispatch; the cancel buttons of the login dialogs
		// clear it again.
		Utils.setIsLoginRequested(false);
		// Codes are tested in order and the first match wins; a code with no branch falls to the
		// final else.
		int errorCode = errorResponse.getErrorCode();
		// 405 and 406 open the country check screen and skip the rest of the chain.
		if (errorCode == 405
				|| errorCode == Constants.ERROR_CODE_406_BLOCKED_USER) {
			String errorMessage = errorResponse.getErrorMessage();
			openCheckCountryActivity(errorMessage, true);
		}
		else if (errorCode == 707) {
			// 707 opens the coming-soon screen and also finishes the current activity.
			String errorMessage = errorResponse.getErrorMessage();
			openComingSoonActivity(errorMessage, false);
		}

		else if (errorCode == 501) {
			// 501 offers a dialog that sends the user to the app's store listing.
			openGooglePlay(errorResponse);
		}

		else if (errorCode == Constants.ERROR_CODE_409_EMAIL_RELATED_TO_EXISTING_USER) {
			// 409 and 410 share one dialog, whose positive button sets merge for 409 or force for
			// 410 on the stored user and logs in again.
			forceSigninOrMergeAccounts(errorResponse);
		}

		else if (errorCode == 412) {
			// 412 asks the user to log in again through the account type named in the error
			// params.
			socialLogin(errorResponse);
		}

		else if (errorCode == Constants.ERROR_CODE_401_UNAUTHORIZED_REQUEST) {
			// 401 removes the stored user and opens the login screen.
			unauthorizedRequest(errorResponse);
		}

		else if (errorCode == 410) {
			forceSigninOrMergeAccounts(errorResponse);
		}

		else if (errorCode == 430) {
			// 430 opens the not-available-country screen with the server message, while 431 opens
			// its screen without extras.
			openNotAvailableCountryScreen(errorResponse);
		}

		else if (errorCode == 431) {
			openFailedKnowCountryScreen();
		}

		else if (errorCode == 408) {
			// Codes 408, 414, 420, 435, 0, 434 and 407 are passed straight to onResult, leaving
			// the subclass to react to the ErrorResponse.
			onResult(result);
		}

		else if (errorCode == 414) {
			onResult(result);
		}

		else if (errorCode == 420) {
			onResult(result);
		}

		else if (errorCode == 435) {
			onResult(result);
		}

		else if (errorCode == 0) {
			onResult(result);
		}
		
		else if (errorCode == 434) {
			onResult(result);
		}
		
		else if (errorCode == 407) {
			onResult(result);
		} else {
			// For any other code an OK alert with the server message is shown, and onResult is
			// skipped, only when the message is non-empty, showErrorDialog is true and context is
			// an Activity; an empty message, for instance, goes to onResult instead.
			if (errorResponse.getErrorMessage() != null && !errorResponse.getErrorMessage().isEmpty() && showErrorDialog
					&& context instanceof Activity) {
				UIUtils.showOkAlertDialog((Activity) context,
						context.getResources().getString(R.string.solnovel), errorResponse.getErrorMessage(),
						new MaterialDialog.SimpleCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								dialog.dismiss();
							}
						});
			} else {
				onResult(result);
			}
		}
	}

	private void openFailedKnowCountryScreen() {
		NavigationManager.openActivity(context, FailedKnowCountryActivity.class);

	}

	/**
	 * Logout and show login screen
	 */
	private void unauthorizedRequest(final ErrorResponse errorResponse) {
		Log.v("SolnoVel", "unauthorizedRequest" + errorResponse.getErrorCode());
		// The stored user is removed before the login screen opens.
		UserController.removeUser(context);
		NavigationManager.openActivity(context, LoginActivity.class);
	}

	private void openGooglePlay(final ErrorResponse errorResponse) {
		// Casts context to Activity; cancel only dismisses, and the positive button tries the
		// store app's market URI first.
		UIUtils.showOkCancelAlertDialog((Activity) context,
				context.getResources().getString(R.string.take_me_to_paly_store),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.solnovel), errorResponse.getErrorMessage(),
				new MaterialDialog.Callback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.solnovel")));
						} catch (ActivityNotFoundException anfe) {
							// When no activity handles the market scheme, the web listing is
							// opened instead.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id=com.solnovel")));
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				});
	}

	private void openNotAvailableCountryScreen(final ErrorResponse errorResponse) {
		Intent intent = new Intent(context, NotAvailableCountryActivity.class);
		// GetEmail is added only when error params exist, but ErrorMessage is always added, even
		// when it is null.
		if (errorResponse.getErrorParams() != null) {
			intent.putExtra("GetEmail", errorResponse.getErrorParams().isGetEmail());
		}
		intent.putExtra("ErrorMessage", errorResponse.getErrorMessage());
		Log.v("SolnoVel", "Error Message " + errorResponse.getErrorMessage());
		context.startActivity(intent);
	}

	private void forceSigninOrMergeAccounts(final ErrorResponse errorResponse) {
		UIUtils.showOkCancelAlertDialog((Activity) context,
				context.getResources().getString(R.string.solnovel), errorResponse.getErrorMessage(),
				new MaterialDialog.Callback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The merge or force flag is set on the stored user before the user is
						// passed to AuthenticationManager.loginToServer.
						User user = UserController.getUser();
						if (errorResponse.getErrorCode() == Constants.ERROR_CODE_409_EMAIL_RELATED_TO_EXISTING_USER)
							user.setMerge(1);
						else if (errorResponse.getErrorCode() == 410)
							user.setForce(1);
						AuthenticationManager.loginToServer(context, user);
						dialog.dismiss();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
						// Declining clears the login-requested flag again.
						Utils.setIsLoginRequested(false);
					}
				});
	}

	private void socialLogin(final ErrorResponse errorResponse) {
		// No dialog is shown when context is not an Activity or the activity is finishing; the
		// error is then dropped without calling onResult.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				UIUtils.showOkCancelAlertDialog((Activity) context,
						context.getResources().getString(R.string.solnovel), errorResponse.getErrorMessage(),
						new MaterialDialog.Callback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								// Account type 1 starts Facebook login, 2 a Twitter auth dialog
								// that needs a FragmentActivity, 3 Google Plus login; any other
								// value just closes the dialog, and error params must be non-null.
								if (errorResponse.getErrorParams().getAccountType()
										.equals("1")) {
									FacebookControllerNew.getInstance((Activity) context).login();
								} else if (errorResponse.getErrorParams().getAccountType()
										.equals("2")) {
									TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(
											(FragmentActivity) context);
									twitterAuthDialog.show();
								} else if (errorResponse.getErrorParams().getAccountType()
										.equals("3")) {
									GooglePlusController googlePlusController = new GooglePlusController(
											(Activity) context);
									googlePlusController.login();
								}
								dialog.dismiss();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								dialog.dismiss();
								Utils.setIsLoginRequested(false);
							}
						});
			}
		}

	}

	private void openCheckCountryActivity(String errorMessage, boolean isBlockedDevice) {
		// Used for codes 405 and 406, always with IsBlockedDevice true; ErrorMessage is added only
		// when non-null.
		Intent intent = new Intent(context, CountryCheckActivity.class);
		if (errorMessage != null) {
			intent.putExtra("ErrorMessage", errorMessage);
		}
		intent.putExtra("IsBlockedDevice", isBlockedDevice);
		context.startActivity(intent);
	}

	private void openComingSoonActivity(String errorMessage, boolean isBlockedDevice) {
		// Used only for 707, with IsBlockedDevice false; after the screen starts, context is cast
		// to Activity and finished.
		Intent intent = new Intent(context, ComingSoonActivity.class);
		if (errorMessage != null) {
			intent.putExtra("ErrorMessage", errorMessage);
		}
		intent.putExtra("IsBlockedDevice", isBlockedDevice);
		context.startActivity(intent);
		((Activity) context).finish();
	}
}
