/*
 * Displays one animated GIF whose URL arrives in the "url" extra, and lets the user favorite it,
 * save it, set it through the Settings activity, or share it. Glide loads the GIF into the image
 * view, and the button bars are made visible only once it is ready. The save, set and share
 * buttons each ask Glide again for the raw bytes and pass them to an AsyncTask inner class, which
 * writes the file off the main thread. Favorites are a list of Background objects stored under the
 * key "favgif", and the clicked field mirrors whether the current URL is in that list. An
 * interstitial ad is requested at start, shown after a save, and reloaded each time it closes.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.rallador.models.Background;
import app.sticker.PrefsListStore;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.Services.Settings;

public class GIFView extends AppCompatActivity {
    public ImageView img, save, setas, thumb, share, back, fav;
    public String thumbnail_URL, Artist;
    /**
     * Shared by the saveImage and saveImageForUri tasks, each of which replaces it in
     * onPreExecute; onPause dismisses whichever one is current.
     */
    public Dialog myDialog;
    public InterstitialAd mInterstitialAd;
    public ProgressBar progressBar;
    public LinearLayout layout_buttons_bottom;
    public RelativeLayout layout_buttons_top;


    public PrefsListStore tinydb;
    /**
     * True while thumbnail_URL is in the favgif list. alreadyExist sets it at start and each fav
     * click flips it, so the icon and the list action stay paired.
     */
    public boolean clicked;

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifview);
        // The URL is both the image to load and the key used for every favorites lookup, add and
        // removal.
        thumbnail_URL = (String) getIntent().getSerializableExtra("url");
        Artist = (String) getIntent().getSerializableExtra("name");
        thumb = findViewById(R.id.thumb);
        img = findViewById(R.id.imageSelectTo);
        back = findViewById(R.id.back);
        progressBar = findViewById(R.id.progress);
        layout_buttons_bottom = (LinearLayout) findViewById(R.id.bottom);
        layout_buttons_top = (RelativeLayout) findViewById(R.id.top);
        back.setOnTouchListener((v, event) -> {
            finish();
            return false;
        });


        // The ad is requested once here. showAds displays it only if isLoaded, so a save that
        // finishes before the ad arrives shows nothing.
        mInterstitialAd = new InterstitialAd(GIFView.this);
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override

            public void onAdClosed() {
                // Requests a fresh ad after each close, so a later save has one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        tinydb = new PrefsListStore(getApplicationContext());
        fav = findViewById(R.id.fav);

        RequestOptions requestOptions = new RequestOptions();
        // These calls change requestOptions in place, and their return value is discarded. lock()
        // then freezes the options so later apply calls cannot alter them.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(com.bumptech.glide.Priority.HIGH)
                .lock();
        Glide.with(getApplicationContext())
                .asGif()
                .load(thumbnail_URL)
                .apply(requestOptions)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Toast.makeText(GIFView.this, "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target after the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The top and bottom button bars are shown only once the GIF has decoded.
                        // Returning false lets Glide still place the drawable into the image view.
                        layout_buttons_top.setVisibility(View.VISIBLE);
                        layout_buttons_bottom.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into((ImageView) findViewById(R.id.imageSelectTo));
        // Sets the starting icon from the stored list: add when the URL is absent, love when it is
        // present.
        if (!alreadyExist(thumbnail_URL, tinydb)) {
            clicked = false;
            fav.setImageDrawable(getResources().getDrawable(R.drawable.add));
        } else {
            clicked = true;
            fav.setImageDrawable(getResources().getDrawable(R.drawable.love));

        }
        fav.setOnClickListener(view -> {
            // The in-memory clicked flag chooses between adding and removing, so the list is not
            // read again on each tap.
            if (!clicked) {
                WriteInShared(thumbnail_URL, tinydb);

                clicked = true;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.love));

            } else {
                removeFromArrayList(thumbnail_URL, tinydb);

                clicked = false;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.add));

            }
        });


        share = findViewById(R.id.share);

        share.setOnClickListener(v -> {
            RequestOptions requestOptions1 = new RequestOptions();
            // As above, decode and diskCacheStrategy change requestOptions1 in place; the request
            // itself asks for byte[] so the untouched GIF file can be written out.
            requestOptions1.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(thumbnail_URL)
                    .apply(requestOptions1)
                    .into(new CustomTarget<byte[]>() {
                        @Override
                        public void onResourceReady(@NonNull byte[] resource, Transition<? super byte[]> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                new saveImageToShare().execute(resource);

                            } else {
                                new sharewallpaper().execute(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }


                    });
        });

        setas = findViewById(R.id.set);
        setas.setOnClickListener(v -> {
            RequestOptions requestOptions1 = new RequestOptions();
            requestOptions1.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(thumbnail_URL)
                    .apply(requestOptions1)
                    .into(new CustomTarget<byte[]>() {
                        @Override
                        public void onResourceReady(@NonNull byte[] resource, Transition<? super byte[]> transition) {
                            // Writes the bytes to Pictures/GIF_Retro, and on success opens
                            // Settings with that path stored in preferences.
                            new saveImageForUri().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        });

        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                RequestOptions requestOptions1 = new RequestOptions();
                requestOptions1.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .load(thumbnail_URL)
                        .apply(requestOptions1)
                        .into(new CustomTarget<byte[]>() {
                            @Override
                            public void onResourceReady(@NonNull byte[] resource, Transition<? super byte[]> transition) {
                                // Saves through MediaStore or a direct file write, depending on
                                // API level; see saveImage.
                                new saveImage().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
    }

    /**
     * Compares case-insensitively, skips entries with a null url, and scans the whole list. An
     * empty list gives false.
     */
    public boolean alreadyExist(String url, PrefsListStore tinydb) {
        boolean exist = false;
        ArrayList<Background> arrayList = tinydb.loadBackgrounds("favgif", Background.class);

        for (int x = 0; x < arrayList.size(); x++) {
            if (arrayList.get(x).url != null) {
                if (arrayList.get(x).url.equalsIgnoreCase(url)) {
                    exist = true;
                }
            }
        }
        return exist;
    }

    public void WriteInShared(String img, PrefsListStore tinydb) {
        // Builds its own store from the application context rather than using the tinydb argument.
        // It copies the loaded list and appends a Background carrying only the url. No duplicate
        // check is done here: the fav handler calls this only while clicked is false.
        PrefsListStore db = new PrefsListStore(getApplicationContext());
        ArrayList<Background> arrayList = db.loadBackgrounds("favgif", Background.class);
        ArrayList<Background> filesList = new ArrayList<>();
        for (Background srudentObject : arrayList) {
            filesList.add(srudentObject);
        }
        Background w = new Background();
        w.url = img;
        filesList.add(w);
        db.saveBackgrounds("favgif", filesList);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
    }

    public void removeFromArrayList(String url, PrefsListStore tinydb) {
        // Saves the list after each match it removes. The toast at the end is shown whether or not
        // any entry matched.
        ArrayList<Background> arrayList = tinydb.loadBackgrounds("favgif", Background.class);

        for (int x = 0; x < arrayList.size(); x++) {
            if (arrayList.get(x).url != null) {
                if (arrayList.get(x).url.equalsIgnoreCase(url)) {
                    arrayList.remove(x);
                    saveFav(arrayList, tinydb);
                }
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();
    }

    public void showAds() {
        // Shows the interstitial only if it has finished loading; otherwise this does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void saveFav(ArrayList<Background> list, PrefsListStore tinydb) {
        // Overwrites the whole favgif list with the given one.
        tinydb.saveBackgrounds("favgif", list);
    }

    /**
     * Saves the GIF under a timestamped name, such as retro1700000000000.gif. On Android Q and
     * above it goes through MediaStore. Below Q it is written straight into
     * Pictures/rallador_wallpapers and then scanned into the gallery.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImage extends AsyncTask<byte[], Void, String> {
        @SuppressLint("CheckResult")
        @Override

        public void onPreExecute() {

            super.onPreExecute();
            myDialog = new Dialog(GIFView.this);


        }

        @Override
        public String doInBackground(byte[]... params) {
            byte[] gif = params[0];
            String savedImagePath = null;


            // The millisecond timestamp makes each save a new file rather than an overwrite.
            String imageFileName = "retro" + System.currentTimeMillis() + ".gif";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/rallador_wallpapers");
                // IS_PENDING 1 hides the new entry from other apps while the bytes are written. It
                // is reset to 0 below to publish the entry.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                // If insert returns null, both the write and the update are skipped. On this
                // branch savedImagePath is never set, so null is returned.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                if (imageUri != null) {
                    try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(imageUri, "w", null)) {
                        if (pfd != null) {
                            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                            fos.write(gif);
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                if (imageUri != null) {
                    resolver.update(imageUri, contentValues, null, null);
                }


            } else {

                File storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + "/rallador_wallpapers");
                boolean success = true;
                if (!storageDir.exists()) {
                    // If the folder cannot be created, nothing is written and the path stays null.
                    success = storageDir.mkdirs();
                }
                if (success) {
                    File imageFile = new File(storageDir, imageFileName);
                    savedImagePath = imageFile.getAbsolutePath();
                    try {
                        OutputStream fOut = new BufferedOutputStream(new FileOutputStream(imageFile));
                        fOut.write(gif);
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }


                    // The scan broadcast asks the media scanner to index the new file so it
                    // appears in the gallery.
                    galleryAddPic(savedImagePath);

                }
            }

            return savedImagePath;


        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // The toast and the ad run for any result, including a null path.
            Toast.makeText(getApplicationContext(), "GIF SAVED", Toast.LENGTH_SHORT).show();
            myDialog.dismiss();
            showAds();


        }

    }

    @SuppressLint("StaticFieldLeak")
    public class saveImageForUri extends AsyncTask<byte[], Void, String> {
        @SuppressLint("CheckResult")
        @Override

        public void onPreExecute() {

            super.onPreExecute();
            myDialog = new Dialog(GIFView.this);


        }

        @Override
        public String doInBackground(byte[]... params) {
            byte[] gif = params[0];
            String savedImagePath = null;


            String imageFileName = "retro" + System.currentTimeMillis() + ".gif";

            File storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/GIF_Retro/");
            boolean success = true;
            if (!storageDir.exists()) {
                success = storageDir.mkdirs();
            }
            if (success) {
                File imageFile = new File(storageDir, imageFileName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new BufferedOutputStream(new FileOutputStream(imageFile));
                    fOut.write(gif);
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    // Returning null makes onPostExecute stop before writing preferences or
                    // opening Settings.
                    return null;
                }
                myDialog.dismiss();


            }

            return savedImagePath;


        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            myDialog.dismiss();
            // A null path means the file was never written, so the Settings step is skipped.
            if (imagePath == null) {
                return;
            }
            // Mode 0 is MODE_PRIVATE. apply() writes asynchronously, and the value is already in
            // memory when Settings starts.
            SharedPreferences settings = getApplicationContext().getSharedPreferences("prefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("path", "file://" + imagePath);
            editor.apply();
            Intent myIntent = new Intent(GIFView.this, Settings.class);
            startActivity(myIntent);


        }

    }

    private void galleryAddPic(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri uri = Uri.fromFile(f);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
    }

    @SuppressLint("StaticFieldLeak")
    public class saveImageToShare extends AsyncTask<byte[], Void, String> {
        @SuppressLint("CheckResult")
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(byte[]... params) {
            byte[] gif = params[0];
            String savedImagePath = null;
            String imageFileName = "retroshare.gif";
            File storageDir = new File(
                    Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");
            boolean success = true;
            if (!storageDir.exists()) {
                success = storageDir.mkdirs();
            }
            if (success) {
                File imageFile = new File(storageDir, imageFileName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new BufferedOutputStream(new FileOutputStream(imageFile));
                    fOut.write(gif);
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
                // Opens the chooser right after the write, using the File object rather than the
                // returned path.
                galleryAddPicShare(imageFile);

            }
            return savedImagePath;
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // Runs once the chooser has been started, whatever the returned path.
            Toast.makeText(getApplicationContext(), "done!", Toast.LENGTH_SHORT).show();

        }
    }

    private void galleryAddPicShare(File imageFile) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type tells the chooser to offer only apps that accept GIF images.
        share.setType("image/gif");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        startActivity(Intent.createChooser(share, "Share GIF"));
    }

    /**
     * Writes the bytes to toshare.gif in the external cache directory, overwriting any earlier
     * copy, and opens the share chooser. Write and launch errors are swallowed, and null is always
     * returned.
     */
    @SuppressLint("StaticFieldLeak")
    public class sharewallpaper extends AsyncTask<byte[], Void, String> {


        @Override
        public void onPreExecute() {

            super.onPreExecute();


        }

        @Override
        public String doInBackground(byte[]... params) {
            byte[] gif = params[0];

            Context context = getApplicationContext();
            File cacheDir = context.getExternalCacheDir();

            File imageFile = new File(cacheDir, "toshare.gif");

            try {
                OutputStream fOut = new BufferedOutputStream(new FileOutputStream(imageFile));

                fOut.write(gif);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", imageFile) : Uri.parse("file://" + imageFile));
            // Lets the receiving app read the content Uri without holding storage permission
            // itself.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(share, "Share photo"));
            } catch (Exception e) {
            }
            return null;


        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            Toast.makeText(getApplicationContext(), "Go To share it ", Toast.LENGTH_SHORT).show();


        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before any save task has created a dialog.
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }
}
