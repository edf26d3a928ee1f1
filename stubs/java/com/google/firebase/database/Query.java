// Stand-in for Firebase's Query: a path, an optional orderByChild and startAt/endAt bounds.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final Repo repo;
    final List<String> path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(Repo repo, List<String> path, String orderBy, String start, String end) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    /**
     * There is no check for a second orderBy call, which Firebase rejects with an
     * IllegalArgumentException.
     */
    public Query orderByChild(String child) {
        return new Query(repo, path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(repo, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(repo, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node as this query sees it: children ordered by orderBy, then key, within the bounds. */
    Object view(Object node) {
        // Unlike Firebase, startAt and endAt are ignored when there is no orderByChild, because
        // the node comes back unfiltered and unsorted.
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int byChild = Values.compare(childOf(a.getValue()), childOf(b.getValue()));
            return byChild != 0 ? byChild : Values.compareKeys(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            Object value = childOf(e.getValue());
            if ((start == null || Values.compare(value, start) >= 0) && (end == null || Values.compare(value, end) <= 0)) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    private Object childOf(Object node) {
        return Repo.get(node, Repo.parse(orderBy));
    }
}
