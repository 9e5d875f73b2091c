/*
 * Shows the videos of one folder as a selectable list and hides the chosen ones into a lock
 * folder. onActivityCreated binds the views, reads the "Folder" and "list" arguments and starts a
 * VideoLoadTask. showVideos later installs the adapter and applies the saved sort. Row taps, the
 * select-all button and onSelectionChanged keep selectedCount and the action bar title in step
 * with the selected flags on the shared videos list. The lock button, folder choice and folder
 * creation each lead to a LockVideoDialog. onLock drops the chosen items from the list and
 * starts HideVideosTask on their paths.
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
import com.zendaria.noman.vdl.dialog.ActionBarHelper;
import com.zendaria.noman.vdl.dialog.FolderChooserFragment;
import com.zendaria.noman.vdl.dialog.SortDialogFragment;
import com.zendaria.noman.vdl.dialog.SortPrefs;
import com.zendaria.noman.vdl.dialog.VideoLoadTask;
import com.zendaria.noman.vdl.listener.FolderChooseListener;
import com.zendaria.noman.vdl.listener.LockConfirmListener;
import com.zendaria.noman.vdl.listener.SortListener;
import com.zendaria.noman.vdl.model.FolderItem;
import com.zendaria.noman.vdl.model.VideoItem;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zendaria.noman.vdl.videolock.FolderCreator;
import com.zendaria.noman.vdl.videolock.HideVideosTask;
import com.zendaria.noman.vdl.videolock.LockVideoDialog;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderVideosFragment extends Fragment implements FolderChooseListener, LockConfirmListener, SortListener
{

    private VideoListAdapter adapter;
    private ListView listView;
    private ImageButton lockButton;
    private ProgressBar progressBar;
    private ImageButton selectAllButton;
    /**
     * True when the next select-all press should select every video; each press flips it.
     */
    private boolean selectingAll = true;
    /**
     * Number of currently selected videos. Every path that changes a selected flag also adjusts
     * it, and the lock flows go ahead only when it is above zero.
     */
    private int selectedCount = 0;
    private ActionBar actionBar;
    private List<VideoItem> videos;
    private List<String> selectedNames;
    /**
     * Target folder for hiding. onActivityCreated replaces this default with the "Folder"
     * argument, which is null if that argument is absent, and a picked or newly created folder
     * replaces it later.
     */
    private String lockFolder = "Private";
    /**
     * Kept so onStop can cancel the load if it is still running.
     */
    private AsyncTask loadTask;

    /**
     * Replaces the list reference and builds a new adapter over it, so later in-place changes to
     * videos show up through notifyDataSetChanged. It needs listView and progressBar to be bound
     * already, and it re-applies the order and mode stored in SortPrefs.
     */
    public void showVideos(List<VideoItem> videos)
    {
        progressBar.setVisibility(View.GONE);
        this.videos = videos;
        adapter = new VideoListAdapter(getActivity(), this.videos, false);
        listView.setAdapter(adapter);
        onSortChanged(new SortPrefs(getActivity()).isAscendingOrder(), new SortPrefs(getActivity()).getSortingOrder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_gallery_folder_videos_list, container, false);
    }

    private void bindListeners()
    {
        lockButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The chooser opens only when at least one video is selected. The fragment
                // currently in frmContainer is passed as the listener, and lockFolder is passed as
                // the current choice.
                if (selectedCount > 0)
                {
                    FolderChooseListener listener = (FolderChooseListener) getActivity()
                            .getSupportFragmentManager().findFragmentById(R.id
                                    .frmContainer);
                    FolderChooserFragment dialog = FolderChooserFragment
                            .newInstance(listener, lockFolder);
                    dialog.show(getActivity().getSupportFragmentManager(), "Some Title");
                }
            }
        });
        // Toggles between selecting and deselecting every video.
        selectAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Example with 5 videos and selectingAll true: every flag becomes true, the count
                // reaches 5 and the title reads "5 " plus video_selected. The next press clears
                // every flag, leaves the count at 0 and restores the video_select title. Until
                // showVideos has built the adapter the list is still loading, so a press waits.
                if (adapter == null) return;
                selectedCount = 0;
                for (VideoItem item : videos)
                {
                    item.selected = selectingAll;
                    if (selectingAll)selectedCount++;
                    else selectedCount = 0;
                }
                adapter.notifyDataSetChanged();
                if (selectingAll)
                {
                    selectingAll = false;
                    // The title uses videos.size(), which equals selectedCount once every video is
                    // selected.
                    actionBar.setTitle(String.valueOf(videos.size()) + " "
                            + getResources().getString(R.string
                            .video_selected));
                }
                else
                {
                    selectingAll = true;
                    actionBar.setTitle(getResources()
                            .getString(R.string.video_select));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The action bar is kept in a field so the click listeners can rewrite its title later.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.video_select));
        listView = (ListView) getView().findViewById(R.id.hiddenVideosList);
        lockButton = (ImageButton) getView().findViewById(R.id.imageButtonLockVideo);
        selectAllButton = (ImageButton) getView().findViewById(R.id.imageButtonSelectAll);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
        lockFolder = getArguments().getString("Folder");
        // Fresh lists are made each time the activity is created. videos is handed to
        // VideoLoadTask together with the "list" argument of paths.
        videos = new ArrayList<>();
        selectedNames = new ArrayList<>();
        loadTask = new VideoLoadTask(getActivity(), null, videos, getArguments()
                .getStringArrayList("list"), "folder_videos").execute();
        // Bound only after the views are looked up, because the listeners are set on lockButton
        // and selectAllButton.
        bindListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A tap flips the tapped video's flag and moves the count by one. For example,
                // with two selected, a tap on an unselected row gives three and the title "3 "
                // plus video_selected. The position indexes videos directly, so the list order
                // must match the rows shown.
                if (videos.get(position).isSelected())
                {
                    selectedCount = selectedCount - 1;
                    videos.get(position).selected = false;
                    adapter.notifyDataSetChanged();
                    actionBar.setTitle(String.valueOf(selectedCount) + " "
                            + getResources()
                            .getString(R.string.video_selected));
                }
                else
                {
                    selectedCount = selectedCount + 1;
                    videos.get(position).selected = true;
                    adapter.notifyDataSetChanged();
                    actionBar.setTitle(String.valueOf(selectedCount) + " "
                            + getResources()
                            .getString(R.string.video_selected));
                }
            }
        });
    }

    /**
     * Adjusts only the count and title and leaves every item's flag untouched, so callers must
     * change the flag separately to keep the two in step.
     */
    public void onSelectionChanged(boolean state)
    {
        if (state)
        {
            selectedCount++;
            actionBar.setTitle(String.valueOf(selectedCount) + " "
                    + getResources()
                    .getString(R.string.video_selected));
        }
        else
        {
            selectedCount--;
            actionBar.setTitle(String.valueOf(selectedCount) + " "
                    + getResources()
                    .getString(R.string.video_selected));
        }
    }

    @Override
    public void onLock()
    {
        // Splits the list: selected paths go to selectedNames and the other items are kept. videos
        // is then cleared and refilled in place rather than reassigned, so it stays the same list
        // object that was passed to the adapter.
        selectedNames.clear();
        List<VideoItem> unselected = new ArrayList<>();
        for (VideoItem item : videos)
        {
            if (item.selected) selectedNames.add(item.getPath());
            else unselected.add(item);
        }
        videos.clear();
        videos.addAll(unselected);
        unselected.clear();
        // Nothing stays selected afterwards, so the count and the select-all toggle reset and the
        // title returns to video_select before the hide task starts.
        selectedCount = 0;
        selectingAll = true;
        actionBar.setTitle(getString(R.string.video_select));
        adapter.notifyDataSetChanged();
        new HideVideosTask(getActivity(), selectedNames, lockFolder).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu so that only the menu_folder_videos entries
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_folder_videos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Pushes AllVideosFragment onto the back stack with the same "Folder" argument,
            // turns on the home-up arrow and resets the selection count.
            case R.id.item_all_vids:
                ActionBarHelper helper = new ActionBarHelper();
                ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                helper.setHomeUp(actionBar, true);
                AllVideosFragment videosFragment = new AllVideosFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Folder", getArguments().getString("Folder"));
                videosFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R
                        .id
                        .frmContainer, videosFragment).commit();
                selectedCount = 0;
                break;
            case R.id.action_sort:
                // The sort dialog reports back to whichever fragment is in frmContainer, cast to
                // SortListener.
                SortListener sortListener = (SortListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                SortDialogFragment fragment = SortDialogFragment.newInstance(sortListener);
                fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
                break;
            // Calls popBackStack on the fragment manager and turns the home-up arrow off. This is the last
            // case, so it needs no break.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                new ActionBarHelper().setHomeUp(((MainActivity) getActivity())
                        .getSupportActionBar(), false);
        }
        // Every branch ends in the superclass result, so this method never itself reports an item
        // as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A load that onStop cancelled starts again on a fresh list, since the cancelled one may
        // still be filling the old list.
        if (loadTask != null && loadTask.isCancelled())
        {
            videos = new ArrayList<>();
            loadTask = new VideoLoadTask(getActivity(), null, videos, getArguments()
                    .getStringArrayList("list"), "folder_videos").execute();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only a task that is still running is cancelled, with interruption allowed, and onStart
        // starts it again. A pending or finished task is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
    }

    @Override
    public void onSortChanged(boolean isAsc, int sortMode)
    {
        // sortMode values 4 to 7 each pick a comparator; any other value leaves the order
        // unchanged.
        if (isAsc)sortAscending(sortMode);
        else sortDescending(sortMode);
    }

    @Override
    public void onCreateNewFolder(final List<FolderItem> folderItems)
    {
        // Builds a plain dialog from create_folder_dialog where the user enters a new folder name.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.create_folder_dialog);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id
                .activity_email_recover_edt_email);
        Button createButton = (Button) dialog.findViewById(R.id.btn_crte);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cansl);
        createButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                String name = nameEditText.getText().toString();
                boolean isNameValid = true;
                // The name is rejected if it exactly equals the name of any existing folder. For
                // example, typing a name already in folderItems sets isNameValid to false.
                for (int i = 0; i < folderItems.size(); i++)
                {
                    if (folderItems.get(i).getName().equals(name))
                    {
                        isNameValid = false;
                    }
                }
                // An accepted name creates the folder and becomes lockFolder. The lock dialog then
                // opens only if videos are selected, and it receives the count.
                if (isNameValid && name != null && name.length() > 0)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService
                                    (Context
                                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                    new FolderCreator().createFolder(name);
                    lockFolder = name;
                    if (selectedCount > 0)
                    {
                        lockFolder = name;
                        LockVideoDialog lockVideoDialog = LockVideoDialog
                                .newInstance((LockConfirmListener)
                                        getActivity()
                                                .getSupportFragmentManager()
                                                .findFragmentById(R.id.frmContainer),
                                        selectedCount);
                        lockVideoDialog.show(getActivity()
                                .getSupportFragmentManager(), "Title");
                    }
                }
                else
                {
                    // If the name matched no folder but still failed, it was empty, so the message
                    // is "Invalid Name"; a duplicate gives "Folder Exist".
                    Toast.makeText(getActivity(), isNameValid ?
                            "Invalid Name" : "Folder Exist", Toast.LENGTH_SHORT)
                            .show();
                }
                // The dialog closes whether or not the name was accepted.
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
            }
        });
        dialog.setTitle("Create New Folder");
        dialog.show();
    }

    @Override
    public void onFolderChosen(String selectedFolderName)
    {
        // A chosen folder is ignored when nothing is selected. Otherwise it becomes lockFolder,
        // and the lock confirmation opens with the selected count and reports to the fragment in
        // frmContainer.
        if (selectedCount > 0)
        {
            lockFolder = selectedFolderName;
            LockVideoDialog lockVideoDialog = LockVideoDialog
                    .newInstance((LockConfirmListener) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentById(R.id.frmContainer),
                            selectedCount);
            lockVideoDialog.show(getActivity().getSupportFragmentManager(), "Title");
        }
    }

    /**
     * Each case skips a null or empty list and otherwise sorts in place and redraws. Name and
     * date use their comparators as given, while size and duration use reversed order.
     */
    private void sortAscending(int sortMode)
    {
        switch (sortMode)
        {
            case 4:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, VideoItem.NAME_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, VideoItem
                            .DATE_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.SIZE_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case 7:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, Collections
                            .reverseOrder(VideoItem
                                    .DURATION_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Mirrors sortAscending with each choice flipped: name and date are reversed, while size
     * and duration use their comparators as given.
     */
    private void sortDescending(int sortMode)
    {
        switch (sortMode)
        {
            case 4:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, Collections.reverseOrder(VideoItem.NAME_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, Collections
                            .reverseOrder(VideoItem
                                    .DATE_COMPARATOR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, VideoItem.SIZE_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 7:
                if (videos != null && videos.size() > 0)
                {
                    Collections.sort(videos, VideoItem
                            .DURATION_COMPARATOR);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
