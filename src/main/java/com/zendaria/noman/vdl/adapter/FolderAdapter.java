/*
 * Shows each Folder as a row with its name, video count and a cover image, and lets the user
 * rename a folder, empty its videos or delete it through a popup menu on the row. Each folder is a
 * directory under ".ZRVidLock/<name>" on external storage, with videos in a ".Vid" subfolder and
 * thumbnails in ".Thumb". getView stores the row position in the more button's tag. The menu reads
 * that position back and hands it to the rename dialog or the delete confirmation. Both of these
 * change the disk and the shared folders list, then call notifyDataSetChanged so the list redraws.
 */
package com.zendaria.noman.vdl.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zendaria.noman.vdl.dialog.VideoThumbnailHandler;
import com.zendaria.noman.vdl.model.Folder;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is held by reference, so renames and removals made here also change the
	 * caller's list.
	 */
	private List<Folder> folders;
	private Picasso picasso;
	private VideoThumbnailHandler thumbnailHandler;

	public FolderAdapter(Context context, List<Folder> folders) {
		this.context = context;
		this.folders = folders;

		// initialize Picasso to display video thumbnail
		thumbnailHandler = new VideoThumbnailHandler();
		// Built with the video thumbnail request handler so that Picasso can resolve video-scheme
		// requests; the application context is used so the instance does not hold the activity.
		this.picasso = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(thumbnailHandler).build();
	}

	/**
	 * The new name must differ from every current folder name, including this folder's own name,
	 * so submitting the name unchanged reports "Folder Exist". The model is renamed only if the
	 * directory rename on disk succeeds.
	 */
	private void showRenameDialog(final int position){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.create_folder_dialog);
		final EditText editText = (EditText) dialog.findViewById(R.id.activity_email_recover_edt_email);
		Button okButton = (Button) dialog.findViewById(R.id.btn_crte);
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cansl);

		okButton.setText(R.string.ok);
		editText.setText(folders.get(position).getName());
		// Places the cursor at the end of the prefilled name.
		editText.setSelection(folders.get(position).getName().length());

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String folderNameString = editText.getText().toString();
				boolean nameIsUnique = true;
				// The scan has no early exit; any exact, case-sensitive match marks the name as
				// taken.
				for (int i=0; i<folders.size(); i++){

					if (folders.get(i).getName().equals(folderNameString)){
						nameIsUnique = false;
					}
				}

				if (nameIsUnique){
					// An empty field reaches the "Invalid Name" branch.
					if (folderNameString != null && folderNameString.length() > 0) {
						final InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

						File folderDir = new File(Environment.getExternalStorageDirectory()
								+ "/.ZRVidLock/" +folders.get(position).getName());

						// When renameTo returns false, the model stays unchanged and no message is
						// shown.
						if (folderDir.renameTo(new File(Environment.getExternalStorageDirectory()
								+ "/.ZRVidLock/" + folderNameString))) {
							folders.get(position).setName(folderNameString);
							notifyDataSetChanged();
							Toast.makeText(context, R.string.rename_success,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "Invalid Name",
								Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "Folder Exist",
							Toast.LENGTH_SHORT).show();
				}
				// Closes the dialog whatever the outcome.
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setTitle(R.string.rename_folder);
		dialog.show();
	}

	private void showFolderMenu(View v, final int position) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_hidden_folder_more, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Points at the folder's ".Vid" subfolder and is used by both delete actions.
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/.ZRVidLock/" + folders.get(position).getName() + "/.Vid/");
				switch (item.getItemId()) {
					case R.id.action_rename_folder:

						if (folders.get(position).getName().equals("Private") || folders.get(position).getName().equals(("Other"))) {
							Toast.makeText(context, R.string.system_folder_cant_rename,
									Toast.LENGTH_SHORT).show();
						} else {
							showRenameDialog(position);
						}
						break;

					case R.id.action_delete_videos:
						// get total video count of this folder
						if (folders.get(position).getVideoCount() > 0) {
							confirmDelete(dir, context.getString(R.string.videos_deleted_permanently), "AllVideos", position);
						}
						break;

					case R.id.action_delete_folder:

						// avoid to delete system default hidden folder
						if (folders.get(position).getName().equals("Private") || folders.get(position).getName().equals(("Other"))) {
							Toast.makeText(context,	R.string.system_folder_cant_delete
									, Toast.LENGTH_SHORT).show();
						} else {
							confirmDelete(dir, context.getString(R.string.folder_will_deleted_permanently), "FolderDelete",position);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		popup.show();
	}

	/**
	 * Children are deleted before their parent because File.delete removes a directory only when
	 * it is empty.
	 */
	private void deleteRecursively(File f) {
		if (f.isDirectory()) {
			for (File childFile : f.listFiles()) {
				deleteRecursively(childFile);
			}
		}
		f.delete();
	}

	/**
	 * The action string selects the branch: "AllVideos" keeps the folder, and "FolderDelete"
	 * removes it from the list. The position is captured when the dialog is built.
	 */
	private void confirmDelete(final File dir, String title, final String action,final int position) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.are_u_sure);
		builder.setMessage(title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch (action) {
							case "AllVideos":
								// Deletes only the direct children of ".Vid"; the ".Vid" folder
								// itself stays.
								deleteFilesIn(dir);
								deleteThumbnails(position);
								dialog.dismiss();
								// Resets the model so the row shows 0 videos and the default
								// folder icon.
								folders.get(position).setVideoCount(0);
								folders.get(position).setThumbnailPath(null);
								notifyDataSetChanged();
								Toast.makeText(context, R.string.deleted_success,
										Toast.LENGTH_SHORT).show();
								break;

							case "FolderDelete":
								deleteRecursively(dir);
								deleteThumbnails(position);

								// then delete actual folder
								File folder = new File(Environment.getExternalStorageDirectory()
										+ "/.ZRVidLock/" + folders.get(position).getName());
								folder.delete();
								dialog.dismiss();

								// Removing the item shifts later positions down by one; the redraw
								// re-tags each more button with its new position.
								folders.remove(position);
								notifyDataSetChanged();
								Toast.makeText(context, R.string.deleted_success,
										Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
						}

					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Removes "<folder>/.Thumb" and everything in it.
	 */
	private void deleteThumbnails(int position) {
		File thumbDir = new File(Environment.getExternalStorageDirectory()
				+ "/.ZRVidLock/" + folders.get(position).getName() +  "/.Thumb/");
		// try to delete thumbnails if exist
		deleteRecursively(thumbDir);
	}

	/**
	 * Not recursive: a non-empty subdirectory stays, because File.delete refuses it.
	 */
	private void deleteFilesIn(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				child.delete();
			}
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FolderViewHolder holder = null;

		// A new row is inflated only when there is no view to recycle. Its child lookups are
		// cached in the tag, and its listener is attached once. The listener reads the position
		// from the button's tag, so a recycled row acts on the item it currently shows.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dashboard_list_row, null);

			holder = new FolderViewHolder();
			holder.cover = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.moreButton =  (ImageButton) convertView.findViewById(R.id.image_button_more);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.videoCount = (TextView) convertView.findViewById(R.id.video_count);

			convertView.setTag(holder);

			// handle more button action; the row's current position is kept in the button's tag
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFolderMenu(v, (Integer) v.getTag());
				}
			});

			// auto scroll folder title
			holder.title.setSelected(true);

		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		holder.title.setText(folders.get(position).getName());
		holder.videoCount.setText(folders.get(position).getVideoCount()
				+ " " + context.getString(R.string.videos));

		// loading thumbnail
		if (folders.get(position).getThumbnailPath() != null) {
			File file = new File(folders.get(position).getThumbnailPath());
			Picasso.with(context).load(Uri.fromFile(file))
					.placeholder(R.drawable.ic_hidden_folder)
					.error(R.drawable.ic_hidden_folder).fit()
					.into(holder.cover);
		} else {
			holder.cover.setImageResource(R.drawable.ic_hidden_folder);
		}

		// Refreshed on every bind so the menu gets this row's current position.
		holder.moreButton.setTag(position);

		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	private static class FolderViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView videoCount;
		private ImageButton moreButton;
	}
}
