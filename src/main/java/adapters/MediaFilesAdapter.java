/*
 * Fills a list or grid with thumbnails of captured media files, plus an optional add button at the
 * end. The count is the number of files plus one unless the add button is GONE, and getView
 * renders that extra last position as an ImageView whose clicks go to the host fragment. Each file
 * row gets a thumbnail, a name label and a remove button whose tag holds the file's absolute path,
 * with its clicks also sent to the fragment. The fragment must therefore be one of the task
 * fragment types cast below. The visibility and social-layout setters change what later getCount
 * and getView calls produce.
 */
package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import manager.PicassoManager;

import models.MediaFile;

import solnovel.utils.Utils;

import ui.fragments.tasks.TaskRecordVideoFragment;
import ui.fragments.tasks.TaskTakeInstagramPhotoFragment;
import ui.fragments.tasks.TaskTakePhotoFragment;

public class MediaFilesAdapter extends BaseAdapter {
	private Fragment fragment;
	private ArrayList<MediaFile> files;
	/**
	 * addButtonVisibility starts at 0, which equals View.VISIBLE, so the add button shows until it
	 * is set to GONE.
	 */
	private int removeImageButtonVisibility = View.VISIBLE;
	private int addButtonVisibility;
	private final boolean isVideo;
	private boolean isSocial;

	public MediaFilesAdapter(Fragment fragment, ArrayList<MediaFile> files, boolean isVideo) {
		this.fragment = fragment;
		this.files = files;
		this.isVideo = isVideo;
	}

	@Override
	public int getCount() {
		// With three files and the add button not GONE, the count is 4 and position 3 is the add
		// button.
		return addButtonVisibility == View.GONE ? files.size() : files.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		// Callers must not ask for the add-button position, because it has no entry in the file
		// list.
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ImageView getAddMediaButton() {
		ImageView imageView = new ImageView(fragment.getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setId(R.id.btnAddVideoPhoto);

		// In video mode the fragment must be a TaskRecordVideoFragment, or the cast throws. A
		// photo fragment of neither photo type gets no click listener.
		if (isVideo) {
			imageView.setOnClickListener((TaskRecordVideoFragment) fragment);
			imageView.setImageResource(R.drawable.addvideo);

		}
		else {
			if (fragment instanceof TaskTakePhotoFragment) {
				imageView.setOnClickListener((TaskTakePhotoFragment) fragment);
			}
			else if (fragment instanceof TaskTakeInstagramPhotoFragment) {
				imageView.setOnClickListener((TaskTakeInstagramPhotoFragment) fragment);
			}

			imageView.setImageResource(R.drawable.addphoto);
		}

		return imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A position is a file row unless it is the slot just past the last file and the add
		// button is not GONE.
		if (position != files.size() || addButtonVisibility == View.GONE) {
			final MediaFile mediaFile = files.get(position);
			// convertView is not reused, so each call inflates a new row.
			ViewHolder viewHolder = new ViewHolder();
			if (isSocial) {
				view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_image_thumbnail, parent,
						false);

			}
			else {
				view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_video, parent, false);
			}

			viewHolder.tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
			viewHolder.ivVideoThumbnail = (ImageView) view.findViewById(R.id.ivVideoThumbnail);
			viewHolder.ivRemoveVideo = (ImageView) view.findViewById(R.id.ivRemoveVideo);
			viewHolder.ivRemoveVideo.setVisibility(removeImageButtonVisibility);
			if (isVideo) {
				viewHolder.ivRemoveVideo.setOnClickListener((TaskRecordVideoFragment) fragment);
			}
			else {
				if (fragment instanceof TaskTakePhotoFragment)

				{
					viewHolder.ivRemoveVideo.setOnClickListener((TaskTakePhotoFragment) fragment);
				}
				else if (fragment instanceof TaskTakeInstagramPhotoFragment) {
					viewHolder.ivRemoveVideo.setOnClickListener((TaskTakeInstagramPhotoFragment) fragment);
				}
			}
			view.setTag(viewHolder);

			String name = "";
			if (isVideo) {
				// A video file that no longer exists leaves the thumbnail blank and the name
				// empty, which hides the label below.
				if (mediaFile.getMediaFile().exists()) {
					createVideoThumbnail(mediaFile.getMediaFile(), viewHolder.ivVideoThumbnail);
					name = mediaFile.getFileName();
				}
			}
			else

			{
				try {
					// Any IOException from the rotation step is printed, and the image still
					// loads.
					Utils.getCorrectRotatedImage(mediaFile.getMediaFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
				PicassoManager.getInstance()
						.load(Uri.decode("File://" + mediaFile.getMediaFile().getAbsolutePath())).fit()
						.into(viewHolder.ivVideoThumbnail);
				name = mediaFile.getFileName();
			}
			// A name that parses as an integer, such as "1700", hides the label, and so does a
			// null or empty name. A name like "clip_a" is shown.
			try {
				Integer.parseInt(name);
				viewHolder.tvVideoName.setVisibility(View.GONE);
			} catch (NumberFormatException e) {
				if (name != null && !name.isEmpty()) {
					viewHolder.tvVideoName.setText(name);
				}
				else {

					viewHolder.tvVideoName.setVisibility(View.GONE);
				}
			}

			// The remove button carries the file's absolute path, so the fragment's click handler
			// can tell which file to remove.
			viewHolder.ivRemoveVideo.setTag(mediaFile.getMediaFile().getAbsolutePath());
		}
		else {

			view = getAddMediaButton();

		}

		return view;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file cannot be decoded as an image, which
	 * leaves the thumbnail empty. The method is synchronized on the adapter.
	 */
	private synchronized void createVideoThumbnail(File file, ImageView ivVideoThumbnail) {
		Bitmap videoThumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
		ivVideoThumbnail.setImageBitmap(videoThumbnail);
	}

	private class ViewHolder {
		public ImageView ivVideoThumbnail, ivRemoveVideo;
		public TextView tvVideoName;

	}

	/**
	 * Setting GONE removes the trailing slot from getCount; the list sees the change only on its
	 * next refresh.
	 */
	public void setAddButtonVisibility(int visibility) {
		this.addButtonVisibility = visibility;
	}

	public void setRemoveImageButtonVisibility(int removeImageButtonVisibility) {
		this.removeImageButtonVisibility = removeImageButtonVisibility;
	}

	public void setIsSocial(boolean isSocial) {
		this.isSocial = isSocial;

	}
}
