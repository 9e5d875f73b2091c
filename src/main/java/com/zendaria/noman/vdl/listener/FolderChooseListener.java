package com.zendaria.noman.vdl.listener;

import com.zendaria.noman.vdl.model.FolderItem;

import java.util.List;

/**
 * Told by FolderChooserFragment which lock folder was chosen, or that a new folder is wanted.
 */
public interface FolderChooseListener {
    void onFolderChosen(String folderName);

    /**
     * @param folders the folders listed in the chooser, so a new name can be checked against them
     */
    void onCreateNewFolder(List<FolderItem> folders);
}
