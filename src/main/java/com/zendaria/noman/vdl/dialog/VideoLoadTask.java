/*
 * Runs one of three MediaStore scans on a background thread, chosen by callType, then hands the
 * lists to the activity on the main thread. The scanners add to the very lists passed in, so the
 * callback receives those same objects, now filled.
 */
package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.os.AsyncTask;

import com.zendaria.noman.vdl.model.VideoFolder;
import com.zendaria.noman.vdl.model.VideoItem;

import java.util.List;

public class VideoLoadTask extends AsyncTask<Void, Void, Void> {
    Callback callback;
    private Context context;
    private List<VideoFolder> folders;
    private List<VideoItem> videos;
    private List<String> folderPaths;
    private String type;

    public VideoLoadTask(Context context, List<VideoFolder> folders, List<VideoItem> videos, List<String> folderPaths,
                         String callType) {
        this.context = context;
        if (folders != null) {
            this.folders = folders;
        }
        if (videos != null) {
            this.videos = videos;
        }
        // The context must implement Callback, or construction throws ClassCastException.
        callback = (Callback) context;
        this.type = callType;
        this.folderPaths = folderPaths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An unknown type runs no scan, and the callback still fires with the lists unchanged; a
        // null type throws NullPointerException from the string switch.
        switch (type) {
            case "gallery_video_folder":
                new VideoFolderScanner().scanFolders(context, folders);
                break;
            case "all_videos":
                new VideoScanner().loadAllVideos(context, videos);
                break;
            case "folder_videos":
                new VideoScanner().loadFolderVideos(context, videos, folderPaths);
                break;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
        // Runs on the main thread after doInBackground finishes, so the callback can update views.
        callback.onVideosLoaded(folders, videos, folderPaths);
    }

    public interface Callback {
        void onVideosLoaded(List<VideoFolder> folders, List<VideoItem> videos, List<String> folderPaths);
    }
}
