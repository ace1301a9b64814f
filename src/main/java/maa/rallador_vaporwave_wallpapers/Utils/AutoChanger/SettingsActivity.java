/*
 * Shows the auto-changer settings screen from the preferences XML resource, stored in a private
 * shared-preferences file named "preferences". Each creation, and each successful result for
 * request code 1, writes the folder key as the public Pictures/rallador_wallpapers path on
 * external storage.
 */
package maa.rallador_vaporwave_wallpapers.Utils.AutoChanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.rallador_vaporwave_wallpapers.R;

@SuppressLint("ExportedPreferenceActivity")
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context routes this screen's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SharedPreferences.Editor edit;
        // Only request code 1 resets the folder path here.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The same private "preferences" file used in onCreate.
            edit = getSharedPreferences("preferences", MODE_PRIVATE).edit();
            edit.putString(getResources().getString(R.string.preferences_folder_key),
                    Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");
            edit.apply();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before addPreferencesFromResource so the inflated preferences read and save their
        // values in the "preferences" file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("preferences");
        addPreferencesFromResource(R.xml.preferences);
        // Runs on every creation, so any earlier value under the folder key is replaced by the
        // fixed path.
        SharedPreferences.Editor edit = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        edit.putString(getResources().getString(R.string.preferences_folder_key),
                Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");
        edit.apply();
    }

}
