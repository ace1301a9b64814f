package app.wallpaper.gif;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * State and files shared by the GIF live wallpaper screens and engines.
 */
public class WallpaperUtils {
    /** When set, the setup screen saves its settings without opening the live wallpaper chooser. */
    public static boolean liveWallpaperBlocked = false;
    /** Set while an engine runs as the chooser's preview, where the picture can be dragged and pinched. */
    public static boolean previewRunning = false;

    /** The GIF that "set as" prepares for the live wallpaper, before the chooser confirms it. */
    public static File getGifFile(Context context) {
        return new File(context.getFilesDir(), "currenttemplivewall.gif");
    }

    /** Copies the GIF a picker returned into the file "set as" prepares. */
    public static void copyFile(Context context, Intent data) {
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getGifFile(context))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
