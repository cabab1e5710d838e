/*
 * Serializable record of one order held as 58 flat fields: 23 strings, 12 integers and 23
 * booleans, all reference types that can be null. It has no behaviour of its own: every field has
 * a plain getter and setter, the no-arg constructor plus these accessors let bean-style mappers
 * fill it by property name, and the full constructor sets every field at once. Nothing links one
 * field to another, so keeping flags, parties and amounts consistent is up to the code that writes
 * them.
 */
package com.ixreto.evendeur.model;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the runtime derives one from the class structure, so adding
 * or removing a field makes previously serialized instances unreadable.
 */
public class Commande implements Serializable {

    /**
     * All string fields start null after the no-arg constructor; nothing here checks for missing
     * text.
     */
    private String id, id_produit, nom, image, client, client_number, client_number2, date, heure, lieux, date_livraison;
    private String parrain_name, parrain_number, evendeur, evendeur_number, livreur, livreur_number,
            parent, venparrain, raison, detail_spec, couleur, detail;
    /**
     * Amounts and counts are Integer, so each is capped at 2,147,483,647 and may be null; unboxing
     * a null one, as in int p = c.getPrix(), throws NullPointerException.
     */
    private Integer quantite, prix, cxVendeur, cxVendeurGrand, cxParrain, cxParrainGrand, cxLivreur,
            frais, achat, vente, position, count;
    /**
     * Each flag has three states: true, false or null. A test like if (c.getEtat()) throws
     * NullPointerException when the flag is null, while Boolean.TRUE.equals(c.getEtat()) treats
     * null as false.
     */
    private Boolean parrain, gestion, delivery, define, etat, validate, add_parrain_count, add_challenge_parrain,
            add_challenge_evendeur, add_challenge_livreur, substract, admin_benefice, stock_benefice, add_frais,
            pay_evendeur, pay_parrain, pay_livreur, add_evendeur_count, add_challenge_admin, add_livreur_count,
            pay_venparrain, add_livraison, cbk;

    /**
     * Reflective mappers need a no-arg constructor; all 58 fields stay null until set.
     */
    public Commande() {
    }

    /**
     * Arguments are positional in field-declaration order: 23 strings, then 12 integers, then 23
     * booleans. Swapping two arguments of the same type, such as prix and frais, still compiles
     * and silently stores each value in the wrong field.
     */
    public Commande(String id, String id_produit, String nom, String image, String client, String client_number,
                    String client_number2, String date, String heure, String lieux, String date_livraison,
                    String parrain_name, String parrain_number, String evendeur, String evendeur_number,
                    String livreur, String livreur_number, String parent, String venparrain, String raison,
                    String detail_spec, String couleur, String detail, Integer quantite, Integer prix,
                    Integer cxVendeur, Integer cxVendeurGrand, Integer cxParrain, Integer cxParrainGrand,
                    Integer cxLivreur, Integer frais, Integer achat, Integer vente, Integer position, Integer count,
                    Boolean parrain, Boolean gestion, Boolean delivery, Boolean define, Boolean etat, Boolean validate,
                    Boolean add_parrain_count, Boolean add_challenge_parrain, Boolean add_challenge_evendeur,
                    Boolean add_challenge_livreur, Boolean substract, Boolean admin_benefice, Boolean stock_benefice,
                    Boolean add_frais, Boolean pay_evendeur, Boolean pay_parrain, Boolean pay_livreur,
                    Boolean add_evendeur_count, Boolean add_challenge_admin, Boolean add_livreur_count,
                    Boolean pay_venparrain, Boolean add_livraison, Boolean cbk) {
        this.id = id;
        this.id_produit = id_produit;
        this.nom = nom;
        this.image = image;
        this.client = client;
        this.client_number = client_number;
        this.client_number2 = client_number2;
        this.date = date;
        this.heure = heure;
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
        this.raison = raison;
        this.detail_spec = detail_spec;
        this.couleur = couleur;
        this.detail = detail;
        this.quantite = quantite;
        this.prix = prix;
        this.cxVendeur = cxVendeur;
        this.cxVendeurGrand = cxVendeurGrand;
        this.cxParrain = cxParrain;
        this.cxParrainGrand = cxParrainGrand;
        this.cxLivreur = cxLivreur;
        this.frais = frais;
        this.achat = achat;
        this.vente = vente;
        this.position = position;
        this.count = count;
        this.parrain = parrain;
        this.gestion = gestion;
        this.delivery = delivery;
        this.define = define;
        this.etat = etat;
        this.validate = validate;
        this.add_parrain_count = add_parrain_count;
        this.add_challenge_parrain = add_challenge_parrain;
        this.add_challenge_evendeur = add_challenge_evendeur;
        this.add_challenge_livreur = add_challenge_livreur;
        this.substract = substract;
        this.admin_benefice = admin_benefice;
        this.stock_benefice = stock_benefice;
        this.add_frais = add_frais;
        this.pay_evendeur = pay_evendeur;
        this.pay_parrain = pay_parrain;
        this.pay_livreur = pay_livreur;
        this.add_evendeur_count = add_evendeur_count;
        this.add_challenge_admin = add_challenge_admin;
        this.add_livreur_count = add_livreur_count;
        this.pay_venparrain = pay_venparrain;
        this.add_livraison = add_livraison;
        this.cbk = cbk;
    }

    /**
     * Bean-style property names come from accessor names, so getValidate maps to validate and
     * getAdd_livraison to add_livraison; renaming an accessor changes the key a mapper reads or
     * writes.
     */
    public Boolean getValidate() {
        return validate;
    }

    public void setValidate(Boolean validate) {
        this.validate = validate;
    }

    /**
     * count and quantite are stored independently; no accessor here derives one from the other or
     * keeps them in step.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * couleur and detail are free text; any value, including null, is stored unchanged.
     */
    public String getCouleur() {
        return couleur;
    }

    public void setCouleur(String couleur) {
        this.couleur = couleur;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * position is just a stored number; nothing here ties it to a list index or keeps it
     * non-negative.
     */
    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getAdd_livraison() {
        return add_livraison;
    }

    public void setAdd_livraison(Boolean add_livraison) {
        this.add_livraison = add_livraison;
    }

    public String getDetail_spec() {
        return detail_spec;
    }

    /**
     * Plain assignment: like every setter in the class, it neither validates the value nor
     * notifies anyone of the change.
     */
    public void setDetail_spec(String detail_spec) {
        this.detail_spec = detail_spec;
    }

    public Boolean getPay_venparrain() {
        return pay_venparrain;
    }

    public void setPay_venparrain(Boolean pay_venparrain) {
        this.pay_venparrain = pay_venparrain;
    }

    public Boolean getAdd_livreur_count() {
        return add_livreur_count;
    }

    public void setAdd_livreur_count(Boolean add_livreur_count) {
        this.add_livreur_count = add_livreur_count;
    }

    public Boolean getAdd_challenge_admin() {
        return add_challenge_admin;
    }

    public void setAdd_challenge_admin(Boolean add_challenge_admin) {
        this.add_challenge_admin = add_challenge_admin;
    }

    /**
     * id is a plain string; uniqueness across orders is not enforced here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * id_produit refers to a product only by its string key; no Produit object is held.
     */
    public String getId_produit() {
        return id_produit;
    }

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

    /**
     * Stored as String, so leading zeros and a leading plus sign survive, which a numeric type
     * would drop; the same holds for client_number2.
     */
    public String getClient_number() {
        return client_number;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public String getClient_number2() {
        return client_number2;
    }

    public void setClient_number2(String client_number2) {
        this.client_number2 = client_number2;
    }

    /**
     * date and heure are unparsed strings: comparing two of them orders by characters, not by
     * time, unless every writer uses the same fixed-width format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public String getLieux() {
        return lieux;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    /**
     * date_livraison is likewise a raw string with no link to date; nothing checks that one comes
     * after the other.
     */
    public String getDate_livraison() {
        return date_livraison;
    }

    public void setDate_livraison(String date_livraison) {
        this.date_livraison = date_livraison;
    }

    /**
     * The name and number fields for each party are separate strings, so setting one leaves the
     * other as it was.
     */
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

    /**
     * venparrain is a string field separate from the pay_venparrain flag, which has its own
     * accessors.
     */
    public String getVenparrain() {
        return venparrain;
    }

    public void setVenparrain(String venparrain) {
        this.venparrain = venparrain;
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    /**
     * No total is kept here; multiplying quantite by prix in int arithmetic overflows past
     * 2,147,483,647, so 3 times 1,000,000,000 wraps to -1,294,967,296.
     */
    public Integer getQuantite() {
        return quantite;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public Integer getPrix() {
        return prix;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    /**
     * The five cx amounts are independent Integers; no sum or ordering between them is enforced
     * here.
     */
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

    /**
     * frais, achat and vente are stored separately; no margin such as vente minus achat is
     * computed in this class.
     */
    public Integer getFrais() {
        return frais;
    }

    public void setFrais(Integer frais) {
        this.frais = frais;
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

    /**
     * The parrain flag is separate from parrain_name and parrain_number; setting it to false does
     * not clear them.
     */
    public Boolean getParrain() {
        return parrain;
    }

    public void setParrain(Boolean parrain) {
        this.parrain = parrain;
    }

    public Boolean getGestion() {
        return gestion;
    }

    public void setGestion(Boolean gestion) {
        this.gestion = gestion;
    }

    /**
     * gestion, delivery, define and etat carry no defaults; a freshly built empty Commande has all
     * four null.
     */
    public Boolean getDelivery() {
        return delivery;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }

    public Boolean getDefine() {
        return define;
    }

    public void setDefine(Boolean define) {
        this.define = define;
    }

    public Boolean getEtat() {
        return etat;
    }

    public void setEtat(Boolean etat) {
        this.etat = etat;
    }

    /**
     * The class never changes any add_ or pay_ flag on its own; each holds only what was last set
     * or loaded.
     */
    public Boolean getAdd_parrain_count() {
        return add_parrain_count;
    }

    public void setAdd_parrain_count(Boolean add_parrain_count) {
        this.add_parrain_count = add_parrain_count;
    }

    public Boolean getAdd_challenge_parrain() {
        return add_challenge_parrain;
    }

    public void setAdd_challenge_parrain(Boolean add_challenge_parrain) {
        this.add_challenge_parrain = add_challenge_parrain;
    }

    public Boolean getAdd_challenge_evendeur() {
        return add_challenge_evendeur;
    }

    public void setAdd_challenge_evendeur(Boolean add_challenge_evendeur) {
        this.add_challenge_evendeur = add_challenge_evendeur;
    }

    public Boolean getAdd_challenge_livreur() {
        return add_challenge_livreur;
    }

    public void setAdd_challenge_livreur(Boolean add_challenge_livreur) {
        this.add_challenge_livreur = add_challenge_livreur;
    }

    /**
     * substract, admin_benefice and stock_benefice are stored like the other flags; nothing here
     * acts on them.
     */
    public Boolean getSubstract() {
        return substract;
    }

    public void setSubstract(Boolean substract) {
        this.substract = substract;
    }

    public Boolean getAdmin_benefice() {
        return admin_benefice;
    }

    public void setAdmin_benefice(Boolean admin_benefice) {
        this.admin_benefice = admin_benefice;
    }

    public Boolean getStock_benefice() {
        return stock_benefice;
    }

    public void setStock_benefice(Boolean stock_benefice) {
        this.stock_benefice = stock_benefice;
    }

    public Boolean getAdd_frais() {
        return add_frais;
    }

    public void setAdd_frais(Boolean add_frais) {
        this.add_frais = add_frais;
    }

    public Boolean getPay_evendeur() {
        return pay_evendeur;
    }

    public void setPay_evendeur(Boolean pay_evendeur) {
        this.pay_evendeur = pay_evendeur;
    }

    public Boolean getPay_parrain() {
        return pay_parrain;
    }

    public void setPay_parrain(Boolean pay_parrain) {
        this.pay_parrain = pay_parrain;
    }

    public Boolean getPay_livreur() {
        return pay_livreur;
    }

    public void setPay_livreur(Boolean pay_livreur) {
        this.pay_livreur = pay_livreur;
    }

    public Boolean getAdd_evendeur_count() {
        return add_evendeur_count;
    }

    public void setAdd_evendeur_count(Boolean add_evendeur_count) {
        this.add_evendeur_count = add_evendeur_count;
    }

    /**
     * cbk is the last of the 23 flags and, like the others, stays null until set.
     */
    public Boolean getCbk() {
        return cbk;
    }

    public void setCbk(Boolean cbk) {
        this.cbk = cbk;
    }

}
