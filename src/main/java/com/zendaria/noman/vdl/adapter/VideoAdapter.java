/*
 * Shows each Video as a row with a thumbnail, a selection toggle and a play button. Thumbnails are
 * loaded through a Picasso instance that carries VideoThumbnailHandler, using the handler's scheme
 * followed by the file path. Tapping the toggle flips the model's selected flag and reports the
 * change to the HiddenVideosFragment in the frmContainer container. Play sends the file to an
 * external app through an ACTION_VIEW intent.
 */
package com.zendaria.noman.vdl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.VideoThumbnailHandler;
import com.zendaria.noman.vdl.model.Video;
import com.zendaria.noman.vdl.ui.fragments.HiddenVideosFragment;
import com.zrdev.vidlocker.R;

import java.io.File;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private Context context;
	private List<Video> videos;
	private Picasso picasso;
	private VideoThumbnailHandler thumbnailHandler;

	public VideoAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.videos = videos;
		// initialize Picasso to display video thumbnail
		thumbnailHandler = new VideoThumbnailHandler();
		// getView uses this instance so that requests with the handler's video scheme resolve to
		// thumbnails.
		this.picasso = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(thumbnailHandler).build();
	}

	private void playVideo(String videoPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(videoPath);
		intent.setDataAndType(Uri.fromFile(file), "video/*");
		context.startActivity(intent);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoViewHolder holder = null;

		// A new row is inflated only when there is no view to recycle. Its listeners read the
		// position from their view's tag, so recycled rows act on their current item.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_hidden_video, null);

			holder = new VideoViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.ImageView);
			holder.checkBox = (RadioButton) convertView
					.findViewById(R.id.radioButton);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.btn_play);

			convertView.setTag(holder);

			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be a FragmentActivity, and the fragment in frmContainer
					// must be a HiddenVideosFragment; otherwise the cast throws.
					HiddenVideosFragment fragment = (HiddenVideosFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.frmContainer);
					int position = (Integer) v.getTag();
					// The fragment gets false when an item is deselected and true when one is
					// selected, so each click changes its count by one.
					if (videos.get(position).isSelected()) {
						videos.get(position).selected = false;
						// Redraws the rows so the checked state follows the flag.
						notifyDataSetChanged();
						fragment.updateSelectionCount(false);
					} else {
						videos.get(position).selected = true;
						notifyDataSetChanged();
						fragment.updateSelectionCount(true);
					}
				}
			});

			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int position = (Integer) v.getTag();
						playVideo(videos.get(position).getPath());
						// Relocking and the PIN on return are turned off before leaving for the
						// player; the two calls are skipped if startActivity throws.
						AdManager.getInstance().setPinOnReturnEnabled(false);
						AdManager.getInstance().setRelockEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.please_install_mx_player,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		// loading thumbnail
		picasso.load(thumbnailHandler.videoScheme + ":"
				+ videos.get(position).getPath())
				.placeholder(R.drawable.ic_hidden_def_vid)
				.error(R.drawable.ic_hidden_def_vid).fit()
				.into(holder.thumbnail);

		// Both states are set explicitly, because a recycled row keeps its previous checked state.
		if (videos.get(position).isSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Both tags are refreshed on every bind so that clicks act on this row's current position.
		holder.checkBox.setTag(position);
		holder.playButton.setTag(position);

		return convertView;
	}

	private static class VideoViewHolder {
		private ImageView thumbnail;
		private RadioButton checkBox;
		private ImageButton playButton;
	}
}
