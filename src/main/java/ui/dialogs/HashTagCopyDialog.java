/*
 * Shows a non-cancelable dialog that presents a task's hashtags in a highlighted line and lets the
 * user copy them. The constructor only stores its inputs. onCreate styles the window, inflates the
 * layout, binds the views in initLayout, picks typefaces in setFonts and then writes the hashtag
 * text. Tapping the copy label puts the hashtags on the system clipboard, stores them in
 * TaskTakeInstagramPhotoFragment's static selectedHashTag field, and closes the dialog 1.5 seconds
 * later. The close icon dismisses it at once.
 */
package ui.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import models.MissionStartDetails;
import models.Task;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.tasks.TaskTakeInstagramPhotoFragment;

public class HashTagCopyDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvHashtagsContents;
    private String hashtags;
    private Task selectedTask;
    private MissionStartDetails notificationResponse;
    private Context context;
    private ImageView ivIcon;
    private ImageView ivClose;
    private TextView tvTitle;
    private String userMissionId;
    private TextView tvCopyClipData;

    public HashTagCopyDialog(final Context context, final String hashtags, Task selectedTask, String userMissionId) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
        this.hashtags = hashtags;
        this.userMissionId = userMissionId;
        this.selectedTask = selectedTask;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        setContentView(R.layout.dialog_screener_hash_tag_copy);
        // With both flags off, neither an outside tap nor the back key closes the dialog, so only
        // the close icon or the copy action can end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initLayout();
        // setFonts runs before the hashtags are written below, so its ASCII test on
        // tvHashtagsContents sees the layout's initial text rather than the hashtags.
        setFonts();
        // When hashtags is null the layout's own text stays. Otherwise the localized prompt is
        // followed by the tags in blue: "#sun #sea" becomes prompt + " <font color=#00aff0>#sun
        // #sea</font>", which Html.fromHtml renders coloured.
        if (hashtags != null) {
            StringBuilder stringBuilder = new StringBuilder(getContext().getString(R.string.instagram_hashtag_text));
            stringBuilder.append(" <font color=#00aff0>" + hashtags + "</font>");
            tvHashtagsContents.setText(Html.fromHtml(stringBuilder.toString()));
        }
    }

    private void setFonts() {
        // Each text view gets a Latin typeface when its current text is all ASCII and the Arabic
        // counterpart otherwise, so the choice follows the language of the displayed text.
        if (Utils.isAscii(tvHashtagsContents.getText().toString()))
            tvHashtagsContents.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvHashtagsContents.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));


        if (Utils.isAscii(tvCopyClipData.getText().toString()))
            tvCopyClipData.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            tvCopyClipData.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));

        if (Utils.isAscii(tvTitle.getText().toString()))
            tvTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

    }

    // initialise Layout
    private void initLayout() {
        tvHashtagsContents = (TextView) findViewById(R.id.tvHashtagsContents);
        tvCopyClipData = (TextView) findViewById(R.id.tvCopyClipData);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivClose.setOnClickListener(this);
        tvCopyClipData.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon and the copy label register this listener, so any other id falls
        // through to the no-op default.
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvCopyClipData:
                onCopyClipDataClick();
                break;
            default:
                break;

        }
    }

    /**
     * @Method_Name onCopyClipDataClick
     * @Return_type void
     * @Description Copies the hashtags to the clipboard and closes the dialog shortly after
     */
    private void onCopyClipDataClick() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getResources().
                getString(R.string.hashtag_copy_lable), hashtags);
        clipboard.setPrimaryClip(clip);
        // Replacing the label with the clip label string gives visible feedback during the delay
        // before the dialog closes.
        tvCopyClipData.setText(context.getResources().
                getString(R.string.hashtag_copy_lable));
        // Writes the copied tags into a static field of the photo fragment, which is shared state
        // that outlives this dialog.
        TaskTakeInstagramPhotoFragment.selectedHashTag = hashtags;
        // The Handler binds to the looper of the click's thread, the main thread, so dismiss runs
        // there 1500 ms later while the changed label stays visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();

            }
        }, 1500);
    }

}
