/*
 * Shows a recent-media response in a horizontal, snapping carousel and records which item the user
 * confirms. onCreate wires the views, keeps only images or only videos according to the action
 * type, writes that filtered list back into the passed-in response, and hands the response to the
 * adapter. The arrow buttons move a tracked index and scroll to it. The confirm button stores the
 * chosen adapter position in a static field and then dismisses, so callers read that field after
 * the dialog closes.
 */
package ui.dialogs;

import adapters.InstgramPostedImagesAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.InstagramItem;
import models.InstagramRecentMedia;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class SelectInstagramTagPhoto extends BaseDialog implements
         View.OnClickListener {

	RecyclerView  recyclerViewPostedPhotos;
	private ImageView ivClose, ivPrevious, ivNext;
	private TextView tvTitle, tvThisOne, tvNoData;
	private Context context;
	InstagramRecentMedia recentMediaResponse;
	private String actionType;
	/**
	 * Index driven only by the arrow buttons; swiping the list does not update it.
	 */
	private int currentPosition = 0;
	private SnapHelper snapHelper;
	/**
	 * Stays -1 until the confirm button sets it; being static, it is shared by every instance.
	 */
	public static int seletedPosstion = -1;
	ArrayList<InstagramItem> instagramItems;

	public SelectInstagramTagPhoto(Context context, InstagramRecentMedia recentMediaRespons, String actionType) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.context = context;
		this.recentMediaResponse = recentMediaRespons;
		this.actionType = actionType;


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setBackgroundDrawableResource(R.color.translucent_black);


		setContentView(R.layout.dialog_select_instagram_photo);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		initLayout();
		setFonts();
		instagramItems = new ArrayList<InstagramItem>();

		// The match ignores case, and any action type other than "photo" is treated as video.
		if (actionType.equalsIgnoreCase("photo")){
			tvTitle.setText(context.getResources().getString(R.string.select_post_insta_title_photo));
		} else {
			tvTitle.setText(context.getResources().getString(R.string.select_post_insta_title_video));
		}

		if (actionType.equalsIgnoreCase("photo")) {
			for (InstagramItem instagramItem : recentMediaResponse.getData()){
				if (instagramItem.getType().equalsIgnoreCase("image")){
					instagramItems.add(instagramItem);
				}
			}
		} else {
			for (InstagramItem instagramItem : recentMediaResponse.getData()){
				if (instagramItem.getType().equalsIgnoreCase("video")){
					instagramItems.add(instagramItem);
				}
			}
		}


		// The filtered list is a separate ArrayList, so clearing the old list leaves it intact;
		// for example, 3 images and 2 videos with "photo" leave the response holding 3 items.
		recentMediaResponse.getData().clear();
		recentMediaResponse.setData(instagramItems);


		// If filtering leaves nothing, the no-data text replaces the carousel.
		if (recentMediaResponse != null && !recentMediaResponse.getData().isEmpty()){
			recyclerViewPostedPhotos.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			recyclerViewPostedPhotos.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
		// Repeats the check in initLayout, which ran before filtering, so the arrow now reflects
		// the filtered count.
		if (recentMediaResponse.getData().size()>1) {
			ivNext.setVisibility(View.VISIBLE);
		}else {
			ivNext.setVisibility(View.INVISIBLE);
		}

		LinearLayoutManager layoutManager
				= new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerViewPostedPhotos.setLayoutManager(layoutManager);
		recyclerViewPostedPhotos.setHasFixedSize(true);

		InstgramPostedImagesAdapter myRecyclerAdapter = new InstgramPostedImagesAdapter(context, recentMediaResponse);

		recyclerViewPostedPhotos.setAdapter(myRecyclerAdapter);
		// LinearSnapHelper settles the nearest item in place after a scroll, which the confirm
		// handler relies on to find the shown item.
		snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recyclerViewPostedPhotos);


	}


	private void setFonts() {
		if (Utils.isAscii(tvTitle.getText().toString())) {
			tvTitle.setTypeface(UIUtils.getTypeface(context,TSTypeface.NEWS));
		}else {
			tvTitle.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_LIGHT));
		}
	}

	private void initLayout() {

		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
		ivNext = (ImageView) findViewById(R.id.ivNext);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvThisOne = (TextView) findViewById(R.id.tvThisOne);
		tvNoData = (TextView) findViewById(R.id.tvNoData);

		recyclerViewPostedPhotos = (RecyclerView) findViewById(R.id.recyclerViewPostedPhotos);

		ivClose.setOnClickListener(this);
		tvThisOne.setOnClickListener(this);
		ivPrevious.setOnClickListener(this);
		ivNext.setOnClickListener(this);

		// Runs before filtering, so it sees the unfiltered count; onCreate corrects it afterwards.
		if (recentMediaResponse.getData().size()>1) {
			ivNext.setVisibility(View.VISIBLE);
		}else {
			ivNext.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			dismiss();
			break;
		case R.id.ivPrevious:
			// The previous arrow hides once the index reaches 0, and stepping back always makes
			// next visible again.
			currentPosition = currentPosition-1;
			if (currentPosition < 1){
				ivPrevious.setVisibility(View.INVISIBLE);
			}else {
				ivPrevious.setVisibility(View.VISIBLE);
			}
			recyclerViewPostedPhotos.smoothScrollToPosition(currentPosition);
			ivNext.setVisibility(View.VISIBLE);
			break;
		case R.id.tvThisOne:
			View snapView = snapHelper.findSnapView(recyclerViewPostedPhotos.getLayoutManager());
			// The snapped view is preferred because swipes move the carousel without changing
			// currentPosition; currentPosition is used only when no view is snapped.
			seletedPosstion= snapView != null ? recyclerViewPostedPhotos.getChildAdapterPosition(snapView) : currentPosition;
			dismiss();
			break;
		case R.id.ivNext:
			currentPosition = currentPosition+1;
			// Next hides on reaching the last index; with 3 items, two taps give index 2, which is
			// not below 2, so the arrow hides.
			if ((currentPosition < (recentMediaResponse.getData().size()-1)) && recentMediaResponse.getData().size() > 1){
				ivNext.setVisibility(View.VISIBLE);
			}else {
				ivNext.setVisibility(View.INVISIBLE);
			}
			recyclerViewPostedPhotos.smoothScrollToPosition(currentPosition);
			ivPrevious.setVisibility(View.VISIBLE);
			break;
		}
	}
}
