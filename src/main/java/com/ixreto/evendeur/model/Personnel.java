/*
 * Holds one person's account record as a plain mutable bean with seventeen String fields, two
 * Integer fields and three Boolean fields. Each field has a getter and a setter that read or write
 * it directly, with no checks. An instance is built either empty through the no-argument
 * constructor and then filled by setters, or all at once through the full constructor.
 * PersonnelAdmin extends this class and passes its inherited arguments into that full constructor.
 * No method validates, copies or derives a value, so whatever is set is exactly what is returned.
 */
package com.ixreto.evendeur.model;

public class Personnel {
    private String phone;
    private String password;
    private String pays;
    private String nom;
    private String role;
    private String parrain;
    private String parrain_name;
    private String pay;
    private String pay_number;
    private String venparrain;
    private String device;
    private String online;
    private String room;
    private String sell;
    private String join;
    private String ville;
    private String profession;

    /**
     * money and salaire are boxed Integers, so they stay null until set, and unboxing either one
     * in arithmetic while it is null throws NullPointerException.
     */
    private Integer money;
    private Integer salaire;
    /**
     * These Boolean fields have three states: true, false or null. Testing one directly in an if
     * statement unboxes it, which throws NullPointerException when the value is null.
     */
    private Boolean active;
    private Boolean parrainage;
    private Boolean inscrit;


    /**
     * Leaves every field null, so a caller must set each value it later reads.
     */
    public Personnel() {
    }

    /**
     * Parameters follow the field declaration order, with ville and profession after join and the
     * three Booleans last. Most parameters are Strings, so swapping two of them still compiles.
     * Check call sites against this order, as PersonnelAdmin's super call does.
     */
    public Personnel(String phone, String password, String pays, String nom, String role, String parrain, String parrain_name, String pay, String pay_number, String venparrain, String device, String online, String room, String sell, String join, String ville, String profession, Integer money, Integer salaire, Boolean active, Boolean parrainage, Boolean inscrit) {
        this.phone = phone;
        this.password = password;
        this.pays = pays;
        this.nom = nom;
        this.role = role;
        this.parrain = parrain;
        this.parrain_name = parrain_name;
        this.pay = pay;
        this.pay_number = pay_number;
        this.venparrain = venparrain;
        this.device = device;
        this.online = online;
        this.room = room;
        this.sell = sell;
        this.join = join;
        this.ville = ville;
        this.profession = profession;
        this.money = money;
        this.salaire = salaire;
        this.active = active;
        this.parrainage = parrainage;
        this.inscrit = inscrit;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public Boolean getInscrit() {
        return inscrit;
    }

    public void setInscrit(Boolean inscrit) {
        this.inscrit = inscrit;
    }

    public Boolean getParrainage() {
        return parrainage;
    }

    public void setParrainage(Boolean parrainage) {
        this.parrainage = parrainage;
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getSell() {
        return sell;
    }

    public void setSell(String sell) {
        this.sell = sell;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVenparrain() {
        return venparrain;
    }

    public void setVenparrain(String venparrain) {
        this.venparrain = venparrain;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPay_number() {
        return pay_number;
    }

    public void setPay_number(String pay_number) {
        this.pay_number = pay_number;
    }

    public String getParrain_name() {
        return parrain_name;
    }

    public void setParrain_name(String parrain_name) {
        this.parrain_name = parrain_name;
    }

    public String getParrain() {
        return parrain;
    }

    public void setParrain(String parrain) {
        this.parrain = parrain;
    }

    public Integer getSalaire() {
        return salaire;
    }

    public void setSalaire(Integer salaire) {
        this.salaire = salaire;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Stores the value exactly as given; this class does not hash or transform it.
        this.password = password;
    }
}
