/*
 * Shows a grid of keys from a string array and reports each tap by its position to the context.
 * That context must implement OnKeyPressListener, because the constructor casts it and throws
 * otherwise. Each inflated key gets a single click listener that reads the bound position from the
 * button's tag. Position 9 is drawn as a delete icon and position 11 with a larger label, and the
 * listener decides what each position means.
 */
package com.zendaria.noman.vdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zrdev.vidlocker.R;

public class KeypadAdapter extends BaseAdapter {
    private Context context;
    private String[] keys;
    private OnKeyPressListener listener;

    public KeypadAdapter(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
        // Construction fails with ClassCastException when the context does not implement
        // OnKeyPressListener.
        this.listener = (OnKeyPressListener) context;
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
        KeyViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_button, null);

            holder = new KeyViewHolder();

            holder.button = (ImageButton) convertView.findViewById(R.id.btn);
            holder.numberView = (TextView) convertView.findViewById(R.id.textNumber);

            convertView.setTag(holder);

            // Attached once per inflated view. The position comes from the button tag, which is
            // reset on every bind below.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    listener.onKeyPressed(pos);
                }
            });
        } else {
            holder = (KeyViewHolder) convertView.getTag();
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
        // set for every position because views are recycled.
        holder.numberView.setTextSize(position == 11 ? 27 : 24);
        holder.button.setTag(position);

        return convertView;
    }

    static class KeyViewHolder {
        private ImageButton button;
        private TextView numberView;
    }

    /**
     * Receives the zero-based index into the keys array rather than the key's label.
     */
    public interface OnKeyPressListener {
        void onKeyPressed(int position);
    }
}
