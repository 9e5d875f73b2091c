/*
 * Queries the MediaStore for every external video and groups the file paths by bucket display name
 * into VideoFolder objects. New folders are added to the list it is given, and that same list is
 * returned. A folder already in the list with a matching name receives the further paths, and each
 * new folder starts selected. An exception is not thrown on; it is shown as a toast on the main
 * thread.
 */
package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendaria.noman.vdl.model.VideoFolder;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderScanner {
    public List<VideoFolder> scanFolders(Context context, List<VideoFolder> folders) {
        try {
            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

            Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // A null cursor makes moveToFirst throw, and the outer catch then reports it as a
            // toast.
            Cursor cursor = context.getContentResolver().query(media, projection, null, null, "");

            VideoFolder folder = null;

            // An empty result skips the loop and returns the list untouched.
            if (cursor.moveToFirst()) {
                List<String> vids = new ArrayList<>();
                int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                do {
                    String name = cursor.getString(bucketColumn);
                    String path = cursor.getString(dataColumn);

                    boolean isExist = false;

                    // A linear search by name, so every row scans all the folders known so far. A
                    // video with no bucket name goes to one folder with no name.
                    for (int i = 0; i < folders.size(); i++) {
                        if (TextUtils.equals(folders.get(i).getName(), name)) {
                            folder = folders.get(i);
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        try {
                            // Each new folder gets its own path list. With rows in buckets A, B,
                            // A, the third row finds A and adds its path to A's list.
                            folder = new VideoFolder();

                            folder.setName(name);
                            folder.setSelected(true);
                            vids = new ArrayList<>();
                            vids.add(path);
                            folder.setVideos(vids);
                            folders.add(folder);
                        } catch (Exception ex) {
                            showError(context, ex);
                        }
                    } else {
                        vids = folder.getVideoPaths();
                        vids.add(path);
                        folder.setVideos(vids);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            showError(context, ex);
            ex.printStackTrace();
        }

        return folders;
    }

    /**
     * The scan runs on VideoLoadTask's worker thread, which has no looper, so the toast is posted
     * to the main thread.
     */
    private static void showError(final Context context, final Exception ex) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
