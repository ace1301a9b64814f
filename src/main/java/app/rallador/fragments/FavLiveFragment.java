/*
 * Shows saved live wallpapers, read from PrefsListStore under "favLive", in a DiscreteScrollView
 * that shrinks items away from the center, over a blurred background image. The views and fonts
 * are set up before loadFavorites runs, because it uses loadingText and the list view. onResume
 * calls it again so the list is current each time the fragment returns, and shows the empty-state
 * texts when the list is empty. A tap opens the live wallpaper viewer through
 * LiveWallpaperClickHandler.
 */
package app.rallador.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import jp.wasabeef.glide.transformations.BlurTransformation;

import app.rallador.adapters.LiveWallpaperAdapter;
import app.rallador.adapters.PlaceholderAdapter;
import app.rallador.models.WallpaperItem;
import app.sticker.PrefsListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

public class FavLiveFragment extends Fragment {

    public List<WallpaperItem> favorites;

    public LiveWallpaperAdapter adapter;
    public DiscreteScrollView recyclerView;

    public Typeface titleFont;
    public Typeface bodyFont;

    public TextView loadingText;
    public TextView pleaseWaitText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fav_live_walls, container, false);

        List<WallpaperItem> items = new ArrayList<>();

        recyclerView = view.findViewById(R.id.rc);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),1);
        // Each item transition takes 120 ms.
        recyclerView.setItemTransitionTimeMillis(120);
        // Items scale between 0.8 and 1.0 around their bottom center
        ScaleTransformer transformer = new ScaleTransformer();
        transformer.minScale = 0.8F;
        // Each Pivot is checked for its axis before use, and a mismatch throws
        // IllegalArgumentException; X must go to pivotX and Y to pivotY.
        Pivot pivotX = Pivot.X.CENTER.create();
        if (pivotX.getAxis() != Pivot.AXIS_X) {
            throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
        }
        transformer.pivotX = pivotX;
        Pivot pivotY = Pivot.Y.BOTTOM.create();
        if (pivotY.getAxis() != Pivot.AXIS_Y) {
            throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
        }
        transformer.pivotY = pivotY;
        // Spread of the scale range, 1.0 - 0.8 = 0.2: a centered item is drawn at full size and
        // items moved off center shrink toward 0.8, scaled around their bottom center.
        transformer.maxMinDiff = 1.0F - transformer.minScale;
        recyclerView.setItemTransformer(transformer);
        recyclerView.setHasFixedSize(true);

        PlaceholderAdapter adapter1 = new PlaceholderAdapter();
        recyclerView.setAdapter(adapter1);

        loadingText = view.findViewById(R.id.loading);
        pleaseWaitText = view.findViewById(R.id.plasewait);

        // Fonts load only with a context and while isAdded() holds; otherwise both stay null and
        // the texts keep their default font.
        if (getContext()!=null && isAdded())
        {
            titleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Newtown_Italic.ttf");
            Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Lazer84.ttf");
            bodyFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Streamster.ttf");

        }

        loadingText.setTypeface(titleFont);
        pleaseWaitText.setTypeface(bodyFont);

        loadFavorites();

        final ImageView bgView = view.findViewById(R.id.bgs);
        bgView.setVisibility(View.GONE);
        // Glide requests are tied to a context, so the blurred image (radius 30, sampling 1) is
        // requested only when one exists.
        if(getContext() != null) {

            RequestBuilder<Drawable> request = Glide.with(getContext()).load("https://images.example/background.jpg");
            request.apply(new RequestOptions()
                    .transform(new BlurTransformation(30, 1))).into(bgView);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();

        // Only here are the empty-state texts shown again; loadFavorites only hides them.
        if(favorites.size()==0)
        {
            loadingText.setVisibility(View.VISIBLE);
            pleaseWaitText.setVisibility(View.VISIBLE);
        }
    }

    public final void loadFavorites() {
        PrefsListStore prefsListStore = new PrefsListStore(getContext());

        favorites = new ArrayList<>();


        ArrayList<WallpaperItem> itemsArray = prefsListStore.loadStickers("favLive",WallpaperItem.class);
        for(int i = 0; i < itemsArray.size(); i++) {
            // Copies only url and name into new WallpaperItem objects.
            WallpaperItem wallpaperItem = new WallpaperItem(itemsArray.get(i).url, itemsArray.get(i).name);
            favorites.add(wallpaperItem);
        }

        if(favorites.size()!=0)
        {
            loadingText.setVisibility(View.GONE);
            pleaseWaitText.setVisibility(View.GONE);
        }
        // Reverses the stored order before display.
        Collections.reverse(favorites);
        // One adapter is kept across calls and refilled in place. When the view is rebuilt, the
        // new list view holds the placeholder, so the adapter is attached again.
        if (adapter == null) {
            // Init adapter, pass in our clicklistener
            adapter = new LiveWallpaperAdapter(getContext(), favorites, new LiveWallpaperClickHandler(FavLiveFragment.this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.items.clear();
            adapter.items.addAll(favorites);
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
    }
}
