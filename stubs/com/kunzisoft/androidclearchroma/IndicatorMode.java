/*
 * Stand-in for the Chroma colour dialog, which is not served: how channel values are shown.
 */
package com.kunzisoft.androidclearchroma;

public enum IndicatorMode {
    DECIMAL
}
