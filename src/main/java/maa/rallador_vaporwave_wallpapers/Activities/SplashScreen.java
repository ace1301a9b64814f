/*
 * Welcome screen drawn with a custom font. Tapping the start button records firstRun as false in
 * the private prefs file and closes the screen. Tapping the terms text opens the policy page in a
 * browser.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.rallador_vaporwave_wallpapers.R;

public class SplashScreen extends AppCompatActivity {

  public Button getstart;
  public TextView terms;
  @Override
  public void attachBaseContext(Context base) {

    super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splashscreen);



    getstart = findViewById(R.id.getstart);
    getstart.setOnClickListener( v -> {
    SharedPreferences prefs = getSharedPreferences(
    "prefs", MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // apply writes asynchronously, so finish does not wait for the write; the flag is stored as
    // firstRun in prefs.
    editor.putBoolean("firstRun", false);
    editor.apply();
      finish(); });



    terms = findViewById(R.id.terms);

    // The font is loaded from assets each time the screen is created, and createFromAsset throws
    // if no asset has this exact name.
    Typeface gobold=Typeface.createFromAsset(getAssets(),"fonts/Gobold Bold Italic.ttf");
    terms.setTypeface(gobold);
   // Android N and later take the FROM_HTML_MODE_LEGACY flag, while older versions use the
   // one-argument fromHtml. Both render the line break and the underline.
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
     terms.setText(Html.fromHtml("Using Rallador app"+
             "<br>"+"You agree of <u>the terms and conditions agreement</u>",Html.FROM_HTML_MODE_LEGACY));
   }else{
     terms.setText(Html.fromHtml("Using Rallador app"+
             "<br>"+"You agree of <u>the terms and conditions agreement</u>"));
   }

   terms.setOnClickListener(v-> {
           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacypolicy.html"));
           startActivity(intent); });


  }


}
