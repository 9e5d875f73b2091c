/*
 * Shows the sort choices as a one-column list of radio rows under two bold headers. A tapped
 * choice is stored through SortPrefs, and the stored order is reported to the fragment that opened
 * the dialog. Rows 1 and 2 pick ascending or descending, and rows 4 to 7 pick the sort key; the
 * row position itself is what gets passed to SortPrefs. A tap on a row and a tap on its radio do
 * the same thing: apply the position, close the dialog, then read the order and key back from
 * SortPrefs for onSortChanged.
 */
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

import com.zendaria.noman.vdl.listener.SortListener;
import com.zrdev.vidlocker.R;

import java.util.ArrayList;
import java.util.List;

public class SortDialogFragment extends DialogFragment {

    /**
     * The listener is kept as the target fragment, so the fragment manager hands the result to the
     * listener's new instance when the screen is recreated.
     */
    public static SortDialogFragment newInstance(SortListener callback) {
        SortDialogFragment fragment = new SortDialogFragment();
        // The callback must be a Fragment that implements SortListener, or this cast throws
        // ClassCastException.
        fragment.setTargetFragment((Fragment) callback, 0);
        return fragment;
    }

    /**
     * The rest of the dialog depends on these fixed positions: 0 and 3 are headers, 1 and 2 are
     * the order, and 4 to 7 are the key. Moving an entry changes what each stored value means.
     */
    private List<String> getSortOptions() {
        List<String> options = new ArrayList<>();
        options.add("Sorting order");
        options.add("Ascending");
        options.add("Descending");
        options.add("Sort by");
        options.add("Name");
        options.add("Date");
        options.add("Size");
        options.add("Duration");
        return options;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container);
        ListView lst = (ListView) view.findViewById(R.id.listItemChoose);
        SortAdapter adapter = new SortAdapter(getActivity(), getSortOptions(), getDialog());

        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows 0 and 3 are section headers
                if (position != 0 && position != 3) {
                    // The choice is written first, and the callback reads the values back from new
                    // SortPrefs objects, so it receives the stored state rather than the tapped
                    // position.
                    SortPrefs prefs = new SortPrefs(getActivity());
                    prefs.applySortingOption(position);
                    getDialog().dismiss();
                    ((SortListener) getTargetFragment()).onSortChanged(new SortPrefs(getActivity()).isAscendingOrder(), new SortPrefs(getActivity()).getSortingOrder());
                }
            }
        });
        // Called here, before the dialog's content is set, which requestWindowFeature requires; it
        // removes the title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    /**
     * Binds each option to a diloag_row view. Headers show bold text with a hidden radio, and the
     * other rows show a radio checked from the values stored in SortPrefs.
     */
    private class SortAdapter extends BaseAdapter {
        private Context context;
        private List<String> options;
        private Dialog dialog;

        public SortAdapter(Context context, List<String> options, Dialog dialog) {
            this.context = context;
            this.options = options;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.diloag_row, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.radio = (RadioButton) convertView.findViewById(R.id.radioButton);
                viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
                convertView.setTag(viewHolder);

                // Attached once per inflated view, so it reads the row from the tag set at the end
                // of getView. It makes the same header check and runs the same steps as the row
                // click.
                viewHolder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = (int) v.getTag();
                        if (id != 0 && id != 3) {
                            // Uses the adapter's context, which onCreateView passed in as
                            // getActivity(), so both it and the read-back below go through the
                            // same activity.
                            SortPrefs prefs = new SortPrefs(context);
                            prefs.applySortingOption(id);
                            dialog.dismiss();
                            ((SortListener) getTargetFragment()).onSortChanged(new SortPrefs(getActivity()).isAscendingOrder(), new SortPrefs(getActivity()).getSortingOrder());
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A recycled view may come from a header or a checked row, so it is reset first.
            viewHolder.radio.setVisibility(View.VISIBLE);
            viewHolder.title.setTypeface(Typeface.DEFAULT);
            viewHolder.radio.setChecked(false);
            if (position == 0) {
                // INVISIBLE keeps the radio's space, so header titles start in the same place as
                // option titles.
                viewHolder.radio.setVisibility(View.INVISIBLE);
                viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            }

            if (position == 3) {
                viewHolder.radio.setVisibility(View.INVISIBLE);
                viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            }

            viewHolder.title.setText(options.get(position));

            // Checked when the stored sorting order equals this row's position, so a stored 6
            // checks "Size". Rows below 4 are left to the order checks that follow.
            if (position > 3 && new SortPrefs(context).getSortingOrder() == position) {
                viewHolder.radio.setChecked(true);
            }

            // Exactly one of rows 1 and 2 is checked, chosen by isAscendingOrder. Every other row
            // keeps the unchecked state set above unless the key check matched.
            if (position == 1 && new SortPrefs(context).isAscendingOrder()) {
                viewHolder.radio.setChecked(true);
            } else if (position == 2 && !new SortPrefs(context).isAscendingOrder()) {
                viewHolder.radio.setChecked(true);
            }

            // Refreshed on every bind so the reused click listener reads the row now shown.
            viewHolder.radio.setTag(position);

            return convertView;
        }

        private class ViewHolder {
            private RadioButton radio;
            private TextView title;
        }
    }
}
