/*
 * Callback for a tap on a view that carries a text string.
 */
package app.callbacks;

import android.view.View;

public interface TextClickListener {
    void onTextClick(View view, String text);
}
