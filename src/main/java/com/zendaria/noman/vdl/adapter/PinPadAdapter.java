/*
 * Shows the same keypad grid as row_button keys, but taps edit the given EditText directly instead
 * of notifying a listener. Each inflated key gets one click listener that reads its position from
 * the button's tag, reset on every bind. From that position it either appends the key's label,
 * removes the last character at position 9, or does nothing at position 11. The caller owns the
 * EditText and reads the entered text from it.
 */
package com.zendaria.noman.vdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zrdev.vidlocker.R;

public class PinPadAdapter extends BaseAdapter {
    private Context context;
    private String[] keys;
    /**
     * This field is shared with the caller, so text typed here is what the caller later reads.
     */
    private EditText input;

    public PinPadAdapter(Context context, String[] keys, EditText input) {
        this.context = context;
        this.keys = keys;
        this.input = input;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PinKeyViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_button, null);

            holder = new PinKeyViewHolder();

            holder.button = (ImageButton) convertView.findViewById(R.id.btn);
            holder.numberView = (TextView) convertView.findViewById(R.id.textNumber);

            convertView.setTag(holder);

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key's label is appended; position 9 (DEL) removes the last character
                    // and position 11 (OK) adds nothing.
                    int pos = (int) v.getTag();
                    if (pos == 9) {
                        // With "123" entered the length is 3, so delete(2, 3) leaves "12". An
                        // empty field is left as it is.
                        int length = input.length();
                        if (length > 0) {
                            input.getText().delete(length - 1, length);
                        }
                    } else if (pos != 11) {
                        // The whole label string is appended, so a key labelled "7" adds "7".
                        input.append(keys[pos]);
                    }
                }
            });
        } else {
            holder = (PinKeyViewHolder) convertView.getTag();
        }

        // Position 9 is the delete key. A recycled view may come from another key, so both the
        // icon and the label are set for every position.
        if (position == 9) {
            holder.button.setImageResource(R.drawable.ic_key_del);
            holder.numberView.setText("");
        } else {
            holder.button.setImageDrawable(null);
            holder.numberView.setText(keys[position]);
        }

        // setTextSize(float) is in sp, so position 11 shows at 27sp and the others at 24sp. It is
        // set for every position so that recycled views pick up the right size.
        holder.numberView.setTextSize(position == 11 ? 27 : 24);
        // The click listener reads this tag, so it must match the key the view shows now.
        holder.button.setTag(position);

        return convertView;
    }

    static class PinKeyViewHolder {
        private ImageButton button;
        private TextView numberView;
    }
}
