package com.zendaria.noman.vdl.videolock;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zrdev.vidlocker.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * asynchronous task to hide videos from gallery
 */

public class HideVideosTask extends AsyncTask<Void, Integer, Void> {

    /**
     * paths move under .ZRVidLock/<folderName>/. The context must be an activity, because
     * onPreExecute shows a ProgressDialog with it.
     */
    private List<String> paths;
    private Context context;
    private String folderName;
    private ProgressDialog progressDialog;
    private String thumbFolder = null;

    public HideVideosTask(Context context, List<String> paths, String folderName) {

        this.paths = paths;
        this.context = context;
        this.folderName = folderName;
    }

    /**
     * Saves a thumbnail for the folder if it has none yet, moves the video into
     * the hidden folder with an ".im" suffix and removes it from the media store.
     *
     * @param path Actual (original) video path
     */
    @SuppressWarnings("deprecation")
    private void hideVideo(String path) {
        try {
            File thumbFolder = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folderName + "/.Thumb/");
            if (!thumbFolder.exists()) {
                thumbFolder.mkdirs();
            }
            File imgs[] = thumbFolder.listFiles();
            // A thumbnail is made only while .Thumb is empty, so the first video hidden into a
            // folder that gives one becomes its cover. A null listing skips it.
            if (imgs!=null && imgs.length<1){
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                String name = new File(path).getName();
                String baseName = name.split("\\.")[0];
                File thumbfile = new File(thumbFolder.getAbsolutePath() + "/" + baseName + ".png");
                // Renamed to .png.im only after the PNG was written in full.
                if (thumb != null && saveThumbnail(thumb, thumbfile.getAbsolutePath())) {
                    thumbfile.renameTo(new File(thumbFolder.getAbsolutePath() + "/" + baseName + ".png.im"));
                }
            }
            File videoFolder = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folderName + "/.Vid/");
            if (!videoFolder.exists()) {
                videoFolder.mkdirs();

            }

            File videoInfo = new File(path);
            String fileName = videoInfo.getName();
            // Text before the first dot is kept and the suffix is always .mp4.im. For example,
            // 'trip.part1.avi' becomes 'trip.mp4.im', or 'trip_1.mp4.im' when the folder already
            // holds a 'trip' video, hidden or (while open) shown as .mp4.
            String baseName = freeBaseName(videoFolder, fileName.split("\\.")[0], ".mp4.im", ".mp4");
            videoInfo.renameTo(new File(videoFolder.getAbsolutePath() + "/" + baseName + ".mp4.im"));

            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            // Looked up while the video's row still exists.
            String thumbnailPath = findThumbnailPath(path);
            // A File object keeps its path after renameTo, so this removes the media store row for
            // the original location.
            resolver.delete(contentUri, MediaStore.Video.Media.DATA + "=?", new String[]{videoInfo.getAbsolutePath()});

            if (thumbnailPath !=null ){
                File thumb = new File(thumbnailPath);

                Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                resolver.delete(thumbUri, MediaStore.Video.Thumbnails.DATA + "=?", new String[]{thumb.getAbsolutePath()});

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when compress, flush and close all finish without an IOException. Quality
     * 100 has no effect for PNG.
     */
    private boolean saveThumbnail(Bitmap bitmap, String path) {

        boolean savedSuccessfully = false;

        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();

            savedSuccessfully = true;
        } catch (FileNotFoundException fe) {

        } catch (IOException e) {

        }

        return savedSuccessfully;

    }

    /**
     * Returns baseName, or baseName_1, baseName_2 and so on: the first that no file in folder
     * carries with any of the suffixes, so that a rename into folder overwrites no other video.
     */
    static String freeBaseName(File folder, String baseName, String... suffixes) {
        String name = baseName;
        for (int n = 1; ; n++) {
            boolean taken = false;
            for (String suffix : suffixes) {
                taken |= new File(folder, name + suffix).exists();
            }
            if (!taken) {
                return name;
            }
            name = baseName + "_" + n;
        }
    }

    /**
     * Finds the video's _ID by DATA equal to videoPath, then the first thumbnail row with that
     * VIDEO_ID. Returns null when the video row is absent or has no thumbnail.
     */
    private String findThumbnailPath(String videoPath) {

        String thumbnailPath = null;
        String[] projection = {MediaStore.Video.Media._ID};
        String[] thumbColumn = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

        ContentResolver resolver = context.getContentResolver();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String condition = MediaStore.Video.Media.DATA + "=?";
        String[] args = {videoPath};
        Cursor videoCursor = resolver.query(videoUri, projection, condition, args, null);
        if (videoCursor!=null && videoCursor.getCount() > 0) {
            videoCursor.moveToFirst();
            int videoId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
            Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            String thumbCondition = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId;
            Cursor thumbCursor = resolver.query(thumbUri, thumbColumn, thumbCondition, null, null);
            if (thumbCursor != null && thumbCursor.moveToFirst()) {

                thumbnailPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

            }
            if (thumbCursor != null) {
                thumbCursor.close();
            }

        }
        if (videoCursor != null) {
            videoCursor.close();
        }

        return thumbnailPath;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        try {

            // total counts every video attempted, including ones whose errors hideVideo caught
            // itself.
            int total = 0;
            for (String videoPath : paths) {
                hideVideo(videoPath);
                total++;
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

        // Not cancelable, so it stays up until onPostExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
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

        progressDialog.cancel();
        // Shown after every run, since per-video exceptions are caught inside hideVideo.
        Toast.makeText(context, context.getString(R.string.video_hidden_successfully), Toast.LENGTH_LONG).show();

    }


}
