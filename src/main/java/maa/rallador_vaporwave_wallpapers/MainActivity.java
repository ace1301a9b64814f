/*
 * Runs the app's main screen, where a navigation drawer either swaps a fragment into the frame
 * container under a new title, starts another activity or browser page, or opens a bottom-sheet
 * dialog. On creation it shows the recent fragment, asks for storage permission, and reads
 * shared-preference flags to decide whether to launch the splash screen or schedule a rate prompt.
 * It also plays an intro clip, and when that clip completes the radio stream starts through
 * RadioManager. Playback status then arrives as string events over the default EventBus, received
 * only between onStart and onStop, and switches between the progress bar and the play button.
 * Picking a GIF goes through a chooser, and the result is checked and saved before Settings is
 * opened.
 */
package maa.rallador_vaporwave_wallpapers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;

import com.cbr.gradienttextview.GradientTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.rallador.fragments.GifsFragment;
import app.rallador.fragments.LiveWallpapersFragment;
import app.rallador.fragments.RadioFragment;
import app.rallador.fragments.RecentFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import maa.rallador_vaporwave_wallpapers.Activities.Favorite;
import maa.rallador_vaporwave_wallpapers.Activities.PhotoEditor;
import maa.rallador_vaporwave_wallpapers.Activities.RalladorTextGenerator;
import maa.rallador_vaporwave_wallpapers.Activities.SplashScreen;
import maa.rallador_vaporwave_wallpapers.RadioTools.RadioManager;
import maa.rallador_vaporwave_wallpapers.Services.KillNotificationService;
import maa.rallador_vaporwave_wallpapers.Services.Settings;
import maa.rallador_vaporwave_wallpapers.Utils.AutoChanger.WallpaperAutoChanger;

/**
 * The activity is also the drawer's item listener. The public fields are set in onCreate or in the
 * dialog methods and are read by the lambdas registered there.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Each dialog is rebuilt every time it is shown, and onPause dismisses whichever one has been
     * set.
     */
    public Dialog rateDialog;
    public Dialog aboutDialog;
    public GradientTextView titleView;
    public DrawerLayout drawerLayout;

    /**
     * The progress bar and play button swap visibility: the spinner shows while the intro or the
     * stream is loading, and the button shows once playback is finished or running.
     */
    public ProgressBar progressBar;

    public ImageView playButton;

    /**
     * Created in onCreate, bound in each onResume, and unbound and paused in onDestroy.
     */
    public RadioManager radioManager;

    /**
     * Holds the intro clip and is released in onDestroy.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Carries the delayed rate prompt, and onDestroy clears its callbacks so the prompt cannot
     * fire after the activity is gone.
     */
    public Handler rateHandler = new Handler();

    @SuppressLint("CheckResult")
    public boolean hasStoragePermission() {
        // Checks only the WRITE_EXTERNAL_STORAGE grant; onCreate and the GIF drawer item both test
        // it before asking or opening the picker.
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds a fresh bottom sheet on each call. Only the rate button clears the firstRunDialog
     * flag, so choosing "not now" leaves the flag true and onCreate schedules the prompt again on
     * the next creation.
     */
    public void showRateDialog() {
        rateDialog = new BottomSheetDialog(this, 0);
        rateDialog.setContentView(R.layout.rateus);
        rateDialog.setCancelable(true);

        Button cancel = rateDialog.findViewById(R.id.notnow);
        Button rate = rateDialog.findViewById(R.id.rate);
        // The font is loaded from assets on every call and applied to the text and both buttons.
        Typeface gobold = Typeface.createFromAsset(getAssets(), "fonts/Gobold Bold Italic.ttf");
        cancel.setOnClickListener(v -> rateDialog.dismiss());
        TextView aboutNote = rateDialog.findViewById(R.id.ratetxt);
        aboutNote.setTypeface(gobold);
        rate.setTypeface(gobold);
        cancel.setTypeface(gobold);
        rate.setVisibility(View.VISIBLE);
        rate.setOnClickListener(v -> {

            SharedPreferences prefsDialog = getSharedPreferences("prefsDialog",
                    MODE_PRIVATE);

            SharedPreferences.Editor editorDialog = prefsDialog.edit();
            // Writing false here is what stops onCreate from posting the delayed prompt again.
            editorDialog.putBoolean("firstRunDialog", false);
            editorDialog.apply();

            // Opens the store listing built from this app's own package name.
            final Intent intent = new Intent(Intent.ACTION_VIEW).
                    setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
            startActivity(intent);
            rateDialog.dismiss();

        });
        // The prompt can arrive seventy seconds late from rateHandler, so it is skipped if the
        // activity is already finishing.
        if (!isFinishing()) {
            rateDialog.show();
        }
    }

    /**
     * The send button goes through the static helper, which only forwards to sendFeedbackEmail on
     * this same activity.
     */
    public void showAboutDialog() {
        aboutDialog = new BottomSheetDialog(this, 0);
        aboutDialog.setContentView(R.layout.aboutus);
        Button cancel = aboutDialog.findViewById(R.id.close);
        Button sendemail = aboutDialog.findViewById(R.id.senus);

        Typeface gobold = Typeface.createFromAsset(getAssets(), "fonts/Gobold Bold Italic.ttf");
        TextView aboutNote = aboutDialog.findViewById(R.id.textabout);
        aboutNote.setTypeface(gobold);

        cancel.setOnClickListener(v -> aboutDialog.dismiss());

        sendemail.setOnClickListener(v -> sendEmailFromActivity(MainActivity.this));
        if (!isFinishing()) {
            aboutDialog.show();
        }
    }

    public static void sendEmailFromActivity(MainActivity mainActivity) {
            mainActivity.sendFeedbackEmail();
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /*************************************Functions Of ImagePickerACTION**********************/
    public void openImagePicker() {
        // Request code 4 must match the check in onActivityResult, or the picked item is never
        // handled.
        startActivityForResult(getPickImageIntent(getApplicationContext()), 4);
    }

    /**
     * Adds one ACTION_PICK intent for each app that can pick from external images, each pinned to
     * its package. The last one becomes the chooser's main target and the rest become initial
     * intents; for example, with apps A, B and C, C is primary and A and B are listed beside it.
     * If no app resolves, the method returns null.
     */
    public Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        File dataDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "rallador_wallpapers");
        // mkdirs runs only when the folder is missing, so isCreated is true when the folder exists
        // afterwards.
        boolean isCreated = dataDir.exists() || dataDir.mkdirs();

        File file = null;
        if (isCreated) {
            file = new File(dataDir, "IMG.GIF");
        }
        Uri outputFileUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
             // Above Marshmallow the Uri comes from FileProvider, whose authority is the package
             // name plus ".fileproviderpicker" and must match a declared provider; older versions
             // use a plain file Uri.
             outputFileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileproviderpicker", file);
        } else {
                outputFileUri = Uri.fromFile(file);
            }

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ResolveInfo> listGallery = context.getPackageManager().queryIntentActivities(pickIntent, 0);
        for (ResolveInfo res : listGallery) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(pickIntent);
            intent.setPackage(packageName);
            intentList.add(intent);
        }
        if (intentList.size() > 0) {
            // The last intent is removed from the list so it is not offered twice, once as the
            // target and again among the extras.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "select image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
        }
        return chooserIntent;
    }

    // Returns the file extension of the picked item, or null if it cannot be determined
    private static String getMimeType(Uri uri, Context context) {
        // For content URIs the resolver's MIME type is mapped to an extension, so "image/gif"
        // becomes "gif"; any other URI takes its extension from the path.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 4 and a non-null Uri reaches the GIF check. A cancel
        // shows the same toast whatever the request code was.
        if (resultCode == RESULT_OK ) {
            if (requestCode == 4) {
                Uri image = data.getData();
                if (image != null) {
                    final String fileType = getMimeType(image, getApplicationContext());

                    // Calling equalsIgnoreCase on the literal accepts "GIF" as well as "gif" and
                    // treats a null extension as a mismatch without throwing.
                    if (!"gif".equalsIgnoreCase(fileType)) {
                        Toast.makeText(getApplicationContext(), "Please select GIF file",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences prefs = getSharedPreferences("prefs",
                                MODE_PRIVATE);

                        SharedPreferences.Editor editor = prefs.edit();
                        // The Uri string is saved under "path" in the same "prefs" file that holds
                        // firstRun, and this happens before Settings is started.
                        editor.putString("path", image.toString());
                        editor.apply();

                        Intent intent = new Intent(this, Settings.class);
                        startActivity(intent);
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Please select GIF file",
                    Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*************************************End Of Functions ImagePickerACTION**********************/

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //inject admob id
        String AD_APP_ID = getResources().getString(R.string.APPID);
        // Initializes ads with the app id from resources, and the next line starts
        // KillNotificationService on every creation.
        MobileAds.initialize(this, AD_APP_ID);
        startService(new Intent(this, KillNotificationService.class));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // sync the toggle indicator with the current drawer state
        toggle.syncState();
        titleView = findViewById(R.id.title);
        setTitle("");

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null); // keep the original colors of the drawer icons

        // turn off the drawer indicator and show a custom navigation icon instead
        toggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.viewlistsidemenu, getTheme());
        toggle.setHomeAsUpIndicator(drawable);

        // With the drawer indicator disabled, the toggle no longer opens the drawer itself, so
        // this listener opens or closes the start drawer depending on whether it is visible.
        toggle.setToolbarNavigationClickListener(v -> {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        /******************************************Permission Section**************************/
        if (!hasStoragePermission()) {
            // requestPermission either shows a rationale toast or opens the system dialog.
            requestPermission();
        }
        /******************************Splash Screen************************************************/

        titleView.setText("RECENT");
        Fragment fragment = new RecentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace because the frame is empty at this point; drawer selections
        // replace this fragment later.
        transaction.add(R.id.frame, fragment, fragment.getTag());
        transaction.commit();
        SharedPreferences prefs = getSharedPreferences("prefs",
                MODE_PRIVATE);

        // firstRun defaults to true and is set false only when the storage permission is granted,
        // so the splash screen opens on each creation until then.
        boolean firstRun = prefs.getBoolean("firstRun", true);
        if (firstRun) {
            startActivity(new Intent(getApplicationContext(), SplashScreen.class));
        }

        SharedPreferences prefsDialog = getSharedPreferences("prefsDialog",
                MODE_PRIVATE);

        boolean firstRunDialog = prefsDialog.getBoolean("firstRunDialog", true);
        if (firstRunDialog) {
            // Shows the prompt 70000 ms, that is 70 seconds, after creation, unless onDestroy
            // removes the callback first.
            rateHandler.postDelayed(() -> showRateDialog(), 70000);
        }
        /**************************Play Intro********************/
        playButton = findViewById(R.id.playTrigger);
        progressBar = findViewById(R.id.progressBar);
        // The spinner stays visible and the button hidden while the intro clip plays.
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.introretro);
        mediaPlayer.start();
        // Created here so the onResume that follows onCreate can bind it.
        radioManager = new RadioManager(this);
        if (!isFinishing())
           if (mediaPlayer != null) {
                // When the intro ends, the button replaces the spinner and the stream at
                // RadioManager.STREAM_URL is started.
                mediaPlayer.setOnCompletionListener(mp -> {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    /**************************Play Music********************/
                    radioManager.playOrPause(RadioManager.STREAM_URL ,false);
                });
        }
        // Lets the user toggle the same stream by hand later.
        playButton.setOnClickListener(v -> {
            /**************************Play Music********************/
            radioManager.playOrPause(RadioManager.STREAM_URL ,false);
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_recent) {
            titleView.setText("RECENT");
            Fragment fragment = new RecentFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.frame, fragment, fragment.getTag());
            transaction.commit();
        } else if (id == R.id.nav_gif) {
            titleView.setText("GIFs");
            Fragment fragment = new GifsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.frame, fragment, fragment.getTag());
            transaction.commit();
        } else if (id == R.id.nav_LWP) {
            titleView.setText("LIVE WALLS");
            Fragment fragment = new LiveWallpapersFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.frame, fragment, fragment.getTag());
            transaction.commit();
        }else if (id ==  R.id.nav_cdromantic) {
            titleView.setText("RADIOWAVE");
            Fragment fragment = new RadioFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.frame, fragment, fragment.getTag());
            transaction.commit();
        } else if (id == R.id.nav_editor) {
            Intent intent = new Intent(this, PhotoEditor.class);
            startActivity(intent);
        }else if (id == R.id.nav_auto) {
            Intent i = new Intent(this, WallpaperAutoChanger.class);
            startActivity(i);
        } else if(id == R.id.gifselector){
            // Without the permission this only asks for it, so the user must pick the item again
            // once it is granted.
            if(hasStoragePermission()){
                openImagePicker();
            } else {
                requestPermission();
            }
        } else if(id == R.id.Fragment_about){
            showAboutDialog();
        } else if(id == R.id.nav_rallador_text){
            Intent i = new Intent(this, RalladorTextGenerator.class);
            startActivity(i);
        } else if(id == R.id.privacy){
            Intent intent = new Intent(Intent.ACTION_VIEW).
                    setData(Uri.parse("http://privacy.example/privacypolicy.html"));
            startActivity(intent);
        } else if(id == R.id.nav_adfree){
            Intent intent = new Intent(Intent.ACTION_VIEW).
                    setData(Uri.parse("https://play.google.com/store/apps/details?id=maa.rallador_wallpapers_pro_version"));
            startActivity(intent);
        } else if(id == R.id.nav_fav){
            Intent i= new Intent(this,Favorite.class);
            startActivity(i);
        }
        // Runs for every item, including ones that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    /**
     * Builds a mailto SENDTO intent with a preset subject and body and opens it through a chooser.
     */
    public final void sendFeedbackEmail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "RALLADOR APP");
        intent.putExtra(Intent.EXTRA_TEXT, "Hi,How can I help you ?\n");

        try {
            startActivity(Intent.createChooser(intent, "Send Mail ..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        // Stops the stream connection and then pauses playback if it is still running. It then
        // drops the pending rate prompt and releases the intro player.
        EventBus.getDefault().unregister(this);
        if(radioManager!=null) {
            radioManager.unbind();
        }
        if((radioManager!=null)) {
            if(radioManager.isPlaying()) {
                radioManager.pause();
            }
        }
        rateHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(String message) {
        switch (message) {
            case "PlaybackStatus_ERROR":
                Toast.makeText(this, "No Stream", Toast.LENGTH_SHORT).show();
                break;
            case "PlaybackStatus_LOADING":
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
        }

        if(message.equals("PlaybackStatus_PLAYING")) {
            playButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        playButton.setImageResource(message.equals("PlaybackStatus_PLAYING") ? R.drawable.pause : R.drawable.play);
    }

    @Override
    public void onPause() {
        // Open bottom sheets are dismissed whenever the activity leaves the foreground.
        super.onPause();
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
        if (aboutDialog != null) {
            aboutDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches requestPermission, and only the first result is read. A grant sets
        // firstRun to false so the splash screen stops opening, while a denial is only logged.
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = this.getSharedPreferences(
                    "prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();

        } else {
            Log.e("value", "Permission Denied, You cannot use local drive .");
        }
    }

    @Override
    public void onResume() {
        // Binds on every resume, because onDestroy is the only place the manager is unbound.
        super.onResume();
        if(radioManager!=null) {
            radioManager.bind();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means playback events reach onEvent only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public final void requestPermission() {
        // When the rationale applies, which usually means the user denied the permission before,
        // only a toast is shown and no request is made. Otherwise the system dialog opens with
        // request code 1.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this,"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }
    }

}
