/*
 * Part of the stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the data
 * at one path when it was read.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.asMap(value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /**
     * The data as a type: a leaf as it is, children as a new object of a class with a
     * no-argument constructor, each child in the field of its name; null where nothing is stored.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null || !(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> child : FirebaseDatabase.asMap(value).entrySet()) {
                Field field;
                try {
                    field = type.getDeclaredField(child.getKey());
                } catch (NoSuchFieldException e) {
                    continue; // the real client skips unknown properties too
                }
                // Any declared field is set, private ones too, with no type conversion; the real
                // client sets only public fields and setters, and converts numbers.
                field.setAccessible(true);
                field.set(object, child.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't read " + key + " as " + type.getName(), e);
        }
    }
}
