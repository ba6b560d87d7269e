/*
 * Wraps Firebase Realtime Database access through static methods that pass ValueEventListeners or
 * objects to references built from fixed path strings. It also keeps a shared map from alternate
 * logic symbols to canonical ones: "." for AND, "+" for OR, "'" for NOT, and square brackets to
 * parentheses. The map starts from the built-in entries in the static block. loadSymbols later
 * replaces it with a copy that also holds the remote entries. setPersistence has to run before the
 * database instance is used in any other way.
 */
package remote;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import nr.database.models.AffInfo;
import nr.database.models.MultiSolDbDump;
import nr.database.models.UserFeedback;

public class RemoteSymbolStore {

    public interface DataCallback<T> {
        void onNoData();
        void onData(T data);
    }

    public static void observeAffInfo(final DataCallback<AffInfo> callback) {
        FirebaseDatabase.getInstance()
                .f("AAFA")
                .b(new ValueEventListener() {
                    @Override
                    public void onCancelled(
                            DatabaseError error
                    ) {
                        // A cancelled read is reported as having no data.
                        callback.onNoData();
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each change on the path delivers the snapshot converted to AffInfo.
                        callback.onData(snapshot.getValue(AffInfo.class));
                    }
                });
    }

    public static void observeAffInfoPath(String path, ValueEventListener listener) {
        FirebaseDatabase.getInstance()
                .f("AAFA/"+path)
                .b(listener);
    }

    //not thread safe
    private static HashMap<String, String> symbolMap = new HashMap<>();

    static {
        //setup map for conversion.
        //all signs to : .
        symbolMap.put("∩", ".");    //2229
        symbolMap.put("&", ".");
        symbolMap.put("Λ", ".");    //039b
        symbolMap.put("^", ".");
        symbolMap.put("*", ".");
        symbolMap.put("·", ".");    //00b7

        //all signs to : +
        symbolMap.put("U", "+");
        symbolMap.put("∥", "+");    //2225
        symbolMap.put("∨", "+");    //2228
        symbolMap.put("|", "+");

        //all signs to : '
        symbolMap.put("’", "'");
        symbolMap.put("׳", "'");
        symbolMap.put("´", "'");

        symbolMap.put("[", "(");
        symbolMap.put("]", ")");
    }

    public static HashMap<String, String> getSymbolMap() {
        // The live map is returned, not a copy. A caller that keeps it will not see a later
        // replacement by loadSymbols.
        return symbolMap;
    }

    public static void setPersistence() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Firebase only accepts this before any other use of the database instance, so this method
        // must run before the observe and load methods.
        database.setPersistenceEnabled(true);
        database.f("symbols").keepSynced(true);
        database.f("AAFA").keepSynced(true);
    }

    public static void loadSymbols() {
        FirebaseDatabase.getInstance().f("symbols").b(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Starting from a copy of the current map keeps the built-in entries and any
                    // earlier remote ones, and remote keys override them. The field is swapped
                    // only after the copy is complete, so readers never get a half-filled map.
                    HashMap<String, String> localSymbolMap = new HashMap<>(symbolMap);

                    for (DataSnapshot data : snapshot.getChildren()) {
                        String normalSymbol = data.child("normal").getValue(String.class);
                        // Each remote child maps every value under "special" to its "normal"
                        // string. For example, normal "+" with special "v" adds "v" → "+".
                        for (DataSnapshot symbol : data.child("special").getChildren()) {
                            localSymbolMap.put(symbol.getValue(String.class), normalSymbol);
                        }
                    }

                    symbolMap = localSymbolMap;
                } catch (Exception e) {
                    // On failure the exception is logged and reported to Crashlytics, and the
                    // existing map stays in use.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onCancelled(
                    DatabaseError error
            ) {

            }
        });
    }

    public static void uploadMultiSolDump(MultiSolDbDump dump) {
        // No completion callback is attached, so the outcome of this call is not observed here.
        FirebaseDatabase.getInstance().f("expMultiSolDump").k().l(dump);
    }

    public static void sendFeedback(String feedbackText) {
        // The feedback text is sent together with a fixed second string argument to UserFeedback.
        FirebaseDatabase.getInstance().f("Feedback").k().l(new UserFeedback(feedbackText, "6.3"));
    }

}
