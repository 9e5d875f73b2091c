/*
 * Checks MediaFormatter's text for durations given in milliseconds and for byte sizes, including
 * the exact points where the size unit changes.
 */
package com.zendaria.noman.vdl.dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaFormatterTest {

    @Test
    public void durationsAndSizes() {
        // 65000 ms is 0 h 1 min 5 s; the expected text pads the zero hour to two digits but leaves
        // minutes and seconds unpadded.
        assertEquals("00:1:5", MediaFormatter.formatDuration(65000));
        assertEquals("1:2:5", MediaFormatter.formatDuration(3725000));
        assertEquals("0", MediaFormatter.formatSize(0, false));
        // Unit boundaries, where the logarithm must not round down.
        assertEquals("1,023 B", MediaFormatter.formatSize(1023, false));
        assertEquals("1 kB", MediaFormatter.formatSize(1024, false));
        assertEquals("1.5 MB", MediaFormatter.formatSize(1536 * 1024, true));
        assertEquals("1 GB", MediaFormatter.formatSize(1L << 30, false));
    }
}
