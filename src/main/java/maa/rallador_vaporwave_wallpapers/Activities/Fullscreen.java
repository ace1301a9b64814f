/*
 * Shows one wallpaper full screen: a blurred thumbnail loads first, then the full image loads over
 * it, and the top and bottom button rows are tied to that load. From the "url" and "name" extras
 * it builds a thumbnail address, shows and toggles favorite state in a "fav" list kept by
 * PrefsListStore, and wires the share, save and set-as buttons. Each button fetches the full
 * bitmap through Glide and hands it to one of four AsyncTask inner classes. These write a PNG,
 * show the shared bottom-sheet dialog while they work, and then open a share chooser, an
 * attach-data chooser or the live wallpaper picker. One dialog field is shared by all of them:
 * showDialogProgress replaces it, and the tasks and onDestroy dismiss it.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.cbr.gradienttextview.GradientTextView;

import app.rallador.models.WallpaperItem;
import app.sticker.utils.PhotoItem;
import app.sticker.PrefsListStore;
import com.bumptech.glide.request.target.CustomTarget;
import app.sticker.utils.loading.ImageLoadListener;
import app.sticker.utils.loading.LoadViews;
import app.sticker.utils.loading.ProgressListener;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.Utils.GlideUtils.ProgressAppGlideModule;
import maa.rallador_vaporwave_wallpapers.Utils.Parallax.LiveWallpaperService;

public class Fullscreen extends AppCompatActivity {

    /**
     * Request code that saveImageParallax passes to startActivityForResult when it opens the live
     * wallpaper picker.
     */
    public static final int SET_LIVE_WALL_REQUEST = 553;
    public String url;
    /**
     * Derived from url in onCreate by inserting "l" before the extension. It stays null when url
     * ends in none of .jpg, .png or .gif.
     */
    public String thumbnail_URL;
    public ImageView img, back, thumb, retry;
    public ProgressBar progressBar;
    public Typeface goodTimeFont;
    public Typeface turboeFont;
    public GradientTextView artist;
    public String Artist;
    public LinearLayout layout_buttons_bottom;
    public RelativeLayout layout_buttons_top;
    public Dialog dialog;
    /**
     * saveImageParallax scans the MediaStore images itself only while this is null.
     */
    public Cursor mCursor;
    /**
     * Set by saveImageParallax to the name of the file it writes, so that getArraysPhotos can
     * later find the matching MediaStore row by display name.
     */
    public String imageFileName;
    public PrefsListStore tinydb;
    public ImageView fav;
    /**
     * Mirrors whether url is in the "fav" list. The fav button toggles on this flag instead of
     * reading storage again on each tap.
     */
    public boolean clicked;
    /**
     * Interstitial loaded in onCreate and reloaded after every close, so showAds usually finds one
     * ready.
     */
    public InterstitialAd mInterstitialAd;
    public ImageView share;
    public ImageView setas;
    public ImageView save;

    /**
     * Reads the extras, starts the ad, builds the thumbnail address, binds the views and buttons,
     * and finally calls loadThumbnails. That call starts the chain that loads the full image.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "CheckResult"})
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        // The caller must supply both extras as strings, because Artist is dereferenced below
        // without a null check.
        url = (String) getIntent().getSerializableExtra("url");
        Artist = (String) getIntent().getSerializableExtra("name");

        //  AD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        // An interstitial can be shown once per load, so a new request is issued as soon as one
        // closes. That keeps one available for the next showAds call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                final AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        });


        // finding the thumb ///
        if (StringUtils.endsWith(url, ".jpg")) {
            thumbnail_URL = StringUtils.replace(
                    url, ".jpg", "l.jpg");

        } else if (StringUtils.endsWith(url, ".png")) {
            thumbnail_URL = StringUtils.replace(
                    url, ".png", "l.png");
        } else if (StringUtils.endsWith(url, ".gif")) {
            thumbnail_URL = StringUtils.replace(
                    url, ".gif", "l.gif");
        }
        thumb = (ImageView) findViewById(R.id.thumb);

        img = (ImageView) findViewById(R.id.imageSelectTo);
        back = (ImageView) findViewById(R.id.back);
        retry = (ImageView) findViewById(R.id.retry);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        layout_buttons_bottom = (LinearLayout) findViewById(R.id.bottom);
        layout_buttons_top = (RelativeLayout) findViewById(R.id.top);
        // Any touch event, starting with the first down event, closes the activity. Returning
        // false leaves the event unconsumed.
        back.setOnTouchListener((v, event) -> {
            finish();
            return false;
        });

        artist = findViewById(R.id.theme_name);

        // A non-empty name is shown as "SOURCE : <name>"; an empty name shows "Unknown".
        if (!Artist.isEmpty()) {
            artist.setText("SOURCE : " + Artist);
        } else {
            artist.setText("Unknown");
        }

        retry.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        // Retry reloads only while the main ImageView still has no drawable. It hides itself and
        // shows the spinner again while the new load runs.
        retry.setOnClickListener(v -> {
            if (img.getDrawable() == null) {
                getBitmapOnFullScreen();
                retry.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // FAVS //////
        tinydb = new PrefsListStore(getApplicationContext());
        fav = (ImageView) findViewById(R.id.fav);
        // The initial icon and flag come from a case-insensitive search of the saved list for this
        // url.
        if (alreadyExist(url, tinydb)) {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.love));
            clicked = true;
        } else {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.add));
            clicked = false;
        }

        // Adding appends a new entry and removing deletes every matching entry. Icon and flag are
        // flipped right away, without waiting on storage.
        fav.setOnClickListener(v -> {
            if (!clicked) {
                WriteInShared(Artist, url, tinydb);
                clicked = true;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.love));

            } else {
                removeFromArrayList(url, tinydb);
                clicked = false;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.add));
            }
        });


        share = (ImageView) findViewById(R.id.share);
        // Loads the full-size bitmap, with dontTransform so Glide keeps the original pixels.
        // DiskCacheStrategy.ALL lets a bitmap already fetched for the viewer be reused.
        // sharewallpaper then writes and shares it.
        share.setOnClickListener(v -> {
            final RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontTransform();

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            new sharewallpaper().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

        });

        setas = (ImageView) findViewById(R.id.set);
        // Shows an ad if one is loaded, then opens the dialog in choice mode (isplay true) so the
        // user can pick a normal or parallax wallpaper.
        setas.setOnClickListener(v -> {
            showAds();
            showDialogProgress(true, "SETTING WALLPAPER");
        });

        save = (ImageView) findViewById(R.id.save);
        // Same full-size fetch as share; the bitmap goes to saveImage for a permanent copy in
        // Pictures.
        save.setOnClickListener(v -> {
            final RequestOptions options = new RequestOptions();

            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontTransform();

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            new saveImage().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        });


        // The thumbnail's Glide callbacks start the full-image load whether the thumbnail succeeds
        // or fails, so the full image loads even when thumbnail_URL is null.
        loadThumbnails(thumbnail_URL);
        retry.setVisibility(View.GONE);
        // A view holds only one click listener, so this replaces the identical retry listener set
        // earlier in onCreate.
        retry.setOnClickListener(v -> {
            if (img.getDrawable() == null) {
                getBitmapOnFullScreen();
                retry.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    // showAds
    public void showAds() {

        // When no ad has finished loading, nothing is shown and the caller carries on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * Dismisses any earlier dialog and builds a new bottom sheet. With isplay true it shows the
     * cancelable normal and parallax buttons. With false it shows a non-cancelable loading panel
     * with the given text, custom fonts and a fade animation.
     */
    @SuppressLint("CheckResult")
    public void showDialogProgress(Boolean isplay, String loadingTextString) {
        if (dialog != null) dialog.dismiss();
        dialog = new BottomSheetDialog(this, 0);
        dialog.setContentView(R.layout.progress_bottomsheetdialog);
        LinearLayout loadingView = (LinearLayout) dialog.findViewById(R.id.loadingView);
        LinearLayout allbuttons = (LinearLayout) dialog.findViewById(R.id.allbuttons);
        TextView loadingText = (TextView) dialog.findViewById(R.id.loading);
        TextView plasewait = (TextView) dialog.findViewById(R.id.plasewait);
        ImageView normal = (ImageView) dialog.findViewById(R.id.normal);
        ImageView parallax = (ImageView) dialog.findViewById(R.id.parallax);

        loadingText.setText(loadingTextString);
        // Loads the two typefaces from assets on every call. The else branch below needs them set
        // before it applies them.
        setupFonts();

        if (isplay) {

            dialog.setCancelable(true);
            allbuttons.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            // Normal wallpaper: the fetched bitmap goes to saveImageforsetaswallpaper, which hands
            // it to another app via the "Set As" chooser.
            normal.setOnClickListener(v -> {

                final RequestOptions options = new RequestOptions();

                options.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();

                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                new saveImageforsetaswallpaper().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

            });

            // Parallax wallpaper: the fetched bitmap goes to saveImageParallax, which saves it,
            // records its path and opens the live wallpaper picker.
            parallax.setOnClickListener(v -> {
                final RequestOptions options = new RequestOptions();

                options.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();

                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                new saveImageParallax().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            });
        } else {
            // Non-cancelable so the user cannot close the sheet while a task runs. The tasks
            // dismiss it themselves when done.
            dialog.setCancelable(false);
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setTypeface(goodTimeFont);
            plasewait.setTypeface(turboeFont);
            setAnimationTextView(loadingText, plasewait);
            allbuttons.setVisibility(View.INVISIBLE);
        }
        // Showing a dialog for an activity that is already finishing would fail with a bad window
        // token, so it is skipped then.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Thumbnail look: center-crop, then BlurTransformation with radius 30 and sampling 1, so the
     * small image fills the screen as a blurred backdrop.
     */
    private RequestOptions getResquestOptionThumbnails() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .centerCrop()
                .transform(new BlurTransformation(30, 1));


    }

    /**
     * Registers a ProgressListener for this url in
     * ProgressAppGlideModule.ProgressDispatcher.listeners, then loads the bitmap into
     * loadViews.imageView. ImageLoadListener receives the result. The LoadViews bundle groups the
     * views that must change together when loading ends.
     */
    @SuppressLint("CheckResult")
    public void LoadNetworkImage(ImageView img, ProgressBar progress, String url, ImageView retry) {
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .priority(Priority.HIGH);

        LoadViews loadViews = new LoadViews(img, progress, layout_buttons_top, layout_buttons_bottom, thumb, retry);
        Context context = getApplicationContext();
        // requestOptions is built just above and is never null, so in practice only a null url
        // skips the load.
        if (url != null && requestOptions != null) {
            if (loadViews.progressBar != null) {
                loadViews.progressBar.setVisibility(View.VISIBLE);
            }
            // register the progress listener for this url before loading
            ProgressListener progressListener = new ProgressListener(loadViews);
            ProgressAppGlideModule.ProgressDispatcher.listeners.put(url, progressListener);
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(new ImageLoadListener(loadViews, url, context))
                    .into(loadViews.imageView);
        }
        // This runs right after the asynchronous load is started. The buttons are revealed and the
        // thumbnail hidden here only if LoadViews already reports loaded.
        if (loadViews.loaded) {
            loadViews.topButtons.setVisibility(View.VISIBLE);
            loadViews.bottomButtons.setVisibility(View.VISIBLE);
            loadViews.thumbView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at most one item: the first photo whose display name equals imageFileName, ignoring
     * case. The list is empty when nothing matches. Each candidate costs one getFileName lookup,
     * so the scan grows with the number of images.
     */
    private ArrayList<PhotoItem> getArraysPhotos(final ArrayList<PhotoItem> photos) {
        ArrayList<PhotoItem> list = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            if (getFileName(photos.get(i).uri).equalsIgnoreCase(imageFileName)) {
                list.add(photos.get(i));
                break;
            }
        }
        return list;
    }

    /**
     * For content uris it queries DISPLAY_NAME. If that gives nothing, or the scheme is different,
     * it falls back to the last segment of the uri path. Example: a path "/a/b/x.png" gives
     * "x.png", and a path with no '/' is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Reads the DATA column, which holds a file path, from the first row. managedQuery ties the
     * cursor to this activity's lifecycle, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Asks the media scanner to index the file at this path so it appears in gallery apps.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @SuppressLint("CheckResult")
    private void getBitmapOnFullScreen() {
        LoadNetworkImage(img, progressBar, url, retry);
    }

    /**
     * Loads the "fav" list, copies it, appends a new item with this url and name, and saves the
     * whole list back. It does not check for duplicates; the clicked flag in onCreate keeps a url
     * from being added twice from this screen.
     */
    public void WriteInShared(String Artist, String url, PrefsListStore tinydb) {

        PrefsListStore pls = new PrefsListStore(getApplicationContext());
        ArrayList<WallpaperItem> oldlist = pls.loadStickers("fav", WallpaperItem.class);
        ArrayList<WallpaperItem> newlist = new ArrayList<>();

        for (WallpaperItem i : oldlist) {
            newlist.add(i);
        }

        WallpaperItem GifItem = new WallpaperItem();
        GifItem.url = url;
        GifItem.name = Artist;

        newlist.add(GifItem);

        pls.saveStickers("fav", newlist);

        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the whole list for a case-insensitive url match. Entries with a null url are skipped.
     * An empty list gives false.
     */
    public boolean alreadyExist(String url, PrefsListStore tinydb) {
        boolean exists = false;
        ArrayList<WallpaperItem> items = tinydb.loadStickers("fav", WallpaperItem.class);

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).url == null) {
            } else if (items.get(i).url.equalsIgnoreCase(url)) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Removes every entry whose url matches ignoring case, and saves the list after each removal.
     * The toast appears even when nothing matched.
     */
    public void removeFromArrayList(String url, PrefsListStore tinydb) {

        ArrayList<WallpaperItem> items = tinydb.loadStickers("fav", WallpaperItem.class);
        Iterator<WallpaperItem> it = items.iterator();
        while (it.hasNext()) {
            WallpaperItem p = it.next();
            if (p.url.equalsIgnoreCase(url)) {
                it.remove();
                saveFav(items, tinydb);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites the stored "fav" list with the given list.
     */
    public void saveFav(ArrayList<WallpaperItem> list, PrefsListStore pls) {
        pls.saveStickers("fav", list);
    }

    /**
     * Loads the blurred thumbnail into the thumb view and then starts the full image. onLoadFailed
     * also starts the full image, so a missing or broken thumbnail never blocks the main load.
     */
    public void loadThumbnails(String thumbnail_URL) {
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(thumbnail_URL)
                .apply(getResquestOptionThumbnails())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        thumb.setImageBitmap(resource);
                        LoadNetworkImage(img, progressBar, url, retry);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LoadNetworkImage(img, progressBar, url, retry);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

    }


    /**
     * Both texts get the same fade animation, loaded separately so each view has its own Animation
     * instance.
     */
    public void setAnimationTextView(TextView loadingText, TextView plasewait) {
        loadingText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationfade));
        plasewait.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationfade));
    }

    /**
     * Assigns the fields that the loading branch of showDialogProgress applies to its two text
     * views.
     */
    public void setupFonts() {
        goodTimeFont = Typeface.createFromAsset(getAssets(), "fonts/Newtown_Italic.ttf");
        turboeFont = Typeface.createFromAsset(getAssets(), "fonts/Streamster.ttf");
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    public void attachBaseContext(Context newbase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newbase));
    }


    /**
     * Dismissing the dialog here keeps an open sheet from leaking the destroyed activity's window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Saves the bitmap as a PNG named "retro<current millis>.png" in the Pictures subfolder. On
     * Android Q and later it goes through MediaStore; on older versions it writes a file directly
     * and triggers a media scan.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImage extends AsyncTask<Bitmap, Void, String> {

        @SuppressLint("CheckResult")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the non-cancelable loading sheet on the UI thread before the background write
            // starts.
            showDialogProgress(false, "SAVING WALLPAPER");
        }

        @Override
        public String doInBackground(final Bitmap... params) {
            final Bitmap bitmapStore = params[0];
            // Millis give each save its own name. For example, millis 12345 gives
            // "retro12345.png".
            String imageFileName = "retro" + System.currentTimeMillis() + ".png";
            String savedImagePath = null;
            OutputStream fos = null;

            // From Android Q on, the file is written through MediaStore into
            // Pictures/rallador_wallpapers. Older versions write straight to the public Pictures
            // directory.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/rallador_wallpapers");
                // IS_PENDING 1 keeps the new row hidden from other apps until the bytes are
                // written and the flag is cleared below.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                if (imageUri != null) {
                    // try-with-resources closes the file descriptor even if compress or flush
                    // throws. PNG ignores the quality value of 100 because the format is lossless.
                    try (ParcelFileDescriptor pdf = resolver.openFileDescriptor(imageUri, "w", null)) {
                        if (pdf != null) {
                            fos = new FileOutputStream(pdf.getFileDescriptor());
                            bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Clearing first means the update changes only IS_PENDING, which publishes the
                // finished image.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                if (imageUri != null)
                    resolver.update(imageUri, contentValues, null, null);

            } else {
                // Before Q the file goes straight into the public Pictures directory; mkdirs runs
                // only when the folder is missing.
                File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/rallador_wallpapers");
                boolean success = true;
                if (!direct.exists()) {
                    success = direct.mkdirs();
                }
                if (success) {
                    File file = new File(direct, imageFileName);
                    savedImagePath = file.getAbsolutePath();
                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    galleryAddPic(savedImagePath);
                }
                // fos is still null here if the folder or stream could not be created. Whatever
                // compress throws in that case lands in the catch below.
                try {
                    bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // savedImagePath is set only on the pre-Q branch, so on Q and later this task returns
            // null.
            dialog.dismiss();
            return savedImagePath;
        }

        @Override
        public void onPostExecute(String savedImagePath) {
            super.onPostExecute(savedImagePath);
            // The toast and ad appear whatever the outcome, because failures above are only
            // logged.
            Toast.makeText(getApplicationContext(), "PICTURE SAVED", Toast.LENGTH_SHORT).show();
            showAds();
            dialog.dismiss();
        }
    }


    /**
     * Writes the bitmap to a fixed tmp.png in app-specific storage, then offers it through an
     * ACTION_ATTACH_DATA chooser titled "Set As :". The chosen app can use it as a wallpaper. This
     * task has no onPostExecute, so the dialog is dismissed inside doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImageforsetaswallpaper extends AsyncTask<Bitmap, Void, String> {

        @SuppressLint("CheckResult")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(false, "SETTING WALLPAPER");
        }

        @Override
        public String doInBackground(final Bitmap... params) {
            final Bitmap bitmapStore = params[0];
            String savedImagePath = null;
            File file = null;

            // SAVE BITMAP TO APP FILES //
            File direct = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "rallador_wallpapers");
            boolean success = true;
            if (!direct.exists()) {
                success = direct.mkdirs();
            }
            if (success) {
                // The fixed name means each use overwrites the previous temporary image.
                file = new File(direct, "tmp.png");
                savedImagePath = file.getAbsolutePath();
                try {
                    OutputStream fos = new FileOutputStream(file);
                    bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                galleryAddPic(savedImagePath);
                dialog.dismiss();
            }
            // SAVE BITMAP TO APP FILES //


            // SEND TO ANOTHER APP //
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // The extension after the last '.' selects the MIME type. For example, ".../tmp.png"
            // gives "png", which maps to "image/png".
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(savedImagePath.substring(savedImagePath.lastIndexOf('.') + 1));

            Uri screenshotUri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
            intent.setDataAndType(screenshotUri, mimeType);
            intent.putExtra("mimeType", mimeType);
            // These flags let the receiving app open the content uri with the permissions granted
            // for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, screenshotUri);
            startActivity(Intent.createChooser(intent, "Set As :"));
            // SEND TO ANOTHER APP //

            return savedImagePath;
        }

    }

    /**
     * Saves the bitmap the same way as saveImage, but under "retroparallax<millis>.png". It then
     * finds the saved file's path, stores it in the "pref_key" preferences under "img_path", and
     * opens the system live wallpaper picker for LiveWallpaperService.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImageParallax extends AsyncTask<Bitmap, Void, String> {

        @SuppressLint("CheckResult")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(false, "SETTING WALLPAPER");
        }

        @Override
        public String doInBackground(final Bitmap... params) {
            final Bitmap bitmapStore = params[0];
            String savedImagePath = null;
            // Kept in the field instead of a local, so onPostExecute can match the MediaStore row
            // by display name.
            imageFileName = "retroparallax" + System.currentTimeMillis() + ".png";
            OutputStream fos = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/rallador_wallpapers");
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                if (imageUri != null) {
                    try (ParcelFileDescriptor pdf = resolver.openFileDescriptor(imageUri, "w", null)) {
                        if (pdf != null) {
                            fos = new FileOutputStream(pdf.getFileDescriptor());
                            bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                if (imageUri != null)
                    resolver.update(imageUri, contentValues, null, null);

            } else {
                File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/rallador_wallpapers");
                boolean success = true;
                if (!direct.exists()) {
                    success = direct.mkdirs();
                }
                if (success) {
                    File file = new File(direct, imageFileName);
                    savedImagePath = file.getAbsolutePath();
                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    galleryAddPic(savedImagePath);
                }
                try {
                    bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            dialog.dismiss();
            return savedImagePath;
        }

        @Override
        public void onPostExecute(String savedImagePath) {
            super.onPostExecute(savedImagePath);
            SharedPreferences settings = getSharedPreferences("pref_key", 0); // 0 - for private mode
            SharedPreferences.Editor editor = settings.edit();
            String path;
            // On Q and later savedImagePath is null. The path is recovered instead by listing
            // every image row, matching the display name to imageFileName and reading that row's
            // DATA column.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // look up the saved image among the MediaStore images to get its file path
                ArrayList<PhotoItem> photos = new ArrayList<>();
                // Each row's _ID is appended to the images uri. For example, id 42 gives
                // EXTERNAL_CONTENT_URI/42, which getFileName can then query.
                if (mCursor == null) {
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

                    if (cursor != null) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            Long Columnid = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Columnid);
                            PhotoItem photoItem = new PhotoItem();
                            photoItem.uri = uri;
                            photos.add(photoItem);
                        }
                        cursor.close();
                    }
                }
                ArrayList<PhotoItem> arra = getArraysPhotos(photos);

                // With no match, the method returns before storing a path or opening the picker.
                // The dialog was already dismissed in doInBackground.
                if (arra.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Sorry, the wallpaper could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                path = getRealPathFromURI(arra.get(0).uri);
            } else {
                path = savedImagePath;
            }

            // apply writes to disk asynchronously, but the new value is visible at once to readers
            // of the same preferences in this process.
            editor.putString("img_path", path); // Storing string
            editor.apply(); // commit changes

            // getWallpaperInfo returns null when the current wallpaper is a static image rather
            // than a live one.
            WallpaperInfo info = WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo();

            Intent intent;
            // When the active live wallpaper belongs to this app's package, the wallpaper is
            // cleared first. Both branches then build the same picker intent naming
            // LiveWallpaperService.
            if (info != null && info.getPackageName().equals(getApplicationContext().getPackageName())) {
                // Live wallpaper already set.
                // clear current wallpaper
                WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(getApplicationContext());

                try {
                    // clear can throw IOException; the failure is only logged and the picker still
                    // opens.
                    myWallpaperManager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                ComponentName componentName = new ComponentName(getApplicationContext(), LiveWallpaperService.class);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            } else {
                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                ComponentName componentName = new ComponentName(getApplicationContext(), LiveWallpaperService.class);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            }
            // Devices with no activity for ACTION_CHANGE_LIVE_WALLPAPER throw
            // ActivityNotFoundException, which is turned into a toast.
            try {
                startActivityForResult(intent, SET_LIVE_WALL_REQUEST);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Sorry your device does not support Live Wallpaper", Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class sharewallpaper extends AsyncTask<Bitmap, Void, String> {


        @SuppressLint("CheckResult")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(false, "SHARING WALLPAPER");
        }

        @Override
        public String doInBackground(final Bitmap... params) {
            final Bitmap bitmapStore = params[0];

            // The fixed name means each share overwrites the previous cached file.
            File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
            try {
                FileOutputStream stream = new FileOutputStream(cachePath);
                bitmapStore.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
            } catch (IOException e) {
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                final ContentResolver contentResolver = getApplicationContext().getContentResolver();

                // insertImage adds a new gallery entry on each share and returns its uri as a
                // string, or null on failure. A null result falls back to a FileProvider uri for
                // the cache file.
                final String url1 = MediaStore.Images.Media.insertImage(contentResolver, bitmapStore, "toshare", "share");

                intent.putExtra(Intent.EXTRA_STREAM, url1 != null ? Uri.parse(url1) : FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", cachePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");

                // Errors from starting the chooser are swallowed, so onPostExecute still runs its
                // toast and ad.
                try {
                    startActivity(Intent.createChooser(intent, "Share photo"));
                } catch (Exception shareDidntHappen) {
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", cachePath) : Uri.parse("file://" + cachePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(intent, "Share photo"));
                } catch (Exception shareDidntHappen) {
                }
            }
            // There is no path to report; onPostExecute does not use its argument.
            return null;
        }

        @Override
        public void onPostExecute(String imagePath) {

            super.onPostExecute(imagePath);
            Toast.makeText(getApplicationContext(), "Go to share it !", Toast.LENGTH_SHORT).show();
            showAds();
            dialog.dismiss();
        }

    }

}
