/*
 * Runnable that GifsFragment.animateFab posts for one more step of the FAB progress animation.
 * progress holds the step to show, and running it calls animateFab again with that value, which
 * posts the step after it.
 */
package app.rallador.fragments;

import com.github.clans.fab.FloatingActionButton;

public class FabAnimateRunnable implements Runnable {
    public final GifsFragment fragment;
    public final FloatingActionButton button;
    public final int progress;

    public FabAnimateRunnable(GifsFragment gifsFragment, FloatingActionButton floatingActionButton, int i) {
        this.fragment = gifsFragment;
        this.button = floatingActionButton;
        this.progress = i;
    }

    @Override
    public void run() {
        GifsFragment.animateFab(this.fragment, this.button, this.progress);
    }
}
