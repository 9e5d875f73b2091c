package com.zendaria.noman.vdl.listener;

/**
 * Told by SortDialogFragment when a video sort option was picked; both values are read back from
 * SortPrefs.
 */
public interface SortListener {
    /**
     * @param ascendingOrder true for ascending, false for descending
     * @param sortingOrder   4 name, 5 date, 6 size or 7 duration
     */
    void onSortChanged(boolean ascendingOrder, int sortingOrder);
}
