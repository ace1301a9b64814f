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

import b.z.y;

import c.b.b.m.a_2;
import c.b.b.p.b_2;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import app.rallador.adapters.LiveWallpaperAdapter;
import app.rallador.adapters.PlaceholderAdapter;
import app.callbacks.ResultListener;

import maa.rallador_vaporwave_wallpapers.R;

/**
 * Shows a horizontal scroller of live wallpapers from a remote JSON list, with a loading panel and
 * a blurred background image that swap visibility.
 */
public class LiveWallpapersFragment extends Fragment {

  public Dialog dialog;

  public ImageView backgroundImage;

  public View rootView;
  public DiscreteScrollView wallpaperScroller;
  public LiveWallpaperAdapter adapter;

  public Typeface waitFont;
  public Typeface loadingFont;

  public LinearLayout loadingView;


  /**
   * Returns false and shows the retry dialog when there is no active connected network; otherwise
   * queues the request and returns true. Called again from the dialog's retry button.
   */
  public final boolean loadWallpapers() {

    ConnectivityManager cm = (ConnectivityManager) c().getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isConnected = false;
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      isConnected = activeNetwork != null && activeNetwork.isConnected();
    }
    // Hide the loading panel so only the retry dialog and background remain.
    if (isConnected == false) {
      showNoInternetDialog();
      loadingView.setVisibility(View.GONE);
      backgroundImage.setVisibility(View.VISIBLE);
      return false;
    }

    // One listener serves both success and error, so both paths update the same fragment.
    ResultListener listener = new LiveWallpapersListener(this);

    c.b.b.h_2 dataFecher = new b_2(0,
      "https://wallpapers.example/live.json",
      new BackgroundsResponseListener(this, listener),
      new ErrorForwarder2(this, listener));

    // Access the RequestQueue
    if (this.s() && c() != null) {
      c.b.b.i_2 queue = y.g(c());
      // Cleared before queuing; the queue is only touched while the fragment is added and has a
      // context.
      dataFecher.i = false;
      ((a_2) queue.f).a();
      queue.a(dataFecher);
    }
    // Loading is shown even when the request was not queued, so it stays up until a response
    // arrives.
    loadingView.setVisibility(View.VISIBLE);
    backgroundImage.setVisibility(View.GONE);

    return true;
  }

  /**
   * Does nothing when detached, since the dialog needs a context. Not cancelable, so the only way
   * out is retry.
   */
  public final void showNoInternetDialog() {
    if (c() == null || !this.s()) {
      return;
    }
    dialog = new c.g.b.c.m.a_2(c(), 0);

    dialog.setContentView(R.layout.alert);


    LinearLayout button = (LinearLayout) dialog.findViewById(R.id.tryagain);
    TextView text = (TextView) dialog.findViewById(R.id.textoops);
    // The font is loaded from assets on every call; a missing file throws here.
    Typeface face = Typeface.createFromAsset(c().getAssets(), "fonts/Gobold Bold Italic.ttf");
    text.setTypeface(face);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        loadWallpapers();
      }
    });
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_live_wallpapers, container, false);

    wallpaperScroller = (DiscreteScrollView) rootView.findViewById(R.id.rc);

    // Created but never attached to the scroller.
    GridLayoutManager layout = new GridLayoutManager(c(), 1);
    wallpaperScroller.setItemTransitionTimeMillis(120);
    // shrink the side items, pivoting at the bottom centre
    c.n.a.h.c_2 transformer = new c.n.a.h.c_2();
    // Side items shrink to 80% of full size.
    transformer.c_4 = 0.8F;
    c.n.a.h.b_2 pivotX = c.n.a.h.b_2.b_3.CENTER.a();
    // The horizontal pivot must belong to axis 0 and the vertical one to axis 1, or the
    // transformer is rejected.
    if (pivotX.a != 0) {
      throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
    }
    transformer.a = pivotX;
    c.n.a.h.b_2 pivotY = c.n.a.h.b_2.c_2.BOTTOM.a();
    if (pivotY.a != 1) {
      throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
    }
    transformer.b = pivotY;
    // Stores the remaining 0.2 so scaling can interpolate between 0.8 and 1.0.
    transformer.d = 1.0F - transformer.c_4;
    wallpaperScroller.setItemTransformer(transformer);
    wallpaperScroller.setHasFixedSize(true);
    // A placeholder adapter fills the scroller until real data replaces it.
    wallpaperScroller.setAdapter(new PlaceholderAdapter());

    loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

    // Non-short-circuit &, so s() is evaluated even when c() is null; both must hold for fonts to
    // load.
    if (c() != null & this.s()) {
      loadingFont = Typeface.createFromAsset(c().getAssets(), "fonts/Newtown_Italic.ttf");
      Typeface hexFont = Typeface.createFromAsset(c().getAssets(), "fonts/Lazer84.ttf");
      waitFont = Typeface.createFromAsset(c().getAssets(), "fonts/Streamster.ttf");

    }

    TextView loading = (TextView) rootView.findViewById(R.id.loading);
    TextView plasewait = (TextView) rootView.findViewById(R.id.plasewait);
    // If the fonts were not loaded these are null and the default typeface is used.
    loading.setTypeface(loadingFont);
    plasewait.setTypeface(waitFont);

    loading.startAnimation(AnimationUtils.loadAnimation(c(), R.anim.animationfade));
    plasewait.startAnimation(AnimationUtils.loadAnimation(c(), R.anim.animationfade));

    backgroundImage = (ImageView) rootView.findViewById(R.id.bgs);
    backgroundImage.setVisibility(View.GONE);
    if (c() != null) {
      c.c.a.k_2<Drawable> animationRequest;
      animationRequest = c.c.a.c_2
        .a(c())
        .a("https://images.example/background.jpg");

      // Loads the background with a blur transformation of radius 30 and sampling 1.
      c.c.a.u.h_2 myOptions = (c.c.a.u.h_2) new c.c.a.u.h_2().a(
        (new f.b.a.a.b_2(30, 1)));
      animationRequest.a_6(myOptions).a(backgroundImage);
    }

    // Loading starts as soon as the view exists, so loadingView and backgroundImage must be
    // assigned above first.
    loadWallpapers();


    return rootView;
  }

  @Override
  public void z() {
    this.F = true;
    if (dialog != null)
      dialog.dismiss();
  }

  public static void showNoInternetDialogOf(LiveWallpapersFragment fragment) {
    fragment.showNoInternetDialog();
  }

}
