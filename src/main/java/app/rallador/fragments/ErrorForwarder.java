package app.rallador.fragments;

import app.callbacks.ItemsCallback;

/**
 * Turns a failed GIF request into the retry dialog of the owning GifsFragment.
 */
public final class ErrorForwarder implements c.b.b.j_2.a_2 {
    private final ItemsCallback itemsCallback;

    public ErrorForwarder(ItemsCallback itemsCallback) {
        this.itemsCallback = itemsCallback;
    }

    /**
     * The cast assumes the callback is always a GifsLoadedCallback; any other type throws
     * ClassCastException.
     */
    @Override
    public final void a(c.b.b.n.f_2 error) {
        GifsFragment.openRetryDialog(((GifsFragment.GifsLoadedCallback) this.itemsCallback).getFragment());
    }
}
