package com.ixreto;

import com.ixreto.Dialog.Dialog;
import com.ixreto.Fonctions.Date;
import com.ixreto.Fonctions.Fonctions;

public class Ixreto {

    /**
     * Shared single instances used app-wide; Date reaches back through Ixreto.date for today and
     * yesterday.
     */
    public static Date date = new Date();
    public static Dialog dialog = new Dialog();
    public static Fonctions fonctions = new Fonctions();


}
