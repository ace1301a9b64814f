/*
 * Lets the user tune how a previously chosen GIF will look as a live wallpaper, then save those
 * settings and open the system live-wallpaper preview. The GIF's URI comes from the "path" value
 * in the "prefs" preferences and is shown in a GifImageView inside gifWrapper. Rotation, zoom,
 * playback speed and background colour are changed from buttons, from a ChromaDialog picker or
 * from swatches that Palette extracts asynchronously. All of these write into the shared gifHelper
 * fields (scale, speed, backgroundColor, bounds, uri). The save paths call setupGif and then
 * saveWallpaper on that helper, so it must be created in onCreate before any listener or resize
 * runs. An interstitial ad is loaded on creation and shown, if ready, before each save action.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.kunzisoft.androidclearchroma.ChromaDialog;
import com.kunzisoft.androidclearchroma.IndicatorMode;
import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorChangedListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.wallpaper.gif.GifHelper;
import app.wallpaper.gif.SuggestedColorClickListener;
import app.wallpaper.gif.WallpaperUtils;

import app.wallpaper.task.SetAsWallpaperTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import maa.rallador_vaporwave_wallpapers.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnColorChangedListener so that the ChromaDialog opened from the colour preview
 * reports the chosen colour back through onColorChanged.
 */
public class Settings extends AppCompatActivity implements OnColorChangedListener {

    public ImageView sizePlus,backButton;
    public ImageButton sizeMinus;
    public ImageView speedMinus, speedPlus,rotateButton;
    /**
     * Kept so anonymous listeners can pass the activity to SetAsWallpaperTask without qualifying
     * this.
     */
    public final AppCompatActivity activity=this;

    /**
     * Zoom factors the size buttons step through. scaleIndex starts at 2, which points at 1f, and
     * the array ends cap the range at 0.25x and 4x.
     */
    public final float[] scaleSteps = { 0.25f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f };
    /**
     * Playback multipliers for the speed buttons. speedIndex 2 also points at 1f. For example, two
     * speedMinus clicks move the index 2→1→0, giving 0.5f and then 0.25f, and a third click is
     * ignored.
     */
    public final float[] speedSteps = { 0.25f, 0.5f, 1f, 1.5f, 2f, 3f, 4f };

    /**
     * Degrees applied to gifView. It is changed only in 45-degree steps and wrapped, so it stays
     * between 0 and 315.
     */
    public int rotation = 0;
    public int scaleIndex = 2;
    public int speedIndex = 2;

    public CircleImageView colorPreview;

    public RecyclerView colorRecycler;
    public SuggestedColorAdapter colorAdapter;
    public Button zoomButton;

    public LinearLayout gifWrapper;
    public GifImageView gifView;
    public GifHelper gifHelper;

    public ArrayList<Integer> suggestedColors=new ArrayList<>();

    /**
     * Shows each suggested colour as a circular swatch in the horizontal recycler. Its list is the
     * same ArrayList object as suggestedColors, so colours that PaletteListener appends appear
     * once the adapter is notified.
     */
    public class SuggestedColorAdapter extends RecyclerView.Adapter {
        public ArrayList<Integer> colors;
        public SuggestedColorAdapter(ArrayList<Integer> colors){
            this.colors=colors;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_color_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ColorViewHolder colorViewHolder=(ColorViewHolder)holder;
            // Each item's colour is an ARGB int drawn as a solid ColorDrawable inside the circular
            // image.
            colorViewHolder.swatch.setImageDrawable(new ColorDrawable(colors.get(position)));
            // SuggestedColorClickListener receives this adapter and the bound position, and
            // handles what happens when a swatch is tapped.
            colorViewHolder.swatch.setOnClickListener(new SuggestedColorClickListener(this,position));

        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        /**
         * Caches the swatch lookup so binding does not search the item layout again.
         */
        public class ColorViewHolder extends RecyclerView.ViewHolder{
            public CircleImageView swatch;
            public ColorViewHolder(View itemView) {
                super(itemView);
                swatch=itemView.findViewById(R.id.suggested);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a picked color back in the "color" extra; 553 means a live
        // wallpaper was applied, so the file from WallpaperUtils.getGifFile is copied to "currentlivewall.gif" in the
        // app's files directory.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            // A result without extras leaves the colour as it was.
            if (b == null) {
                return;
            }
            if(b!=null)
                colorPreview.setImageDrawable(new ColorDrawable(b.getInt("color")));
            // The same "color" extra updates the preview circle, the wrapper background and
            // gifHelper.backgroundColor, which keeps all three in step just as onColorChanged
            // does.
            gifWrapper.setBackgroundColor(b.getInt("color"));
            gifHelper.backgroundColor=b.getInt("color");
        }
        else {
            if (requestCode == 553 && resultCode == RESULT_OK) {
                try {
                    File src = WallpaperUtils.getGifFile(getApplicationContext());
                    Context cw = getApplicationContext();
                    File dest = new File(cw.getFilesDir(), "currentlivewall.gif");
                    WallpaperUtils.copyFile(src,dest);
                    Toast.makeText(getApplicationContext(),"Done !",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Sorry, the wallpaper could not be copied",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sizePlus = findViewById(R.id.size_plus);
        sizeMinus = findViewById(R.id.size_minus);
        speedMinus = (ImageView) findViewById(R.id.speed_minus);
        speedPlus = (ImageView) findViewById(R.id.speed_plus);
        rotateButton=findViewById(R.id.rotate);
        colorPreview = findViewById(R.id.imageView2);
        colorRecycler = findViewById(R.id.recycle);
        zoomButton = findViewById(R.id.zoomit);

        TextView bgText = findViewById(R.id.bgtxt);
        TextView sbText = findViewById(R.id.sbtxt);

        backButton=findViewById(R.id.back);
        // The ad is requested up front so that showAds, called by the zoom and set-as buttons, has
        // a loaded ad to show. isLoaded stays false until the request finishes.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next ad once the current one is dismissed
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.this.finish();
            }
        });
        // A horizontal layout is used so the palette swatches sit in a single row.
        LinearLayoutManager layout = new LinearLayoutManager(getApplicationContext());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layout);
        // The adapter is bound to suggestedColors while it is still empty. PaletteListener fills
        // it later.
        colorAdapter = new SuggestedColorAdapter(suggestedColors);
        colorRecycler.setAdapter(colorAdapter);

        // gifHelper has to exist before resizeGifContainer and every button listener, because they
        // all read or write its scale, speed, bounds and colour.
        gifHelper=new GifHelper();
        gifHelper.init(this);

        gifWrapper = findViewById(R.id.gif_wrapper);

        // Sets the minimum height of the preview container: the larger of a third of the screen
        // height and the current 100. On a 1920-pixel-tall screen this gives 640.
        maxHeight = Math.max(getScreenRect().height() / 3, maxHeight);

        // Default background until the user picks a colour through the dialog, a swatch or an
        // activity result.
        gifHelper.backgroundColor= ContextCompat.getColor(this, R.color.blue_light);

        colorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens on black, in RGB mode with decimal indicators, whatever
                // the current background is. The pick comes back through onColorChanged.
                int color = Color.BLACK;
                ColorMode colorMode = ColorMode.RGB;
                IndicatorMode indicatorMode = IndicatorMode.DECIMAL;

                ChromaDialog dialog = new ChromaDialog();
                final Bundle args = new Bundle();
                args.putInt("arg_initial_color", color);
                args.putInt("arg_color_mode", colorMode.ordinal());
                args.putInt("arg_indicator_mode", indicatorMode.ordinal());
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 45 degrees and wraps at a full turn: 315 + 45 = 360, which becomes 0.
                rotation+=45;
                if (rotation >= 360) {
                    rotation -= 360;
                }
                gifView.setRotation(rotation);
            }
        });
        sizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing at index 0 (0.25x). Otherwise it resizes the container first, then,
                // when a preview view exists, recomputes gifHelper's geometry for the new scale
                // against the full screen size.
                if(scaleIndex>0) {
                    scaleIndex--;
                    gifHelper.scale=scaleSteps[scaleIndex];
                    resizeGifContainer(gifWrapper,gifView,gifHelper.scale);
                    if (gifView != null) {
                        Rect rect = getScreenRect();
                        gifHelper.setupGif(gifHelper.getBounds(Settings.this, gifView.getDrawable()),gifHelper.scale, rect.width(), rect.height());
                    }
                }
            }
        });
        sizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors sizeMinus with an upper cap at index 8 (4x), so a click at 4x changes
                // nothing.
                if(scaleIndex<scaleSteps.length-1) {
                    scaleIndex++;
                    gifHelper.scale=scaleSteps[scaleIndex];
                    resizeGifContainer(gifWrapper,gifView,gifHelper.scale);
                    if (gifView != null) {
                        Rect rect = getScreenRect();
                        gifHelper.setupGif(gifHelper.getBounds(Settings.this, gifView.getDrawable()),gifHelper.scale, rect.width(), rect.height());
                    }
                }
            }
        });
        speedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(speedIndex>0) {
                    speedIndex--;
                    gifHelper.speed=speedSteps[speedIndex];
                    // The speed is stored and applied only when the drawable is a GifDrawable;
                    // otherwise only the in-memory speed changes.
                    if (gifView != null && gifView.getDrawable() instanceof GifDrawable) {
                        SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                        editor.putFloat("speed", gifHelper.speed);
                        editor.apply();
                        ((GifDrawable) gifView.getDrawable()).setSpeed(gifHelper.speed);
                    }
                }
            }
        });
        speedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as speedMinus but upward, capped at index 6 (4x). The new speed is saved to
                // "prefs" under "speed" only when a GifDrawable is showing.
                if(speedIndex<speedSteps.length-1) {
                    speedIndex++;
                    gifHelper.speed=speedSteps[speedIndex];
                    if (gifView != null && gifView.getDrawable() instanceof GifDrawable) {
                        SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                        editor.putFloat("speed", gifHelper.speed);
                        editor.apply();
                        ((GifDrawable) gifView.getDrawable()).setSpeed(gifHelper.speed);
                    }
                }
            }
        });



        // The GIF to preview is the "path" string saved in the private "prefs" preferences.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
        gifHelper.uri = Uri.parse(pref.getString("path", ""));

        if (gifHelper.uri == null) {
            findSpeedBar();
        }else if(gifHelper.isValidUri(this, gifHelper.uri)){
            gifView = new GifImageView(this);
            // The view is attached to the wrapper before setupScreenGif gives it a URI and centred
            // layout params.
            gifWrapper.addView(gifView);
            setupScreenGif(gifHelper.uri);
            findSpeedBar();
            try {
                // The same URI is decoded as a still Bitmap for Palette. An IOException here only
                // means no suggested colours appear, while the GIF preview stays.
                if(MediaStore.Images.Media.getBitmap(this.getContentResolver(),gifHelper.uri)!=null)
                    generatePalette(MediaStore.Images.Media.getBitmap(this.getContentResolver(), gifHelper.uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not a GIF was loaded. With no drawable, the wrapper just takes
        // maxHeight.
        resizeGifContainer(gifWrapper, gifView, gifHelper.scale);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current settings, opens the system live-wallpaper preview for
                // KosiTVGifWallpaperService unless WallpaperUtils.liveWallpaperBlocked is set, and
                // then closes. setupGif runs first so the saved geometry matches the current scale
                // and screen size.
                showAds();
                if (gifView != null  && gifView.getDrawable() != null) {
                    Rect rect = getScreenRect();
                    gifHelper.setupGif(gifHelper.getBounds(Settings.this, gifView.getDrawable()), gifHelper.scale, rect.width(), rect.height());
                }
                gifHelper.saveWallpaper(Settings.this);
                if (!WallpaperUtils.liveWallpaperBlocked) {
                    Intent wallpaperChooser = new Intent();
                    wallpaperChooser.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    wallpaperChooser.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(Settings.this, KosiTVGifWallpaperService.class));
                    try {
                        startActivity(wallpaperChooser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Settings.this.finish();
            }
        });
        Button setAsButton=findViewById(R.id.setas);
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds();
                // Hands the stored GIF URI to SetAsWallpaperTask. Unlike the zoom button, this
                // path neither saves gifHelper settings nor finishes the activity.
                new SetAsWallpaperTask(activity).execute(gifHelper.uri);
            }
        });
    }

    /**
     * Created and first loaded in onCreate, then reloaded by its listener each time a shown ad is
     * closed.
     */
    public InterstitialAd interstitialAd;

    /**
     * Shows the interstitial only if a load has completed, so a click before then simply goes
     * ahead without an ad.
     */
    public void showAds() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }
    /**
     * Reads the default display's metrics. The rect starts at 0,0, so its width and height are the
     * screen size in pixels, which the scale and save paths pass to setupGif.
     */
    public final Rect getScreenRect() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Palette works off the main thread and delivers its result to PaletteListener.onGenerated.
     */
    public void generatePalette(Bitmap bitmap) {
        Palette.generateAsync(bitmap, new PaletteListener());
    }

    public class PaletteListener implements Palette.PaletteAsyncListener {

        @Override
        public void onGenerated(Palette palette) {
            Palette.Swatch dominantSwatch = palette.getDominantSwatch();
            Palette.Swatch vibrantSwatch = palette.getSwatchForTarget(Target.VIBRANT);
            Palette.Swatch darkvibrantSwatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
            Palette.Swatch lightvibrantSwatch=palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
            Palette.Swatch mutedSwatch = palette.getSwatchForTarget(Target.MUTED);
            Palette.Swatch darkmutedSwatch = palette.getSwatchForTarget(Target.DARK_MUTED);

            if (dominantSwatch != null)
                suggestedColors.add(dominantSwatch.getRgb());
            if (vibrantSwatch != null)
                suggestedColors.add(vibrantSwatch.getRgb());
            if (darkvibrantSwatch != null)
                suggestedColors.add(darkvibrantSwatch.getRgb());
            if (lightvibrantSwatch != null)
                suggestedColors.add(lightvibrantSwatch.getRgb());
            if (mutedSwatch != null)
                suggestedColors.add(mutedSwatch.getRgb());
            if (darkmutedSwatch != null)
                suggestedColors.add(darkmutedSwatch.getRgb());


            // Points the adapter at the filled list, notifies it and sets it on the recycler again
            // so the new swatches are drawn.
            colorAdapter.colors = suggestedColors;
            colorAdapter.notifyDataSetChanged();
            colorRecycler.setAdapter(colorAdapter);
        }
    }

    /**
     * Sets the container height to the larger of maxHeight and the scaled GIF height, and sizes
     * the GIF view to exactly bounds times scale. For example, bounds of 400x300 with maxHeight
     * 640 give a 640-high container at scale 2 (600 < 640), and a 1200x900 view in a 900-high
     * container at scale 3.
     */
    public final void resizeGifContainer(LinearLayout container, GifImageView gif, float scale) {
        if (container != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            if (gif != null && gif.getDrawable() != null) {
                // Overwrites gifHelper.bounds with the drawable's bounds, so later reads of the
                // helper see the current image size.
                this.gifHelper.bounds.set(this.gifHelper.getBounds(this, gif.getDrawable()));
                if (this.gifHelper.bounds.height() * scale < ((float) this.maxHeight)) {
                    layoutParams.height = this.maxHeight + 0;
                } else {
                    layoutParams.height = ((int) (((float) this.gifHelper.bounds.height()) * scale)) + 0;
                }
                gif.getLayoutParams().width = (int) (((float) this.gifHelper.bounds.width()) * scale);
                gif.getLayoutParams().height = (int) (((float) this.gifHelper.bounds.height()) * scale);
                // The view's own layout params are changed in place, so requestLayout is needed
                // for the new size to take effect.
                gif.requestLayout();
                return;
            }
            // Without a view or drawable, the container falls back to maxHeight and nothing else
            // is touched.
            layoutParams.height = this.maxHeight + 0;
        }
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPumpContextWrapper so this activity's view inflation
        // passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    public final void findSpeedBar() {
        findViewById(R.id.sb_Speed);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Settings.this.finish();
    }

    @Override
    public void onColorChanged(int color) {
        gifHelper.backgroundColor = color;
        colorPreview.setImageDrawable(new ColorDrawable(color));
        gifWrapper.setBackgroundColor(color);
    }

    /**
     * Loads the URI into the preview and centres it at wrap-content width and full wrapper height.
     * resizeGifContainer later overwrites the width and height in these same params with the
     * scaled bounds.
     */
    private void setupScreenGif(Uri gifUri) {
        if (gifView != null && gifUri != null) {
            gifView.setImageURI(gifUri);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            gifView.setLayoutParams(params);
        }
    }

    /**
     * Floor, in pixels, for the preview container height. It is 100 until onCreate raises it to a
     * third of the screen height.
     */
    public int maxHeight = 100;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("InlinedApi")
    public void setWallpaper(View view) {
        if (gifView != null && gifView.getDrawable() != null) {
            Rect rect = getScreenRect();
            gifHelper.setupGif(gifHelper.getBounds(Settings.this, gifView.getDrawable()), gifHelper.scale, rect.width(), rect.height());
        }
        gifHelper.saveWallpaper(Settings.this);

        if (!WallpaperUtils.liveWallpaperBlocked) {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(Settings.this, KosiTVGifWallpaperService.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Settings.this.finish();

    }
}
