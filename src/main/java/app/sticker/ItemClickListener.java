/*
 * Callback for a tap on a list item, given its view and position.
 */
package app.sticker;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
