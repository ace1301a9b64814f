/*
 * Shows one animated live wallpaper full screen. A blurred bitmap thumbnail is fetched first, and
 * once it arrives or fails, the full GIF is loaded into the main image. A successful load reveals
 * the button bars, and a failed one shows a retry button. The url and name come from the launching
 * intent. A favorite toggle keeps the url in a list stored under the favLive key, and the clicked
 * flag mirrors whether it is there. The set button shows an interstitial ad if one is ready and
 * starts a background download of the GIF, which is then passed to a media scan.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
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

import app.rallador.models.WallpaperItem;
import app.sticker.MediaScanTask;
import app.sticker.PrefsListStore;
import com.bumptech.glide.request.target.CustomTarget;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import maa.rallador_vaporwave_wallpapers.R;

public class LiveWallpapersView extends AppCompatActivity {
    public String url;
    public String name;
    public ImageView img, back, fav, setas,thumb;
    public TextView progress;
    public TextView artist;
    public ProgressBar progressBar;
    public ImageView retry;
    /**
     * True while the current url is in the favLive list. It is set from the stored list in
     * onCreate and flipped by each fav tap, which decides whether the next tap adds or removes.
     */
    public boolean clicked;
    public PrefsListStore tinydb;
    /**
     * Activity reference used as the context for the media scan started from the inner download
     * task.
     */
    public final AppCompatActivity that = this;
    public InterstitialAd mInterstitialAd;
    public static final int SET_LIVE_WALL_REQUEST = 553;
    public RelativeLayout layout_buttons_top;
    public LinearLayout layout_buttons_bottom;
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpapers_view);
        // Both extras are read as serializable Strings. name must be non-null because isEmpty is
        // called on it below, and url feeds every load, favorite lookup and download.
        url = (String) getIntent().getSerializableExtra("url");
        name = (String) getIntent().getSerializableExtra("name");
        thumb=findViewById(R.id.thumb);
        img = findViewById(R.id.imageSelectTo);
        back = findViewById(R.id.back);
        retry = findViewById(R.id.retry);
        progressBar=findViewById(R.id.progressbar);
        layout_buttons_bottom = findViewById(R.id.bottom);
        layout_buttons_top = findViewById(R.id.top);


        // Finishes on the first touch event that reaches the back view rather than waiting for a
        // click. Returning false leaves the event unconsumed.
        back.setOnTouchListener((v, event) -> {
            finish();
            return false;
        });
        // One interstitial is loaded up front and, through the listener, reloaded each time one is
        // closed, so showAds has a new ad for the next set tap.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        retry.setOnClickListener(v -> {
            // Acts only while the main image has no drawable, that is, while the GIF has not
            // loaded. It swaps the retry button back to the spinner until the Glide listener
            // reports again.
            if (img.getDrawable() == null) {
                    getBitmapOnFullScreen();
                    retry.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
            }
        });
        artist = findViewById(R.id.theme_name);
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        // An empty name shows Unknown, and any other becomes BY followed by the name, e.g. BY Neo.
        artist.setText(!name.isEmpty() ? "BY " + name : "Unknown");

        retry.setVisibility(View.GONE);
        // Starts the chained load: thumbnail first, then the full GIF from its callbacks. Retry
        // stays hidden until the GIF fails.
        loadThumbnails(url);

        tinydb = new PrefsListStore(getApplicationContext());
        fav = findViewById(R.id.fav);
        // The starting favorite state comes from the stored list, matched case-insensitively by
        // url.
        clicked = (alreadyExist(url, tinydb));
        if (clicked) {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.love));
        } else {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.add));
        }
        fav.setOnClickListener(v -> {
            // Adding appends a new entry, and removing deletes stored entries whose url matches.
            // The icon and the flag change together, so the next tap does the opposite.
            if (!(clicked)) {
                WriteInShared(name, url, tinydb);
                clicked = true;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.love));
            } else {
                removeFromArrayList(url, tinydb);
                clicked = false;
                fav.setImageDrawable(getResources().getDrawable(R.drawable.add));
            }

        });

        setas = findViewById(R.id.set);
        setas.setOnClickListener(v -> {
            showAds();
            // The ad is shown only if loaded, and the download starts either way. Each tap builds
            // a new task because an AsyncTask instance can execute only once.
            new saveImage().execute(url);
        });
    }

    /**
     * Reads and writes the favLive list through its own store built from the application context.
     * It copies the loaded items into a new list, appends one item with this url and name, and
     * saves the whole list back. No duplicate check is made here; the clicked flag decides when
     * this is called.
     */
    public void WriteInShared(String name, String url, PrefsListStore tinydb) {
        PrefsListStore tinydb2 = new PrefsListStore(getApplicationContext());
        ArrayList<WallpaperItem> arrayList = tinydb2.loadStickers("favLive", WallpaperItem.class);
        ArrayList<WallpaperItem> arrayList1 = new ArrayList<>();
        for (WallpaperItem item : arrayList) {
            arrayList1.add(item);
        }
        WallpaperItem item = new WallpaperItem();
        item.url = url;
        item.name = name;
        arrayList1.add(item);
        tinydb2.saveStickers("favLive", arrayList1);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();


    }

    /**
     * Linear scan over the stored favorites that skips entries with a null url. The first
     * case-insensitive match returns true, so an empty list gives false.
     */
    public boolean alreadyExist(String url, PrefsListStore tinydb) {
        ArrayList<WallpaperItem> arrayList = tinydb.loadStickers("favLive", WallpaperItem.class);
        for (int i = 0; i < arrayList.size(); i++) {
            if ((arrayList.get(i).url != null) && (arrayList.get(i).url.equalsIgnoreCase(url))) {
                return true;
            }
        }
        return false;
    }

    public void removeFromArrayList(String url, PrefsListStore tinydb) {
        ArrayList<WallpaperItem> arrayList = tinydb.loadStickers("favLive", WallpaperItem.class);
        for (int i = 0; i < arrayList.size(); i++) {
            if ((arrayList.get(i).url != null) && (arrayList.get(i).url.equalsIgnoreCase(url))) {
                // Each match is removed from the loaded list, and the list is saved at once, so
                // the stored copy reflects every removal made so far.
                arrayList.remove(i);
                saveFav(arrayList, tinydb);
            }
        }
        // The toast appears whether or not a match was found.
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();
    }


    /**
     * Does nothing when no ad has loaded yet; callers go on either way.
     */
    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }




    @SuppressLint("CheckResult")
    private void getBitmapOnFullScreen() {
        // Reloads the full GIF for the retry button, going through the same listener as the first
        // load.
        LoadNetworkImage(img, progressBar, url,retry);
    }

    @SuppressLint("CheckResult")
    public void LoadNetworkImage(ImageView image, ProgressBar progressBar, String path, ImageView retry) {

        // Loads the url field as a GIF into the given view with DiskCacheStrategy.ALL, so both the
        // downloaded data and the decoded result are cached on disk.
        Glide.with(getApplicationContext())
                .asGif()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener( new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // On failure the spinner gives way to the retry button. Returning false
                        // lets Glide still apply its own error handling to the target.
                        retry.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                       // On success the spinner and retry button are hidden and both button bars
                       // become visible. Returning false lets Glide go on to set the GIF into the
                       // image view.
                       progressBar.setVisibility(View.GONE);
                       retry.setVisibility(View.GONE);
                       layout_buttons_top.setVisibility(View.VISIBLE);
                       layout_buttons_bottom.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(image);

    }

    @Override
    public void attachBaseContext(Context base) {

        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private RequestOptions getResquestOptionThumbnails() {
        // Thumbnail options are disk-cached, high priority and center-cropped, then given a blur
        // of radius 30 at sampling 1, which means no downscaling before blurring.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).centerCrop();
        options.transform(new BlurTransformation(30, 1));
        return options;
    }
    /**
     * Loads the url as a bitmap into a custom target that puts it in the thumb view. Both the
     * success and failure callbacks then start the full GIF load, so the GIF request waits for the
     * thumbnail outcome.
     */
    public void loadThumbnails(String url) {
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(url)
                .apply(getResquestOptionThumbnails())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                     thumb.setImageBitmap(resource);
                     // Chained here so the full image only starts loading after a thumbnail has
                     // arrived, or failed (below).
                     LoadNetworkImage(img,progressBar,LiveWallpapersView.this.url,retry);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LoadNetworkImage(img, progressBar, LiveWallpapersView.this.url, retry);
                    }


                    // Left empty, so a cleared request leaves the thumb view showing whatever
                    // bitmap it already had.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Overwrites the whole favLive entry with the given list.
     */
    public void saveFav(ArrayList<WallpaperItem> arrayList, PrefsListStore tinydb) {
        tinydb.saveStickers("favLive", arrayList);
    }

    /**
     * Downloads the GIF at the given url to the app's external cache folder off the main thread.
     * It shows a percentage in the progress text and returns the saved path, or null.
     */
    @SuppressLint("StaticFieldLeak")
    public class saveImage extends AsyncTask<String, Void, String> {

        /**
         * Bytes written so far, kept as a field so the posted runnables can read it when they run.
         */
        public long total = 0;


        @SuppressLint("CheckResult")
        public void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        public String doInBackground(String... f_url) {
            // A millisecond timestamp in the name gives saves made at different milliseconds
            // separate files.
            String fileName = "LiveWallpaper" + System.currentTimeMillis() + ".gif";
            // The folder is external storage plus Android/data/, the package name and /cache/,
            // built at run time.
            File path = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + LiveWallpapersView.this.getPackageName() + "/cache/");
            boolean result = true;
            // The folder is created only when it is missing. If mkdirs fails, result is false and
            // the task returns null without downloading.
            if (!path.exists()) {
                result = path.mkdirs();
            }
            if (result) {
                int count;
                File file = new File(path, fileName);
                String imagePath = file.getAbsolutePath();

                try {
                    URL url = new URL(f_url[0]);
                    URLConnection conection = url.openConnection();
                    // This connection supplies the content length, which is -1 when the server
                    // sends none. The bytes are then read from a stream opened on the URL.
                    conection.connect();
                    // this will be useful so that you can show a tipical 0-100%
                    // progress bar
                    lenghtOfFile = conection.getContentLength();


                    // download the file
                    InputStream input = new BufferedInputStream(url
                            .openStream());
                    OutputStream output = new FileOutputStream(file);

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte data[] = new byte[1024];


                    while ((count = input.read(data)) != -1) {
                        // Each chunk posts a UI update, and the runnable reads total and the
                        // length when it runs, not when it is posted.
                        total += count;
                        // publishing the progress....

                        LiveWallpapersView.this.runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                // An unknown or zero length shows no percent, which also avoids
                                // dividing by zero.
                                if (lenghtOfFile <= 0) return;
                                // total is a long, so total * 100 is computed in long arithmetic;
                                // e.g. 51200 of 204800 bytes gives 25%.
                                progress.setText((int) ((total * 100) / lenghtOfFile) + "%");
                            }
                        });
                        // writing data to file
                        output.write(data, 0, count);
                    }


                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during connect, read or write returns null, so onPostExecute
                    // treats it like a failed mkdirs.
                    return null;
                }
                // The path is returned only for a finished download.
                return imagePath;
            }
            return null;
        }


        public void onPostExecute(String file_url) {
            // Runs on the UI thread, so it can change the progress view directly.
            super.onPostExecute(file_url);

            // Null covers both a failed folder creation and a download exception; the progress
            // text is hidden and no scan starts.
            if (file_url == null) {
                progress.setVisibility(View.GONE);
                return;
            }
            // Hands the saved file to the media scan; a null path from a failed mkdirs throws
            // here, so it stops above.
            new MediaScanTask(that).execute(Uri.fromFile(new File(file_url)));
            progress.setVisibility(View.GONE);
        }

        /**
         * Content length from the connection, written in doInBackground and read by the runnables
         * posted from it.
         */
        public int lenghtOfFile;
    }
}
