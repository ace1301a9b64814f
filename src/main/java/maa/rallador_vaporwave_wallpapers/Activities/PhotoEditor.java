/*
 * Runs a wallpaper editor screen: a background bitmap fills fullImg, and stickers and rendered
 * text sit on a StickerView above it, which is flattened into one PNG on save. Toolbar buttons
 * open a background sheet, a sticker sheet, an effect strip and a text dialog, and the two sheets
 * call back into this activity through its listener interfaces. Gallery picks return through
 * onActivityResult, where chooserValue decides whether the image is cropped to 9:16 as a new
 * background or cut out into a sticker. Slow work (blending an effect, rendering text, writing the
 * file) runs in inner AsyncTask classes that hide the save button and show progressbar until they
 * finish.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kunzisoft.androidclearchroma.ChromaDialog;
import com.kunzisoft.androidclearchroma.IndicatorMode;
import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorChangedListener;

import com.michaldrabik.tapbarmenulib.TapBarMenu;

import app.adapters.ItemAdapter;
import app.sticker.BackgroundFragment;
import app.sticker.EffectAdapter;
import app.sticker.FilterType;
import app.sticker.FontAdapter;
import app.sticker.FontProvider;
import app.sticker.ItemClickListener;
import app.sticker.StickerDialog;
import app.sticker.crop.CropOptions;
import app.sticker.crop.CropResult;
import app.sticker.core.DrawableSticker;
import app.sticker.core.Sticker;
import app.sticker.core.StickerIcon;
import app.sticker.core.DeleteEvent;
import app.sticker.core.ZoomEvent;
import app.sticker.core.FlipEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.Utils.Eraser.CutOutActivity;
import maa.rallador_vaporwave_wallpapers.Utils.better_text.MagicTextView;
import maa.rallador_vaporwave_wallpapers.Utils.cropper.CropImageActivity;
import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Activity whose state lives in public fields shared by its click listeners, dialog callbacks and
 * inner AsyncTasks. originalImage is the current background and the base every effect is applied
 * to. cleanBitmap holds a mutable ARGB_8888 copy of it.
 */
public class PhotoEditor extends AppCompatActivity implements BackgroundFragment.BackgroundListener, BackgroundFragment.GalleryListener, StickerDialog.StickerListener, OnColorChangedListener {
   /**
    * Request code that onRequestPermissionsResult matches so a granted write permission resumes
    * the save that requestPermission interrupted.
    */
   public static final int PERMISSION_REQUEST_CODE = 1;
   public ImageView back;
   public InterstitialAd mInterstitialAd;
   /**
    * Must be set before the gallery intent launches: 1 sends the picked image to the 9:16 cropper
    * as a background, and any other value (the sticker sheet sets 2) sends it to CutOutActivity so
    * it comes back as a sticker.
    */
   public int chooserValue = 1;
   public ImageView save;
   /**
    * Output of the last setEffectSelected run. It keeps its previous value when a filter cannot be
    * built, so a failed blend hands back the earlier result, or null on the first run.
    */
   public Bitmap bitmpResulat;
   public BackgroundFragment mbackgroundChooser;
   /**
    * Measured size of fullImg, taken on its first draw after fetchData. onBackgroundClick copies
    * it onto stickerView; until that measurement runs, both this and stickerHieght are 0.
    */
   public int stickerWidth;
   public Bitmap cleanBitmap;
   public ImageView bg;
   /**
    * Border color for magicTextView.setBorder. -1 is the int form of opaque white (0xFFFFFFFF)
    * until onColorChanged replaces it.
    */
   public int mColor = -1;
   public ImageView effect;
   public Bitmap originalImage;
   public ImageView sticker;
   public ImageView backcongif;
   public ImageView text;
   public ImageView fullImg;
   public String savedImagePath;
   public RecyclerView recyerAesthtc;
   public StickerDialog mStickerBSFragment;
   public FontProvider fontProvider;
   /**
    * Flipped on every sticker click. True means the control icons are currently removed from
    * stickerView.
    */
   public boolean clicked;
   /**
    * Border width, shared between the border seek bar and onColorChanged so that changing the
    * color keeps the chosen width.
    */
   public int mProgress = 2;

   public LinearLayout configaesethic;
   /**
    * The text dialog currently open. loadBitmapFromRelativeLayout dismisses it once the text has
    * been turned into a sticker.
    */
   public Dialog myDialog;
   public ProgressBar progressbar;
   public File imageFile;
   public StickerView stickerView;
   public int stickerHieght;
   public TapBarMenu tapBarMenu;
   /**
    * Preview view inside the text dialog. It is re-bound every time showTextDialog runs, and it
    * stays null until the first run, which onColorChanged checks for.
    */
   public MagicTextView magicTextView;

   /**
    * Request code for the gallery chooser. It is shared by background and sticker picks, and
    * chooserValue tells them apart.
    */
   public static final int GALLERY_CODE = 22;


   /**
    * Binds the layout's views and builds the two sheets, registering this activity as their
    * listeners. onCreate must call it after setContentView and before attaching click handlers,
    * because those handlers read these fields.
    */
   public void initViews() {
      back = findViewById(R.id.back);
      save = findViewById(R.id.done);
      fullImg = findViewById(R.id.fullimg);
      stickerView = findViewById(R.id.sticker_view);
      tapBarMenu = findViewById(R.id.tapBarMenu);
      bg = findViewById(R.id.bg);
      sticker = findViewById(R.id.sticker);
      text = findViewById(R.id.text);
      effect = findViewById(R.id.effects);


      mbackgroundChooser = new BackgroundFragment();
      mbackgroundChooser.backgroundListener = this;
      mbackgroundChooser.galleryListener = this;
      mStickerBSFragment = new StickerDialog();
      mStickerBSFragment.listener = this;


      configaesethic = findViewById(R.id.configaestheticeffect);
      backcongif = findViewById(R.id.aestheticbackbtn);
      recyerAesthtc = findViewById(R.id.aesthetic_recycler);
      progressbar = findViewById(R.id.progressbar);
      // Tints the indeterminate spinner by multiplying the app's progress color over its drawable.
      progressbar.getIndeterminateDrawable().
              setColorFilter(getResources().
                      getColor(R.color.progresscolor), android.graphics.PorterDuff.Mode.MULTIPLY);
   }


   @Override
   public void attachBaseContext(Context newBase) {
      // Passes the incoming context through ViewPumpContextWrapper.wrap and uses the returned context as this
      // activity's base, so later resource and service lookups go through it.
      super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK) {
         if (requestCode == GALLERY_CODE) {

            Uri imageUri = data.getData();
            if (chooserValue == 1) {

               CropOptions cropOptions = new CropOptions();

               // Locks the crop box to a 9:16 portrait ratio, the same ratio as the 1080x1920
               // target fetchData loads the default background at.
               cropOptions.fixAspectRatio = true;
               cropOptions.aspectX = 9;
               cropOptions.aspectY = 16;

               cropOptions.fixAspectRatio = true;
               cropOptions.normalize();
               cropOptions.normalize();

               // The source Uri and the options travel together inside one nested bundle under
               // CROP_IMAGE_EXTRA_BUNDLE. The crop comes back to this activity with request code
               // 203.
               Intent intent = new Intent();
               intent.setClass(PhotoEditor.this, CropImageActivity.class);
               Bundle bundle = new Bundle();
               bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);

               bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
               intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
               startActivityForResult(intent, 203);
            } else {
               // The picked Uri is stored as a string under erasedImage in the
               // EraserSharedPreference file, and CutOutActivity is started with only the
               // CUTOUT_EXTRA_CROP flag. Its result returns with request code 368.
               SharedPreferences sharedPreferences = getSharedPreferences("EraserSharedPreference", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = sharedPreferences.edit();
               editor.putString("erasedImage", imageUri.toString());
               editor.apply();

               Intent intent = new Intent();
               intent.setClass(PhotoEditor.this, CutOutActivity.class);
               intent.putExtra("CUTOUT_EXTRA_CROP", true);
               startActivityForResult(intent, 368);
            }
         } else if (requestCode == 203) {
            CropResult result = data != null ? data.<CropResult>getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            // A result without a Uri leaves the current background in place.
            if (result.uri == null)
               return;

            // Shows the cropped image straight away, then decodes it into originalImage so later
            // effects use the new background, and refreshes cleanBitmap as a mutable copy. If
            // decoding fails, only the displayed image changes and originalImage keeps the old
            // bitmap.
            fullImg.setImageURI(result.uri);
            try {
               originalImage = MediaStore.Images.Media.getBitmap(getContentResolver(), result.uri);
               cleanBitmap = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
               e.printStackTrace();
            }

         } else if (requestCode == 368) {
            try {
               // Decodes the image Uri that CutOutActivity returned and adds it as a new sticker
               // over the background.
               Bitmap croppedImage = MediaStore.Images.Media.getBitmap(getContentResolver(),
                       data != null ? data.<Uri>getParcelableExtra("CUTOUT_EXTRA_RESULT") : null);
               loadSticker(croppedImage);
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      }
   }


   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_photo_editor);

      initViews();

      back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });


      // Creates mInterstitialAd with the INTERSTITIAL string resource and issues the same load
      // call now and again inside onAdClosed, so each close triggers a fresh load for the next
      // showAds.
      mInterstitialAd = new InterstitialAd(this);
      mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
      mInterstitialAd.loadAd(new AdRequest.Builder().build());
      mInterstitialAd.setAdListener(new AdListener() {
         @Override
         public void onAdClosed() {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

         }
      });


      try {
         // Loads the bundled default background from assets. fetchData scales a copy for display
         // and measures fullImg, while originalImage keeps the unscaled asset bitmap as the effect
         // base.
         Drawable dr = Drawable.createFromStream(getAssets().open("backgrounddefault.jpg"), null);
         originalImage = ((BitmapDrawable) dr).getBitmap();
         fetchData(originalImage);
         cleanBitmap = originalImage.copy(Bitmap.Config.ARGB_8888, true);
      } catch (IOException e) {
         e.printStackTrace();
      }


      // Each toolbar button first calls tapBarMenu.toggle() and then opens its own tool.
      bg.setOnClickListener(v -> {
         tapBarMenu.toggle();
         mbackgroundChooser.show(getSupportFragmentManager(), mbackgroundChooser.getTag());
      });


      sticker.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tapBarMenu.toggle();
            mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
         }
      });

      effect.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tapBarMenu.toggle();
            // The effect strip's adapter is rebuilt each time the panel opens. backcongif hides
            // the panel again.
            getAestheticEffectFilters();
            configaesethic.setVisibility(View.VISIBLE);
         }
      });

      text.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tapBarMenu.toggle();
            showTextDialog();
         }
      });


      tapBarMenu.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tapBarMenu.toggle();
         }
      });
      backcongif.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            configaesethic.setVisibility(View.GONE);
            tapBarMenu.toggle();
         }
      });


      // Both calls run in the same click. The save starts at once and does not wait for the ad.
      save.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showAds();
            saveAsNormal();
         }
      });

      // Each icon is built from a drawable resource and an int argument (0, 3, 1) and given the
      // event object it fires when touched: DeleteEvent, ZoomEvent or FlipEvent.
      final StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, 2131231291), 0);
      deleteIcon.iconEvent = new DeleteEvent();

      final StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(this, 2131231293), 3);
      scaleIcon.iconEvent = new ZoomEvent();

      final StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, 2131231292), 1);
      flipIcon.iconEvent = new FlipEvent();

      // Kept in a final list so the sticker click handler can put the same three icons back after
      // hiding them.
      final ArrayList<StickerIcon> bitmapStickerIcons = new ArrayList<>();
      bitmapStickerIcons.add(deleteIcon);
      bitmapStickerIcons.add(scaleIcon);
      bitmapStickerIcons.add(flipIcon);

      fontProvider = new FontProvider(getResources());


      // Installs the icon set, leaves stickers unlocked, and turns on StickerView's constrained
      // mode before any sticker is added.
      stickerView.setIcons(bitmapStickerIcons);//setting the icons
      stickerView.setLocked(false);
      stickerView.setConstrained(true);

      flipIcon.iconEvent = new FlipEvent();

      stickerView.setOnStickerOperationListener(new StickerView.StickerViewListener() {

                                                   @Override
                                                   public void onStickerAdded(@NonNull Sticker sticker) {

                                                   }

                                                   @Override
                                                   public void onStickerClicked(@NonNull Sticker sticker) {

                                                      // Each click toggles the sticker control icons off and on
                                                      if (!clicked) {
                                                         // Clearing the selection and installing an empty
                                                         // icon list hides the handles, and the next click
                                                         // puts bitmapStickerIcons back. The flag is shared
                                                         // by all stickers, so clicking a different sticker
                                                         // still flips it.
                                                         stickerView.clearSelection();
                                                         List<StickerIcon> icons = new ArrayList<>();
                                                         stickerView.setIcons(icons);
                                                         clicked = true;

                                                      } else {
                                                         stickerView.setIcons(bitmapStickerIcons);
                                                         clicked = false;
                                                      }


                                                   }

                                                   @Override
                                                   public void onStickerDeleted(@NonNull Sticker sticker) {

                                                   }

                                                   @Override
                                                   public void onStickerDragFinished(@NonNull Sticker sticker) {
                                                   }

                                                   @Override
                                                   public void onStickerZoomFinished(@NonNull Sticker sticker) {

                                                   }

                                                   @Override
                                                   public void onStickerFlipped(@NonNull Sticker sticker) {

                                                   }

                                                   @Override
                                                   public void onStickerDoubleTapped(@NonNull Sticker sticker) {

                                                   }


                                                   @Override
                                                   public void onStickerTouchedDown(@NonNull Sticker sticker) {

                                                   }

                                                }

      );
   }

   @Override
   public void onBackgroundGalleryClick(int value) {
      if (value == 1) {
         chooserValue = 1;
         pickBackgroundFromGallery();
         mbackgroundChooser.dismiss();
      }
   }

   @Override
   public void onStickerGalleryClick(int viewId) {
      if (viewId == 1) {
         chooserValue = 2;
         pickBackgroundFromGallery();
         mStickerBSFragment.dismiss();
      }
   }

   /**
    * Shows only when mInterstitialAd.isLoaded() returns true. Otherwise nothing happens and the caller
    * carries on, so saving and text rendering never depend on it.
    */
   public void showAds() {
      if (mInterstitialAd.isLoaded()) {
         mInterstitialAd.show();
      }
   }

   /**
    * Copies the intent once for every activity that resolves it, pins each copy to that activity's
    * package, and appends the copies to the caller's list, which is also returned. Example: two
    * gallery apps add two pinned intents. With no match, the list comes back unchanged.
    */
   public static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
      List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
      for (ResolveInfo resolveInfo : resInfo) {
         String packageName = resolveInfo.activityInfo.packageName;
         Intent targetedIntent = new Intent(intent);
         targetedIntent.setPackage(packageName);
         list.add(targetedIntent);
      }
      return list;
   }

   /**
    * Compares the result of ContextCompat.checkSelfPermission for the write-external-storage permission with
    * PERMISSION_GRANTED.
    */
   private boolean checkPermission() {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * Points at IMG.png in a rallador_wallpapers folder under the app's own Pictures directory,
    * creating the folder first. It returns null only when mkdirs fails, and every call gives the
    * same file.
    */
   private File createImageFile() {
      File fileDirectory = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "rallador_wallpapers");
      boolean isCreated = true;
      if (!fileDirectory.exists()) {
         isCreated = fileDirectory.mkdirs();
      }
      return isCreated ? new File(fileDirectory, "IMG.png") : null;
   }

   /**
    * Loads the bitmap through Glide with a 1080x1920 target and shows the
    * result in fullImg. On fullImg's next draw, its measured size is stored in stickerWidth and
    * stickerHieght for onBackgroundClick.
    */
   @SuppressWarnings("unchecked")
   private void fetchData(final Bitmap bitmap) {

      RequestBuilder<Bitmap> mBitmapRequestBuilder = (RequestBuilder<Bitmap>) Glide.with(this).asBitmap().load(bitmap).fitCenter();
      mBitmapRequestBuilder.into(new CustomTarget<Bitmap>(1080, 1920) {
         @Override
         public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            final Bitmap mBitmap = resource;
            fullImg.setImageBitmap(mBitmap);

            // The listener removes itself on its first call, so the size is read once, after
            // layout and before drawing. Returning true lets that draw go ahead.
            fullImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  fullImg.getViewTreeObserver().removeOnPreDrawListener(this);
                  stickerHieght = fullImg.getMeasuredHeight();
                  stickerWidth = fullImg.getMeasuredWidth();
                  return true;
               }
            });
         }

         @Override
         public void onLoadCleared(@Nullable Drawable placeholder) {
         }
      });
   }


   @SuppressLint("CheckResult")
   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      switch (requestCode) {
         case PERMISSION_REQUEST_CODE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               new saveWithStickers().execute();
            } else {
               Log.e("value", "Permission Denied, You cannot use local drive .");
            }
            break;
      }
   }

   @SuppressLint("StaticFieldLeak")
   public class saveWithStickers extends AsyncTask<Void, String, String> {

      @SuppressLint("SetTextI18n")
      @Override
      public void onPreExecute() {
         super.onPreExecute();
         // The button is hidden while the task runs, so a second save cannot start until
         // onPostExecute shows it again.
         save.setVisibility(View.INVISIBLE);
         progressbar.setVisibility(View.VISIBLE);
         Toast.makeText(PhotoEditor.this, "Saving ...", Toast.LENGTH_LONG).show();
      }

      @SuppressLint("WrongThread")
      @Override
      public String doInBackground(Void... backgroundcolor) {

         // createBitmap is called from the worker thread, which is why the WrongThread lint
         // warning is suppressed.
         Bitmap bitmapGenerated = stickerView.createBitmap();

         OutputStream outputStream = null;
         File file = null;
         String filename = "retro" + System.currentTimeMillis() + ".png";

         // The MediaStore row is inserted with IS_PENDING set to 1, so other apps do not see the
         // half-written image. The flag is cleared below even when the write threw.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/rallador_wallpapers");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
            try {
               if (uri != null) {

                  // Try-with-resources closes the descriptor after the stream has been flushed and
                  // closed.
                  try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
                     if (pfd != null) {
                        // Write data into the pending image.
                        FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                        bitmapGenerated.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                     }
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            // values is reused. Clearing it leaves only IS_PENDING, so the update changes no other
            // column of the row.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            if (uri != null) {
               resolver.update(uri, values, null, null);
            }
         } else {
            // Writes to Pictures/rallador_wallpapers on shared storage, the path saveAsNormal
            // checks the write permission for before starting this task.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/rallador_wallpapers");

            boolean isCreated = true;
            if (!directory.exists()) {
               isCreated = directory.mkdirs();
            }

            if (isCreated) {
               file = new File(directory, filename);
               savedImagePath = file.getAbsolutePath();
               try {
                  outputStream = new FileOutputStream(file);
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
               }
               // Broadcasts a media-scan request for the path, so galleries index the new file.
               galleryAddPic(savedImagePath);
            }
            try {
               // If the folder could not be made or the stream failed to open, outputStream is
               // null. The catch on Exception absorbs the resulting failure, and the task still
               // reaches onPostExecute.
               bitmapGenerated.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
               if (outputStream != null) {
                  outputStream.flush();
                  outputStream.close();
               }

            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         // savedImagePath is set only in the pre-Q branch. onPostExecute ignores the path and
         // always shows Saved.
         return savedImagePath;
      }

      @Override
      public void onPostExecute(String path) {
         super.onPostExecute(path);
         save.setVisibility(View.VISIBLE);
         progressbar.setVisibility(View.GONE);
         Toast.makeText(PhotoEditor.this, "Saved", Toast.LENGTH_LONG).show();
      }


   }

   /**
    * When shouldShowRequestPermissionRationale returns true, only a toast asking the user to allow the
    * permission in settings is shown and no request is made. Otherwise the second call requests
    * the permission with PERMISSION_REQUEST_CODE, and the answer arrives in
    * onRequestPermissionsResult.
    */
   private void requestPermission() {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
         Toast.makeText(PhotoEditor.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
      } else {
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
      }
   }

   /**
    * Sends a media-scanner broadcast with a file Uri for the path, so the saved image shows up in
    * gallery apps.
    */
   private void galleryAddPic(String imagePath) {
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      File file = new File(imagePath);
      Uri contentUri = Uri.fromFile(file);
      mediaScanIntent.setData(contentUri);
      sendBroadcast(mediaScanIntent);
   }

   /**
    * Below Android 6 the permission is granted at install, so the save starts directly. From 6 on
    * it starts only if already granted; otherwise the flow continues in
    * onRequestPermissionsResult.
    */
   private void saveAsNormal() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (checkPermission()) {
            new saveWithStickers().execute();
         } else {
            requestPermission();
         }
      } else {
         new saveWithStickers().execute();
      }
   }

   @SuppressLint("StaticFieldLeak")
   public class loadBitmapFromRelativeLayout extends AsyncTask<MagicTextView, MagicTextView, Bitmap> {
      @Override
      public void onPreExecute() {
         super.onPreExecute();
         progressbar.setVisibility(View.VISIBLE);
         save.setVisibility(View.GONE);
      }

      @Override
      public Bitmap doInBackground(MagicTextView... params) {
         // Only params[0] is used. The done button always passes the current magicTextView.
         return saveRelativeAsSticker(params[0]);
      }

      @Override
      public void onPostExecute(Bitmap bitmap) {
         super.onPostExecute(bitmap);

         loadSticker(bitmap);
         progressbar.setVisibility(View.GONE);
         save.setVisibility(View.VISIBLE);

         if (myDialog != null)
            myDialog.dismiss();
      }
   }

   /**
    * Creates an ARGB_8888 bitmap the size of the view, draws its background drawable if there is
    * one, then the view itself, so uncovered areas stay transparent in the sticker. The view must
    * already be laid out: a zero width or height makes createBitmap throw.
    */
   private Bitmap saveRelativeAsSticker(MagicTextView magicTextView) {
      Bitmap b = Bitmap.createBitmap(magicTextView.getWidth(), magicTextView.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      c.drawColor(Color.TRANSPARENT);
      Drawable bgDrawable = magicTextView.getBackground();
      if (bgDrawable != null)
         bgDrawable.draw(c);
      else
         c.drawColor(Color.TRANSPARENT);
      magicTextView.draw(c);
      return b;
   }

   /**
    * Wraps the bitmap in a BitmapDrawable using this activity's resources and adds it to
    * stickerView. This shared path handles sticker-sheet picks, cut-out results and rendered text.
    */
   private void loadSticker(Bitmap finalBitmap) {
      Drawable drawable = new BitmapDrawable(getResources(), finalBitmap);
      stickerView.addSticker(new DrawableSticker(drawable));
   }

   @Override
   public void onBackgroundClick(Bitmap bitmap) {
      if (bitmap != null) {
         originalImage = bitmap;
         fullImg.setImageBitmap(bitmap);
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         params.addRule(RelativeLayout.END_OF);
         params.width = stickerWidth;
         params.height = stickerHieght;
         stickerView.setLayoutParams(params);
      }
   }

   @SuppressLint("StaticFieldLeak")
   public class setEffectSelected extends AsyncTask<Bitmap, Void, Bitmap> {
      @Override
      public void onPreExecute() {
         super.onPreExecute();
         progressbar.setVisibility(View.VISIBLE);
         save.setVisibility(View.GONE);
      }

      @Override
      public Bitmap doInBackground(Bitmap... bitmaps) {
         getApplicationContext();
         FilterType filterType = FilterType.BLEND_ALPHA;
         GPUImageTwoInputFilter filter;
         Bitmap image = bitmaps[0];

         // Only the alpha blend filter is available
         if (filterType != FilterType.BLEND_ALPHA) {
            throw new IllegalStateException("No filter of that type!");
         }

         // Building the filter or feeding it the effect image may throw. The filter is then
         // dropped and the previous bitmpResulat is returned unchanged.
         try {
            filter = new GPUImageAlphaBlendFilter();
            filter.setBitmap(image);
         } catch (Exception e) {
            e.printStackTrace();
            filter = null;
         }

         if (filter != null) {
            // A new engine is built for every effect tap. Nothing from it is kept except the
            // rendered bitmap stored in bitmpResulat.
            GPUImage mEngine = new GPUImage(getApplicationContext());
            mEngine.setFilter(filter);
            Bitmap mbitmp = bitmaps[1];
            bitmpResulat = mEngine.getBitmapWithFilterApplied(mbitmp);
            mEngine.deleteImage();
         }
         return bitmpResulat;
      }

      @Override
      public void onPostExecute(Bitmap bitmap) {
         super.onPostExecute(bitmap);


         // Only the displayed image changes and originalImage is left alone, so effects never
         // stack. Tapping three effects in a row shows only the third, applied to the same base.
         if (bitmap != null)
            fullImg.setImageBitmap(bitmap);

         progressbar.setVisibility(View.GONE);
         save.setVisibility(View.VISIBLE);


      }
   }

   @Override
   public void onColorChanged(int colorCode) {
      mColor = colorCode;
      if (magicTextView != null) {
         magicTextView.setBorder(mProgress, mColor);
         magicTextView.invalidate();
      }
   }

   /**
    * Used for both backgrounds and stickers. The caller sets chooserValue first, and the result
    * handler reads it to pick the path.
    */
   private void pickBackgroundFromGallery() {
      startActivityForResult(getPickImageIntent(this), GALLERY_CODE);
   }

   /**
    * Builds a new text dialog on each call and re-binds magicTextView to its preview, so every
    * control in the dialog edits that one view. The done button renders it into a sticker through
    * loadBitmapFromRelativeLayout.
    */
   private void showTextDialog() {
      myDialog = new Dialog(this);
      myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      myDialog.setCancelable(true);
      myDialog.setContentView(R.layout.textedit);

      ImageView back = myDialog.findViewById(R.id.back);
      ImageView done = myDialog.findViewById(R.id.done);
      EditText mEditText = myDialog.findViewById(R.id.edtxt_one);
      RecyclerView fontRecycler = myDialog.findViewById(R.id.recyclerView_txt);
      SeekBar seekBarSize = myDialog.findViewById(R.id.seekvolume);
      SeekBar seekBarBorder = myDialog.findViewById(R.id.seekbarborder);
      magicTextView = myDialog.findViewById(R.id.center);

      back.setOnClickListener(v -> myDialog.dismiss());

      RelativeLayout relativeLayout = myDialog.findViewById(R.id.mainRelative);

      done.setOnClickListener(v -> {
         showAds();
         new loadBitmapFromRelativeLayout().execute(magicTextView);
      });


      mEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies each edit straight into the preview. Concatenating with an empty string turns
            // the CharSequence into a String.
            magicTextView.setText("" + s);
            magicTextView.invalidate();
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });

      fontRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
      fontRecycler.setHasFixedSize(true);

      // Remote texture images for the thumbnail strip. Picking one loads the full image and sets
      // it as the text's foreground drawable.
      String[] image = {
              "https://i.imgur.com/i8a3xmy.jpg",
              "https://i.imgur.com/A3HfSMA.jpg",
              "https://i.imgur.com/3AV08UA.jpg",
              "https://i.imgur.com/vfIl3wu.jpg",
              "https://i.imgur.com/Hy3n6DJ.jpg",
              "https://i.imgur.com/DHZPP2c.jpg",
              "https://i.imgur.com/wSPfj87.jpg",
              "https://i.imgur.com/xQ6vOHw.jpg",
              "https://i.imgur.com/WA2f7a8.jpg",
              "https://i.imgur.com/Uwd5ch6.jpg"
      };


      ItemAdapter adapter = new ItemAdapter(getApplicationContext(), Arrays.asList(image), (view, path) -> {
               // Each tap starts a new load. When it completes, the drawable goes to whatever view
               // magicTextView points at by then.
               RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(path);
               requestBuilder.into(new SimpleTarget<Drawable>() {
                  @Override
                  public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                     magicTextView.setForegroundDrawable(resource);
                     magicTextView.invalidate();
                  }
               });
            }
            , R.layout.picture_txt_horizontal);
      fontRecycler.setAdapter(adapter);


      seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar's progress value is passed straight to setTextSize, so a progress of 0
            // gives a size of 0.
            magicTextView.setTextSize(progress);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });

      seekBarBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stores the width before redrawing, so a later color change reuses it instead of the
            // default of 2.
            mProgress = progress;
            magicTextView.setBorder(progress, mColor);
            magicTextView.invalidate();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });


      ImageView fontName = myDialog.findViewById(R.id.font);
      // Opens a one-column list of the provider's font names. Tapping one applies its typeface to
      // the preview and closes the list.
      fontName.setOnClickListener(v -> {
         final List<String> fonts = fontProvider.fontNames;
         final Dialog fontDialog = new Dialog(this);
         fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         fontDialog.setCancelable(true);
         fontDialog.setContentView(R.layout.fontlist);
         RecyclerView recyclerView = fontDialog.findViewById(R.id.recyclerView);
         recyclerView.setHasFixedSize(true);
         RecyclerView.LayoutManager layoutManager1 = new GridLayoutManager(PhotoEditor.this.getApplicationContext(), 1);
         recyclerView.setLayoutManager(layoutManager1);
         FontAdapter fontAdapter = new FontAdapter(this, fonts, fontProvider, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
               magicTextView.setTypeface(fontProvider.getTypeface(fonts.get(position)));
               fontDialog.dismiss();
            }
         });
         recyclerView.setAdapter(fontAdapter);
         fontDialog.show();
      });


      ImageView mColorImg = myDialog.findViewById(R.id.color);
      mColorImg.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            IndicatorMode indicatorMode = IndicatorMode.DECIMAL;
            ColorMode colorMode = ColorMode.RGB;
            // Starts the ChromaDialog with an initial color, the RGB mode and the DECIMAL
            // indicator passed as ints under arg_ keys. The enums go in as their ordinal() values.
            ChromaDialog colorPicker = new ChromaDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("arg_initial_color", Color.BLACK);
            arguments.putInt("arg_color_mode", colorMode.ordinal());
            arguments.putInt("arg_indicator_mode", indicatorMode.ordinal());
            colorPicker.setArguments(arguments);
            colorPicker.show(getSupportFragmentManager(), "dialog");
         }

      });

      myDialog.show();
   }

   /**
    * Builds a chooser for a MediaStore pick intent. Example: with three gallery apps, the third
    * becomes the chooser's target and the first two are passed as extras. When no activity handles
    * the pick, the method returns null.
    */
   public Intent getPickImageIntent(Context context) {
      List<Intent> intentList = new ArrayList<>();
      File file = createImageFile();
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
         FileProvider.getUriForFile(getApplicationContext(),
                 getPackageName() + ".fileproviderpicker", file);
      else
         Uri.fromFile(file);

      Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

      intentList = addIntentsToList(context, intentList, pickIntent);

      // The last matching app becomes the chooser's main entry, the rest are offered as extras
      Intent openInChooser = null;
      if (intentList.size() > 0) {
         // Removing the target before toArray keeps it from appearing twice, once as the target
         // and once among the extras.
         openInChooser = Intent.createChooser(intentList.remove(intentList.size() - 1), "select image");
         openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
      }
      return openInChooser;
   }

   @Override
   public void onStickerClick(Bitmap bitmap) {
      loadSticker(bitmap);
   }

   /**
    * Fills the effect strip with remote effect images. EffectAdapter hands back the loaded bitmap
    * on a tap, and null means it has not loaded yet, so only a toast is shown.
    */
   private void getAestheticEffectFilters() {
      String[] image = {
              "https://live.staticflickr.com/65535/48001972373_0b84f1179c_o.jpg",
              "https://live.staticflickr.com/65535/48001951961_51eea44b0b_o.jpg",
              "https://farm8.staticflickr.com/7906/46550596742_79ddeefb7a_o.png",
              "https://live.staticflickr.com/65535/48032174752_f923065480_o.jpg",
              "https://farm5.staticflickr.com/4918/31428063437_070101ceb4_o.png",
              "https://farm5.staticflickr.com/4903/31428063497_38f419d267_o.png",
              "https://farm5.staticflickr.com/4886/46316202762_91a644dfe0_o.png",
              "https://farm5.staticflickr.com/4882/45454399215_2c51a638f1_o.png",
              "https://live.staticflickr.com/65535/48002394747_433dba19d7_o.jpg",
              "https://live.staticflickr.com/65535/48002394942_609f64261a_o.jpg",
              "https://live.staticflickr.com/65535/48002451316_d036bd33e9_o.jpg",
              "https://live.staticflickr.com/65535/48018431037_429d532d58_o.jpg",
              "https://live.staticflickr.com/65535/48018431157_c7d92d3dc7_o.jpg",
              "https://live.staticflickr.com/65535/48018431782_0a0c3ddebd_o.jpg",
              "https://live.staticflickr.com/65535/48018415186_e9d2930e95_o.jpg",
              "https://live.staticflickr.com/65535/48018430158_360cf42736_o.jpg",
              "https://live.staticflickr.com/65535/48018430493_8ccf8b0c87_o.jpg",
              "https://live.staticflickr.com/65535/48032066806_e41be697fc_o.jpg"
      };


      EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
              Arrays.asList(image),
              (view, bitmap) -> {
                 if (bitmap != null) {
                    // Passes the effect bitmap and originalImage in that order, matching indexes 0
                    // and 1 in setEffectSelected.doInBackground.
                    new setEffectSelected().execute(bitmap, originalImage);
                 } else {
                    Toast.makeText(PhotoEditor.this, "Waiting for image ...", Toast.LENGTH_SHORT).show();
                 }
              });

      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()
              , LinearLayoutManager.HORIZONTAL, false);
      recyerAesthtc.setLayoutManager(linearLayoutManager);
      recyerAesthtc.setHasFixedSize(true);
      recyerAesthtc.setAdapter(adapter);
   }


}
