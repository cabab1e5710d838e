/*
 * Holds only a name, with a public no-argument constructor and a getter and setter for it.
 */
package com.ixreto.evendeur.model;

/**
 * A product category of {pays}/Categorie/Produit.
 */
public class Categorie {

    private String nom;

    public Categorie() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
