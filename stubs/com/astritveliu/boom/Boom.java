/*
 * Stand-in for the Boom library's com.astritveliu.boom.Boom: while the view is pressed it is
 * shrunk to 90%, and restored on release or cancel. The touch is not consumed, so clicks still
 * happen.
 */
package com.astritveliu.boom;

import android.view.MotionEvent;
import android.view.View;

public class Boom {

    private static final float PRESSED_SCALE = 0.9f;

    private float restingScaleX = 1f;
    private float restingScaleY = 1f;
    private boolean pressed;

    public Boom(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!pressed) {
                            restingScaleX = v.getScaleX();
                            restingScaleY = v.getScaleY();
                            pressed = true;
                        }
                        v.setScaleX(restingScaleX * PRESSED_SCALE);
                        v.setScaleY(restingScaleY * PRESSED_SCALE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pressed) {
                            v.setScaleX(restingScaleX);
                            v.setScaleY(restingScaleY);
                            pressed = false;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
