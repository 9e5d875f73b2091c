/*
 * Backs a grid of hidden Folder entries, each cell showing a thumbnail and "name (count)". The
 * overflow button on a cell opens a popup menu through showFolderMenu, which leads to
 * showRenameDialog or confirmDelete. Those act on directories under external storage at
 * .ZRVidLock/<name>, with .Vid holding the videos and .Thumb the thumbnails. Afterwards they
 * update the Folder object in the list and call notifyDataSetChanged so the grid redraws. Every
 * one of these methods finds its folder by list position, captured when the menu opens, so the
 * list must not change between opening the menu and acting on it.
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
import com.zendaria.noman.vdl.model.Folder;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.List;

public class HiddenFolderAdapter extends BaseAdapter {
    private Context context;
    private List<Folder> folders;

    public HiddenFolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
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
        HiddenFolderViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.dashboard_grid_row, null);

            holder = new HiddenFolderViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.moreButton = (ImageButton) convertView.findViewById(R.id.image_button_more);
            holder.countView = (TextView) convertView.findViewById(R.id.txtViewCount);
            convertView.setTag(holder);

            // Attached once per inflated row. The position comes from the tag set below on each
            // bind.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's tag holds the row position it is currently bound to
                    showFolderMenu(v, (Integer) v.getTag());
                }
            });
            // A TextView scrolls marquee-ellipsized text only while selected, and setting it here
            // at inflation keeps it for every later bind of this view.
            holder.countView.setSelected(true);
        } else {
            holder = (HiddenFolderViewHolder) convertView.getTag();
        }
        // The tag must be reset on every bind, because a recycled cell still carries the position
        // of the folder it showed before.
        holder.moreButton.setTag(position);

        // A folder named Trips holding 4 videos reads "Trips (4)".
        holder.countView.setText(folders.get(position).getName() + " (" + folders.get(position).getVideoCount() + ")");

        // Without a thumbnail path the stock icon is set directly, so a recycled cell does not
        // keep showing another folder's image. With a path, Picasso loads the file, scaled by
        // fit() to the ImageView's bounds.
        if (folders.get(position).getThumbnailPath() != null) {
            Picasso.with(context)
                    .load(Uri.fromFile(new File(folders.get(position).getThumbnailPath())))
                    .placeholder(R.drawable.ic_video_collection)
                    .error(R.drawable.ic_video_collection)
                    .fit()
                    .into(holder.thumbView);
        } else {
            holder.thumbView.setImageResource(R.drawable.ic_video_collection);
        }

        return convertView;
    }

    /**
     * Reuses the create-folder dialog layout for renaming. The field is prefilled with the current
     * name, and the cursor is placed at its end.
     */
    private void showRenameDialog(final int position) {
        final Dialog renameDialog = new Dialog(context);
        renameDialog.setContentView(R.layout.create_folder_dialog);

        final EditText nameField = (EditText) renameDialog.findViewById(R.id.activity_email_recover_edt_email);
        Button renameButton = (Button) renameDialog.findViewById(R.id.btn_crte);
        Button cancelButton = (Button) renameDialog.findViewById(R.id.btn_cansl);
        renameButton.setText(R.string.ok);

        nameField.setText(folders.get(position).getName());
        nameField.setSelection(folders.get(position).getName().length());

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameField.getText().toString();
                // The check is an exact, case-sensitive match against every folder, including the
                // one being renamed, so submitting the unchanged name reports "Folder Exist".
                boolean nameAvailable = true;
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getName().equals(newName)) {
                        nameAvailable = false;
                    }
                }
                if (nameAvailable) {
                    if (newName != null && newName.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);

                        // Renaming Trips to Beach moves .ZRVidLock/Trips to .ZRVidLock/Beach on
                        // disk. The list entry changes only when renameTo returns true, and a
                        // false result shows no message.
                        File oldDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folders.get(position).getName());
                        File newDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + newName);

                        if (oldDir.renameTo(newDir)) {
                            folders.get(position).setName(newName);
                            notifyDataSetChanged();

                            Toast.makeText(context, R.string.rename_success, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Invalid Name", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Folder Exist", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes in every branch, so a rejected name must be entered again by
                // reopening the menu.
                renameDialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.cancel();
            }
        });
        renameDialog.setTitle(R.string.rename_folder);
        renameDialog.show();
    }

    /**
     * Opens the overflow menu for one cell. The chosen item is dispatched by menu id to renaming,
     * deleting the videos or deleting the whole folder.
     */
    private void showFolderMenu(View view, final int position) {
        PopupMenu menu = new PopupMenu(context, view);
        menu.getMenuInflater().inflate(R.menu.menu_hidden_folder_more, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The .Vid path is built before the switch, and both delete actions use it as
                // their target.
                File dir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folders.get(position).getName() + "/.Vid/");

                switch (item.getItemId()) {
                    case R.id.action_rename_folder:
                        // Folders named exactly "Private" or "Other" are refused for renaming here
                        // and for deletion below.
                        if (folders.get(position).getName().equals("Private") || folders.get(position).getName().equals("Other")) {
                            Toast.makeText(context, R.string.system_folder_cant_rename, Toast.LENGTH_SHORT).show();
                        } else {
                            showRenameDialog(position);
                        }
                        break;
                    case R.id.action_delete_videos:
                        // When the count is zero, no confirmation appears and nothing is deleted.
                        if (folders.get(position).getVideoCount() > 0) {
                            confirmDelete(dir, context.getString(R.string.videos_deleted_permanently), "AllVideos", position);
                        }
                        break;
                    case R.id.action_delete_folder:
                        if (folders.get(position).getName().equals("Private") || folders.get(position).getName().equals("Other")) {
                            Toast.makeText(context, R.string.system_folder_cant_delete, Toast.LENGTH_SHORT).show();
                        } else {
                            confirmDelete(dir, context.getString(R.string.folder_will_deleted_permanently), "FolderDelete", position);
                        }
                        break;
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * Deletes children before their parent, because File.delete removes a directory only when it
     * is empty. A plain file is deleted without recursion.
     */
    private void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            for (File file : directory.listFiles())
                deleteRecursively(file);
        }
        directory.delete();
    }

    /**
     * The action string picks what the OK button does, either "AllVideos" or "FolderDelete". Any
     * other string makes OK do nothing, and Cancel simply lets the dialog close.
     */
    private void confirmDelete(final File dir, String message, final String action, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.are_u_sure);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (action) {
                    case "AllVideos":
                        // Only the direct files in .Vid are deleted, then the whole .Thumb tree.
                        // Clearing the count and thumbnail path makes the cell show "(0)" and the
                        // stock icon.
                        deleteChildFiles(dir);
                        clearThumbnails(position);
                        dialog.dismiss();

                        folders.get(position).setVideoCount(0);
                        folders.get(position).setThumbnailPath(null);
                        notifyDataSetChanged();

                        Toast.makeText(context, R.string.deleted_success, Toast.LENGTH_SHORT).show();
                        break;
                    case "FolderDelete":
                        // These steps must run before folders.remove, because clearThumbnails and
                        // the folder path below read the name through folders.get(position).
                        deleteRecursively(dir);
                        clearThumbnails(position);

                        File folderDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folders.get(position).getName());
                        // delete succeeds only on an empty directory, so the folder itself goes
                        // only if .Vid and .Thumb were all it held.
                        folderDir.delete();
                        dialog.dismiss();

                        // Removal shifts every later folder down by one position, and
                        // notifyDataSetChanged rebinds the cell tags to match.
                        folders.remove(position);
                        notifyDataSetChanged();

                        Toast.makeText(context, R.string.deleted_success, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the .Thumb path from the folder's current name, so it must run before that folder is
     * renamed or removed from the list.
     */
    private void clearThumbnails(int position) {
        File thumbDir = new File(Environment.getExternalStorageDirectory() + "/.ZRVidLock/" + folders.get(position).getName() + "/.Thumb/");
        deleteRecursively(thumbDir);
    }

    /**
     * Deletes only the direct children. A non-empty subdirectory fails File.delete and stays
     * behind.
     */
    private void deleteChildFiles(File parentDirectory) {
        if (parentDirectory.isDirectory()) {
            for (File file : parentDirectory.listFiles())
                file.delete();
        }
    }

    /**
     * Caches the cell's views, and the click listener is attached once per inflated cell.
     */
    private static class HiddenFolderViewHolder {
        private ImageView thumbView;
        private TextView countView;
        private ImageButton moreButton;
    }
}
