/*
 * Shows a list of video folders and opens the tapped one. onActivityCreated starts a VideoLoadTask
 * over the empty folders list, and showFolders puts a FolderListAdapter on the list view. A tap
 * pushes a FolderVideosFragment onto the back stack, passing the "Folder" argument through
 * unchanged and the tapped folder's video paths as "list". The fragment registers itself with
 * MainActivity as back listener when attached, and it re-enables relocking when stopped.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendaria.noman.vdl.adapter.FolderListAdapter;
import com.zendaria.noman.vdl.dialog.ActionBarHelper;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.VideoLoadTask;
import com.zendaria.noman.vdl.model.VideoFolder;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderFragment extends Fragment implements MainActivity.BackPressListener
{
    private ListView folderList;
    private FolderListAdapter folderAdapter;
    private ProgressBar progressBar;
    private AsyncTask loadTask;
    /**
     * Handed to VideoLoadTask. Item taps index into this list, so it must line up with what
     * showFolders displays.
     */
    private List<VideoFolder> folders = null;

    /**
     * Uses the list it is given, not the folders field, and hides the progress bar once the
     * results arrive.
     */
    public void showFolders(List<VideoFolder> folders)
    {
        progressBar.setVisibility(View.GONE);
        folderAdapter = new FolderListAdapter(getActivity(), folders);
        folderList.setAdapter(folderAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_gallery_video_folder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        folderList = (ListView) getView().findViewById(R.id.hiddenVideosList);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
        folders = new ArrayList<>();
        loadTask = new VideoLoadTask(getActivity(), folders, null, null, "gallery_video_folder").execute();
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                ActionBarHelper helper = new ActionBarHelper();
                ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                helper.setHomeUp(actionBar, true);

                FolderVideosFragment videosFragment = new FolderVideosFragment();
                Bundle bundle = new Bundle();
                // The incoming "Folder" argument is forwarded unchanged, so FolderVideosFragment
                // gets the same lock folder.
                bundle.putString("Folder", getArguments().getString("Folder"));
                // The cast works only if getVideoPaths returns an ArrayList; any other list type
                // throws ClassCastException.
                bundle.putStringArrayList("list", (ArrayList<String>) folders.get(position).getVideoPaths());
                videosFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frmContainer,
                        videosFragment).commit();
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        // getActivity can be used only after super.onAttach, and the activity must be a
        // MainActivity for the cast to work.
        super.onAttach(activity);
        ((MainActivity) getActivity()).setBackListener(this);
    }

    @Override
    public void onBack()
    {
        // Back presses need no extra handling here.
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu so that only the menu_gallery_video_folder entries
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_gallery_video_folder, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Calls popBackStack on the fragment manager and turns the home-up arrow off again.
                getActivity().getSupportFragmentManager().popBackStack();
                new ActionBarHelper().setHomeUp(((MainActivity) getActivity())
                        .getSupportActionBar(), false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Relocking is re-enabled on every stop, before any running load is cancelled.
        AdManager.getInstance().setRelockEnabled(true);
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
    }
}
