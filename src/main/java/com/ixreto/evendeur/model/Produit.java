/*
 * Holds a record of five String fields, eleven Integer amounts, two Boolean flags and three lists
 * of strings as a Serializable bean. Each field has a plain getter and setter. The full
 * constructor takes every value in field declaration order, and the no-argument constructor leaves
 * all of them null. No method computes, validates or copies anything, so the lists are shared by
 * reference between the object and whoever passed them in or fetched them.
 */
package com.ixreto.evendeur.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class's structure.
 * Adding, removing or retyping a field changes that value, and data written under the earlier
 * structure then fails to deserialize with InvalidClassException.
 */
public class Produit implements Serializable {
    private String id;
    private String nom;
    private String image;
    private String thumb;
    private String description;

    /**
     * The amounts are boxed Integers: each is null until set, and unboxing a null one throws
     * NullPointerException. Integer arithmetic past 2147483647 wraps silently to a negative
     * number.
     */
    private Integer prix;
    private Integer cxParrain;
    private Integer cxParrainSpecial;
    private Integer cxParrainLeader;
    private Integer cxVendeur;
    private Integer cxLivreur;
    private Integer stock;
    private Integer achat;
    private Integer vente;
    private Integer cxParrainGrand;
    private Integer cxVendeurGrand;
    /**
     * visibility and define can each be true, false or null. A caller that unboxes one that was
     * never set gets NullPointerException.
     */
    private Boolean visibility;
    private Boolean define;

    /**
     * These fields are typed as ArrayList, and ArrayList is itself Serializable. Because the
     * setters and constructor also require ArrayList, a caller holding another List type has to
     * copy it into an ArrayList first.
     */
    private ArrayList<String> categorie;
    private ArrayList<String> detail;
    private ArrayList<String> couleur;

    public Produit() {
    }

    /**
     * Parameters follow field declaration order, so cxParrainGrand and cxVendeurGrand come after
     * vente rather than beside cxParrain and cxVendeur. With many adjacent Integer parameters, two
     * swapped values compile without any warning.
     */
    public Produit(String id, String nom, String image, String thumb, String description, Integer prix, Integer cxParrain, Integer cxParrainSpecial, Integer cxParrainLeader, Integer cxVendeur, Integer cxLivreur, Integer stock, Integer achat, Integer vente, Integer cxParrainGrand, Integer cxVendeurGrand, Boolean visibility, Boolean define, ArrayList<String> categorie, ArrayList<String> detail, ArrayList<String> couleur) {
        this.id = id;
        this.nom = nom;
        this.image = image;
        this.thumb = thumb;
        this.description = description;
        this.prix = prix;
        this.cxParrain = cxParrain;
        this.cxParrainSpecial = cxParrainSpecial;
        this.cxParrainLeader = cxParrainLeader;
        this.cxVendeur = cxVendeur;
        this.cxLivreur = cxLivreur;
        this.stock = stock;
        this.achat = achat;
        this.vente = vente;
        this.cxParrainGrand = cxParrainGrand;
        this.cxVendeurGrand = cxVendeurGrand;
        this.visibility = visibility;
        this.define = define;
        this.categorie = categorie;
        this.detail = detail;
        this.couleur = couleur;
    }

    public Integer getCxParrainLeader() {
        return cxParrainLeader;
    }

    public void setCxParrainLeader(Integer cxParrainLeader) {
        this.cxParrainLeader = cxParrainLeader;
    }

    public Integer getCxParrainGrand() {
        return cxParrainGrand;
    }

    public void setCxParrainGrand(Integer cxParrainGrand) {
        this.cxParrainGrand = cxParrainGrand;
    }

    public Integer getCxVendeurGrand() {
        return cxVendeurGrand;
    }

    public void setCxVendeurGrand(Integer cxVendeurGrand) {
        this.cxVendeurGrand = cxVendeurGrand;
    }

    public Integer getAchat() {
        return achat;
    }

    public void setAchat(Integer achat) {
        this.achat = achat;
    }

    public Integer getVente() {
        return vente;
    }

    public void setVente(Integer vente) {
        this.vente = vente;
    }

    public Boolean getDefine() {
        return define;
    }

    public void setDefine(Boolean define) {
        this.define = define;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's detail.
     */
    public ArrayList<String> getDetail() {
        return detail;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here. Passing null leaves the field null, and getDetail then returns null.
     */
    public void setDetail(ArrayList<String> detail) {
        this.detail = detail;
    }

    public ArrayList<String> getCouleur() {
        return couleur;
    }

    public void setCouleur(ArrayList<String> couleur) {
        this.couleur = couleur;
    }

    public ArrayList<String> getCategorie() {
        return categorie;
    }

    public void setCategorie(ArrayList<String> categorie) {
        this.categorie = categorie;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPrix() {
        return prix;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public Integer getCxParrain() {
        return cxParrain;
    }

    public void setCxParrain(Integer cxParrain) {
        this.cxParrain = cxParrain;
    }

    public Integer getCxParrainSpecial() {
        return cxParrainSpecial;
    }

    public void setCxParrainSpecial(Integer cxParrainSpecial) {
        this.cxParrainSpecial = cxParrainSpecial;
    }

    public Integer getCxVendeur() {
        return cxVendeur;
    }

    public void setCxVendeur(Integer cxVendeur) {
        this.cxVendeur = cxVendeur;
    }

    public Integer getCxLivreur() {
        return cxLivreur;
    }

    public void setCxLivreur(Integer cxLivreur) {
        this.cxLivreur = cxLivreur;
    }

    public Integer getStock() {
        return stock;
    }

    /**
     * Stores any value, including null or a negative number, because no bound is checked here.
     */
    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }
}
