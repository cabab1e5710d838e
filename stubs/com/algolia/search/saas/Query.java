/*
 * Stand-in for the Algolia Android client's com.algolia.search.saas.Query: the query text plus
 * the hitsPerPage and attributesToRetrieve parameters.
 */
package com.algolia.search.saas;

/**
 * Holds only three of the real Query's many search parameters.
 */
public class Query {

    private final String query;
    private String[] attributesToRetrieve;
    private Integer hitsPerPage;

    public Query(String query) {
        this.query = query;
    }

    /** Only these attributes (plus objectID) are returned in each hit; "*" means all. */
    public Query setAttributesToRetrieve(String... attributes) {
        this.attributesToRetrieve = attributes == null ? null : attributes.clone();
        return this;
    }

    /** How many hits to return at most; 20 when not set. */
    public Query setHitsPerPage(Integer nbHitsPerPage) {
        this.hitsPerPage = nbHitsPerPage;
        return this;
    }

    String getQuery() {
        return query;
    }

    String[] getAttributesToRetrieve() {
        return attributesToRetrieve;
    }

    Integer getHitsPerPage() {
        return hitsPerPage;
    }
}
