package adapters;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.TaskData;

import ui.fragments.tasks.TaskViewPhotosFragment;

public class ViewPhotosVideosAdapter extends BaseAdapter {
    /**
     * fragment must be a TaskViewPhotosFragment, because getView casts it to set the click
     * listener.
     */
    private Fragment         fragment;
    private String taskTypeId;

    private ArrayList<Integer> viewedImagesIndices;

    private final TaskData taskData;

    public ViewPhotosVideosAdapter(Fragment fragment, TaskData taskData) {
        this.fragment   = fragment;
        this.taskData   = taskData;
    }

    @Override
    public int getCount() {
        // the count is always 1 as each ViewPhotosVideosAdapter holds a single photo/video
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return this.taskData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_view_photo, parent, false);

        //Initialize the views
        holder.ivPhotoThumbnail = (ImageView) view.findViewById(R.id.ivPhotoThumbnail);
        holder.ivPhotoThumbnail.setOnClickListener((TaskViewPhotosFragment) fragment);

        holder.ivViewPhotoCheck = (ImageView) view.findViewById(R.id.ivViewPhotoCheck);
        // The tag carries the position for the click handler. Since getCount is 1, it is always 0.
        holder.ivPhotoThumbnail.setTag(position);

        //Load the thumbnail
        PicassoManager.getInstance().load(taskData.getThumb()).fit().into(holder.ivPhotoThumbnail);

        //get a list of the images viewed so as to check in the grid the seen images from unseen
        if (viewedImagesIndices != null && viewedImagesIndices.contains(position)) {
            holder.ivViewPhotoCheck.setVisibility(View.VISIBLE);
        }

        view.setTag(holder);

        return view;
    }

    /**
     * get a list of the selected/viewed photos by the user to mark them in the grid to differentiate the seen images from unseen ones
     *
     * @param savedViewedIndices all viewed images indices so far
     *
     */
    public void setViewedImagesIndices(ArrayList<Integer> savedViewedIndices) {
        // The list is stored by reference, so later changes made by the caller show on the next
        // getView.
        viewedImagesIndices = savedViewedIndices;
    }

    private class ViewHolder{
        public ImageView ivPhotoThumbnail;
        public ImageView ivViewPhotoCheck;
    }

}
