package com.ixreto.evendeur.model;

/**
 * A search hit: the product id and name.
 */
public class ProduitSearch {

    private String id;
    private String nom;

    /**
     * Set only here, with no no-arg constructor or setters, so Firestore cannot map documents onto
     * it.
     */
    public ProduitSearch(String id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }
}
