/*
 * Stand-in for DoubleClick, which is not served: told whether a view got one tap or two.
 */
package com.pedromassango.doubleclick;

import android.view.View;

public interface DoubleClickListener {
    void onSingleClick(View view);

    void onDoubleClick(View view);
}
