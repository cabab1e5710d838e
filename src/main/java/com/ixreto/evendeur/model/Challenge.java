/*
 * Plain data holder pairing a name with a Long amount; the empty constructor and getter/setter
 * pairs let bean-style mappers build it by property name.
 */
package com.ixreto.evendeur.model;

public class Challenge {

    private String nom;
    private Long money;

    public Challenge() {
    }

    public Challenge(String nom, Long money) {
        this.nom = nom;
        this.money = money;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Long getMoney() {
        return money;
    }

    public void setMoney(Long money) {
        this.money = money;
    }
}
