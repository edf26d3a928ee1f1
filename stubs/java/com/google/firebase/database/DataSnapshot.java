// Stand-in for Firebase's DataSnapshot: an unchanging copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        // For a node with children this gives the stub's own sorted map, even for keys 0, 1, 2,
        // where Firebase would give a List.
        return value;
    }

    /** String, Long, Double, Integer, Boolean or a bean filled through its setters; null if absent. */
    public <T> T getValue(Class<T> type) {
        // A List type is never filled here and fails with IllegalStateException; Firebase converts
        // lists and throws DatabaseException when a conversion fails.
        return (T) Values.fromTree(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> parts = Repo.parse(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), Repo.get(value, parts));
    }

    public boolean hasChild(String path) {
        return Repo.get(value, Repo.parse(path)) != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
