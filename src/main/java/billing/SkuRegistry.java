/*
 * Holds the states of the two known SKUs in a static map and publishes the list of purchased SKUs
 * as LiveData. BillingManager seeds the map with initSkus and changes states with setSkuState,
 * while readers query it directly or observe the list. getSku and setSkuState accept only the two
 * hard-coded ids and throw RuntimeException for any other.
 */
package billing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.ads.usage.UsageThreshold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SkuRegistry {

    private static final HashMap<String, SkuState> skuStates = new HashMap<>();
    protected static final MutableLiveData<ArrayList<String>> skuLiveData = new MutableLiveData<>();

    /**
     * Returns a copy of the keys in unspecified HashMap order; the list is empty before initSkus
     * runs.
     */
    protected static ArrayList<String> getSkus(){
        Set<String> skus = skuStates.keySet();
        return new ArrayList<>(skus);
    }

    /**
     * Before initSkus runs, a known id returns null rather than NOT_SET.
     */
    public static SkuState getSku(String productId) {
        if (productId.equals("android.test.purchased")) {
            return skuStates.get(productId);
        } else if (productId.equals("digicalc.basic.upgrade")){
            return skuStates.get(productId);
        } else {
            throw new RuntimeException("Illegal SKU passed !!!!");
        }
    }

    public static LiveData<ArrayList<String>> observePurchases() {
        return skuLiveData;
    }

    protected static void initSkus() {
        skuStates.put("android.test.purchased", SkuState.NOT_SET);
        skuStates.put("digicalc.basic.upgrade", SkuState.NOT_SET);
    }

    public static boolean isUpgradePurchased() {
        return skuStates.get("digicalc.basic.upgrade") == SkuState.PURCHASED;
    }

    /**
     * Access comes from a purchase or from UsageThreshold reaching its limit; a count of 5 with a
     * limit of 5 grants it without a purchase.
     */
    public static boolean hasUpgradeAccess() {
        return (skuStates.get("digicalc.basic.upgrade") == SkuState.PURCHASED
                || UsageThreshold.getUsageCount() >= UsageThreshold.getUsageLimit());
    }

    /**
     * An unknown id throws IllegalArgumentException here, as does every id before initSkus runs,
     * since the map is still empty.
     */
    public static boolean isPurchased(String productId) {
        if (!skuStates.containsKey(productId)) {
            throw new IllegalArgumentException("Invalid SKU !!!");
        }
        if (productId.equals("digicalc.basic.upgrade")) {
            return hasUpgradeAccess();
        } else if (productId.equals("android.test.purchased")) {
            return skuStates.get(productId) == SkuState.PURCHASED;
        }
        return false;
    }

    protected static void setSkuState(String productId, SkuState state) {
        if (skuStates.containsKey(productId)) {
            // An unchanged state returns early, so repeated calls post nothing.
            if (skuStates.get(productId) == state) {
                return;
            }
        }
        if (productId.equals("android.test.purchased")) {
            skuStates.put(productId, state);
        } else if (productId.equals("digicalc.basic.upgrade")){
            skuStates.put(productId, state);
        } else {
            throw new RuntimeException("Illegal SKU passed !!!!");
        }

        // Only PURCHASED touches the LiveData, and ids are only ever added, so a SKU stays listed
        // after leaving PURCHASED. A new list is posted each time: from null the upgrade id gives
        // a one-item list, and adding the test id then gives a new two-item list.
        if (state == SkuState.PURCHASED) {
            ArrayList<String> lvSkus = skuLiveData.getValue();
            if ( lvSkus != null) {
                if (!lvSkus.contains(productId)) {
                    ArrayList<String> purchased = new ArrayList<>(lvSkus);
                    purchased.add(productId);
                    skuLiveData.postValue(purchased);
                }
            } else {
                ArrayList<String> purchased = new ArrayList<>();
                purchased.add(productId);
                skuLiveData.postValue(purchased);
            }
        }
    }

    public enum SkuState{
        PURCHASED,
        PENDING,
        UNSPECIFIED_STATE,
        NOT_SET,
        NOT_PURCHASED
    }
}
