/*
 * Fills a list of recorded audio files for TaskRecordAudioFragment, showing each file's name and a
 * duration read from the file's own metadata. Rows are recycled through a ViewHolder kept in the
 * row's tag, and the typeface follows the configured locale's language. The fragment is the click
 * listener for both the play and the remove icons, and each icon's tag holds the row position so
 * the fragment can tell which file was touched.
 */
package adapters;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import models.MediaFile;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.tasks.TaskRecordAudioFragment;

public class AudioFilesAdapter extends BaseAdapter {
    private ArrayList<MediaFile> mediaFiles;
    private TaskRecordAudioFragment taskRecordAudioFragment;

    /**
     * getView calls this fragment's getActivity and getResources, so rows should only be built
     * while the fragment is attached to an activity.
     */
    public AudioFilesAdapter(TaskRecordAudioFragment taskRecordAudioFragment, ArrayList<MediaFile> mediaFiles) {
        this.taskRecordAudioFragment = taskRecordAudioFragment;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; text colours are set once here
        // because a recycled row keeps them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(taskRecordAudioFragment.getActivity()).inflate(R.layout.list_item_audio, parent, false);
            viewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            viewHolder.tvAudioDuration = (TextView) convertView.findViewById(R.id.tvAudioDuration);
            viewHolder.tvAudioFileName = (TextView) convertView.findViewById(R.id.tvAudioFileName);
            viewHolder.ivRemoveAudio = (ImageView) convertView.findViewById(R.id.ivRemoveAudio);
            viewHolder.tvAudioDuration.setTextColor(taskRecordAudioFragment.getResources().getColor(R.color.black_222222));
            viewHolder.tvAudioFileName.setTextColor(taskRecordAudioFragment.getResources().getColor(R.color.black_222222));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The typeface is set on every bind: locale language "ar" selects ARABIC_LIGHT, any other
        // language selects NEWS.
        if (!taskRecordAudioFragment.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            viewHolder.tvAudioDuration.setTypeface(UIUtils.getTypeface(taskRecordAudioFragment.getActivity(), TSTypeface.NEWS));
            viewHolder.tvAudioFileName.setTypeface(UIUtils.getTypeface(taskRecordAudioFragment.getActivity(), TSTypeface.NEWS));
        } else {
            viewHolder.tvAudioDuration.setTypeface(UIUtils.getTypeface(taskRecordAudioFragment.getActivity(), TSTypeface.ARABIC_LIGHT));
            viewHolder.tvAudioFileName.setTypeface(UIUtils.getTypeface(taskRecordAudioFragment.getActivity(), TSTypeface.ARABIC_LIGHT));
        }

        // Tags are rewritten on every bind so that a recycled row reports its current position
        // rather than the one it was first built for.
        viewHolder.ivRemoveAudio.setTag(position);
        viewHolder.ivRemoveAudio.setOnClickListener(taskRecordAudioFragment);
        viewHolder.ivPlay.setTag(position);
        viewHolder.ivPlay.setOnClickListener(taskRecordAudioFragment);
        viewHolder.tvAudioFileName.setText(mediaFiles.get(position).getFileName());
        formatAndDisplayMediaDuration(mediaFiles.get(position).getMediaFile(), viewHolder.tvAudioDuration);
        return convertView;
    }

    /**
     * Reads the duration in milliseconds from the file's metadata and writes it as two-digit
     * hours:minutes:seconds. Any failure, such as a missing duration that Long.valueOf cannot
     * parse, is caught and leaves the text empty, and the retriever is released in every case.
     * This runs on every bind, so the metadata is read again each time a row scrolls into view.
     */
    private void formatAndDisplayMediaDuration(File file, TextView tvAudioDuration) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Log.v("SolnoVel", file.getAbsolutePath());
        String formattedDuration = "";
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String duration =
                    mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Durations are cut to whole seconds: 3725500 ms gives 3725 s, so hours is 1, minutes
            // is (3725 - 3600) / 60 = 2 and seconds is 5, shown as 01:02:05.
            long dur = Long.valueOf(duration) / 1000;
            long hours = dur / 3600;
            long minutes = (dur - hours * 3600) / 60;
            long seconds = dur - hours * 3600 - minutes * 60;
            NumberFormat formatter = new DecimalFormat("00");
            formattedDuration = formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        tvAudioDuration.setText(formattedDuration);
    }

    class ViewHolder {
        public TextView tvAudioFileName;
        public TextView tvAudioDuration;
        public ImageView ivPlay;
        public ImageView ivRemoveAudio;
    }
}
