/*
 * Shows a help dialog with no title that lists four steps, each an icon next to a line of text,
 * with a cancel button that dismisses it. createHelpItems builds the HelpItem list and HelpAdapter
 * fills the rows, using HelpViewHolder to reuse views.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendaria.noman.vdl.model.HelpItem;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.List;

public class AppHelpDialog extends DialogFragment {
    /**
     * Pairs iconRes[i] with texts[i] by index. The loop runs over iconRes.length, so both arrays
     * must stay the same length and in the same order.
     */
    private List<HelpItem> createHelpItems() {
        List<HelpItem> items = new ArrayList<>();
        int[] iconRes = new int[]{R.drawable.ic_choose_folder_to_hide, R.drawable.ic_pick_video_lock_folder,
                R.drawable.ic_choose_to_lock, R.drawable.ic_choose_lock_folder};
        String texts[] = new String[]{"Choose a folder to hide videos", "Folder videos to hide", "Choose video to hide",
                "Choose Locking Folder and you are done!"};
        for (int i = 0; i < iconRes.length; i++) {
            items.add(new HelpItem(texts[i], iconRes[i]));
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_help_dialog, container, false);
        // Must be requested before the dialog window is shown, which is why it is called while the
        // view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        ((ListView) view.findViewById(R.id.dialog_fragment_help_app_lv)).setAdapter(new HelpAdapter(createHelpItems()));
        return view;
    }

    /**
     * Each call to onCreateView builds a new item list and adapter, so nothing here depends on
     * earlier state.
     */
    private class HelpAdapter extends BaseAdapter {
        private List<HelpItem> items;

        public HelpAdapter(List<HelpItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            HelpViewHolder holder = null;
            // A fresh row inflates the layout and caches its two views in a holder tag; a recycled
            // row reuses the holder, so findViewById runs only once per row view.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_fragment_help_app, parent, false);
                holder = new HelpViewHolder();
                holder.icon = (ImageView) row.findViewById(R.id.row_fragment_help_app_img);
                holder.title = (TextView) row.findViewById(R.id.row_fragment_help_app_tv);
                row.setTag(holder);
            } else {
                holder = (HelpViewHolder) row.getTag();
            }

            holder.icon.setImageResource(items.get(position).getIconRes());
            holder.title.setText(items.get(position).getTitle());
            return row;
        }
    }

    private static class HelpViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Takes no arguments, since all the dialog content is built in code.
     */
    public static AppHelpDialog newInstance() {
        return new AppHelpDialog();
    }
}
