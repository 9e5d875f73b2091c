package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zendaria.noman.vdl.model.VideoFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups MediaStore videos by bucket display name, adding to the given list and returning that
 * same list.
 */
public class VideoFolderScanner {
    public List<VideoFolder> scanFolders(Context context, List<VideoFolder> folders) {
        try {
            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

            Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(media, projection, null, null, "");

            // Declared outside the loop, so it holds the matching or newly made folder for the
            // current row.
            VideoFolder folder = null;

            if (cursor.moveToFirst()) {
                List<String> vids = new ArrayList<>();
                int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                do {
                    String name = cursor.getString(bucketColumn);
                    String path = cursor.getString(dataColumn);

                    boolean isExist = false;

                    // A linear search by name, so every row scans all the folders known so far.
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).getName().equals(name)) {
                            folder = folders.get(i);
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        try {
                            folder = new VideoFolder();

                            folder.setName(name);
                            // New folders start out selected, and their video list begins with
                            // this row's path.
                            folder.setSelected(true);
                            vids = new ArrayList<>();
                            vids.add(path);
                            folder.setVideos(vids);
                            folders.add(folder);
                        } catch (Exception ex) {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        vids = folder.getVideoPaths();
                        vids.add(path);
                        folder.setVideos(vids);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

        return folders;
    }
}
