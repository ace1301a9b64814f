/*
 * Final step of the FAB progress animation, posted by animateFab once progress passes maxProgress.
 * It clears the progress ring, asks for a fresh shuffled GIF list, refreshes the adapter and
 * scrolls the list back to the top.
 */
package app.rallador.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;

public class FabCollapseRunnable implements Runnable {
    public final GifsFragment fragment;
    public final FloatingActionButton button;

    public FabCollapseRunnable(GifsFragment gifsFragment, FloatingActionButton floatingActionButton) {
        this.fragment = gifsFragment;
        this.button = floatingActionButton;
    }

    @Override
    public void run() {
        this.button.hideProgress();
        // The load is asynchronous, so the refresh below redraws the current items; the new list
        // arrives later through GifsLoadedCallback.
        GifsFragment.loadGifsFor(this.fragment, true);
        this.fragment.adapter.notifyDataSetChanged();
        if (this.fragment.recyclerView.getLayoutManager() != null) {
            this.fragment.recyclerView.getLayoutManager().smoothScrollToPosition(this.fragment.recyclerView, new RecyclerView.State(), 0);
        }
    }
}
