// Part of the Firebase Realtime Database stand-in: the in-memory tree and its listeners.
// Nodes are String, Long, Double, Boolean or a TreeMap of children; a write copies the maps on its
// path, so snapshots already handed out never change. Every listener whose path lies at, above or
// below a write is compared with what it last saw and, when that changed, told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {

    private Object root;
    private long pushes;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /** A new key for push(): "p" and a count, so keys are unique here and sort in the order made. */
    synchronized String pushKey() {
        // Firebase makes 20-character keys from the time and random characters; this stub uses a
        // counter, so pushKey() gives "p000000000000001", then "p000000000000002".
        return String.format("p%015d", ++pushes);
    }

    /** "a/b", "/a/b/", "a//b" all give [a, b]. */
    static List<String> parse(String path) {
        // Segments are kept as given, with no check for the characters . # $ [ ] that Firebase
        // rejects in a path.
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static Object get(Object node, List<String> path) {
        for (String part : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    synchronized void set(List<String> path, Object value) {
        root = with(root, path, 0, value);
        for (Registration r : new ArrayList<>(registrations)) {
            List<String> at = r.query.path;
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) {
                update(r);
            }
        }
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(Values.KEYS);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener);
        r.last = query.view(get(root, query.path));
        if (once) {
            ValueEventListener l = (ValueEventListener) listener;
            Object value = r.last;
            main.post(() -> l.onDataChange(new DataSnapshot(query.key(), value)));
            return;
        }
        registrations.add(r);
        tell(r, null, r.last);
    }

    synchronized void unlisten(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private void update(Registration r) {
        Object now = r.query.view(get(root, r.query.path));
        if (!Objects.equals(now, r.last)) {
            Object before = r.last;
            r.last = now;
            tell(r, before, now);
        }
    }

    private void tell(Registration r, Object before, Object now) {
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener l = (ValueEventListener) r.listener;
            post(r, () -> l.onDataChange(new DataSnapshot(r.query.key(), now)));
            return;
        }
        // Only removed, added and changed children are reported; a child that only changes
        // position among the others raises no event here, unlike Firebase's onChildMoved.
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
        Map<String, Object> current = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                post(r, () -> l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue())));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : current.entrySet()) {
            String after = previous;
            DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            if (!old.containsKey(e.getKey())) {
                post(r, () -> l.onChildAdded(child, after));
            } else if (!old.get(e.getKey()).equals(e.getValue())) {
                post(r, () -> l.onChildChanged(child, after));
            }
            previous = e.getKey();
        }
    }

    private void post(Registration r, Runnable event) {
        main.post(() -> {
            if (r.active) {
                event.run();
            }
        });
    }
}
