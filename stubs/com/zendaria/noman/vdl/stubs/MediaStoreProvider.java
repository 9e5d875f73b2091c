package com.zendaria.noman.vdl.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * MediaStoreProvider stands in for the device's media provider (authority "media"). Robolectric
 * has none that knows the files on the storage: its own FakeMediaProvider (API 29 and up) only
 * holds rows inserted through it, so without this one the app finds no videos.
 *
 * It answers MediaStore.Video.Media.EXTERNAL_CONTENT_URI (columns _id, _data, title, duration,
 * _size, mime_type, date_added, datetaken, bucket_display_name) and
 * MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI (_id, _data, video_id, kind) from an in-memory
 * SQLite database, so projection, selection, selection arguments and sort order are applied by
 * SQLite itself. query and delete are served; other URIs give null or 0.
 *
 * Like a device's media scanner it lists the video files (by extension) under
 * Environment.getExternalStorageDirectory(), skipping hidden (dot) files and folders. Before each
 * query it looks at the storage again: rows whose file is gone are dropped and new files get a row,
 * as after MediaScannerConnection.scanFile on a device. A row deleted while its file is still there
 * stays gone until that file goes away. The duration is read with MediaMetadataRetriever
 * (METADATA_KEY_DURATION), null when it cannot be read; date_added is the file's modification time
 * in seconds, datetaken in milliseconds. No thumbnails are made, so the thumbnail table is empty.
 *
 * A run registers it (in place of Robolectric's) before the app queries:
 *   Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
 * and, as Robolectric decodes no video, gives each file (path = file.getAbsolutePath()) a duration:
 *   ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
 * For ThumbnailUtils.createVideoThumbnail(path, MINI_KIND) to return a bitmap, the same path also
 * needs METADATA_KEY_VIDEO_WIDTH and METADATA_KEY_VIDEO_HEIGHT below 512 and 384 (e.g. "320", "240")
 * and a frame at half the duration in microseconds:
 *   ShadowMediaMetadataRetriever.addFrame(path, 5000 * 1000 / 2, bitmap);
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String VIDEO = "video";
    private static final String THUMBNAILS = "thumbnails";
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/x-m4v");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("ts", "video/mp2ts");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
    }

    private SQLiteDatabase db;
    // Paths whose row was deleted while the file stayed in place.
    private final Set<String> removed = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + VIDEO + " (" + MediaStore.Video.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Video.Media.DATA + " TEXT, " + MediaStore.Video.Media.TITLE + " TEXT, "
                + MediaStore.Video.Media.DURATION + " INTEGER, " + MediaStore.Video.Media.SIZE + " INTEGER, "
                + MediaStore.Video.Media.MIME_TYPE + " TEXT, " + MediaStore.Video.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Video.Media.DATE_TAKEN + " INTEGER, " + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + THUMBNAILS + " (" + MediaStore.Video.Thumbnails._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Video.Thumbnails.DATA + " TEXT, " + MediaStore.Video.Thumbnails.VIDEO_ID + " INTEGER, "
                + MediaStore.Video.Thumbnails.KIND + " INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return VIDEO;
        }
        if (MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI.equals(uri)) {
            return THUMBNAILS;
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        scan();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Fills the cursor now, while no delete can run.
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        if (VIDEO.equals(table)) {
            Cursor cursor = db.query(VIDEO, new String[]{MediaStore.Video.Media.DATA}, selection, selectionArgs,
                    null, null, null);
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).exists()) {
                    removed.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return db.delete(table, selection, selectionArgs);
    }

    /**
     * Brings the video table in line with the video files now on the storage.
     */
    private void scan() {
        Set<String> present = new TreeSet<>();
        collect(Environment.getExternalStorageDirectory(), present);
        removed.retainAll(present);

        Cursor cursor = db.query(VIDEO, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                null, null, null, null, null);
        Set<String> known = new HashSet<>();
        while (cursor.moveToNext()) {
            if (present.contains(cursor.getString(1))) {
                known.add(cursor.getString(1));
            } else {
                db.delete(VIDEO, MediaStore.Video.Media._ID + "=?", new String[]{cursor.getString(0)});
            }
        }
        cursor.close();

        for (String path : present) {
            if (!known.contains(path) && !removed.contains(path)) {
                File file = new File(path);
                String name = file.getName();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
                values.put(MediaStore.Video.Media.DURATION, readDuration(path));
                values.put(MediaStore.Video.Media.SIZE, file.length());
                values.put(MediaStore.Video.Media.MIME_TYPE, MIME_TYPES.get(extension(name)));
                values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
                db.insert(VIDEO, null, values);
            }
        }
    }

    private static void collect(File dir, Set<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (MIME_TYPES.containsKey(extension(file.getName()))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static Long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
