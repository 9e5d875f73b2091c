/*
 * Lists the folders stored under a hidden root directory on external storage, each with its name,
 * video count and thumbnail, and lets the user search, sort, create and open them.
 * onActivityCreated makes sure the root exists and starts LoadFoldersTask. The task scans the disk
 * and picks thumbnails in the background, then onPostExecute copies the result into allFolders,
 * builds the adapter and applies the saved sort. folders is the list the adapter shows, while
 * allFolders is the unfiltered copy that filterFolders rebuilds it from. onStop cancels a load
 * still running, which onStart then starts again, and, on the first stop after each
 * onActivityCreated, starts the thumbnail-hiding service.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendaria.noman.vdl.adapter.FolderAdapter;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.GridPreferences;
import com.zendaria.noman.vdl.dialog.HiddenFolderSortPrefs;
import com.zendaria.noman.vdl.dialog.SortOrderDialog;
import com.zendaria.noman.vdl.listener.SortChangeListener;
import com.zendaria.noman.vdl.model.Folder;
import com.zendaria.noman.vdl.ui.activity.ChangePasswordActivity;
import com.zendaria.noman.vdl.videolock.FolderCreator;
import com.zendaria.noman.vdl.videolock.VideoThumbnailesHideService;
import com.software.shell.fab.ActionButton;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FolderListFragment extends Fragment implements SortChangeListener {
    /**
     * The list the adapter displays. Sorting, filtering and folder creation change it in place,
     * while LoadFoldersTask replaces it with a new list.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Unfiltered snapshot filled once in onPostExecute, before the saved sort runs, so it holds
     * load order. A folder made through the create dialog is appended to it as well as to folders.
     */
    private List<Folder> allFolders;

    private ListView listView;
    private ProgressBar progressBar;
    private FolderAdapter folderAdapter;
    private ActionButton addButton;

    private SearchView searchView;
    /**
     * Kept so onStop can cancel a load that is still running.
     */
    private AsyncTask loadTask;

    /**
     * Makes one Folder for every entry directly under the root, in listFiles order, plain files
     * included. The count is the number of entries in that entry's .Vid subdirectory, or 0 when
     * .Vid is not a directory; e.g. a .Vid holding 3 files gives count 3. Thumbnails are filled in
     * later by updateThumbnails.
     */
    private List<Folder> loadFolderItems() {
        List<Folder> list = new ArrayList<>();
        for (File file : new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/").listFiles()) {
            Folder folder = new Folder();
            folder.setName(file.getName());
            File videoDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder.getName() + "/.Vid/");
            if (videoDir.isDirectory()) {
                folder.setVideoCount(videoDir.listFiles().length);
            } else {
                folder.setVideoCount(0);
            }
            list.add(folder);
        }
        return list;
    }

    /**
     * Option 1 sorts by NAME_COMPARATOR and option 2 by video count; any other value does nothing.
     * A null or empty list is skipped, so the adapter is only notified once there is data to show.
     */
    private void sortFolders(int sortOrder) {
        switch (sortOrder) {
            case 1:
                if (this.folders != null && this.folders.size() > 0) {
                    Collections.sort(this.folders, Folder.NAME_COMPARATOR);
                    this.folderAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                if (this.folders != null && this.folders.size() > 0) {
                    // reverseOrder flips VIDEO_COUNT_COMPARATOR, so here the folders with the most
                    // videos come first, while sortFoldersReversed puts the fewest first.
                    Collections.sort(this.folders, Collections.reverseOrder(Folder.VIDEO_COUNT_COMPARATOR));
                    this.folderAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void setupSearch(Menu menu) {
        // Runs on every onCreateOptionsMenu, so each menu rebuild gets a new SearchView reference
        // and a new listener whose skip flag starts at true.
        this.searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The first callback is ignored
            private boolean skipFirstQuery = true;

            // The flag is shared by both callbacks, so whichever fires first is swallowed.
            // Returning true then marks the event as handled without filtering.
            public boolean onQueryTextChange(String newText) {
                if (this.skipFirstQuery) {
                    this.skipFirstQuery = false;
                    return true;
                }
                FolderListFragment.this.filterFolders(newText.toLowerCase(Locale.getDefault()));
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                if (this.skipFirstQuery) {
                    this.skipFirstQuery = false;
                    return true;
                }
                FolderListFragment.this.filterFolders(query.toLowerCase(Locale.getDefault()));
                return false;
            }
        });
    }

    /**
     * Builds and shows the create-folder dialog. The Create button checks the typed name against
     * folders, creates the directory through FolderCreator and appends a matching Folder with
     * count 0 and no thumbnail. Every path closes the dialog, including the two error toasts.
     */
    private void showCreateFolderDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.create_folder_dialog);
        final EditText nameField = (EditText) dialog.findViewById(R.id.activity_email_recover_edt_email);
        Button createButton = (Button) dialog.findViewById(R.id.btn_crte);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cansl);
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String foldername = nameField.getText().toString();
                boolean nameIsFree = true;
                // The comparison uses exact, case-sensitive equals, so "Work" and "work" count as
                // different names.
                for (int i = 0; i < FolderListFragment.this.folders.size(); i++) {
                    if(FolderListFragment.this.folders.get(i).getName().equals(foldername)){
                        nameIsFree=false;
                    }
                }
                if(nameIsFree){
                // This check only runs after the duplicate scan, so an empty name reaches it only
                // when no listed folder has an empty name.
                if (foldername == null || foldername.length() <= 0) {
                    Toast.makeText(FolderListFragment.this.getActivity(), "Invalid Name", Toast.LENGTH_SHORT).show();
                } else {
                    Folder folder = new Folder();
                    ((InputMethodManager) FolderListFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                    new FolderCreator().createFolder(foldername);
                    folder.setVideoCount(0);
                    folder.setName(foldername);
                    folder.setThumbnailPath(null);
                    // The new folder goes to the end of the list whatever sort is active; it is
                    // not re-sorted.
                    FolderListFragment.this.folders.add(folder);
                    FolderListFragment.this.allFolders.add(folder);
                    FolderListFragment.this.folderAdapter.notifyDataSetChanged();
                }
            }else{
                    Toast.makeText(FolderListFragment.this.getActivity(), "Folder Exist", Toast.LENGTH_SHORT).show();

                }
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setTitle("Create New Folder");
        dialog.show();
    }

    /**
     * Mirrors sortFolders. Option 1 sorts names in reverse and option 2 sorts counts ascending, so
     * the folders with the fewest videos come first.
     */
    private void sortFoldersReversed(int sortOrder) {
        switch (sortOrder) {
            case 1:
                if (this.folders != null && this.folders.size() > 0) {
                    Collections.sort(this.folders, Collections.reverseOrder(Folder.NAME_COMPARATOR));
                    this.folderAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                if (this.folders != null && this.folders.size() > 0) {
                    Collections.sort(this.folders, Folder.VIDEO_COUNT_COMPARATOR);
                    this.folderAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Wires the floating add button so a tap opens the create-folder dialog.
     */
    private void setupAddButton() {
        this.addButton.playShowAnimation();
        this.addButton.show();
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FolderListFragment.this.showCreateFolderDialog();
            }
        });
    }

    // Uses the first file in each folder's .Thumb directory; files with ".im" in the path are renamed to .png
    private void updateThumbnails(List<Folder> folderList) {
        // A missing or empty .Thumb directory leaves thumbnailPath null. Otherwise the first entry
        // in listFiles order is used, and that order is not sorted.
        for (Folder folder : folderList) {

            File thumbDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder.getName() + "/.Thumb/");
            File[] thumbFiles = thumbDir.listFiles();
            if (thumbFiles == null || thumbFiles.length <= 0) {
                folder.thumbnailPath = null;
            } else {
                File thumbFile = thumbFiles[0];
                if (thumbFile == null || !thumbFile.getAbsolutePath().contains(".im")) {
                    folder.thumbnailPath = thumbFile.getAbsolutePath();
                } else {
                    // Example: "clip.im" splits into "clip" and "im" and is renamed to "clip.png"
                    // in the same .Thumb directory. A name like "a.b.im" keeps only "a" and
                    // becomes "a.png". The stored path is always the renamed one.
                    String[] nameParts = thumbFile.getName().split("\\.");
                    String newPath = thumbDir.getAbsolutePath() + "/" + nameParts[0] + ".png";
                    File newThumbFile = new File(newPath);
                    thumbFile.renameTo(newThumbFile);
                    folder.thumbnailPath = newThumbFile.getAbsolutePath();
                }
            }
        }
    }

    /**
     * The first argument picks the routine (4 goes to sortFolders, 5 to sortFoldersReversed) and
     * the second picks the key (1 name, 2 video count). For example, (5, 1) sorts names in
     * reverse, and any other first value leaves the list as it is.
     */
    public void onSortChanged(int ascendingOrder, int sortOrder) {
        switch (ascendingOrder) {
            case 4:
                sortFolders(sortOrder);
                return;
            case 5:
                sortFoldersReversed(sortOrder);
                return;
            default:
                return;
        }
    }

    /**
     * Refills folders from allFolders. An empty query restores every folder; otherwise only names
     * containing the query in any case are kept, e.g. "vac" keeps "Vacation" and "My Vacation".
     * The results follow allFolders order, so a sort applied earlier is not kept after filtering.
     */
    public void filterFolders(String str) {
        String query = str.toLowerCase(Locale.getDefault());
        if (this.folders.size() > 0) {
            // Clearing rather than reassigning keeps the same list object that the adapter holds,
            // so notifyDataSetChanged shows the new contents.
            this.folders.clear();
        }
        if (query.length() == 0) {
            if (this.allFolders.size() > 0) {
                this.folders.addAll(this.allFolders);
            }
        } else {
            for (Folder folder : this.allFolders) {
                if (folder.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    this.folders.add(folder);
                }
            }
        }
        // folderAdapter stays null until the first load has finished.
        if (this.folderAdapter != null) {
            this.folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * allFolders has to exist before the task starts because onPostExecute adds to it. The root
     * directory is created first so the scan finds it. The thumbnail-hide flag set here is what
     * onStop reads.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AdManager.getInstance().setThumbnailHideEnabled(true);
        this.listView = (ListView) getView().findViewById(R.id.ListView);
        this.allFolders = new ArrayList<>();
        this.progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
        this.addButton = (ActionButton) getView().findViewById(R.id.action_button);
        new FolderCreator().createRootFolder();
        // The load runs asynchronously, so the item listener and add button below are set up
        // before any data arrives.
        this.loadTask = new LoadFoldersTask().execute();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // i indexes folders, the filtered and sorted list as shown, so the name matches
                // the tapped row. The same name is passed as the "Folder" argument to
                // HiddenVideosFragment.
                AdManager.getInstance().setOpenFolder(FolderListFragment.this.folders.get(position).getName());
                HiddenVideosFragment hiddenVideosFragment = new HiddenVideosFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Folder", FolderListFragment.this.folders.get(position).getName());
                hiddenVideosFragment.setArguments(bundle);
                FolderListFragment.this.getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frmContainer, hiddenVideosFragment).commit();
            }
        });
        setupAddButton();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears the menu before inflating menu_main so only this fragment's items appear. The
        // view-as title names the mode to switch to: with the grid preference on it reads "view as
        // list", otherwise "view as grid" with the grid icon.
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);
        setupSearch(menu);
        MenuItem viewAsItem = menu.findItem(R.id.action_view_as);
        if (new GridPreferences(getActivity()).isShowFolderGrid()) {
            viewAsItem.setTitle(R.string.view_as_list);
        } else {
            viewAsItem.setTitle(R.string.view_as_grid);
            viewAsItem.setIcon(R.drawable.ic_action_grid);
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without setHasOptionsMenu(true), onCreateOptionsMenu and onOptionsItemSelected would not
        // be called for this fragment.
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.fragment_folder_list, viewGroup, false);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each case does its action and then breaks to the super call, so this method always
        // returns whatever the superclass returns.
        switch (menuItem.getItemId()) {
            case R.id.action_about:
                AboutDialog.newInstance().show(getActivity().getSupportFragmentManager(), "Dialog");
                break;
            case R.id.action_change_password:
                getActivity().startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.action_help:
                AppHelpDialog.newInstance().show(getActivity().getSupportFragmentManager(),"AppHelpDialog");
                break;
            case R.id.action_more_apps:
                Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
                // Opens the publisher search in the store app. If no app can handle the intent, a
                // toast is shown instead of letting ActivityNotFoundException escape.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_rate:
                // Tries the store app for this package first and falls back to the Google Play web
                // page when no app handles the market URI.
                String packageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    break;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    break;
                }
            case R.id.action_sort_by:
                // The listener is whatever the fragment manager returns for frmContainer, cast to
                // SortChangeListener, so the fragment shown there must implement it, as this one
                // does.
                SortOrderDialog.newInstance((SortChangeListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer)).show(getActivity().getSupportFragmentManager(), "Dialog");
                break;
            case R.id.action_view_as:
                getActivity().getSupportFragmentManager().popBackStack();
                // Shows FolderGridFragment in frmContainer and saves the grid preference, so the
                // next menu is built with the "view as list" title.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frmContainer, new FolderGridFragment()).commit();
                new GridPreferences(getActivity()).setShowFolderGrid(true);
                break;
            case R.id.action_write_us:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example" });
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
        if (AdManager.getInstance().interstitialAd != null && AdManager.getInstance().interstitialAd.isLoaded()) {
            AdManager.getInstance().interstitialAd.show();
        }
    }

    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again.
        if (this.loadTask != null && this.loadTask.isCancelled()) {
            this.loadTask = new LoadFoldersTask().execute();
        }
    }

    public void onStop() {
        super.onStop();
        // Cancelling with true also interrupts the background thread if it is mid-scan.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        // Clearing the flag before starting the service means it starts only once per
        // onActivityCreated, even if the fragment is stopped several times.
        if (AdManager.getInstance().isThumbnailHideEnabled()) {
            AdManager.getInstance().setThumbnailHideEnabled(false);
            Intent intent = new Intent(getActivity(), VideoThumbnailesHideService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * The String parameters are not used. The loaded list is the result, which onPostExecute
     * makes folders on the main thread.
     */
    private class LoadFoldersTask extends AsyncTask<String, String, List<Folder>> {
        protected void onPreExecute() {
            // Clears the old list and refreshes the adapter that still holds it, so a reload
            // does not briefly show stale rows.
            if (FolderListFragment.this.folders != null && FolderListFragment.this.folders.size() > 0) {
                FolderListFragment.this.folders.clear();
                FolderListFragment.this.folderAdapter.notifyDataSetChanged();
            }
        }

        protected List<Folder> doInBackground(String... params) {
            List<Folder> list = new ArrayList<>();
            try {
                // The new list is only bound to a view in onPostExecute, where a new FolderAdapter
                // is built around it.
                list = FolderListFragment.this.loadFolderItems();
                FolderListFragment.this.updateThumbnails(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(List<Folder> list) {
            try {
                FolderListFragment.this.progressBar.setVisibility(View.GONE);
                FolderListFragment.this.folders = list;
                // An empty list gets its adapter too, so a folder created afterwards is shown.
                FolderListFragment.this.allFolders.addAll(FolderListFragment.this.folders);
                FolderListFragment.this.folderAdapter = new FolderAdapter(FolderListFragment.this.getActivity(), FolderListFragment.this.folders);
                FolderListFragment.this.listView.setAdapter(FolderListFragment.this.folderAdapter);
                // The saved sort runs after allFolders has been filled, so only the displayed
                // list is reordered.
                FolderListFragment.this.onSortChanged(new HiddenFolderSortPrefs(FolderListFragment.this.getActivity()).getAscendingOrder(), new HiddenFolderSortPrefs(FolderListFragment.this.getActivity()).getSortOrder());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
