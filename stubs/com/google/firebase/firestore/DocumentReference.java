/*
 * Stand-in for the Cloud Firestore client's DocumentReference: reads and writes one document of
 * the in-memory store. Invalid data throws at once, as in the real client; update() of a missing
 * document fails its Task with code NOT_FOUND.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes one path of the in-memory store. Unlike the Cloud Firestore client, it never
 * contacts a server, never reports listener errors, and ignores the Source and MetadataChanges
 * arguments.
 */
public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.Paths.id(path);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, FirebaseFirestore.Paths.collection(collectionPath, path));
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store. */
    public Task<DocumentSnapshot> get(Source source) {
        // Source is ignored in this stub. In the real client, Source.CACHE reads only the local
        // cache and Source.SERVER reads only the backend.
        return FirebaseFirestore.succeed(new DocumentSnapshot(db, path, db.read(path)));
    }

    /** Replaces the document with {@code data}, a Map or a POJO. */
    public Task<Void> set(Object data) {
        db.write(path, Values.toStoredDocument(data, Values.serverTime(), false));
        return FirebaseFirestore.succeed(null);
    }

    /** With SetOptions.merge(): merges {@code data} into the document, creating it if needed. */
    public Task<Void> set(Object data, SetOptions options) {
        if (options == null) {
            throw new NullPointerException("Provided options must not be null.");
        }
        // Any non-null SetOptions merges every given field in this stub. In the real client,
        // SetOptions.mergeFields limits the merge to the named fields.
        Map<String, Object> fields = Values.toStoredDocument(data, Values.serverTime(), true);
        Map<String, Object> existing = db.read(path);
        Map<String, Object> merged = existing == null
                ? new LinkedHashMap<String, Object>() : Values.copyMap(existing);
        Values.merge(merged, fields);
        db.write(path, merged);
        return FirebaseFirestore.succeed(null);
    }

    /** Sets the given fields (keys are dotted field paths); the document must exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (data == null) {
            throw new NullPointerException("Provided update data must not be null.");
        }
        Date now = Values.serverTime();
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getKey() == null || e.getKey().isEmpty()) {
                throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
            }
            Object value = e.getValue() == FieldValue.DELETE
                    ? FieldValue.DELETE : Values.toStored(e.getValue(), now, false, e.getKey());
            fields.put(e.getKey(), value);
        }
        Map<String, Object> existing = db.read(path);
        if (existing == null) {
            return FirebaseFirestore.fail(new FirebaseFirestoreException(
                    "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> updated = Values.copyMap(existing);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Values.setPath(updated, e.getKey(), e.getValue());
        }
        db.write(path, updated);
        return FirebaseFirestore.succeed(null);
    }

    /** update(field, value, field2, value2, ...). */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even "
                    + "number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Excepted field name at argument position " + (i + 3)
                        + " but got " + moreFieldsAndValues[i] + " in call to update. The arguments to "
                        + "update should alternate between field names and values");
            }
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    /** Deletes the document (its subcollections stay, as in Firestore). */
    public Task<Void> delete() {
        db.write(path, null);
        return FirebaseFirestore.succeed(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /** Fires at once (posted) and after each write that changes the document. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
            final EventListener<DocumentSnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        return db.listen(new FirebaseFirestore.Watch(db) {
            private boolean first = true;
            private Map<String, Object> last;

            @Override
            void refresh() {
                Map<String, Object> data = db.read(path);
                synchronized (this) {
                    if (!first && (data == null ? last == null : data.equals(last))) {
                        return;
                    }
                    first = false;
                    last = data;
                }
                final DocumentSnapshot snapshot = new DocumentSnapshot(db, path, data);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
