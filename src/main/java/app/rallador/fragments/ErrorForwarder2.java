package app.rallador.fragments;

import app.callbacks.ResultListener;

/**
 * Passes request errors to the listener; the fragment argument is accepted but not kept.
 */
public class ErrorForwarder2 implements c.b.b.j_2.a_2 {
  public final ResultListener listener;

  public ErrorForwarder2(LiveWallpapersFragment fragment, ResultListener listener) {
    this.listener = listener;
  }

  @Override
  public void a(c.b.b.n.f_2 error) {
    listener.onError(error);
  }
}
