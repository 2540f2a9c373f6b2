/*
 * Shows a media-source picker for a task and starts the matching external screen on the owning
 * activity, so results arrive in that activity's onActivityResult. The caller must call
 * setArguments and setLocationType before the dialog is first shown, because initLayout reads both
 * while onCreate runs. The "MediaTaskType" argument sets the first button's label and action. For
 * photos, the task's choose-from list can hide the camera or gallery option. Every click on a
 * handled button dismisses the dialog after its action starts.
 */
package ui.dialogs;

import Controllers.TasksController;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnovel.R;

import java.io.File;

import models.Task;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.activity.FileBrowserActivity;

import utils.Constants;

/**
 * The fields are filled in initLayout, and onClick and the capture methods read them afterwards.
 */
public class ChooseMediaTaskDialog extends BaseDialog implements View.OnClickListener {

    private TextView btnCancel, btnOpenGallery;
    private Button btnOpenPhoneStorage, btnClipboard;
    /**
     * Read from the "MediaTaskType" argument and compared with the Constants task type ids. It
     * stays null when no arguments are set.
     */
    private String mediaTaskType;//photo,video,audio
    /**
     * The constructor's Activity is kept because startActivityForResult is called on it.
     */
    private Activity activity;
    /**
     * A value of 2 hides the gallery button. It only takes effect when set before onCreate runs.
     */
    private int locationType;
    private Task selectedTask;

    private Bundle arguments;

    public ChooseMediaTaskDialog(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_choose_media_task);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);

        // initLayout must run before setColors and setFonts because it looks up the buttons they
        // style.
        initLayout();
        setColors();
        setFonts();
    }

    private void setColors() {
        btnOpenPhoneStorage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        btnOpenGallery.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        btnCancel.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    private void setFonts() {
        // An Arabic locale ("ar") uses the Arabic typefaces. Every other language uses the default
        // family.
        if (!activity.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnCancel.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            btnOpenGallery.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnOpenPhoneStorage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            btnCancel.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            btnOpenGallery.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnOpenPhoneStorage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout() {

        btnOpenPhoneStorage = (Button) findViewById(R.id.btnOpenPhoneStorage);
        btnOpenGallery = (Button) findViewById(R.id.btnOpenGallery);
        btnClipboard = (Button) findViewById(R.id.btnClipboard);
        btnOpenPhoneStorage.setOnClickListener(this);
        btnOpenGallery.setOnClickListener(this);
        btnClipboard.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("MediaTaskType")) {
                mediaTaskType = args.getString("MediaTaskType");
                // The task is read only under the "MediaTaskType" key. The photo branch and
                // recordVideo need its details.
                selectedTask = (Task) args.get("SelectedTask");

                if (mediaTaskType.equals(Constants.TASK_TYPE_ID_AUDIO)) {
                    btnOpenPhoneStorage.setText(R.string.take_new_recording);

                } else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
                    btnOpenPhoneStorage.setText(R.string.take_video);

                } else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_PHOTO)) {

                    //for photo we need to check the choose from tag
                    btnOpenPhoneStorage.setText(R.string.take_photo);
                    btnOpenGallery.setVisibility(View.VISIBLE);
                    // A null choose-from list leaves both camera and gallery visible. Otherwise
                    // each option stays only if the list contains its word. For example,
                    // ["gallery"] hides the camera button.
                    if (selectedTask.getDetails().getChooseFrom() != null) {
                        if (!selectedTask.getDetails().getChooseFrom().contains("camera")) {
                            btnOpenPhoneStorage.setVisibility(View.GONE);
                        }
                        if (!selectedTask.getDetails().getChooseFrom().contains("gallery")) {
                            btnOpenGallery.setVisibility(View.GONE);
                        }
                    }

                }

            }
        }
        // Runs after the type checks, so location type 2 hides the gallery even when the task
        // allows it.
        if (locationType == 2) {
            btnOpenGallery.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOpenPhoneStorage:

                // will open the local file browser
                if (mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
                    // Video records with the camera and photo uses the camera. Any other type,
                    // such as audio, opens the file browser with request code 1000.
                    recordVideo();

                } else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_PHOTO)) {
                    takePhoto();

                } else {

                    Intent intent = new Intent(activity, FileBrowserActivity.class);
                    intent.setAction("ui.activity.androidfilebrowser.SELECT_FILE_ACTION");
                    activity.startActivityForResult(intent, 1000);

                }
                break;

            case R.id.btnOpenGallery:
                // The clipboard button is not matched here, so it reaches the default branch and
                // only dismisses.
                selectPhoto();
                break;

            default:
                break;
        }
        dismiss();
    }


    /**
     * open camera to take photo
     */
    private void takePhoto() {

        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to a fixed temporary path, and the result arrives with
        // request code 101.
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH)));

        activity.startActivityForResult(photoCaptureIntent, 101);
    }

    /**
     * open gallery to select photo
     */
    private void selectPhoto() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);

        // A video task picks from videos and every other type picks from images. The result comes
        // back with request code 102.
        if (mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
            pickPhoto.setType("video/*");
        } else {
            pickPhoto.setType("image/*");
        }
        activity.startActivityForResult(pickPhoto, 102);
    }

    /**
     * open camera to record video
     */
    private void recordVideo() {
        Intent videoRecorderIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recording goes to a fixed temporary path. The task's max value becomes the duration
        // limit, which MediaStore reads as seconds. Quality 1 asks for high quality. The result
        // comes back with request code 100.
        videoRecorderIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH)));
        videoRecorderIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, selectedTask.getDetails().getMax());
        videoRecorderIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(videoRecorderIntent, 100);
    }


    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
