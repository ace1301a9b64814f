/*
 * Lets a RecyclerView have an adapter set before any data loads, reporting zero items.
 */
package app.rallador.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty adapter that a list holds until its first items arrive.
 */
public class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a count of zero the list never asks for a holder, so this throw is reached only
        // through misuse.
        throw new IllegalStateException("PlaceholderAdapter has no items");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
