/*
 * Shows a barcode task, opens a live camera scanner on request, and keeps the scanned text as the
 * task's answer. onCreateView inflates the layout and runs initLayout before displayTaskDetails,
 * because displayTaskDetails and showSavedAnswer write into the views that initLayout looks up. A
 * successful scan arrives in onCodeScanned, which enables Save, snapshots the camera view, stores
 * the text in barcodeData and stops the scanner. Save first writes barcodeData through
 * TasksController and then hands it to the base class's saveAndMoveForward along with
 * incrementProgress.
 */
package ui.fragments.tasks;

import Controllers.LoggingController;
import Controllers.TasksController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import eu.branebex.labs.android.camview.ScannerLiveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskBarcodeFragment extends TasksBaseFragment implements View.OnClickListener,
        ScannerLiveView.ScannerViewEventListener {


    private ScannerLiveView barcodeScannerView;
    private ImageView ivOpenScanner, ivRemoveImage;
    /**
     * Holds either the scanned text or the restored stored answer, and stays null until one of
     * them is set.
     */
    private String barcodeData;
    /**
     * Stays empty until onCodeScanned confirms that the snapshot file exists at its fixed path.
     */
    private String barcodeImagePath = "";
    private Vibrator vibrator;
    /**
     * Set to true only when no usable stored answer exists, so that the first save counts toward
     * mission progress.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_barcode, container, false);
        // Used only to give a short vibration after a successful scan.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray. Only a restored answer or a successful scan enables it
        // and turns it cyan.
        btnSave.setEnabled(false);
        btnSave.setBackgroundResource(R.drawable.start_gray);
        ivOpenScanner = (ImageView) rootView.findViewById(R.id.ivOpenScanner);
        ivRemoveImage = (ImageView) rootView.findViewById(R.id.ivRemoveImage);
        ivOpenScanner.setOnClickListener(this);
        ivRemoveImage.setOnClickListener(this);

        barcodeScannerView = (ScannerLiveView) rootView.findViewById(R.id.barcodeScannerView);
        // Registers this fragment so the scanner's start, stop, error and scanned callbacks below
        // are delivered to it.
        barcodeScannerView.setScannerViewEventListener(this);

    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        // Skippable is a string flag. Only the exact text "1" shows the skip link; any other value
        // leaves the layout's default visibility.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        // Runs last so that btnSave, which initLayout looks up, already exists when the stored
        // answer is applied.
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // A stored value of "-1" is handled exactly like having no stored answer, and only the
        // first stored answer is used.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            barcodeData = userAnswers.get(0).getOptionsIdOrValue();
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The answer is written through TasksController before the base class moves on to
                // the next task.
                TasksController.saveTask(getActivity(), selectedTask.getId(), barcodeData, userMissionId, null);
                saveAndMoveForward(selectedTask, barcodeData, userMissionId, incrementProgress);
                // Cleared so that pressing Save again in this fragment does not add progress a
                // second time.
                incrementProgress = false;
                break;
            case R.id.ivOpenScanner:
                openScanner();
                break;
            case R.id.ivRemoveImage:
                removeImage();
                // Restarts live scanning so a new code can be read. barcodeData keeps the previous
                // value until a new scan replaces it.
                barcodeScannerView.startScanner();
                break;
            case R.id.tvSkip:
                onSkipClick();
                break;
        }
    }

    private void onSkipClick() {
        onSkipTaskClick(selectedTask, userMissionId);
    }

    private void removeImage() {
    }

    private void openScanner() {
        // The mission's directories are prepared before the scanner view becomes visible and
        // starts.
        TasksController.makeSolnoVelDirectories(userMissionId);
        ivOpenScanner.setVisibility(View.GONE);
        barcodeScannerView.setVisibility(View.VISIBLE);
        barcodeScannerView.startScanner();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops on every pause. onResume does not restart it; only the open and remove
        // buttons do.
        barcodeScannerView.stopScanner();
    }

    /**
     * when scanner starts
     */
    @Override
    public void onScannerStarted(ScannerLiveView scannerLiveView) {

    }

    /**
     * when scanner finished
     */
    @Override
    public void onScannerStopped(ScannerLiveView scannerLiveView) {

    }


    /**
     * when scanner errors
     */
    @Override
    public void onScannerError(Throwable throwable) {
        // Any scanner error only shows a toast, and the view state is left as it is.
        UIUtils.showToast(getActivity(), R.string.barcode_capture_failed_msg);
    }

    /**
     * when code scanned successfully
     */
    @Override
    public void onCodeScanned(String data) {
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        ivRemoveImage.setVisibility(View.VISIBLE);
        // Vibrates for 500 milliseconds as feedback for the scan.
        vibrator.vibrate(500);
        // draw the camera view into a bitmap
        Bitmap temp = Bitmap.createBitmap(barcodeScannerView.getWidth(), barcodeScannerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        barcodeScannerView.getCamera().draw(canvas);
        try {
            File solnoVelBarcodeDirectory = new File(TasksController.SOLNOVEL_BARCODE_PATH);

            // create directory if not exists
            if (!solnoVelBarcodeDirectory.exists()) {
                solnoVelBarcodeDirectory.mkdir();
            }
            // The file name is fixed, so every scan points at the same path in the barcode
            // directory.
            String filePath = TasksController.SOLNOVEL_BARCODE_PATH + "image.jpg";
            File file = new File(filePath);
            //create file on this path
            if (!file.exists()) {
                file.createNewFile();
            }
            // The path is recorded only if the file now exists, either from before or just
            // created.
            if (file.exists()) {
                barcodeImagePath = filePath;
            }

            // This runs after the directory and file steps. An IOException from those steps skips
            // this assignment, and barcodeData keeps its previous value.
            barcodeData = data;

            Log.v("SolnoVel", "Barcode =" + data);
        } catch (IOException e) {
            e.printStackTrace();
            // The message is logged only when the exception carries one; the stack trace is
            // printed in either case.
            if (e.getMessage() != null) {
                LoggingController.appendLog("onCodeScanned", e.getMessage());
            }
        }
        //close scanner
        barcodeScannerView.stopScanner();
    }
}
