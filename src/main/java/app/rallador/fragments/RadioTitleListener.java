/*
 * Forwards each new stream title from the metadata reader to its RadioFragment's setNowPlaying;
 * header updates are ignored.
 */
package app.rallador.fragments;

import com.vodyasov.amr.OnNewMetadataListener;

import java.util.List;

public class RadioTitleListener implements OnNewMetadataListener {

  public final RadioFragment radioFragment;

  public RadioTitleListener(RadioFragment radioFragment) {
    this.radioFragment = radioFragment;
  }

  /**
   * Station headers such as name, genre and bitrate are not shown, so this does nothing.
   */
  @Override
  public void onNewHeaders(String source, List<String> name, List<String> description,
                           List<String> genre, List<String> bitrate, List<String> url) {
  }

  @Override
  public void onNewStreamTitle(String source, String streamTitle) {
    RadioFragment.setNowPlayingOf(radioFragment, streamTitle);
  }
}
