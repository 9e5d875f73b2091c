package com.zendaria.noman.vdl.listener;

/**
 * Told by SortOrderDialog when a hidden-folder sort option was picked; both values are read back
 * from HiddenFolderSortPrefs.
 */
public interface SortChangeListener {
    /**
     * @param ascendingOrder 4 ascending, 5 descending or 6 default
     * @param sortOrder      1 by name, 2 by size or 6 default
     */
    void onSortChanged(int ascendingOrder, int sortOrder);
}
