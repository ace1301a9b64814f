/*
 * Stand-in for DiscreteScrollView, which is not served: the point of an item, on one axis, that
 * it is scaled around.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    private final int axis;
    /** Where on the axis the pivot lies, as a share of the item's size. */
    private final float share;

    public Pivot(int axis, float share) {
        this.axis = axis;
        this.share = share;
    }

    public int getAxis() {
        return axis;
    }

    public void setOn(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(view.getWidth() * share);
        } else {
            view.setPivotY(view.getHeight() * share);
        }
    }

    public enum X {
        CENTER(0.5f);

        private final float share;

        X(float share) {
            this.share = share;
        }

        public Pivot create() {
            return new Pivot(AXIS_X, share);
        }
    }

    public enum Y {
        BOTTOM(1f);

        private final float share;

        Y(float share) {
            this.share = share;
        }

        public Pivot create() {
            return new Pivot(AXIS_Y, share);
        }
    }
}
