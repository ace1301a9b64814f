/*
 * Stand-in for DiscreteScrollView, which is not served: changes an item by its position, -1 at
 * one item's width left of the centre, 0 at the centre, 1 at one item's width right of it.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
