/*
 * Shows the folders under the external storage directory's ".ZRVidLock" as a grid, and lets the
 * user open, search, sort and create them from the options menu and action button.
 * onActivityCreated starts FolderLoadTask, which reads the folders and picks a thumbnail for each
 * in the background. Its onPostExecute then makes the result `folders`, copies it into allFolders,
 * attaches the adapter and applies the stored sort. From then on, `folders` is the list the adapter
 * shows; filtering, sorting and folder creation change it in place, while allFolders keeps the
 * loaded and created set that filtering rebuilds from. onStop cancels a running load, which
 * onStart starts again, and, when the thumbnail-hide flag is armed, starts
 * VideoThumbnailesHideService.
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendaria.noman.vdl.adapter.HiddenFolderAdapter;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.GridPreferences;
import com.zendaria.noman.vdl.dialog.HiddenFolderSortPrefs;
import com.zendaria.noman.vdl.dialog.SortOrderDialog;
import com.zendaria.noman.vdl.model.Folder;
import com.zendaria.noman.vdl.listener.SortChangeListener;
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

public class FolderGridFragment extends Fragment implements SortChangeListener {

	private GridView folderGrid;
	/**
	 * The list the adapter is bound to. filterFolders, the sort methods and the create dialog all
	 * mutate it in place and then notify the adapter, so once onPostExecute has built the adapter
	 * the adapter keeps showing this same object.
	 */
	private List<Folder> folders = new ArrayList<Folder>();
	private HiddenFolderAdapter folderAdapter;
	private ProgressBar progressBar;
	private SearchView searchView;
	/**
	 * Filled in onPostExecute and by the create dialog. filterFolders rebuilds `folders` from this
	 * list.
	 */
	private List<Folder> allFolders;
	private ActionButton actionButton;
	private boolean menuPending = false;
	/**
	 * Held so onStop can cancel the load if the fragment stops while it is still running.
	 */
	private AsyncTask loadTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arms the flag that onStop checks; onStop clears it before starting the hide service, so
		// each arming leads to at most one start.
		AdManager.getInstance().setThumbnailHideEnabled(true);
		folderGrid = (GridView) getView().findViewById(R.id.fragment_hidden_video_gv);
		allFolders = new ArrayList<Folder>();
		actionButton = (ActionButton) getView().findViewById(R.id.action_button);
		progressBar = (ProgressBar) getView().findViewById(R.id.fragment_hidden_video_pbar);
		FolderCreator folderCreator = new FolderCreator();
		folderCreator.createRootFolder();
		// Loading runs off the main thread; the progress bar stays visible until onPostExecute
		// hides it.
		loadTask = new FolderLoadTask().execute();
		folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `folders`, the filtered and sorted list the adapter shows,
				// so the name matches the tapped cell. The same name is passed as the "Folder"
				// argument of the new HiddenVideosFragment.
				AdManager.getInstance().setOpenFolder(folders.get(position).getName());
				HiddenVideosFragment videosFragment = new HiddenVideosFragment();
				Bundle args = new Bundle();
				args.putString("Folder", folders.get(position).getName());
				videosFragment.setArguments(args);
				getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frmContainer, videosFragment).commit();
			}
		});
		setupActionButton();
	}

	/**
	 * Makes one Folder per entry in the hidden root, whether file or directory. Each count is the
	 * number of entries in its ".Vid" subdirectory, or 0 when that is not a directory. For
	 * example, an entry "Trips" whose ".Vid" holds 3 files gives a Folder named "Trips" with count
	 * 3.
	 */
	private List<Folder> loadFolders() {
		List<Folder> folderList = new ArrayList<Folder>();
		File directory = new File(Environment.getExternalStorageDirectory() +  "/.ZRVidLock/");
		File[] files = directory.listFiles();
		for (File currentFile : files) {
			Folder folder = new Folder();
			folder.setName(currentFile.getName());
			File videos = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folder.getName()+ "/.Vid/");
			if (videos.isDirectory()) {
				folder.setVideoCount(videos.listFiles().length);
			} else {
				folder.setVideoCount(0);
			}
			folderList.add(folder);
		}
		return folderList;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first stops items already in the menu from stacking with those of menu_main.
		menu.clear();
		inflater.inflate(R.menu.menu_main, menu);
		setupSearch(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_folder_grid, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_write_us:
				startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"})
						.setType("message/rfc822"), "Choose an Email client :"));
				break;
			case R.id.action_rate:
				String packageName = getActivity().getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
				break;
			case R.id.action_about:
				AboutDialog dialog = AboutDialog.newInstance();
				dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
				break;
			case R.id.action_help:
				AppHelpDialog appHelpDialog = AppHelpDialog.newInstance();
				appHelpDialog.show(getActivity().getSupportFragmentManager(), "AppHelpDialog");
				break;
			case R.id.action_more_apps:
				Uri uri = Uri.parse("market://search?q=pub:SamplePublisher");
				Intent myAppLinks = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinks);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.action_view_as:
				getActivity().getSupportFragmentManager().popBackStack();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frmContainer, new FolderListFragment()).commit();
				// Stores the list-view choice so GridPreferences no longer reports the grid as the
				// folder view.
				GridPreferences gridPreferences = new GridPreferences(getActivity());
				gridPreferences.setShowFolderGrid(false);
				break;
			case R.id.action_change_password:
				getActivity().startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.action_sort_by:
				// The listener is fetched from the fragment manager by the frmContainer id and
				// cast, so whatever it returns must implement SortChangeListener or the cast
				// throws.
				SortOrderDialog sortDialog = SortOrderDialog.newInstance((SortChangeListener) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer));
				sortDialog.show(getActivity().getSupportFragmentManager(), "Dialog");
				break;
		}
		// Every item falls through to the superclass, so the returned value is always the default
		// handling's answer.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menuPending) {
			onOptionsItemSelected(menu.findItem(R.id.more));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (AdManager.getInstance().interstitialAd != null && (AdManager.getInstance().interstitialAd.isLoaded())) {
			AdManager.getInstance().interstitialAd.show();
		}
	}

	@Override
	public void onSortChanged(int ascendingOrder, int sortOrder) {
		// ascendingOrder 4 selects sortFolders and 5 selects sortFoldersReverse. Inside each,
		// sortOrder 1 means by name and 2 means by count; any other pair leaves the list
		// unchanged. For example, (4, 2) puts the largest count first and (5, 2) the smallest.
		switch (ascendingOrder) {
			case 4:
				sortFolders(sortOrder);
				break;
			case 5:
				sortFoldersReverse(sortOrder);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load that onStop cancelled starts again.
		if (loadTask != null && loadTask.isCancelled()) {
			loadTask = new FolderLoadTask().execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a task in the RUNNING state is cancelled; a pending or finished one is left alone.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (AdManager.getInstance().isThumbnailHideEnabled()) {
			AdManager.getInstance().setThumbnailHideEnabled(false);
			Intent i = new Intent(getActivity(), VideoThumbnailesHideService.class);
			getActivity().startService(i);
		}
	}

	private void setupActionButton() {
		actionButton.playShowAnimation();
		actionButton.show();
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateFolderDialog();
			}
		});
	}

	private class FolderLoadTask extends AsyncTask<String, String, List<Folder>> {

		@Override
		protected void onPreExecute() {
			// On a reload, the old list is emptied and the adapter told before the field is
			// pointed at the new list.
			if (FolderGridFragment.this.folders != null && FolderGridFragment.this.folders.size() > 0) {
				FolderGridFragment.this.folders.clear();
				FolderGridFragment.this.folderAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected List<Folder> doInBackground(String... params) {
			List<Folder> folderList = new ArrayList<Folder>();
			try {
				folderList = loadFolders();
				loadThumbnails(folderList);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return folderList;
		}

		@Override
		protected void onPostExecute(List<Folder> folderList) {
			try {
				progressBar.setVisibility(View.GONE);
				FolderGridFragment.this.folders = folderList;
				// An empty list gets its adapter too, so a folder created afterwards is shown.
				allFolders.addAll(FolderGridFragment.this.folders);
				folderAdapter = new HiddenFolderAdapter(getActivity(), FolderGridFragment.this.folders);
				folderGrid.setAdapter(folderAdapter);
				// Applies the stored sort through the same onSortChanged path the sort dialog
				// uses.
				onSortChanged(new HiddenFolderSortPrefs(getActivity()).getAscendingOrder(), new HiddenFolderSortPrefs(getActivity()).getSortOrder());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * For each folder, takes the first entry that listFiles returns for its ".Thumb" directory.
	 * File.listFiles does not define an order, so which file wins depends on the file system. A
	 * missing or empty directory leaves thumbnailPath null.
	 */
	private void loadThumbnails(List<Folder> folderList) {
		for (Folder folder : folderList) {
			File directory = new File(Environment.getExternalStorageDirectory() +  "/.ZRVidLock/" + folder.getName()+ "/.Thumb/");
			File[] files = directory.listFiles();
			if (files != null && files.length > 0) {
				File currentFile = files[0];
				// A thumbnail whose path contains ".im" is renamed to a .png file first
				if (currentFile != null && currentFile.getAbsolutePath().contains(".im")) {
					// split takes a regex, so the dot is escaped. Only the part before the first
					// dot is kept, e.g. "a.b.im" becomes "a", giving "a.png".
					String newName = currentFile.getName().split("\\.")[0];
					String newPath = directory.getAbsolutePath() + "/" + newName + ".png";
					File newFile = new File(newPath);
					currentFile.renameTo(newFile);
					folder.thumbnailPath = newFile.getAbsolutePath();
				} else {
					folder.thumbnailPath = currentFile.getAbsolutePath();
				}
			} else {
				folder.thumbnailPath = null;
			}
		}
	}


	private void setupSearch(Menu menu) {
		searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		// The query listener drives filtering directly from each text change or submit.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// The first query callback is ignored
			private boolean skipFirst = true;

			@Override
			public boolean onQueryTextChange(String newText) {
				// skipFirst is shared by both callbacks, so whichever of change or submit arrives
				// first is dropped. Returning true reports it as handled.
				if (skipFirst) {
					skipFirst = false;
					return true;
				}
				filterFolders(newText.toLowerCase(Locale.getDefault()));
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (skipFirst) {
					skipFirst = false;
					return true;
				}
				filterFolders(query.toLowerCase(Locale.getDefault()));
				return false;
			}
		});
	}

	/**
	 * Rebuilds `folders` in place, keeping folders whose lowercased name contains the lowercased
	 * text; empty text restores every loaded folder. For example, with allFolders [Trips, Work],
	 * "TR" leaves [Trips]. Results follow allFolders' load order, so any earlier sort is lost
	 * after filtering.
	 */
	public void filterFolders(String text) {
		text = text.toLowerCase(Locale.getDefault());
		// Clearing in place, rather than making a new list, keeps the adapter bound to the same
		// object.
		if (folders.size() > 0) {
			folders.clear();
		}
		if (text.length() == 0) {
			if (allFolders.size() > 0) {
				folders.addAll(allFolders);
			}
		} else {
			for (Folder eachFile : allFolders) {
				if (eachFile.getName().toLowerCase(Locale.getDefault())
						.contains(text)) {
					folders.add(eachFile);
				}
			}
		}
		if (folderAdapter != null) {
			folderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Case 1 sorts ascending by Folder.NAME_COMPARATOR; case 2 reverses
	 * Folder.VIDEO_COUNT_COMPARATOR so the largest count comes first. An empty or null list is left
	 * untouched.
	 */
	private void sortFolders(int sortParam) {
		switch (sortParam) {
			case 1:
				if (folders != null && folders.size() > 0) {
					Collections.sort(folders, Folder.NAME_COMPARATOR);
					folderAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (folders != null && folders.size() > 0) {
					Collections.sort(folders, Collections.reverseOrder(Folder.VIDEO_COUNT_COMPARATOR));
					folderAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * Mirrors sortFolders: case 1 is reversed name order and case 2 is plain
	 * VIDEO_COUNT_COMPARATOR order, so the smallest count comes first.
	 */
	private void sortFoldersReverse(int sortParam) {
		switch (sortParam) {
			case 1:
				if (folders != null && folders.size() > 0) {
					Collections.sort(folders, Collections.reverseOrder(Folder.NAME_COMPARATOR));
					folderAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (folders != null && folders.size() > 0) {
					Collections.sort(folders, Folder.VIDEO_COUNT_COMPARATOR);
					folderAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * Opens a create-folder dialog. The create button checks the typed name against the names in
	 * `folders` by exact, case-sensitive equality. A new, non-empty name is made on disk by
	 * FolderCreator.createFolder and appended to `folders` and allFolders with count 0 and no
	 * thumbnail. The dialog is cancelled whatever the outcome.
	 */
	private void showCreateFolderDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.create_folder_dialog);
		final EditText nameField = (EditText) dialog
				.findViewById(R.id.activity_email_recover_edt_email);
		Button createButton = (Button) dialog
				.findViewById(R.id.btn_crte);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cansl);
		createButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean nameUniqueCheck = true;
						String folderName = nameField.getText().toString();
						int i = 0;
						// The scan does not stop at a match; it only records whether any name was
						// equal.
						while (i < folders.size()) {
							if (folders.get(i).getName().equals(folderName)) {
								nameUniqueCheck = false;
							}
							i++;
						}
						if (nameUniqueCheck) {
							if (folderName != null && folderName.length() > 0) {
								Folder newFolder = new Folder();
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
								FolderCreator folderCreator = new FolderCreator();
								// The directory is created before the in-memory Folder is added,
								// so the grid only gains an entry after createFolder returns.
								folderCreator.createFolder(folderName);
								newFolder.setVideoCount(0);
								newFolder.setName(folderName);
								newFolder.setThumbnailPath(null);
								folders.add(newFolder);
								allFolders.add(newFolder);
								folderAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), "Invalid Name",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "Folder Exist", Toast.LENGTH_SHORT).show();
						}
						dialog.cancel();
					}
				});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setTitle("Create New Folder");
		dialog.show();
	}
}
