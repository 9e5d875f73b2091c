/*
 * Turns a duration in milliseconds and a byte count into display strings.
 */
package com.zendaria.noman.vdl.dialog;

import java.text.DecimalFormat;

public class MediaFormatter {
    public static String formatDuration(long duration) {
        // Each part is cut from the total milliseconds and printed without padding: 3723000 ms
        // gives 3 s, 2 min and 1 h, so "1:2:3".
        String seconds = String.valueOf((duration / 1000) % 60);
        String minutes = String.valueOf((duration / (1000 * 60)) % 60);
        String hours = String.valueOf((duration / (1000 * 60 * 60)) % 24);

        // With no hours the prefix is a fixed "00", so 65000 ms gives "00:1:5".
        if (hours.equals("0")) {
            return "00:" + minutes + ":" + seconds;
        }

        return hours + ":" + minutes + ":" + seconds;
    }

    public static String formatSize(long v, boolean si) {
        if (v <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Picks the power of 1024 from a base-1024 logarithm: 1536 gives about 1.06, which is cast
        // to 1, and 1536/1024 = 1.5 prints as "1.5 kB".
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
