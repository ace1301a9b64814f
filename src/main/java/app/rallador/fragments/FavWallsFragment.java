/*
 * Shows saved wallpapers, read from PrefsListStore under "fav", in a three-column grid using
 * RecentAdapter. onCreateView sets up the grid with a placeholder adapter and fonts, then calls
 * loadFavorites, which needs loadingText and recyclerView to be found already. onResume reloads
 * the list whenever the fragment returns and shows the empty-state texts if the list is empty. A
 * tap opens the fullscreen viewer through FullscreenClickHandler.
 */
package app.rallador.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rallador.adapters.PlaceholderAdapter;
import app.rallador.adapters.RecentAdapter;
import app.rallador.models.WallpaperItem;
import app.sticker.PrefsListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

public class FavWallsFragment extends Fragment {

    public List<WallpaperItem> favorites;

    public RecentAdapter adapter;
    public RecyclerView recyclerView;

    public Typeface titleFont;
    public Typeface bodyFont;

    public TextView loadingText;
    public TextView pleaseWaitText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fav_walls, container, false);

        List<WallpaperItem> items = new ArrayList<>();

        recyclerView = view.findViewById(R.id.rc);
        // Three items per row, where the favorite GIF and live lists use one.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        PlaceholderAdapter adapter1 = new PlaceholderAdapter();
        // The placeholder is shown until loadFavorites attaches RecentAdapter.
        recyclerView.setAdapter(adapter1);

        loadingText = view.findViewById(R.id.loading);
        pleaseWaitText = view.findViewById(R.id.plasewait);

        // Fonts load only with a context and while isAdded() holds; otherwise the text keeps its default
        // font.
        if (getContext()!=null && isAdded())
        {
            titleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Newtown_Italic.ttf");
            Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Lazer84.ttf");
            bodyFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Streamster.ttf");

        }

        loadingText.setTypeface(titleFont);
        pleaseWaitText.setTypeface(bodyFont);

        loadFavorites();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();

        // loadFavorites only hides the empty-state texts, so showing them for an empty list
        // happens here.
        if(favorites.size()==0)
        {
            loadingText.setVisibility(View.VISIBLE);
            pleaseWaitText.setVisibility(View.VISIBLE);
        }
    }

    public final void loadFavorites() {
        PrefsListStore prefsListStore = new PrefsListStore(getContext());

        favorites = new ArrayList<>();


        ArrayList<WallpaperItem> itemsArray = prefsListStore.loadStickers("fav",WallpaperItem.class);
        for(int i = 0; i < itemsArray.size(); i++) {
            // New items carry only url and name from the stored entries.
            WallpaperItem wallpaperItem = new WallpaperItem(itemsArray.get(i).url, itemsArray.get(i).name);
            favorites.add(wallpaperItem);
        }

        if(favorites.size()!=0)
        {
            loadingText.setVisibility(View.GONE);
            pleaseWaitText.setVisibility(View.GONE);
        }
        // Reversed, so the stored order is shown back to front.
        Collections.reverse(favorites);
        // Created once and reused, with later calls replacing its items in place. After the view
        // is recreated the new RecyclerView holds the placeholder, which the identity check below
        // swaps back to this adapter.
        if (adapter == null) {
            // Init adapter, pass in our clicklistener
            adapter = new RecentAdapter(getContext(), favorites, new FullscreenClickHandler(FavWallsFragment.this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.items.clear();
            adapter.items.addAll(favorites);
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
    }
}
