/*
 * Stand-in for DiscreteScrollView, which is not served: a horizontal RecyclerView that snaps one
 * item to the centre and hands every visible item, with its distance from the centre, to the
 * item transformer.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is fixed to horizontal in this stub, unlike the library, whose
        // setOrientation also allows vertical scrolling.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }
        });
    }

    /** How long a snap to the next item takes. */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, null, itemTransitionTimeMillis);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(child.getWidth(), 1);
            float position = (child.getLeft() + child.getWidth() / 2f - centre) / width;
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
