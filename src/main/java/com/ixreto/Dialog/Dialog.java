/*
 * Lays out, in code and without an XML layout, an indeterminate spinner followed by the message in
 * one padded horizontal row, then wraps that row in an AndroidX AlertDialog and returns it without
 * showing it. The class keeps no state, so one instance can build any number of dialogs.
 */
package com.ixreto.Dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class Dialog {

    /**
     * Builds a progress dialog (spinner and message) that the caller shows and dismisses; it
     * cannot be cancelled by the user.
     */
    public AlertDialog showSimpleProgressDialog(Context context, String message) {
        // 24 dp is converted to pixels with the screen density and then truncated. At density 2.0
        // this gives 48 px, and at 1.5 it gives 36 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(message);
        // Only the left side is padded, which spaces the message from the spinner by the same
        // amount as the outer padding.
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .create();
    }
}
