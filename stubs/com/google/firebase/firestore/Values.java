/*
 * Part of the stand-in for the Cloud Firestore client: how values are stored, copied, read by
 * field path and ordered (the job of the real client's user-data reader and value comparator).
 */
package com.google.firebase.firestore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private static long lastServerTime;

    private Values() {
    }

    /**
     * The time a serverTimestamp() sentinel stands for: the current time, moved one millisecond
     * past the previous one if needed, so that writes made one after another sort in that order
     * (the server's timestamps are microsecond-precise, the clock here is not).
     */
    static synchronized Date serverTime() {
        long now = System.currentTimeMillis();
        lastServerTime = Math.max(now, lastServerTime + 1);
        return new Date(lastServerTime);
    }

    /**
     * Converts user data to the stored form: whole numbers to Long, floats to Double, maps and
     * lists copied, enums to their name, POJOs to maps, serverTimestamp() to {@code now}.
     * FieldValue.delete() is kept as is where {@code allowDelete}, else rejected.
     */
    static Object toStored(Object value, Date now, boolean allowDelete, String path) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof DocumentReference) {
            return value;
        }
        if (value == FieldValue.DELETE) {
            if (allowDelete) {
                return value;
            }
            throw new IllegalArgumentException("Invalid data. FieldValue.delete() can only be used with "
                    + "update() and set() with SetOptions.merge()" + where(path));
        }
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return new Date(now.getTime());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            throw new IllegalArgumentException("Invalid data. Characters are not supported, please use Strings"
                    + where(path));
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Invalid data. Serializing Arrays is not supported, please use "
                    + "Lists instead" + where(path));
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Invalid data. Map keys must be Strings" + where(path));
                }
                String key = (String) e.getKey();
                out.put(key, toStored(e.getValue(), now, allowDelete, child(path, key)));
            }
            return out;
        }
        // Unlike the real client, which serializes only Lists and rejects other Collections, this
        // stub stores any Collection, such as a Set, as a list.
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                // Unlike the real client, which rejects a list nested in a list and any FieldValue
                // sentinel inside a list, this stub stores both, with serverTimestamp() becoming
                // the current time.
                out.add(toStored(element, now, false, path));
            }
            return out;
        }
        Map<String, Object> bean = BeanMapper.toMap(value);
        return toStored(bean, now, allowDelete, path);
    }

    /** Converts a whole document's data (a Map or a POJO) to a stored map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoredDocument(Object data, Date now, boolean allowDelete) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        if (data instanceof Map || BeanMapper.isBean(data)) {
            return (Map<String, Object>) toStored(data, now, allowDelete, null);
        }
        throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable "
                + "POJO object, but it was of type: " + data.getClass().getName());
    }

    private static String child(String path, String key) {
        return path == null ? key : path + "." + key;
    }

    private static String where(String path) {
        return path == null ? "" : " (found in field " + path + ")";
    }

    /** Deep copy of a stored value, so callers never share the store's maps, lists or dates. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                out.add(copy(element));
            }
            return out;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return (Map<String, Object>) copy(map);
    }

    /** True when the dotted field path exists in the data (its value may be null). */
    static boolean has(Map<String, Object> data, String fieldPath) {
        return lookup(data, fieldPath) != null;
    }

    /** The stored value at a dotted field path, or null when absent. Not copied. */
    static Object get(Map<String, Object> data, String fieldPath) {
        Object[] found = lookup(data, fieldPath);
        return found == null ? null : found[0];
    }

    /** {value} when the path exists, else null. */
    @SuppressWarnings("unchecked")
    private static Object[] lookup(Map<String, Object> data, String fieldPath) {
        if (fieldPath == null || fieldPath.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        Object current = data;
        for (String segment : fieldPath.split("\\.", -1)) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return new Object[] {current};
    }

    /** Sets (or, for FieldValue.delete(), removes) the value at a dotted path of a mutable map. */
    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.", -1);
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                if (value == FieldValue.DELETE) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = (Map<String, Object>) next;
        }
        String last = segments[segments.length - 1];
        if (value == FieldValue.DELETE) {
            current.remove(last);
        } else {
            current.put(last, value);
        }
    }

    /** set(data, merge()): merges stored-form {@code data} into the mutable {@code target}. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            Object existing = target.get(e.getKey());
            if (value == FieldValue.DELETE) {
                target.remove(e.getKey());
            } else if (value instanceof Map && !((Map<?, ?>) value).isEmpty() && existing instanceof Map) {
                merge((Map<String, Object>) existing, (Map<String, Object>) value);
            } else if (value instanceof Map) {
                Map<String, Object> fresh = new LinkedHashMap<>();
                merge(fresh, (Map<String, Object>) value);
                target.put(e.getKey(), fresh);
            } else {
                target.put(e.getKey(), value);
            }
        }
    }

    /** Firestore's type order: null, booleans, numbers, timestamps, strings, references, arrays, maps. */
    private static int typeOrder(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof Date) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        if (v instanceof DocumentReference) {
            return 6;
        }
        if (v instanceof List) {
            return 8;
        }
        if (v instanceof Map) {
            return 9;
        }
        throw new IllegalStateException("Unexpected stored value " + v.getClass());
    }

    /** Orders two stored values as Firestore does (1 and 1.0 are equal, NaN is the smallest number). */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        switch (ta) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return compareNumbers((Number) a, (Number) b);
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return compareStrings((String) a, (String) b);
            case 6:
                return compareStrings(((DocumentReference) a).getPath(), ((DocumentReference) b).getPath());
            case 8:
                return compareLists((List<Object>) a, (List<Object>) b);
            default:
                return compareMaps((Map<String, Object>) a, (Map<String, Object>) b);
        }
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Long && b instanceof Long) {
            return Long.compare(a.longValue(), b.longValue());
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return Boolean.compare(!Double.isNaN(x), !Double.isNaN(y));
        }
        if (Double.isInfinite(x) || Double.isInfinite(y)) {
            return x < y ? -1 : (x > y ? 1 : 0);
        }
        // Exact, so that a long a double cannot hold still differs from the nearest double.
        return exact(a).compareTo(exact(b));
    }

    private static BigDecimal exact(Number n) {
        return n instanceof Long ? BigDecimal.valueOf(n.longValue()) : new BigDecimal(n.doubleValue());
    }

    /** Strings are ordered by code point, which is the order of their UTF-8 bytes. */
    static int compareStrings(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i);
            int cb = b.codePointAt(j);
            if (ca != cb) {
                return Integer.compare(ca, cb);
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Boolean.compare(i < a.length(), j < b.length());
    }

    private static int compareLists(List<Object> a, List<Object> b) {
        for (int i = 0; i < a.size() && i < b.size(); i++) {
            int c = compare(a.get(i), b.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(a.size(), b.size());
    }

    private static int compareMaps(Map<String, Object> a, Map<String, Object> b) {
        Iterator<Map.Entry<String, Object>> ia = new TreeMap<>(a).entrySet().iterator();
        Iterator<Map.Entry<String, Object>> ib = new TreeMap<>(b).entrySet().iterator();
        while (ia.hasNext() && ib.hasNext()) {
            Map.Entry<String, Object> ea = ia.next();
            Map.Entry<String, Object> eb = ib.next();
            int c = compareStrings(ea.getKey(), eb.getKey());
            if (c == 0) {
                c = compare(ea.getValue(), eb.getValue());
            }
            if (c != 0) {
                return c;
            }
        }
        return Boolean.compare(ia.hasNext(), ib.hasNext());
    }

    /** Query equality: same type order and equal value (so 1 equals 1.0, and NaN equals NaN). */
    static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }
}
