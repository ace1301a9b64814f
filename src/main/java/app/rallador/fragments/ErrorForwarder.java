/*
 * Volley error listener that answers any failed request by opening the retry dialog of the
 * fragment that owns the callback. The callback must be a GifsFragment.GifsLoadedCallback, or the
 * cast throws ClassCastException.
 */
package app.rallador.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callbacks.ItemsCallback;

public final class ErrorForwarder implements Response.ErrorListener {
    private final ItemsCallback itemsCallback;

    public ErrorForwarder(ItemsCallback itemsCallback) {
        this.itemsCallback = itemsCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        GifsFragment.openRetryDialog(((GifsFragment.GifsLoadedCallback) this.itemsCallback).getFragment());
    }
}
