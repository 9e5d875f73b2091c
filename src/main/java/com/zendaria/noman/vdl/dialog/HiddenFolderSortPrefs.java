package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sort preference for hidden folder
 */
public class HiddenFolderSortPrefs {

    /**
     * Each instance only reads and writes shared preferences; values live there, not in the
     * object, so separate instances always see the same data.
     */
    private Context context;

    /**
     * create new option with context as way to access to {@link android.content.SharedPreferences}
     * @param context context used to access shared preferences
     */
    public HiddenFolderSortPrefs(Context context) {
        this.context = context;
    }

    /**
     * Save sorting option
     * @param option sort option
     */
    private void saveSortingOption(final int option) {
        setSortOrder(option);
    }

    /**
     * get option sort order
     * @return return ascending order option: 4 ascending, 5 descending or 6 default (the default value)
     */
    public int getAscendingOrder() {
        SharedPreferences preferences = context.getSharedPreferences("VideoHiddenFolderSortingAscendingOrder", Context.MODE_PRIVATE);
        // Stored as its own preferences file whose key has the same name; 6 is returned when
        // nothing has been saved.
        return preferences.getInt("VideoHiddenFolderSortingAscendingOrder", 6);
    }

    /**
     * set order for sorting
     * @param order sort order: 4 ascending, 5 descending or 6 default
     */
    public void setAscendingOrder(int order) {
        SharedPreferences preferences = context.getSharedPreferences("VideoHiddenFolderSortingAscendingOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt("VideoHiddenFolderSortingAscendingOrder", order);
        prefsEditor.commit();
    }

    /**
     * get sort order
     * @return return sort option: 1 by name, 2 by size or 6 default (the default value)
     */
    public int getSortOrder() {
        SharedPreferences preferences = context.getSharedPreferences("VideoHiddenFolderSorting", Context.MODE_PRIVATE);
        // Also defaults to 6, so with nothing saved both values read as default order.
        return preferences.getInt("VideoHiddenFolderSorting", 6);
    }


    /**
     * save sorting order of hidden videos
     * @param order sort option: 1 by name, 2 by size or 6 default
     */
    public void setSortOrder(int order){
        SharedPreferences preferences = context.getSharedPreferences("VideoHiddenFolderSorting", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt("VideoHiddenFolderSorting", order);
        prefsEditor.commit();
    }

    /**
     * apply sort option
     * @param option can be any of: 1 by name, 2 by size, 4 ascending, 5 descending or 6 default; other values are ignored
     */
    public void applySortOption(int option) {

        // Codes match the sort dialog row positions; header positions 0 and 3 and any other value
        // leave both preferences unchanged.
        switch (option) {
            case 4:
                setAscendingOrder(option);
                break;
            case 5:
                setAscendingOrder(option);
                break;
            case 1:
                saveSortingOption(option);
                // Picking a field while the order is still default switches the order to
                // ascending, e.g. stored order 6 then option 2 gives sort 2, order 4.
                if (getAscendingOrder() == 6)
                    setAscendingOrder(4);
                break;
            case 2:
                saveSortingOption(option);
                if (getAscendingOrder() == 6)
                    setAscendingOrder(4);
                break;
            // Default resets both the field and the direction to 6.
            case 6:
                saveSortingOption(option);
                setAscendingOrder(option);
                break;
        }
    }
}
