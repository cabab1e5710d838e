/*
 * Small Android helpers: starting an activity by class, formatting an amount with French digit
 * grouping plus a currency suffix, and two separate connectivity checks.
 */
package com.ixreto.Fonctions;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.Locale;

public class Fonctions {


    public void goToIntent(Context context,Class eventClass){
        context.startActivity(new Intent(context,eventClass));
    }

    public String moneyFormat(Long money){
        NumberFormat kFormat = NumberFormat.getInstance(Locale.FRANCE);
        return kFormat.format(money)+" Fcfa";
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks the system for its active network and reports only whether one exists and is
        // connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public boolean internetAvailable(){
        try {
            InetAddress ipAddress = InetAddress.getByName("google.com");
            // Returns true whenever the DNS lookup succeeds. Any exception gives false, including
            // Android's refusal of network access on the main thread.
            return !ipAddress.equals("");
        } catch (Exception e) {
            return false;
        }
    }
}
