/*
 * Shows one row per entry in the data list of an InstagramRecentMedia in a RecyclerView, with each
 * entry's standard-resolution image and its caption text. The media response given at construction
 * is the only data source: getItemCount reads its list size, and onBindViewHolder indexes the same
 * list by position. onCreateViewHolder inflates a full-width row, and its holder caches the image
 * and caption views so binding does no lookups.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.InstagramRecentMedia;

public class InstgramPostedImagesAdapter extends
		RecyclerView.Adapter<InstgramPostedImagesAdapter.InstagramPostedRecyclerViewHolder> {
	View animatedView = null;
	private Context context;
	InstagramRecentMedia recentMediaResponse;

	public InstgramPostedImagesAdapter(Context context, InstagramRecentMedia recentMediaResponse) {
		super();
		this.context = context;
		this.recentMediaResponse = recentMediaResponse;
	}

	@Override
	public InstagramPostedRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflating with a null root drops the layout params of the XML root, so width
		// MATCH_PARENT and height WRAP_CONTENT are set by hand on the next lines.
		View view = LayoutInflater.from(context).inflate(R.layout.posted_image_insta_adapter, null, false);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);

		return new InstagramPostedRecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final InstagramPostedRecyclerViewHolder holder, int position) {

		// fit() scales the image to the ImageView's measured size, so the load waits until the row
		// has been laid out.
		PicassoManager.getInstance()
				.load(recentMediaResponse.getData().get(position).getInstagramImage()
						.getStandardResolution().getUrl())
				.fit().into(holder.ivInstagramPosted);
		// A null caption object or empty caption text sets the caption INVISIBLE, which keeps its
		// space so rows stay the same height. The else branch is needed because a recycled holder
		// may still show the caption of an earlier row.
		if (recentMediaResponse.getData().get(position).getInstagramImageCaption() != null
				&& !TextUtils.isEmpty(recentMediaResponse.getData().get(position)
						.getInstagramImageCaption().getText())) {

			holder.tvHashtagData.setText(recentMediaResponse.getData().get(position)
					.getInstagramImageCaption().getText());
			holder.tvHashtagData.setVisibility(View.VISIBLE);

		} else {
			holder.tvHashtagData.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		// getData() must not be null; an empty list gives zero rows.
		return recentMediaResponse.getData().size();
	}

	public class InstagramPostedRecyclerViewHolder extends RecyclerView.ViewHolder {

		protected ImageView ivInstagramPosted;
		protected TextView tvHashtagData;

		public InstagramPostedRecyclerViewHolder(View view) {
			super(view);

			this.ivInstagramPosted = (ImageView) view.findViewById(R.id.ivInstagramPosted);
			this.tvHashtagData = (TextView) view.findViewById(R.id.tvHashtagData);
		}

	}
}
