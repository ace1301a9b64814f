/*
 * Shows the favorites screen, where three buttons switch a single container between the favorite
 * wallpapers, GIFs and live lists. On start the wallpapers fragment is placed in the frame and its
 * button highlighted. Each button click replaces the frame's content with a new fragment instance
 * and recolors all three buttons, so only the chosen one uses the clicked color. Touching the back
 * image closes the activity, and the base context is wrapped by ViewPump.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.rallador.fragments.FavGifsFragment;
import app.rallador.fragments.FavLiveFragment;
import app.rallador.fragments.FavWallsFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.rallador_vaporwave_wallpapers.R;

public class Favorite extends AppCompatActivity {

    public ImageView back;
    public Button live, gifs, walls;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        walls = findViewById(R.id.wallpapers);
        gifs = findViewById(R.id.gifs);
        live = findViewById(R.id.live);
        back = findViewById(R.id.back);
        // Finishes on any touch event, including the first press, rather than waiting for a full
        // click. Returning false leaves the event unconsumed, so the view still handles it.
        back.setOnTouchListener((v, event) -> {
            finish();
            return false;
        });

        // getTag() is null for a fragment that has not yet been added, so this fragment is added
        // without a tag. The same holds in every click handler below.
        Fragment yourFragment = new FavWallsFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment the frame holds, so only one list shows at a time. No
        // back stack entry is added, so Back leaves the activity instead of stepping through tabs.
        transaction.replace(R.id.frame, yourFragment, yourFragment.getTag());
        transaction.commit();
        // Only walls is recolored here, to match the fragment shown first; gifs and live keep
        // their layout color until a click.
        walls.setTextColor(getResources().getColor(R.color.clicked));


        walls.setOnClickListener(view -> {
            Fragment yourFragment1 = new FavWallsFragment();
            FragmentManager manager1 = getSupportFragmentManager();
            FragmentTransaction transaction1 = manager1.beginTransaction();
            transaction1.replace(R.id.frame, yourFragment1, yourFragment1.getTag());
            transaction1.commit();

            walls.setTextColor(getResources().getColor(R.color.clicked));
            gifs.setTextColor(getResources().getColor(R.color.colorAccent));
            live.setTextColor(getResources().getColor(R.color.colorAccent));


        });


        gifs.setOnClickListener(view -> {
            Fragment yourFragment2 = new FavGifsFragment();
            FragmentManager manager2 = getSupportFragmentManager();
            FragmentTransaction transaction2 = manager2.beginTransaction();
            transaction2.replace(R.id.frame, yourFragment2, yourFragment2.getTag());
            transaction2.commit();
            walls.setTextColor(getResources().getColor(R.color.colorAccent));
            gifs.setTextColor(getResources().getColor(R.color.clicked));
            live.setTextColor(getResources().getColor(R.color.colorAccent));

        });


        live.setOnClickListener(view -> {
            Fragment yourFragment3 = new FavLiveFragment();
            FragmentManager manager3 = getSupportFragmentManager();
            FragmentTransaction transaction3 = manager3.beginTransaction();
            transaction3.replace(R.id.frame, yourFragment3, yourFragment3.getTag());
            transaction3.commit();
            walls.setTextColor(getResources().getColor(R.color.colorAccent));
            gifs.setTextColor(getResources().getColor(R.color.colorAccent));
            live.setTextColor(getResources().getColor(R.color.clicked));

        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
