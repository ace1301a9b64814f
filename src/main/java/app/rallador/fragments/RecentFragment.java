/*
 * Shows recent wallpapers in a three-column grid with two floating buttons. One button scrolls to
 * the top; the other plays a progress animation and then reloads the list shuffled. loadWallpapers
 * checks connectivity and calls loadRecent, which builds an inline ResultListener and fetches the
 * list with Volley. It parses the "bgs" array and delivers the items, or opens a retry bottom
 * sheet on a network error or bad JSON. The adapter is created on the first load and refilled in
 * place afterwards. Scrolling down past a small threshold hides both buttons, and scrolling up
 * shows them.
 */
package app.rallador.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.github.clans.fab.FloatingActionButton;

import app.rallador.adapters.PlaceholderAdapter;
import app.rallador.adapters.RecentAdapter;
import app.callbacks.ResultListener;
import app.callbacks.WallpaperClickListener;
import app.rallador.models.WallpaperItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.Activities.Fullscreen;
import maa.rallador_vaporwave_wallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentFragment extends Fragment {

  /**
   * Vertical scroll deltas of this many pixels or fewer leave the buttons as they are, so small
   * movements do not toggle them.
   */
  public int scrollThreshold = 4;
  /**
   * Steps 0 to 30 are drawn 30 ms apart, so the last one lands 900 ms after the click. Step 31
   * then schedules the reload 100 ms later, about 1,000 ms after the click.
   */
  public int maxSteps = 30;
  public Dialog dialog;


  public FloatingActionButton mainFab;
  public FloatingActionButton scrollFab;

  public LinearLayout loadingView;
  public RecyclerView recyclerView;

  public Typeface titleFont;
  public Typeface subtitleFont;

  /**
   * Bound to the looper of the thread that constructs the fragment; animateFab posts every step
   * through it.
   */
  public Handler handler = new Handler();

  /**
   * Null until the first successful load; later loads refill its items.
   */
  public RecentAdapter adapter;

  /**
   * Returns false when offline, after showing the retry sheet and hiding the spinner and both
   * buttons; otherwise starts an unshuffled load and returns true. getContext() is used unchecked,
   * so the fragment must be attached.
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
      scrollFab.setVisibility(View.GONE);
      mainFab.setVisibility(View.GONE);
      return false;
    }

    // The response arrives later on the main thread, so onLoaded hides the spinner after it is
    // shown here.
    loadRecent(false);
    loadingView.setVisibility(View.VISIBLE);

    return true;
  }

  public final void showNoInternetDialog() {
    if (getContext() == null || !this.isAdded()) {
      return;
    }
    dialog = new BottomSheetDialog(getContext(), 0);

    dialog.setContentView(R.layout.alert);

    TextView text = (TextView) dialog.findViewById(R.id.textoops);
    Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gobold Bold Italic.ttf");
    text.setTypeface(face);

    LinearLayout tryAgain = (LinearLayout) dialog.findViewById(R.id.tryagain);
    // Retry closes this sheet and runs the connectivity check again.
    tryAgain.setOnClickListener((View view) -> {
        dialog.dismiss();
        loadWallpapers();
      }
    );
    dialog.setCancelable(false);
    if (this.isAdded() && getContext() != null) {
      dialog.show();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.rc);
    // Three columns; each cell tap opens Fullscreen with that item's url and name.
    GridLayoutManager layout = new GridLayoutManager(getContext(), 3);


    recyclerView.setLayoutManager(layout);
    recyclerView.setHasFixedSize(true);
    // A placeholder adapter fills the grid until the first list arrives.
    recyclerView.setAdapter(new PlaceholderAdapter());

    loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

    if (getContext() != null & this.isAdded()) {
      titleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Newtown_Italic.ttf");
      Typeface hexFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lazer84.ttf");
      subtitleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Streamster.ttf");

    }

    TextView loading = (TextView) rootView.findViewById(R.id.loading);
    TextView plasewait = (TextView) rootView.findViewById(R.id.plasewait);
    loading.setTypeface(titleFont);
    plasewait.setTypeface(subtitleFont);

    loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animationfade));
    plasewait.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animationfade));

    scrollFab = (FloatingActionButton) rootView.findViewById(R.id.scroll_fab);
    // Both buttons stay hidden until the first list arrives, and onLoaded makes them visible.
    scrollFab.setVisibility(View.GONE);
    scrollFab.setOnClickListener((View view) -> {
      // Scrolls smoothly back to position 0; nothing happens if no layout manager is set.
      if (recyclerView.getLayoutManager() != null)

        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
    });

    mainFab = (FloatingActionButton) rootView.findViewById(R.id.main_fab);
    mainFab.setVisibility(View.GONE);
    // The progress ring spans 0 to maxSteps, matching the step counter in animateFab.
    mainFab.setMax(maxSteps);
    mainFab.setOnClickListener((View view) -> animateFab(mainFab, 0));

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // With a threshold of 4, a dy of 3 or -4 is ignored, while 5 hides the buttons and -5
        // shows them.
        if (Math.abs(dy) <= scrollThreshold)
          return;

        // A positive dy means the list is being scrolled toward its end.
        if (dy > 0) {
          mainFab.hide(true);
          scrollFab.hide(true);
        } else {
          mainFab.show(true);
          scrollFab.show(true);
        }
      }
    });

    // Runs only after the spinner and both buttons are bound, since the offline path hides them.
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
   * Builds a ResultListener for this one load and a GET request for the recent list. When shuffle
   * is true, the parsed items are shuffled before delivery. shuffle must be non-null, since the
   * response handler unboxes it. Nothing is queued while the fragment is detached.
   */
  public final void loadRecent(Boolean shuffle) {
    ResultListener listener = new ResultListener() {

      @Override
      public void onLoaded(List<WallpaperItem> backgrounds) {
        loadingView.setVisibility(View.GONE);
        scrollFab.setVisibility(View.VISIBLE);
        mainFab.setVisibility(View.VISIBLE);
        if (adapter == null) {
          adapter = new RecentAdapter(getContext(), backgrounds, new WallpaperClickListener() {
            @Override
            public void onWallpaperClick(View view, WallpaperItem background) {
              String url = background.url;
              Intent i = new Intent(getContext(), Fullscreen.class);
              i.putExtra("url", url);
              String name = background.name;
              i.putExtra("name", name);
              startActivity(i);
            }
          });
          recyclerView.setAdapter(adapter);
        } else {
          // Refilling the same list keeps the adapter; setAdapter runs again only if the grid
          // still holds another adapter, such as the placeholder.
          adapter.items.clear();
          adapter.items.addAll(backgrounds);
          adapter.notifyDataSetChanged();
          if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
      }

      @Override
      public void onError(Exception error) {
        showNoInternetDialogOf(RecentFragment.this);
      }
    };

    Request<String> dataFecher = new StringRequest(0,
      "https://wallpapers.example/recent.json",
      s -> {
        List<WallpaperItem> backgrounds = new ArrayList<>();
        try {
          JSONObject populate = new JSONObject(s);
          JSONArray populateArray = null;

          populateArray = populate.getJSONArray("bgs");

          for (int i = 0; i < populateArray.length(); i++) {
            JSONObject jsonObject = null;

            jsonObject = populateArray.getJSONObject(i);

            backgrounds.add(new WallpaperItem(jsonObject.optString("img"), jsonObject.optString("name")));
          }

          // Both branches return without delivering once the fragment has detached; only the
          // attached path shuffles, in place on the parsed list.
          if (shuffle) {
            if (getContext() != null && this.isAdded() && listener != null) {
              Collections.shuffle(backgrounds);
            } else {
              return;
            }
          } else if (getContext() == null || !this.isAdded() || listener == null)
            return;

          listener.onLoaded(backgrounds);
        } catch (JSONException e) {
          // Malformed JSON is treated like a lost connection and shows the retry sheet.
          showNoInternetDialog();
        }
      },
      error -> listener.onError(error));

    // Access the RequestQueue
    if (this.isAdded() && getContext() != null) {
      // This queue uses the application context; caching is off and the cache is cleared, so each
      // load, including each shuffle, fetches fresh data.
      RequestQueue queue = Volley.newRequestQueue(getContext().getApplicationContext());
      dataFecher.setShouldCache(false);
      queue.getCache().clear();
      queue.add(dataFecher);
    }
  }

  /**
   * Draws one progress step and posts the next step 30 ms later until step passes maxSteps. The
   * final step hides the progress, requests a shuffled reload and scrolls to the top. adapter must
   * exist by then; the button becomes visible only in onLoaded, after the adapter is set.
   */
  public final void animateFab(final FloatingActionButton button, int step) {
    if (step <= maxSteps) {
      button.setProgress(step, false);
      // The pre-increment stores the next step in a final local that the runnable can capture.
      final int next = ++step;
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          animateFabFor(RecentFragment.this, button, next);
        }
      }, 30L);
    } else {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          button.hideProgress();
          loadRecentFor(RecentFragment.this, true);
          // This only redraws the current items; the shuffled list replaces them when the new
          // response arrives.
          adapter.notifyDataSetChanged();
          if (recyclerView.getLayoutManager() != null)
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        }
      }, 100L);
    }
  }

  public static void showNoInternetDialogOf(RecentFragment fragment) {
    fragment.showNoInternetDialog();
  }

  /**
   * Static bridge the posted runnable uses to schedule the next animation step.
   */
  public static void animateFabFor(RecentFragment fragment, FloatingActionButton button, int step) {
    fragment.animateFab(button, step);
  }

  public static void loadRecentFor(RecentFragment fragment, Boolean shuffle) {
    fragment.loadRecent(shuffle);
  }
}
