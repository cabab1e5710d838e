/*
 * Stand-in for the Cloud Firestore client's Query, run against the in-memory store. Results are
 * sorted by the orderBy fields (documents missing one are left out), then by document id in the
 * direction of the last orderBy; with no orderBy, by document id. Values are ordered as Firestore
 * orders them (null < booleans < numbers < dates < strings < references < lists < maps). Cursors
 * apply before limit; limitToLast keeps the last documents, still in query order.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final class Filter {
        final String field;
        final Object value;
        final boolean arrayContains;

        Filter(String field, Object value, boolean arrayContains) {
            this.field = field;
            this.value = value;
            this.arrayContains = arrayContains;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    /** A cursor: values for the orderBy fields, plus the document id when taken from a snapshot. */
    private static final class Bound {
        final Object[] values;
        final boolean inclusive;

        Bound(Object[] values, boolean inclusive) {
            this.values = values;
            this.inclusive = inclusive;
        }
    }

    final FirebaseFirestore db;
    final String collectionPath;
    private List<Filter> filters = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();
    private long limit = -1;
    private boolean limitToLast;
    private Bound start;
    private Bound end;

    Query(FirebaseFirestore db, String collectionPath) {
        this.db = db;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(db, collectionPath);
        q.filters = new ArrayList<>(filters);
        q.orders = new ArrayList<>(orders);
        q.limit = limit;
        q.limitToLast = limitToLast;
        q.start = start;
        q.end = end;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, false);
    }

    /**
     * Any number of array-contains filters can be stacked on one query in this stub, while the
     * real client throws when a second array-contains filter is added.
     */
    public Query whereArrayContains(String field, Object value) {
        return where(field, value, true);
    }

    private Query where(String field, Object value, boolean arrayContains) {
        checkField(field);
        Query q = copy();
        q.filters.add(new Filter(field, Values.toStored(value, new Date(), false, field), arrayContains));
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        // This stub lets orderBy() follow startAt(), endAt(), startAfter() or endBefore(), while
        // the real client throws when an orderBy() clause is added after a cursor has been set.
        checkField(field);
        if (direction == null) {
            throw new NullPointerException("Provided direction must not be null.");
        }
        Query q = copy();
        q.orders.add(new Order(field, direction == Direction.DESCENDING));
        return q;
    }

    public Query limit(long limit) {
        return withLimit(limit, false);
    }

    /** The last {@code limit} documents in query order; needs an orderBy. */
    public Query limitToLast(long limit) {
        return withLimit(limit, true);
    }

    private Query withLimit(long limit, boolean last) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit
                    + ") is invalid. Limit must be positive.");
        }
        Query q = copy();
        q.limit = limit;
        q.limitToLast = last;
        return q;
    }

    /** Starts at the documents whose orderBy fields equal, or come after, these values. */
    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.start = boundFromValues("startAt", fieldValues, true);
        return q;
    }

    /** Ends at the documents whose orderBy fields equal, or come before, these values. */
    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.end = boundFromValues("endAt", fieldValues, true);
        return q;
    }

    /** Starts just after {@code snapshot} (by the orderBy fields, then the document id). */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.start = boundFromSnapshot("startAfter", snapshot, false);
        return q;
    }

    /** Ends just before {@code snapshot} (by the orderBy fields, then the document id). */
    public Query endBefore(DocumentSnapshot snapshot) {
        Query q = copy();
        q.end = boundFromSnapshot("endBefore", snapshot, false);
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store; the result's changes are all ADDED. */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> docs = run();
        List<QueryDocumentSnapshot> none = Collections.emptyList();
        return FirebaseFirestore.succeed(new QuerySnapshot(docs, DocumentChange.between(none, docs, order())));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /** Fires at once (posted) and after each write that changes the result. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
            final EventListener<QuerySnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        checkLimitToLast();
        return db.listen(new FirebaseFirestore.Watch(db) {
            private List<QueryDocumentSnapshot> last;

            @Override
            void refresh() {
                List<QueryDocumentSnapshot> docs = run();
                final QuerySnapshot snapshot;
                synchronized (this) {
                    if (last != null && sameResult(last, docs)) {
                        return;
                    }
                    List<QueryDocumentSnapshot> before = last == null
                            ? Collections.<QueryDocumentSnapshot>emptyList() : last;
                    snapshot = new QuerySnapshot(docs, DocumentChange.between(before, docs, order()));
                    last = docs;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        });
    }

    // ---- evaluation ----

    private static void checkField(String field) {
        if (field == null) {
            throw new NullPointerException("Provided field path must not be null.");
        }
        // Only empty segments are rejected here. The real client also rejects field paths that
        // contain '~', '*', '/', '[' or ']', so such names pass in this stub but throw in the
        // library.
        if (field.isEmpty() || field.startsWith(".") || field.endsWith(".") || field.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + field + ").");
        }
    }

    private void checkLimitToLast() {
        if (limitToLast && orders.isEmpty()) {
            throw new IllegalStateException(
                    "limitToLast() queries require specifying at least one orderBy() clause");
        }
    }

    private Bound boundFromValues(String method, Object[] fieldValues, boolean inclusive) {
        if (fieldValues.length > orders.size()) {
            throw new IllegalArgumentException("Too many arguments provided to " + method + "(). The number "
                    + "of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        Object[] values = new Object[fieldValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Values.toStored(fieldValues[i], new Date(), false, orders.get(i).field);
        }
        return new Bound(values, inclusive);
    }

    private Bound boundFromSnapshot(String method, DocumentSnapshot snapshot, boolean inclusive) {
        if (snapshot == null) {
            throw new NullPointerException("Provided snapshot must not be null.");
        }
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for "
                    + method + "().");
        }
        Object[] values = new Object[orders.size() + 1];
        for (int i = 0; i < orders.size(); i++) {
            String field = orders.get(i).field;
            if (!Values.has(snapshot.data, field)) {
                throw new IllegalArgumentException("Invalid query. You are trying to start or end a query "
                        + "using a document for which the field '" + field + "' (used as the orderBy) does "
                        + "not exist.");
            }
            values[i] = Values.get(snapshot.data, field);
        }
        values[orders.size()] = snapshot.getId();
        return new Bound(values, inclusive);
    }

    private boolean idDescending() {
        return !orders.isEmpty() && orders.get(orders.size() - 1).descending;
    }

    /** The query order: orderBy fields, then document id. */
    private Comparator<DocumentSnapshot> order() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (Order o : orders) {
                    int c = Values.compare(Values.get(a.data, o.field), Values.get(b.data, o.field));
                    if (c != 0) {
                        return o.descending ? -c : c;
                    }
                }
                int c = Values.compareStrings(a.getId(), b.getId());
                return idDescending() ? -c : c;
            }
        };
    }

    /** Where a document sits relative to a cursor, in query order: negative before it, 0 on it. */
    private int compareToBound(DocumentSnapshot doc, Bound bound) {
        for (int i = 0; i < bound.values.length; i++) {
            int c;
            boolean descending;
            if (i < orders.size()) {
                c = Values.compare(Values.get(doc.data, orders.get(i).field), bound.values[i]);
                descending = orders.get(i).descending;
            } else {
                c = Values.compareStrings(doc.getId(), (String) bound.values[i]);
                descending = idDescending();
            }
            if (c != 0) {
                return descending ? -c : c;
            }
        }
        return 0;
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            if (!Values.has(data, f.field)) {
                return false;
            }
            Object value = Values.get(data, f.field);
            if (f.arrayContains) {
                if (!(value instanceof List) || !containsValue((List<?>) value, f.value)) {
                    return false;
                }
            } else if (!Values.same(value, f.value)) {
                return false;
            }
        }
        for (Order o : orders) {
            if (!Values.has(data, o.field)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsValue(List<?> list, Object value) {
        for (Object element : list) {
            if (Values.same(element, value)) {
                return true;
            }
        }
        return false;
    }

    /** The current result, in query order. */
    List<QueryDocumentSnapshot> run() {
        checkLimitToLast();
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.documents(collectionPath).entrySet()) {
            if (!matches(e.getValue())) {
                continue;
            }
            QueryDocumentSnapshot doc = new QueryDocumentSnapshot(db, collectionPath + "/" + e.getKey(), e.getValue());
            if (start != null) {
                int c = compareToBound(doc, start);
                if (c < 0 || (c == 0 && !start.inclusive)) {
                    continue;
                }
            }
            if (end != null) {
                int c = compareToBound(doc, end);
                if (c > 0 || (c == 0 && !end.inclusive)) {
                    continue;
                }
            }
            docs.add(doc);
        }
        Collections.sort(docs, order());
        if (limit >= 0 && docs.size() > limit) {
            int n = (int) limit;
            docs = limitToLast ? docs.subList(docs.size() - n, docs.size()) : docs.subList(0, n);
            docs = new ArrayList<>(docs);
        }
        return docs;
    }

    private static boolean sameResult(List<QueryDocumentSnapshot> a, List<QueryDocumentSnapshot> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getId().equals(b.get(i).getId()) || !a.get(i).data.equals(b.get(i).data)) {
                return false;
            }
        }
        return true;
    }
}
