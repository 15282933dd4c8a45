// Stand-in for Firebase Realtime Database (no registry here serves it): one in-memory JSON tree shared by the
// whole process. Writes may come from any thread; value and child listeners get events, posted to the main
// looper, whenever the part of the tree they watch changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Gson GSON = new Gson();

    /** Child order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Object lock = new Object();
    // The stored tree: TreeMap<String, Object> (KEY_ORDER) for inner nodes, String/Long/Double/Boolean for
    // leaves, null for nothing. A stored map is never changed; a write copies the maps along its path.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    // onDisconnect() operations as registered (path, value as JSON or null for a removal). They would run
    // when this client's connection dropped; in one process it never drops.
    final List<Object[]> onDisconnectWrites = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ---- paths and keys

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path != null) {
            // Any text between slashes becomes a key, even one with '.', '#', '$', '[' or ']',
            // which the Firebase SDK rejects with a DatabaseException.
            for (String part : path.split("/")) {
                if (!part.isEmpty()) out.add(part);
            }
        }
        return out;
    }

    static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 20 characters: 8 of time, then 12 random ones, raised by one for keys made in the same millisecond. */
    String pushKey() {
        synchronized (lock) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = lastPushRandom.length - 1;
                while (i >= 0 && lastPushRandom[i] == 63) {
                    lastPushRandom[i] = 0;
                    i--;
                }
                if (i >= 0) lastPushRandom[i]++;
            } else {
                for (int i = 0; i < lastPushRandom.length; i++) lastPushRandom[i] = random.nextInt(64);
            }
            lastPushTime = now;
            char[] key = new char[20];
            long time = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (time % 64));
                time /= 64;
            }
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            return new String(key);
        }
    }

    // ---- conversions

    /** An app value as stored: through Gson to a JSON tree, then to maps and leaves. */
    static Object toStored(Object value) {
        if (value == null) return null;
        // Objects go through Gson's rules here, so private fields are written and getters are not
        // called, whereas the SDK maps objects with its own class mapper by public fields and
        // getters.
        JsonElement json = value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
        return fromJson(json, System.currentTimeMillis());
    }

    private static Object fromJson(JsonElement json, long now) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsNumber());
            return p.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i), now);
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            JsonObject object = json.getAsJsonObject();
            // A server timestamp placeholder becomes this device's clock at the time of the write,
            // where Firebase fills in the server's time.
            if (object.size() == 1 && object.has(".sv")
                    && "timestamp".equals(object.get(".sv").isJsonPrimitive() ? object.get(".sv").getAsString() : null)) {
                return now;
            }
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                Object child = fromJson(e.getValue(), now);
                if (child != null) map.put(e.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Whole numbers are kept as Long, others as Double. */
    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        try {
            return new BigDecimal(n.toString()).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return n.doubleValue();
        }
    }

    /** A stored node as the app gets it: a fresh Map (or List, for keys 0..n) of leaves. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<String, Object> map = (Map<String, Object>) stored;
        int max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    static <T> T toObject(Object stored, Class<T> cls) {
        if (stored == null) return null;
        return GSON.fromJson(GSON.toJsonTree(toPlain(stored)), cls);
    }

    @SuppressWarnings("unchecked")
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    // ---- writes

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        String key = path.get(depth);
        Object child = put(copy.get(key), path, depth + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    Task<Void> write(List<String> path, Object value) {
        Object stored = toStored(value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (lock) {
            root = put(root, path, 0, stored);
            for (Registration r : registrations) {
                if (startsWith(r.path, path) || startsWith(path, r.path)) r.update(view(r.path, r.limit));
            }
            post(() -> done.setResult(null));
        }
        return done.getTask();
    }

    Task<Void> onDisconnect(List<String> path, Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (lock) {
            onDisconnectWrites.add(new Object[]{path, value == null ? null : GSON.toJsonTree(value)});
            post(() -> done.setResult(null));
        }
        return done.getTask();
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** What a query sees: the node at its path, cut to the last children when it has a limit. */
    @SuppressWarnings("unchecked")
    private Object view(List<String> path, Integer limit) {
        Object node = at(root, path);
        if (limit == null || !(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        TreeMap<String, Object> last = new TreeMap<>(KEY_ORDER);
        int skip = map.size() - limit;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (skip-- > 0) continue;
            last.put(e.getKey(), e.getValue());
        }
        return last.isEmpty() ? null : last;
    }

    // ---- listeners

    void addValue(DatabaseReference ref, Integer limit, ValueEventListener listener, boolean once) {
        synchronized (lock) {
            Registration r = new Registration(ref, limit, listener, null);
            r.view = view(ref.path, limit);
            if (!once) registrations.add(r);
            r.postValue();
        }
    }

    void addChild(DatabaseReference ref, Integer limit, ChildEventListener listener) {
        synchronized (lock) {
            Registration r = new Registration(ref, limit, null, listener);
            registrations.add(r);
            r.update(view(ref.path, limit));
        }
    }

    /** Removes the listener at this path: with this limit, or with any limit when removed without one. */
    void remove(List<String> path, Integer limit, Object listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if ((r.valueListener == listener || r.childListener == listener) && r.path.equals(path)
                        && (limit == null || limit.equals(r.limit))) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Registration {
        final DatabaseReference ref;
        final List<String> path;
        final Integer limit;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        Object view;

        Registration(DatabaseReference ref, Integer limit, ValueEventListener valueListener, ChildEventListener childListener) {
            this.ref = ref;
            this.path = ref.path;
            this.limit = limit;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Called under the lock with the new view; posts the events that lead from the old one to it. */
        void update(Object next) {
            Object previous = view;
            view = next;
            if (valueListener != null) {
                if (!Objects.equals(previous, next)) postValue();
                return;
            }
            Map<String, Object> before = children(previous);
            Map<String, Object> after = children(next);
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    post(() -> {
                        if (active) childListener.onChildRemoved(s);
                    });
                }
            }
            String previousKey = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                String key = e.getKey();
                String prev = previousKey;
                previousKey = key;
                boolean added = !before.containsKey(key);
                if (!added && Objects.equals(before.get(key), e.getValue())) continue;
                DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
                post(() -> {
                    if (!active) return;
                    if (added) childListener.onChildAdded(s, prev);
                    else childListener.onChildChanged(s, prev);
                });
            }
        }

        void postValue() {
            DataSnapshot s = new DataSnapshot(ref, view);
            post(() -> {
                if (active) valueListener.onDataChange(s);
            });
        }
    }
}
