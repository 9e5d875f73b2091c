/*
 * Shows a dialog that lists the subfolders of the hidden ".ZRVidLock" folder on external storage
 * as single-choice rows, and reports the choice to the fragment that opened it. The choice lives
 * in two places: the static selectedFolder name, and the selected flag on each FolderItem. The row
 * click, the radio click and the adapter's drawing all read or write these. A tap on a row or on
 * its radio runs the same steps: store the name, clear every flag, set the tapped one and refresh.
 * OK gives selectedFolder to the target's onFolderChosen, the create button gives it the whole
 * list, and each then closes the dialog.
 */
package com.zendaria.noman.vdl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendaria.noman.vdl.listener.FolderChooseListener;
import com.zendaria.noman.vdl.model.FolderItem;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooserFragment extends DialogFragment {

    /**
     * Static, so the selection outlives this instance and is shared by every instance; a new
     * newInstance call replaces it. The listener is kept as the target fragment, so the fragment
     * manager hands it on to the listener's new instance when the screen is recreated.
     */
    private static String selectedFolder;
    private List<FolderItem> folders;

    /**
     * The listener must be a Fragment that implements FolderChooseListener, or the cast throws
     * ClassCastException. The given name becomes the preselected row only when it equals a folder
     * name exactly.
     */
    public static FolderChooserFragment newInstance(FolderChooseListener listener, String selectedFolder) {
        FolderChooserFragment.selectedFolder = selectedFolder;
        FolderChooserFragment fragment = new FolderChooserFragment();
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    /**
     * Reads the folders in "/.ZRVidLock/" on external storage, sorted by name without regard to
     * case.
     */
    private List<FolderItem> loadFolders() {
        List<FolderItem> folders = new ArrayList<>();
        File folder = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/");
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                // Plain files are skipped, so only subfolders become rows, and each row starts
                // unselected.
                if (file.isDirectory()) {
                    folders.add(new FolderItem(file.getName(), false));
                }
            }
        }

        // Whatever order listFiles returns, "beta", "Gamma" and "Alpha" come out as Alpha, beta,
        // Gamma.
        Collections.sort(folders, new Comparator<FolderItem>() {
            @Override
            public int compare(FolderItem lhs, FolderItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        return folders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_choose_layout, container);
        ListView lst = (ListView) view.findViewById(R.id.ListView);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCreate = (Button) view.findViewById(R.id.btn_create_new_folder);
        // The folder list is read again each time the view is built, so a folder added on disk
        // shows up the next time the dialog opens. The flags start cleared and the adapter
        // restores them from selectedFolder.
        folders = loadFolders();
        getDialog().setTitle(getString(R.string.choose_folder));
        // The adapter gets the same list object as the field, so the flags that the click handlers
        // change are the ones the adapter draws.
        final FolderAdapter adapter = new FolderAdapter(getActivity(), folders, getDialog());
        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is stored before the flags are cleared, so getView, which compares
                // names against selectedFolder, does not mark the old row again. Clearing every
                // flag before setting the tapped one keeps at most one row checked.
                selectedFolder = folders.get(position).getName();
                for (FolderItem folderItem : folders) {
                    if (folderItem.isSelected()) {
                        folderItem.selected = false;
                    }
                }
                folders.get(position).selected = true;
                adapter.notifyDataSetChanged();
            }
        });

        // If no row was tapped, the value passed to newInstance is reported as it is, even when it
        // names no listed folder or is null.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FolderChooseListener) getTargetFragment()).onFolderChosen(selectedFolder);
                getDialog().dismiss();
            }
        });

        // Passes the loaded folder list rather than a name, and the dialog closes right after,
        // whatever the listener does with the list.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FolderChooseListener) getTargetFragment()).onCreateNewFolder(folders);
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Builds rows from the diloag_row layout, which holds a radio button and a title. Views are
     * recycled through a ViewHolder kept in each view's tag.
     */
    private class FolderAdapter extends BaseAdapter {
        private Context context;
        private List<FolderItem> folders;
        private Dialog dialog;

        public FolderAdapter(Context c, List<FolderItem> list, Dialog dia) {
            context = c;
            folders = list;
            dialog = dia;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.diloag_row, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.radio = (RadioButton) convertView.findViewById(R.id.radioButton);
                viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);

                convertView.setTag(viewHolder);

                // The listener is attached once per inflated view and reused on later binds, so it
                // reads the row from the radio's tag rather than from position.
                // FolderChooserFragment.this.folders is the same list the adapter holds.
                viewHolder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, a view first inflated for row 2 and later reused for row 5
                        // carries tag 5, so a tap selects row 5.
                        int pos = (int) v.getTag();

                        selectedFolder = FolderChooserFragment.this.folders.get(pos).getName();

                        for (FolderItem item : FolderChooserFragment.this.folders) {
                            if (item.isSelected()) {
                                item.selected = false;
                            }
                        }

                        FolderChooserFragment.this.folders.get(pos).selected = true;
                        notifyDataSetChanged();
                    }
                });
                viewHolder.title.setSelected(true);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(folders.get(position).getName());

            // A row whose name matches the selection is marked checked here, so the initial
            // selection shows up with no tap; the check below draws it without another refresh.
            if (folders.get(position).getName().equals(selectedFolder)) {
                folders.get(position).selected = true;
            }

            // Both branches set the check, so a recycled view does not keep the check state of the
            // row it showed before.
            if (folders.get(position).isSelected()) {
                viewHolder.radio.setChecked(true);
            } else {
                viewHolder.radio.setChecked(false);
            }

            // Set on every bind, not only on inflate, so the tag always matches the row now shown.
            viewHolder.radio.setTag(position);

            return convertView;
        }

        private class ViewHolder {
            private RadioButton radio;
            private TextView title;
        }
    }
}
