/*
 * Helpers the Robolectric tests share. They run the main looper so queued Firestore callbacks and
 * view posts finish, start screens and wait for the next one, count the store's snapshot listeners
 * through reflection, and gather a screen's visible texts. They also seed an agent both in the
 * Firestore store and in the "online_data" preferences. A test usually builds a map with agent,
 * adjusts it, passes it to enregistrer and connecter, then opens a screen with lancer and reads it
 * with textes. Most helpers end with idle, so the assertions that follow see settled state.
 */
package com.ixreto.evendeur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixreto.Ixreto;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared by the tests: a user in the store, online_data saved as login does, screens driven. */
final class Outils {

    /**
     * Static helpers only; no instance is ever made.
     */
    private Outils() {
    }

    static void idle() {
        // Runs every task queued on the main looper up to now. Callbacks the store delivers to the
        // main thread wait there, so an assertion made before idle can still see the state from
        // before a write.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T lancer(Class<T> ecran, Intent intent) {
        // setup takes the screen through create, start and resume. The idle afterwards delivers
        // the results of reads started in those callbacks before the caller inspects the screen.
        T activity = Robolectric.buildActivity(ecran, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits (real time, for worker threads) until the activity starts another screen. */
    static Intent attendreEcran(Activity activity, long maxMs) throws InterruptedException {
        // The deadline is in wall time. Each pass sleeps 50 ms and then runs the looper, so
        // callbacks posted by worker threads get the chance to start a screen. If the deadline
        // passes first, null is returned; for example, maxMs 2000 allows about 40 polls.
        long fin = System.currentTimeMillis() + maxMs;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < fin) {
            Thread.sleep(50);
            idle();
        }
        return intent;
    }

    /** How many snapshot listeners the store holds: a screen that leaks one leaves it counted. */
    static int ecoutes() throws Exception {
        // Reads the store's private "watches" list by reflection. getDeclaredField throws
        // NoSuchFieldException if the class has no field of that name.
        Field watches = FirebaseFirestore.class.getDeclaredField("watches");
        watches.setAccessible(true);
        return ((List<?>) watches.get(FirebaseFirestore.getInstance())).size();
    }

    static String textes(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Starts from the activity's decor view. Dialogs have their own windows, so their texts
        // are not included.
        collecter(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collecter(View view, StringBuilder sb) {
        // An invisible or gone view cuts off its whole subtree, even children that are themselves
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty TextView, including its EditText and Button subclasses, adds its text and
        // a newline, depth first. A name view followed by a number view therefore gives
        // "name\nnumber\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collecter(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** An agent of Togo in {pays}/Evendeur/Users/{phone}, returned as its map for more fields. */
    static Map<String, Object> agent(String phone) {
        // The map is mutable, so callers can change pays, nom or venparrain, or remove pay, before
        // storing it. Integers such as money are read back from Firestore as Long.
        Map<String, Object> user = new HashMap<>();
        user.put("phone", phone);
        user.put("password", "1234");
        user.put("pays", "Togo");
        user.put("nom", "Koffi Ama");
        user.put("role", "Evendeur");
        user.put("parrain", "90111111");
        user.put("parrain_name", "Parrain Kodjo");
        user.put("venparrain", "90111111");
        user.put("pay", "Flooz");
        user.put("pay_number", "99000000");
        user.put("room", "room1");
        user.put("money", 1500000);
        user.put("active", true);
        user.put("inscrit", true);
        user.put("parrainage", false);
        return user;
    }

    static void enregistrer(Map<String, Object> user) {
        // The path comes from the map: a collection named by pays, a document named by role, the
        // Users subcollection, then a document named by phone. The casts throw if any of these
        // values is not a String. set replaces the whole document.
        FirebaseFirestore.getInstance().collection((String) user.get("pays")).document((String) user.get("role"))
                .collection("Users").document((String) user.get("phone")).set(user);
        idle();
    }

    /** online_data as LoginScreen saves it, connected today. */
    static void connecter(Map<String, Object> user) {
        // Writes the same preferences file the app reads.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("online_data", Context.MODE_PRIVATE).edit();
        for (String cle : new String[]{"pays", "nom", "role", "password", "phone", "pay", "pay_number", "parrain",
                "parrain_name", "venparrain", "room"}) {
            // Only these string keys are copied. A key missing from the map puts null, which
            // SharedPreferences treats as removing that key.
            editor.putString(cle, (String) user.get(cle));
        }
        // Stored as a boolean that is true only when the map holds Boolean.TRUE.
        editor.putBoolean("parrainage", Boolean.TRUE.equals(user.get("parrainage")));
        editor.putString("autoLogin", "Evendeur");
        // Today's date, formatted by the app's own date helper, which gives the "connected today"
        // state.
        editor.putString("connect", Ixreto.date.getCurrentDate());
        // commit writes synchronously, so the screen launched next reads these values.
        editor.commit();
    }
}
