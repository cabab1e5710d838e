/*
 * Stand-in for the Cloud Firestore client's FirebaseFirestore: one in-memory database per
 * process. Writes apply at once to the store; Task results and snapshot-listener events are
 * posted to the main looper, so under Robolectric a test sees them after idling that looper.
 * Tests empty the store (and detach every listener) with
 * FirebaseFirestore.getInstance().clearPersistence().
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path -> document id -> stored data. Stored maps are never changed in place. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        // No FirebaseApp is needed here, whereas the real getInstance() throws while the default
        // FirebaseApp is uninitialized.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.collection(collectionPath, null));
    }

    /**
     * Deletes every document and detaches every snapshot listener (their pending events are
     * dropped). The real method clears the local cache and needs a terminated instance; here it
     * is the way for tests to start from an empty database.
     */
    public Task<Void> clearPersistence() {
        synchronized (this) {
            collections.clear();
            for (Watch w : watches) {
                w.active = false;
            }
            watches.clear();
        }
        return succeed(null);
    }

    // ---- the store, used by the references and queries ----

    synchronized Map<String, Object> read(String documentPath) {
        Map<String, Map<String, Object>> docs = collections.get(Paths.parent(documentPath));
        return docs == null ? null : docs.get(Paths.id(documentPath));
    }

    /** Stores {@code data} (null deletes) and lets every listener look at its new result. */
    void write(String documentPath, Map<String, Object> data) {
        List<Watch> toRefresh;
        synchronized (this) {
            String parent = Paths.parent(documentPath);
            TreeMap<String, Map<String, Object>> docs = collections.get(parent);
            if (data != null) {
                if (docs == null) {
                    docs = new TreeMap<>();
                    collections.put(parent, docs);
                }
                docs.put(Paths.id(documentPath), data);
            } else if (docs != null) {
                docs.remove(Paths.id(documentPath));
            }
            toRefresh = new ArrayList<>(watches);
        }
        for (Watch w : toRefresh) {
            w.refresh();
        }
    }

    /** The documents of one collection, by id. */
    synchronized TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        return docs == null ? new TreeMap<String, Map<String, Object>>() : new TreeMap<>(docs);
    }

    /** Registers a listener and gives it its first event. */
    ListenerRegistration listen(Watch watch) {
        synchronized (this) {
            watches.add(watch);
        }
        watch.refresh();
        return watch;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <T> Task<T> succeed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static <T> Task<T> fail(final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setException(error);
            }
        });
        return source.getTask();
    }

    /** A snapshot listener: recomputes its result after each write and posts it when it changed. */
    abstract static class Watch implements ListenerRegistration {
        private final FirebaseFirestore db;
        volatile boolean active = true;

        Watch(FirebaseFirestore db) {
            this.db = db;
        }

        /** Posts an event if the result differs from the one last posted (always, the first time). */
        abstract void refresh();

        /** Posts {@code event}; it is dropped if the listener is removed before it runs. */
        void deliver(final Runnable event) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (db) {
                db.watches.remove(this);
            }
        }
    }

    /** Slash-separated paths: collections have an odd number of segments, documents an even one. */
    static final class Paths {
        private Paths() {
        }

        static String collection(String relative, String parentDocument) {
            if (relative == null) {
                throw new NullPointerException("Provided collection path must not be null.");
            }
            String path = join(parentDocument, relative);
            if (segments(path) % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must "
                        + "have an odd number of segments, but " + path + " has " + segments(path));
            }
            return path;
        }

        static String document(String relative, String parentCollection) {
            if (relative == null) {
                throw new NullPointerException("Provided document path must not be null.");
            }
            String path = join(parentCollection, relative);
            if (segments(path) % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must "
                        + "have an even number of segments, but " + path + " has " + segments(path));
            }
            return path;
        }

        private static String join(String parent, String relative) {
            String path = parent == null ? relative : parent + "/" + relative;
            for (String segment : path.split("/", -1)) {
                if (segment.isEmpty()) {
                    throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain "
                            + "empty segments.");
                }
            }
            return path;
        }

        private static int segments(String path) {
            return path.split("/", -1).length;
        }

        static String parent(String path) {
            int slash = path.lastIndexOf('/');
            return slash < 0 ? "" : path.substring(0, slash);
        }

        static String id(String path) {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
