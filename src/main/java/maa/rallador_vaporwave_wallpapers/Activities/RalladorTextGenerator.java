/*
 * Lets the user build a text image from a background and a text style. Two horizontal lists of
 * fixed image URLs offer the choices, and each tap stores the picked value and loads it into a
 * preview through BackgroundTarget or TextTarget. The generate button checks that all three text
 * fields are filled and that both previews hold an image. It then shows an interstitial if one is
 * ready and opens ImageViewer with the two picks and the three texts as extras.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapters.ItemAdapter;

import java.util.Arrays;

import maa.rallador_vaporwave_wallpapers.ImageViewer;
import maa.rallador_vaporwave_wallpapers.R;

public class RalladorTextGenerator extends AppCompatActivity {
    public RecyclerView backgrounds, text;
    public EditText textone, texttwo, textthree;
    public ImageView bgselected, txtselected;
    /**
     * Last picked background and text-style values from the adapters, sent as the bg and txt
     * extras; each stays null until its first tap.
     */
    public String bg, txt;
    public ImageView back;
    public InterstitialAd mInterstitialAd;
    public AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rallador_text_generator);

        bgselected = findViewById(R.id.backgroundSelected);
        txtselected = findViewById(R.id.txtselected);


        back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());

        //start Background

        backgrounds = findViewById(R.id.recyclerView_backgrounds);
        // A horizontal list in normal order. Fixed size tells the RecyclerView that its own size
        // does not depend on the adapter contents.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        backgrounds.setLayoutManager(layoutManager);
        backgrounds.setHasFixedSize(true);

        // Twelve background image URLs shown as the choices.
        String[] bgurls = {"https://i.imgur.com/ou0vY59.jpg",
                "https://i.imgur.com/7D1wJlq.jpg",
                "https://i.imgur.com/5RGNpa0.jpg",
                "https://i.imgur.com/Dsr1KOP.jpg",
                "https://i.imgur.com/JqGo9E6.jpg",
                "https://i.imgur.com/zezqYrJ.jpg",
                "https://i.imgur.com/0rIj2zr.jpg",
                "https://i.imgur.com/QAwJrkx.jpg",
                "https://i.imgur.com/iuAVHsr.jpg",
                "https://i.imgur.com/rCWEc4O.jpg",
                "https://i.imgur.com/oeZ5plu.jpg",
                "https://i.imgur.com/axpkLxH.jpg"
        };

        // The adapter hands back the tapped item's value, which is kept in bg. It is then loaded
        // as a disk-cached bitmap into BackgroundTarget, which shows it in bgselected. bg changes
        // at once, before the image arrives.
        backgrounds.setAdapter(new ItemAdapter(getApplicationContext(), Arrays.asList(bgurls), (view, adapterPosition) -> {
            this.bg = adapterPosition;
            Glide
                    .with(getApplicationContext())
                    .asBitmap()
                    .load(bg)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new BackgroundTarget(RalladorTextGenerator.this));


        }, R.layout.picture_filter_horizontal));

        //end Background

        //start interestial
        mInterstitialAd = new InterstitialAd(this);
        // Same pattern as the live wallpaper screen: one interstitial is loaded now and reloaded
        // after each close.
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        //end interestial

        //start text

        text = findViewById(R.id.recyclerView_txt);
        RecyclerView.LayoutManager layoutManagerItems = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        text.setLayoutManager(layoutManagerItems);
        text.setHasFixedSize(true);


        // Ten text-style image URLs shown as the choices.
        String[] txturls = {"https://i.imgur.com/i8a3xmy.jpg",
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

        // Same flow as the backgrounds, writing txt and showing the result through TextTarget in
        // txtselected.
        text.setAdapter(new ItemAdapter(getApplicationContext(), Arrays.asList(txturls), (view, adapterPosition) -> {
            this.txt = adapterPosition;
            Glide
                    .with(getApplicationContext())
                    .asBitmap()
                    .load(txt)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new TextTarget(RalladorTextGenerator.this));
        }, R.layout.picture_txt_horizontal));
        //end text

        textone = findViewById(R.id.edtxt_one);
        texttwo = findViewById(R.id.edtxt_two);
        textthree = findViewById(R.id.edtxt_three);
        LinearLayout generate = findViewById(R.id.buttongenerate);
        generate.setOnClickListener(v -> {
            // Checks run in order. All three fields must be non-empty, or a fill-all-fields toast
            // appears; then both previews must hold a drawable, or a select-first toast appears.
            // Before any pick has loaded, the drawable check fails.
            if (!textone.getText().toString().isEmpty() && !texttwo.getText().toString().isEmpty() && !textthree.getText().toString().isEmpty()) {
                if (txtselected.getDrawable() != null && bgselected.getDrawable() != null) {
                    // The ad, if loaded, is shown just before ImageViewer starts; the viewer opens
                    // either way.
                    this.showAds();
                    Intent intent = new Intent(RalladorTextGenerator.this, ImageViewer.class);
                    intent.putExtra("bg", bg);
                    intent.putExtra("txt", txt);
                    intent.putExtra("textone", textone.getText().toString());
                    intent.putExtra("texttwo", texttwo.getText().toString());
                    intent.putExtra("textthree", textthree.getText().toString());
                    startActivity(intent);

                } else {
                    Toast.makeText(RalladorTextGenerator.this, "Please Select Background & Text style first", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RalladorTextGenerator.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
    @Override
    public void attachBaseContext(Context base) {

        // Wraps the context so ViewPump can intercept view inflation in this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

}
