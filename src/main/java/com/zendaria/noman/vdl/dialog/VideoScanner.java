/*
 * Reads video rows from the MediaStore and turns each into a VideoItem. The item holds display
 * strings for duration, size and format, plus the raw duration, the id and the date added.
 * loadAllVideos reads every external video, newest taken first, while loadFolderVideos looks up
 * each given path on its own. Both append to the list passed in, return that same list, and skip a
 * null or empty cursor.
 */
package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zendaria.noman.vdl.model.VideoItem;

import java.util.List;

public class VideoScanner {
    public List<VideoItem> loadAllVideos(Context context, List<VideoItem> videos) {

        String[] projection = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // The count check guards moveToFirst, so an empty result adds nothing.
        if (cursor != null && cursor.getCount() > 0) {
            VideoItem v;
            String videoPath, videoName, videoDuration, videoMimeType, videoDateAdded, videoSize;
            long duration;
            int videoId;

            cursor.moveToFirst();
            do {
                videoPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                videoName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.TITLE));

                // Duration is read twice: once formatted for display, so 65000 ms gives "00:1:5",
                // and once kept raw in milliseconds.
                videoDuration = MediaFormatter.formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

                // A 1536-byte file shows as "1.5 kB".
                videoSize = MediaFormatter.formatSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)), false);

                // Keeps the part after the slash, so "video/mp4" becomes "mp4".
                videoMimeType = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)).split("/")[1];
                // The date added is kept as the column's text rather than parsed.
                videoDateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));

                v = new VideoItem(videoName, videoPath, videoDuration, videoMimeType, videoSize, videoDateAdded,
                        videoId, duration, false);
                videos.add(v);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return videos;
    }

    public List<VideoItem> loadFolderVideos(Context context, List<VideoItem> videos, List<String> filePaths) {
        // One query runs per path. Results follow the order of filePaths, and a path with no
        // MediaStore row adds nothing.
        for (String path : filePaths) {
            String[] projection = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.Media.DATE_ADDED
            };

            // Matches DATA exactly through a bound argument, so a path must equal the stored path
            // character for character.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{path},
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                VideoItem v;
                String videoPath, videoName, videoDuration, videoMimeType, videoDateAdded, videoSize;
                long duration;
                int videoId;

                cursor.moveToFirst();
                // Each row is built the same way as in loadAllVideos.
                do {
                    videoPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    videoName = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.TITLE));

                    videoDuration = MediaFormatter.formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

                    videoSize = MediaFormatter.formatSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)), false);

                    videoMimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)).split("/")[1];
                    videoDateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));

                    v = new VideoItem(videoName, videoPath, videoDuration, videoMimeType, videoSize, videoDateAdded,
                            videoId, duration, false);
                    videos.add(v);
                } while (cursor.moveToNext());
            }
            // Closed inside the loop, once for each path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
}
