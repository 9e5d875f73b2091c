/*
 * Hides folder cover images. A background task walks every folder under .ZRVidLock at the storage
 * root. In each .Thumb subfolder it renames the first listed entry to its base name plus .png.im,
 * unless that entry's path already holds '.im'. The service then stops itself.
 */
package com.zendaria.noman.vdl.videolock;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;


import java.io.File;

public class VideoThumbnailesHideService extends Service {
    public VideoThumbnailesHideService() {
    }

    private void hideThumbnails() {
        String root = Environment.getExternalStorageDirectory().toString();
        File folders = new File(root + "/.ZRVidLock/");
        File folderList[] = folders.listFiles();
        // Null while the root does not exist or cannot be read: there is nothing to hide.
        if (folderList == null) {
            return;
        }

        for (File folderDir : folderList) {

            String path = Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folderDir.getName() + "/.Thumb/";

            File thumbFolder = new File(path);
            if (thumbFolder.isDirectory()) {

                File thumbList[] = thumbFolder.listFiles();
                if (thumbList != null && thumbList.length > 0) {

                    // listFiles gives no fixed order, so only one entry per folder is considered,
                    // whichever comes first.
                    File th = thumbList[0];

                    if (th != null && !th.getAbsolutePath().contains(".im")) {

                        String thumbName = th.getName();
                        // The text before the first dot is the base, so 'trip.png' becomes
                        // 'trip.png.im'.
                        String name = thumbName.split("\\.")[0];

                        String newThumbPath = thumbFolder.getAbsolutePath() + "/" + name + ".png.im";
                        th.renameTo(new File(newThumbPath));

                    }
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by throwing; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                hideThumbnails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after hideThumbnails returns.
                stopSelf();
            }
        }.execute();


        return START_NOT_STICKY;
    }
}
