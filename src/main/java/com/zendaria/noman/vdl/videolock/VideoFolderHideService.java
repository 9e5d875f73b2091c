/*
 * Started service that relocks the folder currently open. onStartCommand reads that folder from
 * AdManager and, if one is set, a background task renames its plain videos and clears the open
 * folder. The service then stops itself.
 */
package com.zendaria.noman.vdl.videolock;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.zendaria.noman.vdl.dialog.AdManager;

import java.io.File;

/**
 * Renames every file lacking '.im' in .ZRVidLock/<folder>/.Vid/ to <base>.mp4.im. The folder is
 * the open folder read from AdManager.
 */
public class VideoFolderHideService extends Service {

    private String folderName = null;
    public VideoFolderHideService() {
    }


    @Override
    public IBinder onBind(Intent intent) {

        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Read on the main thread and kept in a field for the task; a null folder starts no task.
        folderName =  AdManager.getInstance().getOpenFolder();
        if (folderName!=null){
            new HideFoldersTask().execute();
        }



        // If the process is killed, the service is not restarted with this intent.
        return START_NOT_STICKY;
    }

    private class HideFoldersTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String path = Environment.getExternalStorageDirectory()+"/.ZRVidLock/"+folderName+"/.Vid/";
                File folder = new File(path);
                File videos[] = folder.listFiles();

                if (videos!=null && videos.length>0){

                    for (File video : videos){
                        // Any name containing '.im' counts as hidden, so 'trip.mp4.im' stays as it
                        // is and 'trip.mp4' is renamed.
                        if (!video.getName().contains(".im")){

                            String videoName = video.getName();
                            // The base name is the text before the first dot, so 'trip.part1.mp4'
                            // becomes 'trip.mp4.im', or 'trip_1.mp4.im' when that name is taken.
                            String name = HideVideosTask.freeBaseName(folder, videoName.split("\\.")[0], ".mp4.im");
                            String newVideoPath = folder.getAbsolutePath()+"/"+name+".mp4.im";
                            video.renameTo(new File(newVideoPath));

                        }
                    }
                }
                // Cleared after the loop, so a later start finds no folder open. An exception
                // before this line leaves the folder set.
                AdManager.getInstance().setOpenFolder(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread once the task finishes.
            stopSelf();
        }
    }
}
