/*
 * Supplies list rows for VideoItem objects, each showing title, size, duration, a thumbnail and a
 * selection radio button. Thumbnails come from a Picasso instance built with VideoThumbnailHandler
 * added. Requests are keyed by that handler's scheme plus the file path. Tapping the radio button
 * flips the item's selected flag, redraws the list, and reports the new state to the fragment in
 * R.id.frmContainer. That fragment is AllVideosFragment when selectMode is true and
 * FolderVideosFragment otherwise. Selection lives in the VideoItem objects, and getView reads it
 * back on every bind.
 */
package com.zendaria.noman.vdl.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zendaria.noman.vdl.dialog.VideoThumbnailHandler;
import com.zendaria.noman.vdl.model.VideoItem;
import com.zendaria.noman.vdl.ui.fragments.FolderVideosFragment;
import com.zendaria.noman.vdl.ui.fragments.AllVideosFragment;
import com.zrdev.vidlocker.R;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoItem> videos;

    /**
     * Decides only which fragment class is told about a selection change, not whether rows can be
     * selected.
     */
    private boolean selectMode = false;

    private Picasso imageLoader;
    private VideoThumbnailHandler thumbnailHandler;

    public VideoListAdapter(Context context, List<VideoItem> videos, boolean selectMode) {
        this.context = context;
        this.videos = videos;

        this.selectMode = selectMode;

        thumbnailHandler = new VideoThumbnailHandler();
        // A separate Picasso instance is built on the application context, registering the
        // thumbnail handler so it can resolve the video scheme used in getView.
        imageLoader = new Picasso.Builder(this.context.getApplicationContext())
                .addRequestHandler(thumbnailHandler)
                .build();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_all_videos, parent, false);

            holder = new VideoViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.sizeView = (TextView) convertView.findViewById(R.id.textViewSize);
            holder.durationView = (TextView) convertView.findViewById(R.id.textViewDur);

            convertView.setTag(holder);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context passed to the constructor must be a FragmentActivity, or this
                    // cast fails on the first click.
                    FragmentActivity activity = (FragmentActivity)context;

                    // The button's tag holds the row position it is currently bound to
                    int position = (int)v.getTag();

                    // The flag is flipped on the VideoItem and notifyDataSetChanged redraws every
                    // row, so the radio buttons match the items.
                    if (videos.get(position).isSelected()) {
                        videos.get(position).selected = false;
                        notifyDataSetChanged();

                        if(selectMode) {
                            // The fragment now in frmContainer must be of the type selectMode
                            // implies, or this cast throws. It receives the new selected state.
                            AllVideosFragment fragment = (AllVideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                            fragment.onSelectionChanged(false);
                        }else{
                            FolderVideosFragment fragment = (FolderVideosFragment)activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                            fragment.onSelectionChanged(false);
                        }
                    } else {
                        videos.get(position).selected = true;
                        notifyDataSetChanged();

                        if(selectMode) {
                            AllVideosFragment fragment = (AllVideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                            fragment.onSelectionChanged(true);
                        }else {
                            FolderVideosFragment fragment = (FolderVideosFragment)activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                            fragment.onSelectionChanged(true);
                        }
                    }
                }
            });
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Size and duration are shown exactly as the strings VideoItem returns.
        holder.titleView.setText(videos.get(position).getTitle());
        holder.sizeView.setText(videos.get(position).getSize());
        holder.durationView.setText(videos.get(position).getDuration());

        // The thumbnail key is thumbnailHandler.videoScheme, a colon, then the file path. For the
        // path /sdcard/a.mp4 that is videoScheme + ":/sdcard/a.mp4". The default video icon shows
        // while loading and on error.
        imageLoader.load(thumbnailHandler.videoScheme + ":" + videos.get(position).getPath())
                .placeholder(R.drawable.ic_default_video)
                .error(R.drawable.ic_default_video)
                .fit()
                .into(holder.thumbView);

        // Checked state is set in both cases because a recycled row keeps the checked state of the
        // video it showed before.
        if (videos.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The click listener reads this tag, so it must be refreshed on every bind of a recycled
        // row.
        holder.checkBox.setTag(position);

        return convertView;
    }

    /**
     * Caches the row's views so each inflated row looks them up only once.
     */
    private static class VideoViewHolder {
        private ImageView thumbView;
        private RadioButton checkBox;
        private TextView titleView;
        private TextView sizeView;
        private TextView durationView;
    }
}
