/*
 * Shows a radio screen with a volume slider bound to the music stream and the current song and
 * artist read from the stream's metadata. onCreateView loads fonts, wires the seek bar to
 * AudioManager and points AudiostreamMetadataManager.getInstance() at RadioManager.STREAM_URL. The
 * reader is started with a RadioTitleListener that calls back into setNowPlaying, and
 * onDestroyView stops it again. The font fields set here are reapplied on every title update.
 */
package app.rallador.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.UserAgent;

import org.apache.commons.lang3.StringUtils;

import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.RadioTools.RadioManager;

public class RadioFragment extends Fragment {


  public Typeface artistFont;
  public Typeface songFont;
  public AudioManager audioManager = null;
  public TextView songView;
  public TextView artistView;

  @Override
  @SuppressLint("CheckResult")
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_radiowave, container, false);

    if (getActivity() != null) {
      // The hardware volume keys then adjust the music stream, the same stream the slider
      // controls.
      getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    artistView = (TextView) rootView.findViewById(R.id.artist);
    songView = (TextView) rootView.findViewById(R.id.songname);

    if (getActivity() != null & getActivity() != null) {

      artistFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Newtown_Italic.ttf");
      Typeface plasewait = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Newtown_Italic.ttf");
      songFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/80s_Brush.ttf");
    }

    SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekvolume);

    // getActivity() is used without a null check here, so the fragment must be attached when the view is
    // created.
    audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

    // The slider runs from 0 to the stream's maximum index and starts at the current volume, so
    // each progress step is one volume step.
    seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar arg0) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar arg0) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Flags 0: the volume changes without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
      }
    });

    ImageView change = (ImageView) rootView.findViewById(R.id.radiochanger);
    // The station switcher is hidden; this screen reads one fixed stream URL.
    change.setVisibility(View.GONE);

    Uri stream = Uri.parse(RadioManager.STREAM_URL);
    RadioTitleListener titleListener = new RadioTitleListener(this);

    AudiostreamMetadataManager player = AudiostreamMetadataManager.getInstance();
    player.setUri(stream);
    player.setOnNewMetadataListener(titleListener);
    player.setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER);
    player.start();

    return rootView;
  }

  /** The title reader started with the view stops with it, and the next view starts it again. */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AudiostreamMetadataManager.getInstance().stop();
  }

  /**
   * Static bridge that RadioTitleListener uses to deliver each new stream title.
   */
  public static void setNowPlayingOf(RadioFragment fragment, String streamTitle) {
    fragment.setNowPlaying(streamTitle);
  }

  public final void setNowPlaying(String streamTitle) {
    // split the title into song and artist and show them
    String artist = "";
    String song = "";
    try {
      // Splits at the first " - ": "Song - Artist - Live" gives song "Song" and artist "Artist -
      // Live". With no separator, substringBefore returns the whole title and substringAfter
      // returns an empty string, so the title shows as the song with a blank artist.
      song = StringUtils.substringBefore(streamTitle, " - ");
      artist = StringUtils.substringAfter(streamTitle, " - ");
    } catch (Exception e) {
      song = streamTitle.substring(0, streamTitle.indexOf(" - "));
      artist = streamTitle.substring(streamTitle.lastIndexOf(" - ")-1);
    }
    // Fonts are reapplied on each update; if they are null, the default typeface is used.
    artistView.setText(artist);
    songView.setText(song);
    artistView.setTypeface(artistFont);
    songView.setTypeface(songFont);
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
  }

}
