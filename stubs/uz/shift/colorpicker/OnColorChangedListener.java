/*
 * Stand-in for LineColorPicker, which is not served: told the colour the user picked.
 */
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
