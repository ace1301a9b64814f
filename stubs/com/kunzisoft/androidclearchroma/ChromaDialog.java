/*
 * Stand-in for the Chroma colour dialog, which is not served: a dialog with a red, a green and a
 * blue slider over a preview of the colour. Its arguments give the starting colour; "OK" hands
 * the colour to the host activity's OnColorChangedListener.
 */
package com.kunzisoft.androidclearchroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.kunzisoft.androidclearchroma.listener.OnColorChangedListener;

public class ChromaDialog extends DialogFragment {
    public final SeekBar[] channels = new SeekBar[3];
    public TextView preview;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the starting colour is read from the arguments. Unlike the library's dialog, this
        // stub always edits RGB and ignores any colour mode or indicator mode.
        int initial = getArguments() == null ? Color.BLACK : getArguments().getInt("arg_initial_color", Color.BLACK);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new TextView(getContext());
        preview.setMinHeight(120);
        layout.addView(preview);
        int[] values = {Color.red(initial), Color.green(initial), Color.blue(initial)};
        for (int i = 0; i < 3; i++) {
            channels[i] = new SeekBar(getContext());
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(channels[i]);
        }
        showColor();
        return new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (getActivity() instanceof OnColorChangedListener) {
                        ((OnColorChangedListener) getActivity()).onColorChanged(color());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    public int color() {
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    private void showColor() {
        int color = color();
        preview.setBackgroundColor(color);
        preview.setText(Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color));
        preview.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 382 ? Color.BLACK : Color.WHITE);
    }
}
