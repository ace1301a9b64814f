/*
 * Lists the images in the public Pictures/rallador_wallpapers folder in a three-column grid and
 * lets the user set the slideshow live wallpaper or open its settings. onCreate scans the folder
 * once and hands the list to the adapter. onResume refreshes the adapter and, like onCreate, swaps
 * the grid and buttons for a message when fewer than two images exist. The set button opens the
 * system live wallpaper chooser for the slideshow service, and an OK result copies a temporary GIF
 * in the app's files directory over the current one.
 */
package maa.rallador_vaporwave_wallpapers.Utils.AutoChanger;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import gallery.ui.list.adapter.WallpaperAdapter;
import gallery.ui.list.adapter.WallpaperItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import maa.rallador_vaporwave_wallpapers.R;

public class WallpaperAutoChanger extends AppCompatActivity {
    public WallpaperAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Ties the chooser launched by the set button to the copy branch in onActivityResult.
     */
    private static final int CHANGE_LIVE_WALLPAPER_INTENT = 553;
    public Button setWallpaperButton;
    public Button configureButton;
    public TextView stateText;

    /**
     * Filled only in onCreate; the folder is never rescanned, so the size checks in onResume see
     * the count from creation.
     */
    public ArrayList<WallpaperItem> wallpapers;

    public LinearLayout layout;

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        if (wallpapers.size() == 0){
            stateText.setText("You need to download some\nwallpapers first");
            stateText.setVisibility(TextView.VISIBLE);
            layout.setVisibility(LinearLayout.GONE);
            setWallpaperButton.setVisibility(View.GONE);
            configureButton.setVisibility(View.GONE);
            recyclerView.setVisibility(RecyclerView.GONE);
        }
        // An empty list also passes this check, so zero wallpapers end up with this message rather
        // than the one set just above.
        if (wallpapers.size() < 2){
            layout.setVisibility(LinearLayout.GONE);
            stateText.setText("You need to download more\nthan 1 wallpaper");
            stateText.setVisibility(TextView.VISIBLE);
            setWallpaperButton.setVisibility(View.GONE);
            configureButton.setVisibility(View.GONE);
            recyclerView.setVisibility(RecyclerView.GONE);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CHANGE_LIVE_WALLPAPER_INTENT
                && resultCode == RESULT_OK) {
            try {
                // Runs only after the chooser returns RESULT_OK for CHANGE_LIVE_WALLPAPER_INTENT.
                File source = new File(getApplicationContext().getFilesDir(),"currenttemplivewall.gif");
                File dest = new File(getApplicationContext().getFilesDir(),"currentlivewall.gif");
                // A missing source throws FileNotFoundException here, which the outer IOException
                // handler only logs, so no toast appears.
                InputStream in = new FileInputStream(source);
                try {
                    OutputStream out = new FileOutputStream(dest);
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, ending the loop; each pass writes only the
                    // len bytes read, e.g. a 2500-byte file copies as 1024, 1024, then 452.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Throwable e) {
                    in.close();
                    return;
                }
                Toast.makeText(getApplicationContext(),"Done !",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_auto_changer);

        Context mContext = getApplicationContext();
        // get a list of all our saved wallpapers and pass it to adapter
        wallpapers = new ArrayList<WallpaperItem>();

        // Resolves to the same external-storage Pictures/rallador_wallpapers path that
        // SettingsActivity stores under its folder key.
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");

        if (path.exists()) {
            // fill arraylist with all files in downloaded wallpapers directory
            File[] files = path.listFiles();
            // listFiles returns null when the path is not a readable directory, leaving the list
            // empty; otherwise every entry becomes an item, with no filter on file type.
            if (files != null) {
                for (File file : files) {
                    WallpaperItem item = new WallpaperItem();
                    file.getName();
                    item.uri = Uri.fromFile(file);
                    wallpapers.add(item);
                }
            }
        }

        adapter = new WallpaperAdapter(mContext, wallpapers);

        recyclerView = this.findViewById(R.id.rc);

        Context mContext1 = getApplicationContext();

        GridLayoutManager layoutManager
                = new GridLayoutManager(mContext1, // context
                3); // number of columns
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        TextView title = this.findViewById(R.id.title);

        TextView txt = this.findViewById(R.id.txt);

        ImageView back = this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        stateText = this.findViewById(R.id.state);

        Typeface miFont = Typeface.createFromAsset(getAssets(), "fonts/Gobold Bold Italic.ttf");
        stateText.setTypeface(miFont);

        TextView tooltip = this.findViewById(R.id.tooltip);

        layout = this.findViewById(R.id.LinearLayout02);

        setWallpaperButton = this.findViewById(R.id.set_wallpaper);
        configureButton = this.findViewById(R.id.configure);

        // These checks leave the configure button visible, but onResume runs right after creation
        // and hides it as well.
        if (wallpapers.size() == 0){
            stateText.setText("You need to download some\nwallpapers first");
            stateText.setVisibility(TextView.VISIBLE);
            layout.setVisibility(LinearLayout.GONE);
            setWallpaperButton.setVisibility(View.GONE);
            recyclerView.setVisibility(RecyclerView.GONE);
        }
        if (wallpapers.size() < 2){
            layout.setVisibility(LinearLayout.GONE);
            stateText.setText("You need to download more\nthan 1 wallpaper");
            stateText.setVisibility(TextView.VISIBLE);
            setWallpaperButton.setVisibility(View.GONE);
            recyclerView.setVisibility(RecyclerView.GONE);
        }

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The component extra makes the system open the preview for WallpaperSlideshow
                // directly rather than the general live wallpaper list.
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(getApplicationContext(), WallpaperSlideshow.class));

                try {
                    // Started for result so the OK return reaches onActivityResult; a device with
                    // no handler for this action lands in the catch.
                    startActivityForResult(intent, CHANGE_LIVE_WALLPAPER_INTENT);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Sorry your device does not support GIFs as Liva Wallpaper", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the settings screen, which rewrites the wallpaper folder path each time it is
        // created.
        configureButton.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        });
    }
}
