/*
 * Counts down a resend delay on a TextView with its own counter, lowered once per tick from 60;
 * when the timer finishes, it shows a final message and reveals the resend card.
 */
package com.ixreto.evendeur;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class TimeCountDown extends CountDownTimer {


    /**
     * Decremented on each tick, independent of millisUntilFinished, so the number shown matches
     * seconds only with a one-second interval.
     */
    private int time = 60;
    private CardView cardView;
    private TextView textView;


    public TimeCountDown(long millisInFuture, long countDownInterval, TextView textView, CardView cardView) {
        super(millisInFuture, countDownInterval);

        this.textView = textView;
        this.cardView = cardView;
    }


    @Override
    public void onTick(long millisUntilFinished) {

        // Stops the count at 0 if more than 60 ticks arrive.
        if (time > 0) {
            time -= 1;
            textView.setText("Si vous ne recevez pas le code dans: "+time+"\n"+
                    "Vous pouvez renvoyer le code");
        }

    }

    @Override
    public void onFinish() {

        textView.setText("Si vous n'avez pas reçu le code,\nVous pouvez renvoyer");
        time = 0;
        cardView.setVisibility(View.VISIBLE);
    }

}
