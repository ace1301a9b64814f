package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the SDK 35 jar
 * does not hold; this empty class lets the shadow load. Nothing here uses it.
 */
public final class WallpaperDescription {
}
