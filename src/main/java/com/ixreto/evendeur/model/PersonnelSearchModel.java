package com.ixreto.evendeur.model;

/**
 * A row of PersonnelSearchAdapter's list; the adapter's subclass binds what it needs.
 */
public class PersonnelSearchModel {
}
