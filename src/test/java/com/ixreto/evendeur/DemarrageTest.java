/*
 * Checks the cold start with an empty store and no saved session: SplashScreen must hand over to
 * ChooseScreen, whose texts must include Connexion.
 */
package com.ixreto.evendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as the README gives it: SplashScreen on an empty store with nothing saved. */
@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

    @Test
    public void sansConnexionEnregistreeArriveSurChooseScreen() throws Exception {
        Activity splash = Outils.lancer(SplashScreen.class, new Intent());
        // attendreEcran returns the intent the splash starts, waiting at most 5000, and that same
        // intent is used to launch ChooseScreen, so the next screen gets whatever extras the
        // splash put in it.
        Intent suivant = Outils.attendreEcran(splash, 5000);
        assertEquals(ChooseScreen.class.getName(), suivant.getComponent().getClassName());

        Activity choose = Outils.lancer(ChooseScreen.class, suivant);
        String textes = Outils.textes(choose);
        System.out.println("Ecran atteint: " + choose.getClass().getSimpleName());
        System.out.println(textes);
        assertTrue(textes.contains("Connexion"));
    }
}
