/*
 * Takes hidden video files back out of the locker on a background thread. Each path is renamed
 * into a public folder named folderName at the storage root, always as .mp4. The media scanner is
 * then asked to index the file so galleries list it again. A non-cancelable progress dialog covers
 * the run and a toast follows it.
 */
package com.zendaria.noman.vdl.videolock;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.List;

/**
 * asynchronous task to unhide videos from gallery
 */

public class UnhideVideosTask  extends AsyncTask<Void, Integer, Void> {

    private String unusedPath = null;
    private List<String> paths;
    private Context context;
    private String folderName;
    private ProgressDialog progressDialog;
    public UnhideVideosTask(Context context, List<String> paths, String folderName) {

        this.paths = paths;
        this.context = context;
        this.folderName = folderName;
    }

    /**
     * Moves the video into the given public folder as an ".mp4" file and scans it
     * so it shows up in the gallery again.
     *
     * @param path Actual (original) video path
     */
    @SuppressWarnings("deprecation")
    private void unhideVideo(String path) {


        // Video Unhide Process Start ...
        File videoFolder = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/");
        // mkdirs also creates any missing parent folders.
        if (!videoFolder.isDirectory()) {
            videoFolder.mkdirs();

        }
        File videoInfo = new File(path);
        String fileName = videoInfo.getName();
        // 'trip.mp4.im' becomes 'trip.mp4', or 'trip_1.mp4' when the folder already holds a
        // 'trip.mp4'. Output is always .mp4, matching HideVideosTask's naming.
        String baseName = HideVideosTask.freeBaseName(videoFolder, fileName.split("\\.")[0], ".mp4");
        File unhideVideoFile = new File(videoFolder.getAbsolutePath() + "/" + baseName + ".mp4");
        // Rename the video
        videoInfo.renameTo(unhideVideoFile);

        // The scan runs asynchronously. Its callback fires after the file is indexed, outside the
        // task's loop, and then builds a mini thumbnail from the restored file.
        MediaScannerConnection.scanFile(context,
                new String[]{unhideVideoFile.getAbsolutePath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String unhiddenPath,
                                                final Uri file) {

                        ThumbnailUtils.createVideoThumbnail(unhideVideoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);

                    }
                });

    }


    @Override
    protected Void doInBackground(Void... voids) {

        // One exception ends the loop for the remaining paths. The catch logs it and the task
        // still ends normally, so onPostExecute runs.
        try {

            int total = 0;
            for (String videoPath : paths) {
                unhideVideo(videoPath);
                total++;
                // The running count reaches onProgressUpdate, which only passes it to super.
                publishProgress(total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The ProgressDialog is built from context, so context must be one that can show a dialog,
        // such as an activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.unlocking_videos));
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Closes the progress dialog on the main thread before the toast.
        progressDialog.cancel();
        Toast.makeText(context, context.getString(R.string.unlock_successfully), Toast.LENGTH_LONG).show();

    }


}
