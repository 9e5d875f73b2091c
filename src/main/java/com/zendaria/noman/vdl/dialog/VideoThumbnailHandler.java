package com.zendaria.noman.vdl.dialog;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.a.a.t;
import com.a.a.w;
import com.a.a.y;

/**
 * Request handler that creates a thumbnail from a video file
 */
public class VideoThumbnailHandler extends y {
    //URI scheme of the requests this handler accepts
    public String videoScheme = "video";

    @Override
    public y.a a(w data, int requestType) {
        // Builds the thumbnail from the request URI's path using the small MINI_KIND size; the
        // result is reported as loaded from disk.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.d.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND);
        return new y.a(bitmap, t.d.DISK);
    }

    /**
     * check if the given request can be handled by this request handler
     * @param data request that want to handle
     * @return return true if the request uses the video scheme, false otherwise
     */
    @Override
    public boolean a(w data) {
        String scheme = data.d.getScheme();
        // Comparing on the constant side keeps a URI with no scheme returning false instead of
        // failing.
        return (videoScheme.equals(scheme));
    }


}
