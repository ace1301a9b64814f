/*
 * Stand-in for DiscreteScrollView, which is not served: scales items from minScale at the sides
 * up to minScale + maxMinDiff at the centre, around the two pivots.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    public Pivot pivotX;
    public Pivot pivotY;
    public float minScale;
    public float maxMinDiff;

    @Override
    public void transformItem(View item, float position) {
        pivotX.setOn(item);
        pivotY.setOn(item);
        float closenessToCenter = 1f - Math.abs(position);
        float scale = minScale + maxMinDiff * closenessToCenter;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
