/*
 * Stand-in for the Algolia Android client's com.algolia.search.saas.Index: an in-memory list of
 * records. A search keeps the records in which every query word appears (case-insensitively) in
 * some String attribute, and answers {"hits":[...],"nbHits":n,"hitsPerPage":h,"query":q}.
 * Handlers are called on the main thread.
 */
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps records in memory and answers without any network call, unlike the real client, which
 * sends each request to the Algolia service. There, indexing is asynchronous, so a new record may
 * not be searchable at once; here it is searchable as soon as addObjectAsync returns.
 */
public class Index {

    private static final int DEFAULT_HITS_PER_PAGE = 20;
    private static final AtomicLong NEXT_OBJECT_ID = new AtomicLong(1);
    private static final AtomicLong NEXT_TASK_ID = new AtomicLong(1);

    private final String indexName;
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Index(String indexName) {
        this.indexName = indexName;
    }

    /**
     * Stores a copy of the record, under its objectID (replacing a record with the same one) or a
     * new one; the handler, if any, gets {"objectID":..., "taskID":...}.
     */
    public void addObjectAsync(JSONObject object, final CompletionHandler completionHandler) {
        JSONObject content = null;
        AlgoliaException error = null;
        if (object == null) {
            error = new AlgoliaException("The record to add is null");
        } else {
            try {
                JSONObject record = new JSONObject(object.toString());
                String objectID = record.optString("objectID", "");
                if (objectID.isEmpty()) {
                    objectID = String.valueOf(NEXT_OBJECT_ID.getAndIncrement());
                    record.put("objectID", objectID);
                }
                synchronized (records) {
                    records.put(objectID, record);
                }
                content = new JSONObject()
                        .put("objectID", objectID)
                        .put("taskID", NEXT_TASK_ID.getAndIncrement());
            } catch (JSONException e) {
                error = new AlgoliaException("Invalid record: " + e.getMessage(), e);
            }
        }
        answer(completionHandler, content, error);
    }

    public void searchAsync(Query query, final CompletionHandler completionHandler) {
        JSONObject content = null;
        AlgoliaException error = null;
        try {
            content = search(query == null ? new Query("") : query);
        } catch (JSONException e) {
            error = new AlgoliaException("Search failed: " + e.getMessage(), e);
        }
        answer(completionHandler, content, error);
    }

    private JSONObject search(Query query) throws JSONException {
        String text = query.getQuery() == null ? "" : query.getQuery().trim();
        String[] words = text.isEmpty() ? new String[0] : text.toLowerCase(Locale.ROOT).split("\\s+");
        int hitsPerPage = query.getHitsPerPage() == null
                ? DEFAULT_HITS_PER_PAGE : Math.max(0, query.getHitsPerPage());

        List<JSONObject> matches = new ArrayList<>();
        synchronized (records) {
            for (JSONObject record : records.values()) {
                // Hits keep insertion order, and a word only has to be a plain substring. Algolia
                // instead ranks results and applies typo tolerance.
                if (matches(record, words)) {
                    matches.add(record);
                }
            }
        }

        JSONArray hits = new JSONArray();
        for (int i = 0; i < matches.size() && i < hitsPerPage; i++) {
            hits.put(retrieve(matches.get(i), query.getAttributesToRetrieve()));
        }
        // The answer has no page or nbPages, and no _highlightResult on each hit, all of which
        // Algolia returns by default.
        return new JSONObject()
                .put("hits", hits)
                .put("nbHits", matches.size())
                .put("hitsPerPage", hitsPerPage)
                .put("query", text);
    }

    private static boolean matches(JSONObject record, String[] words) {
        for (String word : words) {
            boolean found = false;
            Iterator<String> keys = record.keys();
            while (keys.hasNext() && !found) {
                Object value = record.opt(keys.next());
                found = value instanceof String
                        && ((String) value).toLowerCase(Locale.ROOT).contains(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject retrieve(JSONObject record, String[] attributes) throws JSONException {
        JSONObject copy = new JSONObject(record.toString());
        if (attributes == null) {
            return copy;
        }
        for (String attribute : attributes) {
            if ("*".equals(attribute)) {
                return copy;
            }
        }
        JSONObject hit = new JSONObject();
        hit.put("objectID", copy.opt("objectID"));
        for (String attribute : attributes) {
            if (attribute != null && copy.has(attribute)) {
                hit.put(attribute, copy.get(attribute));
            }
        }
        return hit;
    }

    private void answer(final CompletionHandler handler, final JSONObject content,
                        final AlgoliaException error) {
        if (handler != null) {
            mainHandler.post(() -> handler.requestCompleted(content, error));
        }
    }
}
