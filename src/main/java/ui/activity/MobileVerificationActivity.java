/*
 * Collects a phone number and a country calling code, then asks for SMS permissions and sends a
 * verification pin to the joined number. onCreate picks a starting country from the network's ISO
 * code, falling back to "AE". initLayout loads and sorts the bundled country list, then looks that
 * country up to fill the label and countryIndex. The country dialog is built once and shares
 * countryIndex and countryCode with the activity, and OK replaces countryCode from the list. The
 * send button and the keyboard action both go through the permissions dispatcher, and both its
 * outcomes lead to onSendPinClick and then sendPinCode.
 */
package ui.activity;

import Controllers.ConnectionController;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnovel.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import models.CountryCode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.PinCodeUtil;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

@RuntimePermissions
public class MobileVerificationActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, NumberPicker.OnValueChangeListener {

    private EditText etMobileNumber;
    private Button btnSendMe;
    private TextView tvCountryCode;
    private ImageView ivBack;
    private Dialog dialog;
    private NumberPicker countryCodePicker;
    /**
     * Country currently applied: its code is put in front of the typed number in onSendPinClick,
     * and it is replaced from countryCodes when OK is pressed.
     */
    private CountryCode countryCode;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Sorted by title, and list positions are the picker's values, so wheel position i means
     * countryCodes.get(i).
     */
    private ArrayList<CountryCode> countryCodes;
    private String networkCountryIso;
    private String mobileNum;
    private TextView tvMobileVerificationTitle;
    private TextView tvVerificationDesciption;
    private TextView tvVerificationDesciptionCont;
    /**
     * Position in countryCodes that the wheel opens on; stays -1 when no entry's title matches the
     * starting country.
     */
    private int countryIndex = -1;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        networkCountryIso = telephonyManager.getNetworkCountryIso();
        countryCode = new CountryCode();
        // When the network reports no country the title falls back to "AE"; otherwise the ISO code
        // is upper-cased for the title that initLayout matches against the list.
        if (!networkCountryIso.isEmpty()) {
            countryCode.setTitle(networkCountryIso.toUpperCase());
        } else {
            countryCode.setTitle("AE");
        }
        // initLayout needs countryCode's title set first, since it looks that title up in the
        // country list.
        initLayout();
        handleDeepLink();
    }

    /**
     * Remembers any launch URI through Utils and, only when online, passes the launching intent to
     * Utils.checkAndSaveLog.
     */
    private void handleDeepLink() {
        final Uri data = getIntent().getData();
        if (data != null) {
            Utils.setCurrentDeepLink(data.toString());
        }
        if (ConnectionController.isInternetConnected(this))
            Utils.checkAndSaveLog(this, getIntent());
    }


    private void initLayout() {
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        tvMobileVerificationTitle = (TextView) findViewById(R.id.tvMobileVerificationTitle);
        tvVerificationDesciption = (TextView) findViewById(R.id.tvVerificationDesciption);
        tvVerificationDesciptionCont = (TextView) findViewById(R.id.tvVerificationDesciptionCont);

        tvCountryCode.setOnClickListener(this);
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eight or more characters turn the button on and cyan, while 7 digits leave it
                // disabled and gray. btnSendMe is assigned further down, which works because this
                // callback only runs on later edits.
                if (s.toString().length() >= 8) {
                    btnSendMe.setEnabled(true);
                    btnSendMe.setBackgroundColor(getResources().getColor(R.color.cyan));
                } else {
                    btnSendMe.setEnabled(false);
                    btnSendMe.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });
        etMobileNumber.setOnEditorActionListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        btnSendMe = (Button) findViewById(R.id.btnSendMe);
        btnSendMe.setOnClickListener(this);

        // The list must be loaded and sorted before the loop below, because the index recorded
        // there is the wheel position the picker uses later.
        initCountryCodes();

        int index = 0;
        String titleCode = "";
        for (CountryCode cc :
                countryCodes) {
            // Matches ignoring case and copies the list entry's code into countryCode; for an
            // entry titled AE with code 971 the label becomes "AE +971".
            if (cc.getTitle().equalsIgnoreCase(countryCode.getTitle())) {
                countryIndex = index;
                countryCode.setCode(cc.getCode());
                titleCode = titleCode.concat(cc.getTitle()).concat(" +").concat(cc.getCode());
            }
            index++;
        }
        tvCountryCode.setText(titleCode);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvMobileVerificationTitle.setTextColor(getResources().getColor(R.color.white));
        btnSendMe.setTextColor(getResources().getColor(R.color.white));


    }

    private void initCountryCodes() {

        try {
            // Reads the whole asset at once, sizing the buffer from available(), decodes it as
            // UTF-8 and lets Gson build the list through a TypeToken for ArrayList<CountryCode>.
            InputStream countriesCodesStream = getResources().getAssets().open("countries_codes.json");
            int size = countriesCodesStream.available();
            byte[] buffer = new byte[size];
            countriesCodesStream.read(buffer);
            String json = new String(buffer, "utf-8");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<CountryCode>>() {
            }.getType();
            countryCodes = gson.fromJson(json, listType);
            // Titles are compared with String.compareTo, so they are ordered by character value,
            // with uppercase letters before lowercase ones.
            Collections.sort(countryCodes, new Comparator<CountryCode>() {
                @Override
                public int compare(CountryCode lhs, CountryCode rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });
        } catch (IOException e) {
            // On IOException the stack trace is printed and countryCodes is left unassigned.
            e.printStackTrace();
        }
    }

    private void sendPinCode() {
        // Offline, nothing is sent and a no-connection snackbar with an OK action is shown
        // instead.
        if (ConnectionController.isInternetConnected(this)) {
            new PinCodeUtil().sendPinCode(this, mobileNum, true);
        } else {
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which uses the request code to choose between
        // onSendPinClick and onSmsPermissionDenied.
        MobileVerificationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Serves both the activity's views and the OK and Cancel buttons of the country dialog,
        // because openCountryCodesPicker registers this listener on those buttons too.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvCountryCode:
                openCountryCodesPicker();
                break;
            case R.id.btnSendMe:
                // Goes through the dispatcher so the SMS permissions are asked for first when they
                // are not yet held.
                MobileVerificationActivityPermissionsDispatcher.onSendPinClickWithCheck(this);
                break;
            case R.id.btnCancel:
                // countryCode is unchanged here, but countryIndex has already followed the wheel,
                // so the dialog reopens where the user left it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btnOk:
                onOkClick();
                break;
            default:
                break;
        }
    }

    @OnPermissionDenied({Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS})
    public void onSmsPermissionDenied() {
        // A refusal still sends the pin, so the permissions are asked for but are not required for
        // this step.
        onSendPinClick();
    }

    /**
     * OK applies the country the wheel shows and refreshes the label. Cancel keeps the earlier one.
     */
    private void onOkClick() {
        if (dialog != null) {
            // The wheel value is a list index because the picker's range runs from 0 to size-1
            // over countryCodes.
            countryCode = countryCodes.get(countryCodePicker.getValue());
            if (countryCode != null) {
                tvCountryCode.setText(countryCode.getTitle() + " +" + countryCode.getCode());
            }
            dialog.dismiss();
        }
    }

    private void openCountryCodesPicker() {
        // The dialog and its wheel are built only on the first opening and then reused; later
        // openings just reposition the wheel.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_country_code);
            countryCodePicker = (NumberPicker) dialog.findViewById(R.id.npCountryCode);
            String[] strings = new String[countryCodes.size()];
            int i = 0;
            for (CountryCode countryCode :
                    countryCodes) {
                // Entries show CountryCode.toString(), in the same order as countryCodes.
                strings[i] = countryCode.toString();
                i++;
            }
            countryCodePicker.setMinValue(0);
            countryCodePicker.setMaxValue(countryCodes.size() - 1);
            countryCodePicker.setDisplayedValues(strings);
            countryCodePicker.setOnValueChangedListener(this);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setTextColor(getResources().getColor(R.color.cyan));
            btnOk.setTextColor(getResources().getColor(R.color.cyan));
            btnCancel.setOnClickListener(this);
            btnOk.setOnClickListener(this);
        }

        // Positions the wheel on countryIndex, which is either the starting country or the last
        // wheel position.
        countryCodePicker.setValue(countryIndex);
        dialog.show();
    }

    @NeedsPermission({Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS})
    public void onSendPinClick() {
        // The number is the country code followed directly by the typed digits, so code 971 and
        // 501234567 give 971501234567, kept in mobileNum for sendPinCode.
        if (countryCode != null) {
            mobileNum = countryCode.getCode() + etMobileNumber.getText().toString();
            sendPinCode();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, such as the keyboard's done key, starts the same permission check and
        // send as the button; returning false reports the event as not handled by this listener.
        MobileVerificationActivityPermissionsDispatcher.onSendPinClickWithCheck(this);
        return false;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the wheel position is kept here; OK applies it.
        countryIndex = picker.getValue();
    }
}
