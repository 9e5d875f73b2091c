/*
 * Supplies ListView rows for a list of VideoFolder objects, each row showing the folder's name and
 * how many video paths it holds. getView inflates row_video_folder only when no recycled view is
 * offered. It caches the two TextViews in a FolderViewHolder stored as the view's tag, and rebinds
 * both texts on every call. The adapter keeps the list it was given, so changes made to that list
 * show once notifyDataSetChanged is called.
 */
package com.zendaria.noman.vdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendaria.noman.vdl.model.VideoFolder;
import com.zrdev.vidlocker.R;

import java.util.List;

public class FolderListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoFolder> folders;

    public FolderListAdapter(Context context, List<VideoFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when folders are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the row's XML layout params
            // without adding the row to the ListView, which attaches it itself.
            convertView = inflater.inflate(R.layout.row_video_folder, parent, false);

            holder = new FolderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.video_count);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        holder.titleView.setText(folders.get(position).getName());
        // The count is the number of stored video paths, so a folder with 3 paths shows "3
        // Videos".
        holder.countView.setText(String.valueOf(folders.get(position).getVideoPaths().size()) + " Videos");

        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not once per bind.
     */
    private static class FolderViewHolder {
        private TextView titleView;
        private TextView countView;
    }
}
