// Part of the Firebase Realtime Database stand-in: turns Java values and beans into tree nodes and
// back, and orders keys and values the way the database does.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /** Keys that are whole numbers come first, in number order; the rest in string order. */
    static final Comparator<String> KEYS = Values::compareKeys;

    static int compareKeys(String a, String b) {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** null, false, true, numbers, strings, then nodes with children. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if ((value instanceof Double || value instanceof Float) && (d != Math.rint(d) || Double.isInfinite(d))) {
                return d;
            }
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into a String here, where Firebase rejects a Map whose keys
                // are not Strings.
                put(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                put(node, String.valueOf(i++), item);
            }
        } else {
            // Only public getX() and isX() methods are read; Firebase also reads public fields and
            // honours @Exclude and @PropertyName, which this stub ignores.
            for (Method m : value.getClass().getMethods()) {
                String name = property(m);
                if (name != null) {
                    try {
                        m.setAccessible(true);
                        put(node, name, m.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot read " + name, e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    /** getX() or isX() gives x; any other method null. */
    private static String property(Method m) {
        String n = m.getName();
        if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String rest = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : "";
        if (rest.isEmpty()) {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    static Object fromTree(Object value, Class<?> type) {
        if (value == null || type == Object.class) {
            return value;
        }
        if (type == String.class) {
            return (String) value;
        }
        if (type == Long.class || type == long.class) {
            return ((Number) value).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return ((Number) value).floatValue();
        }
        if (type == Boolean.class || type == boolean.class) {
            return (Boolean) value;
        }
        if (Map.class.isAssignableFrom(type)) {
            return value;
        }
        // Failures here are IllegalStateException, or ClassCastException in the casts above, where
        // Firebase throws DatabaseException; enum types are not converted.
        if (!(value instanceof Map)) {
            throw new IllegalStateException("Cannot convert " + value + " to " + type.getName());
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Method setter = setter(type, e.getKey());
                // A key with no matching setter is skipped in silence, whereas Firebase also fills
                // public fields and logs a warning for a key it cannot place.
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String key) {
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + key)) {
                return m;
            }
        }
        return null;
    }
}
