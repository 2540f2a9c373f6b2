/*
 * A full-screen dialog over the missions screen that loads the reasons a user can give for
 * abandoning a mission, lets one be picked and posts the abandon request. Each show triggers a GET
 * for the reasons through onShow; picking a row stores it in selectedAbandonReason and colors the
 * Abandon text, whose click sends a POST with the ids from setMissionId and setUserMissionId plus
 * the reason id. On success it marks the mission in the local database, sets the refresh flag,
 * keeps the response and dismisses itself, so the flag and response can be read afterwards.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.AbandonReasonsAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.AbandonMissionAsyncTask;
import asynctasks.GetAbandonReasonsAsyncTask;

import com.solnovel.R;

import database.DatabaseController;

import http.HttpMethod;
import http.HttpResponse;

import java.util.ArrayList;

import models.AbandonReason;
import models.MissionParams;
import models.NotificationResponse;
import models.RegisterDeviceResponse;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MyMissionsActivity;

public class AbandonMissionDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        DialogInterface.OnShowListener {

    private ImageView ivClose;
    private TextView tvTitle, tvMessage, tvAbandon;
    private ListView lvAbandonReasons;
    private ArrayList<AbandonReason> abandonReasons;
    private AbandonReasonsAdapter abandonReasonsAdapter;
    private AbandonReason selectedAbandonReason;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Integer userMissionId;
    private String missionId;
    private boolean isRefreshMyMissions = false;
    private MyMissionsActivity myMissionsActivity;
    private HttpResponse<NotificationResponse> abandonMissionResponse;

    /**
     * The context must be a MyMissionsActivity or the cast throws ClassCastException; it supplies
     * resources, progress dialogs and the finishing check.
     */
    public AbandonMissionDialog(Context context) {
        super(context);
        myMissionsActivity = (MyMissionsActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        // The layout is set before initLayout looks up views, and initLayout runs before setColors
        // and setFonts, which use those views.
        setContentView(R.layout.dialog_abandon_mission);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        initLayout();
        setColors();
        setFonts();
        // Reasons load on show, not on create, so each show starts a new request.
        setOnShowListener(this);
    }

    private void setColors() {
        tvTitle.setTextColor(myMissionsActivity.getResources().getColor(R.color.black_222222));
        tvAbandon.setTextColor(myMissionsActivity.getResources().getColor(R.color.cyan));
    }

    private void setFonts() {
        // Arabic locale gets the Arabic light face for all three texts; any other language gets
        // the news face.
        if (!myMissionsActivity.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvAbandon.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));

        } else {
            tvAbandon.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        lvAbandonReasons = (ListView) findViewById(R.id.lvAbandonReasons);
        tvAbandon = (TextView) findViewById(R.id.tvAbandon);
        tvAbandon.setOnClickListener(this);
        // Starts gray; a click before a reason is picked does nothing, because onAbandonClick
        // requires selectedAbandonReason.
        tvAbandon.setTextColor(getContext().getResources().getColor(R.color.gray));
        abandonReasons = new ArrayList<>();
        abandonReasonsAdapter = new AbandonReasonsAdapter(getContext(), abandonReasons);
        lvAbandonReasons.setAdapter(abandonReasonsAdapter);
        lvAbandonReasons.setOnItemClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

    }

    private void getAbandonReasons() {

        // Without stored device registration the method returns with no request and no message.
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // The GET passes -1 as the user mission id and only the mission id.
            MissionParams missionsParams = Utils.initMissionParams(apiKey, "abandon", 0,
                    HttpMethod.GET, UserController.getUser(getContext()).getAccessToken(), -1, missionId,
                    "");

            if (ConnectionController.isInternetConnected(getContext())) {
                // A progress dialog is shown only if no global one is on screen; if one is
                // showing, progressDialog stays null and the dismiss in onResult is skipped.
                progressDialog = null;
                if (UIUtils.getGlobalProgressDialog() != null) {
                    if (!UIUtils.getGlobalProgressDialog().isShowing()) {
                        progressDialog = UIUtils.showProgressDialog(myMissionsActivity);
                    }
                } else {
                    progressDialog = UIUtils.showProgressDialog(myMissionsActivity);
                }
                new GetAbandonReasonsAsyncTask(getContext(), progressDialog) {
                    @Override
                    public void onResult(HttpResponse<ArrayList<AbandonReason>> abandonReasonsResponse) {

                        if (!myMissionsActivity.isFinishing() && AbandonMissionDialog.this.progressDialog != null)
                            AbandonMissionDialog.this.progressDialog.dismiss();
                        // Reasons are appended to the same list the adapter holds, then the
                        // adapter redraws.
                        abandonReasons.addAll(abandonReasonsResponse.getData());
                        abandonReasonsAdapter.notifyDataSetChanged();
                    }
                }.execute(missionsParams);
            } else {
                // With no connection the user gets a snackbar and no request is sent.
                UIUtils.showSnackBar(getContext(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvAbandon:
                onAbandonClick();
                break;
        }
    }

    private void onAbandonClick() {
        DeviceController.getInstance(getContext());
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());

        // Nothing happens unless a reason is picked and the device is registered.
        if (selectedAbandonReason != null && registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // The picked reason id travels as a second execute argument next to the params.
            MissionParams missionsParams = Utils.initMissionParams(apiKey, "abandon", 0,
                    HttpMethod.POST, UserController.getUser(getContext()).getAccessToken(), userMissionId,
                    missionId, "abandon");
            if (ConnectionController.isInternetConnected(getContext())) {
                progressDialog = null;
                if (UIUtils.getGlobalProgressDialog() != null) {
                    if (!UIUtils.getGlobalProgressDialog().isShowing()) {
                        progressDialog = UIUtils.showProgressDialog(myMissionsActivity);
                    }
                } else {
                    progressDialog = UIUtils.showProgressDialog(myMissionsActivity);
                }
                new AbandonMissionAsyncTask(getContext(), progressDialog) {
                    @Override
                    public void onResult(HttpResponse<NotificationResponse> abandonMissionResponse) {
                        if (!myMissionsActivity.isFinishing() && AbandonMissionDialog.this.progressDialog != null)
                            AbandonMissionDialog.this.progressDialog.dismiss();
                        if (abandonMissionResponse.getResult().equals("success")) {
                            // The two local flags are set only once the server has abandoned the
                            // mission. If setUserMissionId was never called, String.valueOf turns
                            // the null into the key "null".
                            DatabaseController.getInstance(context).updateIsExpiryShowed(String.valueOf(userMissionId), 1);
                            DatabaseController.getInstance(context).updateMissionSubmition(String.valueOf(userMissionId), 1);
                            setIsRefreshMyMissions(true);
                            AbandonMissionDialog.this.abandonMissionResponse = abandonMissionResponse;
                            dismiss();
                        }
                        // The server notification is shown whatever the result: type toast gives a
                        // green toast, type popup opens a JoinedClubDialog with the response data,
                        // and any other type or missing data shows nothing.
                        if (abandonMissionResponse.getData() != null && abandonMissionResponse.getData().getNotificationType() != null
                                && abandonMissionResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                            UIUtils.showToast(context, abandonMissionResponse.getData().getNotification().getMessage(), R.color.green_toast);
                        } else if (abandonMissionResponse.getData() != null && abandonMissionResponse.getData().getNotificationType() != null
                                && abandonMissionResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                            JoinedClubDialog joinedClubDialog = new JoinedClubDialog(context, abandonMissionResponse.getData());
                            joinedClubDialog.show();
                        }
                    }
                }.execute(missionsParams, selectedAbandonReason.getId());
            } else {
                UIUtils.showSnackBar(getContext(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setUserMissionId(Integer userMissionId) {
        this.userMissionId = userMissionId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only laid-out rows are children, so this resets color and check on the visible rows
        // before marking the clicked one cyan with its check shown.
        for (int i = 0; i < lvAbandonReasons.getChildCount(); i++) {
            View v = lvAbandonReasons.getChildAt(i);
            TextView tvReason = (TextView) v.findViewById(R.id.tvReason);
            tvReason.setTextColor(getContext().getResources().getColor(android.R.color.black));
            ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
            ivCheck.setVisibility(View.GONE);
        }
        TextView tvReason = (TextView) view.findViewById(R.id.tvReason);
        tvReason.setTextColor(getContext().getResources().getColor(R.color.cyan));
        ImageView ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
        ivCheck.setVisibility(View.VISIBLE);
        // position indexes abandonReasons directly, since the adapter was built on this same list.
        selectedAbandonReason = abandonReasons.get(position);
        tvAbandon.setEnabled(true);
        tvAbandon.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        getAbandonReasons();
    }

    /**
     * Set true only after a successful abandon; it stays false on failure or when the dialog is
     * just closed.
     */
    public void setIsRefreshMyMissions(boolean isRefreshMyMissions) {
        this.isRefreshMyMissions = isRefreshMyMissions;
    }

    public boolean isRefreshMyMissions() {
        return isRefreshMyMissions;
    }

    /**
     * Null unless the abandon succeeded.
     */
    public HttpResponse<NotificationResponse> getAbandonMissionResponse() {
        return abandonMissionResponse;
    }
}
