/*
 * Part of the stand-in for the Cloud Firestore client: maps POJOs to maps on write and stored
 * maps back to POJOs in toObject() (the job of the real client's class mapper). Properties are
 * public getters/setters (getX/isX/setX, named x with the leading capitals lowered) and public
 * fields; on read, a property with a public getter but no setter is set through its field.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BeanMapper {

    private BeanMapper() {
    }

    /** True for an object that would be written as a map of its properties. */
    static boolean isBean(Object o) {
        // Only Date, DocumentReference and FieldValue among Firestore-style values are kept out of
        // bean handling here. The real mapper also passes Timestamp, GeoPoint and Blob through as
        // values.
        return !(o instanceof String || o instanceof Number || o instanceof Boolean
                || o instanceof Character || o instanceof Date || o instanceof Collection
                || o instanceof Map || o instanceof Enum || o instanceof DocumentReference
                || o instanceof FieldValue || o.getClass().isArray());
    }

    /** The POJO's properties as a map of raw (not yet stored-form) values. */
    static Map<String, Object> toMap(Object bean) {
        Class<?> cls = bean.getClass();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : cls.getMethods()) {
                String name = getterProperty(m);
                // Two getters whose names lower to the same property, such as getFoo and getFOO,
                // keep only whichever getMethods lists first. The real mapper throws on such a
                // case conflict instead.
                if (name != null && !out.containsKey(name)) {
                    out.put(name, m.invoke(bean));
                }
            }
            for (Field f : cls.getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !out.containsKey(f.getName())) {
                    out.put(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + cls.getName(), e);
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("No properties to serialize found on class " + cls.getName());
        }
        return out;
    }

    /** Builds a {@code cls} from a stored map; unknown keys are ignored. */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        return cls.cast(convert(data, cls, ""));
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        if (n.startsWith("get") && n.length() > 3) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static RuntimeException fail(String message, String path) {
        return new RuntimeException("Could not deserialize object. " + message
                + (path.isEmpty() ? "" : " (found in field '" + path + "')"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, String path) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], path);
        }
        if (type instanceof GenericArrayType) {
            throw fail("Converting to Arrays is not supported, please use Lists instead", path);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                return toCollection(value, raw, args[0], path);
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (args[0] != String.class) {
                    throw fail("Only Maps with string keys are supported, but found Map with key type "
                            + args[0], path);
                }
                return toStringMap(value, raw, args[1], path);
            }
            return convert(value, raw, path);
        }
        if (!(type instanceof Class)) {
            return Values.copy(value); // a type variable: keep the plain value
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return Values.copy(value);
        }
        if (cls == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to String", path);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to boolean", path);
        }
        if (cls == Integer.class || cls == int.class) {
            double d = number(value, "int", path).doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw fail("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?", path);
            }
            return ((Number) value).intValue();
        }
        if (cls == Long.class || cls == long.class) {
            Number n = number(value, "long", path);
            if (n instanceof Double && (n.doubleValue() < Long.MIN_VALUE || n.doubleValue() > Long.MAX_VALUE)) {
                throw fail("Numeric value out of 64-bit long range: " + value
                        + ". Did you mean to use a double instead of a long?", path);
            }
            return n.longValue();
        }
        if (cls == Double.class || cls == double.class) {
            Number n = number(value, "double", path);
            if (n instanceof Long && (double) n.longValue() != n.doubleValue()) {
                throw fail("Loss of precision while converting number to double: " + value
                        + ". Did you mean to use a 64-bit long instead?", path);
            }
            return n.doubleValue();
        }
        if (cls == Float.class || cls == float.class) {
            return number(value, "float", path).floatValue();
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Character.class) {
            throw fail("Deserializing values to " + cls.getSimpleName() + " is not supported", path);
        }
        if (cls == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            throw fail("Failed to convert value of type " + value.getClass().getName() + " to Date", path);
        }
        if (cls == DocumentReference.class) {
            if (value instanceof DocumentReference) {
                return value;
            }
            throw fail("Failed to convert value of type " + value.getClass().getName()
                    + " to DocumentReference", path);
        }
        if (cls.isEnum()) {
            if (value instanceof String) {
                for (Object constant : cls.getEnumConstants()) {
                    if (((Enum) constant).name().equals(value)) {
                        return constant;
                    }
                }
                throw fail("Could not find enum value of " + cls.getName() + " for value \"" + value + "\"", path);
            }
            throw fail("Expected a String while deserializing to enum " + cls + " but got a "
                    + value.getClass(), path);
        }
        if (cls.isArray()) {
            throw fail("Converting to Arrays is not supported, please use Lists instead", path);
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return toCollection(value, cls, Object.class, path);
        }
        if (Map.class.isAssignableFrom(cls)) {
            return toStringMap(value, cls, Object.class, path);
        }
        if (!(value instanceof Map)) {
            throw fail("Can't convert object of type " + value.getClass().getName() + " to type "
                    + cls.getName(), path);
        }
        return toBean((Map<String, Object>) value, cls, path);
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> toCollection(Object value, Class<?> raw, Type elementType, String path) {
        if (!(value instanceof List)) {
            throw fail("Expected a List while deserializing, but got a " + value.getClass(), path);
        }
        Collection<Object> out = raw.isAssignableFrom(ArrayList.class)
                ? new ArrayList<>() : (Collection<Object>) instantiate(raw, path);
        List<Object> list = (List<Object>) value;
        for (int i = 0; i < list.size(); i++) {
            out.add(convert(list.get(i), elementType, path + "[" + i + "]"));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toStringMap(Object value, Class<?> raw, Type valueType, String path) {
        if (!(value instanceof Map)) {
            throw fail("Expected a Map while deserializing, but got a " + value.getClass(), path);
        }
        Map<String, Object> out = raw.isAssignableFrom(LinkedHashMap.class)
                ? new LinkedHashMap<>() : (Map<String, Object>) instantiate(raw, path);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            out.put(e.getKey(), convert(e.getValue(), valueType, child(path, e.getKey())));
        }
        return out;
    }

    private static Number number(Object value, String target, String path) {
        if (value instanceof Long || value instanceof Double || value instanceof Integer) {
            return (Number) value;
        }
        throw fail("Failed to convert a value of type " + value.getClass().getName() + " to " + target, path);
    }

    private static String child(String path, String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    private static Object instantiate(Class<?> cls, String path) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw fail("Class " + cls.getName() + " does not define a no-argument constructor. If you are "
                    + "using ProGuard, make sure these constructors are not stripped", path);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Could not create " + cls.getName(), e);
        }
    }

    private static Object toBean(Map<String, Object> data, Class<?> cls, String path) {
        Object bean = instantiate(cls, path);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String name = e.getKey();
            String fieldPath = child(path, name);
            try {
                Method setter = findSetter(cls, name);
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0], fieldPath);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, v);
                    }
                    continue;
                }
                Field field = findField(cls, name);
                if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType(), fieldPath);
                    if (v != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, v);
                    }
                }
                // Otherwise: no such property; the real client only logs a warning.
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not deserialize object. Failed to set " + fieldPath, ex);
            }
        }
        return bean;
    }

    /**
     * When several one-argument setters lower to the property name, the first in getMethods order
     * is used. The real mapper rejects a class with such setter overloads.
     */
    private static Method findSetter(Class<?> cls, String property) {
        for (Method m : cls.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()
                    && decapitalize(n.substring(3)).equals(property)) {
                return m;
            }
        }
        return null;
    }

    /** A public field, or a declared field of a property that has a public getter. */
    private static Field findField(Class<?> cls, String property) {
        for (Field f : cls.getFields()) {
            if (f.getName().equals(property) && !Modifier.isStatic(f.getModifiers())) {
                return f;
            }
        }
        boolean hasGetter = false;
        for (Method m : cls.getMethods()) {
            if (property.equals(getterProperty(m))) {
                hasGetter = true;
            }
        }
        if (!hasGetter) {
            return null;
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(property) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }
}
