/*
 * Shows live wallpapers in a scaling carousel over a blurred background image. onCreateView binds
 * the views, fonts and item transformer, then calls loadWallpapers. loadWallpapers checks
 * connectivity and either opens a retry bottom sheet or sends a Volley request. The response goes
 * through BackgroundsResponseListener and any error through ResultErrorForwarder, both to one
 * LiveWallpapersListener. That listener reads and writes this fragment's public fields
 * (loadingView, backgroundImage, adapter, wallpaperScroller), so they must be bound before the
 * first load. The dialog field keeps the last sheet so that onPause can close it.
 */
package app.rallador.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import jp.wasabeef.glide.transformations.BlurTransformation;

import app.rallador.adapters.LiveWallpaperAdapter;
import app.rallador.adapters.PlaceholderAdapter;
import app.callbacks.ResultListener;

import maa.rallador_vaporwave_wallpapers.R;

public class LiveWallpapersFragment extends Fragment {

  /**
   * Most recently shown retry sheet; replaced on each showNoInternetDialog call and dismissed in
   * onPause.
   */
  public Dialog dialog;

  public ImageView backgroundImage;

  public View rootView;
  public DiscreteScrollView wallpaperScroller;
  /**
   * Null until the first successful load; LiveWallpapersListener creates it once and refills it on
   * later loads.
   */
  public LiveWallpaperAdapter adapter;

  public Typeface waitFont;
  public Typeface loadingFont;

  public LinearLayout loadingView;


  /**
   * Returns false when offline, after showing the retry sheet and swapping the spinner for the
   * background image; otherwise queues the request and returns true. getContext() is dereferenced
   * unchecked, so the fragment must be attached when this runs.
   */
  public final boolean loadWallpapers() {

    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isConnected = false;
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      isConnected = activeNetwork != null && activeNetwork.isConnected();
    }
    if (isConnected == false) {
      showNoInternetDialog();
      loadingView.setVisibility(View.GONE);
      backgroundImage.setVisibility(View.VISIBLE);
      return false;
    }

    ResultListener listener = new LiveWallpapersListener(this);

    // Method 0 is GET in Volley's Request.Method constants; the same listener instance serves both
    // the success and the error path.
    Request<String> dataFecher = new StringRequest(0,
      "https://wallpapers.example/live.json",
      new BackgroundsResponseListener(this, listener),
      new ResultErrorForwarder(this, listener));

    // Access the RequestQueue
    if (this.isAdded() && getContext() != null) {
      // A fresh queue is built per call, its cache is cleared and caching is off for this request,
      // so every load fetches the list from the network.
      RequestQueue queue = Volley.newRequestQueue(getContext());
      dataFecher.setShouldCache(false);
      queue.getCache().clear();
      queue.add(dataFecher);
    }
    // The spinner stays visible until LiveWallpapersListener.onLoaded hides it and shows the
    // background instead.
    loadingView.setVisibility(View.VISIBLE);
    backgroundImage.setVisibility(View.GONE);

    return true;
  }

  public final void showNoInternetDialog() {
    if (getContext() == null || !this.isAdded()) {
      return;
    }
    dialog = new BottomSheetDialog(getContext(), 0);

    dialog.setContentView(R.layout.alert);


    LinearLayout button = (LinearLayout) dialog.findViewById(R.id.tryagain);
    TextView text = (TextView) dialog.findViewById(R.id.textoops);
    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gobold Bold Italic.ttf");
    text.setTypeface(face);

    // Retry dismisses this sheet first, then reruns loadWallpapers, which opens a new sheet if the
    // device is still offline.
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        loadWallpapers();
      }
    });
    // Back presses and outside taps do not close it, so the sheet ends only through the try-again
    // button or onPause.
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_live_wallpapers, container, false);

    wallpaperScroller = (DiscreteScrollView) rootView.findViewById(R.id.rc);

    GridLayoutManager layout = new GridLayoutManager(getContext(), 1);
    // Each snap between items animates over 120 ms.
    wallpaperScroller.setItemTransitionTimeMillis(120);
    // shrink the side items, pivoting at the bottom centre
    ScaleTransformer transformer = new ScaleTransformer();
    transformer.minScale = 0.8F;
    Pivot pivotX = Pivot.X.CENTER.create();
    // Each check throws if a pivot's axis does not match the field it is stored in.
    if (pivotX.getAxis() != Pivot.AXIS_X) {
      throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
    }
    transformer.pivotX = pivotX;
    Pivot pivotY = Pivot.Y.BOTTOM.create();
    if (pivotY.getAxis() != Pivot.AXIS_Y) {
      throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
    }
    transformer.pivotY = pivotY;
    // The scale span is 1.0 - 0.8 = 0.2: the centred item is drawn at full size and the items
    // beside it shrink toward 0.8.
    transformer.maxMinDiff = 1.0F - transformer.minScale;
    wallpaperScroller.setItemTransformer(transformer);
    wallpaperScroller.setHasFixedSize(true);
    // A placeholder adapter fills the scroller until the listener installs the real adapter.
    wallpaperScroller.setAdapter(new PlaceholderAdapter());

    loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

    // Non-short-circuit &, so isAdded() is evaluated even when getContext() is null; both must hold for fonts to
    // load.
    if (getContext() != null & this.isAdded()) {
      loadingFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Newtown_Italic.ttf");
      Typeface hexFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lazer84.ttf");
      waitFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Streamster.ttf");

    }

    TextView loading = (TextView) rootView.findViewById(R.id.loading);
    TextView plasewait = (TextView) rootView.findViewById(R.id.plasewait);
    // If the fonts were not loaded these fields are null, and the views keep the default typeface.
    loading.setTypeface(loadingFont);
    plasewait.setTypeface(waitFont);

    loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animationfade));
    plasewait.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animationfade));

    backgroundImage = (ImageView) rootView.findViewById(R.id.bgs);
    // Hidden while loading; loadWallpapers and the listener show it opposite to the loading view.
    backgroundImage.setVisibility(View.GONE);
    if (getContext() != null) {
      RequestBuilder<Drawable> animationRequest;
      animationRequest = Glide
        .with(getContext())
        .load("https://images.example/background.jpg");

      RequestOptions myOptions = new RequestOptions().transform(
        (new BlurTransformation(30, 1)));
      animationRequest.apply(myOptions).into(backgroundImage);
    }

    // Runs only after every view is bound, since both outcomes of loadWallpapers touch loadingView
    // and backgroundImage.
    loadWallpapers();


    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The non-cancelable sheet is closed whenever the fragment pauses; a later failed load shows a
    // new one.
    if (dialog != null)
      dialog.dismiss();
  }

  /**
   * Static entry point that BackgroundsResponseListener and LiveWallpapersListener use to open the
   * retry sheet.
   */
  public static void showNoInternetDialogOf(LiveWallpapersFragment fragment) {
    fragment.showNoInternetDialog();
  }

}
