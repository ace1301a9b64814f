/*
 * Shows a wallpaper editor: a background image loaded from a URL, with three styled text views
 * over it whose captions, image and fonts come from the launching intent. Tapping a text view
 * selects it. The selection fields then drive the arrow, size, font, colour, stroke-width and
 * stroke-style controls, which all act on whichever text was selected last. Colour choices go
 * through a modal picker dialog that applies the colour only on OK. Saving clears the selection
 * borders, gets the storage permission on API 23 and later, then runs SaveImageTask, which shows
 * progress, hands the work to a runnable on the main thread and ends by showing an interstitial ad
 * if one has loaded.
 */
package maa.rallador_vaporwave_wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pedromassango.doubleclick.DoubleClick;
import com.pedromassango.doubleclick.DoubleClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import app.sticker.ShowSavingRunnable;
import app.sticker.FontAdapter;
import app.sticker.FontProvider;
import app.sticker.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.Utils.better_text.MagicTextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * All state lives in public fields shared by the listeners set up in onCreate and by the inner
 * SaveImageTask; the view fields stay null until initViews runs.
 */
public class ImageViewer extends AppCompatActivity {
    public static Bitmap cachedBitmap;
    /**
     * saving is set when the save button is pressed. changingTextColor and changingStrokeColor
     * record which property the colour picker was last opened for, though the dialog itself works
     * from its own parameters.
     */
    public boolean saving,changingTextColor;
    public static String cachedPath;
    public boolean changingStrokeColor;
    public CircleImageView strokeColorButton,textColorButton;
    public String savedPath;
    public SeekBar strokeWidthBar;
    public Dialog colorDialog;
    public LinearLayout strokeStyleLayout;
    public InterstitialAd interstitialAd;
    /**
     * Last colour reported by the picker, and 0 until a colour is picked, which the OK handler
     * treats as no choice. It is not reset when the dialog reopens, so after one pick, a later OK
     * without a new pick reapplies that colour.
     */
    public int selectedColor;

    /**
     * Values read from the launching intent in onCreate: the background and text-image URLs and
     * the three captions.
     */
    public String backgroundUrl,textOne,textTwo,textThree,textImageUrl;
    /**
     * Static accessor that SaveImageTask uses to read the path it returns; it gives savedPath as
     * it stands at call time.
     */
    public static String getSavedPath(ImageViewer imageViewer) {
        return imageViewer.savedPath;
    }

    /**
     * Static accessor that SaveImageTask uses to hide the spinner when saving ends.
     */
    public static ProgressBar getProgressBar(ImageViewer imageViewer) {
        return imageViewer.progressBar;
    }

    public ImageViewer() {
        new ArrayList<>();
    }

    /**
     * Builds and shows a modal colour dialog preset to color. The two flags choose which property
     * of selectedText OK changes, and each caller passes exactly one of them as true. Callers
     * check selectedText for null first, because OK writes to it.
     */
    public final void showColorPicker(int color,final boolean changingTextColor,final boolean changingStrokeColor) {
        colorDialog = new Dialog(ImageViewer.this);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so back or an outside touch cannot close it; only OK or Cancel do.
        colorDialog.setCancelable(false);
        colorDialog.setContentView(R.layout.colorpicker);
        Button okButton = (Button) colorDialog.findViewById(R.id.ok);
        Button cancelButton = (Button) colorDialog.findViewById(R.id.cancel);
        okButton.setText("OK");
        cancelButton.setText("Cancel");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If the activity is finishing, the handler does nothing, so no view is touched
                // during teardown, and the dialog stays open.
                if (!ImageViewer.this.isFinishing()) {
                    // Zero means no colour has been picked yet; that case closes the dialog and
                    // shows a prompt instead of applying anything.
                    if (ImageViewer.this.selectedColor != 0) {
                        ImageViewer.this.colorDialog.dismiss();
                        if (changingTextColor) {
                            ImageViewer.this.selectedText.setTextColor(ImageViewer.this.selectedColor);
                            ImageViewer.this.selectedText.invalidate();
                            // The circle button takes the new colour so it keeps matching the
                            // text.
                            ImageViewer.this.textColorButton.setImageDrawable(new ColorDrawable(ImageViewer.this.selectedColor));
                        }

                        if (changingStrokeColor) {
                            ImageViewer.this.selectedText.setStrokeColor(ImageViewer.this.selectedColor);
                            ImageViewer.this.selectedText.invalidate();
                            ImageViewer.this.strokeColorButton.setImageDrawable(new ColorDrawable(ImageViewer.this.selectedColor));
                            return;
                        }
                        // Without this return, a successful apply would fall through to the
                        // dismiss-and-prompt path below.
                        return;
                    }
                    ImageViewer.this.colorDialog.dismiss();
                    Toast.makeText(ImageViewer.this, "Please Select color", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel closes without applying anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageViewer.this.colorDialog.dismiss();
            }
        });
        LineColorPicker picker = (LineColorPicker) colorDialog.findViewById(R.id.picker);
        Context mCtx = getApplicationContext();
        // Fixed palette of fifteen colours resolved from the app's colour resources.
        picker.setColors(new int[]{
                ContextCompat.getColor(mCtx, R.color.white),
                ContextCompat.getColor(mCtx, R.color.black),
                ContextCompat.getColor(mCtx, R.color.md_red_500),
                ContextCompat.getColor(mCtx, R.color.md_purple_500),
                ContextCompat.getColor(mCtx, R.color.md_deep_purple_500),
                ContextCompat.getColor(mCtx, R.color.md_blue_500),
                ContextCompat.getColor(mCtx, R.color.md_light_blue_500),
                ContextCompat.getColor(mCtx, R.color.md_cyan_500),
                ContextCompat.getColor(mCtx, R.color.md_teal_500),
                ContextCompat.getColor(mCtx, R.color.md_green_500),
                ContextCompat.getColor(mCtx, R.color.md_yellow_500),
                ContextCompat.getColor(mCtx, R.color.md_orange_500),
                ContextCompat.getColor(mCtx, R.color.md_deep_orange_500),
                ContextCompat.getColor(mCtx, R.color.md_brown_500),
                ContextCompat.getColor(mCtx, R.color.md_blue_grey_500)});
        // Preselects the colour the caller passed, which is the target's current text or stroke
        // colour.
        picker.setSelectedColor(color);
        // The picked colour is kept until OK applies it.
        picker.setOnColorChangedListener(new OnColorChangedListener() {
            public void onColorChanged(int c) {
                ImageViewer.this.selectedColor = c;
            }
        });
        colorDialog.show();
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView, because it looks views up in that layout. It
        // must also run before every listener below, since they all use the fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();

        // Extras are read as Serializable and cast to String; an absent extra gives null.
        backgroundUrl = (String) getIntent().getSerializableExtra("bg");
        textImageUrl = (String) getIntent().getSerializableExtra("txt");
        textOne = (String) getIntent().getSerializableExtra("textone");
        textTwo = (String) getIntent().getSerializableExtra("texttwo");
        textThree = (String) getIntent().getSerializableExtra("textthree");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads the background as a bitmap, caching both source and resized data on disk, into a
        // custom target that asks for a 1000 by 1000 size. The result goes straight into the
        // background ImageView.
        Glide.with(getApplicationContext()).asBitmap().load(backgroundUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new CustomTarget(1000, 1000) {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Bitmap resource2 = (Bitmap) resource;
                ImageViewer.this.backgroundImage.setImageBitmap(resource2);
            }

            public void onLoadCleared(Drawable placeholder) {

            }
        });



        // Each caption gets its typeface from a font file in the app assets; centerText shows the
        // second caption.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/axis.otf");
        centerText.setTypeface(typeface);
        centerText.setText(textTwo);

        // The interstitial is created and its first ad requested up front, so one may be ready by
        // the first save.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        // Prepare ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // After each close a new ad is requested, so a later save has a fresh ad to show.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                AdRequest nextRequest = new AdRequest.Builder().build();
                ImageViewer.this.interstitialAd.loadAd(nextRequest);
            }
        });



        // Once the text image loads, it is painted as the center text's foreground and the center
        // text becomes the selected, font and typeface target, with its border shown and the
        // others cleared. Until this callback runs, selectedText is null and the color and stroke
        // controls do nothing.
        Glide.with(getApplicationContext()).load(textImageUrl).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Drawable resource2 = (Drawable) resource;
                ImageViewer.this.centerText.setForegroundDrawable(resource2);
                ImageViewer.this.selectedText = ImageViewer.this.centerText;
                ImageViewer.this.fontTargetText = ImageViewer.this.centerText;
                ImageViewer.this.typefaceTargetText = ImageViewer.this.centerText;
                ImageViewer.this.centerText.setBackgroundDrawable(ImageViewer.this.getResources().getDrawable(R.drawable.imgbrdr));
                ImageViewer.this.topText.setBackgroundDrawable(null);
                ImageViewer.this.bottomText.setBackgroundDrawable(null);

            }

        });



        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Gobold Bold Italic.ttf");
        bottomText.setTypeface(typeface2);
        String def = textThree;
        // Put a space between every letter
        String result = def.replace("", " ");
        // replace with an empty target inserts a space before each character and after the last,
        // so "ABC" becomes " A B C "; trim removes the outer spaces to leave "A B C". textThree
        // must be present, because replace is called on it.
        result = result.trim();
        bottomText.setText(result);

        Typeface typeface3 = Typeface.createFromAsset(getAssets(), "fonts/Streamster.ttf");
        topText.setTypeface(typeface3);
        topText.setText(textOne);

        // At start the spinner is hidden and the save button shown; SaveImageTask swaps the two
        // while a save runs.
        this.progressBar.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Borders are cleared first, so the selection outline is not showing while saving.
                ImageViewer.this.clearTextBackgrounds();
                ImageViewer.this.saving = true;
                // On API 23 and later, storage access is a runtime permission. With it, the task
                // runs now; without it, a request goes out and onRequestPermissionsResult starts
                // the task on grant. Older versions run the task directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ImageViewer.this.checkPermission()) {
                        new SaveImageTask().execute(new Void[0]);
                    } else {
                        ImageViewer.this.requestPermission();
                    }
                } else {
                    new SaveImageTask().execute(new Void[0]);
                }
            }
        });


        // Tints the spinner by multiplying it with the progresscolor resource.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getApplicationContext().getResources().getColor(R.color.progresscolor), PorterDuff.Mode.MULTIPLY);
        this.fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog lists the font names from fontHelper in a one-column grid. It is not
                // cancelable, so only picking a font closes it.
                final List<String> fonts = ImageViewer.this.fontHelper.fontNames;
                final Dialog fontDialog = new Dialog(ImageViewer.this);
                fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                fontDialog.setCancelable(false);
                fontDialog.setContentView(R.layout.fontlist);
                RecyclerView recyclerView = (RecyclerView) fontDialog.findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(ImageViewer.this.getApplicationContext(), 1));
                FontAdapter fontAdapter = new FontAdapter(ImageViewer.this, fonts, ImageViewer.this.fontHelper, new ItemClickListener() {
                    public void onClick(View view, int position) {
                        // A pick applies the typeface for the chosen name to typefaceTargetText,
                        // guarded by fontTargetText. Every selection handler sets both together,
                        // so before any selection the pick only closes the dialog.
                        if (ImageViewer.this.fontTargetText != null) {
                            ImageViewer.this.typefaceTargetText.setTypeface(ImageViewer.this.fontHelper.getTypeface((String) fonts.get(position)));
                        }
                        fontDialog.dismiss();
                    }
                });
                recyclerView.setAdapter(fontAdapter);
                fontDialog.show();
            }
        });
        // The arrow buttons act on every touch event they receive, not once per tap. Returning
        // false lets the button handle the event as well, so a press and a release each move the
        // selected text 10 px, 20 px in all, and dragging a finger on the button adds more.
        this.leftButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageViewer.this.moveTextLeft(ImageViewer.this.selectedText);
                return false;
            }
        });
        this.upButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageViewer.this.moveTextUp(ImageViewer.this.selectedText);
                return false;
            }
        });
        this.downButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageViewer.this.moveTextDown(ImageViewer.this.selectedText);
                return false;
            }
        });
        this.rightButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageViewer.this.moveTextRight(ImageViewer.this.selectedText);
                return false;
            }
        });

        // A single tap selects bottomText: the colour buttons show its current colours, it becomes
        // the target of every control, and only it shows the border drawable.
        this.bottomText.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            public void onSingleClick(View v) {

                ImageViewer.this.updateColorButtons(ImageViewer.this.bottomText);
                ImageViewer.this.selectedText = ImageViewer.this.bottomText;
                ImageViewer.this.fontTargetText = ImageViewer.this.bottomText;
                ImageViewer.this.typefaceTargetText = ImageViewer.this.bottomText;
                ImageViewer.this.bottomText.setBackgroundDrawable(ImageViewer.this.getResources().getDrawable(R.drawable.imgbrdr));


                ImageViewer.this.centerText.setBackgroundDrawable(null);
                ImageViewer.this.topText.setBackgroundDrawable(null);


            }

            // A double tap hides the border but leaves the selection and targets unchanged, so the
            // controls keep acting on this text.
            public void onDoubleClick(View v) {
                if (ImageViewer.this.bottomText.getBackground() != null) {
                    ImageViewer.this.bottomText.setBackgroundDrawable(null);
                }

            }
        }));
        // Same selection pattern for centerText; a double tap likewise only hides its border.
        this.centerText.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            public void onSingleClick(View v) {

                ImageViewer.this.updateColorButtons(ImageViewer.this.centerText);
                ImageViewer.this.selectedText = ImageViewer.this.centerText;
                ImageViewer.this.fontTargetText = ImageViewer.this.centerText;
                ImageViewer.this.typefaceTargetText = ImageViewer.this.centerText;
                ImageViewer.this.centerText.setBackgroundDrawable(ImageViewer.this.getResources().getDrawable(R.drawable.imgbrdr));


                ImageViewer.this.bottomText.setBackgroundDrawable(null);
                ImageViewer.this.topText.setBackgroundDrawable(null);


            }

            public void onDoubleClick(View v) {
                if (ImageViewer.this.centerText.getBackground() != null) {
                    ImageViewer.this.centerText.setBackgroundDrawable(null);
                }
            }
        }));
        // Same selection pattern for topText, with the same border-only double tap.
        this.topText.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            public void onSingleClick(View v) {
                ImageViewer.this.updateColorButtons(ImageViewer.this.topText);
                ImageViewer.this.selectedText = ImageViewer.this.topText;
                ImageViewer.this.fontTargetText = ImageViewer.this.topText;
                ImageViewer.this.typefaceTargetText = ImageViewer.this.topText;
                ImageViewer.this.topText.setBackgroundDrawable(ImageViewer.this.getResources().getDrawable(R.drawable.imgbrdr));


                ImageViewer.this.centerText.setBackgroundDrawable(null);
                ImageViewer.this.bottomText.setBackgroundDrawable(null);


            }

            public void onDoubleClick(View v) {
                if (ImageViewer.this.topText.getBackground() != null) {
                    ImageViewer.this.topText.setBackgroundDrawable(null);
                }

            }
        }));
        // getTextSize gives pixels and setTextSize(float) takes sp, so the size is divided by
        // scaledDensity first. With scaledDensity 3, 48 px is 16 sp, which becomes 17 sp and is
        // drawn at 51 px. Like the arrows, this runs on each touch event, so a tap adds two sp.
        this.increaseButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (ImageViewer.this.fontTargetText != null) {
                    ImageViewer.this.fontTargetText.setTextSize(ImageViewer.this.increaseScale(ImageViewer.this.fontTargetText.getTextSize() / ImageViewer.this.getResources().getDisplayMetrics().scaledDensity).floatValue());
                }
                return false;
            }
        });
        this.decreaseButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (ImageViewer.this.fontTargetText != null) {
                    // Same px-to-sp conversion as the increase button, then one sp is removed,
                    // down to 1 sp.
                    ImageViewer.this.fontTargetText.setTextSize(ImageViewer.this.decreaseScale(ImageViewer.this.fontTargetText.getTextSize() / ImageViewer.this.getResources().getDisplayMetrics().scaledDensity).floatValue());
                }
                return false;
            }
        });


        // The colour buttons do nothing until a text is selected, since the picker's OK writes to
        // selectedText.
        this.textColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImageViewer.this.selectedText == null) {
                    return;
                }
                ImageViewer.this.changingTextColor = true;
                ImageViewer.this.changingStrokeColor = false;
                ImageViewer.this.showColorPicker(ImageViewer.this.selectedText.getCurrentTextColor(), true, false);
            }
        });
        // Opens the picker preset to the current stroke colour, in stroke mode.
        this.strokeColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImageViewer.this.selectedText == null) {
                    return;
                }
                ImageViewer.this.changingTextColor = false;
                ImageViewer.this.changingStrokeColor = true;

                ImageViewer.this.showColorPicker(ImageViewer.this.selectedText.getStrokeColor(), false, true);
            }
        });
        this.strokeWidthBar.incrementProgressBy(1);
        this.strokeWidthBar.setMax(20);
        this.strokeWidthBar.setProgress(4);
        this.strokeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0..20 in steps of 1, so the stroke width moves in half units from
                // 0 to 10; the initial progress of 4 gives a width of 2. This listener also fires
                // for the programmatic setProgress above, but it is attached afterwards, so only
                // later changes reach selectedText, once a text has been selected.
                if (ImageViewer.this.selectedText == null) {
                    return;
                }
                ImageViewer.this.selectedText.setStrokeWidth(((float) progress) / 2.0f);
                ImageViewer.this.selectedText.invalidate();
            }
        });
        // The stroke-style menu opens only once a text is selected.
        this.strokeStyleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImageViewer.this.selectedText == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(ImageViewer.this.getApplicationContext(), v);
                popup.getMenuInflater().inflate(R.menu.menustroke, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each menu item maps to an integer style passed to setStrokeStyle, after
                        // which the text is redrawn; any other item is consumed without a change.
                        switch (item.getItemId()) {
                            case R.id.bevel:
                                ImageViewer.this.selectedText.setStrokeStyle(1);
                                break;
                            case R.id.miter:
                                ImageViewer.this.selectedText.setStrokeStyle(0);
                                break;
                            case R.id.round:
                                ImageViewer.this.selectedText.setStrokeStyle(2);
                                break;
                            default:
                                return true;
                        }
                        ImageViewer.this.selectedText.invalidate();
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Shows the interstitial only when an ad has finished loading; otherwise nothing happens.
     */
    public void showAds() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Removes one sp and clamps at 1 sp, so 16 becomes 15, 1.5 becomes 1, and 1 stays 1. The
     * result is also stored in SCALE_VALUE.
     */
    public Float decreaseScale(float currentScale) {
        currentScale--;
        currentScale = Math.max(currentScale, 1f);
        SCALE_VALUE = currentScale;
        return Float.valueOf(currentScale);
    }
    /**
     * Removes the selection border from all three texts; the selection fields are left as they
     * are.
     */
    public void clearTextBackgrounds() {
        this.topText.setBackgroundDrawable(null);
        this.centerText.setBackgroundDrawable(null);
        this.bottomText.setBackgroundDrawable(null);
    }
    /**
     * Shows the text's current fill and stroke colours in the two circle buttons when that text is
     * selected.
     */
    public void updateColorButtons(MagicTextView magicTextView) {
        this.textColorButton.setImageDrawable(new ColorDrawable(magicTextView.getCurrentTextColor()));
        this.strokeColorButton.setImageDrawable(new ColorDrawable(magicTextView.getStrokeColor()));
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views this activity inflates pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Adds one sp with no upper bound and records the result in SCALE_VALUE, as decreaseScale
     * does.
     */
    public Float increaseScale(float currentScale) {
        currentScale++;
        SCALE_VALUE = currentScale;
        return Float.valueOf(currentScale);
    }
    /**
     * View fields assigned in initViews. fontHelper supplies the font names and typefaces for the
     * font dialog.
     */
    public ImageView backgroundImage ,saveButton,backButton;
    public ProgressBar progressBar;
    public ImageButton leftButton,rightButton,upButton,downButton;
    public FontProvider fontHelper;

    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public ImageView fontButton;
    public MagicTextView topText,bottomText,centerText;
    /**
     * selectedText is the target of the arrows, colours and stroke controls, fontTargetText of
     * size changes, and typefaceTargetText of typeface changes. Every selection path shown sets
     * all three to the same view.
     */
    public MagicTextView selectedText;
    public MagicTextView fontTargetText;
    public MagicTextView typefaceTargetText;
   /**
    * Shifts the view's Y position 10 px down the screen. The guard tests selectedText, which every
    * caller passes as the argument, so with no selection only a prompt appears.
    */
   public void moveTextDown(MagicTextView magicTextView) {
        if (this.selectedText != null) {
            magicTextView.setY(magicTextView.getY() + 10.0f);
        } else {
            Toast.makeText(this, "Select Text First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guard and step as moveTextDown, moving 10 px left by lowering X.
     */
    public void moveTextLeft(MagicTextView magicTextView) {
        if (this.selectedText != null) {
            magicTextView.setX(magicTextView.getX() - 10.0f);
        } else {
            Toast.makeText(this, "Select Text First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the storage write permission is already granted.
     */
    public final boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same guard and step, moving 10 px right by raising X.
     */
    public void moveTextRight(MagicTextView magicTextView) {
        if (this.selectedText != null) {
            magicTextView.setX(magicTextView.getX() + 10.0f);
        } else {
            Toast.makeText(this, "Select Text First", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Same guard and step, moving 10 px up by lowering Y.
     */
    public void moveTextUp(MagicTextView magicTextView) {
        if (this.selectedText != null) {
            magicTextView.setY(magicTextView.getY() - 10.0f);
        } else {
            Toast.makeText(this, "Select Text First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a media-scan request for the file at path, so the system indexes it for gallery
     * apps.
     */
    public final void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
     /**
      * Fills the view fields from the activity_test layout and creates the FontProvider from the
      * app resources.
      */
     public void initViews() {
        this.textColorButton = (CircleImageView) findViewById(R.id.textColor);
        this.strokeColorButton = (CircleImageView) findViewById(R.id.strokeColor);
        this.strokeWidthBar = (SeekBar) findViewById(R.id.strokeWidth);
        this.strokeStyleLayout = (LinearLayout) findViewById(R.id.strokeStyle);
        this.backgroundImage = (ImageView) findViewById(R.id.imgbg);

        // CENTER_CROP scales the background to fill the view and crops whatever overflows.
        this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.saveButton = (ImageView) findViewById(R.id.save);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

        this.topText = (MagicTextView) findViewById(R.id.top);
        this.bottomText = (MagicTextView) findViewById(R.id.bottom);
        this.centerText = (MagicTextView) findViewById(R.id.center);
        this.leftButton = (ImageButton) findViewById(R.id.left);
        this.fontHelper = new FontProvider(getResources());
        this.upButton = (ImageButton) findViewById(R.id.up);
        this.downButton = (ImageButton) findViewById(R.id.down);
        this.rightButton = (ImageButton) findViewById(R.id.right);
        this.increaseButton = (ImageButton) findViewById(R.id.icrease);
        this.decreaseButton = (ImageButton) findViewById(R.id.decrease);
        this.fontButton = (ImageView) findViewById(R.id.font);
        }

    /**
     * Last text size in sp produced by increaseScale or decreaseScale.
     */
    public float SCALE_VALUE;
    @Override
    public void onBackPressed() {
        // Back simply finishes the activity.
        finish();
    }

    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the code passed in requestPermission; saving resumes only when
        // the first result is granted.
        if (requestCode == 1) {
            // An empty result array or a refusal counts as denied: only a log entry is written and
            // the task is not started.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Denied, You cannot use local drive .");
                return;
            }

                new SaveImageTask().execute(new Void[0]);

        }
    }

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made. Otherwise the permission is requested with code 1, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public final void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask {
        public final ImageViewer activity = ImageViewer.this;

        public Object doInBackground(Object[] params) {
            Void[] paramsVal = (Void[]) params;
            // The runnable is posted to the main thread rather than run here, and it is not
            // awaited; the method returns savedPath straight away.
            ImageViewer.this.runOnUiThread(new ShowSavingRunnable(this));
            return ImageViewer.getSavedPath(ImageViewer.this);
        }

        public void onPostExecute(Object obj) {
            String result = (String) obj;
            // The returned path is not used beyond this call. The spinner is hidden, save is
            // restored, SAVED is shown, and an ad is offered if one has loaded.
            super.onPostExecute(result);
            ImageViewer.getProgressBar(ImageViewer.this).setVisibility(View.GONE);
            ImageViewer.this.saveButton.setVisibility(View.VISIBLE);
            Toast.makeText(ImageViewer.this, "SAVED", Toast.LENGTH_SHORT).show();
            ImageViewer.this.showAds();
        }

        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background step. INVISIBLE keeps the save
            // button's space in the layout and stops repeat taps until onPostExecute.
            ImageViewer.this.progressBar.setVisibility(View.VISIBLE);
            ImageViewer.this.saveButton.setVisibility(View.INVISIBLE);
        }
    }
}
