package app.sticker.utils;

import android.net.Uri;

/**
 * One image of the device's media store, by its content uri.
 */
public class PhotoItem {
    public Uri uri;
}
