package app.ads.usage;

/**
 * The Bits (offerwall currency) balance, as last reported by the offerwall, and the Bits that
 * unlock the upgrade.
 */
public class UsageThreshold {

    private static final int USAGE_LIMIT = 500;
    private static int balance = 0;
    private static String currencyName;

    public static int getUsageCount() {
        return balance;
    }

    public static int getUsageLimit() {
        return USAGE_LIMIT;
    }

    public static void setBalance(int balance) {
        UsageThreshold.balance = balance;
    }

    public static void setCurrencyName(String currencyName) {
        UsageThreshold.currencyName = currencyName;
    }
}
