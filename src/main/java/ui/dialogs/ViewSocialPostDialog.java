/*
 * Shows one social-network post (Facebook, Twitter, Instagram and similar) in a full-screen dialog
 * with a translucent background. The caller hands over a Task through setArguments before show().
 * onCreate inflates the layout and binds the views, and onShow then fills them from the first
 * TaskData entry and picks typefaces based on the text it filled in. A link attachment opens a
 * WebViewDialog when tapped, and a photo attachment is fetched through PicassoManager into a
 * Target. The close button or a downward drag dismisses the dialog, and arguments and
 * attachmentData carry state from the fill step to the click handler.
 */
package ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

import manager.PicassoManager;

import models.AttachmentData;
import models.Task;
import models.TaskData;
import models.TaskDetails;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class ViewSocialPostDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnShowListener, View.OnTouchListener {

    private ImageView ivClose;
    /**
     * Holds the anonymous Target built in loadPostImage, so the dialog keeps a strong reference to
     * it while the request is pending; each call replaces it.
     */
    private Target postImageTarget;
    /**
     * Read in displaySocialPost during onShow, so it must be set before show(). A missing bundle
     * or a missing "SelectedViewSocialTask" key leaves every view in its layout state.
     */
    private Bundle arguments;
    private FragmentManager fragmentManager;
    private ImageView ivPostWithPhoto;
    private TextView tvSocialPost;
    private LinearLayout llPostWithText;
    private TextView tvAttachmentDataTitle;
    private TextView tvAttachmentDataText;
    private ProgressDialog progressDialog;
    private Context context;
    private ImageView ivProfilePic;
    private ImageView ivSocialIcon;
    private TextView tvPostDate;
    private TextView tvUserName;
    private ImageView ivAttachmentDataPhoto;
    private ImageView ivAttachmentDataIcon;
    private LinearLayout llPostWithLink;
    /**
     * Filled only for "link" posts; in every other case it stays null, and onClick then ignores
     * taps on the link card and title.
     */
    private AttachmentData attachmentData;
    private LinearLayout llInstagramIconAndDate;
    private TextView tvInstagramDate;
    private LinearLayout llPhoto;
    /**
     * Y position of the last ACTION_DOWN on rootView, compared with the ACTION_UP position to
     * detect a downward drag.
     */
    private float startY;

    /**
     * Set by any ACTION_MOVE after the last ACTION_DOWN; a plain tap leaves it false and so never
     * dismisses.
     */
    private boolean isMove = false;


    public ViewSocialPostDialog(Context context) {
        // The NoTitleBar theme gives a full-screen dialog, whose background onCreate then replaces
        // with the translucent color.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);

        // initLayout needs the inflated layout, so it must follow setContentView. Filling happens
        // only in onShow, after every view field has been bound.
        setContentView(R.layout.dialog_view_social_post);
        initLayout();
        setOnShowListener(this);
    }

    private void initLayout() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        tvSocialPost = (TextView) findViewById(R.id.tvSocialPost);
        tvPostDate = (TextView) findViewById(R.id.tvPostDate);
        ivSocialIcon = (ImageView) findViewById(R.id.ivSocialIcon);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvInstagramDate = (TextView) findViewById(R.id.tvInstagramDate);

        ivAttachmentDataIcon = (ImageView) findViewById(R.id.ivAttachmentDataIcon);
        ivAttachmentDataPhoto = (ImageView) findViewById(R.id.ivAttachmentDataPhoto);
        tvAttachmentDataTitle = (TextView) findViewById(R.id.tvAttachmentDataTitle);
        tvAttachmentDataTitle.setOnClickListener(this);

        tvAttachmentDataText = (TextView) findViewById(R.id.tvAttachmentDataText);
        ivPostWithPhoto = (ImageView) findViewById(R.id.ivPostWithPhoto);

        llPostWithLink = (LinearLayout) findViewById(R.id.llPostWithLink);
        llPostWithLink.setOnClickListener(this);
        llPostWithText = (LinearLayout) findViewById(R.id.llPostWithText);

        llInstagramIconAndDate = (LinearLayout) findViewById(R.id.llInstagramIconAndDate);
        llPhoto = (LinearLayout) findViewById(R.id.llPhoto);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);
        // Touches on the root go to onTouch, which handles the drag-to-dismiss gesture.
        rootView.setOnTouchListener(this);

            // These colors are set in code, overriding whatever the layout specifies.
            tvUserName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            tvSocialPost.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            tvPostDate.setTextColor(getContext().getResources().getColor(R.color.brand_name_gray));
            tvAttachmentDataTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));

    }

    /**
     * Chooses a Latin or Arabic typeface for each view by testing whether its current text is
     * ASCII, so it only makes sense after displaySocialPost has set the text. For example, an
     * English user name gets NEWS while an Arabic one gets ARABIC_LIGHT.
     */
    private void setFonts() {
        if (Utils.isAscii(tvUserName.getText().toString()))
            tvUserName.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvUserName.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(tvPostDate.getText().toString()))
            tvPostDate.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvPostDate.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(tvSocialPost.getText().toString()))
            tvSocialPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvSocialPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

        // The attachment title and text take their typeface from the script of tvSocialPost, not
        // from their own text; the title uses the MEDIUM weights.
        if (Utils.isAscii(tvSocialPost.getText().toString()))
            tvAttachmentDataTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        else
            tvAttachmentDataTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        if (Utils.isAscii(tvSocialPost.getText().toString()))
            tvAttachmentDataText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvAttachmentDataText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

    }

    /**
     * Only the first TaskData entry is shown, and only when it has a user name; otherwise the
     * views keep their layout state.
     */
    private void displaySocialPost() {

        Bundle args = getArguments();
        if (args != null && args.containsKey("SelectedViewSocialTask")) {
            Task selectedTask = (Task) args.get("SelectedViewSocialTask");
            TaskDetails taskDetails = selectedTask.getDetails();
            if (taskDetails != null) {
                // Types that match neither branch, such as "instagram", keep the icon that the
                // layout provides.
                if (taskDetails.getType().equals("facebook")) {
                    ivSocialIcon.setImageResource(R.drawable.fb);
                } else if (taskDetails.getType().equals("twitter") || taskDetails.getType().equals("tweet")) {
                    ivSocialIcon.setImageResource(R.drawable.twitter_icon);
                }

                ArrayList<TaskData> taskData = taskDetails.getData();

                if (taskData != null && taskData.get(0).getUserName() != null) {
                    tvSocialPost.setText(taskData.get(0).getPostText());
                    PicassoManager.getInstance().load(taskData.get(0).getProfilePic()).fit().into(ivProfilePic);
                    tvUserName.setText(taskData.get(0).getUserName());
                    DateTime dateTime = new DateTime(taskData.get(0).getDate());

                    String formattedDate;
                    // Arabic locales get the full month name (MMMM) and all others the abbreviated
                    // one (MMM). The same string goes to both the regular date row and the
                    // Instagram date row, whichever one is visible.
                    if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                        formattedDate = dateTime.format("h:m a - D MMMM YY", context.getResources().getConfiguration().locale);

                    } else {
                        formattedDate = dateTime.format("h:m a - D MMM YY", context.getResources().getConfiguration().locale);
                    }

                    tvPostDate.setText(formattedDate);
                    tvInstagramDate.setText(formattedDate);

                    // The attachment type picks the layout. "link" shows the link card plus the
                    // post text; "photo", or "text" with a non-empty thumbnail, shows the photo
                    // block; anything else hides the photo block. For example, type "text" with
                    // thumbnail "" falls through to the last branch.
                    if (taskData.get(0).getAttachmentType().equals("link")) {
                        llPostWithLink.setVisibility(View.VISIBLE);
                        llPostWithText.setVisibility(View.VISIBLE);
                        attachmentData = taskData.get(0).getAttachmentData();

                        if (attachmentData != null) {
                            PicassoManager.getInstance().load(attachmentData.getIcon()).fit().into(ivAttachmentDataIcon);
                            PicassoManager.getInstance().load(attachmentData.getPhoto()).fit().into(ivAttachmentDataPhoto);
                            tvAttachmentDataText.setText(attachmentData.getText());
                            tvAttachmentDataTitle.setText(attachmentData.getTitle());
                        }

                    } else if (taskData.get(0).getAttachmentType().equals("photo") || (taskData.get(0).getAttachmentType().equals("text") && (taskData.get(0).getThumbnail() != null && !taskData.get(0).getThumbnail().isEmpty()))) {
                        llPhoto.setVisibility(View.VISIBLE);
                        String imageUrl;
                        // Image source by type: Instagram uses the attachment photo and swaps the
                        // text block for the Instagram icon-and-date row; "facebook_post" uses the
                        // thumbnail; other types use the attachment photo, or the thumbnail when
                        // there is no attachment data.
                        if (taskDetails.getType().equals("instagram")) {
                            llInstagramIconAndDate.setVisibility(View.VISIBLE);
                            llPostWithText.setVisibility(View.GONE);
                            imageUrl = taskData.get(0).getAttachmentData().getPhoto();

                        } else if (taskDetails.getType().equals("facebook_post")) {
                            imageUrl = taskData.get(0).getThumbnail();
                        } else {
                            imageUrl = taskData.get(0).getAttachmentData() != null ? taskData.get(0).getAttachmentData().getPhoto() : taskData.get(0).getThumbnail();
                        }
                        loadPostImage(imageUrl);
                    } else {
                        llPhoto.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Loads without fit(), so onBitmapLoaded sets the full bitmap on ivPostWithPhoto. Assigning
     * the Target to a field keeps it reachable until the request ends, and both success and
     * failure close progressDialog if it is showing.
     */
    private void loadPostImage(String imageUrl) {
        PicassoManager.getInstance().load(imageUrl).into(postImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ivPostWithPhoto.setImageBitmap(bitmap);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            // The link card and the title both open the attachment link in a WebViewDialog under
            // the "Link" key. setArguments must come before show(), because that dialog reads the
            // key in onCreate.
            case R.id.llPostWithLink:
            case R.id.tvAttachmentDataTitle:
                if (attachmentData != null && attachmentData.getLink() != null) {
                    WebViewDialog webViewDialog = new WebViewDialog(getContext());
                    Bundle args = new Bundle();
                    args.putString("Link", attachmentData.getLink());
                    webViewDialog.setArguments(args);
                    webViewDialog.show();
                }

                break;
            default:
                break;
        }

    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }


    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs each time the dialog is shown. Fonts are set after the data because setFonts
        // inspects the text that displaySocialPost writes.
        displaySocialPost();
        setFonts();
    }

    // Dragging down on the root view by more than 100px dismisses the dialog
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning true on ACTION_DOWN makes the view deliver the rest of the gesture here. For
        // example, down at y=200 and up at y=350 after moving gives 150 > 100 and dismisses, while
        // up at y=260 gives 60 and keeps the dialog open. An upward drag gives a negative
        // difference and never dismisses.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.isMove = false;
                this.startY = motionEvent.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                this.isMove = true;
                break;
            case MotionEvent.ACTION_UP:
                if (this.isMove) {
                    this.isMove = false;
                    if (motionEvent.getY() - this.startY > 100.0f) {
                        dismiss();
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // MOVE and UP report the event as unhandled, so it still reaches the view's default
        // handling.
        return false;
    }
}
