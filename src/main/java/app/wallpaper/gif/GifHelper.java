package app.wallpaper.gif;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * The settings of the GIF live wallpaper: which GIF, over which background colour, where on the
 * screen and how fast. They are kept in the "kosiGifWallpaperSettings" preferences, which the
 * wallpaper engine listens to.
 */
public class GifHelper {
    public static final String PREFS = "kosiGifWallpaperSettings";

    public int backgroundColor = Color.BLACK;
    /** Fade the last frame out and the first one in at each loop. */
    public boolean fade;
    /** The GIF is a file or content uri on this device. */
    public boolean local;
    /** Where the GIF is drawn on the screen. */
    public final Rect bounds = new Rect();
    public float scale = 1f;
    public float speed = 1f;
    public Uri uri;

    /** Starts from the whole screen, until a GIF's own bounds are set up. */
    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (bounds.isEmpty()) {
            bounds.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }

    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString("uriGif", null);
        uri = stored == null ? null : Uri.parse(stored);
        local = uri != null && ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme()));
        backgroundColor = prefs.getInt("backgroundColor", Color.BLACK);
        fade = prefs.getBoolean("fade", false);
        scale = prefs.getFloat("scale", 1f);
        speed = prefs.getFloat("speed", 1f);
        bounds.set(prefs.getInt("left", 0), prefs.getInt("top", 0), prefs.getInt("right", 0), prefs.getInt("bottom", 0));
    }

    public void saveWallpaper(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uriGif", uri == null ? null : uri.toString())
                .putInt("backgroundColor", backgroundColor)
                .putBoolean("fade", fade)
                .putFloat("scale", scale)
                .putFloat("speed", speed)
                .putInt("left", bounds.left)
                .putInt("top", bounds.top)
                .putInt("right", bounds.right)
                .putInt("bottom", bounds.bottom)
                .apply();
    }

    /** True when the uri can be opened for reading. */
    public boolean isValidUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public Rect getBounds(Context context, Drawable drawable) {
        return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** Scales the GIF's bounds and centres them on a screen of the given size. */
    public void setupGif(Rect gifBounds, float scale, int screenWidth, int screenHeight) {
        int width = (int) (gifBounds.width() * scale);
        int height = (int) (gifBounds.height() * scale);
        int left = (screenWidth - width) / 2;
        int top = (screenHeight - height) / 2;
        bounds.set(left, top, left + width, top + height);
    }
}
