/*
 * Lets the user pick videos from a list, sort it, and move the picked ones into a named locked
 * folder. onActivityCreated wires up the views and starts a VideoLoadTask over the shared videos
 * list; showVideos then attaches an adapter and reapplies the saved sort. Taps on rows and the
 * select-all button flip each VideoItem.selected flag and keep selectedCount and the action bar
 * title in step. The lock button leads on through the folder chooser (onFolderChosen) or the
 * create-folder dialog to LockVideoDialog, and onLock finally drops the picked items
 * and hands their paths to HideVideosTask.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendaria.noman.vdl.adapter.VideoListAdapter;
import com.zendaria.noman.vdl.dialog.FolderChooserFragment;
import com.zendaria.noman.vdl.dialog.SortDialogFragment;
import com.zendaria.noman.vdl.dialog.SortPrefs;
import com.zendaria.noman.vdl.dialog.ActionBarHelper;
import com.zendaria.noman.vdl.dialog.VideoLoadTask;
import com.zendaria.noman.vdl.model.FolderItem;
import com.zendaria.noman.vdl.model.VideoItem;
import com.zendaria.noman.vdl.listener.FolderChooseListener;
import com.zendaria.noman.vdl.listener.LockConfirmListener;
import com.zendaria.noman.vdl.listener.SortListener;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zendaria.noman.vdl.videolock.FolderCreator;
import com.zendaria.noman.vdl.videolock.HideVideosTask;
import com.zendaria.noman.vdl.videolock.LockVideoDialog;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllVideosFragment extends Fragment implements FolderChooseListener, LockConfirmListener, SortListener {

    private ActionBar actionBar;
    /**
     * Kept so onStop can cancel the load if it is still running when the fragment stops, and
     * onStart can start it again.
     */
    private AsyncTask loadTask;
    private VideoListAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private List<VideoItem> videos;
    /**
     * Target folder for hiding; replaced by the "Folder" argument in onActivityCreated, then by
     * onFolderChosen or a newly created folder.
     */
    private String folderName = "Private";
    /**
     * Tells what the next press of the select-all button does: true selects every item, false
     * clears them all; each press flips it.
     */
    private boolean selectAll = true;
    /**
     * Reused buffer of the paths being hidden; onLock clears it before each fill.
     */
    private List<String> selectedNames;
    private ImageButton lockButton;
    private ImageButton selectAllButton;
    /**
     * Running count of selected items, changed by row taps, onSelectionChanged, select-all and
     * onLock; the lock and folder flows do nothing while it is 0.
     */
    private int selectedCount = 0;

    /**
     * Ascending sort for options 4 to 7 (name, date, size, duration); any other option and a null
     * or empty list leave the order as it is. For size and duration this path uses the reversed
     * comparator, so the largest or longest item comes first.
     */
    private void sortVideos(int option) {
        switch (option) {
            case 4:
                if (videos != null && videos.size() > 0) {

                    Collections.sort(videos, VideoItem.NAME_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (videos != null && videos.size() > 0) {
                    Collections.sort(videos, VideoItem.DATE_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (videos != null && videos.size() > 0) {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.SIZE_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case 7:
                if (videos != null && videos.size() > 0) {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.DURATION_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Mirror of sortVideos: name and date use the reversed comparator, while size and duration use
     * the plain one, which puts the smallest or shortest first.
     */
    private void sortVideosDescending(int option) {
        switch (option) {
            case 4:

                if (videos != null && videos.size() > 0) {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.NAME_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }

                break;
            case 5:
                if (videos != null && videos.size() > 0) {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.DATE_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (videos != null && videos.size() > 0) {

                    Collections.sort(videos, VideoItem.SIZE_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 7:
                if (videos != null && videos.size() > 0) {

                    Collections.sort(videos, VideoItem.DURATION_COMPARATOR);
                    adapter.notifyDataSetChanged();


                }
                break;
        }


    }

    /**
     * Routes the choice from the sort dialog (or from the saved prefs in showVideos) to one of the
     * two switch methods; the list is sorted in place and the adapter is notified.
     */
    @Override
    public void onSortChanged(boolean ascendingOrder, int sortingOrder) {
        if (ascendingOrder) {
            sortVideos(sortingOrder);
        } else {
            sortVideosDescending(sortingOrder);
        }
    }

    /**
     * Replaces the list with vids, hides the progress bar, builds a fresh adapter over it and
     * sorts it by the saved preferences so every reload shows the user's chosen order.
     */
    public void showVideos(List<VideoItem> vids) {
        progressBar.setVisibility(View.GONE);
        videos = vids;
        adapter = new VideoListAdapter(getActivity(), videos, true);
        listView.setAdapter(adapter);
        onSortChanged(new SortPrefs(getActivity()).isAscendingOrder(), new SortPrefs(getActivity()).getSortingOrder());
    }

    /**
     * Moves selectedCount by one in either direction and shows it in the title, e.g. 3 selected
     * and one more checked gives "4 " plus the video_selected string.
     */
    public void onSelectionChanged(boolean isSelected) {
        if (isSelected) {
            selectedCount++;
            actionBar.setTitle(String.valueOf(selectedCount) + " " + getResources().getString(R.string.video_selected));
        } else {
            selectedCount--;
            actionBar.setTitle(String.valueOf(selectedCount) + " " + getResources().getString(R.string.video_selected));
        }
    }

    private void setupClickListeners() {
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing. The listener passed in is
                // whatever fragment sits in frmContainer, cast to FolderChooseListener.
                if (selectedCount > 0) {
                    final FolderChooserFragment dialog = FolderChooserFragment.newInstance(
                            (FolderChooseListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer), folderName);
                    dialog.show(getActivity().getSupportFragmentManager(), "Some Title");
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is rebuilt from zero on every press instead of being adjusted. When
                // selecting, it ends equal to the number of items, e.g. 6 videos gives 6. Until
                // showVideos has built the adapter the list is still loading, so a press waits.
                if (adapter == null) {
                    return;
                }
                selectedCount = 0;
                for (VideoItem item : videos) {
                    item.selected = selectAll;
                    if (selectAll) {
                        selectedCount++;
                    } else {
                        selectedCount = 0;
                    }
                }
                adapter.notifyDataSetChanged();
                if (selectAll) {
                    selectAll = false;
                    // The title uses videos.size() directly, since every item is now selected.
                    actionBar.setTitle(String.valueOf(videos.size()) + " " + getResources().getString(R.string.video_selected));
                } else {
                    selectAll = true;
                    actionBar.setTitle(getResources().getString(R.string.video_select));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Assumes the host is MainActivity and that the arguments carry a "Folder" string;
        // otherwise the cast or getArguments() fails.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.video_select));

        listView = (ListView) getView().findViewById(R.id.hiddenVideosList);
        lockButton = (ImageButton) getView().findViewById(R.id.imageButtonLockVideo);
        selectAllButton = (ImageButton) getView().findViewById(R.id.imageButtonSelectAll);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
        // A new empty list is made here, and that same object is handed to VideoLoadTask below.
        videos = new ArrayList<VideoItem>();
        selectedNames = new ArrayList<String>();

        folderName = getArguments().getString("Folder");

        loadTask = new VideoLoadTask(getActivity(), null, videos, null, "all_videos").execute();
        setupClickListeners();

        // A tap toggles the row's selected flag and moves selectedCount by one, so the title
        // always shows the current count.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (videos.get(position).isSelected()) {
                    videos.get(position).selected = false;
                    adapter.notifyDataSetChanged();
                    selectedCount--;
                    actionBar.setTitle(String.valueOf(selectedCount) + " " + getResources().getString(R.string.video_selected));
                } else {
                    videos.get(position).selected = true;
                    adapter.notifyDataSetChanged();
                    selectedCount++;
                    actionBar.setTitle(String.valueOf(selectedCount) + " " + getResources().getString(R.string.video_selected));
                }
            }
        });
    }

    /**
     * Splits videos into selected items, whose paths go to selectedNames, and the rest, which are
     * kept. Example: 5 videos with 2 selected leave 3 in the list, 2 paths to hide and a count of
     * 0.
     */
    @Override
    public void onLock() {
        selectedNames.clear();
        List<VideoItem> keptVideos = new ArrayList<VideoItem>();
        for (VideoItem vid : videos) {
            if (vid.selected) {
                selectedNames.add(vid.getPath());

            } else {
                keptVideos.add(vid);
            }
        }
        // The list is cleared and refilled in place rather than reassigned, so anything holding
        // this list object sees only the unselected items.
        videos.clear();
        videos.addAll(keptVideos);
        keptVideos.clear();
        selectedCount = 0;
        selectAll = true;
        actionBar.setTitle(getString(R.string.video_select));
        adapter.notifyDataSetChanged();

        // Hiding runs in HideVideosTask with the collected paths and the current folderName, so
        // folderName must already hold the chosen folder.
        new HideVideosTask(getActivity(), selectedNames, folderName).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by other menu owners before inflating this fragment's own menu.
        menu.clear();
        inflater.inflate(R.menu.lt, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
                             Bundle bundle) {
        // Without this call the fragment never gets onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_all_gallery_videos, viewgroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Either case falls through to the superclass result, so the return value does not show
        // whether the item was handled here.
        switch (item.getItemId()) {
            case R.id.action_sort:
                // The sort listener is the fragment in frmContainer, so results reach onSortChanged
                // only when that fragment is this one.
                SortDialogFragment sortDialog = SortDialogFragment.newInstance(
                        (SortListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer));
                sortDialog.show(getActivity().getSupportFragmentManager(), "Dialog");
                break;
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                new ActionBarHelper().setHomeUp(((MainActivity) getActivity()).getSupportActionBar(), true);
                actionBar.setTitle(getResources().getString(R.string.video_select));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderChosen(String folder) {
        // Ignored when nothing is selected; otherwise the folder is stored before LockVideoDialog
        // opens, showing the selected count.
        if (selectedCount > 0) {
            this.folderName = folder;
            final LockVideoDialog dialog = LockVideoDialog.newInstance(
                    (LockConfirmListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer), selectedCount);
            dialog.show(getActivity().getSupportFragmentManager(), "Title");
        }
    }

    @Override
    public void onCreateNewFolder(final List<FolderItem> folders) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.create_folder_dialog);
        final EditText edtName = (EditText) dialog.findViewById(R.id.activity_email_recover_edt_email);
        Button createBtn = (Button) dialog.findViewById(R.id.btn_crte);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cansl);

        // Rejects names that exactly match an existing folder (case-sensitive equals), then empty
        // names. With folders "A" and "B", typing "A" shows "Folder Exist" and typing "" shows
        // "Invalid Name".
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString();
                boolean valid = true;
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getName().equals(name)) {
                        valid = false;
                    }
                }
                if (valid) {
                    if (name != null && name.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
                        FolderCreator folderCreator = new FolderCreator();
                        folderCreator.createFolder(name);
                        // The new folder becomes the target even when nothing is selected, so a
                        // later lock uses it.
                        folderName = name;
                        if (selectedCount > 0) {
                            folderName = name;
                            final LockVideoDialog dialog = LockVideoDialog.newInstance(
                                    (LockConfirmListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer),
                                    selectedCount);
                            dialog.show(getActivity().getSupportFragmentManager(), "Title");
                        }
                    } else {
                        Toast.makeText(getActivity(), "Invalid Name", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Folder Exist", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes on every path, whether the name was accepted or rejected.
                dialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.setTitle("Create New Folder");
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again on a fresh list, since the cancelled one may
        // still be filling the old list.
        if (loadTask != null && loadTask.isCancelled()) {
            videos = new ArrayList<VideoItem>();
            loadTask = new VideoLoadTask(getActivity(), null, videos, null, "all_videos").execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task that is still running is cancelled, and onStart starts it again; true allows
        // its thread to be interrupted.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }
}
