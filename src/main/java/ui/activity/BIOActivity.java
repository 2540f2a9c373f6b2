/*
 * Shows and edits the signed-in user's bio. On creation it fetches the bio from the "bio"
 * endpoint, fills the form, and keeps each list field both as display text and as an id in the
 * shared BIOParams object. Saving sends those values back with the "update" operation. The
 * residence, nationality, language, education, occupation and income fields all open one shared
 * AutoCompleteTextDialog, and the requestCode field records which field opened it so onDismiss can
 * route the result. The picture comes from the camera, written to an app-private file through a
 * FileProvider, or from the gallery; camera photos are resized and rotated before upload. Date of
 * birth uses a calendar picker guarded by the isDateShowed flag.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asynctasks.BIODetailsAsyncTask;
import asynctasks.UpdateBIODetailsAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.squareup.picasso.MemoryPolicy;
import com.solnovel.R;

import de.hdodenhof.circleimageview.CircleImageView;

import hirondelle.date4j.DateTime;

import http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import manager.CircleTransform;
import manager.PicassoManager;

import models.BIOParams;
import models.BIOResponse;
import models.ErrorResponse;
import models.HolderItem;
import models.RegisterDeviceResponse;
import models.RequestParams;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.AutoCompleteTextDialog;

import utils.CoreUtils;

/**
 * Camera, storage and location permissions go through the PermissionsDispatcher library. Its
 * dispatcher class checks or requests the permissions before calling the annotated methods, and it
 * needs the forwarding in onRequestPermissionsResult to finish a request.
 */
@RuntimePermissions
public class BIOActivity extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener, DialogInterface.OnDismissListener, CalendarDatePickerDialog.OnDateSetListener, CalendarDatePickerDialog.OnDismissListener, DialogInterface.OnCancelListener {
    /**
     * getUriForFile is called with this authority both when the camera is launched and when its
     * result is read. It must match the FileProvider authority the app declares, or getUriForFile
     * throws.
     */
    public static final String AUTHORITY = "com.solnovel.provider";
    /**
     * Every camera capture goes to this one file under the "photos" folder of the app's internal
     * files directory, so a new capture replaces the previous one.
     */
    private static final String FILENAME = "solnovel.jpeg";
    private static final String PHOTOS = "photos";
    /**
     * SELECT_FILE and REQUEST_CAMERA are real activity request codes checked in onActivityResult.
     * The auto-complete codes below are never passed to startActivityForResult; they are only
     * stored in the requestCode field and compared in onDismiss.
     */
    private static final int SELECT_FILE = 101;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_LANGUAGE_AUTO_COMPLETE = 103;
    private static final int REQUEST_OCCUPATION_AUTO_COMPLETE = 105;
    private static final int REQUEST_EDUCATION_AUTO_COMPLETE = 102;
    private static final int REQUEST_INCOME_AUTO_COMPLETE = 104;
    private static final int REQUEST_NATIONALITY_AUTO_COMPLETE = 106;
    private static final int REQUEST_RESIDENCY_AUTO_COMPLETE = 107;
    /**
     * Upper bound in pixels for both sides of a captured photo; see getResizedBitmap.
     */
    private static final int MAX_DIMENSTION = 1024;
    /**
     * Set only when "Take Photo" is chosen. While it is null, onActivityResult ignores camera
     * results.
     */
    File pathPhoto;
    private String selectedResidencyId;
    /**
     * Passed as the start value of both the fetch and the update requests.
     */
    private final int START_INDEX = 0;
    private SwipeRefreshLayout srlBioDetails;
    private ImageView ivBack, ivMaleChecked, ivFemaleChecked, ivUpdateBIO;
    private TextView tvBioPercentage,
            tvBioPercentageLabel,
            tvWhyTitle,
            tvWhyDetails,
            tvNameTitle,
            tvMailTitle,
            tvDOBTitle,
            tvGenderTitle,
            tvResidenceTitle,
            tvToastNotification,
            tvLanguagesTitle,
            tvEducationTitle,
            tvOccupationTitle,
            tvEmployerTitle,
            tvIncomeTitle,
            tvNationalityTitle;
    /**
     * The option lists stay null until the first successful fetch fills them in populateBioData. A
     * null list stops its dialog from opening and its result from being applied, and
     * updateBioDetails sends nothing until the country, education, income and occupation lists are
     * all loaded.
     */
    private ArrayList<HolderItem> countriesList;
    private ArrayList<HolderItem> occupationsList;
    private ArrayList<HolderItem> educationList;
    private ArrayList<HolderItem> incomeList;
    /**
     * One dialog instance serves every list field. Its arguments are replaced before each show and
     * read back in onDismiss.
     */
    private AutoCompleteTextDialog autoCompleteTextDialog;
    private EditText etFirstName, etLastName, etMail, etDOB, etResidence, etLanguages, etEducation, etEmployer, etIncome, etOccupation, etNationality;
    private ScrollView svBioDetails;
    /**
     * True only for a swipe refresh. The fetch and save paths then skip the modal progress dialog
     * because the swipe spinner already shows progress. The save button resets it to false.
     */
    private boolean isPullToRefresh = false;
    private RelativeLayout rlFemale, rlMale, rlToast;
    /**
     * Records which list field opened the shared dialog so that onDismiss knows which selection
     * helper to run. It is a field, not the parameter of the same name in onActivityResult.
     */
    private int requestCode;
    private ArrayList<HolderItem> languagesList;
    private ArrayList<HolderItem> nationalitiesList;
    private CalendarDatePickerDialog calendarDatePickerDialog;
    /**
     * Set from the server value in populateBioData or from the picker in onDateSet. It is
     * formatted as yyyy-MM-dd only when the bio is saved.
     */
    private Date selectedDOB;
    /**
     * One parameter object, created in initLayout and reused. Server data, dialog picks and the
     * save step all write into it, so a value set earlier stays until it is overwritten.
     */
    private BIOParams bioParams;
    private TextView tvMaleLabel;
    private TextView tvFemaleLabel;
    /**
     * Comma-separated language ids exactly as the server returned them, for example "3,7".
     * languageItemSelected reuses them when the dialog reports "cleared".
     */
    private String selectedLanguageIds;
    /**
     * Comma-separated language names shown in etLanguages and passed to the dialog as the
     * preselection. It starts as an empty string, so it is always non-null when the dialog opens.
     */
    private String selectedLanguages = "";
    private String selectedNationality;
    private String selectedNationalityId;
    private String selectedOccupation;
    private String selectedOccupationId;
    private String selectedIncome;
    private String selectedResidency;
    private String selectedIncomeId;
    private String selectedEducation;
    private String selectedEducationId;
    private TextView tvBioTitle;
    private CircleImageView ivUserPic;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivCloseToast;
    /**
     * Local file path of the picture to upload. It stays null until a photo is taken or picked and
     * is sent as is on save.
     */
    private String userImg;
    /**
     * True while the date picker is open, so repeated taps on the date field cannot stack pickers.
     * onDateSet, onDismiss() and onCancel clear it.
     */
    private boolean isDateShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up in initLayout before setFonts and the fetch touch them. The
        // fetch runs last, so its result lands on a fully set-up screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);

        initLayout();

        // setFonts runs only here, before any data arrive. The ASCII-based typeface choices for
        // the input fields therefore depend on the text the fields hold at creation.
        setFonts();

        autoCompleteTextDialog = new AutoCompleteTextDialog(this);
        // The activity is the dismiss listener, so every close of the list dialog goes through
        // onDismiss(DialogInterface), which applies the selection.
        autoCompleteTextDialog.setOnDismissListener(this);

        handleDeepLink();

        getBIOData(START_INDEX);
    }

    /**
     * Reached through the dispatcher when the residence field is tapped. It runs only once both
     * location permissions are granted, and then calls the base activity's getLocation.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void getLocationPermission() {
        getLocation();
    }

    private void setColors() {
        tvBioTitle.setTextColor(getResources().getColor(R.color.white));
        tvBioPercentage.setTextColor(getResources().getColor(R.color.white));
        tvBioPercentageLabel.setTextColor(getResources().getColor(R.color.white_reward_cash_bal));
        tvWhyTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvWhyDetails.setTextColor(getResources().getColor(R.color.gray_99999));
        tvNameTitle.setTextColor(getResources().getColor(R.color.cyan));

        etFirstName.setTextColor(getResources().getColor(R.color.dark_gray));
        etFirstName.setHintTextColor(getResources().getColor(R.color.gray_hint));

        etLastName.setTextColor(getResources().getColor(R.color.dark_gray));
        etLastName.setHintTextColor(getResources().getColor(R.color.gray_hint));

        tvMaleLabel.setTextColor(getResources().getColor(R.color.dark_gray));
        tvFemaleLabel.setTextColor(getResources().getColor(R.color.dark_gray));

        etMail.setTextColor(getResources().getColor(R.color.dark_gray));
        etMail.setHintTextColor(getResources().getColor(R.color.gray_hint));

        etLanguages.setTextColor(getResources().getColor(R.color.dark_gray));
        etLanguages.setHintTextColor(getResources().getColor(R.color.gray_hint));

        tvMailTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvResidenceTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvEmployerTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvDOBTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvGenderTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvNationalityTitle.setTextColor(getResources().getColor(R.color.cyan));

        etNationality.setTextColor(getResources().getColor(R.color.dark_gray));
        etNationality.setHintTextColor(getResources().getColor(R.color.gray_hint));

        etNationality.setTextColor(getResources().getColor(R.color.cyan));

        etResidence.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etResidence.setTextColor(getResources().getColor(R.color.dark_gray));


        etEducation.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etEducation.setTextColor(getResources().getColor(R.color.dark_gray));

        etOccupation.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etOccupation.setTextColor(getResources().getColor(R.color.dark_gray));

        etEmployer.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etEmployer.setTextColor(getResources().getColor(R.color.dark_gray));

        etIncome.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etIncome.setTextColor(getResources().getColor(R.color.dark_gray));

        tvLanguagesTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvEducationTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvOccupationTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvOccupationTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvIncomeTitle.setTextColor(getResources().getColor(R.color.cyan));

        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * If the activity was opened from a link, the URI is stored as the current deep link. The
     * launch intent is logged only when the device is online.
     */
    private void handleDeepLink() {
        Uri uri = getIntent().getData();

        if (uri != null) {
            Utils.setCurrentDeepLink(uri.toString());
        }

        if (ConnectionController.isInternetConnected(this))
            Utils.checkAndSaveLog(this, getIntent());
    }

    private void setFonts() {
        // With an Arabic locale all headings use the Arabic typefaces; otherwise they use the
        // Latin set, with THIN, MEDIUM, BOLD and NEWS by role.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBioPercentage.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvBioPercentageLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvWhyTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvWhyDetails.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvNameTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvMailTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvDOBTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvGenderTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvNationalityTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvResidenceTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvLanguagesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvEducationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvOccupationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvEmployerTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvIncomeTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvMaleLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvFemaleLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvBioPercentage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvBioPercentageLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvWhyTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvWhyDetails.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvNameTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvMailTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvDOBTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvGenderTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvNationalityTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvResidenceTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvLanguagesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvEducationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvOccupationTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvEmployerTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvIncomeTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));

            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvMaleLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvFemaleLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        // The email field always uses the Latin typeface, whatever the locale.
        etMail.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

        // Each input field picks its typeface from its own content: ASCII text gets NEWS, anything
        // else gets ARABIC_LIGHT. The choice is made only once, when this method runs.
        if (Utils.isAscii(etEducation.getText().toString())) {
            etEducation.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etEducation.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etEmployer.getText().toString())) {
            etEmployer.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etEmployer.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etIncome.getText().toString())) {
            etIncome.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etIncome.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etLanguages.getText().toString())) {
            etLanguages.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etLanguages.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etOccupation.getText().toString())) {
            etOccupation.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etOccupation.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etNationality.getText().toString())) {
            etNationality.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etNationality.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etResidence.getText().toString())) {
            etResidence.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etResidence.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvToastNotification.getText().toString())) {
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etDOB.getText().toString())) {
            etDOB.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etDOB.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(etFirstName.getText().toString())) {
            etFirstName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etFirstName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(etLastName.getText().toString())) {
            etLastName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etLastName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout() {
        bioParams = new BIOParams();

        // bioParams is created first because updateGender and the selection helpers write into it
        // as soon as the user interacts.
        ivUpdateBIO = (ImageView) findViewById(R.id.ivUpdateBIO);
        ivUpdateBIO.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        rlMale = (RelativeLayout) findViewById(R.id.rlMale);
        rlMale.setOnClickListener(this);

        rlFemale = (RelativeLayout) findViewById(R.id.rlFemale);
        rlFemale.setOnClickListener(this);

        srlBioDetails = (SwipeRefreshLayout) findViewById(R.id.srlBioDetails);
        srlBioDetails.setColorSchemeColors(getResources().getColor(R.color.cyan),
                getResources().getColor(R.color.cyan));
        // Pull-to-refresh starts disabled. getBIOData enables it after starting the first fetch,
        // and the scroll listener below then toggles it.
        srlBioDetails.setEnabled(false);
        srlBioDetails.setOnRefreshListener(this);

        ivUserPic = (CircleImageView) findViewById(R.id.ivUserPic);
        ivUserPic.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvBioPercentage = (TextView) findViewById(R.id.tvBioPercentage);
        tvBioPercentageLabel = (TextView) findViewById(R.id.tvBioPercentageLabel);
        tvWhyTitle = (TextView) findViewById(R.id.tvWhyTitle);
        tvWhyDetails = (TextView) findViewById(R.id.tvWhyDetails);

        tvNameTitle = (TextView) findViewById(R.id.tvNameTitle);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);

        tvMailTitle = (TextView) findViewById(R.id.tvMailTitle);
        etMail = (EditText) findViewById(R.id.etMail);

        tvDOBTitle = (TextView) findViewById(R.id.tvDOBTitle);

        tvBioTitle = (TextView) findViewById(R.id.tvBioTitle);

        // The date field cannot take focus, so a tap runs onClick and opens the picker instead of
        // showing a keyboard.
        etDOB = (EditText) findViewById(R.id.etDOB);
        etDOB.setOnClickListener(this);
        etDOB.setFocusable(false);
        etDOB.setClickable(true);

        tvGenderTitle = (TextView) findViewById(R.id.tvGenderTitle);
        tvMaleLabel = (TextView) findViewById(R.id.tvMaleLabel);
        ivMaleChecked = (ImageView) findViewById(R.id.ivMaleChecked);

        tvFemaleLabel = (TextView) findViewById(R.id.tvFemaleLabel);
        ivFemaleChecked = (ImageView) findViewById(R.id.ivFemaleChecked);

        tvNationalityTitle = (TextView) findViewById(R.id.tvNationalityTitle);
        etNationality = (EditText) findViewById(R.id.etNationality);
        // The list-backed fields are likewise not focusable, so the user can only fill them
        // through the shared dialog.
        etNationality.setOnClickListener(this);
        etNationality.setFocusable(false);

        tvResidenceTitle = (TextView) findViewById(R.id.tvResidenceTitle);
        etResidence = (EditText) findViewById(R.id.etResidence);
        etResidence.setOnClickListener(this);
        etResidence.setFocusable(false);

        tvLanguagesTitle = (TextView) findViewById(R.id.tvLanguagesTitle);
        etLanguages = (EditText) findViewById(R.id.etLanguages);
        etLanguages.setOnClickListener(this);
        etLanguages.setFocusable(false);

        tvEducationTitle = (TextView) findViewById(R.id.tvEducationTitle);
        etEducation = (EditText) findViewById(R.id.etEducation);
        etEducation.setFocusable(false);
        etEducation.setOnClickListener(this);

        tvOccupationTitle = (TextView) findViewById(R.id.tvOccupationTitle);
        etOccupation = (EditText) findViewById(R.id.etOccupation);
        etOccupation.setOnClickListener(this);
        etOccupation.setFocusable(false);

        tvEmployerTitle = (TextView) findViewById(R.id.tvEmployerTitle);
        etEmployer = (EditText) findViewById(R.id.etEmployer);
        // Employer is the only free-text field wired to an action. Any IME action on it triggers a
        // save through onEditorAction.
        etEmployer.setOnEditorActionListener(this);

        tvIncomeTitle = (TextView) findViewById(R.id.tvIncomeTitle);
        etIncome = (EditText) findViewById(R.id.etIncome);
        etIncome.setOnClickListener(this);
        etIncome.setFocusable(false);

        calendarDatePickerDialog = new CalendarDatePickerDialog(this);

        svBioDetails = (ScrollView) findViewById(R.id.svBioDetails);
        // Pull-to-refresh is enabled only when the scroll view sits at the very top (scrollY ==
        // 0). Otherwise a downward swipe in the middle of the form would trigger a refresh instead
        // of scrolling.
        svBioDetails.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = svBioDetails.getScrollY();

                if (scrollY == 0) {
                    srlBioDetails.setEnabled(true);
                } else {
                    srlBioDetails.setEnabled(false);
                }
            }
        });


        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Sets the flag first so that getBIOData does not also open a progress dialog over the swipe
     * spinner.
     */
    @Override
    public void onRefresh() {
        isPullToRefresh = true;

        srlBioDetails.setRefreshing(true);
        getBIOData(START_INDEX);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            case R.id.ivUserPic:
                // The dispatcher checks the camera and storage permissions and calls
                // openSelectImageDialog only once they are granted.
                BIOActivityPermissionsDispatcher.openSelectImageDialogWithCheck(this);

                break;
            case R.id.etDOB:
                showDatePicker();
                break;
            case R.id.rlMale:
                // Gender codes: "1" for male and "2" for female, matching updateGender and the
                // value stored in bioParams.
                updateGender("1");
                break;
            case R.id.rlFemale:
                updateGender("2");
                break;
            case R.id.etNationality:
                openNationalityListActivity();
                break;
            case R.id.etResidence:
                // Requests location permission and opens the residence dialog straight away. The
                // dialog does not wait for the permission result.
                BIOActivityPermissionsDispatcher.getLocationPermissionWithCheck(this);
                openResidenceListActivity();
                break;
            case R.id.etLanguages:
                openLanguageListActivity();
                break;
            case R.id.etEducation:
                openEducationListActivity();
                break;
            case R.id.etOccupation:
                openOccupationListActivity();
                break;
            case R.id.etIncome:
                openIncomeListActivity();
                break;
            case R.id.ivUpdateBIO:
                // A save started by the button always shows the modal progress dialog.
                isPullToRefresh = false;

                updateBioDetails();
                break;
        }
    }

    /**
     * Opens the shared dialog as a single-choice list of countries. The Bundle keys
     * ("selectListTitle", "selectListValues", "multiSelect", "selectedItem") are what the dialog
     * reads. The current residence is passed as display text, not as an id. Nothing happens while
     * the list is still null.
     */
    private void openResidenceListActivity() {
        if (countriesList != null) {
            requestCode = REQUEST_RESIDENCY_AUTO_COMPLETE;

            Bundle extras = new Bundle();
            extras.putString("selectListTitle", getString(R.string.residence_lbl));
            extras.putSerializable("selectListValues", countriesList);
            extras.putBoolean("multiSelect", false);
            if (selectedResidency != null && !selectedResidency.equals("")) {
                extras.putString("selectedItem", selectedResidency);
            }

            autoCompleteTextDialog.setArguments(extras);
            autoCompleteTextDialog.show();
        }
    }


    /**
     * Same pattern as residence, over the nationality list, preselecting the current nationality
     * name.
     */
    private void openNationalityListActivity() {
        if (nationalitiesList != null) {
            requestCode = REQUEST_NATIONALITY_AUTO_COMPLETE;

            Bundle extras = new Bundle();
            extras.putString("selectListTitle", getString(R.string.nationality_lbl));
            extras.putSerializable("selectListValues", nationalitiesList);
            extras.putBoolean("multiSelect", false);
            if (selectedNationality != null && !selectedNationality.equals("")) {
                extras.putString("selectedItem", selectedNationality);
            }

            autoCompleteTextDialog.setArguments(extras);
            autoCompleteTextDialog.show();
        }
    }

    /**
     * Same pattern over the occupation list, preselecting the current occupation name.
     */
    private void openOccupationListActivity() {
        if (occupationsList != null) {
            requestCode = REQUEST_OCCUPATION_AUTO_COMPLETE;
            Bundle extras = new Bundle();

            extras.putString("selectListTitle", getString(R.string.occupation_lbl));
            extras.putSerializable("selectListValues", occupationsList);
            extras.putBoolean("multiSelect", false);
            if (selectedOccupation != null && !selectedOccupation.equals("")) {
                extras.putString("selectedItem", selectedOccupation);
            }

            autoCompleteTextDialog.setArguments(extras);
            autoCompleteTextDialog.show();
        }
    }

    /**
     * Unlike the other openers, this one does not check incomeList before opening. onDismiss still
     * applies an income result only once incomeList has been loaded.
     */
    private void openIncomeListActivity() {
        requestCode = REQUEST_INCOME_AUTO_COMPLETE;
        Bundle extras = new Bundle();

        extras.putString("selectListTitle", getString(R.string.income_lbl));
        extras.putSerializable("selectListValues", incomeList);
        extras.putBoolean("multiSelect", false);
        if (selectedIncome != null && !selectedIncome.equals("")) {
            extras.putString("selectedItem", selectedIncome);
        }

        autoCompleteTextDialog.setArguments(extras);
        autoCompleteTextDialog.show();
    }

    /**
     * The languages list is the only multi-select one. The preselection is the comma-separated
     * name string, sent even when it is empty.
     */
    private void openLanguageListActivity() {
        if (languagesList != null) {
            requestCode = REQUEST_LANGUAGE_AUTO_COMPLETE;

            Bundle extras = new Bundle();

            extras.putString("selectListTitle", getString(R.string.languages_lbl));
            extras.putBoolean("multiSelect", true);
            extras.putSerializable("selectListValues", languagesList);

            if (selectedLanguages != null) {
                extras.putString("selectedItem", selectedLanguages);
            }

            autoCompleteTextDialog.setArguments(extras);
            autoCompleteTextDialog.show();
        }
    }

    /**
     * Same single-choice pattern over the education list, preselecting the current education
     * value.
     */
    private void openEducationListActivity() {
        if (educationList != null) {
            requestCode = REQUEST_EDUCATION_AUTO_COMPLETE;

            Bundle extras = new Bundle();
            extras.putString("selectListTitle", getString(R.string.education_lbl));
            extras.putSerializable("selectListValues", educationList);
            extras.putBoolean("multiSelect", false);

            if (selectedEducation != null && !selectedEducation.equals("")) {
                extras.putString("selectedItem", selectedEducation);
            }

            autoCompleteTextDialog.setArguments(extras);
            autoCompleteTextDialog.show();
        }
    }

    private void updateBioDetails() {
        // The form is sent only after the country, education, income and occupation lists have all
        // been fetched, and only when a device registration with an API key exists. Otherwise the
        // tap does nothing.
        if (countriesList != null && educationList != null && incomeList != null && occupationsList != null) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

            if (registerDeviceResponse != null) {
                String apiKey = registerDeviceResponse.getApiKey();

                // The same endpoint as the fetch, with operation "update" marking this as a write.
                bioParams.setStart(START_INDEX);
                bioParams.setApiKey(apiKey);
                bioParams.setEndPoint("bio");
                bioParams.setOperation("update");
                bioParams.setAccessToken(UserController.getUser(this).getAccessToken());
                bioParams.setEmail(etMail.getText().toString());

                if (!etFirstName.getText().toString().equals("null") || !etFirstName.getText().toString().equals("")) {
                    bioParams.setFirstName(etFirstName.getText().toString());
                }

                if (!etLastName.getText().toString().equals("null") || !etLastName.getText().toString().equals("")) {
                    bioParams.setLastName(etLastName.getText().toString());
                }

                // Date of birth is sent only when the field shows text and a Date is held. For
                // example, a Date for 5 March 1990 becomes "1990-03-05".
                if (!etDOB.getText().toString().equals("null") && !etDOB.getText().toString().equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    if (selectedDOB != null) {
                        bioParams.setDateOfBirth(sdf.format(selectedDOB));
                    }
                }

                // Ids are looked up again from the displayed text through getItemId, replacing
                // whatever the dialogs stored. A field whose text matches no list value exactly,
                // such as an empty field, sends a null id.
                bioParams.setCountryId(getItemId(countriesList, etResidence.getText().toString()));
                bioParams.setEducationId(getItemId(educationList, etEducation.getText().toString()));
                bioParams.setIncomeLevelId(getItemId(incomeList, etIncome.getText().toString()));
                bioParams.setOccupationId(getItemId(occupationsList, etOccupation.getText().toString()));

                // Rebuilds the language ids from the display text. Each comma-separated name is
                // trimmed, so both "English,French" and "English, French" resolve. Names with no
                // match are skipped. If English and French had ids 3 and 7, the result would be
                // "3,7".
                String selectedLangIds = "";
                int i = 0;
                String[] languages = etLanguages.getText().toString().split(",", etLanguages.getText().
                        toString().length() - 1);

                for (i = 0; i < languages.length; i++) {
                    String id = getItemId(languagesList, languages[i].trim());

                    if (id != null) {
                        selectedLangIds = selectedLangIds + id;

                        if (i != languages.length - 1) {
                            selectedLangIds = selectedLangIds + ",";
                        }
                    }
                }

                bioParams.setLanguageId(selectedLangIds);
                bioParams.setNationalityId(getItemId(nationalitiesList, etNationality.getText().toString()));
                bioParams.setEmployer(etEmployer.getText().toString());
                // The picture is sent as a local path: null if none was chosen, otherwise the
                // gallery path or the rewritten camera file.
                bioParams.setPicture(userImg);

                UpdateBIODetailsAsyncTask updateDetailsTask = null;

                ProgressDialog pd = null;

                // Offline, the request is simply not sent and no message is shown here.
                if (ConnectionController.isInternetConnected(this)) {
                    if (!isPullToRefresh) {
                        pd = UIUtils.showProgressDialog(this);
                    }

                    updateDetailsTask = new UpdateBIODetailsAsyncTask(this, pd) {
                        @Override
                        public void onResult(HttpResponse<models.ErrorResponse> bioResponse) {
                            // On "success" the non-empty email is also saved locally through
                            // UserController, and the profile screen opens with the server's alert
                            // message. Any other result shows the server's error in the inline
                            // banner.
                            if (bioResponse.getResult().equals("success")) {
                                if (!TextUtils.isEmpty(etMail.getText().toString())) {
                                    UserController.saveUserEmail(getApplicationContext(),
                                            etMail.getText().toString());
                                }
                                openProfileActivity(bioResponse);
                            } else {
                                showToast(bioResponse);
                            }
                        }
                    };

                    updateDetailsTask.execute(bioParams);

                    // The swipe spinner is cleared as soon as the task is started, not when the
                    // response arrives.
                    srlBioDetails.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Starts the profile screen with the server's alert message and a "BackPressed" flag set to
     * true. This activity is not finished, so it stays on the back stack.
     */
    private void openProfileActivity(HttpResponse<ErrorResponse> bioResponse) {
        Intent intent = new Intent(this, ProfileMeActivity.class);
        intent.putExtra("message", bioResponse.getData().getAlertMessage());
        intent.putExtra("BackPressed", true);
        startActivity(intent);
    }

    /**
     * Shows the inline banner, which stays visible until ivCloseToast hides it. A null or empty
     * server message is replaced by the generic error string.
     */
    private void showToast(HttpResponse<models.ErrorResponse> bioResponse) {
        rlToast.setVisibility(View.VISIBLE);
        String errorMessage = bioResponse.getData().getErrorMessage();

        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = getString(R.string.general_error_msg);
        }

        tvToastNotification.setText(errorMessage);
    }

    /**
     * Only "1" selects male. Any other value, not just "2", selects female and stores "2".
     * populateBioData skips the call when the server gender is "0".
     */
    private void updateGender(String gender) {
        if ("1".equals(gender)) {
            ivMaleChecked.setVisibility(View.VISIBLE);
            tvMaleLabel.setTextColor(Color.BLACK);
            ivFemaleChecked.setVisibility(View.GONE);
            tvFemaleLabel.setTextColor(getResources().getColor(R.color.gray));
            bioParams.setGender("1");
        } else {
            ivFemaleChecked.setVisibility(View.VISIBLE);
            tvFemaleLabel.setTextColor(Color.BLACK);
            ivMaleChecked.setVisibility(View.GONE);
            tvMaleLabel.setTextColor(getResources().getColor(R.color.gray));
            bioParams.setGender("2");
        }
    }

    /**
     * Runs only after the camera and both storage permissions are granted. The chosen item is
     * identified by comparing its label with these literals, so any change to a label must also
     * change its comparison.
     */
    @NeedsPermission({
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    public void openSelectImageDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // A previous capture file is deleted so the camera writes a fresh one; on a
                    // first capture the "photos" folder is created instead. userImg points at this
                    // file before the camera even starts, because imageCapturedAction reads and
                    // rewrites it.
                    pathPhoto = new File(new File(getFilesDir(), PHOTOS), FILENAME);
                    if (pathPhoto.exists()) {
                        pathPhoto.delete();
                    } else {
                        pathPhoto.getParentFile().mkdirs();
                    }
                    userImg = pathPhoto.getAbsolutePath();

                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera app gets a content URI from the FileProvider rather than a file
                    // path, since it cannot write into this app's private directory directly.
                    Uri outputUri = FileProvider.getUriForFile(BIOActivity.this, AUTHORITY, pathPhoto);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                    // Granting the camera app write access differs by API level. From Lollipop the
                    // flag on the intent is enough. On Jelly Bean the URI must also be set as
                    // ClipData for the flag to apply. Older versions grant the URI explicitly to
                    // every package that can handle the intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clip =
                                ClipData.newUri(getContentResolver(), "A photo", outputUri);

                        i.setClipData(clip);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        List<ResolveInfo> resInfoList =
                                getPackageManager()
                                        .queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            grantUriPermission(resolveInfo.activityInfo.packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    try {
                        startActivityForResult(i, REQUEST_CAMERA);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(BIOActivity.this, "Camera not available", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    // Lets the user pick any image from external media through a chooser. The
                    // result returns under SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. For the camera, the result intent is not used.
        // The photo is read from pathPhoto, whose content URI is built again with the same
        // authority.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && pathPhoto != null) {
                imageCapturedAction(FileProvider.getUriForFile(this, AUTHORITY, pathPhoto));
            } else if (requestCode == SELECT_FILE) {
                imageSelectedAction(data);
            }
        }
    }

    /**
     * After the dialog closes, its "selectListValues" entry holds the chosen items, and only the
     * first one is used. An empty selection, or an item with a null id, leaves the previous
     * nationality untouched. The other single-choice helpers below follow the same pattern.
     */
    private void nationalityItemSelected(Bundle args) {
        etNationality.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");
        if (selectedItems.size() > 0) {
            selectedNationalityId = selectedItems.get(0).getId();

            if (selectedNationalityId != null) {
                bioParams.setNationalityId(selectedNationalityId);
                selectedNationality = selectedItems.get(0).getValue();
                etNationality.setText(selectedNationality);
            }
        }
    }

    private void residencyItemSelected(Bundle args) {
        etResidence.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");
        if (selectedItems.size() > 0) {
            selectedResidencyId = selectedItems.get(0).getId();

            if (selectedResidencyId != null) {
                bioParams.setCountryId(selectedResidencyId);
                selectedResidency = selectedItems.get(0).getValue();
                etResidence.setText(selectedResidency);
            }
        }
    }

    private void occupationItemSelected(Bundle args) {
        etOccupation.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");
        if (selectedItems.size() > 0) {
            selectedOccupationId = selectedItems.get(0).getId();

            if (selectedOccupationId != null) {
                bioParams.setOccupationId(selectedOccupationId);
                selectedOccupation = selectedItems.get(0).getValue();
                etOccupation.setText(selectedOccupation);
            }
        }
    }

    private void incomeItemSelected(Bundle args) {
        etIncome.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");

        if (selectedItems.size() > 0) {
            selectedIncomeId = selectedItems.get(0).getId();

            if (selectedIncomeId != null) {
                bioParams.setIncomeLevelId(selectedIncomeId);
                selectedIncome = selectedItems.get(0).getValue();
                etIncome.setText(selectedIncome);
            }
        }
    }

    /**
     * The dialog's "cleared" flag restores the ids saved from the server and redisplays the value
     * getItemValue finds for them. Otherwise the display is rebuilt from every selected item,
     * joined by commas without spaces; a value already contained in the string is not added again.
     * For example, English then French gives "English,French".
     */
    private void languageItemSelected(Bundle args) {
        etLanguages.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");

        Log.v("SolnoVel", "selectedItems  " + selectedItems.size());
        if (args.getBoolean("cleared", false)) {
            bioParams.setLanguageId(selectedLanguageIds);
            selectedLanguages = getItemValue(languagesList, selectedLanguageIds);
            etLanguages.setText(selectedLanguages);
        } else {
            bioParams.setLanguageId(bioParams.getLanguageId() + ", " + selectedLanguageIds);

            selectedLanguages = "";

            for (int i = 0; i < selectedItems.size(); i++) {
                if (!selectedLanguages.contains(selectedItems.get(i).getValue())) {
                    selectedLanguages = selectedLanguages + selectedItems.get(i).getValue();
                }

                if (i != selectedItems.size() - 1) {
                    selectedLanguages = selectedLanguages + ",";
                }
            }

            etLanguages.setText(selectedLanguages);
        }
    }

    /**
     * Unlike the other helpers, this one has no null-id check, and it always rewrites the field.
     * An empty selection therefore shows the previous education again.
     */
    private void educationItemSelected(Bundle args) {
        etEducation.setFocusable(false);

        ArrayList<HolderItem> selectedItems = (ArrayList<HolderItem>) args.get("selectListValues");

        if (selectedItems.size() > 0) {
            selectedEducationId = selectedItems.get(0).getId();
            selectedEducation = selectedItems.get(0).getValue();
            bioParams.setEducationId(selectedEducationId);
        }

        etEducation.setText(selectedEducation);
    }

    /**
     * Resolves the picked image to a file path through the DATA column and keeps that path as the
     * picture to upload. When the query returns no cursor, no row or no DATA column, a generic
     * error toast is shown and userImg is left unchanged.
     */
    private void imageSelectedAction(Intent data) {
        Uri selectedImageUri = data.getData();

        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null,
                null);

        // The column index is checked before moveToFirst, because some content providers do not
        // expose the DATA column. That case, a null cursor or an empty cursor all fall through to
        // the error toast.
        if (cursor != null && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0 && cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            String selectedImagePath = cursor.getString(column_index);

            // NO_CACHE stops Picasso from reading or storing the image in its memory cache, so a
            // newly picked picture is not replaced by a stale cached bitmap.
            PicassoManager
                    .getInstance()
                    .load("file:///" + selectedImagePath)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.pic)
                    .transform(new CircleTransform()).into(ivUserPic);

            userImg = selectedImagePath;
        } else {
            UIUtils.showToast(this, R.string.general_error_msg);
        }

        // The cursor is closed on both branches, including after the error toast.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Scales the bitmap down so that neither side exceeds MAX_DIMENSTION, keeping its aspect
     * ratio. For a 4000x3000 photo the scale is min(1024/4000, 1024/3000) = 0.256, giving
     * 1024x768. Smaller bitmaps are returned unchanged.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap) {
        int maxHeight = MAX_DIMENSTION;
        int maxWidth = MAX_DIMENSTION;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width > maxWidth || height > maxHeight) {
            // calculate the scale
            float scale = Math.min(((float) maxHeight / width), ((float) maxWidth / height));

            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scale, scale);

            // recreate the new Bitmap and set it back
            Bitmap resizedBitmap =  Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

            // Once a scaled copy exists, the input bitmap is recycled. A caller must not touch the
            // bitmap it passed in if it got back a different one.
            bitmap.recycle();
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }


    /**
     * Decodes the captured photo through its content URI, shrinks it, applies the rotation
     * recorded in the file's EXIF data, and writes it back over the same file as JPEG. The new
     * preview is then shown in the avatar view.
     */
    private  void imageCapturedAction(Uri data) {
        try {
            if (data != null) {
                InputStream is = getContentResolver().openInputStream(data);

                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();

                File outputFile = new File(userImg);
                userImg = outputFile.getPath();

                boolean recordExifRotation = false;
                bitmap = getResizedBitmap(bitmap);
                // The orientation is read before the file is overwritten below. Bitmap.compress
                // writes no EXIF data, so the rotation has to be applied to the pixels here.
                ExifInterface exifInterface = new ExifInterface(userImg);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270);
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }

                FileOutputStream fout = new FileOutputStream(userImg);
                // Quality 90 JPEG, written to the same path the camera used, so the upload sends
                // the resized and rotated version.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();


                if (recordExifRotation) {
                    exifInterface = new ExifInterface(userImg);
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                            Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                    exifInterface.saveAttributes();
                }

                // The capture path is the same for every photo, so the memory cache is bypassed.
                // Otherwise the avatar would keep showing the previous capture.
                PicassoManager
                        .getInstance()
                        .load("file:///" + userImg)
                        .fit()
                        .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.pic)
                        .transform(new CircleTransform()).into(ivUserPic);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on. For example, 90 degrees on
     * a 1024x768 bitmap gives 768x1024. The source bitmap is not recycled.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the bio. Without device registration data it sends the user to the login screen
     * instead. Offline, it stops the spinner and shows a no-connection snackbar.
     */
    private void getBIOData(int start) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            RequestParams requestParams = new RequestParams();
            requestParams.setStart(start);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("bio");
            requestParams.setAccessToken(UserController.getUser(this).getAccessToken());

            BIODetailsAsyncTask bioTask;

            ProgressDialog pd = null;

            if (ConnectionController.isInternetConnected(this)) {

                if (!isPullToRefresh) {
                    pd = UIUtils.showProgressDialog(this);
                }

                bioTask = new BIODetailsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<BIOResponse> bioResponse) {
                        // Only a "success" result fills the form. Any other result leaves the form
                        // as it was, with no message.
                        if (bioResponse.getResult().equals("success")) {
                            populateBioData(bioResponse.getData());
                        }
                    }
                };

                bioTask.execute(requestParams);

                // Pull-to-refresh becomes available once the first fetch has been started. From
                // then on the scroll listener controls it.
                srlBioDetails.setRefreshing(false);
                srlBioDetails.setEnabled(true);
            } else {
                srlBioDetails.setRefreshing(false);
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }

        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    /**
     * Fills the form from the server data. For each list field it stores the option list and, when
     * a saved id is present and not "0", looks up its display value, shows it and seeds bioParams
     * with the id. getItemValue also marks the matching item checked in that list.
     */
    private void populateBioData(BIOResponse data) {
        svBioDetails.setVisibility(View.VISIBLE);
        srlBioDetails.setVisibility(View.VISIBLE);

        languagesList = data.getLanguages().getList();
        svBioDetails.scrollTo(0, 0);

        // Saved languages arrive as comma-separated ids. "3,7" becomes the names of ids 3 and 7
        // joined by a comma. An id with no match contributes an empty name.
        if (data.getLanguages().getSaved() != null && !data.getLanguages().getSaved().equals("0")) {
            String[] selectedLangIds = data.getLanguages().getSaved().split(",");
            selectedLanguageIds = data.getLanguages().getSaved();

            selectedLanguages = "";
            for (int i = 0; i < selectedLangIds.length; i++) {
                selectedLanguages = selectedLanguages + getItemValue(languagesList, selectedLangIds[i]);

                if (i != selectedLangIds.length - 1) {
                    selectedLanguages = selectedLanguages + ",";
                }
            }

            etLanguages.setText(selectedLanguages);

            bioParams.setLanguageId(data.getLanguages().getSaved());
        }

        occupationsList = data.getOccupation().getList();
        if (data.getOccupation().getSaved() != null && !data.getOccupation().getSaved().equals("0")) {
            selectedOccupationId = data.getOccupation().getSaved();
            selectedOccupation = getItemValue(occupationsList, selectedOccupationId);
            etOccupation.setText(selectedOccupation);

            bioParams.setOccupationId(selectedOccupationId);
        }

        nationalitiesList = data.getNationality().getList();
        if (data.getNationality().getSaved() != null && !data.getNationality().getSaved().equals("0")) {
            selectedNationalityId = data.getNationality().getSaved();
            selectedNationality = getItemValue(nationalitiesList, selectedNationalityId);
            etNationality.setText(selectedNationality);

            bioParams.setNationalityId(selectedNationalityId);
        }

        incomeList = data.getIncome().getList();
        if (data.getIncome().getSaved() != null && !data.getIncome().getSaved().equals("0")) {
            selectedIncomeId = data.getIncome().getSaved();
            selectedIncome = getItemValue(incomeList, selectedIncomeId);
            etIncome.setText(selectedIncome);

            bioParams.setIncomeLevelId(selectedIncomeId);
        }

        educationList = data.getEducation().getList();
        if (data.getEducation().getSaved() != null && !data.getEducation().getSaved().equals("0")) {
            selectedEducationId = data.getEducation().getSaved();
            selectedEducation = getItemValue(educationList, data.getEducation().getSaved());
            etEducation.setText(selectedEducation);

            bioParams.setEducationId(selectedEducationId);
        }

        countriesList = data.getCountry().getList();
        if (data.getCountry().getSaved() != null && !data.getCountry().getSaved().equals("0")) {
            selectedResidencyId = data.getCountry().getSaved();
            selectedResidency = getItemValue(countriesList, selectedResidencyId);
            etResidence.setText(selectedResidency);

            bioParams.setCountryId(selectedResidencyId);
        }

        // The completion figure and the explanation text are shown exactly as the server sends
        // them.
        tvBioPercentage.setText(data.getCompleted());
        tvWhyDetails.setText(data.getWhy());

        if (data.getFirstName() != null && !data.getFirstName().equals("")) {
            etFirstName.setText(data.getFirstName());

            bioParams.setFirstName(data.getFirstName());
        }

        if (data.getLastName() != null && !data.getLastName().equals("")) {
            etLastName.setText(data.getLastName());

            bioParams.setLastName(data.getLastName());
        }

        if (data.getEmail() != null && !data.getEmail().equals("")) {
            etMail.setText(data.getEmail());

            bioParams.setEmail(data.getEmail());
        }

        // Empty values, "0000-00-00" and "0" mean no birth date. For English, "1990-03-05" formats
        // as "Mar 05, 1990"; the Arabic locale uses the full month name.
        if (data.getDateOfBirth() != null && !data.getDateOfBirth().equals("") && !data.getDateOfBirth().equals("0000-00-00") && !data.getDateOfBirth().trim().equals("0")) {
            String formattedDate;

            if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                formattedDate = new DateTime(data.getDateOfBirth()).format("MMM DD, YYYY", getResources().getConfiguration().locale);
            } else {
                formattedDate = new DateTime(data.getDateOfBirth()).format("MMMM DD, YYYY", getResources().getConfiguration().locale);
            }
            etDOB.setText(formattedDate);

            // The server date must be yyyy-MM-dd with three dash-separated parts. Calendar months
            // count from zero, hence the -1. The time of day stays at the current time.
            String[] date = data.getDateOfBirth().split("-");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
            selectedDOB = calendar.getTime();

            bioParams.setDateOfBirth(data.getDateOfBirth());
        }

        if (data.getGender() != null && !data.getGender().equals("0")) {
            updateGender(data.getGender());
        }

        if (data.getEmployer() != null && !data.getEmployer().equals("")) {
            etEmployer.setText(data.getEmployer());

            bioParams.setEmployer(data.getEmployer());
        }

        // The server picture is loaded with Picasso's default caching, unlike the local previews.
        PicassoManager.
                getInstance()
                .load(data.getPicture())
                .fit()
                .placeholder(R.drawable.pic)
                .transform(new CircleTransform())
                .into(ivUserPic);
    }

    /**
     * Linear search by id. It returns "" when no item matches and marks only the first match as
     * checked; other items keep their checked state.
     */
    private String getItemValue(ArrayList<HolderItem> items, String itemId) {
        String value = "";
        for (HolderItem item : items) {
            if (item.getId().equals(itemId)) {
                value = item.getValue();
                item.setChecked(true);
                break;
            }
        }
        return value;
    }

    /**
     * Linear search for an exact, case-sensitive value match. It returns null when nothing
     * matches, for example when itemValue is "".
     */
    private String getItemId(ArrayList<HolderItem> items, String itemValue) {
        String id = null;

        for (HolderItem item : items) {
            if (itemValue.equals(item.getValue())) {
                id = item.getId();
                break;
            }
        }

        return id;
    }

    private void showDatePicker() {
        // The flag is set before show. If the picker is already open, the tap does nothing.
        if (!isDateShowed) {
            try {
                isDateShowed = true;

                calendarDatePickerDialog.setOnDateSetListener(this);
                calendarDatePickerDialog.setOnDismissListener(this);
                calendarDatePickerDialog.show(getSupportFragmentManager(), "");

                // The cancel listener is attached only if the fragment's dialog already exists
                // right after show. Otherwise the picker's dismiss callback still clears the flag.
                if (calendarDatePickerDialog.getDialog() != null) {
                    calendarDatePickerDialog.getDialog().setOnCancelListener(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Any editor action on the employer field, such as the keyboard's done key, saves the whole
     * form. Returning false keeps the keyboard's default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        updateBioDetails();
        return false;
    }

    /**
     * Called when the shared list dialog closes. The branch follows the field that opened it, and
     * each branch except residence also requires that field's list to be loaded. The selection is
     * read from the dialog's arguments, and focus moves back to the edited field.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        AutoCompleteTextDialog autoCompleteTextDialog = (AutoCompleteTextDialog) dialog;
        Bundle arguments = autoCompleteTextDialog.getArguments();

        if (arguments != null) {
            if (requestCode == REQUEST_EDUCATION_AUTO_COMPLETE && educationList != null) {
                educationItemSelected(arguments);
                etEducation.requestFocus();
                etEducation.requestFocusFromTouch();
            } else if (requestCode == REQUEST_LANGUAGE_AUTO_COMPLETE && languagesList != null) {
                languageItemSelected(arguments);
                etLanguages.requestFocus();
                etLanguages.requestFocusFromTouch();
            } else if (requestCode == REQUEST_INCOME_AUTO_COMPLETE && incomeList != null) {
                incomeItemSelected(arguments);
                etIncome.requestFocus();
                etIncome.requestFocusFromTouch();
            } else if (requestCode == REQUEST_OCCUPATION_AUTO_COMPLETE && occupationsList != null) {
                occupationItemSelected(arguments);
                etOccupation.requestFocus();
                etOccupation.requestFocusFromTouch();
            } else if (requestCode == REQUEST_RESIDENCY_AUTO_COMPLETE) {
                residencyItemSelected(arguments);
                etResidence.requestFocus();
                etResidence.requestFocusFromTouch();
            } else if (requestCode == REQUEST_NATIONALITY_AUTO_COMPLETE && nationalitiesList != null) {
                nationalityItemSelected(arguments);
                etNationality.requestFocus();
                etNationality.requestFocusFromTouch();
            }
        }
    }

    /**
     * The picker's month counts from zero like Calendar, while date4j counts from one, hence the
     * +1. A pick of (1990, 2, 5) shows "Mar 05, 1990", and Calendar.set(1990, 2, 5) is also 5
     * March. Only selectedDOB changes here; bioParams gets the date when the form is saved.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        String formattedDate;

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            formattedDate = DateTime.forDateOnly(year, monthOfYear + 1, dayOfMonth).format("MMM DD, YYYY", getResources().getConfiguration().locale);
        } else {
            formattedDate = DateTime.forDateOnly(year, monthOfYear + 1, dayOfMonth).format("MMMM DD, YYYY", getResources().getConfiguration().locale);
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, monthOfYear, dayOfMonth);
        selectedDOB = calendar.getTime();

        etDOB.setText(formattedDate);

        isDateShowed = false;
    }

    /**
     * The picker's own dismiss callback, different from the list dialog's
     * onDismiss(DialogInterface). It frees the picker for the next tap.
     */
    @Override
    public void onDismiss() {
        isDateShowed = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isDateShowed = false;
    }

    /**
     * Forwards the result to the dispatcher, which then calls the permission-gated method or the
     * denied or never-ask handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BIOActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * When the camera permission is denied, nothing is shown and the image dialog simply does not
     * open.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void showDeniedForLocation() {
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void showNeverAskForLocation() {
        // After "never ask again", the message comes from the stored device registration data, and
        // the positive button opens this app's system settings so the user can grant the
        // permission there.
        UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting), DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getCamera(), new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                UIUtils.openAppSettingsScreen(BIOActivity.this);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides any progress, shows a generic error snackbar and logs the reason matching the type
     * code. Codes not listed get only the snackbar.
     */
    @Override
    public void onLocationFailed(int type) {
        dismissProgress();

        UIUtils.showSnackBar(this, coordinatorLayout, R.string.notification_error, R.string.ok);

        switch (type) {
            case -1:
                CoreUtils.printLog("new_loc", "Ops! Something went wrong!");
                break;
            case 2:
                CoreUtils.printLog("new_loc", "Couldn't get location, because user didn't give permission!");
                break;
            case 4:
                CoreUtils.printLog("new_loc", "Couldn't get location, because Google Play Services not available!");
                break;
            case 5:
                CoreUtils.printLog("new_loc", "Couldn't get location, because Google Play Services connection failed!");
                break;
            case 3:
                CoreUtils.printLog("new_loc", "Couldn't get location, because network is not accessible!");
                break;
            case 7:
                CoreUtils.printLog("new_loc", "Couldn't get location, because user didn't activate providers via settingsApi!");
                break;
            case 1:
                CoreUtils.printLog("new_loc", "Couldn't get location, and timeout!");
                break;
            case 6:
                CoreUtils.printLog("new_loc", "Couldn't display settingsApi dialog!");
                break;
            case 8:
                CoreUtils.printLog("new_loc", "Couldn't get location, because in the process view was detached!");
                break;
            case 9:
                CoreUtils.printLog("new_loc", "Couldn't get location, because view wasn't sufficient enough to fulfill given configuration!");
                break;
        }
    }
}
