/*
 * Static session state: current user, its admin form for the Admin role, and a Panier list.
 */
package com.ixreto.evendeur.prevalent;

import com.ixreto.evendeur.model.Panier;
import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.model.PersonnelAdmin;

import java.util.List;

public class Prevalent {
    public static Personnel onlineUsers;
    public static PersonnelAdmin onlineAdmin;
    public static List<Panier> mPanier;
}
