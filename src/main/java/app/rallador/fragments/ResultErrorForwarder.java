/*
 * Adapts Volley's error callback to a ResultListener by handing each VolleyError to its onError,
 * which in the live-wallpapers flow opens the retry sheet.
 */
package app.rallador.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callbacks.ResultListener;

public class ResultErrorForwarder implements Response.ErrorListener {
  public final ResultListener listener;

  public ResultErrorForwarder(LiveWallpapersFragment fragment, ResultListener listener) {
    this.listener = listener;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    listener.onError(error);
  }
}
