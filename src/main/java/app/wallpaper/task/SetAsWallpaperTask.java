package app.wallpaper.task;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.wallpaper.gif.WallpaperUtils;
import maa.rallador_vaporwave_wallpapers.Services.GIFWallpaperService;

/**
 * Copies the picked GIF to the file the plain GIF live wallpaper plays, tells that wallpaper about
 * it, and opens the live wallpaper chooser on it. The screen keeps the GIF once the chooser
 * reports back with request code 553.
 */
public class SetAsWallpaperTask extends AsyncTask<Uri, Void, Boolean> {
    public final AppCompatActivity activity;

    public SetAsWallpaperTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Uri... uris) {
        try (InputStream in = activity.getContentResolver().openInputStream(uris[0]);
             OutputStream out = new FileOutputStream(WallpaperUtils.getGifFile(activity))) {
            WallpaperUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean copied) {
        if (!copied) {
            Toast.makeText(activity, "Could not read the GIF", Toast.LENGTH_SHORT).show();
            return;
        }
        float speed = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getFloat("speed", 1f);
        activity.getSharedPreferences("PIXEL", Context.MODE_PRIVATE).edit()
                .putLong("GIF_ID", System.currentTimeMillis())
                .putFloat("GIF_SPEED", speed)
                .apply();
        Intent chooser = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        chooser.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, GIFWallpaperService.class));
        activity.startActivityForResult(chooser, 553);
    }
}
