/*
 * Extends the Personnel record with fourteen primitive boolean flags, each exposed through an
 * is-getter and a setter with no other logic. The full constructor passes the inherited values to
 * Personnel's full constructor and then stores the flags. The no-argument constructor leaves every
 * flag false and every inherited field null. This constructor takes its inherited arguments in a
 * different order from Personnel's, so the super call reorders them. No flag is ever read to
 * decide another.
 */
package com.ixreto.evendeur.model;

public class PersonnelAdmin extends Personnel {
    /**
     * Unlike Personnel's Boolean fields, these are primitive booleans, so they default to false
     * and can never be null. A flag that was never set therefore reads as false.
     */
    private boolean fonction_add_produit;
    private boolean fonction_liste_produit;
    private boolean fonction_vente;
    private boolean fonction_promo;
    private boolean fonction_payement;
    private boolean fonction_classement;
    private boolean fonction_depense;

    private boolean fonction_livraison;
    private boolean fonction_vente_livreur;
    private boolean fonction_message;
    private boolean fonction_retard;

    private boolean fonction_sav;
    /**
     * These two fields carry an is prefix in the field name itself, but their accessors drop it. A
     * JavaBeans introspector therefore reports the properties as fonction_stock and
     * fonction_inscription, while anything that reflects on fields sees the prefixed names.
     */
    private boolean isFonction_stock;
    private boolean isFonction_inscription;

    /**
     * Calls Personnel's no-argument constructor implicitly, so inherited fields start null and all
     * fourteen flags start false.
     */
    public PersonnelAdmin() {
    }

    /**
     * The argument order differs from Personnel's: money, salaire, active and parrainage come
     * before ville and profession, and inscrit sits between isFonction_stock and
     * isFonction_inscription. The super call restores Personnel's order. For example, ville
     * arrives as the 20th argument here and is passed as the 16th to Personnel.
     */
    public PersonnelAdmin(String phone, String password, String pays, String nom, String role, String parrain, String parrain_name, String pay, String pay_number, String venparrain, String device, String online, String room, String sell, String join, Integer money, Integer salaire, Boolean active, Boolean parrainage, String ville, String profession, boolean fonction_add_produit, boolean fonction_liste_produit, boolean fonction_vente, boolean fonction_promo, boolean fonction_payement, boolean fonction_classement, boolean fonction_depense, boolean fonction_livraison, boolean fonction_vente_livreur, boolean fonction_message, boolean fonction_retard, boolean fonction_sav, boolean isFonction_stock, boolean inscrit, boolean isFonction_inscription) {
        // inscrit is a primitive boolean in this constructor and is autoboxed into Personnel's
        // Boolean field, so a record built this way never has a null inscrit.
        super(phone, password, pays, nom, role, parrain, parrain_name, pay, pay_number, venparrain, device, online, room, sell, join, ville, profession, money, salaire, active, parrainage, inscrit);
        this.fonction_add_produit = fonction_add_produit;
        this.fonction_liste_produit = fonction_liste_produit;
        this.fonction_vente = fonction_vente;
        this.fonction_promo = fonction_promo;
        this.fonction_payement = fonction_payement;
        this.fonction_classement = fonction_classement;
        this.fonction_depense = fonction_depense;
        this.fonction_livraison = fonction_livraison;
        this.fonction_vente_livreur = fonction_vente_livreur;
        this.fonction_message = fonction_message;
        this.fonction_retard = fonction_retard;
        this.fonction_sav = fonction_sav;
        this.isFonction_stock = isFonction_stock;
        this.isFonction_inscription = isFonction_inscription;
    }


    public boolean isFonction_inscription() {
        return isFonction_inscription;
    }

    public void setFonction_inscription(boolean fonction_inscription) {
        // The parameter name lacks the is prefix, so the unqualified name on the left resolves to
        // the field isFonction_inscription. If the parameter were renamed to match the field, this
        // line would assign the parameter to itself and the field would never change.
        isFonction_inscription = fonction_inscription;
    }

    public boolean isFonction_stock() {
        return isFonction_stock;
    }

    public void setFonction_stock(boolean fonction_stock) {
        // Same rule as setFonction_inscription: the assignment reaches the field only because the
        // parameter's name differs from the field's.
        isFonction_stock = fonction_stock;
    }

    public boolean isFonction_add_produit() {
        return fonction_add_produit;
    }

    public void setFonction_add_produit(boolean fonction_add_produit) {
        this.fonction_add_produit = fonction_add_produit;
    }

    public boolean isFonction_liste_produit() {
        return fonction_liste_produit;
    }

    public void setFonction_liste_produit(boolean fonction_liste_produit) {
        this.fonction_liste_produit = fonction_liste_produit;
    }

    public boolean isFonction_vente() {
        return fonction_vente;
    }

    public void setFonction_vente(boolean fonction_vente) {
        this.fonction_vente = fonction_vente;
    }

    public boolean isFonction_promo() {
        return fonction_promo;
    }

    public void setFonction_promo(boolean fonction_promo) {
        this.fonction_promo = fonction_promo;
    }

    public boolean isFonction_payement() {
        return fonction_payement;
    }

    public void setFonction_payement(boolean fonction_payement) {
        this.fonction_payement = fonction_payement;
    }

    public boolean isFonction_classement() {
        return fonction_classement;
    }

    public void setFonction_classement(boolean fonction_classement) {
        this.fonction_classement = fonction_classement;
    }

    public boolean isFonction_depense() {
        return fonction_depense;
    }

    public void setFonction_depense(boolean fonction_depense) {
        this.fonction_depense = fonction_depense;
    }

    public boolean isFonction_livraison() {
        return fonction_livraison;
    }

    public void setFonction_livraison(boolean fonction_livraison) {
        this.fonction_livraison = fonction_livraison;
    }

    public boolean isFonction_vente_livreur() {
        return fonction_vente_livreur;
    }

    public void setFonction_vente_livreur(boolean fonction_vente_livreur) {
        this.fonction_vente_livreur = fonction_vente_livreur;
    }

    public boolean isFonction_message() {
        return fonction_message;
    }

    public void setFonction_message(boolean fonction_message) {
        this.fonction_message = fonction_message;
    }

    public boolean isFonction_retard() {
        return fonction_retard;
    }

    public void setFonction_retard(boolean fonction_retard) {
        this.fonction_retard = fonction_retard;
    }

    public boolean isFonction_sav() {
        return fonction_sav;
    }

    public void setFonction_sav(boolean fonction_sav) {
        this.fonction_sav = fonction_sav;
    }
}
