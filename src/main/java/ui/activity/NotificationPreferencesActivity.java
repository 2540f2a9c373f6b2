/*
 * Lists the notification preference entries passed in through the "NotificationPrefs" intent
 * extra. The list is filled by NotificationPreferencesListAdapter, which is also given this
 * screen's coordinator layout. The title is styled white with a locale-dependent typeface, and the
 * back image closes the screen.
 */
package ui.activity;

import adapters.NotificationPreferencesListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.NotificationPrefs;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class NotificationPreferencesActivity extends BaseActivity implements View.OnClickListener {

    // views
    private ImageView ivBack;
    private ListView lvNotificationPreferences;

    /**
     * Stays null when the extra is missing; the list view then gets no adapter and shows nothing.
     */
    private ArrayList<NotificationPrefs> notificationPrefs;

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_preferences);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("NotificationPrefs")) {
                // This is an unchecked cast: the extra must hold an ArrayList of
                // NotificationPrefs, and a value of any other type throws ClassCastException here.
                notificationPrefs = (ArrayList<NotificationPrefs>) intent.getExtras().get("NotificationPrefs");
            }
        }

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        lvNotificationPreferences = (ListView) findViewById(R.id.lvNotificationPreferences);

        if (notificationPrefs != null) {
            NotificationPreferencesListAdapter notificationPreferencesListAdapter = new NotificationPreferencesListAdapter(this, notificationPrefs);
            notificationPreferencesListAdapter.setCoordinatorLayout(coordinatorLayout);
            lvNotificationPreferences.setAdapter(notificationPreferencesListAdapter);
        }


        TextView tvNotificationPreferencesTitle = (TextView) findViewById(R.id.tvNotificationPreferencesTitle);
        tvNotificationPreferencesTitle.setTextColor(getResources().getColor(R.color.white));

        // Arabic locales use the light Arabic face; every other language uses NEWS.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvNotificationPreferencesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvNotificationPreferencesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    public void onClick(View v) {
        // ivBack is the only view registered with this listener, so other ids fall through to
        // default.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
