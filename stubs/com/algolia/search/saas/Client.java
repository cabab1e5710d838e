/*
 * Stand-in for the Algolia Android client's com.algolia.search.saas.Client. Indexes live in memory
 * in this process, by name, shared by every Client.
 */
package com.algolia.search.saas;

import java.util.HashMap;
import java.util.Map;

public class Client {

    /**
     * Indexes are held in this process's memory, whereas the real ones live on Algolia's servers.
     */
    private static final Map<String, Index> INDEXES = new HashMap<>();

    public Client(String applicationID, String apiKey) {
        if (applicationID == null || applicationID.isEmpty()) {
            throw new IllegalArgumentException("An application ID is required");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("An API key is required");
        }
    }

    public Index getIndex(String indexName) {
        synchronized (INDEXES) {
            Index index = INDEXES.get(indexName);
            if (index == null) {
                index = new Index(indexName);
                INDEXES.put(indexName, index);
            }
            return index;
        }
    }
}
