/*
 * Stand-in for the Chroma colour dialog, which is not served: told the colour the user picked.
 */
package com.kunzisoft.androidclearchroma.listener;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
