/*
 * Stand-in for the Algolia Android client's com.algolia.search.saas.CompletionHandler: receives a
 * request's answer (content) or its failure (error), on the main thread.
 */
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {

    void requestCompleted(JSONObject content, AlgoliaException error);
}
