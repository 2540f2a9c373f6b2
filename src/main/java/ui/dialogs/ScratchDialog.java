/*
 * Shows a scratch card: once the dialog is visible it fetches a scratch mission from the server,
 * fills in the title, text and hidden image, and lets the user scratch the cover away. The show
 * listener registered in onCreate starts the fetch, and the async task's result is stored in
 * scratchMission, which the scratch callback then reads. When 40 percent or more of the cover is
 * scratched, the whole cover is cleared and the result is handed once to the
 * SubmitCompletedResultDialog, which must be supplied through its setter before that point.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.TasksController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.ScratchAsyncTask;

import com.solnovel.R;
import com.winsontan520.WScratchView;

import http.HttpMethod;
import http.HttpResponse;

import java.util.Timer;
import java.util.TimerTask;

import manager.PicassoManager;

import models.Mission;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.ScratchMission;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * A Scratch Dialog used to simulate the scratch process.
 */
public class ScratchDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    private final Context context;
    private WScratchView scratchView;
    private ImageView ivHiddenImage;
    private RelativeLayout rlToast;
    private TextView tvToastNotifications;
    private ImageView ivCloseToast;
    private ImageView ivClose;
    private TextView tvScratchTitle;
    /**
     * Set on the first scratch past the threshold, so the result is submitted at most once for
     * each dialog instance; nothing resets it.
     */
    private boolean isScratchDataSubmitted;
    /**
     * Null until the scratch request returns; while it is null the scratch callback ignores all
     * progress.
     */
    private ScratchMission scratchMission;
    private Mission scratchedMission = new Mission();
    private boolean isRequested;

    private SubmitCompletedResultDialog submitCompletedResultDialog;
    private Timer timer;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructed the
     * dialog; showSubmitCompletedResultDialog uses it to get off the Timer thread.
     */
    private Handler handler;
    private TextView tvTitle;
    private TextView tvScratchText;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Constructor of scratch dialog.
     */
    public ScratchDialog(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_scratch);
        initLayout();

        setFonts();

        // The fetch starts from onShow rather than here, so the request runs only when the dialog
        // is actually displayed.
        setOnShowListener(this);
    }

    /**
     *  this will get the scratch data using getScratch webservice call
     */
    private void getScratchData() {
        // When no device registration is stored, nothing happens: no request, no progress dialog
        // and no snackbar.
        DeviceController deviceController = DeviceController.getInstance(getContext());
        RegisterDeviceResponse registerDeviceData = deviceController.getRegisterDeviceData(getContext());
        if (null != registerDeviceData) {
            // apiKey
            String apiKey = registerDeviceData.getApiKey();

            // Builds a GET request for "scratch" using the device API key and the current user's
            // access token; UserController.getUser must return a user here, because its token is
            // read without a check.
            RequestParams scratchParams = Utils.initRequestParams(apiKey, "scratch", 0,
                    HttpMethod.GET, UserController.getUser(getContext()).getAccessToken());

            if (ConnectionController.isInternetConnected(getContext())) {

                ProgressDialog pd = UIUtils.showProgressDialog(context);

                if (!isRequested) {
                    new ScratchAsyncTask(context, pd) {

                        @Override
                        public void onResult(HttpResponse<ScratchMission> param) {
                            // The response data becomes the current mission both here and in
                            // TasksController before the views are filled; it must carry data,
                            // because getId is called on it directly.
                            isRequested = false;
                            scratchMission = param.getData();
                            TasksController.setCurrentMissionId(scratchMission.getId());
                            displayScratchData(scratchMission);
                        }
                    }.execute(scratchParams);
                }
            } else {
                UIUtils.showSnackBar(context, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * this will paint scratch layout with data from server
     */
    private void displayScratchData(ScratchMission scratchMission) {
        tvTitle.setText(scratchMission.getTitle());

        tvScratchText.setText(scratchMission.getText());

        tvScratchTitle.setText(scratchMission.getTitle());
        tvScratchTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));

        // fit() resizes the loaded image to the bounds of ivHiddenImage.
        PicassoManager.getInstance().load(scratchMission.getHiddenImage()).fit().into(ivHiddenImage);
    }

    private void setFonts() {
        // Picks fonts from the device locale's language, not from the text itself: "ar" gets the
        // Arabic faces, and every other language gets NEWS for the body and BOLD for the title.
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvScratchText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvScratchTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.BOLD));
        } else {
            tvScratchText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvScratchTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_BOLD));
        }

    }

    /**
     * this will mark the mission as scratched and show the submit completed result dialog
     */
    private void submitScratchedData(int userMissionId, String missionId) {
        // Records missionId as the current mission, then tells the result dialog that it comes
        // from a scratch, which mission id to report and which dialog to call back, before asking
        // it for the result.
        TasksController.setCurrentMissionId(missionId);
        submitCompletedResultDialog.setIsScratched(true);
        submitCompletedResultDialog.setScratchMissionId(scratchMission.getId());
        submitCompletedResultDialog.setScratchDialog(this);
        // the result dialog sends "scratched" and shows the prize the server answers with
        submitCompletedResultDialog.getSubmitCompletedResult();
    }

    /**
     * will display SubmitresultDialog after a delay
     */
    private void showSubmitCompletedResultDialog(HttpResponse<NotificationResponse> submitScratchResponse) {
        // Waits 3000 ms on the Timer's background thread, then posts show() through handler so the
        // result dialog is shown on the handler's thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        submitCompletedResultDialog.show();
                    }
                });
            }
        }, 3000);
    }

    /**
     * intiallizing scratch dialog layout
     */
    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        scratchView = (WScratchView) findViewById(R.id.scratch_view);

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        tvScratchText = (TextView) findViewById(R.id.tvScratchText);
        tvScratchText.setTextColor(getContext().getResources().getColor(R.color.black_222222));

        tvScratchTitle = (TextView) findViewById(R.id.tvScratchTitle);
        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotifications = (TextView) findViewById(R.id.tvToastNotification);
        tvToastNotifications.setTextColor(getContext().getResources().getColor(R.color.white));
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivHiddenImage = (ImageView) findViewById(R.id.ivHiddenImage);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivCloseToast.setOnClickListener(this);

        scratchView.setOnScratchCallback(new WScratchView.OnScratchCallback() {
            @Override
            public void onScratch(float percentage) {

                // Once at least 40 percent of the cover is scratched and the mission has loaded,
                // setScratchAll clears the rest. For example, 39.5 does nothing, while 40.0
                // reveals everything and, the first time only, submits with the loaded mission's
                // id.
                if (percentage >= 40 && scratchMission != null) {

                    scratchView.setScratchAll(true);
                    if (!isScratchDataSubmitted) {
                        isScratchDataSubmitted = true;
                        submitScratchedData(0, scratchMission.getId());
                    }
                }
            }

            @Override
            public void onDetach(boolean fingerDetach) {
            }
        });

    }

    /**
     * The toast close button only hides the in-dialog toast layout, while ivClose dismisses the
     * whole dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            case R.id.ivClose:
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        getScratchData();
    }

    public Mission getScratchedMission() {
        return scratchedMission;
    }


    /**
     * Must be called before the user scratches past 40 percent, because submitScratchedData uses
     * this dialog without a null check.
     */
    public void setSubmitCompletedResultDialog(SubmitCompletedResultDialog submitCompletedResultDialog) {
        this.submitCompletedResultDialog = submitCompletedResultDialog;
    }
}
