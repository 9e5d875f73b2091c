package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SortPreference used to save settings in shared preferences for sorting option
 */
public class SortPrefs {
    private Context context;

    public SortPrefs(Context context) {
        this.context = context;
    }

    /**
     * save sorting order of top level video
     * @param sortingOrder the sorting order
     */
    public void setSortingOrder(int sortingOrder) {
        SharedPreferences preferences = context.getSharedPreferences("SortingOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt("SortingOrder", sortingOrder);
        prefsEditor.commit();
    }

    /**
     * save sorting order
     * @param ascendingOrder true for ascending order, false for descending order
     */
    public void setAscendingOrder(boolean ascendingOrder) {
        SharedPreferences preferences = context.getSharedPreferences("AscendingOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("AscendingOrder", ascendingOrder);
        prefsEditor.commit();
    }

    /**
     * get option sort order
     * @return return true for ascending order (the default), false for descending order
     */
    public boolean isAscendingOrder() {
        SharedPreferences preferences = context.getSharedPreferences("AscendingOrder", Context.MODE_PRIVATE);
        return preferences.getBoolean("AscendingOrder", true);
    }

    /**
     * get sort order
     * @return return the sorting order, 5 if none is saved
     */

    public int getSortingOrder() {
        SharedPreferences preferences = context.getSharedPreferences("SortingOrder", Context.MODE_PRIVATE);
        // Defaults to 5 when no order has been saved.
        return preferences.getInt("SortingOrder", 5);
    }


    /**
     * apply sort option
     * @param option values above 3 are saved as sorting order, 1 sets ascending and 2 descending order
     */

    public void applySortingOption(int option) {
        // Values of 1 to 3 never change the sorting order; 1 and 2 only set direction, and 3 or
        // below zero changes nothing.
        if (option > 3)
            setSortingOrder(option);

        if (option == 1) {
            setAscendingOrder(true);
        } else if (option == 2) {
            setAscendingOrder(false);
        }

    }

}
