/*
 * Submits a mission from a progress dialog that cannot be cancelled. When created, it builds a
 * form-encoded body from the tasks' stored answers and gathers each media task's files from the
 * database. It then posts the answers first, if any exist, or goes straight to media upload. While
 * answers post, a timer animates the bar. Media upload sends one task's file list per request and
 * chains to the next list on success, with byte progress arriving through the upload listener
 * callbacks. On success the mission is marked submitted locally and the result dialog takes over;
 * if a stored file is missing from disk, nothing is sent and the dialog closes itself right after
 * appearing.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.UserController;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import asynctasks.SubmitMissionAsyncTask;
import asynctasks.UploadMediaTaskAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import database.DatabaseController;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.OnSubmitCompletedResultListener;
import interfaces.UploadMediaTaskInterface;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import models.ErrorResponse;
import models.MediaFile;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.Task;
import models.UploadMediaTaskParams;
import models.UserTaskAnswer;

import org.json.JSONArray;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;

import utils.Constants;

/**
 * Implements the upload listener so media progress and failures land here, the show listener so it
 * can close itself when files were missing, and the result listener so the result dialog can close
 * it.
 */
public class SubmittingMissionDialog extends BaseDialog implements UploadMediaTaskInterface, DialogInterface.OnShowListener, OnSubmitCompletedResultListener {
    /**
     * Used for fonts, error alerts and the isFinishing checks that stop late callbacks from
     * showing anything over a closing screen.
     */
    TasksListActivity tasksListActivity;

    /**
     * One inner list per media task that has stored files, in task order;
     * currentBinaryTaskUploadingIndex walks it, one upload request per inner list. An inner list
     * can be empty when every file of its task was missing.
     */
    private ArrayList<ArrayList<MediaFile>> binaryFilesList;
    private TextView tvTitle;

    private TextView tvUploadTasksCount;
    private ProgressBar pbUploadedTasksProgress;

    /**
     * Index into binaryFilesList of the next task to upload; it only advances on a successful
     * upload, so a retry resends the same task.
     */
    private int currentBinaryTaskUploadingIndex = 0;
    /**
     * Numerator of the "uploading n/m" text; bumped by each timer tick while answers post and once
     * per media upload request.
     */
    private int currentUploadingTaskIndex = 0;
    /**
     * Created in onCreate on the main thread; timer ticks, upload callbacks and deferred dismisses
     * post through it to reach the views.
     */
    private Handler handler;

    private String userMissionId;
    private ArrayList<Task> tasks;
    /**
     * Number of tasks with at least one stored answer, counted while the body is built; it is the
     * denominator of the progress text and divides timerTimeout.
     */
    private int tasksSelectedCount;
    /**
     * Body sent with the submit operation, built once in onCreate.
     */
    private String tasksSelectedValues;
    private String submitIncompleteReason;
    /**
     * Set when a stored media file no longer exists on disk; it blocks any submission and makes
     * onShow close the dialog.
     */
    private boolean isNotCompleted;
    /**
     * Lets the caller learn that answers were dropped because their files were missing.
     */
    private boolean missionsAnswersNotCompleted;
    private Timer submitNotBinaryTasksProgressTimer;
    private SubmitCompletedResultDialog submitCompletedResultDialog;
    private boolean submitTimerFinished = false;
    private boolean submitNotBinaryFinished = false;
    /**
     * Length in ms of the simulated progress while answers post, and the bar maximum for that
     * phase.
     */
    private int timerTimeout = 5000;
    private int incrementalInterval = 0;

    public SubmittingMissionDialog(TasksListActivity activity) {
        super(activity);
        tasksListActivity = activity;
    }

    /**
     * Must be set before show: onCreate passes it the mission id and registers this dialog as its
     * listener.
     */
    public void setSubmitCompletedResultDialog(SubmitCompletedResultDialog submitCompletedResultDialog) {
        this.submitCompletedResultDialog = submitCompletedResultDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_submitting_mession);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        // Not cancellable, so the back key cannot close the dialog in the middle of posting or
        // uploading.
        setCancelable(false);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUploadTasksCount = (TextView) findViewById(R.id.tvUploadedTasksCount);
        pbUploadedTasksProgress = (ProgressBar) findViewById(R.id.pbUloadedTasksProgress);
        binaryFilesList = new ArrayList<>();
        handler = new Handler();

        // Must run before submitFinishedTasks: it fills tasksSelectedCount, which decides whether
        // answers go first and sets the timer interval.
        formatNotBinaryTasksSelectedValues();

        // Runs before anything is sent so that a missing file can block the whole submission.
        getTasksBinaryFiles();
        formatUploadedTasksCount();
        // With a missing file nothing is sent, and onShow then dismisses the dialog.
        if (!isNotCompleted) {
            submitFinishedTasks();
        }
        // Refreshed after submitFinishedTasks, which may already have bumped the counter on the
        // media path.
        formatUploadedTasksCount();

        submitCompletedResultDialog.setUserMissionId(userMissionId);
        submitCompletedResultDialog.setOnSubmitCompletedResultListener(this);

        setOnShowListener(this);
        setFonts();
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    private void setFonts() {
        // An Arabic locale gets the Arabic faces, medium for the title and light for the count;
        // every other language uses the news face for both.
        if (!tasksListActivity.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(tasksListActivity, TSTypeface.NEWS));
            tvUploadTasksCount.setTypeface(UIUtils.getTypeface(tasksListActivity, TSTypeface.NEWS));
        } else {
            tvUploadTasksCount.setTypeface(UIUtils.getTypeface(tasksListActivity, TSTypeface.ARABIC_LIGHT));
            tvTitle.setTypeface(UIUtils.getTypeface(tasksListActivity, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Fakes progress for the answer request, which reports none. With 4 answered tasks the
     * interval is 5000 / 4 = 1250 ms. After a 500 ms delay, each tick adds 1250 to a bar whose max
     * is 5000 and bumps the counter, so the text goes 1/4 to 4/4 and the bar fills after 4 ticks.
     * Ticks run on the timer thread and post to the handler to touch the views.
     */
    private void startTimer(final int interval) {
        submitNotBinaryTasksProgressTimer = new Timer();
        pbUploadedTasksProgress.setProgress(0);
        pbUploadedTasksProgress.setMax(timerTimeout);
        submitNotBinaryTasksProgressTimer.schedule(new TimerTask() {

            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        incrementalInterval += interval;
                        currentUploadingTaskIndex++;
                        formatUploadedTasksCount();
                        pbUploadedTasksProgress.incrementProgressBy(interval);
                    }
                });
            }
        }, 500, interval);

    }

    /**
     * Cancelling stops further ticks, but a tick already posted to the handler can still run once.
     * Does nothing when no timer was started.
     */
    private void stopTimer() {
        if (submitNotBinaryTasksProgressTimer != null) {
            submitNotBinaryTasksProgressTimer.cancel();
        }
    }

    /**
     * Answers go first when any exist, and media follow from their success callback; with no
     * answers the media upload starts directly.
     */
    private void submitFinishedTasks() {
        if (tasksSelectedCount > 0) {
            submitNotBinaryTasks();
        } else {
            submitBinaryTasks();
        }
    }

    /**
     * Only updates while the counter is at most the total, so extra ticks or uploads leave the
     * last text in place: with 3 tasks the text stays at 3/3 once the counter reaches 4.
     */
    private void formatUploadedTasksCount() {
        if(currentUploadingTaskIndex <= tasksSelectedCount){
            Spanned text = Html.fromHtml(String.format(getContext().getString(R.string.uploading_task) + " <b> <font color='black' > %1$s/%2$s </font></b>",
                    currentUploadingTaskIndex, tasksSelectedCount));
            tvUploadTasksCount.setText(text);
        }
    }

    /**
     * Only tasks of binary, share photo or share video type are looked at, and only those with at
     * least one stored file add an inner list. Existing files get the task id set. A missing file
     * has its record and the task's answer deleted, and the task's list is still added, possibly
     * empty.
     */
    private void getTasksBinaryFiles() {
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (Utils.isBinaryTask(task.getTypeId()) || Utils.isSharePhotoTask(task) || Utils.isShareVideoTask(task)) {
                ArrayList<MediaFile> files = DatabaseController.getInstance(getContext()).getMediaTaskFiles(task.getId(), userMissionId);
                if (files != null && files.size() > 0) {
                    ArrayList<MediaFile> taskBinaryFiles = new ArrayList<MediaFile>();
                    for (int j = 0; j < files.size(); j++) {
                        MediaFile file = files.get(j);
                        if (file.getMediaFile().exists()) {
                            file.setTaskId(task.getId());
                            taskBinaryFiles.add(file);
                        } else {
                            DatabaseController.getInstance(getContext()).removeMediaTaskFile(file.getTaskId(), userMissionId, file.getMediaFile().getAbsolutePath());
                            DatabaseController.getInstance(getContext()).removeUserAnswer(task.getId(), userMissionId);
                            isNotCompleted = true;
                        }
                    }
                    binaryFilesList.add(taskBinaryFiles);
                }
            }
        }

        // Made visible to the caller through isMissionsAnswersNotCompleted.
        if (isNotCompleted) {
            setMissionsAnswersNotCompleted(true);
        }
    }

    /**
     * Format values of not binary missions.
     */
    private void formatNotBinaryTasksSelectedValues() {
        // For logic missions, all tasks go through Utils.submitAllTasks before their answers are
        // read.
        if (TasksController.getMissionStartDetails().isLogic()){
            Utils.submitAllTasks(getContext(), tasks, userMissionId);
        }
        // Builds a form-encoded body. The reason and plain answers are encoded; list values are appended as stored.
        StringBuilder answersBuff = new StringBuilder("op=" + "submit" + "&user_mission_id=" + userMissionId);
        // A null or empty reason sends no incomplete flag.
        if (submitIncompleteReason != null && !submitIncompleteReason.isEmpty()) {
            answersBuff.append("&incomplete=" + 1).append("&incomplete_reason=" + encodeValue(submitIncompleteReason));
            LoggingController.appendLog("SubmitIncompleteReason", submitIncompleteReason);
        }
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            ArrayList<UserTaskAnswer> scannedAnswers = task.getUserTaskAnswer();
            // A single stored answer is written according to the task type; tasks with no answers
            // add nothing and are not counted.
            if (scannedAnswers != null && scannedAnswers.size() == 1) {

                LoggingController.appendLog("formatNotBinaryTasksSelectedValues_AnswerSize_1_" + task.getId(), task.getQuestion() + task.getUserTaskAnswer().get(0).getOptionsIdOrValue());

                // A product availability answer such as "[3,7]" is split on commas and stripped of
                // brackets, giving tasks[12][]=3&tasks[12][]=7 for task 12, one array entry per
                // value.
                if (task.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY)) {
                    String[] ans = scannedAnswers.get(0).getOptionsIdOrValue().split(",");
                    for (String anAns : ans) {
                        if (anAns.contains("[")) {
                            anAns = anAns.replace("[", "");
                        }
                        if (anAns.contains("]")) {
                            anAns = anAns.replace("]", "");
                        }
                        answersBuff.append("&").append("tasks[").append(task.getId()).append("]").append("[]").append("=").append(anAns);
                    }
                } else if (task.getTypeId().equals(Constants.TASK_TYPE_ID_FORCED_RATING)) {
                    String[] ans = scannedAnswers.get(0).getOptionsIdOrValue().split(",");
                    for (String anAns : ans) {
                        if (anAns.contains("[")) {
                            anAns = anAns.replace("[", "");
                        }
                        if (anAns.contains("]")) {
                            anAns = anAns.replace("]", "");
                        }
                        answersBuff.append("&").append("tasks[").append(task.getId()).append("]").append("[]").append("=").append(anAns);
                    }
                } else if (task.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES)) {
                    String str = scannedAnswers.get(0).getOptionsIdOrValue();
                    if (str.contains("[")) {
                        str = str.replace("[", "");
                    }
                    if (str.contains("]")) {
                        str = str.replace("]", "");
                    }
                    answersBuff.append("&").append("tasks[").append(task.getId()).append("]").append("=").append(str);
                } else {
                    // Any other type sends its single value URL-encoded, so free text with spaces
                    // or ampersands stays one field.
                    answersBuff.append("&").append("tasks[").append(task.getId()).append("]").append("=").append(encodeValue(scannedAnswers.get(0).getOptionsIdOrValue()));
                }
                tasksSelectedCount++;
            } else if (scannedAnswers != null && scannedAnswers.size() > 1) {
                tasksSelectedCount++;
                answersBuff.append("&").append("tasks[").append(task.getId()).append("]").append("=");
                JSONArray answer = new JSONArray();
                for (int j = 0; j < scannedAnswers.size(); j++) {
                    answer.put(scannedAnswers.get(j).getOptionsIdOrValue());
                }
                answersBuff.append(answer.toString());
                LoggingController.appendLog("formatNotBinaryTasksSelectedValues_AnswerSize_>1_" + task.getId(), task.getQuestion() + answer.toString());
            }
        }
        tasksSelectedValues = answersBuff.toString();
        Log.v("SolnoVel", tasksSelectedValues);
    }

    /**
     * Encodes as UTF-8 form data, where a space becomes a plus sign; null comes back as null, and
     * the raw value comes back if the charset is refused.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Uploads one task's file list per call and calls itself again from the success callback, so
     * tasks go out strictly one after another. Once the index passes the last list, it marks the
     * mission submitted and asks the result dialog for the outcome. With no lists at all, neither
     * branch sends anything.
     */
    private void submitBinaryTasks() {
        if (currentBinaryTaskUploadingIndex >= binaryFilesList.size() && binaryFilesList.size() > 0) {
            DatabaseController.getInstance(getContext()).updateMissionSubmition(userMissionId, 1);
            submitCompletedResultDialog.setUserMissionId(userMissionId);
            submitCompletedResultDialog.setOwnerActivity(getOwnerActivity());
            submitCompletedResultDialog.getSubmitCompletedResult();
        } else {
            if (binaryFilesList.size() > 0) {
                UploadMediaTaskParams params = new UploadMediaTaskParams();
                ArrayList<MediaFile> files = binaryFilesList.get(currentBinaryTaskUploadingIndex);
                // An empty list, left when all of a task's files were missing, ends the chain
                // without a request.
                if (files.size() == 0) {
                    return;
                }
                if (ConnectionController.isInternetConnected(getContext())) {
                    params.setFilesPaths(files);
                    params.setTaskId(files.get(0).getTaskId());
                    params.setUserMissionId(userMissionId);
                    params.setSocialPostId(files.get(0).getSocialPostId());
                    RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
                    // Without device registration data, no request is sent.
                    if (registerDeviceResponse != null) {
                        String apiKey = registerDeviceResponse.getApiKey();

                        RequestParams requestParams = Utils.initRequestParams(apiKey, "missions", 0, HttpMethod.POST,
                                UserController.getUser(getContext()).getAccessToken());
                        requestParams.setId(TasksController.getCurrentMissionId());
                        requestParams.setOperation("upload_media_task");
                        // The counter goes up as the request starts, so the text reads 1/m while
                        // the first media task uploads.
                        currentUploadingTaskIndex++;
                        formatUploadedTasksCount();
                        UploadMediaTaskAsyncTask uploadMediaTaskAynscTask = new UploadMediaTaskAsyncTask(getContext(), null) {
                            @Override
                            public void onResult(HttpResponse<NotificationResponse> missionSubmitHttpResponse) {
                                // On success both flags are stored for the mission, then the index
                                // moves on and the bar is filled before the next task starts.
                                if (missionSubmitHttpResponse.getResult().equals("success")) {
                                    DatabaseController.getInstance(context).updateIsExpiryShowed(String.valueOf(userMissionId), 1);
                                    DatabaseController.getInstance(context).updateMissionSubmition(String.valueOf(userMissionId), 1);
                                    currentBinaryTaskUploadingIndex++;
                                    pbUploadedTasksProgress.setProgress(pbUploadedTasksProgress.getMax());
                                    submitBinaryTasks();
                                } else if (missionSubmitHttpResponse.getResult().equals("error") &&
                                        missionSubmitHttpResponse.getData() != null &&
                                        ((ErrorResponse) missionSubmitHttpResponse.getData()).getErrorCode() == 414) {
                                    // Error code 414 offers a retry, showing the mission's stored
                                    // syncing error message or, if there is none, the default
                                    // upload error text.
                                    String errorMessage = DatabaseController.getInstance(context).getSyncingErrorMessage(Integer.valueOf(userMissionId));
                                    showRetryUploadDialog(errorMessage);
                                } else if (missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType() != null &&
                                        missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                                    // Popup and toast notifications end the flow here without
                                    // calling the result dialog.
                                    JoinedClubDialog congratulationsDialog = new JoinedClubDialog(context, missionSubmitHttpResponse.getData());
                                    congratulationsDialog.show();
                                    stopTimer();
                                    dismiss();
                                } else if (missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType() != null &&
                                        missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                                    UIUtils.showToast(context, missionSubmitHttpResponse.getData().getNotification().getMessage(), R.color.green_toast);
                                    stopTimer();
                                    dismiss();
                                } else if (missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getErrorCode() != -1) {
                                    // Any other refusal ends the submit with the server's message.
                                    // A request that failed (code -1) is told by onException.
                                    String errorMessage = context.getString(R.string.general_error_msg);
                                    if (missionSubmitHttpResponse.getData().getErrorMessage() != null) {
                                        errorMessage = missionSubmitHttpResponse.getData().getErrorMessage();
                                    }
                                    UIUtils.showToast(context, errorMessage);
                                    stopTimer();
                                    dismiss();
                                }
                            }


                        };

                        // The dialog itself is passed as the upload listener, so file progress,
                        // completion and exceptions come back through the callbacks below; the
                        // serial executor runs one upload at a time.
                        uploadMediaTaskAynscTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, requestParams, params, this);
                    }
                } else {
                    UIUtils.showToast(getContext(), R.string.no_connection);
                    // Dismiss is posted, so when this runs from onCreate the dialog closes after
                    // show has finished rather than during creation.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Show retry dialog
     *
     * @param errorMessage message to show, or null for the default upload error message
     */
    private void showRetryUploadDialog(String errorMessage) {
        if (errorMessage == null) {
            errorMessage = getContext().getString(R.string.uploading_tasks_error_message);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getOwnerActivity()).
                title(R.string.uploading_error).content(errorMessage).negativeText(R.string.cancel).
                positiveColorRes(R.color.cyan).positiveText(R.string.retry).callback(new MaterialDialog.FullCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {

            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // Retry resends the task at the current index, because the index only advances on
                // success.
                submitBinaryTasks();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Cancel closes both the retry dialog and this one, leaving the remaining uploads
                // unsent.
                dialog.dismiss();
                SubmittingMissionDialog.this.dismiss();

            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Posts all answers in one request while the timer animates the bar. On success it goes on to
     * media or to the result dialog; otherwise it reports the error and closes.
     */
    private void submitNotBinaryTasks() {
        if (ConnectionController.isInternetConnected(getContext())) {

            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
            if (registerDeviceResponse != null) {
                RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), "missions", 0, HttpMethod.POST,
                        UserController.getUser(getContext()).getAccessToken());
                requestParams.setOperation("submit");
                requestParams.setId(TasksController.getCurrentMissionId());

                // tasksSelectedCount is above zero here, because submitFinishedTasks only calls
                // this method when answers exist.
                int interval = timerTimeout / tasksSelectedCount;

                startTimer(interval);
                // Writes the answer body, device info and user info into the mission log before
                // the request leaves.
                saveLog();
                new SubmitMissionAsyncTask(getContext(), null) {
                    @Override
                    public void onResult(HttpResponse<NotificationResponse> missionSubmitHttpResponse) {
                        // A null response skips every branch but the last, which shows the general
                        // error if the screen is still open.
                        if (missionSubmitHttpResponse != null && missionSubmitHttpResponse.getResult().equals("success")) {
                            DatabaseController.getInstance(context).updateIsExpiryShowed(String.valueOf(userMissionId), 1);
                            DatabaseController.getInstance(context).updateMissionSubmition(String.valueOf(userMissionId), 1);
                            submitNotBinaryFinished = true;
                            formatUploadedTasksCount();
                            stopTimer();
                            submitBinaryOrShowCompleteDialog();
                        } else if (missionSubmitHttpResponse != null && missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType() != null &&
                                missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                            JoinedClubDialog congratulationsDialog = new JoinedClubDialog(context, missionSubmitHttpResponse.getData());
                            congratulationsDialog.show();
                            stopTimer();
                            dismiss();
                        } else if (missionSubmitHttpResponse != null && missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType() != null &&
                                missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                            UIUtils.showToast(context, missionSubmitHttpResponse.getData().getNotification().getMessage(), R.color.green_toast);
                            stopTimer();
                            dismiss();
                        } else if (tasksListActivity != null && !tasksListActivity.isFinishing()) {
                            stopTimer();
                            String errorMessage = context.getString(R.string.general_error_msg);
                            if (missionSubmitHttpResponse != null && missionSubmitHttpResponse.getData() != null &&
                                    missionSubmitHttpResponse.getData().getErrorMessage() != null) {
                                errorMessage = missionSubmitHttpResponse.getData().getErrorMessage();
                            }
                            UIUtils.showToast(context, errorMessage);
                            dismiss();
                        }
                    }
                }.execute(requestParams, tasksSelectedValues);
            }
        } else {
            UIUtils.showToast(getContext(), R.string.no_connection);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    private void saveLog() {
        LoggingController.appendLog("TasksAnswers", tasksSelectedValues);
        LoggingController.appendDeviceInfo(getContext());
        LoggingController.appendUserInfo(getContext());
        Utils.saveLog(getContext(), LoggingController.getMissionLog().toString(), null);
    }

    /**
     * Called after the answers succeed. Media go next if there are any, and submitBinaryTasks then
     * reaches the result dialog itself. Otherwise the result dialog is asked directly, posted to
     * run on the next pass of the main loop.
     */
    private void submitBinaryOrShowCompleteDialog() {
        if (binaryFilesList.size() >= 1) {
            submitBinaryTasks();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitCompletedResultDialog.setOwnerActivity(getOwnerActivity());
                    submitCompletedResultDialog.getSubmitCompletedResult();
                }
            }, 0);

        }
    }

    /**
     * Must be called before show; onCreate reads the list to build the body and gather the files.
     */
    public void setTasks(ArrayList<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Sent in the body, used as the database key for files and answers, and handed to the result
     * dialog; must be set before show.
     */
    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    @Override
    public void fileUploaded(String result) {
        handler.post(new Runnable() {
            public void run() {
                pbUploadedTasksProgress.setProgress(0);
            }
        });
    }

    @Override
    public void onException(final Exception ex, final String message) {
        handler.post(new Runnable() {
            public void run() {
                if (tasksListActivity != null && !tasksListActivity.isFinishing()) {
                    if (ex instanceof TimeoutException || ex instanceof UnknownHostException) {
                        showRetryUploadDialog(message);
                    } else if (ex instanceof FileNotFoundException) {
                        UIUtils.showAlertDialog(tasksListActivity, tasksListActivity.getString(R.string.solnovel),
                                tasksListActivity.getString(R.string.file_not_found));
                        dismiss();
                    } else {
                        String errorMessage = getContext().getString(R.string.uploading_tasks_error_message);
                        if (message != null) {
                            errorMessage = message;
                        }
                        UIUtils.showAlertDialog(tasksListActivity, tasksListActivity.getString(R.string.solnovel), errorMessage);
                        dismiss();
                    }
                }
            }
        });

    }

    @Override
    public void setMaxProgress(final long length) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pbUploadedTasksProgress.setMax((int) length);
            }
        });
    }

    @Override
    public void updateProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pbUploadedTasksProgress.setProgress(progress);
            }
        });
    }

    /**
     * Must be set before show to be included, since the body is built in onCreate; it is also
     * written to the mission log.
     */
    public void setSubmitIncompleteReason(String submitIncompleteReason) {
        this.submitIncompleteReason = submitIncompleteReason;
        LoggingController.appendLog("SetSubmitIncompleteReason", submitIncompleteReason);
    }

    public boolean isMissionsAnswersNotCompleted() {
        return missionsAnswersNotCompleted;
    }

    public void setMissionsAnswersNotCompleted(boolean missionsAnswersNotCompleted) {
        this.missionsAnswersNotCompleted = missionsAnswersNotCompleted;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (isNotCompleted) {
            isNotCompleted = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 100);
        }
    }

    @Override
    public void onResult() {
        if (tasksListActivity != null && !tasksListActivity.isFinishing()) {
            dismiss();
        }
    }
}
