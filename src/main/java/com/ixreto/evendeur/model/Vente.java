/*
 * Holds a record of eighteen String fields, eleven Integer amounts and one Boolean as a
 * Serializable bean, with one getter and one setter per field and no other behaviour. The full
 * constructor takes all thirty values in declaration order, and the no-argument constructor leaves
 * every field null. Several field names match Produit's (nom, image, prix, vente, achat and the cx
 * amounts), and id_produit is a String like Produit's id. Nothing here copies values across or
 * links the two objects. Dates are kept as plain Strings, so this class never parses, orders or
 * compares them.
 */
package com.ixreto.evendeur.model;

import java.io.Serializable;

/**
 * Every field is a String, Integer or Boolean, all of which are Serializable, so writing an
 * instance never hits NotSerializableException. No serialVersionUID is declared, so changing the
 * field list changes the derived identifier and breaks reading data written before the change.
 */
public class Vente implements Serializable {
    private String id;
    private String id_produit;
    private String nom;
    private String image;
    private String client;
    private String client_number;
    private String client_number2;
    /**
     * date and date_livraison are free-form Strings. Sorting them with compareTo is lexicographic,
     * so "10/01" sorts before "9/01" unless every value uses a zero-padded, largest-unit-first
     * layout.
     */
    private String date;
    private String lieux;
    private String date_livraison;
    private String parrain_name;
    private String parrain_number;
    private String evendeur;
    private String evendeur_number;
    private String livreur;
    private String livreur_number;
    private String parent;
    private String venparrain;


    /**
     * quantite and prix are stored separately and this class never multiplies them. With quantite
     * 3 and prix 2500 the record holds just those two numbers, and any total of 7500 must be
     * computed elsewhere from them.
     */
    private Integer quantite;
    private Integer prix;
    private Integer cxVendeur;
    private Integer cxVendeurGrand;
    private Integer cxParrain;
    private Integer cxParrainGrand;
    private Integer cxLivreur;
    /**
     * Like the other amounts, frais is a boxed Integer that reads null until set. A sum that
     * includes it throws NullPointerException if it was never filled.
     */
    private Integer frais;
    private Integer vente;
    private Integer achat;
    private Integer cxParrainLeader;

    /**
     * pay is a Boolean here but a String in Personnel, so a value cannot be assigned directly from
     * one to the other. It also has three states: true, false or null.
     */
    private Boolean pay;

    /**
     * Leaves all thirty fields null. A record built this way has nothing usable until its setters
     * are called.
     */
    public Vente() {
    }

    /**
     * Takes eighteen Strings, then the eleven Integers, then pay, all in declaration order.
     * Adjacent same-typed parameters such as client_number and client_number2, or cxVendeur and
     * cxVendeurGrand, can be swapped by a caller without any compile error, and the values then
     * land in the wrong fields.
     */
    public Vente(String id, String id_produit, String nom, String image, String client, String client_number, String client_number2, String date, String lieux, String date_livraison, String parrain_name, String parrain_number, String evendeur, String evendeur_number, String livreur, String livreur_number, String parent, String venparrain, Integer quantite, Integer prix, Integer cxVendeur, Integer cxVendeurGrand, Integer cxParrain, Integer cxParrainGrand, Integer cxLivreur, Integer frais, Integer vente, Integer achat, Integer cxParrainLeader, Boolean pay) {
        this.id = id;
        this.id_produit = id_produit;
        this.nom = nom;
        this.image = image;
        this.client = client;
        this.client_number = client_number;
        this.client_number2 = client_number2;
        this.date = date;
        this.lieux = lieux;
        this.date_livraison = date_livraison;
        this.parrain_name = parrain_name;
        this.parrain_number = parrain_number;
        this.evendeur = evendeur;
        this.evendeur_number = evendeur_number;
        this.livreur = livreur;
        this.livreur_number = livreur_number;
        this.parent = parent;
        this.venparrain = venparrain;
        this.quantite = quantite;
        this.prix = prix;
        this.cxVendeur = cxVendeur;
        this.cxVendeurGrand = cxVendeurGrand;
        this.cxParrain = cxParrain;
        this.cxParrainGrand = cxParrainGrand;
        this.cxLivreur = cxLivreur;
        this.frais = frais;
        this.vente = vente;
        this.achat = achat;
        this.cxParrainLeader = cxParrainLeader;
        this.pay = pay;
    }

    public Integer getCxParrainLeader() {
        return cxParrainLeader;
    }

    public void setCxParrainLeader(Integer cxParrainLeader) {
        this.cxParrainLeader = cxParrainLeader;
    }

    /**
     * Returns the boxed value. Writing if (v.getPay()) throws NullPointerException when pay was
     * never set, so a caller that treats null as false has to compare with Boolean.TRUE.
     */
    public Boolean getPay() {
        return pay;
    }

    public void setPay(Boolean pay) {
        this.pay = pay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_produit() {
        return id_produit;
    }

    /**
     * Stores the reference as given. Nothing checks that it matches an existing Produit id, and it
     * may be null or empty.
     */
    public void setId_produit(String id_produit) {
        this.id_produit = id_produit;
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

    /**
     * client_number2 is independent of client_number; setting one never fills or clears the other.
     */
    public String getClient_number2() {
        return client_number2;
    }

    public void setClient_number2(String client_number2) {
        this.client_number2 = client_number2;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLieux() {
        return lieux;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    public String getDate_livraison() {
        return date_livraison;
    }

    public void setDate_livraison(String date_livraison) {
        this.date_livraison = date_livraison;
    }

    public String getParrain_name() {
        return parrain_name;
    }

    public void setParrain_name(String parrain_name) {
        this.parrain_name = parrain_name;
    }

    public String getParrain_number() {
        return parrain_number;
    }

    public void setParrain_number(String parrain_number) {
        this.parrain_number = parrain_number;
    }

    public String getEvendeur() {
        return evendeur;
    }

    public void setEvendeur(String evendeur) {
        this.evendeur = evendeur;
    }

    public String getEvendeur_number() {
        return evendeur_number;
    }

    public void setEvendeur_number(String evendeur_number) {
        this.evendeur_number = evendeur_number;
    }

    public String getLivreur() {
        return livreur;
    }

    public void setLivreur(String livreur) {
        this.livreur = livreur;
    }

    public String getLivreur_number() {
        return livreur_number;
    }

    public void setLivreur_number(String livreur_number) {
        this.livreur_number = livreur_number;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getVenparrain() {
        return venparrain;
    }

    public void setVenparrain(String venparrain) {
        this.venparrain = venparrain;
    }

    public Integer getQuantite() {
        return quantite;
    }

    /**
     * Accepts any value, including zero, a negative number or null, because this class applies no
     * range check.
     */
    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public Integer getPrix() {
        return prix;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public Integer getCxVendeur() {
        return cxVendeur;
    }

    public void setCxVendeur(Integer cxVendeur) {
        this.cxVendeur = cxVendeur;
    }

    public Integer getCxVendeurGrand() {
        return cxVendeurGrand;
    }

    public void setCxVendeurGrand(Integer cxVendeurGrand) {
        this.cxVendeurGrand = cxVendeurGrand;
    }

    public Integer getCxParrain() {
        return cxParrain;
    }

    public void setCxParrain(Integer cxParrain) {
        this.cxParrain = cxParrain;
    }

    public Integer getCxParrainGrand() {
        return cxParrainGrand;
    }

    public void setCxParrainGrand(Integer cxParrainGrand) {
        this.cxParrainGrand = cxParrainGrand;
    }

    public Integer getCxLivreur() {
        return cxLivreur;
    }

    public void setCxLivreur(Integer cxLivreur) {
        this.cxLivreur = cxLivreur;
    }

    public Integer getFrais() {
        return frais;
    }

    public void setFrais(Integer frais) {
        this.frais = frais;
    }

    public Integer getVente() {
        return vente;
    }

    /**
     * vente and achat are independent fields: setting one leaves the other unchanged, and no
     * difference between them is stored.
     */
    public void setVente(Integer vente) {
        this.vente = vente;
    }

    public Integer getAchat() {
        return achat;
    }

    public void setAchat(Integer achat) {
        this.achat = achat;
    }
}
