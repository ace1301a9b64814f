package app.rallador.fragments;

import com.vodyasov.amr.OnNewMetadataListener;

import java.util.List;

/**
 * Forwards stream metadata to the radio fragment; header callbacks are ignored.
 */
public class RadioTitleListener implements OnNewMetadataListener {

  public final RadioFragment radioFragment;

  public RadioTitleListener(RadioFragment radioFragment) {
    this.radioFragment = radioFragment;
  }

  @Override
  public void onNewHeaders(String s, List<String> list, List<String> list1,
                           List<String> list2, List<String> list3, List<String> list4) {
  }

  @Override
  public void onNewStreamTitle(String s, String streamTitle) {
    RadioFragment.setNowPlayingOf(radioFragment, streamTitle);
  }
}
