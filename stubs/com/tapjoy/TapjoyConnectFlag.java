// Stand-in for Tapjoy's TapjoyConnectFlag.
package com.tapjoy;

import java.util.Hashtable;

public final class TapjoyConnectFlag {

    public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<>();

    private TapjoyConnectFlag() {
    }
}
