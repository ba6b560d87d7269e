/*
 * Keeps two kinds of purchase memory: a marker string in a private SharedPreferences file, which
 * survives restarts, and a HashSet of verified SKUs that lives only as long as this object.
 * isMarked is true only when the stored value exactly equals the one setMarked writes, and
 * clearPrefs empties the whole file.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class LocalPurchaseStore {
    Context context;
    HashSet<String> purchasedSkus = new HashSet<>();

    protected LocalPurchaseStore(Context context) {
        // Holding the application context keeps the store from retaining an activity passed in.
        this.context = context.getApplicationContext();
    }

    protected void clearPrefs() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("abcdefgh", Context.MODE_PRIVATE);
        String key = prefs.getString("asdflkjhg", "");

        prefs.edit().clear().apply();
    }

    protected boolean isMarked() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("abcdefgh", Context.MODE_PRIVATE);
        String marked = prefs.getString("asdflkjhg", "");
        if (marked.equals("zxcvmnb")) {
            return true;
        } else {
            return false;
        }
    }

    protected Boolean isCached(String sku) {
        return purchasedSkus.contains(sku);
    }

    protected void setMarked() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("abcdefgh", Context.MODE_PRIVATE);
        String key = prefs.getString("asdflkjhg", "");

        prefs.edit().putString("asdflkjhg", "zxcvmnb").apply();
    }

    protected void addSku(String sku) {
        purchasedSkus.add(sku);
    }
}
