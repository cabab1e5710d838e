/*
 * Stand-in for the Algolia Android client's com.algolia.search.saas.AlgoliaException: a failed
 * request, handed to a CompletionHandler.
 */
package com.algolia.search.saas;

public class AlgoliaException extends Exception {

    public AlgoliaException(String message) {
        super(message);
    }

    public AlgoliaException(String message, Throwable cause) {
        super(message, cause);
    }
}
