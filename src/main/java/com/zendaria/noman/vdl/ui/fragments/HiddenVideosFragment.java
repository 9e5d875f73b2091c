/*
 * Shows the hidden videos of one locked folder in a grid and lets the user select them, then move
 * them out or delete them. onActivityCreated binds the views, reads the "Folder" argument and
 * starts LoadVideosTask, which fills the shared videos list off the main thread and then hands it
 * to a VideoAdapter. selectedCount is kept in step by the select-all button and by
 * updateSelectionCount, and the unlock and delete buttons open their dialogs only when it is above
 * zero. switchFolder and deleteSelectedVideos split videos into selected and kept items, refresh the
 * grid and replace the folder thumbnail if it belonged to a removed video. Leaving by home or back
 * starts VideoFolderHideService.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendaria.noman.vdl.adapter.VideoAdapter;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.ActionBarHelper;
import com.zendaria.noman.vdl.dialog.FolderChooseDialog;
import com.zendaria.noman.vdl.model.Video;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zendaria.noman.vdl.videolock.DeleteVideoDialog;
import com.zendaria.noman.vdl.videolock.UnhideVideosTask;
import com.zendaria.noman.vdl.videolock.VideoFolderHideService;
import com.zrdev.vidlocker.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HiddenVideosFragment extends Fragment implements MainActivity.BackPressListener
{
    private GridView videoGrid;
    private ImageButton unlockButton;
    private ImageButton selectButton;
    private ImageButton deleteButton;
    private ProgressBar progressBar;


    private VideoAdapter adapter;
    private ActionBar actionBar;
    /**
     * Filled by LoadVideosTask on a background thread and then read by the button handlers,
     * switchFolder and deleteSelectedVideos. It stays null until loading has finished.
     */
    private List<Video> videos;
    /**
     * Name of the locked folder under .ZRVidLock, taken from the "Folder" argument.
     */
    private String folder;
    /**
     * What the next tap on the select button does: true selects every video, false clears the
     * selection.
     */
    private boolean selectingAll=true;
    /**
     * Number of selected videos; the unlock and delete buttons act only when it is above zero.
     */
    private int selectedCount=0;

    /**
     * Kept so that onStop can cancel a load that is still running.
     */
    private AsyncTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ActionBarHelper().setHomeUp(((MainActivity)getActivity()).getSupportActionBar(), true);
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.video_select));
        unlockButton = (ImageButton) getView().findViewById(R.id.fragment_hidden_video_img_btn_unlock_Video);
        selectButton = (ImageButton) getView().findViewById(R.id.fragment_hidden_video_img_btn_select_video);
        deleteButton = (ImageButton) getView().findViewById(R.id.fragment_hidden_video_img_btn_dlt_video);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
        videoGrid = (GridView) getView().findViewById(R.id.fragment_hidden_video_gv);
        // Read before LoadVideosTask starts, because doInBackground uses folder. A missing
        // argument leaves it null, and the task then loads nothing.
        folder = getArguments().getString("Folder");
        setClickListeners();
        // Started after the listeners are set; the progress bar stays visible until onPostExecute
        // hides it.
        loadTask = new LoadVideosTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity)getActivity()).setBackListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu, so only the menu_hidden_videos entries are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_hidden_videos, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment for the options menu callbacks that follow.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_hidden_video,container,false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Turning relock off here makes the onStop check skip its own start of
                // VideoFolderHideService, which is started directly on the next line instead.
                AdManager.getInstance().setRelockEnabled(false);
                startHideService();
                getActivity().getSupportFragmentManager().popBackStack();

                // Clears the home-up state and restores the launch title once this screen is left.
                new ActionBarHelper().clearHomeUp(((MainActivity) getActivity()).getSupportActionBar(), true);
                actionBar.setTitle(getResources().getString(R.string.app_name_launch));
                break;
            case R.id.action_add_videos:
                // Passes the current folder to GalleryFolderFragment under the same "Folder" key
                // this fragment reads. Relock is turned off so that onStop does not start the hide
                // service when this screen is replaced.
                new ActionBarHelper().setHomeUp(((MainActivity)getActivity()).getSupportActionBar(), false);
                AdManager.getInstance().setRelockEnabled(false);
                GalleryFolderFragment galleryFragment=new GalleryFolderFragment();
                Bundle args=new Bundle();
                args.putString("Folder",folder);
                galleryFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                        .replace(R.id.frmContainer, galleryFragment).commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().setPinOnReturnEnabled(true);
        // Back from the player, which turned it off, leaving relocks the folder again.
        AdManager.getInstance().setRelockEnabled(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new LoadVideosTask().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hide service starts here only while the relock flag is set, as onBack leaves it.
        // The home and add-videos menu paths clear the flag first. The flag is reset so that a
        // later stop does not start the service again.
        if (AdManager.getInstance().isRelockEnabled()) {
            AdManager.getInstance().setRelockEnabled(false);
            Intent i = new Intent(getActivity(), VideoFolderHideService.class);
            getActivity().startService(i);
        }

        // Cancels only a load still in progress; a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so onStart starts it again.
        if(loadTask!=null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(true);
        }
    }

    /**
     * The result reaches onPostExecute through the videos field rather than through the task's
     * return value.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // A null folder leaves videos null, which onPostExecute treats like an empty folder.
            if(folder!=null){
                videos = loadVideos(folder);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // The progress bar is hidden in every case, and an adapter is created and set for any
            // loaded list, even an empty one.
            progressBar.setVisibility(View.GONE);
            if(videos!=null){
                adapter = new VideoAdapter(getActivity(),videos);
                videoGrid.setAdapter(adapter);
            }
        }
    }

    // Replaces the folder's thumbnail when it belongs to one of the given videos.
    private void updateThumbnail(File thumb_folder,List<String> vids){
        File lockedVideoFilename;
        if (thumb_folder.isDirectory()) {
            File[] thumb = thumb_folder.listFiles();
            // Only the first listed file in the thumb folder is treated as the folder thumbnail.
            if (thumb != null && thumb.length > 0) {
                File thumbnail = thumb[0];
                if (thumbnail != null && thumbnail.length() > 0) {
                    // The names up to the first dot are what gets matched: for example "clip.png.im"
                    // gives "clip", as does a path ending in "clip.mp4".
                    String thumb_Original_Name = thumbnail.getName().split("\\.")[0];
                    for (String unlckFilename : vids) {
                        lockedVideoFilename = new File(unlckFilename);
                        if (lockedVideoFilename.getName().split("\\.")[0].equals(thumb_Original_Name)) {
                            thumbnail.delete();
                            // The replacement is drawn from the first video still in videos, so
                            // callers must already have removed the moved or deleted items. If
                            // none remain, the folder is left with no thumbnail.
                            if (videos.size() > 0) {
                                File vf = new File(videos.get(0).getPath());
                                Bitmap updateThumb = ThumbnailUtils.createVideoThumbnail(vf.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                String orgName = new File(videos.get(0).getPath()).getName().split("\\.")[0];
                                File newThumb = new File(thumb_folder.getAbsolutePath() + "/" + orgName + ".png");
                                // A video that cannot be decoded gives no bitmap. The bitmap is
                                // written as orgName.png and renamed to orgName.png.im only when
                                // saving succeeded.
                                if (updateThumb != null && saveBitmap(updateThumb, newThumb.getAbsolutePath())) {
                                    File rename = new File(thumb_folder.getAbsolutePath() + "/" + orgName + ".png.im");
                                    newThumb.renameTo(rename);
                                }
                            }
                            // Stops after the first match, since there is only one thumbnail to
                            // replace.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Writes the bitmap as a PNG at quality 100 and returns true only when the write, flush and
     * close finish without an IOException.
     */
    private boolean saveBitmap(Bitmap theBitmap,String fileName){
        boolean isSuccess = false;
        try (OutputStream outStream = new FileOutputStream(fileName)) {
            BufferedOutputStream bos=new BufferedOutputStream(outStream);
            theBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            isSuccess=true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return isSuccess;
    }
    // Gives each hidden file its .mp4 name back and lists it as an unselected video.
    private List<Video> loadVideos(String folder) {
        List<Video> vids = new ArrayList<Video>();
        try {
            // Videos live in .ZRVidLock/<folder>/.Vid/ on external storage. If that directory is
            // missing or unreadable, listFiles returns null, the loop throws, and the catch
            // returns an empty list.
            File directory = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder + "/.Vid/");
            File[] files = directory.listFiles();
            File tempFile;
            for (File file : files) {
                String url = file.getAbsolutePath();
                tempFile = new File(url);

                // Keeps the name up to the first dot: "clip.x" becomes "clip.mp4", and "a.b.c"
                // becomes "a.mp4".
                String oFileName = tempFile.getName().split("\\.")[0];
                String newPath = directory.getAbsolutePath() + "/" + oFileName + ".mp4";

                File newFile = new File(newPath);
                tempFile.renameTo(newFile);

                // Every item starts unselected, which matches a selectedCount of zero.
                Video v = new Video(newFile.getAbsolutePath(), false);
                vids.add(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vids;
    }

    private void setClickListeners() {
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder chooser opens only when at least one video is selected.
                if (selectedCount > 0) {
                   FolderChooseDialog.newInstance().show(getActivity().getSupportFragmentManager(),"Some Title");

                }
            }
        });

        // Toggles between selecting all videos and clearing the selection.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is reset first. When selecting, every video is counted, so it ends
                // equal to videos.size(); when clearing, it ends at zero. Until onPostExecute has
                // built the adapter the videos are still loading, so a press waits.
                if (adapter == null) {
                    return;
                }
                selectedCount=0;
                for(Video video:videos){
                    video.selected=selectingAll;
                    if(selectingAll){
                        selectedCount++;
                    }else {
                        selectedCount=0;
                    }
                }
                adapter.notifyDataSetChanged();

                // selectingAll flips after each tap, so the button alternates. The title shows the
                // total count after selecting all, or the plain select prompt after clearing.
                if(selectingAll){
                    selectingAll=false;
                    actionBar.setTitle(videos.size() + " " + getResources().getString(R.string.video_selected));
                }else{
                    selectingAll=true;
                    actionBar.setTitle(getResources().getString(R.string.video_select));
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete dialog opens only when at least one video is selected.
                if (selectedCount > 0) {
                    DeleteVideoDialog d = DeleteVideoDialog.newInstance(getActivity());
                    d.show(getActivity().getSupportFragmentManager(), getString(R.string.btn_lock));
                }
            }
        });
    }

    private void startHideService() {
        Intent i = new Intent(getActivity(), VideoFolderHideService.class);
        getActivity().startService(i);
    }

    @Override
    public void onBack() {
        AdManager.getInstance().setRelockEnabled(true);
        startHideService();
    }

    public void switchFolder(final String targetFolder) {
        List<String> vidToUnlock = new ArrayList<String>();
        List<Video> tempVideos = new ArrayList<Video>();

        // Splits videos into the selected paths and the kept items, then refills the same list
        // object in place rather than replacing it.
        for (Video video: videos) {
            if (video.isSelected()) {
                vidToUnlock.add(video.getPath());
            } else {
                tempVideos.add(video);
            }
        }
        videos.clear();
        videos.addAll(tempVideos);
        tempVideos.clear();
        selectedCount=0;
        selectingAll=true;
        actionBar.setTitle(getString(R.string.video_select));

        adapter.notifyDataSetChanged();
        // The thumbnail is checked in the open folder, because the moved videos came from there;
        // this fragment stays on it. This runs after the list is trimmed, so any replacement comes
        // from a remaining video.
        File thumb_folder = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder + "/.Thumb/");
        updateThumbnail(thumb_folder, vidToUnlock);
        // UnhideVideosTask gets the destination folder.
        new UnhideVideosTask(getActivity(), vidToUnlock, targetFolder).execute();
    }
    /**
     * Changes selectedCount by one per selection change and shows it in the title. For example,
     * two selections and then one deselection show 1.
     */
    public void updateSelectionCount(boolean select) {
        if (select) {
            selectedCount++;
            actionBar.setTitle(selectedCount + " " + getResources().getString(R.string.video_selected));
        } else {
            selectedCount--;
            actionBar.setTitle(selectedCount + " " + getResources().getString(R.string.video_selected));
        }
    }

    public void deleteSelectedVideos() {
        List<String> vidToDelete = new ArrayList<String>();
        List<Video> tempVid = new ArrayList<Video>();

        // Uses the same split as switchFolder, but the selected files are deleted from storage
        // instead of being passed on.
        for (Video video: videos) {
            if (video.isSelected()) {
                vidToDelete.add(video.getPath());
            } else {
                tempVid.add(video);
            }
        }
        videos.clear();
        videos.addAll(tempVid);
        tempVid.clear();
        selectedCount=0;
        selectingAll=true;
        actionBar.setTitle(getString(R.string.video_select));
        File file;
        // Files are deleted only after videos has been trimmed, so the thumbnail step below can
        // pick a replacement from what is left.
        for (String filename : vidToDelete) {
            file = new File(filename);
            file.delete();

        }
        // Follows the same rule as updateThumbnail: only the first file in .Thumb is checked, and
        // any replacement is made from the first remaining video.
        File thumb_folder = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder + "/.Thumb/");
        if (thumb_folder.isDirectory()) {
            File[] thumb = thumb_folder.listFiles();
            if (thumb != null && thumb.length > 0) {
                File thumbnail = thumb[0];
                if (thumbnail != null && thumbnail.length() > 0) {
                    String thumb_Original_Name = thumbnail.getName().split("\\.")[0];
                    for (String unlckFilename : vidToDelete) {
                        file = new File(unlckFilename);
                        if (file.getName().split("\\.")[0].equals(thumb_Original_Name)) {
                            thumbnail.delete();
                            if (videos.size() > 0) {
                                File vf = new File(videos.get(0).getPath());
                                Bitmap updateThumb = ThumbnailUtils.createVideoThumbnail(vf.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                String orgName = new File(videos.get(0).getPath()).getName().split("\\.")[0];
                                File newThumb = new File(thumb_folder.getAbsolutePath() + "/" + orgName + ".png");
                                if (updateThumb != null && saveBitmap(updateThumb, newThumb.getAbsolutePath())) {
                                    File rename = new File(thumb_folder.getAbsolutePath() + "/" + orgName + ".png.im");
                                    newThumb.renameTo(rename);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The grid is refreshed only after the files and the thumbnail have been handled, whereas
        // switchFolder refreshes first.
        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), R.string.deleted_success,Toast.LENGTH_SHORT).show();
    }
}
