/*
 * Stand-in for the Cloud Firestore client's DocumentChange. Applying a snapshot's changes in
 * order to the previous result list (REMOVED: remove at oldIndex; ADDED: insert at newIndex;
 * MODIFIED: remove at oldIndex, insert at newIndex) gives the new result list.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** Index in the list before this change was applied, or -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Index in the list after this change was applied, or -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }

    /**
     * The changes from one query result to the next, both sorted by {@code order}: first the
     * removals (in old order), then additions and modifications (in new order). A working copy of
     * the old list, kept sorted by {@code order}, gives each change its indexes.
     */
    static List<DocumentChange> between(List<QueryDocumentSnapshot> before,
            List<QueryDocumentSnapshot> after, Comparator<DocumentSnapshot> order) {
        Map<String, QueryDocumentSnapshot> oldById = new HashMap<>();
        for (QueryDocumentSnapshot doc : before) {
            oldById.put(doc.getId(), doc);
        }
        Map<String, QueryDocumentSnapshot> newById = new HashMap<>();
        for (QueryDocumentSnapshot doc : after) {
            newById.put(doc.getId(), doc);
        }
        List<DocumentChange> changes = new ArrayList<>();
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        for (QueryDocumentSnapshot doc : before) {
            if (!newById.containsKey(doc.getId())) {
                int index = indexOf(current, doc.getId());
                current.remove(index);
                changes.add(new DocumentChange(Type.REMOVED, doc, index, -1));
            }
        }
        for (QueryDocumentSnapshot doc : after) {
            QueryDocumentSnapshot old = oldById.get(doc.getId());
            if (old != null && old.data.equals(doc.data)) {
                continue;
            }
            int oldIndex = -1;
            if (old != null) {
                oldIndex = indexOf(current, doc.getId());
                current.remove(oldIndex);
            }
            int newIndex = -Collections.binarySearch(current, doc, order) - 1;
            current.add(newIndex, doc);
            changes.add(new DocumentChange(old == null ? Type.ADDED : Type.MODIFIED, doc, oldIndex, newIndex));
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> docs, String id) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).getId().equals(id)) {
                return i;
            }
        }
        throw new IllegalStateException("Document " + id + " is not in the previous result");
    }
}
