/*
 * Application subclass that runs once per process start. It stores itself for getInstance, applies
 * the app language and starts Fabric with Answers, Twitter and Crashlytics. It also registers a
 * receiver for device locale changes. The language code shares state through the settings Utils
 * reads and writes and through DeviceController's current locale. The receiver rewrites the saved
 * language, and configureAppLanguage reads it back on each configuration change.
 */
package com.solnovel;

import Controllers.DeviceController;
import Controllers.FacebookControllerNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import models.facebbokdata.Permission;

import solnovel.utils.Utils;

import utils.CoreUtils;

/**
 * Android Main Class - It's being called once application is started
 */

public class SolnoVelApp extends MultiDexApplication {


    /**
     * Member Variables
     */
    // Singleton Theory - Ensure one Instance
    public static synchronized SolnoVelApp getInstance() {
        // Returns null until onCreate has run, because the field is assigned only there.
        return mInstance;
    }

    /**
     * Stays null until setFacebookController is called.
     */
    private FacebookControllerNew facebookController;


    // Instance
    private static SolnoVelApp mInstance;

    /**
     * onCreate - Application level
     */
    @Override
    public void onCreate() {
        // Assigned before super.onCreate so getInstance already returns this object during the
        // rest of startup.
        mInstance = this;
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        configureAppLanguage();
        initFabric();

        CoreUtils.isDebug = false;
        configureSimpleFacebookSdk();
        // Registered after the initial language is applied, so the receiver only records later
        // device locale changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangedReceiver, filter);
    }

    public FacebookControllerNew getFacebookController() {
        return facebookController;
    }

    public void setFacebookController(FacebookControllerNew facebookController) {
        this.facebookController = facebookController;
    }

    private void initFabric() {
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_KEY", "YOUR_TWITTER_SECRET");
        Fabric.with(this, new Answers(), new Twitter(authConfig), new Crashlytics.Builder().core(crashlyticsCore).build(), new Crashlytics());

    }

    private void configureSimpleFacebookSdk() {
        Permission[] permissions = new Permission[]{

                Permission.EMAIL,
                Permission.PUBLIC_PROFILE,
                Permission.USER_PHOTOS,
                Permission.USER_FRIENDS

        };
    }

    /**
     * Configure Language for the app
     * This function get called by onCreate()
     */
    private void configureAppLanguage() {

        // A language saved in the app wins. Only while none is saved does the device language
        // count: Arabic, then Bahasa ("in"), and any other language falls back to English.
        Locale locale = getResources().getConfiguration().locale;
        // Counts as saved when Utils reports Arabic or Bahasa, or the Settings preference
        // AppLanguage is exactly "English". Example: saved "English" on an Arabic device gives
        // true, so the Arabic branch is skipped and English is applied. With nothing saved on an
        // "ar" device, Arabic is applied.
        boolean isAppLanguageSaved = Utils.isAppLanguageArabic(this) || Utils.isAppLanguageBahasa(this)
                || getSharedPreferences("Settings", MODE_PRIVATE).getString("AppLanguage", "").equals("English");
        if (Utils.isAppLanguageArabic(this) || !isAppLanguageSaved && locale.getLanguage().equals("ar")) {
            locale = new Locale("ar");
        } else if (Utils.isAppLanguageBahasa(this)
                || !isAppLanguageSaved && locale.getLanguage().equals("in")) {
            locale = new Locale("in");
        } else {
            locale = new Locale("en");
        }
        changeAppLanguage(locale);

        DeviceController.setCurrentLocale(locale);
    }

    public void changeAppLanguage(Locale locale) {
        DeviceController.setCurrentLocale(locale);
        // A fresh Configuration carries only the locale and its layout direction, so an Arabic
        // locale also turns layouts right-to-left.
        Configuration config = new Configuration();
        config.setLayoutDirection(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the chosen language after every configuration change, so a change such as
        // rotation does not leave resources in the device locale.
        configureAppLanguage();
    }

    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Overwrites the saved app choice from the new device language: "ar" saves Arabic,
            // "in" saves Bahasa, and anything else, such as French, saves English.
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("ar")) {
                Utils.saveAppLanguage(context, "Arabic");
            } else if (locale.getLanguage().equals("in")) {
                Utils.saveAppLanguage(context, "Bahasa");
            } else {
                Utils.saveAppLanguage(context, "English");

            }

            DeviceController.setCurrentLocale(locale);
        }
    };


}
