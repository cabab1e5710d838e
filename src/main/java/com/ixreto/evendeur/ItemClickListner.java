/*
 * Callback for list item taps, with view, position and long-press flag.
 */
package com.ixreto.evendeur;

import android.view.View;

public interface ItemClickListner {

    void onClick(View view, int position, boolean isLongClick);
}
