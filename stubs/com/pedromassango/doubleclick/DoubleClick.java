/*
 * Stand-in for DoubleClick, which is not served: a click listener that waits 200 ms after a tap;
 * a second tap within that time is a double tap, otherwise it was a single one.
 */
package com.pedromassango.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DoubleClick implements View.OnClickListener {
    public static final long DOUBLE_TAP_MILLIS = 200;

    private final DoubleClickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingle;

    public DoubleClick(DoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (pendingSingle != null) {
            handler.removeCallbacks(pendingSingle);
            pendingSingle = null;
            listener.onDoubleClick(view);
            return;
        }
        pendingSingle = () -> {
            pendingSingle = null;
            listener.onSingleClick(view);
        };
        handler.postDelayed(pendingSingle, DOUBLE_TAP_MILLIS);
    }
}
