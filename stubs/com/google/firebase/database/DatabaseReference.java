// Stand-in for Firebase Realtime Database's DatabaseReference: one path of the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Everything is in memory, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** addValueEventListener: fires now with the current value and again whenever it changes. */
    public ValueEventListener b(ValueEventListener listener) {
        // Calls back at once on this thread, not on Firebase's main thread.
        database.addListener(path, listener);
        return listener;
    }

    /** push(): a child under a new unique, time-ordered key. */
    public DatabaseReference k() {
        return database.f(path + "/" + database.newKey());
    }

    /** setValue(value); null removes the node. */
    public void l(Object value) {
        database.set(path, value);
    }
}
