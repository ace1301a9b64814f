/*
 * Downloads a JSON list of GIFs and shows it in a one-column list, with a loading view while
 * waiting and a retry sheet when offline or when loading fails. onCreateView builds the views and
 * ends with checkConnection, which either opens the retry dialog or starts loadGifs. The Volley
 * response is parsed and handed to a GifsLoadedCallback, which fills the adapter, while
 * ErrorForwarder routes request errors to showRetryDialog. The main FAB runs a timed progress
 * animation through FabAnimateRunnable steps on the shared handler and ends in
 * FabCollapseRunnable, which reloads the list shuffled.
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

import app.rallador.adapters.GifAdapter;
import app.rallador.adapters.PlaceholderAdapter;
import app.callbacks.GifClickListener;
import app.callbacks.ItemsCallback;
import app.rallador.models.Background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.Activities.GIFView;
import maa.rallador_vaporwave_wallpapers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifsFragment extends Fragment {

    public Typeface titleFont;
    public Typeface bodyFont;

    public GifAdapter adapter;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public LinearLayout loadingView;
    public View rootView;
    public FloatingActionButton mainFab;
    public FloatingActionButton scrollFab;
    /**
     * Minimum vertical scroll delta, in pixels, before the FABs hide or show.
     */
    public int scrollThreshold = 4;
    /**
     * Number of progress steps in the FAB animation; it is also set as the FAB's max, so the ring
     * is full at step 30.
     */
    public int maxProgress = 30;
    /**
     * Bound to the looper of the thread that constructs the fragment; every FAB animation step is
     * posted here.
     */
    public Handler handler = new Handler();
    /**
     * Kept so onPause can dismiss it.
     */
    public Dialog retryDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gifs, container, false);

        recyclerView = rootView.findViewById(R.id.rc);
        layoutManager = new GridLayoutManager(getContext(),1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        PlaceholderAdapter adapter1 = new PlaceholderAdapter();
        recyclerView.setAdapter(adapter1);


        loadingView = rootView.findViewById(R.id.loadingView);


        if (getContext()!=null && isAdded())
        {
             titleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Newtown_Italic.ttf");
             Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Lazer84.ttf");
             bodyFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Streamster.ttf");

        }

        TextView loadingText = rootView.findViewById(R.id.loading);
        TextView pleaseWaitText = rootView.findViewById(R.id.plasewait);
        loadingText.setTypeface(titleFont);
        pleaseWaitText.setTypeface(bodyFont);

        loadingText.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.animationfade));
        pleaseWaitText.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.animationfade));

        scrollFab = rootView.findViewById(R.id.scroll_fab);
        scrollFab.setVisibility(View.GONE);
        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
            }

        });

        mainFab = rootView.findViewById(R.id.main_fab);
        mainFab.setVisibility(View.GONE);
        // setMax and the step limit in animateFab share maxProgress, so the ring fills exactly as
        // the animation ends.
        mainFab.setMax(maxProgress);
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFab(GifsFragment.this, mainFab, 0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

                // Small deltas are ignored. With the threshold of 4, dy = 3 changes nothing, dy =
                // 10 hides both FABs while scrolling down, and dy = -10 shows them while scrolling
                // up.
                if(Math.abs(dy) > scrollThreshold) {
                    FloatingActionButton fabToHide;
                    if (dy > 0) {
                        fabToHide = mainFab;
                        fabToHide.hide(true);
                        scrollFab.hide(true);
                    } else {
                        fabToHide = mainFab;
                        fabToHide.show(true);
                        scrollFab.show(true);
                    }
                }

            }
        });

        // Starts the first load, or opens the retry dialog when offline, once every view it
        // touches has been found.
        checkConnection();

        return rootView;
    }

    /**
     * Treats a missing ConnectivityManager or no active network as offline. When offline it hides
     * the loading view and both FABs, opens the retry dialog and returns false. When online it
     * starts an unshuffled load, shows the loading view and returns true. It must be called while
     * the fragment has a context.
     */
    public final boolean checkConnection() {
        ConnectivityManager cm=(ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected= false;
        if(cm!=null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null)
                isConnected = networkInfo.isConnected();
        }
        if(!isConnected) {
            // Error
            showRetryDialog();
            loadingView.setVisibility(View.GONE);
            scrollFab.setVisibility(View.GONE);
            mainFab.setVisibility(View.GONE);
            return false;
        }else{
            loadGifs(false);
            loadingView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a shown retry dialog when the fragment pauses; the next showRetryDialog call
        // builds a new one.
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
    }

    /**
     * Does nothing without a context or while isAdded() is false. The dialog cannot be cancelled, so
     * "try again" is the only way out, and it checks the connection again.
     */
    public final void showRetryDialog(){
        if (getContext()!=null && isAdded())
        {
            //Create the Dialog here
            retryDialog = new BottomSheetDialog(getContext(), 0);
            retryDialog.setContentView(R.layout.alert);
            LinearLayout tryAgain = retryDialog.findViewById(R.id.tryagain);

            TextView txtoops = retryDialog.findViewById(R.id.textoops);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Gobold Bold Italic.ttf");
            txtoops.setTypeface(font);

            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    checkConnection();
                }
            });

            retryDialog.setCancelable(false);
            if (isAdded() && getContext()!=null)
            {
                retryDialog.show();
            }
        }
    }

    /**
     * Steps progress from i up to maxProgress, posting one step every 30 ms through
     * FabAnimateRunnable. With maxProgress 30, steps 0 to 30 are shown, the last about 900 ms
     * after the first. The call with i = 31 then posts FabCollapseRunnable 100 ms later.
     */
    public static void animateFab(GifsFragment fragment, FloatingActionButton fabView, int i) {
        if(i <= fragment.maxProgress){
            fabView.setProgress(i,false);

            int delay = 30;
            fragment.handler.postDelayed(new FabAnimateRunnable(fragment, fabView, i+1), delay);
        }else {
            fragment.handler.postDelayed(new FabCollapseRunnable(fragment, fabView), 100);
        }
    }

    /**
     * Fetches the list with a GET request (method 0) and reads the "bgs" array, turning each entry
     * into a Background from its "img" and "name" fields; optString means a missing field does not
     * throw. The list is dropped if the fragment has no context, is detached, or has no callback,
     * and it is shuffled first only when shuffle is true. A response that fails to parse or lacks
     * "bgs" opens the retry dialog.
     */
    private void loadGifs(Boolean shuffle, ItemsCallback itemsCallback){

        Request<String> postRequest = new StringRequest(0,"https://data.example/gifs.json",
                (s) -> {
                    List<Background> gifs = new ArrayList<>();
            try {
                JSONObject job = new JSONObject(s);
                JSONArray bgsAray = job.getJSONArray("bgs");
                    for (int i = 0; i < bgsAray.length(); i++) {
                        JSONObject jsonItem = bgsAray.getJSONObject(i);
                        gifs.add(new Background(jsonItem.optString("img"), jsonItem.optString("name")));

                    }

                    if (shuffle){
                        if (getContext() == null || !isAdded() || itemsCallback == null) {
                            return;
                        }

                        Collections.shuffle(gifs);
                    }else {
                        if (getContext() == null || !isAdded() || itemsCallback == null) {
                            return;
                        }
                    }
                    ((GifsLoadedCallback) itemsCallback).onLoaded(gifs);


            } catch (JSONException e) {
                showRetryDialog();
            }

        }, new ErrorForwarder(itemsCallback));
        // A new queue is made for each load. Caching is off and the cache is cleared, so each load
        // fetches the list again instead of reusing an earlier response. Nothing is sent while the
        // fragment is detached.
        if (isAdded() && getContext()!=null)
        {
            RequestQueue requestVolley = Volley.newRequestQueue(getContext());
            postRequest.setShouldCache(false);
            requestVolley.getCache().clear();
            requestVolley.add(postRequest);
        }

    }

    /**
     * Public entry point: wraps the load in a new GifsLoadedCallback bound to this fragment.
     */
    public final void loadGifs(Boolean shuffle){
        ItemsCallback callback = new GifsLoadedCallback();
        loadGifs(shuffle, callback);
    }

    // Shows the downloaded GIF list in the recycler view
    public class GifsLoadedCallback implements ItemsCallback {

        /**
         * Lets ErrorForwarder reach the fragment that owns this callback.
         */
        GifsFragment getFragment() {
            return GifsFragment.this;
        }

        /**
         * Hides the loading view and shows both FABs. The first list creates the GifAdapter, whose
         * click handler opens GIFView with the url and an empty name. Later lists replace the
         * adapter's items in place, and the identity check attaches it again if the RecyclerView
         * still shows the placeholder.
         */
        public void onLoaded(List<Background> backgroundList) {
            loadingView.setVisibility(View.GONE);
            scrollFab.setVisibility(View.VISIBLE);
            mainFab.setVisibility(View.VISIBLE);

            if (adapter == null) {
                // Init adapter, pass in our clicklistener
                adapter = new GifAdapter(getContext(), backgroundList, new GifClickListener() {

                    @Override
                    public void onGifClick(View view, Background gif) {

                        Intent gifView = new Intent(getContext(), GIFView.class);
                        gifView.putExtra("url",gif.url);
                        gifView.putExtra("name","");
                        startActivity(gifView);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.items.clear();
                adapter.items.addAll(backgroundList);
                adapter.notifyDataSetChanged();
                if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Static bridge that lets ErrorForwarder open this fragment's retry dialog.
     */
    public static void openRetryDialog(GifsFragment fragment) {
        fragment.showRetryDialog();
    }

    /**
     * Static bridge that lets FabCollapseRunnable start a load; it passes true, so the list comes
     * back shuffled.
     */
    public static void loadGifsFor(GifsFragment fragment, Boolean shuffle) {
        fragment.loadGifs(shuffle);
    }
}
