/*
 * Asks the user to name a just-captured audio, video or photo file, shows a preview for video and
 * photo, and on Save copies or registers the file through TasksController and Utils so the task's
 * media list and answer log point at it. Callers set the Bundle, task id, user mission id and
 * parent fragment before showing it, because onShow loads the preview from the Bundle and every
 * save path reads those fields. Cancel deletes the fixed default capture file for the current
 * type. The MediaComposer callbacks onMediaDone and onError run their work through the handler,
 * register the encoded target file and refresh the parent fragment.
 */
package ui.dialogs;

import Controllers.LocationController;
import Controllers.TasksController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.intel.inde.mp.IProgressListener;
import com.intel.inde.mp.MediaComposer;
import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.android.AudioFormatAndroid;
import com.intel.inde.mp.android.VideoFormatAndroid;
import com.solnovel.R;

import database.DatabaseController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.tasks.TaskRecordVideoFragment;

import utils.Constants;

/**
 * The Class SaveFileDialog.
 */
public class SaveFileDialog extends BaseDialog implements View.OnClickListener, TextWatcher, DialogInterface.OnShowListener, IProgressListener, TextView.OnEditorActionListener {
	/** The WIDTH. */
	public static final int WIDTH = 600;
	
	/** The HEIGHT. */
	public static final int HEIGHT = 800;

	/** The context. */
	private final Context context;
	
	/** The save and cancel buttons. */
	private Button btnSave, btnCancel;

	/** The task id. */
	private String taskId;
	/**
	 * Crop data read only for photos, from the optional "PHOTO_CROP_INDICES" key, and passed to
	 * saveMediaTaskFile by changeFileName; stays null for other types or when the key is absent.
	 */
	private String cropIndices;
	
	/**
	 * Read only for photos from "ChooseFrom"; passed to Utils.setImageTags, saveMediaTaskFile and
	 * userAnswerToJSON, and null for video and audio.
	 */
	private String chooseFrom;

	/** The media task type. */
	private String mediaTaskType; 

	/** The file path. */
	private String filePath;
	
	/** The parent fragment. */
	private Fragment parentFragment;
	
	/** The media file. */
	private File mediaFile;
	
	/** The media name input. */
	private EditText etAudioName;

    /**
     * Shows the video frame or the rotated photo that displayThumbnail loads; stays empty for
     * audio.
     */
    private ImageView ivThumbnail;

	/**
	 * Its text is chosen in displayThumbnail by media type; audio leaves the layout's text
	 * unchanged.
	 */
	private TextView tvTitle;
	
	/** The thumbnail. */
	private Bitmap thumbnail;
	
	/** The arguments. */
	private Bundle arguments;
	
	/** The user mission id. */
	private String userMissionId;
		
	/** The pd. */
	private ProgressDialog pd;
	
	/** The handler. */
	private Handler handler;
	
	/** The target video file. */
	private String targetVideoFile;
	
	/** The factory. */
	private AndroidMediaObjectFactory factory;
	
	/** The Constant audioMimeType. */
	protected final String audioMimeType = "audio/mp4a-latm";
	
	/** The Constant audioSampleRate. */
	protected final int audioSampleRate = 48000;
	
	/** The Constant audioChannelCount. */
	protected final int audioChannelCount = 2;
	
	/** The Constant audioBitRate. */
	protected final int audioBitRate = 96 * 1024;
	
	/** The video file name. */
	private static String videoFileName;


    public SaveFileDialog(final Context context) {
        // The same slide style is also applied as the window animation in onCreate.
        super(context, R.style.dialog_animation_slide_style);

        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The show listener is attached before the dialog can be shown, so onShow always fires.
        // requestWindowFeature must precede setContentView, or Android throws. initLayout must run
        // before setFonts, which uses the views it finds.
        super.onCreate(savedInstanceState);
        setOnShowListener(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_save_file);

        initLayout();

        setFonts();
    }

    private void displayThumbnail() {
        // Reads the Bundle passed to setArguments and sets mediaTaskType, which onClick depends
        // on. With no Bundle or no "MediaTaskType" key it does nothing. The audio type stores
        // mediaTaskType but loads no preview.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("MediaTaskType")) {
                mediaTaskType = arguments.getString("MediaTaskType");
                if (mediaTaskType != null && mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
                    tvTitle.setText(R.string.give_video_description);

                    mediaFile = (File) arguments.get("VideoFile");
                    filePath = arguments.getString("FilePath");

                    if (mediaFile != null) {
                        // The video preview comes straight from the file at MINI_KIND size, with
                        // no EXIF rotation, unlike the photo path.
                        thumbnail = ThumbnailUtils.createVideoThumbnail(mediaFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

                        ivThumbnail.setImageBitmap(thumbnail);
                    }
                } else if (mediaTaskType != null && mediaTaskType.equals(Constants.TASK_TYPE_ID_PHOTO)) {
                    tvTitle.setText(R.string.give_photo_description);
                    mediaFile = (File) arguments.get("PhotoFile");
                    chooseFrom = arguments.getString("ChooseFrom");
                    filePath = arguments.getString("FilePath");
                    if (arguments.containsKey("PHOTO_CROP_INDICES")) {
                        cropIndices = arguments.getString("PHOTO_CROP_INDICES");
                    }
                    if(chooseFrom != null) {
                        Log.v("SolnoVel", chooseFrom);
                    }
                    if (mediaFile != null) {
                        String fileName = arguments.getString("FileName");
                        // The caption is prefilled only when ShowCaption is true and the name is
                        // not the default "photo". Prefilling also fires onTextChanged, which
                        // enables Save.
                        if (arguments.containsKey("ShowCaption")) {
                            if(fileName != null && !fileName.equals("photo") && arguments.getBoolean("ShowCaption")){
                                etAudioName.setText(fileName);
                            }
                        }
                    }
                    // Decodes the photo at reduced size and rotates it upright. If that leaves
                    // thumbnail null, a general error alert is shown on the parent fragment's
                    // activity instead of the preview.
                    getProperImage();
                    if(thumbnail != null) {
                        ivThumbnail.setImageBitmap(thumbnail);
                    }else{
                        if(parentFragment != null) {
                            UIUtils.showAlertDialog(parentFragment.getActivity(), "", context.getString(R.string.general_error_msg));
                        }
                    }
                }
            }
        }
    }

	/**
	 * Inits the layout.
	 */
	private void initLayout() {
		// Save starts disabled and is enabled only by onTextChanged once the name holds non-blank
		// text.
		etAudioName = (EditText) findViewById(R.id.etAudioName);
        handler = new Handler();
        etAudioName.addTextChangedListener(this);
		ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setTextColor(getContext().getResources().getColor(android.R.color.white));
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
        etAudioName.setOnEditorActionListener(this);

        tvTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        etAudioName.setTextColor(getContext().getResources().getColor(R.color.gray_bbbbbb));

        btnSave.setTextColor(getContext().getResources().getColor(R.color.white));
        btnCancel.setTextColor(getContext().getResources().getColor(R.color.white));
	}
	
	private void setFonts() {
        // Arabic locales get the Arabic faces; every other language gets NEWS for text and MEDIUM
        // for buttons.
        if(!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            etAudioName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));

            btnCancel.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            btnSave.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        }else{
            tvTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            etAudioName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

            btnCancel.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            btnSave.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
	}
	
	/**
	 * Loads the media file into the thumbnail, rotated according to its EXIF orientation.
	 */
	private void getProperImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes each dimension at a quarter, so a 4000x3000 photo becomes a
        // 1000x750 bitmap, one sixteenth of the pixels.
        options.inSampleSize = 4;
        options.inPurgeable = true;

        int rotation = 0;
        // If the file is missing, thumbnail keeps whatever value it already had. If reading the
        // EXIF data throws, decoding is skipped as well.
        if (mediaFile != null && mediaFile.exists()) {
            try {
                ExifInterface exif = new ExifInterface(mediaFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Only the three pure rotation tags are mapped. Flipped or transposed
                // orientations, and a missing tag (read as NORMAL), fall through to 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    default:
                        rotation = 0;
                        break;
                }
                // decodeFile yields null on failure, and the null check below then leaves
                // thumbnail null for displayThumbnail to report.
                thumbnail = BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), options);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                if (thumbnail != null) {
                    // Applies the rotation by copying through the matrix. With rotation 90, a
                    // 1000x750 bitmap becomes 750x1000. With rotation 0 the copy has the same
                    // size.
                    thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	/* (non-Javadoc)
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
@Override
public void onClick(View v) {
		// Save dispatches on mediaTaskType. Video registers the file, refreshes the parent and
		// closes. Audio only renames, and changeFileName refreshes the parent itself. Photo
		// compresses, tags and copies, then closes. The audio path leaves the dialog open.
		switch (v.getId()) {
		case R.id.btnSave:
			UIUtils.hideKeyboard(context, etAudioName);
			
			if (mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
				changeVideoFileName();
				
				updateParentFragment();
				etAudioName.setText("");
				dismiss();
			}
			else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_AUDIO)) {
				changeAudioFileName();
			}
			else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_PHOTO)) {
				changePhotoFileName();
				etAudioName.setText("");
				dismiss();
			}
			break;
		case R.id.btnCancel:
			// Cancel deletes only the fixed default capture name in each type's directory. A file
			// captured under any other name is left on disk.
			if (mediaTaskType.equals(Constants.TASK_TYPE_ID_AUDIO)) {
				deleteFile(TasksController.SOLNOVEL_AUDIO_PATH + "audio.3gp");
			}
			else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_VIDEO)) {
				deleteFile(TasksController.SOLNOVEL_VIDEO_PATH + "video.mp4");
			}
			else if (mediaTaskType.equals(Constants.TASK_TYPE_ID_PHOTO)) {
				deleteFile(TasksController.SOLNOVEL_PHOTO_PATH + "photo.jpg");
			}
            etAudioName.setText("");
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Change audio file name.
	 */
	private void changeAudioFileName() {
		// The typed name is used as typed. "intro" gives SOLNOVEL_AUDIO_PATH + "intro.3gp". An
		// IOException from the copy shows the save-error toast.
		String oldFilePath = TasksController.SOLNOVEL_AUDIO_PATH + "audio.3gp";
		String newFilePath = TasksController.SOLNOVEL_AUDIO_PATH + etAudioName.getText().toString() + ".3gp";
		
		try {
			changeFileName(oldFilePath, newFilePath);
		} catch (IOException e) {
			e.printStackTrace();
			UIUtils.showToast(context, context.getString(R.string.error_saving_file));
		}
	}
		
	/**
	 * Change photo file name.
	 */
	private void changePhotoFileName() {
		// The target is the FilePath from the Bundle, not the typed name, which is saved only as
		// the caption. The order matters: the image is compressed and geotagged in place first, so
		// the copy carries both changes. Any exception shows its message as a toast, and only when
		// the message is non-null.
		if (mediaFile != null) {
			String newFilePath = this.filePath;
			try {
				Utils.compressImage(mediaFile);
                this.setImageGeoTag();
				changeFileName(mediaFile.getPath(), newFilePath);
			} catch (Exception e) {
				e.printStackTrace();
                if(e.getMessage() != null) {
                    UIUtils.showToast(context, e.getMessage());
                }
			}
		}
	}

    private void setImageGeoTag() throws IOException {
        // Tags are written only when LocationController has a current location. Otherwise the
        // photo is copied without coordinates.
        if(LocationController.getInstance(context, false).getCurrentLocation() != null) {
            String latitude, longitude;
            latitude = String.valueOf(LocationController.getInstance(context, false).getCurrentLocation().getLatitude());
            longitude = String.valueOf(LocationController.getInstance(context, false).getCurrentLocation().getLongitude());
            Utils.setImageTags(mediaFile.getAbsolutePath(), latitude, longitude, chooseFrom);
        }
    }

	/**
	 * Change video file name.
	 */
	private void changeVideoFileName() {
		
		// Needs a non-empty name. Unlike photo and audio, the captured file itself is registered
		// under the typed name, with no copy or rename, and only if it still exists.
		if (mediaFile != null && !etAudioName.getText().toString().isEmpty()) {
			
			String fileName = etAudioName.getText().toString();
            if(mediaFile.exists()) {
                TasksController.saveMediaTaskFile(context, taskId, mediaFile.getAbsolutePath(), fileName, userMissionId, null, null);
                String answerJson = Utils.userAnswerToJSON(mediaFile.getAbsolutePath(), null, null);
                Utils.saveUserAnswerLog(context, taskId, answerJson, userMissionId);
            }
            // Static, so the name is shared across dialog instances until onMediaDone reads it and
            // clears it.
            videoFileName = fileName;

			String targetVideoFilePath = filePath;
			
				// Both thumbnails replace the extension with "_thumb.jpg". A filePath of
				// "/x/clip.mp4" gives "/x/clip_thumb.jpg", and the same rule is applied to the
				// source file's path.
				String dstThumbnailFileName = filePath.substring(0, filePath.lastIndexOf(".")) + "_thumb.jpg";
				String sourceThumbFileName = mediaFile.getAbsolutePath().substring(0, mediaFile.getAbsolutePath().lastIndexOf(".")) + "_thumb.jpg";
				
				try {
					// Both copies are written only when a preview bitmap exists. Each JPEG is
					// written at quality 80, and each stream is closed in its finally block even
					// if compress fails.
					if(thumbnail != null) {
						FileOutputStream dstOut = new FileOutputStream(dstThumbnailFileName);
						try {
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, dstOut);
						} finally {
							dstOut.close();
						}
						FileOutputStream srcOut = new FileOutputStream(sourceThumbFileName);
						try {
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, srcOut);
						} finally {
							srcOut.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Delete file.
	 *
	 * @param filePath the file path
	 */
	private void deleteFile(String filePath) {
		// A missing file is a no-op, and the result of delete is not checked.
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Change file name.
	 *
	 * @param oldFilePath the old file path
	 * @param newFilePath the new file path
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@SuppressWarnings("resource")
	private void changeFileName(String oldFilePath, String newFilePath) throws IOException {
		// An empty name, or a missing source, makes this a no-op with no refresh. The database
		// entries move to the new path only if the target exists after the rename. The parent
		// refresh runs whenever the source existed, even if the rename failed.
		if (!etAudioName.getText().toString().isEmpty()) {
			File file = new File(oldFilePath);
			if (file.exists()) {
				File newFile = new File(newFilePath);
				
				// The source is first copied to a temp file under SOLNOVEL_PATH, and the temp
				// file is then renamed to the target. The file at oldFilePath is left in place.
				String tempFileName = "tempFileName";
				File tempFile = File.createTempFile(tempFileName, null, new File(TasksController.SOLNOVEL_PATH));
				Utils.copyFile(file, tempFile);
				tempFile.renameTo(newFile);
				
				if (newFile.exists()) {
					// The old path's record is removed before the new one is saved, so the task
					// lists the file once, under its new path and caption.
					DatabaseController.getInstance(context).removeMediaTaskFile(taskId, userMissionId, file.getAbsolutePath());
					
					TasksController.saveMediaTaskFile(context, taskId, newFilePath, etAudioName.getText().toString(), userMissionId,
                            chooseFrom, cropIndices);
                    String answerJson = Utils.userAnswerToJSON(newFilePath, etAudioName.getText().toString(), chooseFrom);
					Utils.saveUserAnswerLog(context, taskId, answerJson, userMissionId);
				}
				
				updateParentFragment();
			}
		}
	}
	
	/**
	 * Configure audio encoder.
	 *
	 * @param mediaComposer the media composer
	 */
	private void configureAudioEncoder(MediaComposer mediaComposer) {
		// Sets AAC-LC at 48000 Hz in stereo. The bitrate 96 * 1024 = 98304 is passed to
		// setAudioBitrateInBytes.
		AudioFormatAndroid targetAudioFormat = new AudioFormatAndroid(audioMimeType, audioSampleRate, audioChannelCount);
		targetAudioFormat.setAudioBitrateInBytes(audioBitRate);
		targetAudioFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		mediaComposer.setTargetAudioFormat(targetAudioFormat);
	}
	
	/**
	 * Compress video.
	 *
	 * @param srcFile the src file
	 * @param dstFile the dst file
	 * @param outputVideoWidth the output video width
	 * @param outputVideoHeight the output video height
	 */
	private void compressVideo(String srcFile, String dstFile, int outputVideoWidth, int outputVideoHeight) {
		// Sets an H.264 ("video/avc") target at the given size, with bitrate 1000 in KB units, 25
		// fps and an I-frame every 1 interval, plus the AAC settings above. This dialog is the
		// progress listener, so onMediaDone or onError follow the start.
		factory = new AndroidMediaObjectFactory(context);
		
		MediaComposer mediaComposer = new MediaComposer(factory, this);
		int outputVideoBitRateInKBytes = 1000;
		int outputVideoFrameRate = 25;
		int outputVideoIFrameInterval = 1;
		VideoFormatAndroid targetVideoFormat = new VideoFormatAndroid("video/avc", outputVideoWidth, outputVideoHeight);
		targetVideoFormat.setVideoBitRateInKBytes(outputVideoBitRateInKBytes);
		targetVideoFormat.setVideoFrameRate(outputVideoFrameRate);
		targetVideoFormat.setVideoIFrameInterval(outputVideoIFrameInterval);
		// The target path is stored before start, so onMediaDone can find the output it must
		// register.
		targetVideoFile =  dstFile;
		mediaComposer.setTargetVideoFormat(targetVideoFormat);
		configureAudioEncoder(mediaComposer);
		try {
			mediaComposer.addSourceFile(srcFile);
			
			mediaComposer.setTargetFile(dstFile);
			
			mediaComposer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update parent fragment.
	 */
	private void updateParentFragment() {
		// Only a TaskRecordVideoFragment is refreshed, through displayVideoFiles. A null parent or
		// any other fragment type is a no-op.
		if (parentFragment != null) {
			if (parentFragment instanceof TaskRecordVideoFragment) {
				TaskRecordVideoFragment fragment = (TaskRecordVideoFragment)parentFragment;
				fragment.displayVideoFiles();
			}
		}
	}
	
	/**
	 * Sets the parent fragment.
	 *
	 * @param parentFragment the new parent fragment
	 */
	public void setParentFragment(Fragment parentFragment) {
		// Must be set before a save or an encoder error, because changeFileName, onMediaDone and
		// onError use this fragment.
		this.parentFragment = parentFragment;
	}
	
	/**
	 * Sets the user mission id.
	 *
	 * @param userMissionId the new user mission id
	 */
	public void setUserMissionId(String userMissionId) {
		// Stored with each media record and answer log, so it must be set before Save is pressed.
		this.userMissionId = userMissionId;
	}
	
	/**
	 * Sets the task id.
	 *
	 * @param taskId the new task id
	 */
	public void setTaskId(String taskId) {
		// Keys every database and answer-log call in this dialog, so it must be set before Save is
		// pressed.
		this.taskId = taskId;
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The trim keeps Save disabled for a name of only spaces, but the file and caption use the
		// untrimmed text. The text color is reset to white in both branches.
		if (etAudioName.getText().toString().trim().isEmpty()) {
            btnSave.setEnabled(false);
			btnSave.setBackgroundResource(R.color.gray_bbbbbb);
            btnSave.setTextColor(getContext().getResources().getColor(android.R.color.white));

		}
		else {
            btnSave.setEnabled(true);
			btnSave.setBackgroundResource(R.color.cyan);
            btnSave.setTextColor(getContext().getResources().getColor(android.R.color.white));
		}
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		// Posting on the view runs the preview load and the keyboard after 50 ms on the UI thread.
		// Loading in onShow rather than onCreate means arguments set after creation are still
		// read.
		etAudioName.requestFocus();
		etAudioName.postDelayed(new Runnable() {
			@Override
			public void run() {
                displayThumbnail();
				UIUtils.showKeyboard(context, etAudioName);
			}
		}, 50);
	}

	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onMediaStart()
	 */
	@Override
	public void onMediaStart() {}

	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onMediaProgress(float)
	 */
	@Override
	public void onMediaProgress(float v) {}

	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onMediaDone()
	 */
	@Override
	public void onMediaDone() {
		// The handler was created on the thread that ran onCreate, so the database writes and the
		// fragment refresh run there. Records change only if the encoded file exists: the captured
		// file's entry is dropped and the target is registered, with videoFileName as its caption
		// when set, which is then cleared. The parent refresh runs in every case.
		Log.v("SolnoVel", "onMediaDone");
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				File targetVideoFileToDelete = new File(targetVideoFile);
				
				if (targetVideoFileToDelete.exists()) {
					
					DatabaseController.getInstance(context).removeMediaTaskFile(			
							taskId, userMissionId, mediaFile.getAbsolutePath());
					
					if(videoFileName != null) {
						TasksController.saveMediaTaskFile(context, taskId, targetVideoFile, videoFileName, userMissionId, null, null);
                        String answerJson = Utils.userAnswerToJSON(targetVideoFile, videoFileName, null);
						videoFileName = null;
                        Utils.saveUserAnswerLog(context, taskId, answerJson, userMissionId);
					} else {
                        TasksController.saveMediaTaskFile(context, taskId, targetVideoFile, null, userMissionId, null, null);
                        String answerJson = Utils.userAnswerToJSON(targetVideoFile, null, null);
                        Utils.saveUserAnswerLog(context, taskId, answerJson, userMissionId);
                    }

                }
				updateParentFragment();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onMediaPause()
	 */
	@Override
	public void onMediaPause() {}

	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onMediaStop()
	 */
	@Override
	public void onMediaStop() {}

	/* (non-Javadoc)
	 * @see com.intel.inde.mp.IProgressListener#onError(java.lang.Exception)
	 */
	@Override
	public void onError(Exception exception) {
		// Dismisses the progress dialog if one exists, then shows the save-error alert on the
		// parent fragment's activity. The positive button only closes the alert.
		Log.v("SolnoVel", "onError" + exception.getMessage());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pd != null) {
					pd.dismiss();
				}
				
				UIUtils.showOkAlertDialog(parentFragment.getActivity(), context.getString(R.string.task_spotting),
						context.getString(R.string.error_saving_file), new MaterialDialog.Callback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {}
						});
			}
		});
	}
	
	/**
	 * Gets the arguments.
	 *
	 * @return the arguments
	 */
	public Bundle getArguments() {
		// Null until setArguments is called, in which case displayThumbnail loads nothing.
		return arguments;
	}

	/**
	 * Sets the arguments.
	 *
	 * @param arguments the new arguments
	 */
	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// This calls onClick directly, only while btnSave is enabled. Returning false leaves the
		// editor's default action in place.
		if (btnSave.isEnabled()) {
			// Goes through the same save branch as the button, including the dismiss for video and
			// photo.
			onClick(btnSave);
		}
		return false;
	}
	
}
