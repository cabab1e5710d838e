/*
 * Cart entry that extends Produit and also wraps a Produit, adding a quantity plus chosen colour
 * and detail strings. Which product data is filled depends on the constructor: the two-argument
 * one sets the wrapped produit and leaves the inherited fields as Produit's no-arg constructor
 * left them, while the long one fills the inherited fields through super and leaves produit null.
 */
package com.ixreto.evendeur.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Panier extends Produit implements Serializable {

    private Produit produit;
    private Integer quantite;
    private String couleurMain, detailMain;

    public Panier() {
    }

    /**
     * Implicitly calls Produit's no-arg constructor before storing quantite and produit.
     */
    public Panier(Integer quantite, Produit produit) {
        this.quantite = quantite;
        this.produit = produit;
    }

    /**
     * The detail argument is stored as detailMain; couleurMain stays null until set.
     */
    public Panier(String id, String nom, String image, String description, String reference, Integer prix, Integer prixPromo,
                  Integer stock, Integer poids, Integer longueur, Integer largeur, Integer hauteur, Integer garantie,
                  Integer delai, Integer remise, Integer note, Boolean actif, Boolean promo, ArrayList<String> tailles,
                  ArrayList<String> couleurs, ArrayList<String> options, Integer quantite, String detail) {
        // Forwards the first 21 arguments to Produit in the same order; only quantite and detail
        // are kept by Panier itself.
        super(id, nom, image, description, reference, prix, prixPromo, stock, poids, longueur, largeur, hauteur, garantie,
                delai, remise, note, actif, promo, tailles, couleurs, options);
        this.quantite = quantite;
        this.detailMain = detail;
    }

    public Produit getProduit() {
        return produit;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public String getCouleurMain() {
        return couleurMain;
    }

    public void setCouleurMain(String couleurMain) {
        this.couleurMain = couleurMain;
    }

    public String getDetailMain() {
        return detailMain;
    }

    public void setDetailMain(String detailMain) {
        this.detailMain = detailMain;
    }

    public Integer getQuantite() {
        return quantite;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

}
