/*
 * Stand-in for the Chroma colour dialog, which is not served: the colour models it can edit.
 */
package com.kunzisoft.androidclearchroma.colormode;

public enum ColorMode {
    RGB
}
