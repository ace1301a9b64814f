/*
 * Shows the GIFs saved as favorites in a one-column grid, read from PrefsListStore under the key
 * "favgif". onCreateView finds the views, attaches a placeholder adapter and loads fonts, then
 * calls loadFavorites. That call must come after loadingText and recyclerView are set, because
 * loadFavorites uses both. onResume reloads the list each time the fragment returns, so changes
 * made elsewhere appear, and shows the empty-state texts when nothing is saved. A tap on an item
 * goes through GifClickHandler to the GIF viewer.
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

import app.rallador.adapters.GifAdapter;
import app.rallador.adapters.PlaceholderAdapter;
import app.rallador.models.Background;
import app.sticker.PrefsListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.rallador_vaporwave_wallpapers.R;

public class FavGifsFragment extends Fragment {

    public List<Background> favorites;
    public ArrayList<Background> favoriteItems;

    public GifAdapter adapter;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    public Typeface titleFont;
    public Typeface bodyFont;

    public TextView loadingText;
    public TextView pleaseWaitText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fav_gifs, container, false);

        List<Background> items = new ArrayList<>();

        recyclerView = view.findViewById(R.id.rc);
        layoutManager = new GridLayoutManager(getContext(),1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        PlaceholderAdapter adapter1 = new PlaceholderAdapter();
        // The placeholder stays only until loadFavorites attaches the GifAdapter at the end of
        // this method.
        recyclerView.setAdapter(adapter1);

        loadingText = view.findViewById(R.id.loading);
        pleaseWaitText = view.findViewById(R.id.plasewait);

        // Fonts load only while a context exists and isAdded() holds; otherwise both typefaces stay null
        // and the default font is used.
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

        // Only this path shows the empty-state texts; loadFavorites only hides them, so a list
        // that has become empty needs onResume to bring them back.
        if(favorites.size()==0)
        {
            loadingText.setVisibility(View.VISIBLE);
            pleaseWaitText.setVisibility(View.VISIBLE);
        }
    }

    public final void loadFavorites() {
        PrefsListStore prefsListStore = new PrefsListStore(getContext());

        favorites = new ArrayList<>();


        favoriteItems = prefsListStore.loadBackgrounds("favgif",Background.class);
        for(int i = 0; i < favoriteItems.size(); i++) {
            // Builds fresh Background objects from url and name alone, so only those two stored
            // fields reach the adapter.
            Background wallpaperItem = new Background(favoriteItems.get(i).url, favoriteItems.get(i).name);
            favorites.add(wallpaperItem);
        }

        if(favorites.size()!=0)
        {
            loadingText.setVisibility(View.GONE);
            pleaseWaitText.setVisibility(View.GONE);
        }
        // Reverses the stored order, so the entry last in the stored list appears first.
        Collections.reverse(favorites);
        // The adapter is made once, and later calls refill its item list in place. If the view was
        // recreated, the new RecyclerView holds the placeholder, so the identity check below
        // attaches the kept adapter again.
        if (adapter == null) {
            // Init adapter, pass in our clicklistener
            adapter = new GifAdapter(getContext(), favorites, new GifClickHandler(FavGifsFragment.this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.items.clear();
            adapter.items.addAll(favorites);
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
    }
}
