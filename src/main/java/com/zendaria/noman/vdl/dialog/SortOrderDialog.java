package com.zendaria.noman.vdl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendaria.noman.vdl.listener.SortChangeListener;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort dialog
 * show user an alert to choose sort option
 */
public class SortOrderDialog extends DialogFragment {
    public SortOrderDialog() {
    }

    /**
     * create sort order dialog
     *
     * @param sortChangeListener listen to changes when sort options is change and update ui
     * @return return {@link SortOrderDialog}
     */
    public static SortOrderDialog newInstance(SortChangeListener sortChangeListener) {
        SortOrderDialog sortOrderDialog = new SortOrderDialog();
        // The listener is kept as the target fragment, so the fragment manager hands clicks to the
        // listener's new instance when the screen is recreated.
        sortOrderDialog.setTargetFragment((Fragment) sortChangeListener, 0);
        return sortOrderDialog;
    }

    /**
     * List of options for sorting
     *
     * @return return list of options
     */
    private List<String> getSortOptions() {
        // Positions in this list are the option codes passed to applySortOption: 1 name, 2 size, 4
        // ascending, 5 descending, 6 default; 0 and 3 are headers.
        List<String> options = new ArrayList<String>();
        options.add(getString(R.string.sort_by));
        options.add(getString(R.string.sort_by_name));
        options.add(getString(R.string.sort_by_size));
        options.add(getString(R.string.choose_order));
        options.add(getString(R.string.ascending));
        options.add(getString(R.string.descending));
        options.add(getString(R.string.default_order));
        return options;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog, container);
        ListView listView = (ListView) v.findViewById(R.id.listItemChoose);
        final SortOptionAdapter sortOptionAdapter = new SortOptionAdapter(getActivity(),
                getSortOptions(), getDialog());
        listView.setAdapter(sortOptionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // items 0 and 3 are section headers
                if (position == 0 || position == 3)
                    return;

                // Clicking a row persists the option at that position, then reads both stored
                // values back so the listener receives the combined state after applySortOption's
                // adjustments.
                new HiddenFolderSortPrefs(getActivity()).applySortOption(position);
                getDialog().dismiss();
                //notify data change
                ((SortChangeListener) getTargetFragment()).onSortChanged(new HiddenFolderSortPrefs(getActivity()).getAscendingOrder(),
                        new HiddenFolderSortPrefs(getActivity()).getSortOrder());
            }
        });

        // Asked during view creation, before the dialog window shows its content, so the dialog
        // appears without a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    /**
     * Adapter for sort options, this adapter responsible to create list items with data
     */
    private class SortOptionAdapter extends BaseAdapter {
        private Context context;
        private List<String> options;
        private Dialog dialog;

        /**
         * Create new SortOption adapter
         *
         * @param context The Context this view is relative to.
         * @param list    List of options
         * @param dialog  The dialog that owner of this adapter, is used to dismiss it when item clicked
         */
        public SortOptionAdapter(Context context, List<String> list, Dialog dialog) {
            this.context = context;
            options = list;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(final int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rootView;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rootView = inflater.inflate(R.layout.diloag_row, parent, false);
                holder = new ViewHolder();
                holder.radioButton = (RadioButton) rootView.findViewById(R.id.radioButton);
                holder.titleView = (TextView) rootView.findViewById(R.id.txtTitle);
                rootView.setTag(holder);

                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag is set to the row position on every bind, so a recycled row
                        // reports its current position rather than the one it was created for.
                        int position = (int) v.getTag();
                        if (position == 0 || position == 3) return;
                        new HiddenFolderSortPrefs(context).applySortOption(position);
                        dialog.dismiss();

                        //notify data change
                        ((SortChangeListener) getTargetFragment()).onSortChanged(new HiddenFolderSortPrefs(getActivity()).getAscendingOrder(),
                                new HiddenFolderSortPrefs(getActivity()).getSortOrder());

                    }
                });


            } else {
                rootView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // Header rows hide the radio button and use bold text; a recycled view may come from a
            // header or a checked row, so it is reset first.
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.titleView.setTypeface(Typeface.DEFAULT);
            holder.radioButton.setChecked(false);
            if (position == 0) {
                holder.radioButton.setVisibility(View.INVISIBLE);
                holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (position == 3) {
                holder.radioButton.setVisibility(View.INVISIBLE);
                holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            holder.titleView.setText(options.get(position));
            // Rows 1 and 2 are checked when they match the stored sort order.
            if (position > 0 && position < 3) {
                final HiddenFolderSortPrefs sortPreferences =
                        new HiddenFolderSortPrefs(context);
                if (sortPreferences.getSortOrder() == position)
                    holder.radioButton.setChecked(true);
            }
            // Rows 4 to 6 are checked against the stored ascending order value, which uses the
            // same codes as the positions.
            if (position == 4 && new HiddenFolderSortPrefs(context).getAscendingOrder() == 4) {
                holder.radioButton.setChecked(true);
            } else if (position == 5 && new HiddenFolderSortPrefs(context).getAscendingOrder() == 5) {
                holder.radioButton.setChecked(true);
            } else if (position == 6 && new HiddenFolderSortPrefs(context).getAscendingOrder() == 6) {
                holder.radioButton.setChecked(true);
            }


            holder.radioButton.setTag(position);

            return rootView;
        }


        private class ViewHolder {
            private RadioButton radioButton;
            private TextView titleView;
        }
    }


}
