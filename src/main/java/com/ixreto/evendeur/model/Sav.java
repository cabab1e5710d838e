/*
 * A bean with a public no-argument constructor and a getter and setter for every field, so it can
 * be filled by property name. Because it is Serializable, it can also travel as an Intent extra
 * and be rebuilt on the other screen. It declares no serialVersionUID, so Java derives one from
 * the class shape, and adding or removing a field changes it. Every field except visible is an
 * object type, so missing values stay null; visible defaults to false. quantite is a boxed
 * Integer, so it may be null, and unboxing it then throws. Names keep their underscores, so
 * getClient_number exposes a property named client_number.
 */
package com.ixreto.evendeur.model;

import java.io.Serializable;

/**
 * An after-sales claim of {pays}/ServiceAV/List, with the keys that MainVente writes; passed between screens as an extra.
 */
public class Sav implements Serializable {

    private String id;
    private String produit;
    private String image;
    private Integer quantite;
    private String client;
    private String client_number;
    private String date_livrer;
    private String date;
    private String message;
    private String parrain_name;
    private String livreur;
    private String evendeur_number;
    private boolean visible;

    public Sav() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduit() {
        return produit;
    }

    public void setProduit(String produit) {
        this.produit = produit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getQuantite() {
        return quantite;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getClient_number() {
        return client_number;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public String getDate_livrer() {
        return date_livrer;
    }

    public void setDate_livrer(String date_livrer) {
        this.date_livrer = date_livrer;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getParrain_name() {
        return parrain_name;
    }

    public void setParrain_name(String parrain_name) {
        this.parrain_name = parrain_name;
    }

    public String getLivreur() {
        return livreur;
    }

    public void setLivreur(String livreur) {
        this.livreur = livreur;
    }

    public String getEvendeur_number() {
        return evendeur_number;
    }

    public void setEvendeur_number(String evendeur_number) {
        this.evendeur_number = evendeur_number;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
