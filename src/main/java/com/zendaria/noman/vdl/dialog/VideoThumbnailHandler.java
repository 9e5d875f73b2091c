package com.zendaria.noman.vdl.dialog;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Request handler that creates a thumbnail from a video file
 */
public class VideoThumbnailHandler extends RequestHandler {
    //URI scheme of the requests this handler accepts
    public String videoScheme = "video";

    @Override
    public RequestHandler.Result load(Request data, int requestType) {
        // Builds the thumbnail from the request URI's path using the small MINI_KIND size; the
        // result is reported as loaded from disk.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND);
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

    /**
     * check if the given request can be handled by this request handler
     * @param data request that want to handle
     * @return return true if the request uses the video scheme, false otherwise
     */
    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        // Comparing on the constant side keeps a URI with no scheme returning false instead of
        // failing.
        return (videoScheme.equals(scheme));
    }


}
