/*
 * Shows a dialog listing the top-level, non-dot-prefixed folders of external storage, lets the
 * user pick one, and passes the pick to the fragment in the frmContainer slot when OK is pressed.
 * onCreateView builds the list with loadFolders, seeds the pick from shared preferences, and wires
 * both the row click and the row radio button to the same selection steps. Each pick is saved at
 * once, so Cancel closes the dialog but keeps the last saved name. The adapter holds the same list
 * instance as the dialog, so selection flags set by either click path appear on the next redraw.
 */
package com.zendaria.noman.vdl.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendaria.noman.vdl.model.FolderItem;
import com.zendaria.noman.vdl.ui.fragments.HiddenVideosFragment;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folder choose dialog
 * show user an alert to choose folder option, is the suggested folder when user choose to unhide from hidden folder
 */
public class FolderChooseDialog extends DialogFragment {

    /**
     * onCreateView overwrites this with getSavedFolder, so pressing OK without a click passes the
     * saved name, or an empty string when none is saved.
     */
    private String selectedFolder = "Private";

    /**
     * Filled in onCreateView and handed to FolderAdapter as the same instance, so flag changes
     * made here are what getView draws.
     */
    private List<FolderItem> folders;


    public FolderChooseDialog() {
    }

    /**
     * create choose folder dialog
     *
     * @return return {@link FolderChooseDialog}
     */
    public static FolderChooseDialog newInstance() {
        return new FolderChooseDialog();
    }

    /**
     * Save folder
     *
     * @param name folder name
     */
    private void saveDefaultFolder(String name) {
        // Uses the same file name and key that getSavedFolder reads; commit writes synchronously,
        // so the next getView call sees the new name.
        SharedPreferences preferences = getActivity().getSharedPreferences("DefaultUnHideFolder", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("DefaultUnHideFolder", name);
        prefsEditor.commit();
    }

    /**
     * Load non-hidden folders from external storage and sort them by name
     *
     * @return return list of folders
     */
    private List<FolderItem> loadFolders() {
        List<FolderItem> folders = new ArrayList<FolderItem>();
        File root = Environment.getExternalStorageDirectory();
        File[] files = root.listFiles();
        // listFiles returns null when the root cannot be listed, for example when storage is
        // unavailable; the list then stays empty and the dialog shows no rows.
        if (files != null) {
            for (File f : files) {
                // Dot-prefixed entries, such as ".thumbnails", are skipped before the directory
                // check, and plain files are dropped by the check below.
                if (f.getName().startsWith(".")) continue;
                if (f.isDirectory()) {
                    // Every folder starts unselected; getView marks the one whose name matches the
                    // saved folder.
                    folders.add(new FolderItem(f.getName(), false));

                }
            }
        }
        // Case-insensitive order, for example "alarms", "DCIM", "Movies", regardless of capital
        // letters.
        Collections.sort(folders, new Comparator<FolderItem>() {
            public int compareNames(FolderItem o1, FolderItem o2) {

                return o1.getName().
                        compareToIgnoreCase(o2.getName());
            }

            @Override
            public int compare(FolderItem x, FolderItem y) {
                return compareNames(x, y);
            }
        });


        return folders;
    }

    /**
     * get saved folder
     * @return return folder name, or empty string if non saved
     */
    private String getSavedFolder() {
        SharedPreferences preferences = getActivity().getSharedPreferences("DefaultUnHideFolder", Context.MODE_PRIVATE);

        return preferences.getString("DefaultUnHideFolder", "");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hide_choose_layout, container);
        ListView listView = (ListView) v.findViewById(R.id.ListView);
        Button btnOk, btnCancel;
        btnOk = (Button) v.findViewById(R.id.btn_ok);
        // The button with this id serves as Cancel here and is relabeled on the next line.
        btnCancel = (Button) v.findViewById(R.id.btn_create_new_folder);
        btnCancel.setText(getString(R.string.btn_cancel));
        // Must run before the adapter is created, because getView compares each row against the
        // saved name.
        selectedFolder = getSavedFolder();
        folders = loadFolders();
        getDialog().setTitle(getString(R.string.choose_unhide_folder));
        final FolderAdapter adapter = new FolderAdapter(getActivity(), folders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFolder = folders.get(position).getName();

                // Every flag is cleared before the clicked row is set, so at most one row is drawn
                // as checked.
                for (FolderItem f : folders) {
                    if (f.isSelected())
                        f.selected = false;
                }
                folders.get(position).selected = true;

                adapter.notifyDataSetChanged();
                // Saving after updating the flags keeps the name that getView re-marks on each
                // bind equal to the checked row.
                saveDefaultFolder(selectedFolder);
            }
        });
        // Requires a HiddenVideosFragment in the frmContainer slot of the host activity, or the
        // cast fails.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HiddenVideosFragment) getActivity().getSupportFragmentManager().
                        findFragmentById(R.id.frmContainer)).switchFolder(selectedFolder);
                getDialog().dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        return v;
    }

    /**
     * Custom folder adapter
     * set data of folder to list
     */
    private class FolderAdapter extends BaseAdapter {
        private Context context;
        private List<FolderItem> folders;

        /**
         * Create new folder adapter
         *
         * @param context The Context this view is relative to.
         * @param folders list of folders to show on ui
         */
        public FolderAdapter(Context context, List<FolderItem> folders) {
            this.context = context;
            this.folders = folders;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(final int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rootView;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rootView = inflater.inflate(R.layout.diloag_row, parent, false);
                holder = new ViewHolder();
                holder.radioButton = (RadioButton) rootView.findViewById(R.id.radioButton);
                holder.titleView = (TextView) rootView.findViewById(R.id.txtTitle);
                rootView.setTag(holder);
                // The listener is attached once per inflated row and reads the position from the
                // tag set in each bind, because recycled rows show different folders.
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //select the clicked folder and deselect the others
                        int position = (int) v.getTag();
                        // Reads the dialog's list, which is the same instance this adapter holds.
                        selectedFolder = FolderChooseDialog.this.folders.get(position).getName();

                        for (FolderItem f : FolderChooseDialog.this.folders) {
                            if (f.isSelected())
                                f.selected = false;
                        }
                        FolderChooseDialog.this.folders.get(position).selected = true;

                        notifyDataSetChanged();
                        saveDefaultFolder(selectedFolder);
                    }
                });

                holder.titleView.setSelected(true);

            } else {
                rootView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(folders.get(position).getName());
            // A folder matching the saved name is marked selected each time it is bound, and the
            // check below draws it without another refresh; getSavedFolder reads preferences on
            // every call.
            if (folders.get(position).getName().equals(getSavedFolder())) {
                folders.get(position).selected = true;
            }
            if (folders.get(position).isSelected())
                holder.radioButton.setChecked(true);
            else holder.radioButton.setChecked(false);

            // Refreshed on every bind so that a recycled row's radio button reports its current
            // position.
            holder.radioButton.setTag(position);

            return rootView;
        }


        /**
         * Stored as the row's tag so that recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private RadioButton radioButton;
            private TextView titleView;
        }
    }

}
