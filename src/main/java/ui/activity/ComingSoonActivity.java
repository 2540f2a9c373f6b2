/*
 * Shows a single message screen whose text and back behaviour can be set by the launching intent.
 * When the intent carries "IsBlockedDevice", its "ErrorMessage" replaces the message and the flag
 * decides whether the system back key is ignored.
 */
package ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class ComingSoonActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageView ivback;
    private TextView tvMessage;
    private boolean isDeviceBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
        initLayout();
        Intent intent = getIntent();
        // Both extras are read only when the blocked-device key is present; without it the
        // layout's own message stays and the flag remains false, so back works normally.
        if (intent.getExtras() != null && intent.getExtras().containsKey("IsBlockedDevice")) {
            tvMessage.setText(intent.getExtras().getString("ErrorMessage"));
            isDeviceBlocked = intent.getExtras().getBoolean("IsBlockedDevice");
        }
    }

    private void initLayout() {
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ivback = (AppCompatImageView) findViewById(R.id.ivback);
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // set coordinate layout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // The message colour is set in code, overriding whatever colour the layout gives it.
        tvMessage.setTextColor(getResources().getColor(R.color.cyan));
    }

    /*
    ############################################### onClick ##############################################
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * While the device flag is set the system back key does nothing; the back image wired in
     * initLayout calls finish directly, so it still closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (!isDeviceBlocked) {
            super.onBackPressed();
        }
    }
}
