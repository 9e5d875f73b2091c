package com.zendaria.noman.vdl.videolock;

import android.os.Environment;

import java.io.File;

/**
 * Makes the lock folders under ".ZRVidLock" on external storage. Each folder later gets a ".Vid"
 * directory for its videos and a ".Thumb" directory for its thumbnail, which HideVideosTask
 * creates when it first hides a video there.
 */
public class FolderCreator {

    /**
     * Makes the ".ZRVidLock" root with the two system folders "Private" and "Other"; folders that
     * already exist are left as they are.
     */
    public void createRootFolder() {
        createFolder("Private");
        createFolder("Other");
    }

    public void createFolder(String name) {
        new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + name).mkdirs();
    }
}
