/*
 * Lets the user verify email, mobile number, government ID and business card from one screen.
 * onCreate reads three optional extras (status codes, Micro texts and switches that decide which
 * rows show), binds the views, picks fonts by language and fills in each row's status. Taps go
 * through onClick: email sends a request at once, mobile opens another screen, and the two ID rows
 * first pass a camera and storage permission check, then a confirm dialog, then a camera capture
 * into one fixed internal file. onActivityResult re-encodes that photo, uploads its path with an
 * async task and marks the row pending. The fields pathPhoto and userImg carry the photo location
 * from the dialog callback to the result handler.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asynctasks.VerifyBusinessCardAsyncTask;
import asynctasks.VerifyEmailAsyncTask;
import asynctasks.VerifyGovernmentIDAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.UpdateSettingsParams;
import models.UserVerification;
import models.UserVerificationMicros;
import models.UserVerificationSwitches;
import models.VerifyResponse;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

@RuntimePermissions
public class UserVerificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views for the header and the four rows. Each row has a title, a Micro text filled from the
     * extras or the server reply, and a VerStatus label.
     */
    private TextView tvEmailTitle, tvEmailMicro, tvMobileTitle, tvMobileMicro, tvBusinessCardTitle,
            tvBusinessCardMicro, tvBusinessCardVerStatus, tvGovIdTitle, tvGovernmentMicro,
            tvGovVerStatus, tvMobileVerStatus, tvEmailVerStatus, tvUserVerificationTitle,
            tvUserVerificationHint, tvUserVerificationHint2;

    /**
     * Row containers. They are the click targets, and their enabled state decides whether a tap
     * still reaches onClick.
     */
    private LinearLayout llEmail, llMobileNumber, llGovernmentId, llBusinessCard;
    private ImageView ivBack;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Per-row status codes (0, 1 or 2) from the extra userVerificationList. The field stays null
     * if the extra is absent, and populateData then leaves the status labels as laid out.
     */
    private UserVerification userVerification;
    /**
     * Micro texts for the rows. When this is null, populateData keeps the texts from the layout.
     */
    private UserVerificationMicros userVerificationMicros;
    /**
     * Visibility switches for the rows. When this is null, initLayout leaves all four rows at
     * their layout visibility.
     */
    private UserVerificationSwitches userVerificationSwitches;
    /**
     * Subfolder and file name under getFilesDir(). Both capture flows and onActivityResult build
     * the photo path from these two constants alone, so a recreated activity can find the photo
     * again.
     */
    private static final String PHOTOS = "photos";
    private static final String FILENAME = "solnovel.jpeg";
    /**
     * Every URI in this class is built with this one authority. The URI handed to the camera and
     * the one read back in onActivityResult therefore resolve to the same file.
     */
    public static final String AUTHORITY = "com.solnovel.provider";
    /**
     * Request codes for startActivityForResult, checked in onActivityResult. For example, 111
     * leads to verifyGovId and 110 to verifyBusinessCard; any other code is ignored there.
     */
    private static final int BUSINESS_CARD_CAPTURE = 110, GOV_ID_CAPTURE = 111;
    /**
     * Target file of the current capture, set in the dialog callbacks. It is null after the
     * activity is recreated, and onActivityResult then rebuilds it.
     */
    File pathPhoto;
    /**
     * Absolute path of pathPhoto. imageCapturedAction writes the re-encoded JPEG here and returns
     * this path as the upload value.
     */
    private String userImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);

        // Each extra is read only when present. A missing extra leaves its field null, and
        // initLayout and populateData check for null before using it.
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("userVerificationList"))
            userVerification = (UserVerification) intent.getExtras().get("userVerificationList");
        if (intent.getExtras() != null && intent.getExtras().containsKey("userVerificationMicros"))
            userVerificationMicros = (UserVerificationMicros) intent.getExtras().get("userVerificationMicros");
        if (intent.getExtras() != null && intent.getExtras().containsKey("userVerificationSwitches"))
            userVerificationSwitches = (UserVerificationSwitches) intent.getExtras().get("userVerificationSwitches");
        // Order matters here. initLayout needs userVerificationSwitches already read, and it must
        // find the views before setFonts and populateData touch them.
        initLayout();
        setFonts();
        populateData();

    }

    private void setColors() {
        tvUserVerificationTitle.setTextColor(getResources().getColor(R.color.white));
        tvEmailTitle.setTextColor(getResources().getColor(R.color.black_222222));

        tvUserVerificationHint.setTextColor(getResources().getColor(R.color.black_222222));
        tvUserVerificationHint2.setTextColor(getResources().getColor(R.color.black_222222));

        tvEmailMicro.setTextColor(getResources().getColor(R.color.gray));
        tvEmailVerStatus.setTextColor(getResources().getColor(R.color.cyan));

        tvMobileTitle.setTextColor(getResources().getColor(R.color.black_222222));
        tvMobileMicro.setTextColor(getResources().getColor(R.color.gray));
        tvMobileVerStatus.setTextColor(getResources().getColor(R.color.cyan));

        tvGovIdTitle.setTextColor(getResources().getColor(R.color.black_222222));
        tvGovernmentMicro.setTextColor(getResources().getColor(R.color.gray));
        tvGovVerStatus.setTextColor(getResources().getColor(R.color.cyan));

        tvBusinessCardTitle.setTextColor(getResources().getColor(R.color.black_222222));
        tvBusinessCardMicro.setTextColor(getResources().getColor(R.color.gray));
        tvBusinessCardVerStatus.setTextColor(getResources().getColor(R.color.cyan));
    }

    /**
     * Picks typefaces by UI language. Arabic gets ARABIC_LIGHT for the header and Micro texts and
     * ARABIC_MEDIUM for titles and status labels; any other language gets NEWS and MEDIUM in the
     * same places.
     */
    private void setFonts() {
        // Only the language part of the locale is compared, so any Arabic region, such as ar_EG,
        // takes the Arabic branch.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvUserVerificationHint.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvUserVerificationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvUserVerificationHint2.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

            tvEmailTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvEmailVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvMobileTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvMobileVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvBusinessCardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvBusinessCardVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvGovIdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvGovVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvEmailMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvMobileMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvBusinessCardMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvGovernmentMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

        } else {
            tvUserVerificationHint.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvUserVerificationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvUserVerificationHint2.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

            tvEmailTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvEmailVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvMobileTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvMobileVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvBusinessCardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvBusinessCardVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvGovIdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvGovVerStatus.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvEmailMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvMobileMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvBusinessCardMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvGovernmentMicro.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

        }

    }


    /**
     * Binds every view field and registers this activity as the click listener for the back button
     * and the four rows, so every tap on them goes to onClick.
     */
    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvUserVerificationTitle = (TextView) findViewById(R.id.tvUserVerificationTitle);
        tvUserVerificationHint = (TextView) findViewById(R.id.tvUserVerificationHint);
        tvUserVerificationHint2 = (TextView) findViewById(R.id.tvUserVerificationHint2);
        tvEmailTitle = (TextView) findViewById(R.id.tvEmailTitle);
        tvEmailMicro = (TextView) findViewById(R.id.tvEmailMicro);
        tvEmailVerStatus = (TextView) findViewById(R.id.tvEmailVerStatus);
        tvMobileTitle = (TextView) findViewById(R.id.tvMobileTitle);
        tvMobileMicro = (TextView) findViewById(R.id.tvMobileMicro);
        tvMobileVerStatus = (TextView) findViewById(R.id.tvMobileVerStatus);
        tvBusinessCardTitle = (TextView) findViewById(R.id.tvBusinessCardTitle);
        tvBusinessCardMicro = (TextView) findViewById(R.id.tvBusinessCardMicro);
        tvBusinessCardVerStatus = (TextView) findViewById(R.id.tvBusinessCardVerStatus);
        tvGovIdTitle = (TextView) findViewById(R.id.tvGovIdTitle);
        tvGovernmentMicro = (TextView) findViewById(R.id.tvGovernmentMicro);
        tvGovVerStatus = (TextView) findViewById(R.id.tvGovVerStatus);

        llEmail = (LinearLayout) findViewById(R.id.llEmail);
        llEmail.setOnClickListener(this);
        llMobileNumber = (LinearLayout) findViewById(R.id.llMobileNumber);
        llMobileNumber.setOnClickListener(this);
        llGovernmentId = (LinearLayout) findViewById(R.id.llGovernmentId);
        llGovernmentId.setOnClickListener(this);
        llBusinessCard = (LinearLayout) findViewById(R.id.llBusinessCard);
        llBusinessCard.setOnClickListener(this);

        // Each row is shown, or set to GONE so it takes no space, according to its switch.
        if (userVerificationSwitches != null) {
            if (userVerificationSwitches.isEmail()) {
                llEmail.setVisibility(View.VISIBLE);
            } else {
                llEmail.setVisibility(View.GONE);
            }
            if (userVerificationSwitches.isMobile()) {
                llMobileNumber.setVisibility(View.VISIBLE);
            } else {
                llMobileNumber.setVisibility(View.GONE);
            }
            if (userVerificationSwitches.isBusinessCard()) {
                llBusinessCard.setVisibility(View.VISIBLE);
            } else {
                llBusinessCard.setVisibility(View.GONE);
            }
            if (userVerificationSwitches.isGovernmentId()) {
                llGovernmentId.setVisibility(View.VISIBLE);
            } else {
                llGovernmentId.setVisibility(View.GONE);
            }
        }
    }


    private void populateData() {
        // Micro texts come from the passed-in data. Without them, the texts from the layout stay.
        if (userVerificationMicros != null) {
            tvEmailMicro.setText(userVerificationMicros.getEmail());
            tvMobileMicro.setText(userVerificationMicros.getMobile());
            tvBusinessCardMicro.setText(userVerificationMicros.getBusinessCard());
            tvGovernmentMicro.setText(userVerificationMicros.getGovernmentId());
        }
        // status values: 1 = verified, 0 = not verified, 2 = pending
        if (userVerification != null) {
            // A verified email disables its row. A disabled view does not perform clicks, so
            // onClick is not reached and no second verify_email request is sent.
            if (userVerification.isEmail() == 1) {
                tvEmailVerStatus.setText(getString(R.string.verified));
                tvEmailVerStatus.setTextColor(getResources().getColor(R.color.cyan));
                llEmail.setEnabled(false);
            } else if (userVerification.isEmail() == 0) {
                tvEmailVerStatus.setText(getString(R.string.verify_me));
                tvEmailVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            } else if (userVerification.isEmail() == 2) {
                tvEmailVerStatus.setText(getString(R.string.pending));
                tvEmailVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            }
            // The mobile row is never disabled here. In every state a tap opens
            // MobileVerificationActivity, and only the label text and color change.
            if (userVerification.isMobile() == 1) {
                tvMobileVerStatus.setText(getString(R.string.verified));
                tvMobileVerStatus.setTextColor(getResources().getColor(R.color.cyan));
            } else if (userVerification.isMobile() == 0) {
                tvMobileVerStatus.setText(getString(R.string.verify_me));
                tvMobileVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            } else if (userVerification.isMobile() == 2) {
                tvMobileVerStatus.setText(getString(R.string.pending));
                tvMobileVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            }
            // The business card and government ID rows are disabled while pending (2), the same
            // state that verifyBusinessCard and verifyGovId set after a successful upload. A code
            // outside 0 to 2 leaves the label as laid out.
            if (userVerification.isBusinessCard() == 1) {
                tvBusinessCardVerStatus.setText(getString(R.string.verified));
                tvBusinessCardVerStatus.setTextColor(getResources().getColor(R.color.cyan));
            } else if (userVerification.isBusinessCard() == 0) {
                tvBusinessCardVerStatus.setText(getString(R.string.verify_me));
                tvBusinessCardVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            } else if (userVerification.isBusinessCard() == 2) {
                tvBusinessCardVerStatus.setText(getString(R.string.pending));
                tvBusinessCardVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
                llBusinessCard.setEnabled(false);
            }
            if (userVerification.isGovernmentId() == 1) {
                tvGovVerStatus.setText(getString(R.string.verified));
                tvGovVerStatus.setTextColor(getResources().getColor(R.color.cyan));
            } else if (userVerification.isGovernmentId() == 0) {
                tvGovVerStatus.setText(getString(R.string.verify_me));
                tvGovVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
            } else if (userVerification.isGovernmentId() == 2) {
                tvGovVerStatus.setText(getString(R.string.pending));
                tvGovVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
                llGovernmentId.setEnabled(false);
            }

        }
    }

    /**
     * Dispatches by view id. The ID rows call the dispatcher's WithCheck methods instead of the
     * dialogs, so camera and storage permission are checked or requested first; if both are
     * already granted, the dialog opens at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llEmail:
                verifyEmail();
                break;
            case R.id.llMobileNumber:
                openVerifyMobileActivity();
                break;
            case R.id.llGovernmentId:
                UserVerificationActivityPermissionsDispatcher.openVerifyGovIdDialogWithCheck(this);
                break;
            case R.id.llBusinessCard:
                UserVerificationActivityPermissionsDispatcher.openVerifyBusinessCardDialogWithCheck(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs only once camera and storage permission are held. It asks for confirmation. On OK it
     * prepares the photo file, builds an ACTION_IMAGE_CAPTURE intent that writes to it through a
     * FileProvider content URI, grants the camera app write access to that URI and starts the
     * camera with GOV_ID_CAPTURE. Cancel only dismisses the dialog.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void openVerifyGovIdDialog() {
        UIUtils.showOkCancelAlertDialog(this, getString(R.string.ok),
                getString(R.string.cancel), getString(R.string.task_spotting), getString(R.string.verify_gov_id_msg), new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Both capture flows write to the one file photos/solnovel.jpeg under
                        // internal storage. An old file is deleted so a stale photo is never read
                        // back as the new capture. Otherwise the photos folder is created so the
                        // camera app can write there. getUriForFile throws if AUTHORITY and this
                        // folder do not match a FileProvider path configuration.
                        pathPhoto = new File(new File(getFilesDir(), PHOTOS), FILENAME);
                        if (pathPhoto.exists()) {
                            pathPhoto.delete();
                        } else {
                            pathPhoto.getParentFile().mkdirs();
                        }

                        // Saved in fields because onActivityResult and imageCapturedAction find
                        // the photo through these fields, not through the Intent returned by the
                        // camera.
                        userImg = pathPhoto.getAbsolutePath();
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri outputUri = FileProvider.getUriForFile(UserVerificationActivity.this, AUTHORITY, pathPhoto);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        // The camera app needs write access to a content URI it does not own. From
                        // Lollipop the platform copies EXTRA_OUTPUT of ACTION_IMAGE_CAPTURE into
                        // the intent's ClipData, so the flag alone covers it. From Jelly Bean to
                        // KitKat the ClipData is set by hand. Before that, write access is granted
                        // to each package that can handle the intent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", outputUri);
                            i.setClipData(clip);
                            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                        // If no camera app exists, a toast is shown and finish() closes this whole
                        // screen, not just the dialog.
                        try {
                            startActivityForResult(i, GOV_ID_CAPTURE);
                        } catch (ActivityNotFoundException e) {
                            // No Activity can handle this Intent
                            Toast.makeText(UserVerificationActivity.this, "Camera not available", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same flow as openVerifyGovIdDialog, with BUSINESS_CARD_CAPTURE as the request code. It uses
     * the same permission set, so the same handlers apply.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void openVerifyBusinessCardDialog() {
        UIUtils.showOkCancelAlertDialog(this, getString(R.string.ok),
                getString(R.string.cancel), getString(R.string.task_spotting), getString(R.string.verify_gov_id_msg), new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {

                        // Uses the same file as the government ID flow, so only the latest capture
                        // of either kind exists at any time.
                        pathPhoto = new File(new File(getFilesDir(), PHOTOS), FILENAME);
                        if (pathPhoto.exists()) {
                            pathPhoto.delete();
                        } else {
                            pathPhoto.getParentFile().mkdirs();
                        }

                        userImg = pathPhoto.getAbsolutePath();
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri outputUri = FileProvider.getUriForFile(UserVerificationActivity.this, AUTHORITY, pathPhoto);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", outputUri);
                            i.setClipData(clip);
                            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                        try {
                            startActivityForResult(i, BUSINESS_CARD_CAPTURE);
                        } catch (ActivityNotFoundException e) {
                            // No Activity can handle this Intent
                            Toast.makeText(UserVerificationActivity.this, "Camera not available", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Started with startActivity and no extras, so no result comes back to onActivityResult from
     * this screen.
     */
    private void openVerifyMobileActivity() {
        Intent intent = new Intent(this, MobileVerificationActivity.class);
        startActivity(intent);
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture uploads nothing. Example: the camera returns
     * OK for request 110. The photo path is turned back into a FileProvider URI,
     * imageCapturedAction re-encodes the photo, and verifyBusinessCard uploads the returned path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("SolnoVel", "UserVerification onActivityResult");
        if (resultCode == RESULT_OK) {
            // pathPhoto is null when the activity was recreated while the camera app was open. The
            // path is fixed, so it and userImg can be rebuilt from PHOTOS and FILENAME.
            if (pathPhoto == null) {
                pathPhoto = new File(new File(getFilesDir(), PHOTOS), FILENAME);
                userImg = pathPhoto.getAbsolutePath();
            }
            String filePath;
            if (requestCode == BUSINESS_CARD_CAPTURE) {
                Uri outputUri = FileProvider.getUriForFile(this, AUTHORITY, pathPhoto);
                filePath = imageCapturedAction(outputUri);
                // A null path means reading or re-encoding failed. In that case nothing is
                // uploaded and no message is shown.
                if (filePath != null)
                    verifyBusinessCard(filePath);
            } else if (requestCode == GOV_ID_CAPTURE) {
                Uri outputUri = FileProvider.getUriForFile(this, AUTHORITY, pathPhoto);
                filePath = imageCapturedAction(outputUri);
                if (filePath != null)
                    verifyGovId(filePath);
            }
        }
    }

    /**
     * Opens the captured file through the content resolver, decodes it to a bitmap and writes it
     * back as a JPEG at quality 90 to userImg, overwriting the camera's file. The whole image is
     * decoded before the output stream truncates the file, which is what lets it read and write
     * the same path. It returns userImg on success and null on any exception, including a file
     * that cannot be decoded: decodeStream then returns null and the compress call throws.
     */
    private String imageCapturedAction(Uri data) {
        String s = null;
        InputStream is = null;
        FileOutputStream fout = null;
        try {
            is = getContentResolver().openInputStream(data);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            File outputFile = new File(userImg);

            // Rebuilding the File keeps the same path string, so userImg still names the file that
            // pathPhoto points to.
            userImg = outputFile.getPath();

            fout = new FileOutputStream(userImg);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

            fout.flush();

            // Closed here so the write is complete before the path is returned. The second close
            // in finally has no further effect on a FileOutputStream that is already closed.
            fout.close();
            s = userImg;
        } catch (Exception e) {
        } finally {
            closeQuietly(is);
            closeQuietly(fout);
        }

        return s;
    }

    /**
     * Closes a stream, skipping null and ignoring IOException, so cleanup in a finally block
     * cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Sends the saved photo path to the verify_business_card endpoint through
     * VerifyBusinessCardAsyncTask. It needs stored device registration data for the API key and
     * returns silently without it. Without a connection it shows a snackbar and sends no request.
     */
    private void verifyBusinessCard(String path) {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            // start is always 0, value carries the local file path, and the access token comes
            // from the stored user.
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("verify_business_card");
            updateSettingsParams.setValue(path);
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new VerifyBusinessCardAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<VerifyResponse> response) {
                        // On success, and only while this activity is not finishing, it shows the
                        // server's alert message and sets the row to pending, disabled and with
                        // the new Micro text, matching code 2 in populateData. Any other result
                        // shows nothing.
                        if (response.getResult().equals("success") && (!isFinishing())) {
                            UIUtils.showOkAlertDialog(UserVerificationActivity.this,
                                    getString(R.string.task_spotting),
                                    response.getData().getAlertMessage(),
                                    new MaterialDialog.SimpleCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            tvBusinessCardVerStatus.setText(getString(R.string.pending));
                            tvBusinessCardVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
                            tvBusinessCardMicro.setText(response.getData().getMicroText());
                            llBusinessCard.setEnabled(false);
                        }

                    }
                }.execute(updateSettingsParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * Builds the same request as verifyBusinessCard, with the verify_gov_id endpoint, but its
     * result handler also covers failure. A null response is ignored; a non-success result shows
     * the server's error message, or general_error_msg when that message is null.
     */
    private void verifyGovId(String path) {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("verify_gov_id");
            updateSettingsParams.setValue(path);
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new VerifyGovernmentIDAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<VerifyResponse> response) {
                        if (response != null) {
                            if (response.getResult().equals("success")) {
                                // Success shows the alert, makes the Micro text and status label
                                // visible and sets the pending, disabled state, matching code 2 in
                                // populateData.
                                tvGovernmentMicro.setText(response.getData().getMicroText());
                                tvGovernmentMicro.setVisibility(View.VISIBLE);
                                UIUtils.showOkAlertDialog(UserVerificationActivity.this,
                                        getString(R.string.task_spotting),
                                        response.getData().getAlertMessage(),
                                        new MaterialDialog.SimpleCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });

                                tvGovVerStatus.setText(getString(R.string.pending));
                                tvGovVerStatus.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
                                tvGovVerStatus.setVisibility(View.VISIBLE);

                                llGovernmentId.setEnabled(false);
                                tvGovernmentMicro.setText(response.getData().getMicroText());
                            } else {
                                String errorMessage = response.getData().getErrorMessage();
                                if (errorMessage == null)
                                    errorMessage = getString(R.string.general_error_msg);
                                UIUtils.showOkAlertDialog(UserVerificationActivity.this,
                                        getString(R.string.task_spotting),
                                        errorMessage,
                                        new MaterialDialog.Callback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {

                                            }
                                        });
                            }
                        }


                    }
                }.execute(updateSettingsParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * Posts a verify_email request with no value, since nothing is uploaded. On success only the
     * server's alert message is shown; the email label and row keep their state. An
     * UpdateSettingsParams is built but held as RequestParams, which is the type passed to
     * VerifyEmailAsyncTask.
     */
    private void verifyEmail() {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams requestParams = new UpdateSettingsParams();
            requestParams.setStart(0);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("verify_email");
            requestParams.setAccessToken(UserController.getUser(this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new VerifyEmailAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> response) {
                        Log.i(getClass().getSimpleName(), "response " + response.getResult());
                        if (response.getResult().equals("success"))
                            UIUtils.showOkAlertDialog(UserVerificationActivity.this,
                                    getString(R.string.task_spotting),
                                    response.getData().getAlertMessage(),
                                    new MaterialDialog.SimpleCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                    }
                }.execute(requestParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * Hands the permission result to the dispatcher. It then calls the waiting dialog method if
     * every permission was granted, or one of the handlers below otherwise. Without this step, a
     * tap that raised a permission prompt would never open its dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UserVerificationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A plain denial shows nothing. Tapping the row again runs the check again.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    /**
     * After "never ask again", shows the camera permission text from the stored device
     * registration data. This is the same text the rationale handler shows.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(UserVerificationActivity.this, DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getCamera());
    }

    /**
     * Called before permission is requested again after an earlier denial. It shows the camera
     * message taken from the stored device registration data.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest permissionRequest) {
        UIUtils.onPermissionShowRationale(UserVerificationActivity.this, DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getCamera());
    }

}
