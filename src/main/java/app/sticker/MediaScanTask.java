package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import maa.rallador_vaporwave_wallpapers.Services.Settings;

/**
 * Hands a downloaded GIF to the media scanner, then opens the GIF live wallpaper setup on it: the
 * file's uri is stored under "path" in "prefs", where Settings reads it.
 */
public class MediaScanTask extends AsyncTask<Uri, Void, Uri> {
    public final AppCompatActivity activity;

    public MediaScanTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public Uri doInBackground(Uri... uris) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uris[0]);
        activity.sendBroadcast(mediaScanIntent);
        return uris[0];
    }

    @Override
    public void onPostExecute(Uri uri) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putString("path", uri.toString());
        editor.apply();
        activity.startActivity(new Intent(activity, Settings.class));
    }
}
