// Stand-in for Firebase Realtime Database's DataSnapshot: a value of the in-memory tree, mapped onto
// classes as Firebase does (public fields and setters/getters of a class with a no-argument constructor).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.valueAt(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return (T) fromTree(value, type);
    }

    /** A written value as the tree holds it: String, Boolean or a TreeMap (lists keyed "0", "1", ...). */
    static Object toTree(Object value) {
        // Numbers are not kept: a boxed number has no instance fields or getters, so it maps to an
        // empty TreeMap and is stored as null, whereas Firebase stores numbers as Long or Double.
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(map, String.valueOf(index++), item);
            }
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putChild(map, field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = propertyName(method.getName(), "get");
                    if (name != null && method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
                            && method.getDeclaringClass() != Object.class) {
                        putChild(map, name, method.invoke(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object child) {
        Object tree = toTree(child);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    private static String propertyName(String methodName, String prefix) {
        if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) {
            return null;
        }
        String rest = methodName.substring(prefix.length());
        if (!Character.isUpperCase(rest.charAt(0))) {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object fromTree(Object node, Class<?> type) {
        if (node instanceof Map) {
            return toBean((Map<?, ?>) node, type);
        }
        // A primitive target gets the stored value as it is; reflection unboxes it.
        return type.isPrimitive() ? node : type.cast(node);
    }

    private static Object toBean(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                Method setter = null;
                for (Method method : type.getMethods()) {
                    if (method.getParameterCount() == 1 && key.equals(propertyName(method.getName(), "set"))) {
                        setter = method;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, fromTree(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = type.getField(key);
                    field.set(bean, fromTree(entry.getValue(), field.getType()));
                } catch (NoSuchFieldException ignored) {
                    // Firebase ignores values the class has no property for.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + type.getName() + " from " + map, e);
        }
    }
}
